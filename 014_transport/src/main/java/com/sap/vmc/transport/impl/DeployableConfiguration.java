package com.sap.vmc.transport.impl;

import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.config.persistence.XMLUpload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;

/**
 * This class represents an deployment unit from JAR type
 * &quot;configuration&quot;. Its main objective is to manage the
 * deployment process (that's what all Deployables are entitled for)
 * and to perform version checks on deployments of this type.
 */

public class DeployableConfiguration extends Deployable {

    static final String ATTRIBUTE_APPLICATION    = "Extension-Application";
    static final String PROPERTY_LOGICAL_NAME = "Logical-Name";
    static final String PROPERTY_URL          = "Config-URL";
    static final String BINDING_URL           = "Binding-URL";
    static final String PROPERTY_LAYER        = "Config-Layer";
    
    // DB constants
    static final String LOGICAL_CONFIG_MAP  = "vmc_config.map";
    static final String TBL_CONFIG          = "SVMCRT_CONF";
    static final int APPLICATION_KEY_LENGTH = 40;
    static final int LOGICAL_KEY_LENGTH     = 40;
    static final int BASE_KEY_LENGTH        = 1;
    static final int VERSION_KEY_LENGTH     = 5;
    
    /** 
     * The extension application this deployable's config belongs to.
     */
    private String application = null;
    /** 
     * This is the name the concrete configuration XML will have inside
     * the repository persistence. It does not denote the path in an SCA file.
     */
    private String logicalName = null;
    /** 
     * The local JAR file path where the configuration
     * XML file can be found inside the SCA transport file. 
     */
    private String url = null;

    /**
     * Binding properties of the configuration: the extension application,
     * the config layer and the URL the configuration XML will be 'bound'
     * to inside the DB. 
     */
    private Map bindings = new HashMap();
    
    /*
     * ========================8<-------- static init begin --------8<========================
     */
    private static String[] sql;
    /* 
     * Selects the logical configuration identified by application, logical name,
     * layer flag and two allowed states. 
     */
    private static int sqlIdxSelectVersionForName;
    // updates the version data of a logical config identified by application, logical name, layer flag & version.
    private static int sqlIdxUpdateVersionForName;

    /**
     * Whether this configuration belongs to the custom layer ("custom")
     * rather than the base layer ("base").
     */
    private boolean custom = false;

    static {
        // Statement texts are built once per class load; the index fields record which slot each
        // statement landed in, so callers never hard-code array positions.
        StringBuffer sqlBuff = new StringBuffer(1024);
        int index = 0;
        sql = new String[2];
        sql[sqlIdxSelectVersionForName = index++] =
            sqlBuff.append("SELECT * FROM ")    .append(TBL_CONFIG)
        .  append(   " WHERE application=?")
        .  append(     " AND logical=?") 
        .  append(     " AND base=?")
        .  append(     " AND (\"STATE\"=?")
        .  append(        " OR \"STATE\"=?)")
        .  substring(0);
        // Clears the shared buffer so the UPDATE text does not start with the SELECT text built
        // just before.
        sqlBuff.setLength(0);
        // Last slot, so index is not incremented; a third statement would need both index++ here
        // and a larger array.
        sql[sqlIdxUpdateVersionForName = index] = 
            sqlBuff.append("UPDATE ")           .append(TBL_CONFIG)
        .  append(  " SET specvendor=?")
        .  append(     ",specversion=?")
        .  append(     ",implvendor=?")
        .  append(     ",implvendorid=?")
        .  append(     ",sap_release=?")
        .  append(     ",support_pack=?")
        .  append(     ",kernel_patch=?")
        .  append(     ",\"STATE\"=?")
        .  append(" WHERE application=?")
        .  append(   " AND logical=?") 
        .  append(   " AND base=?")
        .  append(   " AND version=?")
        .  substring(0);
    } // static
    /*
     * ========================8<-------- static init end ----------8<========================
     */    

    /**
     * @return the application
     */
    String getApplication() {
        return application;
    }

    /**
     * @return the logicalName
     */
    String getLogicalName() {
        return logicalName;
    }
    
    /**
     * @return the URL denoting the XML configuration inside the
     * transport file.
     */
    String getUrl() {
        return url;
    }

    /**
     * @return the custom Flag which indicates that this configuration
     * belongs to the custom layer. 
     */
    boolean isCustom() {
        return custom;
    }

    /**
     * @see Deployable#getType()
     */
    @Override
    String getType() {
        return "config";
    }

