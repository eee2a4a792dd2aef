/*
 * Keeps the monitor's runtime configuration as one RtConfig instance stored in a mappable shared
 * closure of the "/vmc/jarm" sharing domain, with the static field data pointing at the mapped
 * instance or at a private working copy. The static initializer, under configLock, either maps an
 * existing closure or publishes a fresh instance carrying the field defaults. A change copies the
 * closure into data, applies "jarm/"-prefixed properties through setConfig, then
 * updateConfiguration recomputes TaskMonitor.JARM_ENABLED and republishes data with create.
 * readConfiguration remaps data once the closure is no longer current, and getProperties renders
 * an instance back as the same key set.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.cms.admin.CMSControllerFactory;
import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.IConfMonitor;
import com.sap.vmc.monitor.jarm.MonitorException;
import com.sap.vmc.monitor.jarm.TaskMonitor;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Instances are the objects the shared closure holds; create throws NotShareableException when one
 * cannot be shared, and both callers of create only log that case.
 */
public class RtConfig implements Serializable, IConfMonitor {

    /**
     * Every read of the init* settings goes through this reference. Methods reassign it to a
     * mapped or copied instance, and setConfig mutates it only after a caller has replaced it with
     * copy().
     */
    protected static RtConfig data;
    // ----------------------------------------
    // Constants concerning the switches
    // ----------------------------------------
    private static final String VERSION = "3.1.0";
    // values of monitoring switch
    protected static final int SWITCHOFF = 0;
    /**
     * The switch fields hold these ints; getProperties prints SWITCHON as "on" and any other value
     * as "off", and setConfig accepts only "on" and "off", ignoring case.
     */
    protected static final int SWITCHON = 1;
    // ----------------------------------------
    protected static final int STATESTARTED = 1;
    protected static final int STATEENDED = 2;
    protected static final int STATECONDENSED = 3;
    protected static final int STATEREMOVE = 4;
    //  ------------------------------------------------------------
    // status that really started requests can have (attending)
    protected static final int STARTCOMPONENT = 0;
    protected static final int ENDCOMPONENT = 1;
    protected static final int STARTREQUEST = 2;
    protected static final int ENDREQUEST = 3;
    //  ------------------------------------------------------------

    // APIInfo of ReqLevel
    public static final int LOGLEVELBASIC = 0;
    /**
     * setConfig accepts exactly this range, 0 to 2, for jarm/log/level, jarm/comp/level and
     * jarm/comp/trace/level; a value of 3 or -1 is rejected.
     */
    public static final int LOGLEVELMEDIUM = 1;
    public static final int LOGLEVELDETAIL = 2;
    // ----------------------------------------
    // buffer sizes
    // ----------------------------------------
    //  maximum correlating (completed) incoming requests
    protected static final int MAXREQCOMPLOW = 2500;
    /**
     * These are the defaults for initMaxReqCompLow and initMaxReqCompHigh, and they satisfy low <=
     * high (2500 <= 2600), which setConfig requires of any new pair.
     */
    protected static final int MAXREQCOMPHIGH = 2600;
    //  number of completed components(final) in request objects
    protected static final int FREECOMPNUM = 50;
    protected static final int MAXFREECOMPNUM = 200;
    //  number of threads (measurement objects) not referenced from req. objects
    protected static final int THREADNUM = 200;
    // ----------------------------------------
    // concerning the recipe
    // ----------------------------------------
    protected static final int RECIPFIXEDVARS = 3;
    protected static final int RECIPINITVECTOR = 5;
    // ----------------------------------------
    // messages string
    // ----------------------------------------
    private static final String PARAMETER = "Parameter: ";
    /**
     * These prefixes build the text of the MonitorException thrown at the end of setConfig, for
     * example "Parameter: jarm/switch Wrong value: maybe" or "Wrong parameter: jarm/foo".
     */
    private static final String WRONGPARAMETER = "Wrong parameter: ";
    private static final String WRONGVALUE = " Wrong value: ";
    // thresholds for component and user numbers
    protected static final int COMPNUMTHRESHOLD = 25000;
    protected static final int USERNUMTHRESHOLD = 25000;

    /**
     * The application name and logical name passed to ConfigManager.retrieveConfig by
     * setConfigProfile(ConfigManager).
     */
    private static final String CONFIG_APPNAME = "jarm";
    private static final String CONFIG_LOGICALNMAE = "props";

