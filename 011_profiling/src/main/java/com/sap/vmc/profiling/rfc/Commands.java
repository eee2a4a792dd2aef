/*
 * Exposes VM profiling controls as remote function handlers that switch a profiling feature on or
 * off, or report its current settings. A set request reads its import parameters, has the
 * feature's Enable or Disable class build a Command, and writes that command to the output stream
 * of the profiling run found by ID, through CommandHandler. A get request reduces the command list
 * of the session stored in a directory to the commands still in force, by way of CommandMap, which
 * caches one reduced map per directory. Each feature class groups Enable, Disable and Get
 * handlers, and most share one PARAMS array of parameter names.
 */
package com.sap.vmc.profiling.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.core.monitor.profiling.VmcProfiling;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.ClassFilter;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.CommandHandler;
import com.sap.vmc.profiling.CompositeCommand;
import com.sap.vmc.profiling.exception.ClassFilterParseException;
import com.sap.vmc.profiling.memory.AgeSpace;
import com.sap.vmc.profiling.memory.command.DisableAllocTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableClassStatCommand;
import com.sap.vmc.profiling.memory.command.DisableGcStatisticCommand;
import com.sap.vmc.profiling.memory.command.DisableObjectDeathTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableObjectMovementTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableRefTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableSharedClosureTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableSharedGcStatisticCommand;
import com.sap.vmc.profiling.memory.command.EnableAllocTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableClassStatCommand;
import com.sap.vmc.profiling.memory.command.EnableGcStatisticCommand;
import com.sap.vmc.profiling.memory.command.EnableObjectDeathTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableObjectMovementTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableRefTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableSharedClosureTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableSharedGcStatisticCommand;
import com.sap.vmc.profiling.method.command.DisableExceptionTraceCommand;
import com.sap.vmc.profiling.method.command.DisableMethodStatCommand;
import com.sap.vmc.profiling.method.command.DisableMethodTraceCommand;
import com.sap.vmc.profiling.method.command.DisableTimeSamplingCommand;
import com.sap.vmc.profiling.method.command.EnableExceptionTraceCommand;
import com.sap.vmc.profiling.method.command.EnableMethodStatCommand;
import com.sap.vmc.profiling.method.command.EnableMethodTraceCommand;
import com.sap.vmc.profiling.method.command.EnableTimeSamplingCommand;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.synchronization.SharedLockTypeSet;
import com.sap.vmc.profiling.synchronization.command.DisableMonitorContentionTraceCommand;
import com.sap.vmc.profiling.synchronization.command.DisableSharedLockTraceCommand;
import com.sap.vmc.profiling.synchronization.command.DisableWaitNotifyTraceCommand;
import com.sap.vmc.profiling.synchronization.command.EnableMonitorContentionTraceCommand;
import com.sap.vmc.profiling.synchronization.command.EnableSharedLockTraceCommand;
import com.sap.vmc.profiling.synchronization.command.EnableWaitNotifyTraceCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Commands {

    /**
     * Trace location that SetHandler uses to record I/O and filter parse failures before turning
     * them into ABAP exceptions.
     */
    private static final Location LOCATION = Location.getLocation(Commands.class);

    /**
     * Reduces a session's command list to the commands still in force, keyed by command type, and
     * caches one such map per directory. DEFS lists paired types with the enabling type first and
     * the disabling type second. Both get overloads are synchronized on the class, which also
     * guards the access-ordered Cache.
     */
    static class CommandMap {

        // command definition: {<command-type>, <opposite-command-type>}
        private static final int[/*index*/][/*def*/] DEFS = 
            {{5, 6}, {7, 8}, {9, 10}, {16, 17}, {18, 19}, {20, 21},
            {22, 23}, {24, 25}, {26, 27}, {28, 29}, {30, 31}, {32,
            33}, {42, 43}, {44, 45}, {47, 48}, {49, 50}};

        /**
         * Shared by both get overloads; keys are directory strings and values are the reduced
         * maps.
         */
        private static final Cache CACHE = new Cache();

        /**
         * Creates a ProfilingSession for the directory only on a cache miss, so the map is built
         * once and reused until the cache evicts it. The cache key is the directory string exactly
         * as passed, while the session overload keys by the absolute path of the session's
         * directory.
         */
        public static synchronized Map<Integer, Command> get(String directory) {

            Map<Integer, Command> commandMap = CACHE.get(directory);

            if (commandMap == null) {
                // not in cache, create map
                ProfilingSession session = new ProfilingSession(directory);
                commandMap = createMap(session);
                // A session whose getCommands returns null yields null here and nothing is cached,
                // so the next call for the same directory builds the session again.
                if (commandMap == null) {
                    return null;
                }
                CACHE.put(directory, commandMap);
            }

            return commandMap;
        }

        /**
         * Same lookup as the string overload, but it takes an existing session and uses the
         * absolute path of its directory as the cache key.
         */
        public static synchronized Map<Integer, Command> get(ProfilingSession session) {

            String directory = session.getDirectory().getAbsolutePath();
            Map<Integer, Command> commandMap = CACHE.get(directory);

            if (commandMap == null) {
                // not in cache, create map
                commandMap = createMap(session);
                if (commandMap == null) {
                    return null;
                }
                CACHE.put(directory, commandMap);
            }

            return commandMap;
        }

        // private

        private static Map<Integer, Command> createMap(ProfilingSession session) {
            Command[] commands = session.getCommands();
            if (commands == null) {
                return null;
            }
            // A fresh map is built for each miss; the caller receives the same instance that is
            // cached.
            Map<Integer, Command> map = new HashMap<Integer, Command>();
            updateMap(map, commands);
            return map;
        }

        /**
         * Applies one command to the map, so calling it in list order leaves the state after the
         * last command. A composite (type 2) is unpacked and each inner command is stored under
         * its own type. For a type in DEFS, both sides of its pair are removed first, and only an
         * enabling command is put back. Example: enable 7, enable 7, disable 8 ends with no key 7;
         * disable 8 then enable 7 ends with key 7 holding that enable command. Types without a
         * pair are stored as they are, each replacing the earlier command of the same type.
         */
        private static void updateMap(Map<Integer, Command> map, Command cmd) {

            int type = cmd.getType();

            // Composite members are processed in their array order, so a later member overrides an
            // earlier one of the same pair.
            if (type == 2) {
                // extract composite commands
                updateMap(map, ((CompositeCommand) cmd).commands);
            }
            else {
                int[] def = findDef(type);
                if (def != null) {
                    // Removing both sides keeps at most one entry per pair in the map, and that
                    // entry is always the enabling side.
                    map.remove(Integer.valueOf(def[0]));
                    map.remove(Integer.valueOf(def[1]));
                }

                // ignore 'disable' commands
                if (def == null || type != def[1]) {
                    map.put(Integer.valueOf(type), cmd);
                }
            }
        }

        /**
         * The result depends on array order: each command overrides whatever earlier commands of
         * the same type or pair left behind.
         */
        private static void updateMap(Map<Integer, Command> map, Command[] cmds) {
            for (Command cmd : cmds) {
                updateMap(map, cmd);
            }
        }

        /**
         * Linear scan of DEFS that matches either side of a pair and returns the whole pair, so
         * the caller can tell enabling from disabling; unpaired types give null.
         */
        private static int[] findDef(int type) {
            for (int[] def : DEFS) {
                if (type == def[0] || type == def[1]) {
                    return def;
                }
            }
            return null;
        }

        /**
         * Access-ordered LinkedHashMap: a get moves the entry to the most recently used end, and
         * removeEldestEntry drops the least recently used directory once a put grows the map past
         * its limit.
         */
        private static class Cache extends LinkedHashMap<String, Map<Integer, Command>> {

            private static final long serialVersionUID = 0;

            Cache() {
                // The third argument selects access order instead of insertion order; 16 and 0.75f
                // are the usual default capacity and load factor.
                super(16, 0.75f, true/*access order*/);
            }

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // At most 15 directory maps are kept. Callers synchronize on CommandMap, because
                // access order reorders entries on get, so even reads modify the structure.
                return size() > 15;
            }
        }

    }

    // command handlers

    abstract static class SetHandler extends AbstractHandler {

        /**
         * Reads ID, finds the profiling run, asks the subclass for the command and writes it to
         * the run's output stream. An unknown ID fails the call with an ABAP exception. When the
         * run has no output stream, nothing is sent, getCommand is not called, and the call still
         * returns normally.
         */
        @Override
        protected void handleRequest(JCoParameterList imports,
            JCoParameterList exports) throws AbapException {

            int id = imports.getInt("ID");
            VmcProfiling run = VmcProfiling.getProfiling(id);
            if (run == null) {
                throw new AbapException("invalid VMC profiling ID");
            }

            try {
                OutputStream os = run.getOutputStream();
                if (os != null) {
                    CommandHandler ch = new CommandHandler(os);
                    // getCommand runs inside the try, so a class filter that fails to parse is
                    // reported to the caller as ClassFilterParseExc instead of escaping as a Java
                    // exception.
                    ch.sendCommand(getCommand(imports));
                }
            }
            catch (IOException exc) {
                // Each failure is traced with its stack trace first; the ABAP exception then
                // carries a key naming the Java exception type and the original message as text.
                LOCATION.traceThrowableT(500, "", exc);
                throw new AbapException("IOExc", exc.getMessage());
            }
            catch (ClassFilterParseException exc) {
                LOCATION.traceThrowableT(500, "", exc);
                throw new AbapException("ClassFilterParseExc", exc.getMessage());
            }
        }

        /**
         * Builds the command from the import parameters; the implementations that parse a class
         * filter let its syntax errors propagate to handleRequest.
         */
        protected abstract Command getCommand(JCoParameterList imports)
            throws ClassFilterParseException;
    }

    /**
     * Reports whether a feature is enabled in a stored session: IS is 'X' when the reduced command
     * map holds the subclass's type, and blank when it does not or when the session has no command
     * list.
     */
    abstract static class GetHandler extends AbstractHandler {

        @Override
        protected void handleRequest(JCoParameterList imports,
            JCoParameterList exports) throws AbapException {

            String directory = imports.getString("SESSION_DIR");

            // Served from the per-directory cache, so repeated queries for one directory reuse the
            // map built on the first query.
            Map<Integer, Command> commandMap = CommandMap.get(directory);
            if (commandMap == null) {
                exports.setValue("IS", ' ');
            }
            else {
                // Every Get subclass in this class returns the enabling side of a DEFS pair; since
                // updateMap never stores the disabling side, presence alone means the feature is
                // on.
                Command command = commandMap.get(Integer.valueOf(getCommandType()));
                if (command == null) {
                    exports.setValue("IS", ' ');
                }
                else {
                    exports.setValue("IS", 'X');
                    // Called only when a command was found, so subclasses can cast it to their own
                    // enable command class.
                    exportCommand(command, exports);
                }
            }
        }

        /**
         * Has to match the type that the feature's Enable command carries, or the lookup never
         * finds it and IS stays blank.
         */
        protected abstract int getCommandType();

        /**
         * Exports nothing by default, which suits features whose enable command has no settings to
         * report.
         */
        protected void exportCommand(Command command, JCoParameterList exports)
            throws AbapException {
        }
    }

    // command classes

    // class stat

    public static class ClassStat {

        /**
         * Import name read by Enable; Get keeps the default exportCommand and reports only IS for
         * this feature.
         */
        public static final String[] PARAMS = new String[] {
            "AGE_RANGE_UNIT_LENGTH" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                int unit = imports.getInt(PARAMS[0]);
                // The command carries the age ranges that AgeSpace derives from the unit, not the
                // unit itself, so Get has no unit to send back.
                AgeSpace ageSpace = new AgeSpace(unit);
                return new EnableClassStatCommand(ageSpace.getAgeRanges());
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableClassStatCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 6 in DEFS.
                return 5;
            }
        }
    }

    public static class RefTrace {

        /**
         * These names are read as imports by Enable and written as exports by Get, so each index
         * must mean the same parameter in both.
         */
        public static final String[] PARAMS = new String[] {
            "CLASS_FILTER", "DUMP_SHARED_CLOSURE_ROOTS" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                ClassFilter classFilter = 
                    classFilter(imports.getString(PARAMS[0]));
                // An ABAP flag: 'X' or 'x' means true and any other character, blank included,
                // means false.
                boolean dumpSharedClosureRoots = 
                    atob(imports.getChar(PARAMS[1]));
                return new EnableRefTraceCommand(classFilter, dumpSharedClosureRoots);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableRefTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                return 7;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                // The cast holds because only the enable command stored under type 7 reaches
                // exportCommand.
                EnableRefTraceCommand c = (EnableRefTraceCommand) command;

                // isActive limits each export to the parameters the caller requested.
                if (exports.isActive(PARAMS[0])) {
                    // A command enabled without a filter exports an empty string, the same blank
                    // input that classFilter turns into no filter.
                    exports.setValue(PARAMS[0], filterExpr(c.filter));
                }
                if (exports.isActive(PARAMS[1])) {
                    exports.setValue(PARAMS[1], btoa(c.dumpSharedClosureRoots));
                }
            }
        }
    }

    public static class AllocTrace {

        public static final String[] PARAMS = new String[] {
            "STACK_FRAMES", "IS_SILENT", "CLASS_FILTER" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                int stackFrames = imports.getInt(PARAMS[0]);
                // Same flag convention as in RefTrace: only 'x' or 'X' give true.
                boolean isSilent = atob(imports.getChar(PARAMS[1]));
                // A blank CLASS_FILTER reaches the command as null, meaning no filter.
                ClassFilter classFilter = classFilter(imports.getString(PARAMS[2]));
                return new EnableAllocTraceCommand(stackFrames, isSilent, classFilter);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableAllocTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 19 in DEFS.
                return 18;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableAllocTraceCommand c = (EnableAllocTraceCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], c.stackFrames);
                }
                if (exports.isActive(PARAMS[1])) {
                    // btoa writes 'X' or blank, so an 'x' given on enable comes back as 'X'.
                    exports.setValue(PARAMS[1], btoa(c.isSilent));
                }
                if (exports.isActive(PARAMS[2])) {
                    exports.setValue(PARAMS[2], filterExpr(c.filter));
                }
            }
        }
    }

    /**
     * Takes no parameters, so Get relies on the default exportCommand and reports only IS.
     */
    public static class ObjectDeathTrace {

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new EnableObjectDeathTraceCommand();
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableObjectDeathTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                return 20;
            }
        }
    }

    public static class ObjectMovementTrace {

        public static final String[] PARAMS = new String[] {
            "STACK_FRAMES", "CLASS_FILTER" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                int stackFrames = imports.getInt(PARAMS[0]);
                ClassFilter classFilter = classFilter(imports.getString(PARAMS[1]));
                // The stack frame count is passed on as read, with no range check here.
                return new EnableObjectMovementTraceCommand(stackFrames, classFilter);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableObjectMovementTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 43 in DEFS.
                return 42;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableObjectMovementTraceCommand c = (EnableObjectMovementTraceCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], c.stackFrames);
                }
                if (exports.isActive(PARAMS[1])) {
                    exports.setValue(PARAMS[1], filterExpr(c.filter));
                }
            }
        }
    }

    public static class TimeSampling {

        public static final String[] PARAMS = new String[] {
            "MAX_STACK_FRAMES" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                int maxStackFrames = imports.getInt(PARAMS[0]);
                // The value is passed on as read, with no range check here.
                return new EnableTimeSamplingCommand(maxStackFrames);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableTimeSamplingCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 10 in DEFS.
                return 9;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableTimeSamplingCommand c = (EnableTimeSamplingCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], c.maxStackFrames);
                }
            }
        }
    }

    public static class MethodStat {

        public static final String[] PARAMS = new String[] { "CLASS_FILTER" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                ClassFilter classFilter = classFilter(imports.getString(PARAMS[0]));
                return new EnableMethodStatCommand(classFilter);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableMethodStatCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 23 in DEFS.
                return 22;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableMethodStatCommand c = (EnableMethodStatCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], filterExpr(c.filter));
                }
            }
        }
    }

    public static class MethodTrace {

        public static final String[] PARAMS = new String[] { "CLASS_FILTER" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                ClassFilter classFilter = classFilter(imports.getString(PARAMS[0]));
                return new EnableMethodTraceCommand(classFilter);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableMethodTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 25 in DEFS.
                return 24;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableMethodTraceCommand c = (EnableMethodTraceCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], filterExpr(c.filter));
                }
            }
        }
    }

    public static class ExceptionTrace {

        public static final String[] PARAMS = new String[] {
            "STACK_FRAMES", "CLASS_FILTER" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                int stackFrames = imports.getInt(PARAMS[0]);
                ClassFilter classFilter = classFilter(imports.getString(PARAMS[1]));
                return new EnableExceptionTraceCommand(stackFrames, classFilter);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableExceptionTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 48 in DEFS.
                return 47;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableExceptionTraceCommand c = (EnableExceptionTraceCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], c.stackFrames);
                }
                if (exports.isActive(PARAMS[1])) {
                    exports.setValue(PARAMS[1], filterExpr(c.filter));
                }
            }
        }
    }

    public static class SharedClosureTrace {

        public static final String[] PARAMS = new String[] {
            "STACK_FRAMES", "OP_MASK", "SHARING_DOMAINS" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                int stackFrames = imports.getInt(PARAMS[0]);
                // The cast keeps only the low 8 bits of the integer; for example 0x1FF becomes
                // (byte) 0xFF, which is -1.
                byte opMask = (byte) imports.getInt(PARAMS[1]);
    
                // extract *sharing domains* into a string array
                JCoTable table = imports.getTable(PARAMS[2]);
                // A missing table counts as zero domains and gives an empty array, so the command
                // always receives an array, never null.
                int numRows = table == null ? 0 : table.getNumRows();
                String[] sharingDomains = new String[numRows];
    
                if (table != null) {
                    // Puts the cursor on the first row before the loop reads; getString(0) then
                    // reads the first column of the current row.
                    table.firstRow();
                }
                // nextRow runs only after a pass through the body, so with zero rows the loop
                // never touches the table, even when it is null.
                for (int i = 0; i < numRows; i++, table.nextRow()) {
                    sharingDomains[i] = table.getString(0);
                }
    
                return new EnableSharedClosureTraceCommand(stackFrames, 
                    opMask, sharingDomains);
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableSharedClosureTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 50 in DEFS.
                return 49;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableSharedClosureTraceCommand c = (EnableSharedClosureTraceCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], c.stackFrames);
                }
                if (exports.isActive(PARAMS[1])) {
                    // The byte is exported as stored, so the value read back is the truncated
                    // mask, not the integer given on enable.
                    exports.setValue(PARAMS[1], c.opMask);
                }
                // No domains (read back as null) or an empty domain array leave the export table
                // untouched, which avoids the firstRow call on an empty table.
                if (exports.isActive(PARAMS[2]) && c.sharingDomains != null && c.sharingDomains.length > 0) {
                    JCoTable table = exports.getTable(PARAMS[2]);
                    // One row is appended per domain, and the cursor is then set to the first row
                    // so the loop fills the rows from the top.
                    table.appendRows(c.sharingDomains.length);
                    // export *sharingDomains* to the table
                    table.firstRow();
                    for (String sharingDomain : c.sharingDomains) {
                        // Writes the domain into the first column of the current row before moving
                        // to the next.
                        table.setValue(0, sharingDomain);
                        table.nextRow();
                    }
                }
            }
        }
    }

    /**
     * Takes no parameters, so Get reports only IS.
     */
    public static class GcStatistic {

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new EnableGcStatisticCommand();
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableGcStatisticCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 17 in DEFS.
                return 16;
            }
        }
    }

    /**
     * Takes no parameters, so Get reports only IS.
     */
    public static class SharedGcStat {

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new EnableSharedGcStatisticCommand();
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableSharedGcStatisticCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 45 in DEFS.
                return 44;
            }
        }
    }

    public static class MonitorTrace {

        public static final String[] PARAMS = new String[] { "CLASS_FILTER" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports)
                throws ClassFilterParseException {
                ClassFilter classFilter = classFilter(imports.getString(PARAMS[0]));
                // One request enables two traces with the same filter; CommandMap later unpacks
                // the composite and stores each part under its own type.
                return new CompositeCommand(
                     new Command[] {
                         new EnableMonitorContentionTraceCommand(classFilter),
                         new EnableWaitNotifyTraceCommand(classFilter)
                     });
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                // Disables both traces at once, so each member removes its own pair's entry from
                // the reduced map.
                return new CompositeCommand(
                     new Command[] {
                         new DisableMonitorContentionTraceCommand(),
                         new DisableWaitNotifyTraceCommand()
                     });
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Only the part stored under type 32 is consulted; it pairs with 33 in DEFS.
                return 32;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                // The cast requires the command under type 32 to be the contention trace command,
                // and the filter is read from that part alone since both parts were built with the
                // same one.
                EnableMonitorContentionTraceCommand c =
                    (EnableMonitorContentionTraceCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], filterExpr(c.filter));
                }
            }
        }
    }

    public static class SharedLockTrace {

        public static final String[] PARAMS = new String[] {
            "STACK_FRAMES", "TYPES_MASK" };

        public static class Enable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                int stackFrames = imports.getInt(PARAMS[0]);
                // The raw mask is wrapped in SharedLockTypeSet; Get exports what getTypes returns
                // for that set.
                int typesMask = imports.getInt(PARAMS[1]);
                return new EnableSharedLockTraceCommand(
                    stackFrames, new SharedLockTypeSet(typesMask));
            }
        }

        public static class Disable extends SetHandler {
            @Override
            protected Command getCommand(JCoParameterList imports) {
                return new DisableSharedLockTraceCommand();
            }
        }

        public static class Get extends GetHandler {
            @Override
            protected int getCommandType() {
                // Pairs with 27 in DEFS.
                return 26;
            }

            @Override
            protected void exportCommand(Command command, JCoParameterList exports)
                throws AbapException {

                EnableSharedLockTraceCommand c = (EnableSharedLockTraceCommand) command;

                if (exports.isActive(PARAMS[0])) {
                    exports.setValue(PARAMS[0], c.stackFrames);
                }
                if (exports.isActive(PARAMS[1])) {
                    exports.setValue(PARAMS[1], c.lockTypeSet.getTypes());
                }
            }
        }
    }

    // private

    private static boolean atob(char x) {
        // Only 'x' or 'X' count as true; blank and every other character give false.
        return x == 'x' || x == 'X';
    }

    private static char btoa(boolean value) {
        // Always writes the uppercase form, so 'x' read in comes back out as 'X'.
        return value ? 'X' : ' ';
    }

    /**
     * The expression of an enabled filter; blank where the command was enabled without one.
     */
    private static String filterExpr(ClassFilter filter) {
        return filter == null ? "" : filter.toString();
    }

    /**
     * Null or whitespace-only input means no filter and returns null; any other text is trimmed
     * before parsing, so leading and trailing blanks never reach ClassFilter, and a parse error
     * goes to the caller as ClassFilterParseException.
     */
    private static ClassFilter classFilter(String expr)
        throws ClassFilterParseException {
        if (expr == null) return null;
        if ((expr = expr.trim()).length() == 0) return null;
        return new ClassFilter(expr);
    }
}
