package com.sap.vmc.transport.impl;

import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.jar.Attributes;

/**
 * This class represents an abstract deployment unit from JAR type
 * &quot;classloading module&quot;. Its main objective is to manage the
 * deployment process.
 */
class DeployableModule extends Deployable {

    static final String BINDINGS_RESOURCE     = "rfm_definition.properties";

    /*
     * ========================8<-------- static init begin --------8<========================
     */
    private static final String TBL_MOD_CAT = "SVMCRT_MOD_CAT";
    private static final String[] sql;
    private static final int sqlIdxSelectVersionForName;

    static {
        StringBuffer sqlBuff = new StringBuffer(1024);
        int index = 0;
        sql = new String[1];
        // Only one statement exists; index is still incremented to keep the layout of the other
        // deployables.
        sql[sqlIdxSelectVersionForName = index++] =
            sqlBuff.append("SELECT * FROM ")    .append(TBL_MOD_CAT)
        .  append(   " WHERE module_name=?") 
        .  append(     " AND \"STATE\"=?")
        .  substring(0);
    } // static
    /*
     * ========================8<-------- static init end ----------8<========================
     */    
    
    /** 
     * Corresponds to the Deployment API's binding properties collected from the manifests 
     * of the concrete implementation's library(-ies).  
     */
    private Map bindings = null;
    
    /**
     * @see com.sap.vmc.transport.impl.Deployable#getType()
     */
    @Override
    String getType() {
        return "module";
    }

    /**
     * Returns the binding properties set by <code>setBindings()</code>.
     * @return the installation relevant properties.
     */
    @Override
    Map getBindings() {
        return bindings;
    }

    /**
     * The module name is used as transport key.
     * @see com.sap.vmc.transport.impl.Deployable#getTransportKey()
     * @return the name of the module this <code>Deployable</code> represents.
     */
    @Override
    String getTransportKey() {
        return getName();
    }

    /**
     * Injects the binding properties collected from the module's manifests.
     */
    @Override
    void setBindings(Map bindings) {
        this.bindings = bindings;
    }
    