    /*
    * Constants concerning number of Top Requests to be maintained during JTS run.
    * The NRREQTOPS defines the default number of requests taken into
    * consideration for the Top lists. This value can be overwritten by
    * means of the configuration framework.
    */
    private static final int NRREQTOPS = 5;

    /*
    * shared memory names
    */
    public static final String ROOT_DOMAIN = "/vmc/jarm";
    /**
     * Each sub-domain name is ROOT_DOMAIN plus one path segment, so REQ_DOMAIN is
     * "/vmc/jarm/requests".
     */
    static final String REQ_DOMAIN = ROOT_DOMAIN+"/requests";
    static final String VMTH_DOMAIN = ROOT_DOMAIN+"/vmc_threads";
    static final String CMP_DOMAIN = ROOT_DOMAIN+"/cmp_descriptions";
    static final String PROP_DOMAIN = ROOT_DOMAIN+"/specific_props";

    static final String SESSIONS_DOMAIN = ROOT_DOMAIN+"/sessions";

    /**
     * Name under which configClosure is looked up in the root domain.
     */
    static final String CLOSURE_CONFIG = "JARM_CONFIG";
    static final String CLOSURE_READYREQLIST = "READY_REQUEST_LIST";

    /**
     * Static fields initialize in textual order, so the domain, the closure and both locks exist
     * before the static block runs.
     */
    private static final SharingDomain domain = SharingDomain.getSharingDomainByFullName(ROOT_DOMAIN);
    private static final MappableSharedClosure configClosure = domain.getMappableSharedClosure(CLOSURE_CONFIG);
    /**
     * initialConfigLock guards the one-time load from the config manager, while configLock guards
     * mapping and creating the closure. setConfigProfile(ConfigManager) ends up taking configLock
     * inside updateConfiguration while it still holds initialConfigLock, so the locks are always
     * acquired in that order.
     */
    private static final SharedLock initialConfigLock = domain.getSharedLock("jarmInitialConfigLock");
    private static final SharedLock configLock = domain.getSharedLock("jarmConfigLock");

    /**
     * LOC is declared before the static block, so it is already set when the initializer logs
     * through it.
     */
    private static Location LOC = Location.getLocation("com.sap.vmc.monitor.jarm.impl.RtConfig");

    //    Fields
    protected int initMonitorSwitch = SWITCHON;
    /**
     * A new instance carries these values only when the static block finds no closure; otherwise
     * the mapped instance's values are used. Each field corresponds to one key in getProperties.
     */
    protected int initTraceSwitch= SWITCHON;
    protected int initInstrCheck = SWITCHOFF;
    protected int initCompTraceLevel = 1;
    protected int initLogLevel = 0;
    protected int initCompLevel = 0;
    /**
     * Only getProperties reads this field; it prints 1 as "all" and any other value as "none".
     * setConfig has no branch that sets it.
     */
    protected int initPartnerExcl = 1;
    protected int initCompPropSetSwitch = SWITCHON;
    protected int initCompPropGetSwitch = SWITCHON;
    protected int initMaxReqCompLow = MAXREQCOMPLOW;
    protected int initMaxReqCompHigh = MAXREQCOMPHIGH;
    protected int initVmThreadOverviewSwitch = SWITCHOFF;
    /**
     * Stored in bytes but exchanged in megabytes. The default 10*1024*1024 = 10485760 prints as
     * "10", and setConfig turns "20" into 20971520.
     */
    protected int initCondensingMemSize = 10*1024*1024;
    protected int initCondensedOverview = SWITCHOFF;
    /**
     * Number of requests kept in the top lists. It defaults to NRREQTOPS (5) and can be changed
     * through jarm/jts/maxtopreqsize.
     */
    protected int initNrReqTops = NRREQTOPS;
    /**
     * Being static, this value is not part of the instance stored in the closure, and it does not
     * appear in getProperties.
     */
    protected static final int initThreadNum = THREADNUM;

