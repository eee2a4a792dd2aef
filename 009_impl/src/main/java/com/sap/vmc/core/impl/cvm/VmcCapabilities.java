/*
 * Supplies this implementation's answers to the core library's capability queries: the nested
 * delegate returns true from each of its seven checks, so every listed feature reports as
 * available.
 */
package com.sap.vmc.core.impl.cvm;

/**
 * Defines capabilities that may be specific to an implementation of the
 * <code>com.sap.vmc.core</code> library.
 */
public final class VmcCapabilities extends com.sap.vmc.core.VmcCapabilities {

  /**
   * No state or setup is involved; each answer is a fixed literal.
   */
  public static final class VmcCapabilitiesDelegateImpl
      implements com.sap.vmc.core.VmcCapabilities.VmcCapabilitiesDelegate {
    public boolean hasSharedClasses() {
      return true;
    }

    public boolean hasMappableSharedClosures() {
      return true;
    }

    public boolean hasCopyOnlySharedClosures() {
      return true;
    }

    public boolean hasExtendedStackTrace() {
      return true;
    }

    public boolean hasDebuggingOnDemand() {
      return true;
    }

    public boolean hasRestrictedDebugging() {
      return true;
    }

    public boolean hasVmMonitoring() {
      return true;
    }
  }
}
