package com.sap.vmc.remserver;

/**
 * Keys of the system properties read by the remote server. Each constant is the property name
 * itself, so changing a value changes what must be configured.
 */
public interface DefinedSystemProperties {

  /** Specifies the class name, that provides the RFM definition */
  public static final String PROPERTY_REM_SERVER_CLASSES = "vmc.remserver.classes";
  
  /**
   * Property keys share the "vmc.rfccontainer." prefix except where noted otherwise.
   */
  public static final String PROPERTY_RFM_FILENAME =
    "vmc.rfccontainer.rfmDefFile";
  
  public static final String PROPERTY_JCO_REPOSITORY_DESTINATION =
    "vmc.rfccontainer.jcoRepositoryDestination";

  public static final String PROPERTY_RFC_TRACE_TABLE_ENTRIES =
    "vmc.rfccontainer.trace.maxTableEntries";

  /** If set to true, then JCo tracing is activated for all RFM calls */
  public static final String PROPERTY_JCO_TRACE = "vmc.jco.trace";
  /** If set to true, then sap jrfc tracing is activated for all RFM calls */
  public static final String PROPERTY_JRFC_TRACE = "vmc.jrfc.trace";


  /** Specifies a space separated list of URLs pointing to JAR files that
   * will get loaded as platform classes. */
  public static final String PROPERTY_CLASSLOAD_URLS =
    "vmc.rfccontainer.classloadURLs";


  // Property to specify the class used to look up RFM implementors.
  public static final String PROPERTY_RFM_IMPLEMENTOR_LOOKUP_CLASS =
    "vmc.rfccontainer.rfmImplLookupClass";

  public static final String PROPERTY_WEBCONTAINER_START =
    "vmc.webcontainerStart";

  public static final String PROPERTY_WEBCONTAINER_ARGS =
    "vmc.webcontainerParam";
}
