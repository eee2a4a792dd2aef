package com.sap.vmc.cache.impl.spi;

/**
 * Hands out the one global eviction policy of this VM, which keeps the overall cache size in
 * shared memory.
 */
public class GlobalEvictionPolicyFactory {

  private static GlobalEvictionPolicy policy;

  /**
   * Synchronized so two threads cannot each create a policy; every later call returns the same
   * one.
   */
  public static synchronized GlobalEvictionPolicy get() {
    if (policy == null) {
      policy = new GlobalPriorityEvictionPolicy();
    }
    return policy;
  }
}
