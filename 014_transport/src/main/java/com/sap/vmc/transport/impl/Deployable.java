package com.sap.vmc.transport.impl;

import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.RfcHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.sql.DataSource;

/**
 * Represents the generic container for a non-bundle deployable entity and provides access
 * methods for the entity specific header data. The instantiation of entities can be done
 * either based on the content of a deployable jar or from a set of properties (which act as
 * bindings for such entity).
 */
abstract class Deployable implements Cloneable {

    /** Processing states of a deployable entity. */
    static final char STATE_NEW = 'N';
    static final char STATE_FORCE = 'F';
    static final char STATE_BUNDLE = 'B';
    static final char STATE_DEPLOYED = 'I';
    static final char STATE_ERROR = 'E';
    static final char STATE_MARKED_FOR_DELETION = 'V';
    static final char STATE_DELETED = 'D';

    /** The followings are common entity descriptor attributes */
    protected static final String ATTRIBUTE_PACKAGE = "Extension-Package";
    protected static final String ATTRIBUTE_COMPONENT_NAME = "Extension-Component";
    protected static final String ATTRIBUTE_DESCRIPTION = "Extension-Description";
    protected static final String ATTRIBUTE_TYPE = "Extension-Type";
    protected static final String ATTRIBUTE_BASIS_PATCH = "VMC-Patch-Version";
    protected static final String ATTRIBUTE_KERNEL_PATCH = "VMC-Kernel-Patch";
    protected static final String ATTRIBUTE_OWN_SCVERSION = "Extension-Required-SCVersion";
    protected static final String ATTRIBUTE_REQUIRED_SCLIST = "VMC-Required-SCList";
    protected static final String ATTRIBUTE_REQUIRED_KERNEL_LIST = "VMC-Kernel-List";

    /** Descriptor attribute qualifiers */
    protected static final String PROPERTY_SAP_RELEASE = "SAP-Release";
    protected static final String PROPERTY_SUPPORT_PACK = "Support-Package-Level";
    protected static final String PROPERTY_SCNAME = "SCName";
    protected static final String PROPERTY_REQUIRED_SCVERSION = "Required-Version";
    protected static final String PROPERTY_KERNEL_RELEASE_PATCH = "Release-Patch";

    /** The default deployment value for development packages. */
    protected static final String DEVPACKAGE_TMP = "$TMP";

    protected static final String TYPE_MODULE = "module";
    protected static final String TYPE_CONFIG = "config";

    protected static final Attributes.Name KEY_TYPE = new Attributes.Name(ATTRIBUTE_TYPE);

    protected LinkedList dependencies = null;
    protected Attributes descriptor = null;

    private static final String FALLBACK_HEADER_FILE = "deployment.properties";

    /** If needed, a default connection for table modifications. */
    private Connection db = null;

    private char state;

    /** The package name of the entity. */
    private String devPackage = null;

    /** The component the entity belongs to. */
    private String componentName = null;

    /** The name of the entity. */
    private String name = null;

    /** some additional version information */
    private String specVersion = null;
    private String specVendor = null;
    private String implVendor = null;
    private String implVendorID = null;
    private String implVersion = null;
    private String sapRelease = null;
    private String supportPack = null;
    private String kernelPatch = null;
    /** integer representation of kernelPatch */
    private int kernelPatchInt = -1;

    private LinkedList requiredSoftComponents;
    private LinkedList requiredKernels;
    /** represents the Kernel-Release,Patch */
    private long[][] kernelRelease = null;

    protected HashMap aliasCache;

    /**
     * Creates new deployable instances from data of a jar container. <br>
     * If the given jar has a <code>Manifest</code>, the
     * map is filled with its values. If there is no manifest or it declares no type,
     * a lookup for a properties file with the name <code>deployment.properties</code> is made.
     * If that file does not exist either, an empty map is used.
     * Besides the map is filled with mapping properties depending on the deployable type.
     * Note that the <code>in</code> stream is not closed.
     *
     * @param in The jar file stream.
     * @return The entity instances.
     *
     * @throws DeployableHeaderFormatException If there is not enough data
     *                                   in the header of the jar file.
     * @throws IOException Exception reading jar file.
     */
    static Deployable[] createDeployable(CachedJarInputStream in) throws IOException, DeployableHeaderFormatException {

        Deployable[] deployable = null;
        Manifest manifest = in.getManifest();
        Map descriptor = new HashMap();

        // The manifest wins: deployment.properties is read only when there is no manifest or the
        // manifest has no Extension-Type. Keys from the properties file may then replace manifest
        // keys of the same name.
        if (manifest == null) {
            // no manifest spec, but it can be in the properties
            descriptor.putAll(getDescriptorFromEntry(in));
        } else {
            descriptor.putAll(manifest.getMainAttributes());
            if (descriptor.get(KEY_TYPE) == null) {
                // no extension type is given in the manifest, but it can be in the properties
                descriptor.putAll(getDescriptorFromEntry(in));
            }
        }

        String type = getDeployableType(descriptor);

        // The mapping file is stored as one Properties value under its file name. It is not merged
        // as separate attributes, and createDescriptor later drops it because the value is not a
        // String.
        if (type.equals(TYPE_MODULE)) {
            descriptor.putAll(getMappedProperties(in, "rfm_definition.properties"));

        } else if (type.equals(TYPE_CONFIG)) {
            descriptor.putAll(getMappedProperties(in, "vmc_config.map"));
        }

        deployable = createDeployable(descriptor);

        return deployable;
    }


