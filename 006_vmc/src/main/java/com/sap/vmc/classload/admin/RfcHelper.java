package com.sap.vmc.classload.admin;

import com.sap.vmc.classload.TypedName;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the RFC bindings of a module: its <code>rfm_definition.properties</code> maps the name of
 * each RFC function module to the class of its handler.
 */
public class RfcHelper {

    /** The type of the typed names the RFC bindings are stored under. */
    private static final String RFM_TYPE = "RFM";

    /**
     * @param is the content of an <code>rfm_definition.properties</code>
     * @return the bindings: <code>TypedName("RFM", function name)</code> to handler class name
     */
    public static Map getBindings(InputStream is) throws IOException {
        Properties props = new Properties();
        // Properties.load reads ISO 8859-1 key=value lines and leaves the stream open; the caller
        // closes it.
        props.load(is);
        return getBindings(props);
    }

    /**
     * @param definitions function name to handler class name, or <code>null</code>
     * @return the bindings: <code>TypedName("RFM", function name)</code> to handler class name
     */
    public static Map getBindings(Map definitions) {
        Map bindings = new HashMap();
        if (definitions != null) {
            for (Iterator it = definitions.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys and values are trimmed, so two keys equal after trimming give one binding.
                // Which value wins then depends on HashMap iteration order.
                bindings.put(new TypedName(RFM_TYPE, ((String) entry.getKey()).trim()),
                             ((String) entry.getValue()).trim());
            }
        }
        return bindings;
    }
}
