/*
 * Answers the configuration overview monitor call by listing each configuration of each available
 * application into the CONFIG_LIST export table. init takes the configuration manager from the
 * factory. handleRequest checks the run privilege and whether the manager is available.
 * fillConfigInfoRFC then writes the application name, the logical name and the location URI scheme
 * for each configuration.
 */
package com.sap.vmc.config.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.config.ConfigInfo;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigManagerAdmin;
import com.sap.vmc.config.ConfigManagerFactory;
import com.sap.vmc.core.monitor.rfc.AdminDataHandler;
import com.sap.vmc.core.monitor.rfc.LogManager;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.net.URI;

/**
 * Handler for the configuration overview monitor function
 * 
 */
public class ConfigOverviewProvider extends AdminDataHandler {

    private final static String CONFIG_LIST = "CONFIG_LIST";
    
    /**
     * Null until init runs; handleRequest dereferences it, so init must come before any request.
     */
    private ConfigManager configManager = null;

    public void init(HandlerContext context) throws HandlerAbortException {

        super.init(context);
        configManager = ConfigManagerFactory.getInstance(); 
    }

    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {

        atStartRequest(functionCall);
         
        // A failed privilege check returns before the try block, so atEndRequest is not reached on
        // this path.
        if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {
            return;
        }
        
        try {
            // Return code 2 and an error entry in the messages table tell the caller why
            // CONFIG_LIST stays unfilled.
            if(!configManager.isAvailable()){
                // configuration not available: error message 17
                setRC(2);
                LogManager.appendMessage(messages, "E", 17, null);
                category.error(location,"VMC_ADMIN", 17);
                return;
            }
          
            //fill Configuration info
            fillConfigInfoRFC(exports.getTable(CONFIG_LIST));
            
        } finally {
            
            atEndRequest(functionCall);
        }
    }

    /**
     * Fill JCoTable with configuration info
     * @param configInfoRFC
     */
    private void fillConfigInfoRFC(JCoTable configInfoRFC) {
        
        final String method = "fillConfigInfoRFC()"; 
        if (bePath)
            location.entering(method);
        
        // get list of all available configuration regions (applications)
        String[] regions = configManager.getAvailableApplications();
        if (beDebug)
            location.debugT(regions.length + " configuration regions (applications) found."); 
        
        // prepare export table to set values
        configInfoRFC.clear();
        // After clear, appendRow opens the first row; each configuration is written into the
        // current row and a new row is appended after it.
        configInfoRFC.appendRow();
        
        for (int i = 0; i < regions.length; i++) {
            // get all configuration infos for each region
            ConfigInfo[] configInfos = configManager.getConfigurationInfos(regions[i]);
            // fill one line of export parameter 'CONFIG_LIST' for each configuration
            for(int j = 0; j < configInfos.length; j++){
                // This local shadows the location trace field inside the loop body only. The cast
                // requires the factory's manager to also implement ConfigManagerAdmin; otherwise a
                // ClassCastException propagates after the finally block runs.
                URI location =  ((ConfigManagerAdmin) configManager).getLocation(regions[i], configInfos[j].getLogicalName());
                configInfoRFC.setValue(0, configInfos[j].getAppName());
                configInfoRFC.setValue(1, configInfos[j].getLogicalName());
                configInfoRFC.setValue(2, location.getScheme());   
                configInfoRFC.appendRow();
            }
        }
        
        if (bePath)
            location.exiting(method);
   }  
}
