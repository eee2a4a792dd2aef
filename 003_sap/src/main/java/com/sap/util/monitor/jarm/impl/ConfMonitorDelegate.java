package com.sap.util.monitor.jarm.impl;

import com.sap.util.monitor.jarm.ConfMonitor;
import com.sap.util.monitor.jarm.ICompProperties;
import com.sap.util.monitor.jarm.IJarmDataRecipient;
import com.sap.util.monitor.jarm.OverviewMonitor;
import com.sap.util.monitor.jarm.TaskMonitor;
import com.sap.util.monitor.jarm.sat.SatCheckHandler;
import com.sap.util.monitor.jarm.sat.impl.SatCheckHandlerDelegate;
import com.sap.vmc.monitor.jarm.IOverviewMonitorDelegate;
import com.sap.vmc.monitor.jarm.ITaskMonitorDelegate;
import com.sap.vmc.monitor.jarm.MonitorException;
import com.sap.vmc.monitor.jarm.impl.LogWriter;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The JARM Implementation for WebAdministrator API. 
 */
public class ConfMonitorDelegate implements ConfMonitor.IConfMonitorDelegate {

    private com.sap.vmc.monitor.jarm.IConfMonitorDelegate vmcDelegate;

    /**
     * Init method, which register all the delegates for the JARM implementation
     * for the common JARM API (tc/vmc). 
     * The initialization is done for classes from the tc/jmx package. 
     */
    public static void initCommonJarm( 
                        com.sap.vmc.monitor.jarm.IConfMonitorDelegate confMonitor,
                        IOverviewMonitorDelegate overviewMonitor,
                        ITaskMonitorDelegate taskMonitor) 
    {
        // An anonymous subclass of ConfMonitor is used only to reach setDelegates from this
        // package; the instance is thrown away after the call.
        new ConfMonitor() {

            void setCommonDelegates(ConfMonitor.IConfMonitorDelegate delegateConfM, 
                TaskMonitor.ITaskMonitorDelegate delegateTaskM, 
                OverviewMonitor.IOverviewMonitorDelegate delegateOverviewM) {
                // The tc/jmx delegates must be registered before anything calls the tc/jmx monitor
                // API, or those calls have nothing to forward to.
                ConfMonitor.setDelegates(delegateConfM, delegateTaskM, delegateOverviewM);
                LogWriter.trcWritePath(
                    "ConfMonitorDelegate.initCommonJarm()", 
                    "Registered the JTS JARM implementation delegates on common JARM API.");
            }
        }.setCommonDelegates(
                new ConfMonitorDelegate(confMonitor), 
                new TaskMonitorDelegate(taskMonitor), 
                new OverviewMonitorDelegate(overviewMonitor));
        

        // An anonymous SatCheckHandler subclass sets the static delegate field; the instance
        // itself is thrown away.
        new SatCheckHandler() {

            void init() {
                SatCheckHandler.delegate = new SatCheckHandlerDelegate();
                LogWriter.trcWritePath(
                    "ConfMonitorDelegate.initCommonJarm()", 
                    "Registered the JTS SAT JARM implementation delegates on common JARM API.");
                
            }
        }.init();

    }
    
    
    /**
     * Creates the delegate wrapping the given tc/vmc delegate.
     */
    protected ConfMonitorDelegate(com.sap.vmc.monitor.jarm.IConfMonitorDelegate vmcDelegate) {
        this.vmcDelegate = vmcDelegate;
    }

    public void setMonitorOn() {
        vmcDelegate.setMonitorOn();
    }

    public void setMonitorOff() {
        vmcDelegate.setMonitorOff();
    }

    public boolean getMonitorSwitch() {
        return vmcDelegate.getMonitorSwitch();
    }

    public int getComponentLevel() {
        return vmcDelegate.getComponentLevel();
    }

    public int getComponentTraceLevel() {
        return vmcDelegate.getComponentTraceLevel();
    }

    public Properties getProperties() {
        return vmcDelegate.getProperties();
    }

    public void setJ2eeProperties(Properties props) {
        // A MonitorException is logged with its stack trace and not rethrown, so the caller cannot
        // see that the properties were rejected.
        try {
            vmcDelegate.setJ2eeProperties(props);
        } catch (MonitorException e) {
            LogWriter.trcStackTrace(
                "ConfMonitorDelegate.setJ2eeProperties()", e.getMessage(), e);
        }
    }

    public void setProperties(Properties props) {
        // A failure is logged only, just as in setJ2eeProperties.
        try {
            vmcDelegate.setProperties(props);
        } catch (MonitorException e) {
            LogWriter.trcStackTrace(
                "ConfMonitorDelegate.setProperties()", e.getMessage(), e);
        }
    }

    public void setCompDescription(String compName, String compDescr) {
        vmcDelegate.setCompDescription(compName, compDescr);
    }

    public void setCompProps(String compName, ICompProperties propImpl) {
        // The tc/jmx properties object is wrapped so the tc/vmc side can call it through its own
        // interface.
        vmcDelegate.setCompProps(compName, new CompPropertiesProxy(propImpl));
    }

    public boolean registerDataRecipient(IJarmDataRecipient dataRecip) {
        // A new proxy is made and remembered for each registration, so that deregistering can
        // later hand back the same proxy object.
        return vmcDelegate.registerDataRecipient(createRecipientProxy(dataRecip));
    }

    public boolean deRegisterDataRecipient(IJarmDataRecipient dataRecip) {
        // Deregistering a recipient that was never registered passes null to the tc/vmc delegate.
        return vmcDelegate.deRegisterDataRecipient(getRecipientProxy(dataRecip));
    }

    /**
     * Hashtable which contains the tc/jmx recipients as keys and the new 
     * tc/vmc recipients as values. This is used to identify the recipients in the
     * deregistering method.
     */
    private static Hashtable recipients = new Hashtable();

    /**
     * Create a recipient proxy (tc/vmc recipient) for a given tc/jmx
     * RecipientProxy and store it into the Hashtable recipients.
     * @param dataRecip old (tc/jmx) recipient. 
     * @return new (tc/vmc) recipient implementation.
     */
    private com.sap.vmc.monitor.jarm.IJarmDataRecipient createRecipientProxy(IJarmDataRecipient dataRecip) {
        com.sap.vmc.monitor.jarm.IJarmDataRecipient recip =
            new JarmDataRecipientProxy(dataRecip);
        // The map is static, so all instances share it. Registering the same recipient twice
        // replaces its earlier proxy, and only the newest one can be deregistered.
        recipients.put(dataRecip, recip);
        return recip;
    }

    /**
     * Get the recipient object to be deregistered.
     * This method uses the Hashtable recipients to store the mapping
     * between old and new recipients.
     * After the retrieval, the object is removed from the map.
     * @param dataRecip old (tc/jmx) recipient.
     * @return new (tc/vmc) recipient implementation.
     */
    private com.sap.vmc.monitor.jarm.IJarmDataRecipient getRecipientProxy(IJarmDataRecipient dataRecip) {
        Object recip = recipients.get(dataRecip);
        // The entry is removed even if the tc/vmc delegate then refuses to deregister.
        recipients.remove(dataRecip);
        return (com.sap.vmc.monitor.jarm.IJarmDataRecipient)recip;
    }    
}
