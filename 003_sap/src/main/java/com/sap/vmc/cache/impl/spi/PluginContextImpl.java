package com.sap.vmc.cache.impl.spi;

import com.sap.vmc.cache.spi.PluginContext;

/**
 * The context handed to a plugin instance: the region it serves.
 */
public class PluginContextImpl implements PluginContext {

  /**
   * Fixed at construction; a context never changes region.
   */
  private final String regionName;

  public PluginContextImpl(String regionName) {
    this.regionName = regionName;
  }

  public String getRegionName() {
    return regionName;
  }
}
