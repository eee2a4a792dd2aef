/*
 * Eviction policy plugin that keeps no element data itself: every callback and query is forwarded
 * to a MetaDataHandler bound to a sharing domain derived from the region. The host calls init,
 * which reads the required domain property, then setPluginContext, which records the region name,
 * then start, which builds the domain name and obtains the handler. Until start runs the handler
 * is null, and because the field is transient a deserialized copy lacks it as well. shutdown
 * deletes the handler's stored data.
 */
package com.sap.vmc.cache.impl.spi.policy;

import com.sap.vmc.cache.core.ElementAttributes;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.impl.core.ElementConfigurationImpl;
import com.sap.vmc.cache.impl.spi.MetaDataHandler;
import com.sap.vmc.cache.impl.spi.MetaDataHandlerFactory;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.cache.spi.PluginContext;
import com.sap.vmc.cache.spi.policy.EvictionPolicy;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.Properties;
import java.util.Set;

/**
 * This eviction policy plugin stores Cache element meta data information in a
 * sharing domain and uses it to choose the least recently used element for
 * eviction.
 */
public class HeuristicLruEvictionPolicy implements EvictionPolicy, Serializable {

  private static final Location location = Location.getLocation(HeuristicLruEvictionPolicy.class);

  private static final String EVICTION_POLICY_NAME = "HeuristicLruEvictionPolicy";

  private static final String EVICTION_POLICY_DESCRIPTION = "Eviction policy plugin based on least recently used paradigm";

  /**
   * Suffix appended to the region path to form the name of the metadata sharing domain.
   */
  private static final String META_DATA = "Eviction";

  /**
   * The global name for this plugin.
   */
  private String globalName;
  
  /** Application context of this plugin. */
  private String appContext;

  /** Region for this instance. */
  private String region;

  /** Domain global argument */
  private String regDomain;

  /** A handler for the meta data */
  private transient MetaDataHandler metaDataHandler;
  
  /**
   * Leaves every field null until init and setPluginContext fill them.
   */
  public HeuristicLruEvictionPolicy() {
    super();
  }

  public HeuristicLruEvictionPolicy(String appContext, String regDomain) {
    this.appContext = appContext;
    this.regDomain = regDomain;
  }

  /**
   * Copies only appContext and regDomain; the new instance still needs setPluginContext and start
   * before use, and globalName is set only by init.
   */
  public Pluggable getInstance() {
    Pluggable plugin = new HeuristicLruEvictionPolicy(appContext, regDomain);
    return plugin;
  }

  /**
   * Both fields are overwritten from the properties. A missing domain property is logged and
   * raised as PluginException code 15, while a missing appContext is accepted as null.
   */
  public void init(String globalName, Properties props) throws PluginException {
    this.globalName = globalName;
    // check domain property
    regDomain = props.getProperty("domain");
    appContext = props.getProperty("appContext");
    if (regDomain == null) {
      location
          .errorT(
              "The \"{0}\" plugin cannot be initialized because the domain property is not set.",
              Args.set(globalName));
      throw new PluginException(15, appContext, globalName);
    }

    if (location.beDebug()) {
      location
          .debugT(
              "The HeuristicLruEvictionPolicy plugin has beensuccessfully initialized (global name=\"{0}\" properties=\"{1}\").",
              Args.set(globalName, props));
    }
  }

  /**
   * Must run before start, which dereferences region.
   */
  public void setPluginContext(PluginContext context) {
    region = context.getRegionName();
    if (location.beDebug()) {
      location
          .debugT(
              "The plugin context for the HeuristicLruEvictionPolicy (global name=\"{0}\") has been set (region = \"{1}\").",
              Args.set(globalName, region));
    }
  }

  /**
   * Drops one trailing slash, joins domain and region with exactly one slash, then appends the
   * suffix. Example: domain "/d" with region "/r/" or "r" gives "/d/rEviction". The factory still
   * receives the unmodified region name.
   */
  public void start() {
    String internalRegion = region;
    if (region.endsWith("/")) {
      internalRegion = region.substring(0, region.length() - 1);
  }      
    String domainStr = (internalRegion.startsWith("/")) ? regDomain
        + internalRegion + META_DATA : regDomain + "/" + internalRegion
        + META_DATA;
    SharingDomain metaDomain = SharingDomain
        .getSharingDomainByFullName(domainStr);
    this.metaDataHandler = MetaDataHandlerFactory.get(metaDomain, region);
    if (location.beDebug()) {
      location
          .debugT(
              "The HeuristicLruEvictionPolicy (global name=\"{0}\") has been successfully started for region\"{1}\".",
              Args.set(globalName, region));
    }
  }

  public void stop() {
    if (location.beDebug()) {
      location
          .debugT(
              "The HeuristicLruEvictionPolicy (global name=\"{0}\") has been stopped for region\"{1}\".",
              Args.set(globalName, region));
    }
  }

  /**
   * Calling this before start fails, because the handler is still null.
   */
  public void shutdown() {
    this.metaDataHandler.delete();
    if (location.beDebug()) {
      location
          .debugT(
              "The HeuristicLruEvictionPolicy (global name=\"{0}\") has been shutdown for region\"{1}\".",
              Args.set(globalName, region));
    }
  }

  public String getName() {
    return EVICTION_POLICY_NAME;
  }

  public String getDescription() {
    return EVICTION_POLICY_DESCRIPTION;
  }

  /**
   * Adapts the attribute-based callback to the detailed one, passing a null name and a
   * configuration built from the attributes; the handler's returned long is dropped.
   */
  public void onPut(String key, ElementAttributes elmAttr) {
    this.onPut(key, null, elmAttr.getSize(), elmAttr.getAttributesSize(),
            new ElementConfigurationImpl (elmAttr));
  }

  /**
   * The returned value comes straight from the handler.
   */
  public long onPut(String key, String name, int size, int attrSize, ElementConfiguration elmConf) {
    return this.metaDataHandler.put(key, name, size, attrSize, elmConf);
  }

  public boolean onAccess(String key) {
    return this.metaDataHandler.update(key);
  }

  public long onRemove(String key) {
    return this.metaDataHandler.removeKey(key);
  }

  public long onInvalidate(String key) {
    return this.metaDataHandler.invalidate(key);
  }
  
  public int getCount () {
    return this.metaDataHandler.getCount();
  }
  
  public long getSize() {
    return this.metaDataHandler.getSize();
  }
  
  /**
   * The eviction candidate is whatever key the handler's chooseLru returns.
   */
  public String choose() {
    return this.metaDataHandler.chooseLru();
  }
  
  public boolean exists (String key) {
    return metaDataHandler.exists(key);
  }

  
  public ElementAttributes getElementAttributes (String key) {
    return metaDataHandler.getElementAttributes(key);
  }
  
  public long getLastUsedTime() {
    return metaDataHandler.getLastUsedTime();
  }

  /**
   * Passes the set straight through and returns the handler's result.
   */
  public Set update (final Set oldElements) {
    return metaDataHandler.update(oldElements);
  }
  
}
