package com.sap.vmc.core.impl.common.monitor.stacktrace;

import java.util.Map;

/**
 * A part of an extended stack trace that refers to other parts by address until it is resolved.
 */
public interface Resolvable {

  /**
   * Replaces the addresses this object holds by the objects the map holds for them.
   *
   * @param resolverMap the objects read, keyed by their address (Long)
   */
  void resolve(Map resolverMap);
}
