/*
 * Builds the CPT provider for this VM in the static initializer, then sets the record origin.
 * initJTSConfiguration parses a static and a JTS XML configuration from the classpath, merges
 * their metric definitions and gathers the action names of the JTS modules. It concatenates the
 * correlator definitions of both and passes everything, together with a file storage config, to
 * CPTFactory.getProvider. It then registers the layer, request and VM correlator providers. The
 * provider is kept in a static field that CPTFactoryImpl reads through getProvider.
 * createNewRequestCorrelator normalizes the request values before delegating to
 * RequestCorrelatorProvider.
 */
package com.sap.vmc.sat.cpt.impl;

import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.CPTFactory;
import com.sap.engine.lib.cpt.CPTOrigin;
import com.sap.engine.lib.cpt.CPTProvider;
import com.sap.engine.lib.cpt.CPTRecordFactory;
import com.sap.engine.lib.cpt.config.CPTActionConfig;
import com.sap.engine.lib.cpt.config.CPTConfig;
import com.sap.engine.lib.cpt.config.CPTCorrelatorDefinitionConfig;
import com.sap.engine.lib.cpt.config.CPTMetricDefinitionConfig;
import com.sap.engine.lib.cpt.config.CPTModuleConfig;
import com.sap.engine.lib.cpt.config.CPTProviderConfig;
import com.sap.engine.lib.cpt.config.CPTStorageConfig;
import com.sap.engine.lib.cpt.config.CPTXMLConfigParser;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.cpt.admin.CPTConstants;
import com.sap.vmc.sat.cpt.correlators.impl.LayerCorrelatorProvider;
import com.sap.vmc.sat.cpt.correlators.impl.RequestCorrelatorProvider;
import com.sap.vmc.sat.cpt.correlators.impl.VmCorrelatorProvider;
import com.sap.vmc.sat.file.impl.FileLockManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class CPTConfiguration implements CPTConstants {

  private static Location LOG = Location.getLocation(CPTConfiguration.class);

  /**
   * Handler class name handed to CPTStorageConfig for the file storage.
   */
  private static final String STORAGE_HANDLER_CLASS = "com.sap.engine.lib.cpt.io.file.FileStorageHandler";

  /**
   * Stays null if either XML fails to parse or provider creation throws.
   */
  private static CPTProvider provider;

  private static CPTStorageConfig storageConfig;

  /**
   * Used both as the storage config name and as the provider's storage reference, which ties the
   * two together.
   */
  public static final String STORAGE_NAME = "jts-file-storage";

  static {
    // An early return inside this call does not stop the origin setup below from running.
    initJTSConfiguration();

    final int vmIndex = VmInfo.getStateInfo().getVmIndex();
    // The origin name embeds the VM index; index 2, for example, gives "JTS_VM_2".
    CPTRecordFactory.init(new CPTOrigin("JTS_VM_" + vmIndex, "Java Transaction Server (VM Index = " + vmIndex + ")"));
  }

  private static void initJTSConfiguration() {
    String subloc = "initJTSConfiguration()";

    CPTConfig statConfig;
    CPTConfig jtsConfig;

    InputStream in;
    CPTXMLConfigParser parser;
    // Both parses share one try block, so a failure in either returns before any provider is built
    // or any correlator provider is registered.
    try {
      in = CPTFactory.class.getClassLoader().getResourceAsStream("com/sap/engine/lib/cpt/config/static-cpt-configuration.xml");
      parser = new CPTXMLConfigParser();
      statConfig = parser.parse(in);
      in = CPTConfiguration.class
              .getClassLoader().getResourceAsStream("com/sap/vmc/sat/cpt/impl/jts-cpt-configuration.xml");
      parser = new CPTXMLConfigParser();
      jtsConfig = parser.parse(in);

      LOG.infoT(subloc, "The JTS CPT configuration was successfully loaded.");
    } catch (Exception e) {
      LOG.errorT(subloc, "The JTS CPT configuration XML could not be loaded and parsed");
      LOG.catching(subloc, e);
      e.printStackTrace(System.out);
      return;
    }

    Properties props = new Properties();
    // Points the file storage at the VM-specific directory from FileLockManager, whose lock
    // CPTRecordImpl.write holds while writing.
    props.setProperty("storage", FileLockManager.getVmStorage().getAbsolutePath());

    storageConfig = new CPTStorageConfig(STORAGE_NAME, STORAGE_HANDLER_CLASS, 5, props);
    CPTStorageConfig[] storageConfigs = { storageConfig };

    // configure metrics
    statConfig.addMetricDefinitionConfigs(jtsConfig.getMetricDefinitionConfigs());
    // Read after the merge, so the name list covers both the static and the JTS metrics.
    CPTMetricDefinitionConfig[] metricDefs = statConfig.getMetricDefinitionConfigs();
    String[] metricNames = new String[metricDefs.length];
    for (int i = 0; i < metricDefs.length; i++) {
      metricNames[i] = metricDefs[i].getName();
    }

    // configure Layer Action records
    CPTModuleConfig[] moduleDefs = jtsConfig.getModuleConfigs();
    ArrayList actionList = new ArrayList();
    // Collects actions across all JTS modules in module order; duplicate names are kept.
    for (int i = 0; i < moduleDefs.length; i++) {
      actionList.addAll(Arrays.asList(moduleDefs[i].getActionConfigs()));
    }
    String[] actionNames = new String[actionList.size()];
    for (int i = 0; i < actionNames.length; i++) {
      actionNames[i] = ((CPTActionConfig) actionList.get(i)).getName();
    }

    // configure correlators
    CPTCorrelatorDefinitionConfig[] statCorrs = statConfig.getCorrelatorDefinitionConfigs();
    CPTCorrelatorDefinitionConfig[] jtsCorrs = jtsConfig.getCorrelatorDefinitionConfigs();
    // The static definitions come first and the JTS ones follow, in one combined array.
    CPTCorrelatorDefinitionConfig[] corrDefs = new CPTCorrelatorDefinitionConfig[statCorrs.length + jtsCorrs.length];
    System.arraycopy(statCorrs, 0, corrDefs, 0, statCorrs.length);
    System.arraycopy(jtsCorrs, 0, corrDefs, statCorrs.length, jtsCorrs.length);

    // configure and create the CPT provider
    CPTProviderConfig providerConfig = new CPTProviderConfig("JTSProvider", "CPT Provider of the JTS environment", true, "application",
        STORAGE_NAME, metricNames, actionNames);
    // Layer configs come only from the static file, and module configs only from the JTS file.
    CPTConfig cptConfig = new CPTConfig(statConfig.getLayerConfigs(), metricDefs, storageConfigs, corrDefs, moduleDefs, providerConfig);
    try {
      // A failure is only logged; provider stays null, yet the correlator providers below are
      // still registered.
      provider = CPTFactory.getProvider(cptConfig);
    } catch (CPTException e) {
      LOG.errorT("getProvider", "CPT provider for JTS environment could not be created.");
      LOG.catching("getProvider", e);
    }

    try {
      // If a constructor or registration throws, the providers after it in this block are not
      // added.
      CPTProvider.addCorrelatorProvider(new LayerCorrelatorProvider());
      CPTProvider.addCorrelatorProvider(new RequestCorrelatorProvider());
      CPTProvider.addCorrelatorProvider(new VmCorrelatorProvider());
    } catch (CPTException exp) {
      LOG.errorT("addCorrelatorProvider", "CPT correlator provider for JTS environment could not be added.");
      LOG.catching("addCorrelatorProvider", exp);
      exp.printStackTrace(System.out);
    }
  }

  static CPTProvider getProvider() {
    return provider;
  }

  /**
   * Each null or empty argument is replaced with " " and a warning is logged; a null user, for
   * example, logs "Replacing null string for user with space string". This keeps all eight
   * correlator fields non-empty, which the split in getRequestMetadata relies on.
   */
  public static void createNewRequestCorrelator(String user, String handler, String sessionId, String transId) {
    String subloc = "createNewRequestCorrelator(String, String, String, String)";
    String msg = "Replacing {0} string for {1} with space string";

    if (user == null || user.isEmpty()) {
      LOG.warningT(subloc, msg, Args.set((user == null ? "null" : "empty"), "user"));
      user = " ";
    }
    if (handler == null || handler.isEmpty()) {
      LOG.warningT(subloc, msg, Args.set((handler == null ? "null" : "empty"), "handler"));
      handler = " ";
    }
    if (sessionId == null || sessionId.isEmpty()) {
      LOG.warningT(subloc, msg, Args.set((sessionId == null ? "null" : "empty"), "sessionId"));
      sessionId = " ";
    }
    if (transId == null || transId.isEmpty()) {
      LOG.warningT(subloc, msg, Args.set((transId == null ? "null" : "empty"), "transId"));
      transId = " ";
    }

    RequestCorrelatorProvider.createNewRequestCorrelator(user, handler, sessionId, transId);
  }

}
