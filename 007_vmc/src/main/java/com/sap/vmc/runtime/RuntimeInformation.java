package com.sap.vmc.runtime;

import com.sap.vmc.logging.Location;
import com.sap.vmc.runtime.info.ApplicationExecution;
import com.sap.vmc.runtime.info.ApplicationServerInstance;
import com.sap.vmc.runtime.info.ApplicationServerSystem;
import com.sap.vmc.runtime.info.DatabaseSystem;
import com.sap.vmc.runtime.info.Logon;

/**
 * The abstact class RuntimeInformation provides access to information about the SAP system environment where the user application is operated.
 * One global instance of the VM singleton class provides uniform access to the sub-objects:
 * <ul>
 *   <li> <a href="com.sap.vmc.runtime.info.ApplicationExecution.html">ApplicationExecution</a> - information on your currently running application.</li>
 *   <li> <a href="com.sap.vmc.runtime.info.ApplicationServerInstance.html">ApplicationServerInstance</a> - information on the processing context in backend systems.</li>
 *   <li> <a href="com.sap.vmc.runtime.info.ApplicationServerSystem.html">ApplicationServerSystem</a> - information about the application middleware</li>
 *   <li> <a href="com.sap.vmc.runtime.info.DatabaseSystem.html">DatabaseSystem</a> - information about the persistence layer.</li>
 *   <li> <a href="com.sap.vmc.runtime.info.Logon.html">Logon</a> - information on the user attached to the current context.</li>
 * </ul>
 * <p>The implementation class is taken from the system property
 * <code>vmc.runtimeInformationImpl</code>.</p>
 */

public abstract class RuntimeInformation {
	/**
	 * Created by the static Location.getLocation factory under this class's fully qualified name,
	 * so trace output is grouped under that name.
	 */
	private final static Location LOC = Location.getLocation("com.sap.vmc.runtime.RuntimeInformation");
	/**
	 * Stays null when the static initializer fails, so getInstance() callers must handle a null
	 * result.
	 */
	protected static RuntimeInformation instance = null;

	static {
		// Each failure is only traced at severity 500 and not rethrown, so class loading never
		// fails because of a bad implementation class.
		try {
			// Uses the no-argument constructor of the class named by vmc.runtimeInformationImpl,
			// falling back to the built-in implementation name when the property is unset.
			instance = (RuntimeInformation) Class.forName(System.getProperty("vmc.runtimeInformationImpl",
					"com.sap.vmc.runtime.impl.RuntimeInformationImpl")).newInstance();
		} catch (ClassNotFoundException cex) {
			LOC.traceThrowableT(500, "Cannot create runtime information object", cex);
		} catch (IllegalAccessException aex) {
			LOC.traceThrowableT(500, "Cannot create runtime information object", aex);
		} catch (InstantiationException iex) {
			LOC.traceThrowableT(500, "Cannot create runtime information object", iex);
		} catch (ClassCastException ccex){
			// Covers a configured class that loads but does not extend RuntimeInformation.
			LOC.traceThrowableT(500, "Cannot create runtime information object", ccex);
		}
	}

	/**
	 * Returns the global runtime Information object.
	 * @return runtime info object
	 */
	public static RuntimeInformation getInstance() {
		// Returns the single object created once at class load time; every caller shares it.
		return instance;
	}

	/**
	 * Returns the actual runtime settings, this is the current execution environment the application works on.
	 * @return the current context execution
	 */
	public abstract ApplicationExecution getExecutionInfo();

	/**
	 * Returns the server information.
	 * @return the reached application server
	 */
	public abstract ApplicationServerInstance getServerInfo();

	/**
	 * Returns the server system information.
	 * @return the used application server system
	 */
	public abstract ApplicationServerSystem getSystemInfo();

	/**
	 * Returns the DB system information.
	 * @return the used database system
	 */
	public abstract DatabaseSystem getDatabaseInfo();

	/**
	 * Returns the user information
	 * @return the logon info object
	 */
	public abstract Logon getUserInfo();
}