    /**
     * Creates the deployable instances described by the given header map.
     */
    static Deployable[] createDeployable(Map header) throws IOException, DeployableHeaderFormatException {
        Deployable[] deployable = null;
        Attributes descriptor = createDescriptor(header);
        String type = getDeployableType(header);

        if (type.equals(TYPE_MODULE)) {
            deployable = new Deployable[] {new DeployableModule()};
            deployable[0].init(descriptor);
            ((DeployableModule)deployable[0]).setBindings(RfcHelper.getBindings((Map)header.get("rfm_definition.properties")));

        } else if (type.equals(TYPE_CONFIG)) {
        	Map logicalConfigMap = (Map)header.get("vmc_config.map");
            if (logicalConfigMap == null) {
                throw new DeployableHeaderFormatException("vmc_config.map", logicalConfigMap, DeployableHeaderFormatException.REASON_HEADER_DATA_IS_MISSING);
            }

            // One configuration deployable is created for each entry of vmc_config.map, so an
            // empty map yields an empty array.
            deployable = new Deployable[logicalConfigMap.size()];
            Iterator it = logicalConfigMap.entrySet().iterator();

            for (int i = 0; i < deployable.length; i++) {
                Map.Entry entry = (Map.Entry)it.next();
                deployable[i] = new DeployableConfiguration();
                // All configurations share the same descriptor instance, and Logical-Name is
                // overwritten on each entry before init. Each instance copies its scalar fields at
                // init, but descriptor still ends up referring to the shared map.
                Map bindings = updateConfigDescriptor(descriptor, entry);
                deployable[i].init(descriptor);
                deployable[i].setBindings(bindings);
            }

        } else {
            throw new DeployableHeaderFormatException(ATTRIBUTE_TYPE, type, DeployableHeaderFormatException.REASON_UNKNOWN_ENTITY_TYPE);
        }

        return deployable;
    }


    /**
     * If given in format "x.y.z" or "x,y,z" the given string is parsed into an integer array.
     * If the string is null or parsing fails, the result represents a default
     * integer version number (long[]{-1}).
     */
    static long[] getLongVersion(String version) {
        if (version == null) {
            return new long[] {-1};
        }

        // Any punctuation separates parts, so "7.0.1" and "7,0,1" both give {7, 0, 1}. Empty parts
        // count as 0, so "7..1" gives {7, 0, 1}.
        String[] versionNumbers = version.trim().split("\\p{Punct}");
        long[] iVersion = new long[versionNumbers.length];

        for (int i = 0; i < versionNumbers.length; i++) {
            if (versionNumbers[i].trim().equals("")) {
                iVersion[i] = 0;
            } else {
                try {
                    iVersion[i] = Long.parseLong(versionNumbers[i]);
                } catch(NumberFormatException e) {
                    // One non-numeric part makes the whole version the default {-1}.
                    return new long[] {-1};
                }
            }
        }
        
        return iVersion;
    }

    /**
     * Compares long version specifications. If one of the versions does not exist, a default compare result <code>-1</code> is returned.
     */
    static int compareVersions(long[] v1, long[] v2) {
        int maxL;
        // Null on either side always gives -1, even when both are null, so the result is not
        // symmetric for missing versions.
        if (v1 == null || v2 == null) {
            return -1;
        }

        maxL = Math.max(v1.length, v2.length);

        long[] nV1;
        long[] nV2;

        // The shorter version is padded with zeros, so {7, 0} and {7, 0, 0} compare as equal,
        // while {7, 1} is greater than {7, 0, 5}.
        if (v1.length != v2.length) {
            nV1 = new long[maxL];
            nV2 = new long[maxL];
            System.arraycopy(v1, 0, nV1, 0, v1.length);
            System.arraycopy(v2, 0, nV2, 0, v2.length);

        } else {
            nV1 = v1;
            nV2 = v2;

            for (int i = 0; i < maxL; i++) {
                if (nV1[i] > nV2[i]) {
                    return 1;
                } else if (nV1[i] < nV2[i]) {
                    return -1;
                }
            }
            return 0;
        }

        for (int i = 0; i < maxL; i++) {
            if (nV1[i] > nV2[i]) {
                return 1;
            } else if (nV1[i] < nV2[i]) {
                return -1;
            }
        }
        return 0;
    }


