package com.sap.engine.lib.cpt.config;

/**
 * A processing layer that records belong to (e.g. system, application,
 * database). Nothing reads a layer's name or description, so none is kept.
 */
public class CPTLayerConfig {
}