    /**
     * Returns the fall back version, i.e. the last component of the
     * regular implementation version, as string.
     */
    @Override
    String getImplVersion() {
        return new Integer(getFallBackVersion()).toString();
    }
    
    /**
     * Fills Deployable with the properties specified by manifests.
     */
    @Override
    void setBindings(Map props) {
        String layer = (String)props.get(PROPERTY_LAYER);
        String bindingURL;
        
        // A layer other than "base" or "custom", or none, leaves custom at its previous value,
        // false by default.
        if ("base".equals(layer)) {
            custom = false;
        } else if ("custom".equals(layer)) {
            custom = true;
        }
        url = (String)props.get(PROPERTY_URL);
        // application is set in init, which checks it for null, so it is normally present once
        // init has run; the null check keeps the map free of null values otherwise.
        if (application != null) {
            bindings.put(ATTRIBUTE_APPLICATION, application);
        }
        // The binding URL has the form layer/application/logicalName.xml, e.g.
        // "custom/APP/CFG.xml"; application and logical name are upper case from init.
        if (layer != null) {
            StringBuffer b = new StringBuffer(512);
            bindingURL = b.append(layer).append("/")
                          .append(application).append("/")
                          .append(logicalName).append(".xml")
                          .substring(0);
            bindings.put(PROPERTY_LAYER, layer);
            bindings.put(BINDING_URL, bindingURL);
        }
    }
    
    /**
     * Returns the binding properties of this configuration. The following
     * keys may be present:
     * <ul>
     * <li>Extension-Application</li>
     * <li>Config-Layer</li>
     * <li>Binding-URL</li>
     * </ul>
     * @return the installation relevant properties.
     */
    @Override
    Map getBindings() {
        return bindings;
    }

    /**
     * The key buffer has the following structure, each part padded with blanks:<br>
     * <br>
     * <code>
     * <pre>
     *      | application (40)   | logical name (40)  | base (1) | version (5) |
     * </pre>
     * </code>
     * <br>For the layer indicator, '0' denotes a custom configuration and
     * '1' a base configuration.
     * @see Deployable#getTransportKey()
     * @return the transport key of the configuration this <code>Deployable</code> represents.
     */
    @Override
    String getTransportKey() {
        // primary key...
        String fallBackVersion = Integer.toString(getFallBackVersion());
        // Each part is padded with blanks to a fixed width and longer values are truncated, so the
        // key always has 40+40+1+5 = 86 characters and parts can be split by position.
        StringBuffer buf = new StringBuffer(128);
        char[] applicationKey = new char[APPLICATION_KEY_LENGTH];
        Arrays.fill(applicationKey, ' ');
        char[] logicalKey = new char[LOGICAL_KEY_LENGTH];
        Arrays.fill(logicalKey, ' ');
        char[] baseKey = new char[BASE_KEY_LENGTH];
        Arrays.fill(baseKey, ' ');
        char[] versionKey = new char[VERSION_KEY_LENGTH];
        Arrays.fill(versionKey, ' ');
        
        int appKeyEnd     = Math.min(application.length(), APPLICATION_KEY_LENGTH);
        int logicalKeyEnd = Math.min(logicalName.length(), LOGICAL_KEY_LENGTH);
        int baseKeyEnd    = Math.min(1,                  BASE_KEY_LENGTH);
        // A version longer than five digits is cut to its first five characters, e.g. 1234567
        // becomes "12345".
        int versionKeyEnd = Math.min(fallBackVersion.length(), VERSION_KEY_LENGTH);
        
        application.getChars(0, appKeyEnd, applicationKey, 0);
        logicalName.getChars(0, logicalKeyEnd, logicalKey, 0);
        // '0' marks the custom layer and '1' the base layer; the same encoding is used for the
        // base column in the SQL statements.
        char[] baseChar = {custom?'0':'1'};
        System.arraycopy(baseChar, 0, baseKey, 0, baseKeyEnd);
        fallBackVersion    .getChars(0, versionKeyEnd, versionKey, 0);

        return buf.append(applicationKey)
                  .append(logicalKey)
                  .append(baseKey)
                  .append(versionKey)
                  .substring(0);
    }