    static {
        // Mapping and creating happen as one step under configLock, so two loaders cannot both see
        // an empty closure and both publish defaults.
        configLock.executeLocked( new Runnable() {
                                      public void run() {
                                          try {
									          // A null result is taken to mean that no
									          // configuration has been published yet.
									          Object conf_data = configClosure.map();
									          if ( conf_data == null ) {
									              // The runtime contains no configuration, i.e. this is the initial start
									              // of the system and therefore the initial (default) configuration must be
									              // set.
									              data = new RtConfig();
									              // Publishing the default instance lets later class
									              // loads take the else branch and keep whatever
									              // settings are current, instead of resetting to
									              // defaults.
									              configClosure.create( data );
									              if ( LOC.beDebug() ) {
									                  // The debug text appends the full call stack from
									                  // getStackTrace, so the log shows which caller
									                  // triggered the creation.
									                  LOC.debugT( "<init>", "Created closure with initMonitorSwitch=" + data.initMonitorSwitch+getStackTrace(new Throwable().getStackTrace()) );
									              }
									              LogWriter.logWriteInfo(1, 11);
									          } else {
									              // The runtime does contain a configuration set, i.e. this is a reconncet
									              // to a running runtime. The previous configuration settings must be kept
									              // and are not to be overwritten by the default values.
									              data = (RtConfig)conf_data;
									              if ( LOC.beDebug() ) {
									                  LOC.debugT( "<init>", "Mapped closure with initMonitorSwitch=" + data.initMonitorSwitch+getStackTrace(new Throwable().getStackTrace()) );
									              }
									          }
                                          } catch ( NotShareableException e ) {
									          // If create fails, data still holds the new default
									          // instance for this class load, but nothing is
									          // published to the closure.
									          LogWriter.trcWriteError("RtConfig.staticInitializer", 0, "JARM configuration is not sharable!");
									          LogWriter.trcStackTrace("RtConfig.staticInitializer", "NotShareableException", e );
                                          }
                                      }
                                  } );
    }

    /**
     * Produces one entry for every setting, using the same keys setConfig parses, and formats
     * switches as on/off and the memory size in megabytes. jarm/version is included; setConfig
     * only warns about it and does not reject it.
     */
    protected Properties getProperties() {
        Properties props = new Properties();
        props.setProperty( "jarm/version", VERSION );
        props.setProperty( "jarm/switch", initMonitorSwitch == SWITCHON?"on":"off" );
        props.setProperty( "jarm/tracemode/switch", initTraceSwitch == SWITCHON?"on":"off" );
        props.setProperty( "jarm/log/level", Integer.toString( initLogLevel ) );
        props.setProperty( "jarm/comp/level", Integer.toString( initCompLevel ) );
        props.setProperty( "jarm/comp/trace/level", Integer.toString( initCompTraceLevel ) );
        props.setProperty( "jarm/maxreqcomplow", Integer.toString( initMaxReqCompLow ) );
        props.setProperty( "jarm/maxreqcomphigh", Integer.toString( initMaxReqCompHigh ) );
        props.setProperty( "jarm/instrumentation/check", initInstrCheck == SWITCHON?"on":"off" );
        props.setProperty( "jarm/comp/properties/set/switch", initCompPropSetSwitch == SWITCHON?"on":"off" );
        props.setProperty( "jarm/comp/properties/get/switch", initCompPropGetSwitch == SWITCHON?"on":"off" );
        props.setProperty( "jarm/partner/exclude", initPartnerExcl == SWITCHON?"all":"none" );
        props.setProperty( "jarm/jts/vmoverview", initVmThreadOverviewSwitch == SWITCHON?"on":"off" );
        // Integer division converts bytes back to megabytes. It is exact for values that came
        // through setConfig, because those are whole multiples of 1024*1024.
        props.setProperty( "jarm/jts/condensing/memsize", Integer.toString( initCondensingMemSize/(1024*1024) ) );
        props.setProperty( "jarm/jts/condensing/overview", initCondensedOverview == SWITCHON?"on":"off" );
        props.setProperty( "jarm/jts/maxtopreqsize", Integer.toString( initNrReqTops ) );
        return props;
    }

    /**
     * Refreshes data only when the closure has been republished since it was mapped, by releasing
     * the stale version and mapping the latest one. When the closure is still current, data is
     * left exactly as it is.
     */
    static final void readConfiguration() {
        if ( !configClosure.isCurrent() ) {
            configClosure.unpin();
            data = (RtConfig)configClosure.map();
        }
    }

    /**
     * Refreshes data the same way as readConfiguration. If tracing is off, it then swaps in a
     * private copy with initTraceSwitch forced to SWITCHON. That copy is never passed to create,
     * so the shared closure keeps SWITCHOFF and only this process's view changes.
     */
    static final void readConfigForSAT() {
        if ( !configClosure.isCurrent() ) {
            configClosure.unpin();
            data = (RtConfig)configClosure.map();
        }
    	if (data.initTraceSwitch == SWITCHOFF) {
    		data = (RtConfig)configClosure.copy();
    		data.initTraceSwitch = SWITCHON;
    	}
    }

