package com.sap.vmc.monitor.jarm;

import java.util.Properties;

/**
 * Implementation interface behind ConfMonitor.
 */
public interface IConfMonitorDelegate {

    /**
     * setMonitorOn, setMonitorOff and setJ2eeProperties have no ConfMonitor counterpart; only code
     * that holds the delegate can call them.
     */
    public void setMonitorOn();

    public void setMonitorOff();

    public boolean getMonitorSwitch();

    public int getComponentLevel();

    public int getComponentTraceLevel();

    public Properties getProperties();

    public void setJ2eeProperties(Properties props) throws MonitorException;

    public void setProperties(Properties props) throws MonitorException;

    public void setCompDescription(String compName, String compDescr);

    public void setCompProps(String compName, ICompProperties propImpl);

    public boolean registerDataRecipient(IJarmDataRecipient dataRecip);

    public boolean deRegisterDataRecipient(IJarmDataRecipient dataRecip);

    public long getJarmCondensedDataSize();

    public long getJarmCollectedDataSize();

    public long getJarmTopRequestsSize();
}