    /**
     * Creates a new deployable instance.
     */
    protected Deployable() {
        // set default
        this.devPackage = DEVPACKAGE_TMP;
        this.state = STATE_NEW;

        this.requiredSoftComponents = new LinkedList();
        this.requiredKernels = new LinkedList();
        aliasCache = new HashMap();
    }


    /**
     * Two deployables are equal if their component names and names are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Deployable)) {
            return false;
        }

        Deployable comp = (Deployable)obj;
        // Assumes the component name and name are set; checkHeader rejects instances without them.
        // Both values are upper-cased by their setters, so this comparison ignores case.
        if (comp.getComponentName().equals(this.getComponentName())
                && comp.getName().equals(this.getName())) {
                return true;
        }
        return false;
    }


    /**
     * Uses the same two fields as equals, so equal deployables hash alike.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + this.getComponentName().hashCode();
        result = 37 * result + this.getName().hashCode();
        return result;
    }


    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the clone shares the lists, descriptor and aliasCache with
        // the original. Only its state is reset to new.
        Deployable result = (Deployable)super.clone();
        result.setState(Deployable.STATE_NEW);
        return result;
    }


    /**
     * Sets the state of the containing resource.
     */
    void setState(char state) {
        this.state = state;
    }


    /**
     * @return char
     * Returns the state of the deployable instance.
     */
    char getState() {
        return this.state;
    }


    /**
     * Returns the type of this deployable.
     */
    abstract String getType();


    /**
     * Returns the configuration bindings map of this instance.
     * @return The configuration boundings map or <code>null</code> if this instance has no
     *         boundings.
     */
    abstract Map getBindings();


    /**
     * Returns the component specific properties identifying the re/deploy key.
     * @return The re/deploy key.
     */
    abstract String getTransportKey();


    /**
     * @return String
     * Returns the name of the deployable instance.
     */
    String getName() {
        return this.name;
    }


    /**
     * @return String
     * Returns the logical deployable component the deployable instance belongs to.
     */
    String getComponentName() {
        return this.componentName;
    }


    String getSapRelease() {
        return this.sapRelease;
    }


    String getSupportPack() {
        return this.supportPack;
    }


    String getDevPackage() {
        return this.devPackage;
    }


    String getImplVendor() {
        return this.implVendor;
    }


    String getImplVendorID() {
        return this.implVendorID;
    }


    String getImplVersion() {
        return this.implVersion;
    }


    String getKernelPatch() {
        return this.kernelPatch;
    }


    /**
     * @return the integer representation of the kernel patch from header <code>"VMC-Kernel-Patch"</code>.
     */
    int getKernelPatchInt() {
        return this.kernelPatchInt;
    }


    String getSpecVendor() {
        return this.specVendor;
    }


    String getSpecVersion() {
        return this.specVersion;
    }


    /**
     * Returns the dependencies of this entity. They are filled on the first call.
     * @throws DeployableHeaderFormatException
     * @throws IOException 
     */
    LinkedList getDependencies() throws IOException, DeployableHeaderFormatException {
        if (dependencies == null) {
            fillDependencies();
        }
        return this.dependencies;
    }


    /**
     * @return LinkedList
     * Returns the list of platform components (software component / release /  support package) this entity
     * requires to run correctly. If this list is empty, no components are required.
     */
    LinkedList getRequiredSoftwareComponents() {
        return this.requiredSoftComponents;
    }


    /**
     * @return LinkedList
     * Returns the list of kernels this entity requires to run properly. If this list is
     * empty, no requirements are declared.
     */
    LinkedList getRequiredKernels() {
        return this.requiredKernels;
    }


    /**
     * Returns an array containing kernel release numbers / kernel patch numbers for each release.
     */
    long[][] getKernelRelease() {
        return this.kernelRelease;
    }


