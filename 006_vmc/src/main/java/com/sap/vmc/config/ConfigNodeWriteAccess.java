package com.sap.vmc.config;

import java.util.Properties;

/**
 * Write access to the data of a configuration node; each setter also sets the type of the data.
 */
public interface ConfigNodeWriteAccess extends ConfigNodeReadAccess {

    /**
     * Setting data of another type replaces the old data and its type; the getters then convert
     * from the new type.
     */
    public void setString(String data);

    public void setStringArray(String[] data);

    public void setLongArray(long[] data);

    public void setInt(int data);

    public void setIntArray(int[] data);

    public void setBinary(byte[] data);

    public void setBoolean(boolean data);

    public void setProperties(Properties data);

    public void setProperty(String name, String value);
}
