package com.sap.vmc.logging.impl.physical.record;

/**
 * Marker interface for field mappers of binary log records.
 */

public interface FieldMapper
{
}
