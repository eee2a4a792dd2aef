package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.cms.CMSResultMonitor;
import com.sap.vmc.monitor.cms.impl.CMSResultMonitorDelegate;
import com.sap.vmc.monitor.e2e.E2EResultMonitor;
import com.sap.vmc.monitor.e2e.impl.E2EResultMonitorDelegate;
import com.sap.vmc.monitor.jarm.ConfMonitor;
import com.sap.vmc.monitor.jarm.ICompProperties;
import com.sap.vmc.monitor.jarm.IConfMonitorDelegate;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.MonitorException;
import com.sap.vmc.monitor.jarm.cms.CMSCheckHandler;
import com.sap.vmc.monitor.jarm.cms.impl.CMSCheckHandlerDelegate;
import com.sap.vmc.monitor.jarm.e2e.E2ECheckHandler;
import com.sap.vmc.monitor.jarm.e2e.impl.E2ECheckHandlerDelegate;
import com.sap.vmc.monitor.jarm.sat.SatCheckHandler;
import com.sap.vmc.monitor.jarm.sat.impl.SatCheckHandlerDelegate;

import java.util.Properties;
import java.util.Vector;

/**
 * The class ConfmonitorDelegate implements the real non-static	
 * (specialized) delegate for the referencing methods, which are static.
 * The Delegate Pattern allows for several different specialized implementations
 * of these methods, depending on the running under which system
 * the monitoring method is called.
 * In addition it supports the initialization of all delegates
 * with its registration at the referencing objects.
 */		
public class ConfMonitorDelegate implements IConfMonitorDelegate {

	// Internal fields:
	// for the synchronized access to the structure holding the
	// JarmDataRecipients
	protected static Object recipLock = new Object();

	// Api-Methods:
	// ============
	
	/**
	 * Initializes all JARM classes: Sets the monitor delegates
	 * to this implementation package, initializes all static fields,
	 * reads the configuration parameters and registers the
	 * CMS, E2E and SAT delegates.
	 */
	public static void initJarm() {

		final String subloc = "ConfMonitorDelegate.initJarm()";

		// SYSTEM DOMAIN INITIALIZATION:
		// =============================

		// Set the JARM system measurement object for JARM purposes
		JarmTask.sysMeasure = new VmcMeasurementImpl();

		// BASIS INITIALIZATION:
		// =====================

		// Initialize the static fields of the configuration data class
		RtConfig.readConfiguration();

		// Register the specialized monitor implementation delegate for
		// delegation from the static reference methods to the dynamic
		// specialized implementation methods:

		// PART 1 : The JTS specific implementation is completed as
		// follows (DELEGATE PATTERN!):
		// We need a concrete instance of the abstract class ConfMonitor!
		new ConfMonitor() { 
			// The anonymous subclass exists only to call ConfMonitor.setDelegates from inside a
			// ConfMonitor subclass.
			void init() {
				ConfMonitorDelegate cm_delegate =
										new ConfMonitorDelegate();
				TaskMonitorDelegate tm_delegate =
										new TaskMonitorDelegate();
				OverviewMonitorDelegate om_delegate =
											new OverviewMonitorDelegate();
				JarmRegistrationDelegate reg_delegate = 
											new JarmRegistrationDelegate();
				// All four delegates are set together before the shared initialization receives
				// the same instances.
				ConfMonitor.setDelegates(cm_delegate, tm_delegate,
										 om_delegate, reg_delegate);

				LogWriter.trcWritePath(subloc, 
									   "Registered the JTS JARM implementation delegates.");

				// PART 2 : The JTS shared implementation is completed
				// as follows:
				com.sap.util.monitor.jarm.impl.ConfMonitorDelegate.
						initCommonJarm(cm_delegate, om_delegate, tm_delegate);
			}
		}.init();

		// ANY UCC SCENARIO INITIALIZATION:
		// ================================
		
		// CMS JARM IMPLEMENTATION

		// Create a local anonymous CMSResultMonitor subclass.
		// It registers a delegate object of type CMSResultMonitorDelegate
		// for result monitoring for the CMS UCC scenario.
		new CMSResultMonitor() {
			void init() {
				CMSResultMonitor.delegate = new CMSResultMonitorDelegate();
				LogWriter.trcWritePath(subloc, 
									   "Registered the JTS CMS implementation delegate.");
			}
		}.init();
		// Create a local anonymous CMSCheckHandler subclass.
		// It registers a delegate object of type CMSCheckHandlerDelegate
		// for the traceability check for the CMS UCC scenario.
		new CMSCheckHandler() {
			void init() {
				CMSCheckHandler.setDelegate(
						CMSCheckHandlerDelegate.getInstance());
				LogWriter.trcWritePath(subloc, 
							"Registered the JTS CMS JARM implementation delegate.");
			}
		}.init();

		// E2E JARM IMPLEMENTATION

		// Create a local anonymous E2EResultMonitor subclass.
		// It registers a delegate object of type E2EResultMonitorDelegate
		// for result monitoring for the E2E UCC scenario.
		new E2EResultMonitor() {
			void init() {
				E2EResultMonitor.delegate = new E2EResultMonitorDelegate();
				LogWriter.trcWritePath(subloc, 
									   "Registered the JTS E2E implementation delegate.");
			}
		}.init();
		// Create a local anonymous E2ECheckHandler subclass.
		// It registers a delegate object of type E2ECheckHandlerDelegate
		// for the traceability check for the E2E UCC scenario.
		new E2ECheckHandler() {
			void init() {
				E2ECheckHandler.setDelegate(
						E2ECheckHandlerDelegate.getInstance());
				LogWriter.trcWritePath(subloc, 
							"Registered the JTS E2E JARM implementation delegate.");
			}
		}.init();

		// SAT JARM IMPLEMENTATION

		// Create a local anonymous SatCheckHandler subclass.
		// It registers a delegate object of type SatCheckHandlerDelegate
		// for the traceability check for the SAT UCC scenario.
		new SatCheckHandler() {
			void init() {
				SatCheckHandler.setDelegate(
						SatCheckHandlerDelegate.getInstance());
				LogWriter.trcWritePath(subloc, 
							"Registered the JTS SAT JARM implementation delegate.");
			}
		}.init();

		// JARM INTERNAL OBJECTS INIT
		ReadyRequestList.init();
		// The internal containers are initialized last, after all delegates are in place.
		DataCondenser.init();
	}			

