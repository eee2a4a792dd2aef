package com.sap.vmc.logging.impl;

import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LogController;
import com.sap.vmc.logging.LogReader;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.config.LocalConfiguration;
import com.sap.vmc.logging.impl.config.ServiceConfiguration;
import com.sap.vmc.logging.impl.config.SeverityFunctor;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.logical.LogNameString;
import com.sap.vmc.logging.impl.logical.LogicalLog;
import com.sap.vmc.logging.impl.logical.LogicalLogName;

/**
 *		Implementation of {@link com.sap.vmc.logging.LogController LogController}.
 *
 */
public class LogControllerImpl extends LogController {

	/**
	 * The name of this log controller.
	 */
	private final String name;

	/**
	 * The name in {@link  com.sap.vmc.logging.impl.logical.LogNameString LogNameString} form.
	 */
	private final LogNameString nameW;
	
	/**
	 * The effective severity functor
	 */
	private final SeverityFunctor severityFunctor;

	/**
	 * Version of the configuration used last time calculating the effective severity.
	 */
	private int version;
	
	/**
	 * Creates a log controller for a specific location or category.
	 * @param loc the location or category name
	 */
	LogControllerImpl(String loc) {
		this.name = loc;
		this.nameW = new LogNameString(loc);
		this.severityFunctor = new SeverityFunctor();
		// -1 never equals the configuration version, so the first getEffectiveSeverity call always
		// computes the value.
		this.version = -1;
	}
	
	/**
	 * Returns the location or category name which is associated with this controller.
	 * @return the name of this location or category.
	 */
	public String getName() {
		return(name);
	}

	/**
	 * Returns the effective logcontroller name. Based on this name the logical log 
	 * of this controller is retrieved.
	 * @return the name of the effective logcontroller name, corresponds to the name of the logical log
	 */
	public String getEffectiveLogControllerName() {
		return(Globals.getEffectiveLogControllerName(name));
	}

	/**
	 * Returns the effective severity for this controller. The value is recalculated
	 * whenever the configuration version has changed since the last calculation.
	 * 
	 * @return the effective severity
	 */
	public int getEffectiveSeverity() {
		// The cached functor is refilled only when the configuration version has moved since the
		// last fill.
		if (version != ServiceConfiguration.VERSION_HOLDER.get()) {
			version = ServiceConfiguration.VERSION_HOLDER.get();
			// The shared runtime configuration is brought up to date before it is read, so the
			// functor never gets stale values.
			if (!Globals.serviceConfiguration.isSharedRuntimeConfigurationUptodate()) {
				Globals.serviceConfiguration.updateConfiguration();
			}
			Globals.sharedRuntimeConfiguration.fillEffectiveSeverityFunctor(nameW, severityFunctor);
		}
		return (severityFunctor.get());
	}

	/**
	 * Returns the minimum severity for the controller on which this call is issued.
	 * @return the minimum severity
	 */
	public int getMinimumSeverity() {
		if (!Globals.serviceConfiguration.isSharedRuntimeConfigurationUptodate()) {
			Globals.serviceConfiguration.updateConfiguration();
		}
		return (Globals.sharedRuntimeConfiguration.getMinSeverity(nameW));
	}

	/**
	 * Returns the maximum severity for the controller on which this call is issued.
	 * @return the maximum severity
	 */
	public int getMaximumSeverity() {
		if (!Globals.serviceConfiguration.isSharedRuntimeConfigurationUptodate()) {
			Globals.serviceConfiguration.updateConfiguration();
		}
		return (Globals.sharedRuntimeConfiguration.getMaxSeverity(nameW));
	}

	/**
	 * Set the effective severity of this controller to UNSET (-1). The root controller
	 * ignores this call.
	 */
	public void setEffectiveSeverity() {
		// The root is left out, because it must always keep an effective severity.
		if (!isRoot(name)) {
			Globals.serviceConfiguration.dispatchRuntimeConfigChange(1, nameW, -1);
		}
	}
	
	/**
	 * Sets the effective severity for this controller to the given parameter value,
	 * limited to the range 0 to 701.
	 * @param s required severity for this controller.
	 */
	public void setEffectiveSeverity(final int s) {
		final int severity;
		// Clamps into 0..701. For example, 900 becomes 701 and -5 becomes 0.
		severity = Math.min(
							Math.max(s,
									0),
							701);
		Globals.serviceConfiguration.dispatchRuntimeConfigChange(1, nameW, severity);
	}

	
	/**
	 * Sets the minimum severity for this controller to default minimum severity.
	 */
	public void setMinimumSeverity() {
		if (!isRoot(name)) {
			Globals.serviceConfiguration.dispatchRuntimeConfigChange(2, nameW, 0);
		}
	}

	/**
	 * Sets the minimum severity for this controller to the given parameter value,
	 * limited to the range 0 to 700. For the root the effective severity is set.
	 * @param s required minimum severity for this controller.
	 */
	public void setMinimumSeverity(final int s) {
		final int severity;
		// Clamps into 0..700, which is one below the 701 allowed for the effective severity.
		severity = Math.min(
							Math.max(s,
									0),
							700);
		// The root has no separate minimum, so the clamped value becomes its effective severity
		// (change kind 1) instead of kind 2.
		if (isRoot(name)) {
			Globals.serviceConfiguration.dispatchRuntimeConfigChange(1, nameW, severity);
		} else {
			Globals.serviceConfiguration.dispatchRuntimeConfigChange(2, nameW, severity);
		}
	}