    /**
     * Uploads the configuration XML file contained within this
     * deployables container to the DB configuration layer. On the execution
     * of this method, it is assumed that the version check has already
     * been made.
     * 
     * @param zIn the current JAR resource buffer, uses getResourceData() to grab data.
     * @throws ConfigurationDeployException Config file from JAR could not be
     * retrieved or could not be uploaded to DB.
     */
    @Override
    void upload(DB.Deployment transaction, CachedJarInputStream zIn)
    throws DeploymentException {
        // Fetch the config data from the configured URL.
        int version = getFallBackVersion();
        byte[] configData = null;
        try {
            configData = zIn.getResourceData(url);
        } catch (IOException e) {
            throw new ConfigurationDeployException(application, logicalName, 203, e); 
        }
                
        // The same stream feeds both uploads; reset() rewinds it to the start, since a
        // ByteArrayInputStream without mark() resets to position zero.
        ByteArrayInputStream bIn = new ByteArrayInputStream(configData);
        try {
            // upload config to system file layer
            XMLUpload.uploadXML(bIn, false, null, null, null, application, logicalName, version, !isCustom(), 2, null, getComponentName()); 
        } catch (ConfigStorageException e) {
            throw new ConfigurationDeployException(application, logicalName, 202, e);
        }
        // Required before the second upload, otherwise apply() would read an exhausted stream.
        bIn.reset();
        try {
            DB.Deployment.Configurations uploadConfig = getDeploymentComponent(transaction).getConfigurations();
            uploadConfig.apply((String)bindings.get(BINDING_URL), bIn, configData.length);
        } catch (DBException e) {
            throw new ConfigurationDeployException(application, logicalName, 202, e);
        }
    }

