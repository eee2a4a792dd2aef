/*
 * Remote functions over profiling data stored on disk: they list the session directories of a
 * storage directory, report the first of them, clean up old files, describe one session, list its
 * VMs and delete it. The storage-level handlers go through ProfilingStorage.create and do nothing,
 * or export an empty string, when it returns null. The session-level handlers take a session
 * directory path and wrap it in ProfilingSession or SessionDirectory. Session paths are exported
 * as absolute paths, so a value returned by the listing handlers can be passed back as
 * SESSION_DIR.
 */
package com.sap.vmc.profiling.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.ProfilingStorage;
import com.sap.vmc.profiling.store.SessionDirectory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class Storage {

  /**
   * Trace location used when reading a session description or its readers fails.
   */
  private static final Location LOC = Location.getLocation(Storage.class);

  public static class StoreEnum extends AbstractHandler {
    public static final String NAME = "SVMCRT_PRFS_STORE_ENUM";
    public static final String[] IMPORTS = { "STORAGE_DIR" };
    public static final String[] EXPORTS = { "SESSIONS" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      String directory = imports.getString(IMPORTS[0]);
      JCoTable table = exports.getTable(EXPORTS[0]);
      if (table != null) {
        table.clear();
        ProfilingStorage storage = ProfilingStorage.create(directory);
        // An unusable storage directory leaves the cleared table empty and raises no error.
        if (storage == null) return;
        ProfilingSession[] sessions = storage.getSessions();
        if (sessions != null) {
          for (int i=0; i < sessions.length; i++) {
            ProfilingSession session = sessions[i];
            table.appendRow();
            // Only the absolute session path is exported, in the form the session handlers accept
            // as SESSION_DIR.
            table.setValue(0, session.getDirectory().getAbsolutePath());
          }
        }
      }
    }
  }
  
  public static class StoreGetLast extends AbstractHandler {
    public static final String NAME = "SVMCRT_PRFS_STORE_LAST";
    public static final String[] IMPORTS = { "STORAGE_DIR" };
    public static final String[] EXPORTS = { "SESSION_DIR" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      String directory = imports.getString(IMPORTS[0]);
      ProfilingStorage storage = ProfilingStorage.create(directory);
      if (storage != null) {
        ProfilingSession[] sessions = storage.getSessions();
        // Takes element 0 of the getSessions result, whatever order that method gives.
        if (sessions.length > 0) {
          exports.setValue(EXPORTS[0], sessions[0].getDirectory().getAbsolutePath());
          return; // DONE
        }
      }
      // Reached when the storage is null or holds no sessions, so callers must check for the empty
      // string.
      exports.setValue(EXPORTS[0], "");
    }
  }
  
  public static class StoreCleanup extends AbstractHandler {
    public static final String NAME = "SVMCRT_PRFS_STORE_CLEANUP";
    public static final String[] IMPORTS = { "STORAGE_DIR", "AGE_IN_SECS", "ONLY_GENERATED" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      String directory = imports.getString(IMPORTS[0]);
      int ageInSeconds = imports.getInt(IMPORTS[1]);
      char onlyGenerated = imports.getChar(IMPORTS[2]);
      ProfilingStorage storage = ProfilingStorage.create(directory);
      if (storage == null) return;
      // The flag is tested in either case, and any other character, blank included, selects the
      // full cleanup with the same age limit.
      if (onlyGenerated == 'x' || onlyGenerated == 'X') {
        storage.removeGeneratedFiles(ageInSeconds);
      } else {
        storage.cleanup(ageInSeconds);
      }
    }
  }
  
  public static class SessionInfo extends AbstractHandler {
    public static final String NAME = "SVMCRT_PRFS_SESSION_INFO";
    public static final String[] IMPORTS = { "SESSION_DIR" };
    public static final String[] EXPORTS = { "INFO" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      String directory = imports.getString(IMPORTS[0]);
      // The path is wrapped without being checked here, so problems show up only when the
      // session's files are read.
      ProfilingSession session = new ProfilingSession(directory);
      JCoStructure struct = exports.getStructure(EXPORTS[0]);
      if (struct != null) {
        // get description
        String name = "<unknown>";
        int duration = 0;
        try {
          Object[] desc = session.readDescriptionFile();
          name = (String)desc[0];
          duration = ((Integer)desc[2]).intValue();
        } catch (IOException exc) {
          LOC.traceThrowableT(500, "Failed to read session description", exc);
        }
        // Fields 0 to 4 are positional and field 5 is a nested flag structure, so the duration
        // goes into field 6 after it.
        struct.setValue(0, name);
        struct.setValue(1, session.getCreator()[0]);
        struct.setValue(2, session.getCreator()[1]);
        struct.setValue(3, session.getFormattedCreationTime());
        struct.setValue(4, session.getDirectory().getAbsolutePath());
        // export command flags
        JCoStructure commandFlagsStruct = struct.getStructure(5);
        // Clearing first makes every flag blank when no command map is found for the session.
        commandFlagsStruct.clear();
        Map<Integer, Command> commandMap = Commands.CommandMap.get(session);
        if (commandMap != null) {
          // Each flag is 'X' when the session's command map contains that integer key and blank
          // otherwise.
          commandFlagsStruct.setValue("IS_ALLOC_TRC", btoa(commandMap.containsKey(Integer.valueOf(18))));
          commandFlagsStruct.setValue("IS_CLASS_STAT", btoa(commandMap.containsKey(Integer.valueOf(5))));
          commandFlagsStruct.setValue("IS_EXCEPT_TRC", btoa(commandMap.containsKey(Integer.valueOf(47))));
          commandFlagsStruct.setValue("IS_LOCAL_GC_STAT", btoa(commandMap.containsKey(Integer.valueOf(16))));
          commandFlagsStruct.setValue("IS_METHOD_STAT", btoa(commandMap.containsKey(Integer.valueOf(22))));
          commandFlagsStruct.setValue("IS_METHOD_TRC", btoa(commandMap.containsKey(Integer.valueOf(24))));
          commandFlagsStruct.setValue("IS_MONITOR_TRC", btoa(commandMap.containsKey(Integer.valueOf(30))));
          commandFlagsStruct.setValue("IS_OBJ_DEATH_TRC", btoa(commandMap.containsKey(Integer.valueOf(20))));
          commandFlagsStruct.setValue("IS_OBJ_MOVE_TRC", btoa(commandMap.containsKey(Integer.valueOf(42))));
          commandFlagsStruct.setValue("IS_REFERENCE_TRC", btoa(commandMap.containsKey(Integer.valueOf(7))));
          commandFlagsStruct.setValue("IS_SHARED_CLSR_TRC", btoa(commandMap.containsKey(Integer.valueOf(49))));
          commandFlagsStruct.setValue("IS_SHARED_GC_STAT", btoa(commandMap.containsKey(Integer.valueOf(44))));
          commandFlagsStruct.setValue("IS_SHARED_LOCK_TRC", btoa(commandMap.containsKey(Integer.valueOf(26))));
          commandFlagsStruct.setValue("IS_TIME_BASED_SMPL", btoa(commandMap.containsKey(Integer.valueOf(9))));
        }
        struct.setValue(6, duration);
      }
    }

    /**
     * Converts a boolean to the ABAP convention, 'X' for true and a blank for false.
     */
    private static char btoa(boolean b) {
      return (b ? 'X' : ' ');
    }

    /**
     * Lists one row per reader of the session, with the VM unique ID in column 0 and the VM index
     * in column 1. This class is nested inside SessionInfo.
     */
    public static class SessionVms extends AbstractHandler {
      public static final String NAME = "SVMCRT_PRFS_SESSION_VMS";
      public static final String[] IMPORTS = { "SESSION_DIR" };
      public static final String[] EXPORTS = { "VMS" };

      protected void handleRequest(JCoParameterList imports, JCoParameterList exports) throws AbapException {
        String directory = imports.getString(IMPORTS[0]);
        ProfilingSession session = new ProfilingSession(directory);
        JCoTable table = exports.getTable(EXPORTS[0]);
        if (table != null) {
          try {
            // An IOException from getting the readers is traced and then raised as an
            // AbapException, so the caller sees the request fail.
            for (ProfilingReader reader : session.getReaders()) {
              SystemInfoPacket info = reader.getSystemInfo();
              table.appendRow();
              table.setValue(0, info.getVmUniqueId());
              table.setValue(1, info.getVmIndex());
            }
          } catch (IOException exc) {
            LOC.traceThrowableT(500, "Failed to get profiling readers", exc);
            throw new AbapException("Failed to get profiling readers");
          }
        }
      }
    }
  }
  
  public static class SessionDelete extends AbstractHandler {
    public static final String NAME = "SVMCRT_PRFS_SESSION_DELETE";
    public static final String[] IMPORTS = { "SESSION_DIR" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      String directory = imports.getString(IMPORTS[0]);
      // kill is called only when create returns a session directory; a null result makes the
      // request return without an error.
      SessionDirectory sessionDirectory = SessionDirectory.create(new File(directory));
      if (sessionDirectory != null) {
        sessionDirectory.kill();
      }
    }
  }

}
