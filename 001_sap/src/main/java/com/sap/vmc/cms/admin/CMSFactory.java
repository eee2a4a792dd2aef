package com.sap.vmc.cms.admin;

import com.sap.vmc.service.core.ServiceManager;

/**
 * Provides factory class for CMS action registration and related information.
 */
public class CMSFactory {

	/**
	 * Interface to define set of registration routines for CMS factory class.
	 */
	public interface CMSFactoryDelegate {

		/**
		 * Begins system layer CMS action with a given name.
		 * 
		 * @param moduleName
		 *            the module name
		 * @param actionName
		 *            the action name
		 * @return reference to a newly created action
		 */
		public CMSRecord beginSysLayerAction(String moduleName, String actionName);

		/**
		 * Begins application layer CMS action with a given name.
		 * 
		 * @param moduleName
		 *            the module name
		 * @param actionName
		 *            the action name
		 * @return reference to a newly created action
		 */
		public CMSRecord beginAppLayerAction(String moduleName, String actionName);

		/**
		 * Begins database layer CMS action with a given name.
		 * 
		 * @param moduleName
		 *            the module name
		 * @param actionName
		 *            the action name
		 * @return reference to a newly created action
		 */
		public CMSRecord beginDbLayerAction(String moduleName, String actionName);

		/**
		 * Ends a CMS action and appends its measurements to the current CMS
		 * repository.
		 * 
		 * @param moduleName
		 *            the module name
		 * @param actionName
		 *            the action name
		 * @return reference to a newly closed action or null if no such action
		 *         exists
		 */
		public CMSRecord endAction(String moduleName, String actionName);

		/**
		 * Ends a CMS action and appends its measurements to the current CMS
		 * repository. Differs to method
		 * {@link #endAction(String, String)} to set system layer complete time
		 * with passed <code>sysLayerCompleteTime</code>
		 * 
		 * @param moduleName
		 *            the module name
		 * @param actionName
		 *            the action name
		 * @param sysLayerCompleteTime
		 *            used to set Cms record complete time
		 * @return reference to a newly closed action or null if no such action
		 *         exists
		 */
		public CMSRecord endAction(String moduleName, String actionName,
				long sysLayerCompleteTime);
	}

	/** The factory delegate reference. */
	protected static CMSFactoryDelegate delegate;

	static {

		// Runs once when the class is initialized; delegate is normally still null here, so the
		// CMT library is loaded and is expected to assign delegate.
		if (delegate == null) {
			ServiceManager.loadLibrary("CMT");
		}
	}

	/**
	 * Begins system layer CMS action with a given name.
	 * 
	 * @param moduleName
	 *            the module name
	 * @param actionName
	 *            the action name
	 * @return reference to a newly created action
	 */
	public static CMSRecord beginSysLayerAction(String moduleName,
			String actionName) {
		// Every static method forwards to delegate with no null check, so a NullPointerException
		// results if loading the CMT library did not set it.
		return delegate.beginSysLayerAction(moduleName, actionName);
	}

	/**
	 * Begins application layer CMS action with a given name.
	 * 
	 * @param moduleName
	 *            the module name
	 * @param actionName
	 *            the action name
	 * @return reference to a newly created action
	 */
	public static CMSRecord beginAppLayerAction(String moduleName,
			String actionName) {
		return delegate.beginAppLayerAction(moduleName, actionName);
	}

	/**
	 * Begins database layer CMS action with a given name.
	 * 
	 * @param moduleName
	 *            the module name
	 * @param actionName
	 *            the action name
	 * @return reference to a newly created action
	 */
	public static CMSRecord beginDbLayerAction(String moduleName,
			String actionName) {
		return delegate.beginDbLayerAction(moduleName, actionName);
	}

	/**
	 * Ends a CMS action and appends its measurements to the current CMS
	 * repository.
	 * 
	 * @param moduleName
	 *            the module name
	 * @param actionName
	 *            the action name
	 * @return reference to a newly closed action or null if no such action
	 *         exists
	 */
	public static CMSRecord endAction(String moduleName, String actionName) {
		// May return null when no matching action is open for this module and action name.
		return delegate.endAction(moduleName, actionName);
	}

	/**
	 * Ends a CMS action and appends its measurements to the current CMS
	 * repository. Differs to method
	 * {@link #endAction(String, String)} to set system layer complete time with
	 * passed <code>systemComleteTime</code>
	 * 
	 * @param moduleName
	 *            the module name
	 * @param actionName
	 *            the action name
	 * @param systemComleteTime
	 *            used to set Cms record complete time
	 * @return reference to a newly closed action or null if no such action
	 *         exists
	 */
	public static CMSRecord endAction(String moduleName, String actionName,
			long systemComleteTime) {
		// Passes the caller's completion time instead of letting the delegate take the current
		// time.
		return delegate.endAction(moduleName, actionName, systemComleteTime);
	}
}