    /**
     * Updates the version data of the installed config by a direct JDBC access.<br>
     * <br>
     * Corresponding config data are identified by the following selectors:
     * <ul>
     * <li>App name</li>
     * <li>Logical name</li>
     * <li>Layer flag</li>
     * <li>Version</li>
     * </ul> 
     * The following values will be updated:
     * <ul>
     * <li>Spec. vendor</li>
     * <li>Spec. version</li>
     * <li>Impl. vendor</li>
     * <li>Impl. vendor ID</li>
     * <li>SAP release</li>
     * <li>Support package</li>
     * <li>Kernel patch</li>
     * <li>State</li>
     * </ul>
     * @throws SQLException Some DB error occurred during update.
     */
    @Override
    void updatePersistence()
    throws SQLException {
        // Parameter positions follow the column order of the UPDATE text: 1 to 8 are SET values, 9
        // to 12 the WHERE selectors.
        PreparedStatement quiry = getConnection().prepareStatement(sql[sqlIdxUpdateVersionForName]);
        try {
        // spec vendor & version
        quiry.setString(1, getSpecVendor());
        quiry.setString(2, getSpecVersion());
        // impl vendor & versions
        quiry.setString(3, getImplVendor());
        quiry.setString(4, getImplVendorID());
        quiry.setString(5, getSapRelease());
        quiry.setString(6, getSupportPack());
        quiry.setString(7, getKernelPatch());
        // 'I' marks an installed entry, the same state value the select uses to find installed
        // versions.
        quiry.setString(8, Character.toString('I')/*STATE*/);
        // WHERE
        quiry.setString(9, getApplication());
        quiry.setString(10, getLogicalName());
        quiry.setString(11, isCustom()?"0":"1"); 
        quiry.setString(12, getImplVersion()); // version is not changed since this command just tries to update the version data.
        
        quiry.executeUpdate();
        } finally {
            quiry.close();
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.transport.impl.Deployable#deleteInstalled(com.sap.vmc.classload.admin.DB.Deployment)
     */
    @Override
    void deleteInstalled(DB.Deployment transaction)
    throws DeploymentException {
        try {
            DB.Deployment.Configurations config = getDeploymentComponent(transaction).getConfigurations();
            config.delete((String)bindings.get(BINDING_URL));
        } catch (DBException e) {
            throw new ConfigurationDeployException(application, logicalName, 202, e);
        }
    }
    
    /** 
     * @see com.sap.vmc.transport.impl.Deployable#setStateFromPersistence()
     * Reads the installed versions of this configuration and takes over
     * component name and version attributes of the highest one.
     */
    @Override
    void setStateFromPersistence()
    throws SQLException, IOException, DeployableHeaderFormatException {
        // Matches rows in state 'I' or blank for this application, logical name and layer.
        PreparedStatement quiry = getConnection().prepareStatement(sql[sqlIdxSelectVersionForName]);
        try {
        // WHERE
        quiry.setString(1, getApplication());
        quiry.setString(2, getLogicalName());
        String base = isCustom()?"0":"1";
        quiry.setString(3, base); 
        quiry.setString(4, Character.toString('I')/*STATE*/);
        quiry.setString(5, " "/*STATE*/);
        
        if(quiry.execute()) {
            ResultSet result = quiry.getResultSet();
            // Several versions can be installed; only the row with the highest version is taken
            // over. With no matching row, state stays unchanged.
            int maxVersion = -1;
            int version = -1;
            while(result.next()) {
                // Throws NumberFormatException if the VERSION column is not a decimal number.
                version = Integer.parseInt(result.getString("VERSION"));
                if(version <= maxVersion) {
                    continue;
                }
                maxVersion = version;
                setComponentName(result.getString("COMPONENT"));
                setVersionAttributesFromResultSet(result);
                setImplVersion(Integer.toString(maxVersion));
                setState('I');
            }
        }
        } finally {
            // Closing the statement also closes its result set.
            quiry.close();
        }
    }
    
    /**
     * @see com.sap.vmc.transport.impl.Deployable#init(java.util.jar.Attributes)
     */
    @Override
    protected void init(Attributes attributes)
    throws DeployableHeaderFormatException {
        super.init(attributes);
        // Application and logical name are upper-cased so keys, names and DB lookups compare
        // independent of case in the manifest.
        application = attributes.getValue(ATTRIBUTE_APPLICATION);
        if(application != null) {
            application = application.toUpperCase();
        }
        logicalName = attributes.getValue(PROPERTY_LOGICAL_NAME);
        if(logicalName != null) {
            logicalName = logicalName.toUpperCase();
        }
        // Builds the name "APPLICATION/LOGICAL"; a missing attribute appears as "null" here and is
        // rejected by checkHeader just after.
        StringBuffer buf = new StringBuffer(256);
        buf.append(application).append('/').append(logicalName);
        setName(buf.substring(0));
        checkHeader();
    }

    /**
     * @see com.sap.vmc.transport.impl.Deployable#checkHeader()
     */
    @Override
    protected void checkHeader()
    throws DeployableHeaderFormatException {
        super.checkHeader();
        if (application == null) {
            throw new DeployableHeaderFormatException(ATTRIBUTE_APPLICATION, application, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);    
        }
        if (logicalName == null) {
            throw new DeployableHeaderFormatException(PROPERTY_LOGICAL_NAME, logicalName, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
    }

    /**
     * @see com.sap.vmc.transport.impl.Deployable#fillDependencies()
     */
    @Override
    protected void fillDependencies()
    throws IOException, DeployableHeaderFormatException {
        super.fillDependencies();
        try {
            // Database and deployment failures are wrapped as IOException, because
            // fillDependencies may only throw IOException or DeployableHeaderFormatException.
            this.setStateFromPresistence(this);
        } catch (SQLException e) {
            IOException ex = new IOException("Logical configuration state quiry from DB failed.");
            ex.initCause(e);
            throw ex;
        } catch (DeploymentException e) {
            IOException ex = new IOException("Could not synchronize own deployment state with the persistence layer.");
            ex.initCause(e);
            throw ex;
        }
    }

    private void setStateFromPresistence(Deployable extension)
    throws SQLException, IOException, DeployableHeaderFormatException, DeploymentException {
        Deployable uploaded;
        try {
            // The persisted state is read into a clone so that this object's own version
            // attributes are not overwritten.
            uploaded = (Deployable)extension.clone();
        } catch (CloneNotSupportedException e) {
            throw new ConfigurationDeployException(getApplication(), getLogicalName(), DeploymentException.REASON_DEPLOYABLE_DOES_NOT_SUPPORT_CLONING, e);
        }
        uploaded.setStateFromPersistence();
        // Only when an installed version exists and does not match is this deployable flagged with
        // error state 'E'.
        if(uploaded.getState() != 'I') {// not installed, nothing to compare
            return;
        }
        // Installed version that does not match this one
        if (!isMatching(uploaded)) {
            setState('E');
        } 
    }
    
    /**
     * Computes the fall back version as the last component of the
     * regular implementation version.
     * @return the fall back version number.
     */
    private int getFallBackVersion() {
        // The last component of the implementation version is used; e.g. "1.2.7" gives 7. Values
        // above the int range are truncated by the cast.
        long[] versionArray = getLongVersion(super.getImplVersion());
        return (int)versionArray[versionArray.length-1];
    }
}