    /**
     * Tell whether this entity match a required entity:
     * Better semantic: <br> "r1.fulfillsRequiremet(r2)"
     */
    boolean isMatching(Deployable requiredExtension) {
        if (getName().equals(requiredExtension.getName())
                && getComponentName().equals(requiredExtension.getComponentName())) {
            
            String compareSpecVersion = this.getSpecVersion();
            String requiredSpecVersion = requiredExtension.getSpecVersion();

            /*
             * If one of the specs is not available (= " ") the other spec will be used
             * for version checking.
             */
            if (compareSpecVersion != null && compareSpecVersion.equals(" ")) {
                compareSpecVersion = requiredSpecVersion;
            } else if (requiredSpecVersion !=null && requiredSpecVersion.equals(" ")) {
                requiredSpecVersion = compareSpecVersion;
            }

            // Specification versions must match exactly after zero padding, not merely be at least
            // the required one.
            if (compareVersions(getLongVersion(compareSpecVersion), getLongVersion(requiredSpecVersion)) != 0) {
                return false;
            }

            // Check for implementation vendor IDs, if the required IDs is not null
            String compareVendorId = this.getImplVendorID();
            String requiredVendorId = requiredExtension.getImplVendorID();

            if (compareVendorId != null && compareVendorId.equals(" ")) {
                compareVendorId = requiredVendorId;
            } else if (requiredVendorId != null && requiredVendorId.equals(" ")) {
                requiredVendorId = compareVendorId;
            }

            // A null required vendor ID accepts any vendor. A blank own ID adopts the required one
            // and therefore always matches.
            if (requiredVendorId != null
                && !requiredVendorId.equals(compareVendorId)) {
                return false;
            }

            // check if the compared implementation version is less than the required one
            if (compareVersions(getLongVersion(this.getImplVersion()), getLongVersion(requiredExtension.getImplVersion())) < 0) {
                return false;
            }

            return true;
        }

        return false;
    }


    /**
     * Uploads this entity within the given deployment transaction.
     */
    abstract void upload(DB.Deployment transaction, CachedJarInputStream jarStream) throws DeploymentException;


    /**
     * Deletes the installed entity within the given deployment transaction.
     * @throws DeploymentException 
     */
    abstract void deleteInstalled(DB.Deployment transaction) throws DeploymentException;



    /**
     * Updates the persisted representation of this entity. Does nothing by default.
     *
     * @throws SQLException Exception critical Exception
     */
    void updatePersistence() throws SQLException {
    }