	/**
	 * Switches the monitor on via the "jarm/switch" property.
	 */
	public void setMonitorOn() {

		Properties config = new Properties();
		// switch the monitor on
		config.setProperty("jarm/switch", "on");
		try {
			// A failure is only traced; the switch is left as it was and the caller is not told.
			RtConfig.setConfigProfile(config);
		} catch (MonitorException e) {
			LogWriter.trcStackTrace("ConfMonitorDelegate.setMonitorOn()",
									"setting jarm/switch property", e);
		}
	}

	/**
	 * Switches the monitor off via the "jarm/switch" property.
	 */
	public void setMonitorOff() {

		Properties config = new Properties();
		// switch the monitor off
		config.setProperty("jarm/switch", "off");
		try {
			RtConfig.setConfigProfile(config);
		} catch (MonitorException e) {
			e.printStackTrace();
			LogWriter.trcStackTrace("ConfMonitorDelegate.setMonitorOff()",
									"setting jarm/switch property", e);
		}
	}

	/**
	 * Returns the current value of the activation switch.
	 */
	public boolean getMonitorSwitch() {
		// Only the value 1 means on; any other value is reported as off.
		if ( RtConfig.data.initMonitorSwitch == 1 ) {
			return true;
		} 
		return false;
	}

	/**
	 * Returns the current value of the component level of detail.
	 */
	public int getComponentLevel() {
		return RtConfig.data.initCompLevel;
	}

	/**
	 * Returns the current value of the component trace level of detail.
	 */
	public int getComponentTraceLevel() {
		return RtConfig.data.initCompTraceLevel;
	}

	/**
	 * Returns the current configuration properties.
	 */
	public Properties getProperties() {
		return RtConfig.data.getProperties();
	}

	/**
	 * Not supported by JTS; only writes an error trace.
	 * @param props The properties.
	 */
	public void setJ2eeProperties(Properties props) 
			throws MonitorException {

		// Must not be called
		LogWriter.trcWriteError("ConfMonitorDelegate.setJ2eeProperties()",
								0, "JTS does not support J2EE properties. "
								+ "Calling method setJ2eeProperties() "
								+ "in ConfMonitor makes no sense.");
	}

	/**
	 * Sets the current configuration properties in the JARM containers.
	 * @param props The properties.
	 */
	public void setProperties(Properties props) throws MonitorException {
		RtConfig.setConfigProfile(props);
	}

	/**
	 * Sets description for a component with given name.
	 * @param compName The name of the component.
	 * @param compDescr The description of the component.
	 */
	public void setCompDescription(String compName, String compDescr) {
		
		// Delegate to component properties container.
		DataCondenser.setCompDescription(compName, compDescr);
	}

	/**
	 * Sets specific properties for a component with given name.
	 * @param compName The name of the component.
	 * @param propImpl The specific properties of the component.
	 */
	public void setCompProps(String compName, ICompProperties propImpl) {
		
		// Delegate to component properties container
		DataCondenser.setSpecificProperties(compName, propImpl);
	}