    /**
     * Applies caller-supplied properties and publishes the result. On a rejected value it calls
     * readConfiguration, logs, and rethrows to the caller. It is synchronized on the class, so two
     * local callers cannot interleave their edits of data.
     */
    protected static synchronized void setConfigProfile( Properties properties ) throws MonitorException {
        LogWriter.logWriteInfo(0, 14);
        try {
            if ( !configClosure.isCurrent() ) {
                configClosure.unpin();
            }
            // Edits are made on copy() instead of the mapped instance, and only
            // updateConfiguration's create call makes them visible through the closure.
            data = (RtConfig)configClosure.copy();
            // setConfig may already have written the valid keys into data before it throws; the
            // exception skips updateConfiguration, so those edits are not published.
            setConfig(properties);
            updateConfiguration();

        } catch ( MonitorException e ) {
            readConfiguration();
            LogWriter.logWriteError(0, 12, e.getMessage());
            LogWriter.logWriteInfo(0, 13);
            throw e;
        } // end try-catch
    }

    // propertymanager != null ;
    protected static synchronized void setConfigProfile( ConfigManager propertyManager ) {
        // When the manager is unavailable, only info message 13 is logged and data is left
        // untouched.
        LogWriter.logWriteInfo(0, 14);
        if ( propertyManager.isAvailable() ) {
            try {
                // A failure to retrieve or read the stored configuration lands in the
                // ConfigException handler, which refreshes data, logs the error, and returns
                // without rethrowing.
                final Configuration conf = propertyManager.retrieveConfig( CONFIG_APPNAME, CONFIG_LOGICALNMAE );
                final ConfigNode root_node = conf.getConfigNode();
                LogWriter.logWriteInfo(0, 16);

                // The version test and the update it gates run under initialConfigLock, so
                // concurrent callers cannot both find version 1 and both apply the stored
                // properties.
                initialConfigLock.executeLocked( new Runnable() {
                                                     public void run() {
                                                         if ( !configClosure.isCurrent() ) {
									                         configClosure.unpin();
                                                         }
									                     data = (RtConfig)configClosure.copy();
                                                         if ( LOC.beDebug() ) {
                                                             LOC.debugT( "setConfigProfile(manager)", "Copied config closure version=" + configClosure.getVersion() + " with initMonitorSwitch=" + data.initMonitorSwitch );
                                                         }
                                                         // The stored properties are applied only while the
                                                         // closure reports version 1; at any other version
                                                         // the copy is made but nothing is set or published.
                                                         if ( configClosure.getVersion() == 1 ) {
                                                             if ( LOC.beDebug() ) {
                                                                 LOC.debugT( "setConfigProfile(manager)", "Updating initial config closure" );
                                                             }
                                                             try {
                                                                 Properties properties = new Properties();
                                                                 // The path starts at the root node's name, so a root
                                                                 // "jarm" with a child "switch" yields the key
                                                                 // "jarm/switch", which matches setConfig's keys.
                                                                 traversePropertyTree( root_node, root_node.getName(), properties );
                                                                 setConfig(properties);
                                                                 updateConfiguration();
                                                             } catch ( MonitorException e ) {
                                                                 readConfiguration();
                                                                 LogWriter.logWriteError(0, 18, e.getMessage());
                                                                 LogWriter.logWriteInfo(0, 13);
                                                             }
                                                         }
                                                     }
                                                 } );
            } catch ( ConfigException e ) {
                readConfiguration();
                LogWriter.logWriteError(0, 17, e.getMessage());
                LogWriter.logWriteInfo(0, 13);
            }
        } else {
            LogWriter.logWriteInfo(0, 13);
        }
    }

    /**
     * Walks the node tree depth first and joins names with "/". For example, "jarm" then "comp"
     * then "level" gives "jarm/comp/level". Only leaves are stored, and integer leaves are stored
     * as decimal strings so setConfig can parse every value the same way.
     */
    private static void traversePropertyTree( ConfigNode root, String path, Properties props ) {
        if ( root.isLeaf() ) {
            switch ( root.getType() ) {
                case 1: // string node
                    props.put( path, root.getString() );
                    break;
                case 5: // integer node
                    props.put( path, String.valueOf( root.getInteger() ) );
                    break;
                // Leaves of any other type are dropped silently, so setConfig never sees their
                // keys.
                default:
            }
        } else {
            ConfigNode[] children = root.getChildNodes();
            for ( int i=0; i<children.length; i++ ) {
                traversePropertyTree( children[i], path + "/" + children[i].getName(), props );
            }
        }
    }