	/**
	 * Sets the maximum severity for this controller to default maximum severity.
	 */
	public void setMaximumSeverity() {
		if (!isRoot(name)) {
			Globals.serviceConfiguration.dispatchRuntimeConfigChange(3, nameW, 701);
		}
	}

	/**
	 * Sets the maximum severity for this controller to the given parameter value,
	 * limited to the range 0 to 700. For the root the effective severity is set.
	 * @param s required maximum severity for this controller.
	 */
	public void setMaximumSeverity(final int s) {
		final int severity;
		severity = Math.min(
							Math.max(s,
									0),
							700);
		// As with the minimum, the root takes the value as its effective severity rather than as a
		// maximum (kind 3).
		if (isRoot(name)) {
			Globals.serviceConfiguration.dispatchRuntimeConfigChange(1, nameW, severity);
		} else {
			Globals.serviceConfiguration.dispatchRuntimeConfigChange(3, nameW, severity);
		}
	}

	/**
	 * @see com.sap.vmc.logging.LogController#beLogged(int)
	 */
	public boolean beLogged(int severity) {
		// The effective severity may be recomputed here, so this test can trigger a configuration
		// update.
		return (severity >= getEffectiveSeverity());
	}
	
	/**
	 * Do nothing.
	 */
	public void release() {
	}

	/**
	 * Reset the effective severity to 500 (for Root) or to -1 (for other 
	 * controllers) and reset the number of calls of beLogged to 0.
	 */
	public void reset() {
		int severity;
		if (isRoot(name)) {
			severity = 500;
		} else {
			severity = -1;
		}
		// The root is given the concrete value 500 because, unlike the others, it cannot be unset
		// to -1.
		Globals.serviceConfiguration.dispatchRuntimeConfigChange(1, nameW, severity);
		resetLoggedCount();
	}

	/**
	 * Reset this log controller and all its descendants, including the number of
	 * calls of beLogged.
	 */
	public void resetAll() {
		/* dispatch reset to the logging service */
		Globals.serviceConfiguration.dispatchRuntimeConfigChange(4, nameW, 0);
		/* dispatch reset of all local logged counts (which are in the local configuration) */
		LocalConfiguration.resetLoggedCountAll(name);
	}
	
	/**
	 * Returns the name of the parent controller. For the root the value {@code null}
	 * is returned.
	 * @return name of parent controller or {@code null}.
	 */
	public String getParentName() {
		// The logical log name tree lives in the shared and local configuration, so both must be
		// current before the parent is looked up.
		if (!Globals.serviceConfiguration.isSharedAndLocalConfigurationUptodate()) {
			Globals.serviceConfiguration.updateConfiguration();
		}		
		LogicalLogName lln = Globals.localConfiguration.getLogicalLogNameObj(name);
		// getParent is called twice. The root has no parent, so the result is null.
		return ((lln.getParent() == null) ? null : lln.getParent().getFullName());
	}

	/**
	 * Request flush on all logs of the logging service,
	 * not only the one for this controller.
	 */
	public void flushAll() {
		Globals.loggingService.flushAll();
	}
	
	/**
	 * Returns the number of beLogged calls
	 * that returned true, thus the number of beLogged
	 * calls for that logcontroller where actually entries have been
	 * produced in the logs.
	 * This number is maintained as part of the local configuration.
	 * @return the number of beLogged calls returning {@code true}
	 */
	public int getLoggedCount() {
		return LocalConfiguration.getLoggedCount(name);
	}

	/**
	 * Reset the local loggedCount register to 0.
	 * As described in {@link #getLoggedCount() getLoggedCount} also part of {@link #reset reset}.
	 */
	public void resetLoggedCount() {
		LocalConfiguration.resetLoggedCount(name);
	}
	
	/**
	 * Creates an info message (severity 300) describing a severity change of this controller.
	 * @param msgid the message id
	 * @param newSeverity the new severity
	 * @return the log message
	 */
	protected LogMessage generateChangeLogMessage(String msgid, int newSeverity) {
		LogMessage lm;
		lm = Globals.loggingService.generateLogMessageContainer();
		lm.setLogController(this);
		lm.setSeverity(300);
		lm.setMsgID(msgid, ResourceKeys.RESOURCE_BUNDLE_NAME, null);
		// The arguments become {0} = the severity name and {1} = the number, as the "set to
		// ''{0}'' ({1})" texts expect.
		lm.setArgsContainer(Args.set(Severity.toString(newSeverity), newSeverity));
		return(lm);
	}
	
	private LogicalLog getLogicalLog() {
		// The log is found through the effective name, so a controller with no logical log of its
		// own reads its nearest ancestor's log.
		return Globals.sharedConfiguration.getLogicalLog(getEffectiveLogControllerName());
	}
	
	/**
	 * Retrieve <code>LogReader</code> for the logical log associated to this
	 * log controller.
	 * @return the <code>LogReader</code> for the logical log
	 */
	public LogReader getLogReader() {
		return getLogicalLog().getLogReader();
	}

	/**
	 * Retrieve <code>LogReader</code> for the logical log associated to this
	 * log controller and restricted to the given physical logs
	 * underlying the logical log. 
	 * @param physicalLogNames The names of the physical logs
	 * @return the <code>LogReader</code> for the logical log
	 */
	public LogReader getLogReader(String[] physicalLogNames) {
		return getLogicalLog().getLogReader(physicalLogNames);
	}

	/**
	 * Retrieve the names of the physical logs
	 * underlying the logical log. 
	 * @return the names of the physical logs
	 */
	public String[] getPhysicalLogNames() {
		return getLogicalLog().getPhysicalLogNames();
	}
}