	/**
	 * Sets the data recipients, object of classes implementing the
	 * interface IJarmDataRecipient.
	 * JavaDoc in ConfMonitor.java
	 * Implementation is specific to JTS: We assume only few data recipients
	 * and provide three direct references, further ones go into a vector.
	 * @param dataRecip The object implementing IJarmDataRecipient.
	 */
	public boolean registerDataRecipient(IJarmDataRecipient dataRecip) {
		boolean noError = true;
		// no duplicate data recipients allowed
		// synchronized access to recipient structure
		synchronized (recipLock){
			// The first three recipients go into recip_1..recip_3; each one after that goes into
			// recipVector, so recipCount equals 3 plus the vector size once it passes 3.
			switch (RtSystemData.recipCount) {
				case 0:
					RtSystemData.recip_1 = dataRecip;
					break;
				case 1:
					// Duplicates are found by reference, not by equals.
					if ( RtSystemData.recip_1 != dataRecip ) {
						RtSystemData.recip_2 = dataRecip;
					} else {
						noError = false;
					}
					break;
				case 2:
					if ( RtSystemData.recip_1 !=
						 dataRecip &&
						 RtSystemData.recip_2 != 
						 dataRecip ) {
						RtSystemData.recip_3 = dataRecip;
					} else {
						noError = false;
					}
					break;
				// With three or more recipients the new one is compared with the three fields and
				// then with every vector element; vector index j runs from 0 while i counts from 3
				// up to recipCount.
				default:
					if ( RtSystemData.recip_1 != // no dupli
						 dataRecip &&            // cates?
						 RtSystemData.recip_2 != 
						 dataRecip &&
						 RtSystemData.recip_3 != 
						 dataRecip ) {
						int i = 3;
						int j = 0;
						while ( i < RtSystemData.recipCount ) {
							if ( (IJarmDataRecipient)
								 RtSystemData.recipVector.elementAt(j) == dataRecip ) {
								noError = false;
								break;
							}
							i++;
							j++;
						}
					} else {
						noError = false;
					}
				// A recipient that passed all duplicate checks is appended, and the vector is
				// created only on first use.
				if (noError) {
					if ( RtSystemData.recipVector == null ) {
						RtSystemData.recipVector = 
							new Vector(5);
					}
					RtSystemData.recipVector.addElement(
														dataRecip);
				}
				break;
			}
			// The count grows only on success, so a refused duplicate leaves the structure
			// unchanged.
			if (noError) {
				RtSystemData.recipCount++;
			}
		}
		return noError;
	}

	/**
	 * Deregister an already implemented IJarmDataRecipient for
	 * request monitoring.
	 * JavaDoc in ConfMonitor.java
	 * @param dataRecip IJarmDataRecipient implementation object
	 */
	public boolean deRegisterDataRecipient(IJarmDataRecipient dataRecip) {

		boolean found = false;
		// synchronized access to recipient structure
		synchronized (recipLock){
			// With no recipients nothing is searched and false is returned.
			if (RtSystemData.recipCount > 0) {
				// check which and assign accordingly
				if ( RtSystemData.recip_1 == dataRecip ) {
					found = true;
					// Removing a fixed slot shifts later slots down, e.g. removing recip_1 of
					// three moves recip_2 to recip_1 and recip_3 to recip_2.
					RtSystemData.recip_1 =
									RtSystemData.recip_2;
					RtSystemData.recip_2 =
									RtSystemData.recip_3;
				} else if ( RtSystemData.recipCount > 1 && 
							RtSystemData.recip_2 == 
							dataRecip ) {
					found = true;
					RtSystemData.recip_2 =
									RtSystemData.recip_3;
				} else if ( RtSystemData.recipCount > 2 &&
							RtSystemData.recip_3 == 
							dataRecip ) {
					found = true;
				}
				if ( !found ) {
					// Recipients beyond the third are searched in the vector, which holds
					// recipCount minus 3 entries.
					for ( int i = 0; i < 
						  RtSystemData.recipCount - 3; i++ ) {
						if ( (IJarmDataRecipient)
							 RtSystemData.recipVector.elementAt(i) == dataRecip ) {
							RtSystemData.recipVector.removeElementAt(i);
							found = true;
							break;
						}
					}
				} else {
					// reassign the third element, if existent
					if ( RtSystemData.recipCount > 3 ) {
						// After a fixed slot is freed, the oldest vector entry moves into recip_3
						// so the fixed slots stay filled before the vector.
						RtSystemData.recip_3 =
							(IJarmDataRecipient)
							RtSystemData.recipVector.elementAt(0);
						RtSystemData.recipVector.removeElementAt(0);
					}
				}
			}

			if (found) {
				// The count drops only when the recipient was found, so an unknown recipient
				// leaves everything unchanged.
				RtSystemData.recipCount--;
			}
		}
		return found;
	}

	/**
	 * Returns the number of bytes of condensed data in the
	 * internal data container
	 */
	public long getJarmCondensedDataSize() {
		
		// Delegate the call to DataCondenser as this method is just
		// a wrapper for an Api method!
		return DataCondenser.getCondensedDataSize();
	}

	/**
	 * Returns the number of bytes of collected data in the
	 * internal data container
	 */
	public long getJarmCollectedDataSize() {
		
		// Delegate the call to ReadyRequestList as this method is just
		// a wrapper for an Api method!
		return ReadyRequestList.getListSize();
	}

	/**
	 * Returns the number of bytes of condensed data for top
	 * requests in the internal data container.
	 */
	public long getJarmTopRequestsSize() {
		
		// Delegate the call to DataCondenser as this method is just
		// a wrapper for an Api method!
		return DataCondenser.getTopRequestsSize();
	}

}
