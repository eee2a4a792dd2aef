/*
 * Answers administrative RFC requests about a versioned class-loading database by reading and
 * changing layers, components, modules, resources and bindings. Each nested handler extends
 * HandlerBase, which checks the caller's run privilege and turns the checked IOException,
 * DBException and ParseException into AbapException codes. All handlers share one DB, one DBView,
 * one date format and a small cache of layers keyed by bound time stamp. The read handlers resolve
 * a layer from a time stamp string, look up a component and optionally a module, and fill the
 * requested export tables. The write handlers delete or compact through DB, and CopyModule writes
 * a module's resources to the file system.
 */
package com.sap.vmc.application.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.DBView;
import com.sap.vmc.classload.admin.impl.Utility;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AbstractHandler;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DbBridge {
  private static final Location LOC = Location.getLocation(DbBridge.class);
  /**
   * Formats and parses every time stamp exchanged with the caller; SimpleDateFormat is not
   * thread-safe, so every use below locks on this instance.
   */
  private static final SimpleDateFormat msDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  private static final DB msDb;
  private static final DBView msDbView;
  /**
   * Maps a layer's bound time stamp (Long) to the DBView.Layer, so repeated requests for the same
   * stamp reuse one layer object.
   */
  private static final LinkedHashMap msDbLayers;

  static {
    try {
      msDb = DBFactory.getDB(null);
      msDbView = DBFactory.getDBView(null);
      // Access-ordered cache of layers, bounded in size.
      msDbLayers = new LinkedHashMap(8, 0.75f, true) {
        private static final long serialVersionUID = -2936205069977467965L;
        protected boolean removeEldestEntry(Map.Entry eldest) {
          return this.size() >= 8;
        }
      };
    } catch (Exception exc) {
      LOC.catching(exc);
      // Initialization failure is rethrown unchecked, so the class fails to load and no handler
      // can run without a DB and DBView.
      throw new RuntimeException(exc);
    }
  }

  private static abstract class HandlerBase extends AbstractHandler {

    /**
     * Without the run privilege for the concrete handler class, the request returns without
     * touching exports, so the caller gets empty results rather than an error.
     */
    protected void handleRequest(JCoParameterList imports, JCoParameterList exports)
      throws AbapException {
        
      if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
        return;
      }
      
      try {
        
        call(imports, exports);

      } catch (IOException exc) {
        // Each checked failure is traced and rethrown as an AbapException whose key (IOExc, DBExc,
        // ParseExc) names the failure kind and whose text is the original message; unchecked
        // exceptions pass through unmapped.
        LOC.traceThrowableT(500, "", exc);
        AbapException exl = new AbapException("IOExc", exc.getMessage());
        throw exl;
      } catch (DBException exc) {
        LOC.traceThrowableT(500, "", exc);
        AbapException exl = new AbapException("DBExc", exc.getMessage());
        throw exl;
      } catch (ParseException exc) {
        LOC.traceThrowableT(500, "", exc);
        AbapException exl = new AbapException("ParseExc", exc.getMessage());
        throw exl;
      }
    }

    protected abstract void call(JCoParameterList imports, JCoParameterList exports)
      throws ParseException, IOException, DBException;

    /**
     * Fetches the current layer from the view, but if a layer with the same bound time stamp is
     * cached, returns the cached instance instead of the fresh one, so all callers share one
     * object per stamp.
     */
    static DBView.Layer getLayer() {
      DBView.Layer layer = msDbView.getLayer();
      Long stamp = new Long(layer.getBoundTimeStamp());
      synchronized (msDbLayers) {
        DBView.Layer exLayer = (DBView.Layer) msDbLayers.get(stamp);
        if (exLayer != null) {
          return exLayer;
        } else {
          msDbLayers.put(stamp, layer);
          return layer;
        }
      }
    }

    /**
     * A negative stamp, as produced by getStamp for a blank input, means the current layer. On a
     * miss the fetched layer is stored under its own bound time stamp, not the requested key, so a
     * later request hits the cache only when the two values are equal.
     */
    static DBView.Layer getLayer(long stamp) {
      if (stamp < 0) {
        return getLayer();
      }
      Long key = new Long(stamp);
      synchronized (msDbLayers) {
        DBView.Layer layer = (DBView.Layer) msDbLayers.get(key);
        if (layer == null) {
          layer = msDbView.getLayer(stamp);
          msDbLayers.put(new Long(layer.getBoundTimeStamp()), layer);
        }
        return layer;
      }
    }

    static String nonNull(String s) {
      // Binding values may be null; JCo cells get the literal <NULL> instead.
      return s == null ? "<NULL>" : s;
    }

    /**
     * Treats stamp as milliseconds since the epoch and renders it in the default time zone with
     * the shared yyyy/MM/dd HH:mm:ss pattern.
     */
    static String formatStamp(long stamp) {
      synchronized (msDateFormat) {
        return msDateFormat.format(new Date(stamp));
      }
    }

    static long getStamp(String stamp) throws java.text.ParseException {
      // A null, empty, or blank-padded value (first character a space, as in an unset fixed-length
      // ABAP field) yields -1, which getLayer(long) turns into the current layer. Anything else
      // must match the shared pattern or a ParseException is thrown.
      if (stamp == null || stamp.length() == 0 || stamp.charAt(0) == ' ') {
        return -1;
      } else {
        synchronized (msDateFormat) {
          return msDateFormat.parse(stamp).getTime();
        }
      }
    }
    
  }
  
  public static class LayerInfo extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_LAYER_INFO";
    
    public LayerInfo(){}
    
    public static final String[] IMPORTS = { "TIMESTAMP" };
    
    public static final String[] EXPORTS
      = { "BOUND_TIMESTAMP", "IS_CURRENT", "COMPONENTS", "BINDINGS" };
    
    /**
     * Resolves a layer, either the current one or the one for the TIMESTAMP import, then fills
     * only the exports the caller marked active; a null export list means nothing was asked for.
     */
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws ParseException, DBException {

      if (exports == null) {
        return;
      }
      DBView.Layer layer;
      if (!isActive(imports, IMPORTS[0])) {
        layer = getLayer();
      } else {
        layer = getLayer(getStamp(imports.getString(IMPORTS[0])));
      }

      if (isActive(exports, EXPORTS[0])) {
        exports.setValue(EXPORTS[0], formatStamp(layer.getBoundTimeStamp()));
      }
      if (isActive(exports, EXPORTS[1])) {
        // The flag is sent as the integer 1 or 0 rather than a boolean.
        exports.setValue(EXPORTS[1], layer.isCurrent() ? 1 : 0);
      }
      if (isActive(exports, EXPORTS[2])) {
        JCoTable table = (JCoTable)exports.getTable(EXPORTS[2]);
        if (table != null) {
          for (Iterator it = layer.getComponents().values().iterator(); it.hasNext();) {
            DBView.Component component = (DBView.Component) it.next();
            table.appendRow();
            // Column 0 holds the component name and column 1 its formatted time stamp, one row per
            // component, appended after any rows already in the table.
            table.setValue(0, component.getName());
            table.setValue(1, formatStamp(component.getTimeStamp()));
          }
        }
      }
      if (isActive(exports, EXPORTS[3])) {
        JCoTable table = (JCoTable)exports.getTable(EXPORTS[3]);
        if (table != null) {
          for (Iterator it = layer.getBindings().values().iterator(); it.hasNext();) {
            DBView.Binding binding = (DBView.Binding) it.next();
            table.appendRow();
            table.setValue(0, binding.getName());
            // Binding rows carry, by column index: name, value (or <NULL>), owning module name,
            // that module's component name, and the module's formatted time stamp.
            table.setValue(1, nonNull(binding.getValueAsString()));
            DBView.Module module = binding.getModule();
            table.setValue(2, module.getName());
            table.setValue(3, module.getComponent().getName());
            table.setValue(4, formatStamp(module.getTimeStamp()));
          }
        }
      }
    }
  }
  
  public static class ComponentInfo extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_COMPONENT_INFO";
    
    public ComponentInfo(){}
    
    public static final String[] IMPORTS = { "TIMESTAMP", "COMP_NAME" };
    
    public static final String[] EXPORTS = { "MODULES", "RESOURCES", "BINDINGS"};
    
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws ParseException, DBException {

      if (exports == null) {
        return;
      }
      // Both TIMESTAMP and COMP_NAME must be active; otherwise no table is filled. A blank
      // TIMESTAMP still selects the current layer through getStamp.
      if (isActive(imports, IMPORTS[0]) && isActive(imports, IMPORTS[1])) {
        DBView.Layer layer = getLayer(getStamp(imports.getString(IMPORTS[0])));
        DBView.Component component
          = (DBView.Component) layer.getComponents().get(imports.getString(IMPORTS[1]));
        if (component == null) {
          // An unknown component name ends the call quietly with all tables left as they were, not
          // with an error.
          return;
        }

        if (isActive(exports, EXPORTS[0])) {
          JCoTable table = (JCoTable)exports.getTable(EXPORTS[0]);
          if (table != null) {
            for (Iterator it = component.getModules().values().iterator(); it.hasNext();) {
              DBView.Module module = (DBView.Module) it.next();
              table.appendRow();
              table.setValue(0, module.getName());
              table.setValue(1, formatStamp(module.getTimeStamp()));
            }
          }
        }

        if (isActive(exports, EXPORTS[1])) {
          JCoTable table = (JCoTable)exports.getTable(EXPORTS[1]);
          if (table != null) {
            for (Iterator it = component.getResources().values().iterator(); it.hasNext();) {
              DBView.Resource resource = (DBView.Resource) it.next();
              table.appendRow();
              table.setValue(0, resource.getName());
              // Each resource row names the module that supplies it, plus that module's time
              // stamp.
              DBView.Module module = resource.getModule();
              table.setValue(1, module.getName());
              table.setValue(2, formatStamp(module.getTimeStamp()));
            }
          }
        }
        if (isActive(exports, EXPORTS[2])) {
          JCoTable table = (JCoTable)exports.getTable(EXPORTS[2]);
          if (table != null) {
            for (Iterator it = component.getBindings().values().iterator(); it.hasNext();) {
              DBView.Binding binding = (DBView.Binding) it.next();
              table.appendRow();
              table.setValue(0, binding.getName());
              table.setValue(1, nonNull(binding.getValueAsString()));
              DBView.Module module = binding.getModule();
              table.setValue(2, module.getName());
              table.setValue(3, formatStamp(module.getTimeStamp()));
            }
          }
        }
      }
    }
  }
  
  public static class ModuleInfo extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_MODULE_INFO";
    
    public ModuleInfo(){}
    
    public static final String[] IMPORTS = { "TIMESTAMP", "COMP_NAME", "MOD_NAME" };
    
    public static final String[] EXPORTS = { "MANIFEST", "RESOURCES", "BINDINGS" };
    
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws ParseException, IOException, DBException {

      if (exports == null) {
        return;
      }
      // Needs all three imports; the component is looked up first and then the module inside it,
      // and a miss at either level returns without filling anything.
      if (isActive(imports, IMPORTS[0])
          && isActive(imports, IMPORTS[1]) && isActive(imports, IMPORTS[2])) {
        DBView.Layer layer = getLayer(getStamp(imports.getString(IMPORTS[0])));
        DBView.Component component
          = (DBView.Component) layer.getComponents().get(imports.getString(IMPORTS[1]));
        if (component == null) {
          return;
        }
        DBView.Module module
          = (DBView.Module) component.getModules().get(imports.getString(IMPORTS[2]));
        if (module == null) {
          return;
        }

        if (isActive(exports, EXPORTS[0])) {
          JCoTable table = (JCoTable)exports.getTable(EXPORTS[0]);
          if (table != null) {
            byte[] manifest = module.getManifestBytes();
            if (manifest != null) {
              // The manifest bytes are decoded with the platform default charset and split into
              // lines, one table row per line; a module without manifest bytes leaves the table
              // empty. A read failure surfaces as IOExc.
              BufferedReader reader
                = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(manifest)));
              String line;
              while ((line = reader.readLine()) != null) {
                table.appendRow();
                table.setValue(0, line);
              }
            }
          }
        }

        if (isActive(exports, EXPORTS[1])) {
          JCoTable table = (JCoTable)exports.getTable(EXPORTS[1]);
          if (table != null) {
            for (Iterator it = module.getResources().values().iterator(); it.hasNext();) {
              DBView.Resource resource = (DBView.Resource) it.next();
              table.appendRow();
              table.setValue(0, resource.getName());
            }
          }
        }
        
        if (isActive(exports, EXPORTS[2])) {
          JCoTable table = (JCoTable)exports.getTable(EXPORTS[2]);
          if (table != null) {
            for (Iterator it = module.getBindings().values().iterator(); it.hasNext();) {
              DBView.Binding binding = (DBView.Binding) it.next();
              table.appendRow();
              table.setValue(0, binding.getName());
              table.setValue(1, nonNull(binding.getValueAsString()));
            }
          }
        }
      }
    }
  }

  public static class DeleteComponents extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_COMPONENT_DEL";
    
    public DeleteComponents(){}
    
    public static final String[] IMPORTS = { "COMPONENTS" };
    
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws DBException {

      // Column 0 of each row is a component name. A missing or empty table returns before a
      // deployment is started.
      JCoTable table = (JCoTable)imports.getTable(IMPORTS[0]);
      if (table == null || table.isEmpty()) {
        return;
      }
      DB.Deployment deployment = msDb.startDeployment("anonymous");

      table.firstRow();
      // The table has at least one row here, so the loop body runs before nextRow is tested and
      // every row, the first included, is processed.
      do {
        deployment.delete(table.getString(0));
      } while (table.nextRow());
      // All deletions go into one deployment committed once at the end; if any delete throws,
      // commit is never reached.
      deployment.commit();
    }
  }
  
  public static class DeleteModules extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_MODULE_DEL";
    
    public DeleteModules(){}
    
    public static final String[] IMPORTS = { "COMPONENT", "MODULES" };
    
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws DBException {

      JCoTable table = (JCoTable)imports.getTable(IMPORTS[1]);
      if (table == null || table.isEmpty()) {
        return;
      }
      // The deployment patches the single component named by COMPONENT, and each row of MODULES
      // names a module to delete from it.
      DB.Deployment deployment = msDb.startDeployment("anonymous");
      DB.Deployment.Component component
        = deployment.patch(imports.getString(IMPORTS[0]));

      table.firstRow();
      do {
        component.delete(table.getString(0));
      } while (table.nextRow());
      deployment.commit();
    }
  }
  
  public static class Compact extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_COMPACT";
    
    public Compact(){}
    
    public static final String[] IMPORTS = { "STAMP_BARRIER" };
    
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws DBException {
        
      // STAMP_BARRIER carries a decimal millisecond count, not a formatted date. Surrounding
      // blanks are trimmed, and a non-numeric value throws NumberFormatException, which the base
      // class does not map.
      String stampBarrierStr = ((String)imports.getString(IMPORTS[0])).trim();
      long stampBarrier = Long.parseLong(stampBarrierStr);

      // Remove cached views that will be compacted away.
      synchronized (msDbLayers) {
        // Cached layers bound strictly before the barrier are evicted before compacting, so later
        // requests cannot get one from the cache; a layer bound exactly at the barrier stays.
        for (Iterator iter = msDbLayers.values().iterator(); iter.hasNext();) {
          DBView.Layer layer = (DBView.Layer) iter.next();
          if (layer.getBoundTimeStamp() < stampBarrier) {
            iter.remove();
          }
        }
      }

      msDb.compact(stampBarrier);
    }
  }
  
  public static class ClearCache extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_CLEAR_CACHE";
    
    public ClearCache(){}
    
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws DBException {
        
      synchronized (msDbLayers) {
        // Empties the layer cache only; the next getLayer call refetches from the view and refills
        // it.
        msDbLayers.clear();
      }
    }
  }
  
  public static class CopyModule extends HandlerBase {

    public static final String NAME = "SVMCRT_ADMIN_DB_MODULE_TO_FS";
    
    public CopyModule(){}
    
    public static final String[] IMPORTS = { "TIMESTAMP", "COMP_NAME", "MOD_NAME", "DIRECTORY" };
    
    protected void call(JCoParameterList imports, JCoParameterList exports)
      throws DBException, ParseException, IOException {

      LOC.debugT("CopyModule.Call() begin");

      // An inactive TIMESTAMP becomes null, which getStamp maps to -1 and so to the current layer.
      String timeStamp = isActive(imports, IMPORTS[0]) ? imports.getString(IMPORTS[0]) : null;
      String compName = Utility.getQualifiedName(imports.getString(IMPORTS[1]));
      String modName = Utility.getQualifiedName(imports.getString(IMPORTS[2]));
      String directory = imports.getString(IMPORTS[3]);
      DBView.Layer layer = getLayer(getStamp(timeStamp));
      LOC.debugT("  getting component " + compName);
      DBView.Component component = (DBView.Component) layer.getComponents().get(compName);
      if (component == null) {
        return;
      }
      LOC.debugT("  getting module " + modName);
      DBView.Module module = (DBView.Module) component.getModules().get(modName);
      if (module == null) {
        return;
      }

      // The target is DIRECTORY/component/module, with each name passed through
      // Utility.getFileNameFromName. Missing directories are created, and existing files with the
      // same names are overwritten.
      File dir = new File(directory);
      dir = new File(dir, Utility.getFileNameFromName(compName));
      dir = new File(dir, Utility.getFileNameFromName(modName));

      LOC.debugT("  creating directory " + dir.getAbsolutePath());
      dir.mkdirs();

      for (Iterator it = module.getResources().values().iterator(); it.hasNext();) {
        DBView.Resource resource = (DBView.Resource) it.next();
        LOC.debugT("  writing resource " + resource.getName());
        File resFile = new File(dir, resource.getName());
        // Resource names may contain path parts; any name whose canonical path leaves dir raises
        // IOException (reported as IOExc). Files already written before that resource remain.
        if (!isWithin(dir, resFile)) {
          throw new IOException("Resource " + resource.getName()
            + " lies outside of " + dir.getAbsolutePath());
        }
        // Resource names with subdirectories need their parent folders created before the file can
        // be opened.
        resFile.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(resFile);
        fos.write(resource.getBytes());
        fos.close();
      }

      LOC.debugT("CopyModule.Call() end");
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
     * separator stops a sibling such as /out/modX from passing as inside /out/mod, since
     * /out/modX/a does not start with /out/mod/.
     */
    private static boolean isWithin(File base, File file) throws IOException {
      String basePath = base.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
    }
  }
}
