/*
 * Lists every stored configuration in the SVMCRT_CONF table and registers it with a
 * ConfigInfoServer, grouped by application. Each row becomes a ConfigInfoConfig that carries an
 * opensql URI built by ConfigKey.toURI without a node id, and it is filed as a base or custom
 * entry under its application's ConfigInfoApp. SQL, URI syntax and number format errors are traced
 * and rethrown as ConfigStorageException, which carries only the original message.
 */
package com.sap.vmc.config.persistence.db;

import com.sap.vmc.config.persistence.ConfigBrowser;
import com.sap.vmc.config.persistence.ConfigInfoApp;
import com.sap.vmc.config.persistence.ConfigInfoConfig;
import com.sap.vmc.config.persistence.ConfigInfoServer;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OpenSQLBrowser extends OpenSQLBase implements ConfigBrowser {

    private final static Location location = Location.getLocation("com.sap.vmc.config.persistence.db.Browser");
    private final static LocalizableCategory category = LocalizableCategory.getCategory("/System/Server", "ConfigManagement");

    /**
     * Ordering by application keeps the rows of one application consecutive, and the grouping in
     * parse depends on that.
     */
    public static final String SQL_SELECT_CONFIGS = "SELECT application, logical, base, version FROM SVMCRT_CONF ORDER BY application, logical";

    public void parse(ConfigInfoServer infoServer) throws ConfigStorageException {
        if (location.beDebug()) {
            location.debugT("parse", "Called for OpenSQL based configurations.");
        }
        try {
            Connection cn = getConnection();
            PreparedStatement pstm = cn.prepareStatement(SQL_SELECT_CONFIGS);
            ResultSet rs = pstm.executeQuery();
            String lastApplication = null;
            ConfigInfoApp infoApp = null;
            while (rs.next()) {
                final String application = rs.getString("application");
                final String logical = rs.getString("logical");
                final String base = rs.getString("base");
                final String versionStr = rs.getString("version");
                // The version is trimmed before parsing because it may be stored right-justified
                // with leading spaces.
                final int version = Integer.parseInt(versionStr.trim());
                // Only the exact string "1" marks a base configuration; any other value is treated
                // as custom.
                final boolean baseFlag = base.equals("1");
                URI uri = ConfigKey.toURI(application, logical, baseFlag, version, "opensql", "SVMCRT_CONF");
                // The names are upper-cased for the info object, while the URI and the application
                // lookup keep the stored spelling.
                ConfigInfoConfig infoConfig = new ConfigInfoConfig(application.toUpperCase(), logical.toUpperCase(), version, uri);
                if (location.beDebug()) {
                    location.debugT("parse", "Information found for config <{0}>", Args.set(infoConfig));
                }
                // On the first row, an existing ConfigInfoApp for the application is reused from
                // infoServer; otherwise a new one is created.
                if (infoApp == null) {
                    infoApp = infoServer.get(application);
                    if (infoApp == null) {
                        infoApp = new ConfigInfoApp(application);
                    }
                }
                // When the application changes, the object collected so far is passed to
                // infoServer.add before the next application's object is fetched or created. On
                // the first row this adds the object just obtained before any config is attached
                // to it.
                if (!application.equals(lastApplication)) {
                    infoServer.add(infoApp);
                    infoApp = infoServer.get(application);
                    if (infoApp == null) {
                        infoApp = new ConfigInfoApp(application);
                    }
                }
                if (baseFlag) {
                    infoApp.addConfigInfoBase(infoConfig);
                } else {
                    infoApp.addConfigInfoCustom(infoConfig);
                }
                lastApplication = application;
            }
            // The last application's object is added only here, after the loop; when there are no
            // rows, nothing is added.
            if (infoApp != null) {
                infoServer.add(infoApp);
            }
            rs.close();
            pstm.close();
        } catch (SQLException ex) {
            location.traceThrowableT(500, "", ex);
            ConfigStorageException newEx = new ConfigStorageException(ex.getMessage());
            location.throwing("parse", newEx); 
            throw newEx;
        } catch (URISyntaxException ex) {
            location.traceThrowableT(500, "", ex);
            ConfigStorageException newEx = new ConfigStorageException(ex.getMessage());
            location.throwing("parse", newEx); 
            throw newEx;
        } catch (NumberFormatException ex) {
            location.traceThrowableT(500, "", ex);
            ConfigStorageException newEx = new ConfigStorageException(ex.getMessage());
            location.throwing("parse", newEx); 
            throw newEx;
        }
    }
    
}
