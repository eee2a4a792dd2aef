package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/**
 * Resolves arrays of values (see {@link Resolvable}).
 */
final class ResolveHelper {

  private ResolveHelper() {
  }

  /**
   * Replaces each {@link AddressValueImpl} of the array by the value the map holds for its
   * address; addresses the map does not hold as a value stay.
   */
  static void resolve(Map resolverMap, Value[] values) {
    for (int i = 0; i < values.length; i++) {
      if (values[i] instanceof AddressValueImpl) {
        // Map keys must be Long; a map keyed by Integer finds nothing here.
        Object resolved = resolverMap.get(new Long(((AddressValueImpl) values[i]).getAddress()));
        // A missing key gives null, which fails this test, so the address stays in the array.
        if (resolved instanceof Value) {
          // The caller's array is changed in place.
          values[i] = (Value) resolved;
        }
      }
    }
  }
}