    protected final void setComponentName(String componentName) {
        // The upper-cased assignment below always overwrites this one, so a single blank " " is
        // kept as " ", and null leaves the previous value in place.
        if (componentName != null && !componentName.equals(" ")) {
            this.componentName = componentName;
        }
        if (componentName != null) {
            this.componentName = componentName.toUpperCase();
        }
    }
    protected final void setName(String name) {
        if (name != null) {
            this.name = name.toUpperCase();
        } else {
            this.name = name;
        }
    }
    protected final void setDevPackage(String pack) {
        if (pack != null) {
            this.devPackage = pack.toUpperCase();
        } else {
            this.devPackage = pack;
        }
    }
    protected final void setImplVendor(String implVendor) {
        this.implVendor = implVendor;
    }
    protected final void setImplVendorID(String implVendorID) {
        this.implVendorID = implVendorID;
    }
    protected final void setImplVersion(String implVersion) {
        this.implVersion = implVersion;
    }
    protected final void setKernelPatch(String kernelPatch) throws DeployableHeaderFormatException {
        this.kernelPatch = kernelPatch;

        // A blank " " or null keeps kernelPatchInt at its previous value, which is -1 on a fresh
        // instance.
        if (kernelPatch != null && !kernelPatch.equals(" ")) {
            try {
                kernelPatchInt = Integer.parseInt(kernelPatch);

            } catch (NumberFormatException e) {
                throw new DeployableHeaderFormatException(ATTRIBUTE_KERNEL_PATCH, kernelPatch, DeployableHeaderFormatException.REASON_PARSE_ERROR, e);
            }
        }
    }
    protected final void setSapRelease(String sapRelease) {
        this.sapRelease = sapRelease;
    }
    protected final void setSpecVendor(String specVendor) {
        this.specVendor = specVendor;
    }
    protected final void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }
    protected final void setSupportPack(String supportPack) {
        this.supportPack = supportPack;
    }
    
    abstract void setBindings(Map bindings);
    
    abstract void setStateFromPersistence() throws SQLException, IOException, DeployableHeaderFormatException;
    
    
    /**
     * @return Connection
     * @throws SQLException
     * Retrieves an SQL connection from the data source, opening a new one if none is open.
     */
    protected final Connection getConnection() throws SQLException {
        // One connection is kept per instance and reopened only after it was closed; this class
        // never closes it.
        if (this.db == null || db.isClosed()) {
            DataSource dataSource = JTSDataSource.getDataSource();
            if (dataSource == null) {
                throw new SQLException("No data source available.");
            }
            
            this.db = dataSource.getConnection();
        }
        
        return this.db;
    }
    
    
    /**
     * @return The deployment component of the given transaction that is referred by <code>this</code> entity.
     */
    protected final DB.Deployment.Component getDeploymentComponent(DB.Deployment transaction) throws DBException {
        // Looks up an existing component in the transaction, otherwise creates a patch entry for
        // it.
        DB.Deployment.Component uploadContainer = transaction.get(componentName);
        if (uploadContainer == null) {
        	uploadContainer = transaction.patch(componentName);
        }
        return uploadContainer;
    }
    

    /**
     * Initializes version field of this instance out of result set. The reults set must be well-fromed.
     * Columns SPECVENDOR, SPECVERSION, IMPLVENDOR, IMPLVENDORID, SAP_RELEASE, SUPPORT_PACK and KERNEL_PATCH
     * have to exist in given <code>ResultSet</code>.
     */
    protected final void setVersionAttributesFromResultSet(ResultSet result) throws SQLException, DeployableHeaderFormatException {
        setSpecVendor(result.getString("SPECVENDOR"));
        setSpecVersion(result.getString("SPECVERSION"));
        setImplVendor(result.getString("IMPLVENDOR"));
        setImplVendorID(result.getString("IMPLVENDORID"));
        setSapRelease(result.getString("SAP_RELEASE"));
        setSupportPack(result.getString("SUPPORT_PACK"));
        setKernelPatch(result.getString("KERNEL_PATCH"));
    }
    

    /**
     * Initializes this instance from the main attributes of the given manifest.
     * @param manifest The jar manifest.
     * @throws DeployableHeaderFormatException Indicating some problems with manifest format of jar file.
     */
    protected final void init(Manifest manifest) throws IOException, DeployableHeaderFormatException {
        init(manifest.getMainAttributes());
    }


    protected final void init(Properties descriptor) throws IOException, DeployableHeaderFormatException {
        // Keys and values are converted with toString, so putValue rejects a key that is not a
        // valid attribute name.
        Attributes attributes = new Attributes(64);
        Iterator it = descriptor.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            attributes.putValue(entry.getKey().toString(), entry.getValue().toString());
        }

        init(attributes);
    }


    /**
     * Sets the list of required software components for an entity. It fills the requiredSoftComponents field if there is
     * at least one SC declared in the header.
     * @param scList the definition string of the required software components, i.e. the list of aliases. Each alias
     * is used to collect the attribute pairs for the name and the release respectively (like casePlanner-SCName).
     */
    protected final void setRequiredSoftComponents(String scList) throws DeployableHeaderFormatException {
        PlatformComponentInfo[] compInfo = extractPlatformComponents(scList, PROPERTY_SCNAME, PROPERTY_REQUIRED_SCVERSION);
        for (int i = 0; i < compInfo.length; i++) {
            this.requiredSoftComponents.add(compInfo[i]);
        }
    }


    /**
     * Sets the list of required kernels for an entity. It fills the requiredKernels field and the kernel release
     * array if there is at least one kernel declared in the header.
     * @param krnList the definition string of the required kernels, i.e. the list of aliases. Each alias
     * is used to collect the release and patch attribute.
     */
    protected final void setRequiredKernelList(String krnList) throws DeployableHeaderFormatException {
        PlatformComponentInfo[] compInfo = extractPlatformComponents(krnList, null, PROPERTY_KERNEL_RELEASE_PATCH);
        // Always replaced, also with a zero-length array when no kernel list is declared, so after
        // init it is never null.
        this.kernelRelease = new long[compInfo.length][2];

        for (int i = 0; i < compInfo.length; i++) {
            // Release and patch come from the strings built in extractPlatformComponents, so a
            // version that failed to parse shows up here as release -1.
            this.kernelRelease[i][0] = Long.parseLong(compInfo[i].getRelease());
            this.kernelRelease[i][1] = Long.parseLong(compInfo[i].getPatchLevel());
            requiredKernels.add(compInfo[i]);
        }
    }
    
    
    /**
     * Initializes this instance from the given attributes.
     * @param descriptor The header attributes.
     * @throws DeployableHeaderFormatException If some attribute has an invalid format.
     *
     * <b>Note:</b> Overwrite this method only if you implement a completly different header format.
     */
    protected void init(Attributes descriptor) throws DeployableHeaderFormatException {
        this.descriptor = descriptor;

        // initialize all not entity specific attributes
        setName(descriptor.getValue(Attributes.Name.EXTENSION_NAME));
        setComponentName(descriptor.getValue(ATTRIBUTE_COMPONENT_NAME));
        setDevPackage(descriptor.getValue(ATTRIBUTE_PACKAGE));
        setSpecVersion(descriptor.getValue(Attributes.Name.SPECIFICATION_VERSION));
        setSpecVendor(descriptor.getValue(Attributes.Name.SPECIFICATION_VENDOR));
        setImplVendor(descriptor.getValue(Attributes.Name.IMPLEMENTATION_VENDOR));
        setImplVendorID(descriptor.getValue(Attributes.Name.IMPLEMENTATION_VENDOR_ID));
        setImplVersion(descriptor.getValue(Attributes.Name.IMPLEMENTATION_VERSION));

        // Release information is taken from the first source that yields a release:
        // Extension-Required-SCVersion, then VMC-Patch-Version, then the separate SAP-Release and
        // Support-Package-Level attributes.
        parseSystemReleaseInfo(descriptor.getValue(ATTRIBUTE_OWN_SCVERSION));
        if (this.sapRelease == null) {
            parseSystemReleaseInfo(descriptor.getValue(ATTRIBUTE_BASIS_PATCH));
            if (this.sapRelease == null) {
                setSapRelease(descriptor.getValue(PROPERTY_SAP_RELEASE));
                setSupportPack(descriptor.getValue(PROPERTY_SUPPORT_PACK));
            }
        }

        setKernelPatch(descriptor.getValue(ATTRIBUTE_KERNEL_PATCH));
        // Must run after descriptor is set and before the required lists are parsed, because
        // extractPlatformComponents reads the per-alias attributes from aliasCache.
        fillAliasCache();

        // check and initialize attributes belonging to alias-defined entries
        setRequiredSoftComponents(descriptor.getValue(ATTRIBUTE_REQUIRED_SCLIST));
        setRequiredKernelList(descriptor.getValue(ATTRIBUTE_REQUIRED_KERNEL_LIST));
    }


    /**
     * Prepares the aliasCache. For every alias declared in the required software component and
     * kernel lists an empty instance of {@link Attributes} is provided.
     */
    protected void initAliasCache() {
        String[] softComponentList = getAliases(descriptor.getValue(ATTRIBUTE_REQUIRED_SCLIST));

        for (int i = 0; i < softComponentList.length; i++) {
            this.aliasCache.put(softComponentList[i], new Attributes());
        }

        String[] kernelList = getAliases(descriptor.getValue(ATTRIBUTE_REQUIRED_KERNEL_LIST));

        for (int i = 0; i < kernelList.length; i++) {
            this.aliasCache.put(kernelList[i], new Attributes());
        }
    }


    /**
     * Checks if all required attributes in the header are present.
     * @throws DeployableHeaderFormatException if any of the required attributes is missing.
     */
    protected void checkHeader() throws DeployableHeaderFormatException {
        if (componentName == null) {
            throw new DeployableHeaderFormatException(Deployable.ATTRIBUTE_COMPONENT_NAME, componentName, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
        if (getName() == null) {
            throw new DeployableHeaderFormatException(Attributes.Name.EXTENSION_NAME, name, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
        if (specVersion == null) {
            throw new DeployableHeaderFormatException(Attributes.Name.SPECIFICATION_VERSION, specVersion, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
        if (implVendorID == null) {
            throw new DeployableHeaderFormatException(Attributes.Name.IMPLEMENTATION_VENDOR_ID, implVendorID, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
        if (implVersion == null) {
            throw new DeployableHeaderFormatException(Attributes.Name.IMPLEMENTATION_VERSION, implVersion, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
        if (sapRelease == null) {
            throw new DeployableHeaderFormatException(Deployable.PROPERTY_SAP_RELEASE, sapRelease, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
        if (supportPack == null) {
            throw new DeployableHeaderFormatException(Deployable.PROPERTY_SUPPORT_PACK, supportPack, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }
    }
    
    
    /**
     * Splits the given alias list attribute at whitespace into an array of aliases,
     * dropping empty parts. If no list is given, an empty array is returned.
     *
     * @param extensionsLine The literal which contains the aliases.
     *
     * @return The array of aliases.
     */
    protected String[] getAliases(String extensionsLine) {

        if (extensionsLine == null) {
            return new String[0];
        }

        // Splitting on single whitespace characters leaves empty strings between repeated spaces;
        // these are dropped below.
        String[] temp = extensionsLine.split("\\p{Space}");
        LinkedList trimmedList = new LinkedList();

        for (int i = 0; i < temp.length; i++) {
        	if (!temp[i].equals("")) {
        		trimmedList.add(temp[i]);
        	}
        }
        
        // The original array is reused only when nothing was dropped.
        return ((trimmedList.size() == temp.length) ? temp : (String[])trimmedList.toArray(new String[trimmedList.size()]));
    }


    /**
     * Fills the <code>dependencies</code> field with dependencies corresponding
     * to this deployable instance. By default the list is empty.
     *
     * @throws DeployableHeaderFormatException 
     */
    protected void fillDependencies() throws IOException, DeployableHeaderFormatException {
        this.dependencies = new LinkedList();
    }
    
    
    /**
     * Copies the attributes prefixed by a known alias into <code>aliasCache</code>.
     */
    private void fillAliasCache() {
        // fill list with empty attributes for all existing aliases
        initAliasCache();

        Iterator it = descriptor.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String attributeName = entry.getKey().toString();
            String keyPart[] = attributeName.split("-");
            // Only the text before the first dash is looked up, so an alias that itself contains a
            // dash never matches and its attributes are skipped.
            Attributes aliasAttributes = (Attributes)aliasCache.get(keyPart[0]);

            // attributes not prefixed by an alias are skipped
            if (aliasAttributes == null) {
                continue;
            }

            // The key is trimmed to the part after the alias and its first dash, so
            // "casePlanner-SCName" is stored under "SCName". A value that is not a String fails
            // the cast.
            aliasAttributes.putValue(attributeName.substring(keyPart[0].length() + 1), (String)entry.getValue());
        }
    }

    /**
     * Fills system specific version information (sapRelease and supportPack) from corresponding header attribute.
     * @param releasePatch
     */
    private void parseSystemReleaseInfo(String releasePatch) throws DeployableHeaderFormatException {
        if (releasePatch == null) {
            return;
        }

        String[] release = releasePatch.trim().split("\\p{Punct}");
        int offset = 0;

        // Leading empty parts, produced by leading punctuation such as ".46.12", are skipped;
        // offset points to the first non-empty part.
        for (int i = 0; i < release.length; i++) {
            if (!release[i].equals("")) {
            	break;
            }
            offset = i+1;
        }

        // At least two parts must follow the offset: "46.12" gives release "46" and support pack
        // "12", while "46" alone is rejected. The error always names the VMC-Patch-Version
        // attribute, even when the value came from Extension-Required-SCVersion.
        if (offset > release.length - 2) {
            throw new DeployableHeaderFormatException(ATTRIBUTE_BASIS_PATCH, releasePatch, DeployableHeaderFormatException.REASON_PARSE_ERROR);
        }

        setSapRelease(release[offset].trim());
        setSupportPack(release[offset + 1].trim());
    }

    /**
     * Creates prerequisite information for platform components.
     */
    private PlatformComponentInfo[] extractPlatformComponents(String headerLine, String propertySCName, String propertySCVersion) throws DeployableHeaderFormatException {
        String[] scAlias = getAliases(headerLine);
        PlatformComponentInfo[] requiredPlatformComponents = new PlatformComponentInfo[scAlias.length];

        for (int i = 0; i < scAlias.length; i++) {
            Attributes scAttributes = (Attributes)aliasCache.get(scAlias[i]);

            // An alias listed in the header but without any "alias-..." attributes is rejected
            // here.
            if (scAttributes == null || scAttributes.size() == 0) {
                throw new DeployableHeaderFormatException(headerLine, scAlias[i], DeployableHeaderFormatException.REASON_HEADER_DATA_IS_MISSING);
            }

            String scName;

            if (propertySCName != null) {
                scName = scAttributes.getValue(propertySCName);
            } else {
            	scName = scAlias[i];
            }

            if (scName == null) {
                throw new DeployableHeaderFormatException(scAlias[i] + "-" + propertySCName, scName, DeployableHeaderFormatException.REASON_HEADER_DATA_IS_MISSING);
            }
            String releaseAndPatch = scAttributes.getValue(propertySCVersion);
            if (releaseAndPatch == null) {
                throw new DeployableHeaderFormatException(scAlias[i] + "-" + propertySCVersion, releaseAndPatch, DeployableHeaderFormatException.REASON_HEADER_DATA_IS_MISSING);
            }
            // An unparsable version becomes {-1}, so the release is stored as "-1" instead of
            // raising an error.
            long[] version = getLongVersion(releaseAndPatch);
            
            String sVersion = Long.toString(version[0]);
            String sPatch;
            // With only a release given, for example "46", the patch level defaults to "00";
            // "46.12" gives release "46" and patch "12".
            if (version.length > 1) {
            	sPatch = Long.toString(version[1]);
            } else {
                sPatch = "00";
            }
            requiredPlatformComponents[i] = new PlatformComponentInfo(scName, sVersion, sPatch);
        }

        return requiredPlatformComponents;
    }
    
    
    private static Map getDescriptorFromEntry(CachedJarInputStream in) throws IOException {
        Properties p = in.getPropertiesFromEntry(FALLBACK_HEADER_FILE);
        if (p == null) {
        	// The empty map returned here has no type, so getDeployableType later fails with a
        	// missing Extension-Type.
        	return new Attributes();
        }
        return createDescriptor(p);
    }
    
    
    /**
     * Puts the logical name from the given mapping into the descriptor and creates the bindings
     * for a {@link DeployableConfiguration}.
     *
     * @return The bindings with the configuration URL and layer.
     */
    private static Map updateConfigDescriptor(Attributes descriptor, Map.Entry mapping) {
        Map bindings = new HashMap();
        bindings.put("Config-URL", (String)mapping.getKey());
        // The value is a ";"-separated list. "base" or "custom" selects the layer, and any other
        // non-empty part becomes the Logical-Name, with the last such part winning. Parts are
        // compared before trimming, so " base" is treated as a logical name.
        String[] map = ((String)mapping.getValue()).trim().split(";");

        for (int i = 0; i < map.length; i++) {
            if (map[i].equals("base") || map[i].equals("custom")) {
                bindings.put("Config-Layer", map[i].trim());

            } else if (!map[i].equals("")) {
                descriptor.putValue("Logical-Name", map[i].trim());
            }
        }

        return bindings;
    }


    /**
     * Creates a map of additional properties from a jar file. This map is created to define the boundings
     * for deployment issue <b>not</b> to be part of the declaration itself.
     *
     * @param in The jar file stream.
     * @param resourceName The file name defining deployment information.
     *
     * @return The extracted properties.
     * @throws IOException If the jar file entry cannot be read.
     */
    private static Map getMappedProperties(CachedJarInputStream in, String resourceName) throws IOException {

        Properties p = in.getPropertiesFromEntry(resourceName);
        HashMap mappedProps = new HashMap();

        if (p != null) {
            mappedProps.put(resourceName, p);
        }

        return mappedProps;
    }
    
    
    /**
     * Converts a given <code>Map</code> into an attributes map.
     *
     * @param map The map containing all map entries.
     *
     * @return The attributes map containing all attributes elements.
     * @see Attributes#putValue(String, String)
     */
    private static Attributes createDescriptor(Map map) {
        // An Attributes map is returned as it is, not copied, so later changes affect the caller's
        // map.
        if (map instanceof Attributes) {
            return (Attributes)map;
        }

        Attributes result = new Attributes();
        Iterator it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();

            // Only entries whose value is a String survive, which drops the nested Properties of
            // mapping files. Keys that are neither Attributes.Name nor String are ignored.
            if (entry.getValue() instanceof String) {
                if (entry.getKey() instanceof Attributes.Name) {
                    result.put(entry.getKey(), entry.getValue());
                } else if (entry.getKey() instanceof String) {
                    result.putValue((String)entry.getKey(), (String)entry.getValue());
                }
            }
        }

        return result;
    }


    /**
     * Reads the deployable type from the given header and returns it.
     *
     * @param header The header map.
     *
     * @throws DeployableHeaderFormatException If no header or no type can be found.
     */
    private static String getDeployableType(Map header) throws DeployableHeaderFormatException {

        if (header == null) {
            throw new DeployableHeaderFormatException("Deployment Descriptor", header, DeployableHeaderFormatException.REASON_HEADER_DATA_IS_MISSING);
        }

        // KEY_TYPE is an Attributes.Name, so a lookup in a plain map whose keys are Strings does
        // not find the type.
        String type = (String)header.get(KEY_TYPE);

        if (type == null) {
            throw new DeployableHeaderFormatException("Extension-Type", type, DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING);
        }

        return type;
    }
    
    
    class PlatformComponentInfo {

        private String name = null;
        private String release = null;
        private String patchLevel = null;

        /**
         * The third argument is stored as the patch level.
         */
        PlatformComponentInfo(String name, String release, String supportPack) {
            this.name = name;
            this.release = release;
            this.patchLevel = supportPack;
        }
        String getName() {
            return this.name;
        }

        String getRelease() {
            return this.release;
        }

        String getPatchLevel() {
            return this.patchLevel;
        }
    }
}
