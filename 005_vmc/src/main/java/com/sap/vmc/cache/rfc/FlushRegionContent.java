/*
 * Removes cached content through a remote function call, either for one named region or for each
 * region of each activation. After the run-privilege check, handleRequest reads ACTIVATION from
 * the import list. A non-empty value routes to flushRegion with the optional CLIENT and the
 * required REGION; otherwise flushRegions runs. Both paths clear a region the same way: they
 * remove each cache group by name, then the region's cache facade when one exists.
 */
package com.sap.vmc.cache.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.cache.CacheFacade;
import com.sap.vmc.cache.CacheGroup;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * This is a RFC handler class for flushing the cache regions. 
 * </p>
 */

public class FlushRegionContent implements Handler, TextElements {

    private static final Location location = Location.getLocation(DetailStateInformation.class);
    private static final String MISSING_JCO_REPOSITORY =
        "JCo Repository is not available in the rfc handler for the cache region flush operation.";
    private static final CacheAdminFactory adminFactory = CacheAdminFactory.createFactory();

    private JCoRepository repository = null;
    
    /**
     * This method will be triggered by the container at start up.
     * It has to be implemented by the vmc application.
     *
     * @param context providing some mandatory information.
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        // Initialization fails with HandlerAbortException when the context supplies no repository.
        this.repository = context.getRepository();
        if (repository == null) {
            throw new HandlerAbortException(MISSING_JCO_REPOSITORY);
        }
        if (location.beDebug()) {
            location.debugT("The rfc handler for the cache regionflush operation.");
        }
    }

    /**
     * A request will be distributed to the application code by the container.
     * This method is called by the container.
     *
     * @param functionCall   the incoming function call
     */
    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
        boolean beDebug = location.beDebug();
        
        if (beDebug) {
            location.debugT("Handle request for flushing the cache regions.");
        }
        
        // Check security
        if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
            // Without the run privilege nothing is flushed.
            return;
        }

        JCoFunction function = functionCall.getCallDescription();
        JCoParameterList imports = function.getImportParameterList();
        // A missing import list or an empty ACTIVATION falls through to flushing every region of
        // every activation.
        if (imports != null) {
            String activation = imports.getString("ACTIVATION");
            if (activation != null && activation.length() > 0) {
                String client = imports.getString("CLIENT");
                String region = imports.getString("REGION");
                // Once an activation is given, a region name is required. An empty one logs an
                // error and returns with nothing flushed, so it does not fall back to the full
                // flush.
                if (region == null || region.length() == 0) {
                    location.errorT("Empty region name. Aborting.");
                    return;
                }
                // The single-region path returns after this, so the closing debug message below is
                // logged only for the full flush.
                boolean success = flushRegion(activation, client, region); 
                if (beDebug) {
                    location.debugT("The request for flushing cache region " + region + " in activation " + activation + (client != null && client.length() > 0 ? " for client " + client : "" ) + " has " + (success ? "" : "not ") + "been successfully handled.");
                }
                return;
            }
        }
        flushRegions();                

        if (beDebug) {
            location.debugT("The request for flushing the cache regions has been successfully handled.");
        }
    }

    /**
     * This method will be triggered by the container at destroy time.
     * It can be handled by the vmc application.
     */
    public void destroy() {
        if (location.beDebug()) {
            location.debugT("The rfc handler for the flushing the cache regions has been successfully destroyed.");
        }
    }

    /**
     * Walks each activation from AppManager and, for each of its regions, removes every cache
     * group and then the facade; nothing is counted or returned.
     */
    private void flushRegions() {
        AppManager appManager = AppManagerFactory.getInstance();
        Enumeration e = appManager.enumActivations(true);
        Activation activation = null;
        while(e.hasMoreElements()) {
        	activation = (Activation)e.nextElement();
        	String actId = activation.getId();
        	CacheAdmin cacheAdmin = adminFactory.get(actId);       
            for (Iterator it = cacheAdmin.iterateRegions(true); it.hasNext(); ) {
                CacheRegionAdmin region = (CacheRegionAdmin)it.next();
                Set groupNames = region.getCacheGroupNames();
                for (Iterator groupIt = groupNames.iterator(); groupIt.hasNext(); ) {
                    String groupName = (String)groupIt.next();
                    // Groups are fetched by name from the region's own set of group names, so each
                    // group removed belongs to this region.
                    CacheGroup group = region.getCacheGroup(groupName);
                    group.remove();                
                }
                CacheFacade facade = region.getCacheFacade();
                // A region may have no facade; only one that is present is removed.
                if (facade != null) {
                    facade.remove();
                }
            }            
        }
    }

    /**
     * Returns false after an error log when the activation has no cache admin or the region is not
     * found; otherwise it returns true once the groups and facade are removed.
     */
    private boolean flushRegion(String actId, String client, String name) {
        CacheAdmin cacheAdmin = adminFactory.get(actId);
        if (cacheAdmin == null) {
            location.errorT("Cannot get cacheAdmin for activation " + actId);
            return false;
        }
        // A null or empty client selects the lookup by name alone; any other value looks the
        // region up for that client.
        CacheRegionAdmin region = client == null || client.length() == 0 ? cacheAdmin.getRegion(name) : cacheAdmin.getRegion(name, client); 
        if (region == null) {
            location.errorT("Cannot get cacheRegionAdmin for region " + name);
            return false;
        }
        boolean beDebug = location.beDebug();
        
        Set groupNames = region.getCacheGroupNames();
        for (Iterator groupIt = groupNames.iterator(); groupIt.hasNext(); ) {
            String groupName = (String)groupIt.next();
            CacheGroup group = region.getCacheGroup(groupName);
            group.remove();                
            if (beDebug) {
                location.debugT("Removed group " + groupName + " of region " + name);
            }
        }
        CacheFacade facade = region.getCacheFacade();
        if (facade != null) {
            facade.remove();
            if (beDebug) {
                location.debugT("Removed facade of region " + name + " in activation " + actId + (client == null || client.length() == 0 ? "" : " of client " + client));
            }
        }
        return true;
    }
}
