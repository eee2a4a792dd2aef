package com.sap.vmc.config;

import java.util.Properties;

/**
 * Read access to the data of a configuration node. The data has a type: 1 String, 2 String[],
 * 3 binary, 4 Properties, 5 int, 6 int[], 7 boolean, 8 long, 9 long[]. The getters convert
 * between the scalar types and return <code>null</code> (or the default) where no conversion applies.
 */
public interface ConfigNodeReadAccess {

    public int getType();

    public byte[] getBinary();

    public Properties getProperties();

    public String getProperty(String name);

    public String getString();

    /**
     * Returns defaultValue where getString() would give null.
     */
    public String getString(String defaultValue);

    public String[] getStringArray();

    public Integer getInteger();

    public int[] getIntegerArray();

    public Long getLong();

    public long[] getLongArray();

    public Boolean getBoolean();

    public boolean isEmpty();

    /**
     * The primitive getters cannot return null, so they give the default where the boxed getters
     * give null.
     */
    public int intValue();

    public long longValue();

    public boolean booleanValue();
}
