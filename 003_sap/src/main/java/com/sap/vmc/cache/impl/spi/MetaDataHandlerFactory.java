package com.sap.vmc.cache.impl.spi;

import com.sap.vmc.core.sharing.SharingDomain;

/**
 * Creates the handler that keeps the eviction metadata of a region in shared closures.
 */
public class MetaDataHandlerFactory {

  public static MetaDataHandler get(SharingDomain metaDomain, String region) {
    // Each call makes a new handler; nothing is cached.
    return new SCMetaDataHandler(metaDomain, region);
  }
}
