package com.sap.vmc.background.impl;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.background.EventJob;
import com.sap.vmc.background.exception.BackgroundException;
import com.sap.vmc.background.exception.JobSubmitFailedException;
import com.sap.vmc.background.exception.ResourceAccessor;
import com.sap.vmc.background.impl.util.RfcUtil;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;

import java.util.Properties;

/**
 * The class implements the EventJob interface.
 * 
 */
public class EventJobImpl extends JobImpl implements EventJob {

	/** Location for tracing. */
	private static final Location loc = Location
			.getLocation(EventJobImpl.class);

	/** Category for logging. */
	private static final Category cat = Category.getCategory(
			"/System/Server", "BackgroundProcessing");

	static {
		// The resource bundle is set once when the class loads, before any message key such as
		// vmc_bp_0011 is logged.
		loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
		cat.setResourceBundleName(ResourceAccessor.getResourceBundleName());
	}

	/**
	 * The constructor creates a new EventJobImpl object for the given job name.
	 * 
	 * @param name
	 *            the name of the event job used in the target system. Must not
	 *            be <code>null</code>, a length of 32 is not exceeded.
	 * @param props
	 *            the RFC connection properties. Must not be <code>null</code>.
	 */
	public EventJobImpl(String name, Properties props) {
		super(name, props);
	}

	/**
	 * The method schedules an event job for submission.
	 * 
	 * @param eventID
	 *            the event identifier. Must not be <code>null</code>, and the
	 *            length should not exceed 32 characters.
	 * 
	 * @throws BackgroundException
	 *             if the job could not be scheduled.
	 */
	public void submit(String eventID) throws BackgroundException {
		if (loc.bePath())
			loc.entering("submit(String)", Args.set(eventID));

		// A non-recurring submission; the overload below checks eventID.
		submit(false, eventID);

		if (loc.bePath())
			loc.exiting("submit(String)");
	}

	/**
	 * The method schedules an event job for submission.
	 * 
	 * @param eventID
	 *            the event identifier. Must not be <code>null</code>, and the
	 *            length should not exceed 32 characters.
	 * @param eventParam
	 *            the event parameter. Must not be <code>null</code>, and the
	 *            length should not exceed 64.
	 * 
	 * @throws BackgroundException
	 *             if the job could not be scheduled.
	 */
	public void submit(String eventID, String eventParam)
			throws BackgroundException {
		if (loc.bePath())
			loc.entering("submit(String, String)", Args.set(eventID,
					eventParam));

		// A non-recurring submission; the overload below checks both parameters.
		submit(false, eventID, eventParam);

		if (loc.bePath())
			loc.exiting("submit(String, String)");
	}

	/**
	 * The method schedules an event job for submission.
	 * 
	 * @param recurring
	 *            scheduling for more than once.
	 * @param eventID
	 *            the event identifier. Must not be <code>null</code>, and the
	 *            length should not exceed 32 characters.
	 * 
	 * @throws BackgroundException
	 *             if the job could not be scheduled.
	 */
	public void submit(boolean recurring, String eventID)
			throws BackgroundException {
		if (loc.bePath())
			loc.entering("submit(boolean, String)", Args.set(recurring,
					eventID));

		if (eventID == null) {
			throw new NullPointerException("The parameter \"eventID\" is null");
		}

		// At most 32 characters are allowed; 33 or more is rejected before any connection is
		// opened.
		if (eventID.length() > 32) {
			throw new IllegalArgumentException("The parameter \"eventID\"=<"
					+ eventID + " > exceeds" + " the maximum allowed length");
		}

		// The connection is reused or opened again from connectionProps and kept in the field for
		// later calls.
		connection = RfcUtil.connect(connection, connectionProps);

		JCoFunction function = RfcUtil.getFunction(repository,
				"JAVA_BP_JOB_CLOSE");

		// Set job attributes.
		JCoParameterList inputs = function.getImportParameterList();

		// JOBNAME and JOBCOUNT together name the job on the target system.
		inputs.setValue("JOBNAME", name);
		inputs.setValue("JOBCOUNT", identifier);
		inputs.setValue("EVENT_ID", eventID);

		if (recurring) {
			// "X" turns on periodic scheduling; when recurring is false the parameter is left
			// unset.
			inputs.setValue("EVENT_PERIODIC", "X");
		}

		submit(function);

		if (loc.bePath())
			loc.exiting("submit(boolean, String)");
	}

	/**
	 * The method schedules an event job for submission.
	 * 
	 * @param recurring
	 *            scheduling for more than once.
	 * @param eventID
	 *            the event identifier. Must not be <code>null</code>, and the
	 *            length should not exceed 32 characters.
	 * @param eventParam
	 *            the event parameter. Must not be <code>null</code>, and the
	 *            length should not exceed 64.
	 * @throws BackgroundException
	 *             if the job could not be scheduled.
	 */
	public void submit(boolean recurring, String eventID, String eventParam)
			throws BackgroundException {
		if (loc.bePath())
			loc.entering("submit(boolean, String, String)", Args.set(
					recurring, eventID, eventParam));

		if (eventID == null) {
			throw new NullPointerException("The parameter \"eventID\" is null");
		}

		if (eventParam == null) {
			throw new NullPointerException(
					"The parameter \"eventParam\" is null");
		}

		// The lengths are checked only after both null checks, so a null parameter always gives a
		// NullPointerException first.
		if (eventID.length() > 32) {
			throw new IllegalArgumentException("The parameter \"eventID\"=<"
					+ eventID + " > exceeds" + " the maximum allowed length");
		}

		// At most 64 characters are allowed for the event parameter.
		if (eventParam.length() > 64) {
			throw new IllegalArgumentException("The parameter \"eventParam\"=<"
					+ eventParam + " > exceeds the maximum allowed length");
		}

		connection = RfcUtil.connect(connection, connectionProps);

		JCoFunction function = RfcUtil.getFunction(repository,
				"JAVA_BP_JOB_CLOSE");

		// Set job attributes.
		JCoParameterList inputs = function.getImportParameterList();
		inputs.setValue("JOBNAME", name);
		inputs.setValue("JOBCOUNT", identifier);
		inputs.setValue("EVENT_ID", eventID);
		inputs.setValue("EVENT_PARAM", eventParam);

		if (recurring) {
			inputs.setValue("EVENT_PERIODIC", "X");
		}

		submit(function);

		if (loc.bePath())
			loc.exiting("submit(boolean, String, String)");
	}

	/**
	 * The method schedule the job for submission via RFC. For more details see
	 * the javadoc of <code>submit()</code> that describes the parameters.
	 * 
	 * @param function
	 *            the RFC function.
	 * 
	 * @throws BackgroundException
	 *             if the job submission fails.
	 */
	protected void submit(JCoFunction function) throws BackgroundException {
		try {
			function.execute(connection);
		} catch (JCoException ex) {
			cat
					.logThrowable(
							400,
							loc,
							(Object) "vmc_bp_0011",
							Args.set(name, identifier),
							"Cannot release job "
									+ "(name=<{0}>, identifier=<{1}>).",
							ex);
			// The JCo exception is logged above and then replaced by a JobSubmitFailedException
			// with the same message key.
			throw new JobSubmitFailedException("vmc_bp_0011",
					name, identifier);
		}
	}

}