    /**
     * Validates each "jarm/" key and writes good values straight into data, which must already be
     * a working copy. Bad values are logged and data keeps the old setting; only the first
     * offending key is kept for the exception thrown after the loop. A null props returns without
     * error, and the finally block logs message 15 in every case.
     */
    private static void setConfig(Properties props) throws MonitorException {
        String key;
        String value;
        String wrongKey = null;
        String wrongValue = null;
        int keyLength;
        Enumeration e;
        // The min/max pair is staged in locals so it can be checked as a whole after the loop. For
        // example, low=3000 with the current high of 2600 is rejected, and neither field changes.
        int tmpInitMaxReqCompLow = data.initMaxReqCompLow;
        int tmpInitMaxReqCompHigh = data.initMaxReqCompHigh;
        boolean initMaxReqCompLowSet = false;
        boolean initMaxReqCompHighSet = false;

        try {
            if (props == null){
                return;
            }
            e = props.propertyNames();
            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                keyLength = key.length();
                value = props.getProperty(key);

                try {
                    // Keys are matched case-insensitively on a "jarm/" prefix; shorter or foreign
                    // keys such as "other/x" are skipped without any error.
                    if (keyLength < "jarm/".length() || "jarm/".compareToIgnoreCase(key.substring(0, "jarm/".length())) != 0) {
                        continue;
                    }

                    // Every matched key is logged with its raw value before validation, including
                    // keys that are later rejected.
                    LogWriter.logWriteInfo(0, 19, key, value);

                    // Keys and on/off values compare ignoring case, so "JARM/Switch"="ON" sets
                    // SWITCHON.
                    if (key.compareToIgnoreCase("jarm/switch") == 0) {
                        if (value.compareToIgnoreCase("on") == 0) {
                            data.initMonitorSwitch = SWITCHON;
                            if ( LOC.beDebug() ) {
                                LOC.debugT( "setConfig(props)", "Set initMonitorSwitch=" + data.initMonitorSwitch+getStackTrace(new Throwable().getStackTrace()) );
                            }
                        } else if (value.compareToIgnoreCase("off") == 0) {
                            data.initMonitorSwitch = SWITCHOFF;
                            if ( LOC.beDebug() ) {
                                LOC.debugT( "setConfig(props)", "Set initMonitorSwitch=" + data.initMonitorSwitch+getStackTrace(new Throwable().getStackTrace()) );
                            }
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);
                            // Only the first bad key is recorded, in the order propertyNames()
                            // returns them, which Properties does not define.
                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }
                    else if (key.compareToIgnoreCase("jarm/tracemode/switch") == 0) {
                        if (value.compareToIgnoreCase("on") == 0) {
                            data.initTraceSwitch = SWITCHON;
                        } else if (value.compareToIgnoreCase("off") == 0) {
                            data.initTraceSwitch = SWITCHOFF;
                        } else {
                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }
                    else if (key.compareToIgnoreCase("jarm/instrumentation/check") == 0) {
                        if (value.compareToIgnoreCase("on") == 0) {
                            data.initInstrCheck = SWITCHON;
                        } else if (value.compareToIgnoreCase("off") == 0) {
                            data.initInstrCheck = SWITCHOFF;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }
                    else if (key.compareToIgnoreCase("jarm/comp/trace/level") == 0) {
                        boolean compError = false;
                        int tmpCompLevel = 0;
                        try {
                            // Integer.decode also accepts hex and octal forms, so "0x2" is taken
                            // as 2. Text such as "two" falls into the NumberFormatException branch
                            // and is treated like an out-of-range value.
                            tmpCompLevel = Integer.decode(value).intValue();
                            compError = tmpCompLevel < 0 || tmpCompLevel > 2;
                        } catch ( NumberFormatException exc ) {
                            compError = true;
                        }
                        if ( ! compError ) {
                            data.initCompTraceLevel = tmpCompLevel;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }
                    else if (key.compareToIgnoreCase("jarm/log/level") == 0) {
                        boolean logError = false;
                        int tmpLogLevel = 0;
                        try {
                            tmpLogLevel = Integer.decode(value).intValue();
                            logError = tmpLogLevel < 0 || tmpLogLevel > 2;
                        } catch ( NumberFormatException exc ) {
                            logError = true;
                        }
                        if ( ! logError ) {
                            data.initLogLevel = tmpLogLevel;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }
                    else if (key.compareToIgnoreCase("jarm/comp/level") == 0) {
                        boolean compError = false;
                        int tmpCompLevel = 0;
                        try {
                            tmpCompLevel = Integer.decode(value).intValue();
                            compError = tmpCompLevel < 0 || tmpCompLevel > 2;
                        } catch ( NumberFormatException exc ) {
                            compError = true;
                        }
                        if ( ! compError ) {
                            data.initCompLevel = tmpCompLevel;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }
                    else if (key.compareToIgnoreCase("jarm/comp/properties/set/switch") == 0) {
                        if (value.compareToIgnoreCase("on") == 0) {
                            data.initCompPropSetSwitch = SWITCHON;
                        } else if (value.compareToIgnoreCase("off") == 0) {
                            data.initCompPropSetSwitch = SWITCHOFF;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }

                    else if (key.compareToIgnoreCase("jarm/comp/properties/get/switch") == 0) {
                        if (value.compareToIgnoreCase("on") == 0) {
                            data.initCompPropGetSwitch = SWITCHON;
                        } else if (value.compareToIgnoreCase("off") == 0) {
                            data.initCompPropGetSwitch = SWITCHOFF;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    }

                    else if (key.compareToIgnoreCase("jarm/maxreqcomplow") == 0) {
                        try {
                            // A failed parse leaves the staged value at its old setting, but the
                            // flag below is still set, so the pair check runs with the unchanged
                            // number.
                            tmpInitMaxReqCompLow = Integer.decode(value).intValue();
                        } catch ( NumberFormatException exc ) {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                        initMaxReqCompLowSet = true;

                    }

                    else if (key.compareToIgnoreCase("jarm/maxreqcomphigh") == 0) {
                        try {
                            tmpInitMaxReqCompHigh = Integer.decode(value).intValue();
                        } catch ( NumberFormatException exc ) {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                        initMaxReqCompHighSet = true;
                    }

                    else if (key.compareToIgnoreCase("jarm/jts/vmoverview") == 0) {
                        if (value.compareToIgnoreCase("on") == 0) {
                            data.initVmThreadOverviewSwitch = SWITCHON;
                        } else if (value.compareToIgnoreCase("off") == 0) {
                            data.initVmThreadOverviewSwitch = SWITCHOFF;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    } else if ( key.compareToIgnoreCase( "jarm/jts/condensing/memsize" ) == 0 ) {
                        // Following configuration settings are not verified currently
                        try {
                            // parseInt accepts decimal only, so "0x10" is rejected here even
                            // though decode-based keys accept it. The megabyte value is scaled to
                            // bytes on storage.
                            data.initCondensingMemSize = 1024*1024*Integer.parseInt( value );
                        } catch ( NumberFormatException exc ) {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    } else if ( key.compareToIgnoreCase( "jarm/jts/condensing/overview" ) == 0 ) {
                        if (value.compareToIgnoreCase("on") == 0) {
                            data.initCondensedOverview = SWITCHON;
                        } else if (value.compareToIgnoreCase("off") == 0) {
                            data.initCondensedOverview = SWITCHOFF;
                        } else {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    } else if ( key.compareToIgnoreCase( "jarm/jts/maxtopreqsize" ) == 0 ) {
                        try {
                            // The decoded number is written to data before the sign check, so a
                            // negative value stays in data but still marks the key as wrong and
                            // makes the call throw.
                            data.initNrReqTops = Integer.decode(value).intValue();
                            if ( data.initNrReqTops < 0 && wrongKey == null ) {
                                wrongKey = key;
                                wrongValue = value;
                            }
                        } catch ( NumberFormatException exc ) {
                            LogWriter.logWriteError(0, 20, key, value);

                            if (wrongKey == null){
                                wrongKey = key;
                                wrongValue = value;
                            }
                        }
                    } else if ( key.compareToIgnoreCase( "jarm/version" ) == 0 ) {
                        // The version key only draws a warning and is not recorded as wrong, so
                        // getProperties output can be passed back without failing on it.
                        LogWriter.logWriteWarning(0, 20, key, value);
                    }
                    else {
                        // An unknown "jarm/" key is recorded without a value, which produces the
                        // "Wrong parameter:" message unless an earlier bad value was already
                        // recorded.
                        LogWriter.logWriteError(0, 21, key);

                        if (wrongKey == null) {
                            wrongKey = key;
                        }
                    }
                } catch (IndexOutOfBoundsException exc) {
                    // This case is handled the same way as an unknown key: error 21 is logged and
                    // the key may become wrongKey.
                    LogWriter.logWriteError(0, 21, key);

                    if (wrongKey == null) {
                        wrongKey = key;
                    }
                }
            }

            // check maxreqcomplow & maxreqcomphigh
            if ( initMaxReqCompLowSet || initMaxReqCompHighSet ) {
                // If the final pair has high below low, neither field is written. The reported key
                // is the low one if low was supplied, otherwise the high one; for example,
                // high=2000 alone against low 2500 reports "jarm/maxreqcomphigh".
                if ( tmpInitMaxReqCompHigh < tmpInitMaxReqCompLow ) {
                    // Max number of complete request low value [jarm/maxreqcomplow: {0}] is larger than the max number of complete requests high value [jarm/maxreqcomphigh: {1}]
                    LogWriter.logWriteError(0, 22, "jarm/maxreqcomplow", "jarm/maxreqcomphigh", String.valueOf( tmpInitMaxReqCompLow ), String.valueOf( tmpInitMaxReqCompHigh ) );
                    if ( wrongKey == null ) {
                        if ( initMaxReqCompLowSet ) {
                            wrongKey = "jarm/maxreqcomplow";
                            wrongValue = Integer.toString( tmpInitMaxReqCompLow );
                        } else {
                            wrongKey = "jarm/maxreqcomphigh";
                            wrongValue = Integer.toString( tmpInitMaxReqCompHigh );
                        }
                    }
                } else {
                    data.initMaxReqCompLow = tmpInitMaxReqCompLow;
                    data.initMaxReqCompHigh = tmpInitMaxReqCompHigh;
                }
            }

            // Throwing does not undo the valid settings already written into data; the caller
            // decides whether those changes get published.
            if (wrongKey != null) {
                if ( wrongValue != null ) {
                    throw new MonitorException(PARAMETER + wrongKey+WRONGVALUE+wrongValue);
                }
                throw new MonitorException(WRONGPARAMETER + wrongKey);
            }
        } finally {
            LogWriter.logWriteInfo(0, 15);
        }
    }

    /**
     * Monitoring is enabled when either switch is on or either controller reports active. For
     * example, with both switches off and the CMS controller enabled, JARM_ENABLED is still true.
     * It then publishes data as the new closure content.
     */
    private static void updateConfiguration() {
        TaskMonitor.JARM_ENABLED =
            data.initMonitorSwitch == SWITCHON ||
            data.initTraceSwitch == SWITCHON ||
            CMSControllerFactory.getInstance().isEnabled() ||
            E2EControllerFactory.getInstance().beTraced();

        configLock.executeLocked( new Runnable() {
                                      public void run() {
                                          try {
									          // create stores the edited working copy as the
									          // closure's current content, so readConfiguration on
									          // other instances will see the closure as changed
									          // and remap it.
									          configClosure.create( data );
									          if ( LOC.beDebug() ) {
									              LOC.debugT( "updateConfiguration()", "Created closure with initMonitorSwitch=" + data.initMonitorSwitch+getStackTrace(new Throwable().getStackTrace()) );
									          }
                                          } catch ( NotShareableException e ) {
									          LogWriter.trcWriteError("RtConfig.updateConfiguration()", 0, "JARM configuration is not shareable!");
									          LogWriter.trcStackTrace("RtConfig.updateConfiguration()", e.getMessage(), e);
                                          }
                                      }
                                  } );
    }

    /**
     * Joins the frames with a leading newline before each one and returns an empty string for a
     * null or empty array; the result is used only in debug messages.
     */
    private static String getStackTrace( StackTraceElement[] stack ) {
        StringBuffer buf = new StringBuffer();
        if ( stack != null ) {
            for ( int i=0; i<stack.length; i++ ) {
                buf.append( "\n" + stack[i].toString() );
            }
        }
        return buf.toString();
    }
}
