package com.sap.vmc.remserver.repository;

import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.remserver.DefinedSystemProperties;

import java.io.Serializable;

/**
 * A local implementor name cache for the local site. 
 */
public abstract class ImplementorNameCache implements DefinedSystemProperties {
  
  public static final String FILE_MODULENAME = "!FILE";

  private static final SharingDomain SHARING_DOMAIN =
    SharingDomain.getRootSharingDomain()
    .getSharingDomain("vmc")
    .getSharingDomain("RFCContainer")
    .getSharingDomain("Repository");
  
  private static final Location LOC =
    Location.getLocation("com.sap.vmc.remserver.ImplementorNameCache");

  private static ImplementorNameCache singleton = null;

  /**
   * Find out the one and only singleton of this class. Creates
   * a FileImplementorNameCache if either the engine type is not 1,
   * or the system property vmc.rfccontainer.rfmDefFile is set;
   * otherwise returns the current singleton, which may be null.
   */
  public static ImplementorNameCache getInstance() {
    String subloc = "getInstance()";
    // Without engine type other than 1 or the file property, no cache is created and callers may
    // receive null.
    if ((singleton == null) &&
		((SystemInfo.getEngineType() != 1)
				|| System.getProperty("vmc.rfccontainer.rfmDefFile") != null)) {
      singleton = new FileImplementorNameCache();
      if(LOC.bePath())
        LOC.pathT(subloc,
                  "Using RFM implementor cache <{0}>",
                  Args.set(singleton));
    }
    return singleton;
  }
  
  /** Description of the implementor of a specific remote function. */
  public static class ImplementorDescription implements Serializable {
    private String className;
    private String moduleName;
   
    public ImplementorDescription(String className, String moduleName) {
      this.className = className;
      this.moduleName = moduleName;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
      return getClassName() +
        "[className=" + className + ","
        + "moduleName=" + moduleName + "]";
    }

    /**
     * @return the name of the Java class implementing the remote function module
     */
    public String getClassName()        { return className;  }
    /**
     * @return the name of the deployment module containing the Java implementor class
     */
    public String getModuleName()       { return moduleName; }

    /** Creates an empty description, marking a function without a definition.
     */
    private ImplementorDescription() { className = null; moduleName = null; }
    
    /**
     * Returns true if this ImplementorDescription has null for both its class name and
     * module name.
     */
    private boolean isEmpty() { return (className == null) && (moduleName == null); }
  }

  /**
   * Lookup the implementor of the RFM called <code>rfmName</code>.
   * Uses the implementation of the lookupImplementor() method of
   * subclasses.
   */
  public ImplementorDescription lookup(String origRfmName) {
    String subloc = "lookup()";

    // Slashes are replaced before the name is used as a sharing domain key; the subclass still
    // receives the original name.
    String rfmName = hideSlashes(origRfmName);
    //check if it has already been looked up in the sharing domain
    ImplementorDescription implDesc =
      (ImplementorDescription)SHARING_DOMAIN
      .getMappableSharedClosure(rfmName).map();

    // Null means not looked up yet, as opposed to the empty marker stored for unknown functions.
    if(implDesc == null) {
      implDesc = lookupImplementor(origRfmName);

	  // Caching an empty description stops repeated failed lookups from hitting the subclass
	  // again.
	  if(implDesc == null)
	    // Store an empty ImplementorDescription to remember that this
		// function has no definition in the repository:
		implDesc = new ImplementorDescription();

      // If the entry cannot be shared it is only logged, and the result is still returned without
      // being cached.
      try { SHARING_DOMAIN.getMappableSharedClosure(rfmName).create(implDesc);  }
      catch (NotShareableException ex) { LOC.catching(subloc, ex); }
    }

    // The empty marker is turned back into null so callers never see it.
    return implDesc.isEmpty() ? null : implDesc;
  }

  /**
   * Returns null if the remote function module called
   * <code>rfmName</code> has no definition in the repository.
   */
  public abstract ImplementorDescription lookupImplementor(String rfmName);

  /**
   * Both names, with and without slashes, map to the same key if they differ only by '/' versus
   * this character.
   */
  private static char SLASH_REPLACE_CHAR = '\u00bb';
  private static String hideSlashes(String name) {
    return name.replace('/', SLASH_REPLACE_CHAR);
  }
}
