/*
 * Serves class-loader resources of one component from the SVMCRT_MODULES and SVMCRT_RESOURCES
 * tables. The constructor fixes a bound stamp and obtains a map from resource name to module
 * resource entries, either from a shared closure or by querying every module at its newest stamp
 * within the bound. The lookup methods add the resource prefix to the name, read the map, drop
 * entries whose module fails the module pattern, and build vmcdb URLs whose query carries the
 * stamps. getResource also reads the bytes and certificates through prepared statements,
 * getManifest feeds the manifest cache, and the static getResourceBytes builds its own SQL from a
 * URLSpec.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import com.sap.vmc.classload.Resource;
import com.sap.vmc.classload.impl.GenericRepository;
import com.sap.vmc.classload.impl.SimpleRegex;
import com.sap.vmc.classload.impl.Utf8String;
import com.sap.vmc.classload.impl.protocol.vmcdb.ManifestCache;
import com.sap.vmc.classload.impl.protocol.vmcdb.Stamp;
import com.sap.vmc.classload.impl.protocol.vmcdb.URLSpec;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.sharing.MappableSharedClosure;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

/////////////////////////////////////////////////////////////////////////
// ResourceRepositoryImpl
//
public class ResourceRepositoryImpl extends GenericRepository implements ManifestCache.Provider {

  //////////////////////////////////////////////////////////////////////////////
  // Tracer
  //

  private static final Tracer msTracer = TracerFactory.getTracer(ResourceRepositoryImpl.class);

  //////////////////////////////////////////////////////////////////////////////
  // String constants
  //

  // Parameters:
  // 1) Component name ( String )
  // 2) Time stamp bound, left inclusive ( int )

  private static final String msSqlModulesLimited =
    "SELECT num AS ModNumber, stamp AS ModStamp, name, info"
    + " FROM SVMCRT_MODULES m"
    + " WHERE "
    + " comp_name = ? AND "
    + " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE "
    + " m2.num = m.num AND "
    + " m2.stamp <= ?"
    + ") "
    + "ORDER BY "
    + " ModStamp, "
    + " ModNumber"
    ;

  // Parameters:
  // 1) Component name ( String )
  // 2) Time stamp bound, left inclusive ( int )

  private static final String msSqlModulesLimitedV1 =
    "SELECT num AS ModNumber, stamp AS ModStamp, name"
    + " FROM SVMCRT_MODULES m"
    + " WHERE "
    + " comp_name = ? AND "
    + " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE "
    + " m2.num = m.num AND "
    + " m2.stamp <= ?"
    + ") "
    + "ORDER BY "
    + " ModStamp, "
    + " ModNumber"
    ;

  // Parameters:
  // 1) Component name ( String )

  private static final String msSqlModulesUnlimited =
    "SELECT num AS ModNumber, stamp AS ModStamp, name, info"
    + " FROM SVMCRT_MODULES m"
    + " WHERE "
    + " comp_name = ? AND "
    + " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE "
    + " m2.num = m.num"
    + ") "
    + "ORDER BY "
    + " ModStamp, "
    + " ModNumber"
    ;

  // Parameters:
  // 1) Component name ( String )

  private static final String msSqlModulesUnlimitedV1 =
    "SELECT num AS ModNumber, stamp AS ModStamp, name"
    + " FROM SVMCRT_MODULES m"
    + " WHERE "
    + " comp_name = ? AND "
    + " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE "
    + " m2.num = m.num"
    + ") "
    + "ORDER BY "
    + " ModStamp, "
    + " ModNumber"
    ;

  // Parameters:
  // 1) Module number ( int )
  // 2) Module stamp ( int )
  // 3) Resource number ( int )

  private static final String msSqlResData =
    "SELECT bytes, certs FROM SVMCRT_RESOURCES WHERE "
    + " mod_num = ? AND "
    + " mod_stamp = ? AND "
    + " num = ?"
    ;

  // Parameters:
  // 1) Module number ( int )
  // 2) Module stamp ( int )
  // 3) Resource number ( int )

  private static final String msSqlManifest =
    "SELECT bytes FROM SVMCRT_RESOURCES WHERE "
    + " mod_num = ? AND "
    + " mod_stamp = ? AND "
    + " num = ?"
    ;

  //////////////////////////////////////////////////////////////////////////////
  // Instance Data
  //

  private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection       mConnection;

  /**
   * Handler given to every URL built in getResourceURL, so those URLs are opened through the same
   * database connection.
   */
  private final HandlerEx                mUrlHandler;
  /**
   * Cache obtained per nested spec; this repository is passed in as the provider, which reads
   * bytes through getManifest.
   */
  private final ManifestCache            mManifestCache;

  /**
   * Never null or wild; the constructor rejects both.
   */
  private final String                   mComponent;
  /**
   * Null when the spec names no module, and then every module passes the filter in getResourceURL.
   */
  private final SimpleRegex              mModRegex;
  /**
   * Put in front of every looked-up name; null leaves names as given.
   */
  private final String                   mResPrefix;
  /**
   * Holds "vmcdb:" plus the nested spec (if any), '|' and the component; getResourceURL appends
   * the module name and path.
   */
  private final String                   mUrlPrefix;

  /**
   * Stamp in database units, compared inclusively with module stamps and written into every
   * resource URL query.
   */
  private final int                      mBoundStamp;
  /**
   * Code source reported by every Resource; it always carries the bound stamp in its query.
   */
  private final URL                      mCodeSourceUrl;

  /**
   * Keys are Utf8String names; each value is read either as a single ModuleRep.Resource or as an
   * ArrayList of them.
   */
  private final Map                      mResources;

  /**
   * Wrapper prepared once, after the map is built; get() is called for each lookup inside the
   * synchronized methods.
   */
  private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmResData;
  private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmManifest;

  //////////////////////////////////////////////////////////////////////////////
  // Constructor
  //

  public ResourceRepositoryImpl( URLSpec us ) throws Exception {
    super( us.mUrl );
    // Check arguments
    if ( us.mComponent == null || SimpleRegex.isWild( us.mComponent ) )
      throw new IllegalArgumentException();
    // The nested spec may be null; it selects the connection, the manifest cache and the closure
    // prefix, and it is omitted from the URL prefix.
    final String nested = us.mNested;
    mConnection = SQLUtil.getConnection( nested );
    mUrlHandler = new HandlerEx( mConnection );
    mManifestCache = ManifestCache.get( nested );
    mComponent = us.mComponent;
    mModRegex = us.mModule == null ? null : new SimpleRegex( us.mModule, true );
    mResPrefix = us.mResource;
    {
      final StringBuffer sb = new StringBuffer( 300 );
      sb.append( "vmcdb" );
      sb.append( ':' );
      if ( nested != null )
        sb.append( nested );
      sb.append( '|' );
      sb.append( mComponent );
      // Example: nested "db1" and component "app" give "vmcdb:db1|app"; with nested null the
      // prefix is "vmcdb:|app".
      mUrlPrefix = sb.toString();
    }
    // Determine Url and Stamp
    if ( us.mQuery != null && us.mQuery.mBoundStamp > 0L ) {
      // Dynamic application mode
      mBoundStamp = Stamp.fromMillis( us.mQuery.mBoundStamp );
      // The URL already has a positive bound stamp in its query, so it serves as the code source
      // unchanged.
      mCodeSourceUrl = us.mUrl;
      // Get shared map
      final MappableSharedClosure sc = Utility.DOMAIN.getMappableSharedClosure(
        Utility.getComponentClosureName(
          Utility.getClosurePrefix( nested ),
          mComponent,
          mBoundStamp
        )
      );
      // A null map means the shared closure holds no data, and the map is then built for this
      // instance alone.
      Map resources = (Map)sc.map();
      if ( resources == null ) {
        // Build map
        msTracer.trace( 2,
          "Using DB class-loading without Application management doesn't provide efficient data sharing. " +
          "URL:" + us.mUrl
        );
        // The built map is kept only in this instance and is not placed into the closure.
        resources = buildResourceMap( mConnection, mComponent, mBoundStamp );
      }
      mResources = resources;
    } else {
      // Warn
      msTracer.trace( 1,
        "Using DB class-loading without explicit time stamp in the URL may cause fatal inconsistencies. " +
        "URL:" + us.mUrl
      );
      // Static application mode
      // Build map
      final int stamps[] = new int[1];
      // The one-element array carries back the highest module stamp found, or Integer.MIN_VALUE if
      // the component has no modules.
      mResources = buildResourceMap( mConnection, mComponent, stamps );
      mBoundStamp = stamps[0];
      // Example: if the newest module stamp is 9, the URL gets "?" plus the query string for stamp
      // 9. Resource URLs and code source then name the same bound.
      mCodeSourceUrl = new URL( us.mUrl.toString() + '?' + URLSpec.Query.toString( mBoundStamp ) );
    }
    // Create statements
    mStmResData    = mConnection.prepare( msSqlResData    );
    // Both statements are shared by later calls, so the methods that use them hold the repository
    // lock.
    mStmManifest   = mConnection.prepare( msSqlManifest   );
  }

  //////////////////////////////////////////////////////////////////////////////
  // Public Methods
  //

  public byte[] getManifest(
    int modNum,
    int modStamp,
    int number
  ) throws SQLException, IOException {
    // Parameters are bound in the order of msSqlManifest: module number, module stamp, resource
    // number.
    final PreparedStatement stmt = mStmManifest.get();
    stmt.setInt( 1, modNum );
    stmt.setInt( 2, modStamp );
    stmt.setInt( 3, number );
    final ResultSet res = stmt.executeQuery();
    try {
      // Only the first row is read, and the finally block closes the result set even on return. A
      // missing row gives null.
      if ( res.next() )
        return SQLUtil.getBytes( res, 1 );
    } finally {
      res.close();
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////////////////
  // GenericRepository Interface
  //

  public URL getURL() {
    return mUrl;
  }

  /**
   * Returns the URL of the first entry, tried from the highest list index down, that passes the
   * module pattern and the optional check.
   */
  public synchronized URL findResource( String s, boolean check ) {
    // The prefix must be added before the lookup, because map keys hold full resource names.
    s = getResourceName( s );
    final Object o = mResources.get( new Utf8String( null, s ) );
    if( o != null ) {
      if ( o instanceof ModuleRep.Resource ) {
        return getResourceURL( (ModuleRep.Resource)o, s, check );
      } else {
        final ArrayList l = (ArrayList)o;
        // Counting down from size() tries the entry at the highest index first. An entry that
        // yields no URL falls through to the next lower one.
        for ( int i = l.size(); i > 0; ) {
          i--;
          final URL u = getResourceURL( (ModuleRep.Resource)l.get( i ), s, check );
          if ( u != null )
            return u;
        }
      }
    }
    return null;
  }

  /**
   * Returns null, not an empty enumeration, when the name is absent. URLs are built lazily as
   * hasMoreElements is called.
   */
  public synchronized Enumeration findResources( final String aname, final boolean check ) {
    final String name = getResourceName( aname );
    final Object o = mResources.get( new Utf8String( null, name ) );
    if( o != null ) {
      if ( o instanceof ModuleRep.Resource ) {
        final ModuleRep.Resource resource = (ModuleRep.Resource)o;
        return new EnumerationImpl() {
          // Lets the single resource be tried once. If its URL is null, the next pass sees mOver
          // set and ends the enumeration.
          boolean mOver = false;
          public boolean hasMoreElements() {
            while ( mCurr == null ) {
              if ( mOver )
                return false;
              else {
                mOver = true;
                mCurr = getResourceURL( resource, name, check );
              }
            }
            return true;
          }
        };
      } else {
        final ArrayList list = (ArrayList)o;
        return new EnumerationImpl() {
          // Counts down from size(), in the same order as findResource, and skips entries whose
          // URL comes back null.
          int mPos = list.size();
          public boolean hasMoreElements() {
            while ( mCurr == null )
              if ( mPos > 0 ) {
                mCurr = getResourceURL( (ModuleRep.Resource)list.get( --mPos ), name, check );
              } else
                return false;
            return true;
          }
        };
      }
    }
    return null;
  }

  /**
   * SQL, I/O and class errors are traced and end the search with null, so later list entries are
   * not tried after a failure.
   */
  public synchronized Resource getResource( String s, boolean check ) {
    s = getResourceName( s );
    final Object o = mResources.get( new Utf8String( null, s ) );
    if( o != null ) {
      try {
        if ( o instanceof ModuleRep.Resource ) {
          return newResource( (ModuleRep.Resource)o, s, check );
        } else {
          final ArrayList l = (ArrayList)o;
          for ( int i = l.size(); i > 0; ) {
            i--;
            // A null result means the module was filtered out, the check failed or no data row
            // exists, so the next entry is tried.
            final Resource r = newResource( (ModuleRep.Resource)l.get( i ), s, check );
            if ( r != null )
              return r;
          }
        }
      } catch ( SQLException exc ) {
        msTracer.catching( exc );
      } catch ( ClassNotFoundException exc ) {
        msTracer.catching( exc );
      } catch ( IOException exc ) {
        msTracer.catching( exc );
      }
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Helpers
  //

  private static Map buildResourceMap(
    com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection conn,
    String             comp,
    int                stamp
  ) throws IOException, SQLException {
    // The helper picks either the query without the info column or the one with it. Its mVersion
    // tells the row loop which one was chosen.
    final Utility.SelectedStatement stmHelper = Utility.selectStatement( conn, msSqlModulesLimitedV1, msSqlModulesLimited );
    final PreparedStatement stModMap = stmHelper.mStatement;
    stModMap.setString( 1, comp );
    // The bound is inclusive: each module contributes its newest stamp that is less than or equal
    // to this value.
    stModMap.setInt( 2, stamp );
    final Map map = new HashMap();
    buildResourceMap( conn, stmHelper, map );
    return map;
  }

  /**
   * Has no stamp parameter; the newest stamp of each module is used, and the highest stamp seen is
   * returned through stpRet[0].
   */
  private static Map buildResourceMap(
    com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection conn,
    String             comp,
    final int[]        stpRet
  ) throws IOException, SQLException {
    final Utility.SelectedStatement stmHelper = Utility.selectStatement( conn, msSqlModulesUnlimitedV1, msSqlModulesUnlimited );
    final PreparedStatement stModMap = stmHelper.mStatement;
    stModMap.setString( 1, comp );
    final Map map = new HashMap();
    stpRet[0] = buildResourceMap( conn, stmHelper, map );
    return map;
  }

  /**
   * Rows arrive ordered by stamp, then module number. Each row becomes a ModuleRep that adds its
   * resources to the map. The result is the highest stamp, or Integer.MIN_VALUE when no rows
   * match.
   */
  private static int buildResourceMap(
    com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection conn,
    Utility.SelectedStatement    stmHelper,
    Map                          map
  ) throws IOException, SQLException {
    final ModuleRep.Info.Helper helper = new ModuleRep.Info.Helper( conn );
    int maxStp = Integer.MIN_VALUE;
    final PreparedStatement stModMap = stmHelper.mStatement;
    final ResultSet result = stModMap.executeQuery();
    try {
      while ( result.next() ) {
        final int num = result.getInt( 1 );
        final int stp = result.getInt( 2 );
        final String name = result.getString( 3 );
        final Object[] info;
        // Version 1 or lower has no info column, so the helper mines two maps per module. Newer
        // versions decode the bytes in column 4.
        if ( stmHelper.mVersion <= 1 ) {
          final Map[] mm = helper.mine( num, stp );
          info = ModuleRep.Info.fromMaps( mm[0], mm[1] );
        } else {
          final byte[] ibytes = SQLUtil.getBytes( result, 4 );
          info = helper.get( num, stp, ibytes );
        }
        final ModuleRep mod = new ModuleRep( num, stp, name, info );
        mod.addResourcesIntoMap( map );
        if ( stp > maxStp )
          maxStp = stp;
      }
    } finally {
      result.close();
    }
    return maxStp;
  }

  private String getResourceName( String name ) {
    // Example: prefix "lib/" and name "a.class" give the key "lib/a.class".
    return mResPrefix == null ? name : mResPrefix + name;
  }

  private URL getResourceURL( ModuleRep.Resource resource, String name, boolean check ) {
    final ModuleRep mod = resource.mModule;
    // Resources of modules that do not match the module pattern give no URL.
    if ( mModRegex == null || mModRegex.matches( mod.mName ) ) {
      try {
        final String qs = URLSpec.Query.toString( mBoundStamp, mod.mNumber, mod.mStamp, resource.mNumber );
        // Example form: "vmcdb:db1|app" + module name + "!/" + name + "?" + query holding bound
        // stamp, module number, module stamp and resource number.
        final URL url = new URL( null, mUrlPrefix + mod.mName + "!/" + name + '?' + qs, mUrlHandler );
        // The check, when asked for, can still drop a URL that was built correctly.
        if ( check && !checkURL( url ) )
          return null;
        return url;
      } catch( MalformedURLException exc ) {
        // A malformed URL is traced and turns into a null result.
        msTracer.catching( exc );
      }
    }
    return null;
  }

  private Resource newResource( ModuleRep.Resource resource, String name, boolean check ) throws IOException, SQLException, ClassNotFoundException {
    // The URL is built first, so the module filter and the check run before any database read.
    final URL url = getResourceURL( resource, name, check );
    if ( url != null ) {
      final ModuleRep mod = resource.mModule;
      final PreparedStatement stmt = mStmResData.get();
      stmt.setInt( 1, mod.mNumber );
      stmt.setInt( 2, mod.mStamp );
      stmt.setInt( 3, resource.mNumber );
      final ResultSet res = stmt.executeQuery();
      try {
        if ( res.next() ) {
          final byte[] bytes = SQLUtil.getBytes( res, 1 );
          final byte[] cbytes = SQLUtil.getBytes( res, 2 );
          final Certificate[] certs = Utility.getCertificates( cbytes );
          // The module stamp is converted to milliseconds for getLastModified.
          final long stamp = Stamp.toMillis( mod.mStamp );
          final Manifest mf;
          // A negative manifest number marks a module without a manifest; otherwise the cache
          // loads it through getManifest of this repository.
          if ( mod.mManifestNumber < 0 )
            mf = null;
          else
            mf = mManifestCache.getManifest( mod.mNumber, mod.mStamp, this, mod.mManifestNumber );
          // The anonymous Resource captures the values read here, so later calls on it make no
          // database access.
          return new Resource() {
            public URL getURL()                   { return url; }
            public URL getCodeSourceURL()         { return mCodeSourceUrl; }
            public int getContentLength()         { return bytes == null ? 0 : bytes.length; }
            public long getLastModified()         { return stamp; }
            public byte[] getBytes() throws IOException { return bytes; }
            public Manifest getManifest() throws IOException        { return mf; }
            public Certificate[] getCertificates() { return certs; }
          };
        }
      } finally {
        res.close();
      }
    }
    return null;
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // Common resource byte retrieval
  //
  /////////////////////////////////////////////////////////////////////////////

  private static final String msSqlResBytesShort =
    "SELECT m.stamp AS OrderByStamp, r.bytes"
    + " FROM SVMCRT_MODULES m INNER JOIN SVMCRT_RESOURCES r ON "
    + " m.num = r.mod_num AND "
    + " m.stamp = r.mod_stamp"
    ;

  /**
   * Unlike the short form, this returns keys and name_prefix instead of bytes, because long names
   * need a second, exact-match read.
   */
  private static final String msSqlResBytesLong =
    "SELECT m.num, m.stamp AS OrderByStamp, r.num, r.name_prefix"
    + " FROM SVMCRT_MODULES m INNER JOIN SVMCRT_RESOURCES r ON "
    + " m.num = r.mod_num AND "
    + " m.stamp = r.mod_stamp"
    ;

  public static final String TBL_JOIN_MIR =
    "SVMCRT_MODULES m INNER JOIN SVMCRT_RESOURCES r ON "
    + " m.num = r.mod_num AND "
    + " m.stamp = r.mod_stamp"
    ;

  /**
   * Every WHERE fragment ends with AND, so fragments can be chained in any chosen order until
   * msSqlResBytesWhereEnd closes the clause.
   */
  private static final String msSqlResWhereBegin =
    " WHERE "
    + " r.name_postfix = ? AND "
    + " m.comp_name = ? AND"
    ;

  /**
   * The '^' escape must match the escape character passed to getLikePatternFromRegex.
   */
  private static final String msSqlResWhereModuleWild =
    "  m.name LIKE ? ESCAPE '^' AND"
    ;

  private static final String msSqlResWhereModuleNonWild =
    "  m.name = ? AND"
    ;

  /**
   * Used when the query names a module; the exact stamp then replaces the max-stamp subqueries.
   */
  private static final String msSqlResBytesWhereModuleNumStamp =
    "  m.num = ? AND"
    + "  m.stamp = ? AND"
    ;

  private static final String msSqlResBytesWhereResourceNum =
    "  r.num = ? AND"
    ;

  /**
   * Inclusive bound: picks the newest stamp of each module that is less than or equal to the
   * parameter.
   */
  private static final String msSqlResBytesWhereMaxStampBound =
    "  m.stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE"
    + "  m2.num = m.num AND  m2.stamp <= ?) AND"
    ;

  private static final String msSqlResBytesWhereMaxStampNotBound =
      "  m.stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE"
      + "  m2.num = m.num) AND"
      ;

  /**
   * Descending stamp order puts the newest module row first, which the single-row short path
   * relies on.
   */
  private static final String msSqlResBytesWhereEnd =
    "  r.kind >= 0"
    + " ORDER BY  OrderByStamp DESC"
    ;

  /**
   * Builds the SQL for each call from the spec, using a plain JDBC connection, and closes every
   * statement and result set it opens.
   */
  static byte[] getResourceBytes(
    Connection         conn,
    URLSpec            spec
  ) throws SQLException {
    final StringBuffer sql = new StringBuffer( 512 );
    // Names over 250 characters are split so that the last 250 are compared against name_postfix.
    // Example: length 300 gives a 50-character prefix. Length 100 gives -150, which selects the
    // short path.
    final int maxLen = spec.mResource.length() - 250;
    final String resPrefix;
    final String resPostfix;
    if ( maxLen < 0 ) {
      resPrefix  = null;
      resPostfix = spec.mResource;
    } else {
      resPrefix  = spec.mResource.substring( 0, maxLen );
      resPostfix = spec.mResource.substring( maxLen );
    }
    sql.append( maxLen < 0 ? msSqlResBytesShort : msSqlResBytesLong );
    sql.append( msSqlResWhereBegin );
    // Fragments are added in the same order in which parameters are bound below; changing one
    // order without the other shifts the placeholders.
    if ( spec.mQuery != null && spec.mQuery.isModuleSpecified() ) {
      sql.append( msSqlResBytesWhereModuleNumStamp );
      if ( spec.mQuery.isResourceSpecified() )
        sql.append( msSqlResBytesWhereResourceNum );
    }
    String modPattern = spec.mModule;
    if ( modPattern != null ) {
      if ( ! SimpleRegex.isWild( modPattern ) ) {
        sql.append( msSqlResWhereModuleNonWild );
      } else {
        modPattern = SQLUtil.getLikePatternFromRegex( modPattern, '^' );
        // For this converted pattern, no module condition is added, and modPattern is cleared so
        // that no parameter is bound for it.
        if ( modPattern.equals( "/%/%" ) )
          modPattern = null;
        else
          sql.append( msSqlResWhereModuleWild );
      }
    }
    final boolean isBounded;
    // No query means the newest stamp of each module is taken. A named module needs no stamp
    // subquery, because its exact stamp is already bound.
    if ( spec.mQuery == null ) {
      isBounded = false;
      sql.append( msSqlResBytesWhereMaxStampNotBound );
    } else if ( ! spec.mQuery.isModuleSpecified() ) {
      if ( ! spec.mQuery.isBoundStampSpecified() ) {
        isBounded = false;
        sql.append( msSqlResBytesWhereMaxStampNotBound );
      } else {
        isBounded = true;
        sql.append( msSqlResBytesWhereMaxStampBound );
      }
    } else {
      isBounded = false;
    }
    sql.append( msSqlResBytesWhereEnd );
    final PreparedStatement stm = conn.prepareStatement( sql.toString() );
    try {
      stm.setString( 1, resPostfix );
      stm.setString( 2, spec.mComponent );
      // Placeholders 1 and 2 are postfix and component. Then come module number and stamp,
      // resource number, module pattern and bound, each only if its fragment was added.
      int pnum = 3;
      if ( spec.mQuery != null && spec.mQuery.isModuleSpecified() ) {
        stm.setInt( pnum++, spec.mQuery.mModuleNumber );
        // Stamps in the query are in milliseconds and are converted to database stamps before
        // binding.
        stm.setInt( pnum++, Stamp.fromMillis( spec.mQuery.mModuleStamp ) );
        if ( spec.mQuery.isResourceSpecified() )
          stm.setInt( pnum++, spec.mQuery.mResourceNumber );
      }
      if ( modPattern != null )
        stm.setString( pnum++, modPattern );
      if ( isBounded )
        stm.setInt( pnum, Stamp.fromMillis( spec.mQuery.mBoundStamp ) );
      if ( maxLen < 0 ) {
        // Short name: the bytes come with the first row
        stm.setMaxRows( 1 );
        // Because of the descending order, the single row is the newest match.
        final ResultSet res = stm.executeQuery();
        try {
          if ( res.next() )
            return SQLUtil.getBytes( res, 2 );
        } finally {
          res.close();
        }
      } else {
        // Resource name too long - we need to compare for full match
        final PreparedStatement pBytes = conn.prepareStatement( msSqlResData );
        try {
          final ResultSet res = stm.executeQuery();
          try {
 nextRecord:
            while ( res.next() ) {
              final String rpf = res.getString( 4 );
              // The postfix alone can match other long names, so rows with a null or different
              // name_prefix are skipped.
              if ( rpf == null || ! rpf.equals( resPrefix ) )
                continue nextRecord;
              // Columns 1 to 3 hold module number, module stamp and resource number, in
              // msSqlResData parameter order.
              pBytes.setInt( 1, res.getInt( 1 ) );
              pBytes.setInt( 2, res.getInt( 2 ) );
              pBytes.setInt( 3, res.getInt( 3 ) );
              final ResultSet rsBytes = pBytes.executeQuery();
              try {
                // The first matching row, which is the newest, supplies the bytes. If its data row
                // is missing, the loop moves to the next record.
                if ( rsBytes.next() )
                  return SQLUtil.getBytes( rsBytes, 1 );
              } finally {
                rsBytes.close();
              }
            }
          } finally {
            res.close();
          }
        } finally {
          pBytes.close();
        }
      }
    } finally {
      stm.close();
    }
    // Reached when no row matched, or when the matching rows had no bytes row.
    return null;
  }

}
