package com.sap.vmc.profiling.util;

/**
 * Formatting of attribute values for printing.
 */
public final class AttributeUtils {

  private AttributeUtils() {
  }

  /**
   * Object ids and addresses print in hex, as in the print() methods of the packets.
   */
  public static String toHex(long value) {
    // Negative values print as their two's complement: -1 gives 0xffffffffffffffff.
    return "0x" + Long.toHexString(value);
  }
}
