package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.lang.reflect.Method;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

public class SQLUtil extends com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil
{
    private static final Tracer msTracer = TracerFactory.getTracer(SQLUtil.class);
    
    /** Table names. */
    public static final String TBL_MODULES          = "SVMCRT_MODULES",
                               TBL_RESOURCES        = "SVMCRT_RESOURCES",
                               TBL_BINDINGS         = "SVMCRT_BINDINGS",
                               TBL_TRANS_MODULES    = "SVMCRT_MOD_TRANS",
                               TBL_TRANS_MODULES_TEXT    = "SVMCRT_MOD_TR_T",
                               TBL_TRANS_RESOURCES  = "SVMCRT_RES_TRANS";
    
    /** Nested selects from TBL_MODULES. */
    public static final String NESTED_MAX_STAMP_UNLIMITED =
                               "(SELECT MAX(stamp) FROM " + TBL_MODULES + " m2 WHERE " +
                               " m2.num = m.num)",
    
                               NESTED_MAX_STAMP_LIMITED =
                               "(SELECT MAX(stamp) FROM " + TBL_MODULES + " m2 WHERE " +
                               " m2.num = m.num AND " +
                               " m2.stamp <= ?)";
    
    /** Get JDBC connection. If the JDBC URL is not specified or refers
     *  to OpenSQL, the JTS data source is used instead.
     *  @param jdbc JDBC URL or <code>null</code>.
     *  @return   connection to database.
     */
    public static SQLUtil.Connection getConnection(final String jdbc) throws Exception
    {
        // Any URL containing "opensql", like a null or empty one, goes to the JTS data source,
        // which is looked up reflectively so this class loads without that library on the class
        // path.
        if (jdbc == null || jdbc.length() == 0 || jdbc.indexOf("opensql") >= 0) {
            Class cls = Class.forName("com.sap.sql.connect.JTSDataSource");
            Method m = cls.getMethod("getDataSource");
            // getDataSource is invoked as a static method, so the receiver is null; the data
            // source is fetched once here and shared by every connection the wrapper creates.
            final DataSource ds = (DataSource)m.invoke(null);
            
            return new SQLUtil.Connection()
            {
                protected java.sql.Connection create() throws SQLException
                {
                    return ds.getConnection();
                }
            };
        }
        else {
            return new SQLUtil.Connection()
            {
                protected java.sql.Connection create() throws SQLException
                {
                    // The URL is captured from the enclosing call, and each create() opens a fresh
                    // driver connection for it.
                    return DriverManager.getConnection(jdbc);
                }
            };
        }
    }
    
    /** Get bytes from blob. If blob is null, or its length is zero,
     *  return null. Otherwise, return its content.
     */
    public static byte[] getBytes(java.sql.ResultSet res, int index) throws SQLException
    {
        java.sql.Blob blob = res.getBlob(index);
        // The blob is checked before the bytes are read, so an empty blob gives null rather than a
        // zero-length array.
        if (blob == null || blob.length() == 0)
            return null;
        else
            return res.getBytes(index);
    }
    
    /** Removes trailing NUL characters from the string. When any are
     *  found, an exception describing the string is traced.
     */
    public static String rtrimNulls(String s)
    {
        if (s == null)
            return null;
        int len = s.length();
        // Only a NUL in the last position triggers trimming; NULs elsewhere in the string are
        // kept.
        if (len > 0 && s.charAt(len-1) == 0) {
            // thrown only to have it traced:
            try {
                // The exception is never propagated; it exists only so the tracer records a stack
                // trace showing where the padded string came from.
                throw new Exception("String with nulls at the end: \"" + s + "\"");
            }
            catch(Exception exc) {
                msTracer.catching(exc);
                // All trailing NULs are removed, so a string made only of NULs becomes empty
                // rather than null.
                while(len > 0 && s.charAt(len-1) == 0)
                    --len;
                s = s.substring(0, len);
            }
        }
        return s;
    }
}