    /**
     * Adds this deployable executable to the deployment layer persistence.
     * @throws ModuleDeployException Runtime problem occurred.
     * @see  com.sap.vmc.transport.impl.Deployable#upload(com.sap.vmc.classload.admin.DB.Deployment, CachedJarInputStream)
     */
    @Override
    void upload(DB.Deployment transaction, CachedJarInputStream zIn) 
    throws DeploymentException {
        // A module already flagged 'E' by the version check is refused instead of being inserted.
        if(getState() == 'E') {
            throw new ModuleDeployException(getName(), 100, null);
        }
        DB.Deployment.Module module = null;
        try {
            DB.Deployment.Component component = getDeploymentComponent(transaction);
            module = component.insert(getName());
            module.setSource(zIn);
            module.setBindings(bindings, null);
        } catch (DBException e) {
            throw new ModuleDeployException(getName(), 101, e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.transport.impl.Deployable#deleteInstalled(com.sap.vmc.classload.admin.DB.Deployment)
     */
    @Override
    void deleteInstalled(DB.Deployment transaction)
    throws DeploymentException {
        try {
            DB.Deployment.Component component = getDeploymentComponent(transaction);
            component.delete(getName());
        } catch (DBException e) {
            throw new ModuleDeployException(getName(), 101, e);
        }
    }


    /** 
     * @see com.sap.vmc.transport.impl.Deployable#setStateFromPersistence()
     * Reads the installed state of this module and takes over its
     * component name and version attributes.
     */
    @Override
    void setStateFromPersistence()
    throws SQLException, IOException, DeployableHeaderFormatException {
        PreparedStatement quiry = getConnection().prepareStatement(sql[sqlIdxSelectVersionForName]);
        try {
        // WHERE
        quiry.setString(1, getName());
        quiry.setString(2, Character.toString('I')/*STATE*/);
        
        if(quiry.execute()) {
            ResultSet result = quiry.getResultSet();
            try {
            // Only the first installed row is used; further rows are ignored.
            if(result.next()) {
                setState('I'); 
                setComponentName(result.getString("COMPONENT_NAME"));
                setVersionAttributesFromResultSet(result);
                setImplVersion(result.getString("IMPLVERSION"));
            }
            } finally {
                result.close();
            }
        }
        } finally {
            quiry.close();
        }
    }
    
    /**
     * @see com.sap.vmc.transport.impl.Deployable#fillDependencies()
     */
    @Override
    protected void fillDependencies()
    throws IOException, DeployableHeaderFormatException {
        super.fillDependencies();
        fillDependencies(descriptor);
    }
    
    /**
     * @see com.sap.vmc.transport.impl.Deployable#checkHeader()
     */
    @Override
    protected void checkHeader()
    throws DeployableHeaderFormatException {
        super.checkHeader();
        if (getDevPackage() == null) {
            throw new DeployableHeaderFormatException("Extension-Package", getDevPackage(), DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);    
        }
    }
    
    /**
     * @see com.sap.vmc.transport.impl.Deployable#init(java.util.jar.Attributes)
     */
    @Override
    protected void init(Attributes attributes)
    throws DeployableHeaderFormatException {
        super.init(attributes);
        checkHeader();
    }

    /**
     * Adds an empty attribute set for every alias
     * of the extension list.
     */
    @Override
    protected void initAliasCache() {
        super.initAliasCache();
        // Every alias of the extension list gets an empty attribute set; fillDependencies rejects
        // an alias whose set is still empty.
        String[] extensionList = getAliases(descriptor.getValue(Attributes.Name.EXTENSION_LIST));
        for(int i = 0; i < extensionList.length; i++) {
            aliasCache.put(extensionList[i], new Attributes());
        }
    }
    
    /**
     * Synchronizes this module's state with the persistence and adds a
     * deployable for each extension listed in the descriptor. Outside of
     * test mode, the state of each extension is read from the persistence
     * as well.
     * @param descriptor the current manifest attributes. 
     */
    private void fillDependencies(Attributes descriptor)
    throws IOException, DeployableHeaderFormatException {
        try {
            this.setStateFromPersistence(this);
        } catch (SQLException e) {
            IOException ex = new IOException("Module state quiry from DB failed.");
            ex.initCause(e);
            throw ex;
        } catch (DeploymentException e) {
            IOException ex = new IOException("Could not synchronize own deployment state with the persistence layer.");
            ex.initCause(e);
            throw ex;
        }
        String extensionsLine = descriptor.getValue(Attributes.Name.EXTENSION_LIST);
        if (extensionsLine == null) {
            return;
        }
        Attributes extensionData = null;
        String[] temp = getAliases(extensionsLine);
        Deployable[] extension = null;
        for(int i = 0; i < temp.length; i++) {
            extensionData = (Attributes)aliasCache.get(temp[i]);// restore cache
            // A listed extension without its own manifest data is a header error.
            if(extensionData == null || extensionData.size() == 0) {
                throw new DeployableHeaderFormatException(Attributes.Name.EXTENSION_LIST, temp[i], DeployableHeaderFormatException.REASON_HEADER_DATA_IS_MISSING);
            }
            // Extensions inherit component, package, release and support package from the
            // enclosing module.
            extensionData.put(Deployable.KEY_TYPE, "module");
            extensionData.putValue("Extension-Component", getComponentName());
            extensionData.putValue("Extension-Package", getDevPackage());
            extensionData.putValue("Extension-Package", getDevPackage());
            extensionData.putValue("SAP-Release", getSapRelease());
            extensionData.putValue("Support-Package-Level", getSupportPack());
            
            extension = Deployable.createDeployable(extensionData);
            // In test mode extensions are added without reading their installed state.
            if(!SCADeployer.test) {
                try {
                    setStateFromPersistence(extension[0]);
                } catch (SQLException e) {
                    IOException ex = new IOException("Module state quiry from DB failed.");
                    ex.initCause(e);
                    throw ex;
                } catch (DeploymentException e) {
                    IOException ex = new IOException("Could not synchronize extension's deployment state with the persistence layer.");
                    ex.initCause(e);
                    throw ex;
                }
            }
            dependencies.add(extension[0]);
        }
    }
    
    /**
     * If the specified depending Deployable can't be found in DB => UPLOAD!
     */
    private void setStateFromPersistence(Deployable extension)
    throws SQLException, IOException, DeployableHeaderFormatException, DeploymentException {
        Deployable uploaded;
        try {
            uploaded = (Deployable)extension.clone();
        } catch (CloneNotSupportedException e) {
            throw new ModuleDeployException(getName(), 1, e);
        }
        uploaded.setStateFromPersistence();
        if(uploaded.getState() != 'I') {// not installed
            return;
        } else if(extension != this) {// extension versus installed
            if(uploaded.isMatching(extension)) {
                extension.setState('I');
            }
        } else if (!isMatching(uploaded)) {
            setState('E');
        } 
    }
}
