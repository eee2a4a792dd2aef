package com.sap.vmc.profiling.util;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between strings and the UTF-8 encoded byte arrays used by the profiling streams.
 * A null array stands for a missing string (e.g. the error message of a successful response), so
 * null is passed through in both directions.
 */
public final class UTF8Util {

  private UTF8Util() {
  }

  public static String asString(byte[] utf8) {
    return (utf8 != null) ? new String(utf8, StandardCharsets.UTF_8) : null;
  }

  public static String[] asStrings(byte[][] utf8) {
    if (utf8 == null) {
      return null;
    }
    // Each element is converted on its own, so a null element stays null in the result.
    String[] result = new String[utf8.length];
    for (int i = 0; i < utf8.length; i++) {
      result[i] = asString(utf8[i]);
    }
    return result;
  }

  public static byte[] asByteArray(String string) {
    return (string != null) ? string.getBytes(StandardCharsets.UTF_8) : null;
  }
}
