/*
 * Maps a flat trace-flag index onto three VM flag groups and returns that bit's description: 0–31
 * use the first int mask, 32–95 a long mask, 96–127 the JIT mask. For example, index 40 becomes 1L
 * << 8, and an invalid index gives null.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.impl.cvm.VM;

public final class VmTraceFlagsSet extends com.sap.vmc.core.monitor.vm.VmTraceFlagsSet {
  public static final class VmTraceFlagsSetDelegateImpl implements
      VmTraceFlagsSetDelegate {

    public String getFlagDescription(int flag) {
      if (!com.sap.vmc.core.monitor.vm.VmTraceFlagsSet.isValidFlag(flag)) {
        return null;
      }

      if (flag < 32) {
        return VM.getDebugFlagDescription(1 << flag);
      }

      flag -= 32;
      if (flag < 64) {
        return VM.getDebugFlag2Description(1L << flag);
      }

      flag -= 64;
      if (flag < 32) {
        return VM.getDebugJITFlagDescription(1 << flag);
      }

      return null;
    }
  }
}
