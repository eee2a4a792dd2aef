/*
 * Coordinates profiling runs across VMs. Each run has a Shared record in shared memory holding its
 * id, directory, filter, state and command-file size, and one SharedLock from the /vmc/prof
 * sharing domain guards changes to these records. DelegateImpl creates and destroys runs under
 * that lock, publishes them in a slot-indexed list closure, and keeps a per-VM array of
 * VmcProfiling wrappers in step with that list. Bytes written to a run's CommandStream are
 * appended to the run's command file, and the shared size counter grows with them. On each
 * syncProfiling call, a started run whose filter accepts the caller's Filter opens a Local that
 * copies the not yet copied command bytes into this VM's profiling output and sends enable, flush,
 * disable or stop commands.
 */
package com.sap.vmc.core.impl.cvm.monitor.profiling;

import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableByte;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The VmcProfiling class for CVM.
 * <p>
 * The data of a profiling run is kept in shared memory, so that all VMs see the
 * same runs. Commands for a run are appended to a command file in the run's
 * directory; each VM copies new commands from that file into its own profiling
 * output stream.
*/
public final class VmcProfiling extends com.sap.vmc.core.monitor.profiling.VmcProfiling {


    // ********* Constants *********

    private final static String OUTPUT_FILE_PREFIX = "vm_";
    /**
     * Each VM writes its own output file, named from the prefix, VmInfo.encode() and this
     * extension, in the run directory, so several VMs can profile the same run without sharing an
     * output file.
     */
    private final static String OUTPUT_FILE_EXTENSION = ".dat";
    /**
     * Rewritten when a run is created, when its filter changes and when it is destroyed; it holds
     * name, filter and duration lines.
     */
    private final static String DESCRIPTION_FILE_NAME = "description.txt";
    /**
     * Appended to by every CommandStream of the run and read by every Local of the run.
     */
    private final static String COMMANDS_FILE_NAME = "commands.dat";


    // ********* Data members *********
    
    private final DelegateImpl manager;
    /**
     * Record shared by every VM that maps the list, so a state change made here reaches all of
     * them.
     */
    private final Shared shared;

    /**
     * Created lazily by getOutputStream and cleared by close(); at most one per wrapper.
     */
    private CommandStream stream;
    /**
     * Non-null only while this VM produces profiling output for the run: created in sync when the
     * run is started and the filter accepts, and cleared by close().
     */
    private Local local;


    // ********** Shared **********

    /**
     * This class contains attributes of the VmcProfiling object that are
     * kept in shared memory.
     */
    private static class Shared implements Serializable {

        /**
         * All fields are final; the values that change after creation are held in Mutable wrappers
         * and updated through them.
         */
        private static final long serialVersionUID = -7646786144799535914L;

        /**
         * The code makes only the transitions stopped to started, started to stopped and any state
         * to destroyed; start and stop leave a destroyed run destroyed.
         */
        static final int STATE_DESTROYED = -1;
        static final int STATE_STOPPED = 0;
        static final int STATE_STARTED = 1;

        /**
         * A multiple of 4096 taken from lastId, ORed with the run's slot index in the shared list,
         * so id & 0xFFF gives the slot.
         */
        final int id;
        final String directory;
        /**
         * Two entries from whoAmI: the trimmed client, then the trimmed user name.
         */
        final String[] creator;
        final long creationTime;
        final String name;
        final MutableFilter filter;
        /**
         * Total bytes appended to the command file by all CommandStreams; Local uses it as the end
         * position to copy up to.
         */
        final MutableLong commandStreamSize;
        final MutableInteger state;
        /**
         * Stays 0 until destroy(), which stores the whole seconds since creationTime.
         */
        final MutableInteger durationInSecs;

        private Shared(int id, SessionDirectory sessionDirectory, String name) {
            this.id = id;
            this.directory = sessionDirectory.directory.getAbsolutePath();
            creator = sessionDirectory.creator;
            creationTime = sessionDirectory.creationTime;
            this.name = name;
            filter = new MutableFilter();
            commandStreamSize = new MutableLong(0);
            state = new MutableInteger(STATE_STOPPED);
            durationInSecs = new MutableInteger(0);
        }

        /**
         * Builds the record locally and returns the object produced by makeShared through the run
         * closure; callers keep the returned object, not the one built here.
         */
        static Shared create(final MappableSharedClosure closure, int id, SessionDirectory sessionDirectory, String name) {
            Shared s = new Shared(id, sessionDirectory, name);
            return (Shared)ClosureUtils.makeShared(closure, s);
        }

        /**
         * The filter is stored before the description file is rewritten, so an IOException
         * surfaces as a RuntimeException after the new filter is already in effect.
         */
        void setFilter(Filter f) {
            filter.set(f);
            try {
                writeDescriptionFile();
            } catch (IOException exc) {
                throw new RuntimeException(exc);
            }
        }

        Filter getFilter() {
            return filter.get();
        }

        String getCommandsFileName() {
            return directory + File.separator + COMMANDS_FILE_NAME;
        }

        /**
         * Returns true only for the call that moves the run into destroyed, which lets
         * destroyLocked decrement the run count once. Example: a run created at t and destroyed at
         * t+90500 ms gets a duration of 90.
         */
        boolean destroy() {
            if (state.get() != STATE_DESTROYED) {
                state.set(STATE_DESTROYED);
                durationInSecs.set((int)((System.currentTimeMillis() - creationTime) / 1000));
                return true;
            }
            return false;
        }

        /**
         * Overwrites the file each time rather than appending; duration reads 0 until the run is
         * destroyed. The file lives in the run directory, which createLocked creates before this
         * is first called.
         */
        void writeDescriptionFile() throws IOException {
            File f = new File(new File(directory), DESCRIPTION_FILE_NAME);
            FileOutputStream fos = new FileOutputStream(f);
            PrintStream ps = new PrintStream(fos);
            ps.print("name = ");
            ps.println(name);
            ps.print("filter = ");
            ps.println(filter.get().toString());
            ps.print("duration = ");
            ps.println(durationInSecs.get());
            ps.close();
        }

    }  // class Shared


    /**
     * Shared-memory form of a Filter: each field sits in its own mutable holder, and a null string
     * or a modus of -1 means no restriction on that field.
     */
    private static class MutableFilter implements Serializable {

        private static final long serialVersionUID = -5999032060296167134L;

        private final MutableStringRef clientRef;
        private final MutableStringRef userRef;
        private final MutableByte modusRef;
        private final MutableStringRef requestRef;

        MutableFilter() {
            clientRef = new MutableStringRef(null);
            userRef = new MutableStringRef(null);
            modusRef = new MutableByte((byte) -1);
            requestRef = new MutableStringRef(null);
        }

        /**
         * Copies every field, so a null field in f clears that restriction; f itself must be
         * non-null.
         */
        void set(Filter f) {
            clientRef.set(f.client);
            userRef.set(f.user);
            modusRef.set(f.modus);
            requestRef.set(f.request);
        }

        /**
         * Builds a new Filter from the current values, so changing the result does not change this
         * filter.
         */
        Filter get() {
            String client = clientRef.get();
            String user = userRef.get();
            byte modus = modusRef.get();
            String request = requestRef.get();

            return new Filter(client, user, modus, request);
        }

        /**
         * Accepts the caller's state when every set field equals the caller's value. Example: with
         * client X set and all other fields unset, any state whose client is X passes, whatever
         * its user, modus or request; with every field unset, everything passes.
         */
        boolean accept(Filter state) {
            
            String client = clientRef.get();
            if (client != null) {
                if (!client.equals(state.client)) return false;
            }
            
            String user = userRef.get();
            if (user != null) {
                if (!user.equals(state.user)) return false;
            }
            
            // -1 means no modus filter
            byte modus = modusRef.get();
            if (modus != -1) {
                if (modus != state.modus) return false;
            }
            
            String request = requestRef.get();
            if (request != null) {
                if (!request.equals(state.request)) return false;
            }

            return true;
        }

    }  // class MutableFilter


    // ********** DelegateImpl classes **********

    /**
     * The Delegate class creates and destroys VmcProfiling objects, keeps track
     * of them and keeps the local copies of the runs in sync with the shared list.
    */
    public static final class DelegateImpl extends com.sap.vmc.core.monitor.profiling.VmcProfiling.Delegate {

        // ********* Constants *********

        private final static int INDEX_MASK = 0xFFF;


        // ********* Data members *********

        private final SharedLock lock;      // guards the shared profiling data
        private final MutableInteger count; // total number of active runs
        private final MutableInteger lastId;// id of the most recently created run
        
        /**
         * Holds the Shared[] list indexed by slot; to publish a change it is copied, edited and
         * recreated under the lock.
         */
        private final MappableSharedClosure listClosure;
        /**
         * Closure through which each new Shared record is made shared.
         */
        private final MappableSharedClosure runClosure;

        /**
         * Its length can lag the shared list; growRuns extends it before an index taken from the
         * list is used.
         */
        private VmcProfiling[] runs;  // contains per-engine copies that are synced with 'list'
                                      // slot i is null if the run has been destroyed


        // ********* Methods *********

        public DelegateImpl() {
            // Get the data from the shared memory:
            SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc/prof");
            // This one named lock serializes run creation, destruction, state changes and
            // command-file appends across all VMs.
            lock = domain.getSharedLock("lock");
            // Slot 0 is the run count and slot 1 the last id; getState creates them once per
            // domain.
            MutableInteger[] state = getState(domain, lock);
            count = state[0];
            lastId = state[1];
            listClosure = domain.getMappableSharedClosure("list");
            runClosure = domain.getMappableSharedClosure("run");
        }
        
        /**
         * Destroyed wrappers are purged first. The list update and the local install happen inside
         * the shared lock, and the description file is written after the lock is released.
         */
        public synchronized VmcProfiling createProfiling(final String storageDirectory, final String name) {
            checkRuns();
            
            final VmcProfiling run = (VmcProfiling)lock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) {
                    return createLocked(storageDirectory, name);
                }
            });
            
            try {
                run.shared.writeDescriptionFile();
            } catch (IOException exc) {
                throw new RuntimeException(exc);
            }

            return run;
        }
        
        /**
         * The fast path reads the shared count without locking. When the count is zero but this VM
         * still has wrappers, checkRuns closes those whose runs were destroyed and drops the
         * array, and false is still returned.
         */
        public boolean isProfiling() {
            if (count.get() > 0) return true;
            if (runs != null) {
                synchronized (this) {
                    checkRuns();
                }
            }
            return false;
        }
        
        /**
         * Takes the caller's current Filter values. For each slot it syncs the existing wrapper;
         * when the slot is empty, or its wrapper has just turned out destroyed, it builds a
         * wrapper from the shared list and keeps it only if that first sync returns true.
         */
        public synchronized void syncProfiling(Filter state) throws IOException {
            checkRuns();
            
            Shared[] sharedRuns = (Shared[])ClosureUtils.mapCurrent(listClosure);
            if (sharedRuns != null) {
                growRuns(sharedRuns);
            }

            // Check whether we must create a VmcProfiling object
            // for the currently started run(s):
            if (runs != null) {
                // After growRuns, runs has at least sharedRuns.length entries, so slots past the
                // end of the shared list can only hold older wrappers.
                for (int ii = 0; ii < runs.length; ii++) {
                    
                    VmcProfiling run = runs[ii];
                    if (run != null) {
                        // sync returns false, after closing the wrapper, for a destroyed or
                        // unknown state.
                        if (run.sync(state)) continue;

                        // Destroyed since we last checked.
                        runs[ii] = null;
                    }

                    if (sharedRuns != null && ii < sharedRuns.length) {
                        Shared shared = sharedRuns[ii];
                        if (shared != null) {
                            run = new VmcProfiling(this, shared);
                            if (run.sync(state)) runs[ii] = run;
                        }
                    }
                }
            }
        }
        
        /**
         * Sends a flush command through every enabled Local and drops wrappers whose runs were
         * destroyed; no new wrappers are created here.
         */
        public synchronized void flushProfiling() throws IOException {
            checkRuns();
            
            // Check existing runs:
            if (runs != null) {
                for (int ii = 0; ii < runs.length; ii++) {
                    VmcProfiling run = runs[ii];
                    if (run != null && !run.flush()) runs[ii] = null;
                }
                if (count.get() == 0) runs = null;  // save some memory
            }
        }
        
        /**
         * The slot comes from the low 12 bits of the id, but the full id must still match, so the
         * id of a destroyed run whose slot has been reused returns null. Example: id 8193 maps to
         * slot 1 and is returned only if that slot's run has id 8193.
         */
        public synchronized VmcProfiling getProfiling(int id) {
            checkRuns();
            
            // get the profiling by ID
            Shared[] sharedRuns = (Shared[])ClosureUtils.mapCurrent(listClosure);
            if (sharedRuns != null) {
                growRuns(sharedRuns);
            }

            int index = id & INDEX_MASK;
            if (runs != null && index < runs.length) {
                VmcProfiling run = runs[index];
                if (run == null && sharedRuns != null && index < sharedRuns.length) {
                    // We have not seen that one:
                    Shared shared = sharedRuns[index];
                    if (shared != null) {
                        runs[index] = run = new VmcProfiling(this, shared);
                    }
                }
                if (run != null && run.getId() == id) {
                    return run;
                }
            }
            
            return null;
        }
        
        /**
         * Fills empty local slots from the shared list, then returns every non-null wrapper in
         * slot order, or an empty array when there are none.
         */
        public synchronized VmcProfiling[] enumProfiling() {
            checkRuns();
            
            Shared[] sharedRuns = (Shared[])ClosureUtils.mapCurrent(listClosure);
            if (sharedRuns != null) {
                growRuns(sharedRuns);
            }
            
            // Update the local list of runs:
            ArrayList<VmcProfiling> list = new ArrayList<VmcProfiling>();
            if (runs != null) {
                if (sharedRuns != null) {
                    for (int ii = 0; ii < sharedRuns.length; ii++) {
                        if (runs[ii] == null) {
                            Shared shared = sharedRuns[ii];
                            if (shared != null) {
                                runs[ii] = new VmcProfiling(this, shared);
                            }
                        }
                    }
                }
                for (int ii = 0; ii < runs.length; ii++) {
                    VmcProfiling run = runs[ii];
                    if (run != null) list.add(run);
                }
            }
            
            return (VmcProfiling[])list.toArray(new VmcProfiling[list.size()]);
        }
        
        
        //*************************************************************************************************
        // Helper methods specific to this (DelegateImpl) implementation
        //*************************************************************************************************
        
        private synchronized void destroyProfiling(final VmcProfiling run) {
            // Skipped when the run is already destroyed, whether by another VM or by an earlier
            // call. Otherwise the description file is rewritten afterwards so it records the final
            // duration; write errors are ignored.
            if (run.shared.state.get() != Shared.STATE_DESTROYED) {
                lock.executeLocked(new Runnable() {
                    public void run() {
                        destroyLocked(run);
                    }
                });
                try {
                    run.shared.writeDescriptionFile();
                } catch (IOException exc) {
                    // no problem
                }
            }
            // Now that the run's state is destroyed, this closes and clears its wrapper, and frees
            // the array if no runs remain.
            checkRuns();
        }
    
        //*************************************************************************************************
        // Static helper methods
        //*************************************************************************************************
    
        private static MutableInteger[] getState(SharingDomain domain, SharedLock lock) {
            // Maps first without the lock. If nothing exists yet, it maps again under the lock
            // before creating, so two VMs racing here both end up with one array.
            final MappableSharedClosure closure = domain.getMappableSharedClosure("state");
            MutableInteger[] result = (MutableInteger[])closure.map();
            if (result != null) return result;
        
            return (MutableInteger[])lock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) {
                    MutableInteger[] array = (MutableInteger[])closure.map();
                    if (array != null) return array;
                
                    MutableInteger count = new MutableInteger(0);
                    MutableInteger lastId = new MutableInteger(0);
                
                    array = new MutableInteger[] {
                        count, lastId
                    };
                    ClosureUtils.checkedCreate(closure, array);
                
                    // Returns the result of mapping the closure, as the unlocked path does, rather
                    // than the array built here.
                    return closure.map();
                }
            });
        }
        
        
        //*************************************************************************************************
        // Helper methods
        //*************************************************************************************************
        
        private VmcProfiling createLocked(String storageDirectory, String name) {

                // We are inside shared locks.

                Shared[] sharedRuns = (Shared[])ClosureUtils.copyCurrent(listClosure);
                
                // Finds the first free slot, so slots freed by destroyed runs are reused. Example:
                // [a, null, b] gives index 1; [a, b, c] gives index 3 and a new array of length 6.
                int index = 0;
                
                if (sharedRuns == null) {
                    sharedRuns = new Shared[3];
                } else {
                    while (index < sharedRuns.length && sharedRuns[index] != null) ++index;
                    // A slot above 4095 would not fit in the low 12 bits of the id.
                    if (index > INDEX_MASK) throw new RuntimeException("too many profiling runs");
                    if (index == sharedRuns.length) {
                        // no more free slot, must expand
                        Shared[] origRuns = sharedRuns;
                        sharedRuns = new Shared[index + 3];
                        System.arraycopy(origRuns, 0, sharedRuns, 0, index);
                    }
                }

                // Ensure we get a different profiling run ID.
                int id = lastId.get() + 4096;
                // lastId steps by 4096 from 0, so ids keep their low 12 bits free for the slot.
                // The int sum wraps through negative values and reaches 0 after 2^20 creations,
                // which is rejected here.
                if (id == 0) throw new RuntimeException("profiling run ID overflow");

                // The session directory is derived from the id and the creator, and it is created
                // on disk before the Shared record is built.
                SessionDirectory sessionDirectory = SessionDirectory.create(storageDirectory, id, whoAmI());
                sessionDirectory.directory.mkdirs();

                // Example: lastId 4096 and slot 2 give id 8192 and a run id of 8194.
                Shared sharedRun = Shared.create(runClosure, id | index, sessionDirectory, name);

                // Indicate the new run in the shared data structures:
                sharedRuns[index] = sharedRun;
                // The edited copy replaces the list closure, and count and lastId are updated in
                // the same locked step.
                ClosureUtils.checkedCreate(listClosure, sharedRuns);
                count.set(count.get() + 1);
                lastId.set(id);

                // Install the new run in our local array of runs:
                growRuns(sharedRuns);
                // Installing the wrapper directly means the creating VM does not build a second
                // one from the list later.
                VmcProfiling run = new VmcProfiling(this, sharedRun);
                runs[index] = run;

                return run;

        }

        /**
         * Runs under the shared lock. When the last run goes, the list closure is deleted, so the
         * next createLocked finds no list and starts again with three slots; otherwise the run's
         * slot is cleared in a copy that replaces the list.
         */
        private void destroyLocked (VmcProfiling run) {
            
            // We are inside shared locks.

            if (run.shared.destroy()) {
                
                int n = count.get();
                if (n > 0) {
                    count.set(--n);
                } else {
                    count.set(n = 0);  // should not happen
                }
    
                if (n == 0) {
                    listClosure.delete();
                    
                    listClosure.delete();
                    
                } else {
                    // Remove the run from the shared list:
                    Shared[] sharedRuns = (Shared[])ClosureUtils.copyCurrent(listClosure);
                    if (sharedRuns != null) {
                        int index = run.shared.id & INDEX_MASK;
                        if (index < sharedRuns.length) {
                            sharedRuns[index] = null;
                            ClosureUtils.checkedCreate(listClosure, sharedRuns);
                        }
                    }
                }
            }
        }
        
        /**
         * Only grows the array, keeping each wrapper at its slot index; it never shrinks, so
         * entries past the end of a shorter shared list are kept.
         */
        private void growRuns(Shared[] sharedRuns) {
            if (runs == null) {
                runs = new VmcProfiling[sharedRuns.length];
            } else if (runs.length < sharedRuns.length) {
                VmcProfiling[] origRuns = runs;
                runs = new VmcProfiling[sharedRuns.length];
                System.arraycopy(origRuns, 0, runs, 0, origRuns.length);
            }
        }
        
        /**
         * Must be called while holding this DelegateImpl's monitor. It runs System.gc at most once
         * per pass, and only when a destroyed run still has a Local, before closing that run.
         */
        private void checkRuns () {
            // We are synchronized here.
            
            if (runs == null) return;

            boolean gc = true;  // only if needed
            
            for (int ii = 0; ii < runs.length; ii++) {
                VmcProfiling run = runs[ii];
                if (run != null && run.shared.state.get() == Shared.STATE_DESTROYED) {
                    if (gc && run.local != null) {
                        System.gc();
                        gc = false;
                    }
                    run.close();
                    runs[ii] = null;
                }
            }
            // With no active runs the local array is released; the next read of the list rebuilds
            // it.
            if (count.get() == 0) {
                runs = null;  // save some memory
            }
        }

    }  // class DelegateImpl


    // ********** Commands **********

    private static class Command {
    
        /**
         * Each command object is built by reflection when this class is first used; if a command
         * class cannot be loaded or instantiated, class initialization fails with a
         * RuntimeException.
         */
        public static final Command Enable = new Command("EnableProfilingCommand");
        public static final Command Disable = new Command("DisableProfilingCommand");
        public static final Command Flush = new Command("FlushCommand");
        public static final Command Stop = new Command("StopProfilingCommand");

        private final static Method writeToStreamMethod;
        static {
            try {
                Class clazz = Class.forName("com.sap.vmc.profiling.Command");
                writeToStreamMethod = clazz.getMethod("writeToStream", new Class[] { DataOutputStream.class });
            } catch (Exception exc) {
                throw new RuntimeException("Cannot access profiling command class.", exc);
            }
        }


        private final String name;
        private final Object command;


        private Command(String name) {
            try {
                this.name = name;
                this.command = Class.forName("com.sap.vmc.profiling.core.command." + name).newInstance();
            } catch (Exception exc) {
                throw new RuntimeException("Cannot create command " + name + ".", exc);
            }
        }

        /**
         * Calls the command's own writeToStream. An IOException it throws is rethrown unchanged;
         * any other failure becomes a RuntimeException naming the command.
         */
        public void writeToStream(DataOutputStream dos) throws IOException {
            try {
                writeToStreamMethod.invoke(command, new Object[] { dos });
            } catch (InvocationTargetException ite) {
                Throwable cause = ite.getCause();
                if (cause instanceof IOException) throw (IOException)cause;
                throw new RuntimeException("Cannot write command " + name + " to stream.", cause);
            } catch (IllegalAccessException exc) {
                throw new RuntimeException(exc);
            }
        }
    }


    // ********** Command streams **********

    private static class CommandStream extends OutputStream {

        /**
         * The delegate's shared lock, held so that file appends and size updates from different
         * VMs do not interleave.
         */
        private final SharedLock lock;
        private final FileOutputStream fos;
        private final MutableLong size;
        private final byte[] oneByte;

        CommandStream(VmcProfiling run) throws IOException {
            this.lock = run.manager.lock;
            // Opened in append mode, so every VM's stream adds to the end of the same file.
            this.fos = new FileOutputStream(run.shared.getCommandsFileName(), true);  // append = true
            this.size = run.shared.commandStreamSize;
            this.oneByte = new byte[1];
        }

        /**
         * Sends single bytes through the array path; synchronized because oneByte is reused across
         * calls.
         */
        public synchronized void write(int b) throws IOException {
            oneByte[0] = (byte)b;
            write(oneByte, 0, 1);
        }

        public void write(byte[] b) throws IOException {
            write(b, 0, b.length);
        }

        /**
         * The append and the size increase happen in one locked step, so commandStreamSize counts
         * exactly the bytes handed to the file. Example: writing 20 bytes after 100 raises the
         * size to 120, the end position that Local copies up to.
         */
        public void write(final byte[] b, final int off, final int len) throws IOException {
            try {
                lock.executeLockedWithException(new SharedLock.RunnableWithException() {
                    public Object run(Object[] args) throws IOException {
                        fos.write(b, off, len);
                        size.set(size.get() + len);
                        return null;
                    }
                });
            } catch (IOException exc) {
                throw exc;
            } catch (Exception exc) {
                throw new RuntimeException(exc);  // Should not happen.
            }
        }

        public void flush() throws IOException {
            fos.flush();
        }

        public void close() throws IOException {
            fos.close();
        }

    }

    /**
     * Per-VM reader side of a started run: it reads the command file from its start and forwards
     * those bytes, plus enable, flush, disable and stop commands, into this VM's profiling stream.
     */
    private static class Local {

        private final FileInputStream fis;
        private final MutableLong fisSize;
        private final DataOutputStream dos;

        /**
         * Command-file bytes already copied into dos. It starts at 0, so a new Local replays all
         * earlier commands first.
         */
        private long dosMark;
        /**
         * Set when an enable command is written and cleared on disable, so enable and disable are
         * never sent twice in a row.
         */
        private boolean enabled;

        Local(Shared shared) throws IOException {
            // The command file is opened before the profiling output is started.
            fis = new FileInputStream(shared.getCommandsFileName());
            fisSize = shared.commandStreamSize;
            // The file name includes VmInfo.encode(), so each VM writes its own file in the run
            // directory.
            String fileName = shared.directory + File.separator + OUTPUT_FILE_PREFIX + VmInfo.encode() + OUTPUT_FILE_EXTENSION;
            // Profiling output starts as soon as the Local exists, and commands go into the stream
            // returned here.
            OutputStream profilingStream = VmProfiling.startProfiling(fileName);
            dos = new DataOutputStream(profilingStream);
        }

        /**
         * Copies bytes from the current read position up to the shared size, in chunks of at most
         * 4096. Example: size 10000 with dosMark 0 reads 4096, 4096 and 1808 bytes. An early end
         * of file stops the copy, and dosMark still advances to size.
         */
        void syncProfiling() throws IOException {
            long size = fisSize.get();
            long diff = size - dosMark;
            if (diff > 0) {  // not equal, in case something is wrong with the file
                byte[] buff = new byte[diff < 4096 ? (int)diff : 4096];
                do {
                    int read = fis.read(buff, 0, diff < buff.length ? (int)diff : buff.length);
                    if (read < 0) break;
                    dos.write(buff, 0, read);
                    diff -= read;
                } while (diff > 0);
                dosMark = size;
                dos.flush();
            }
        }

        void flushProfiling() throws IOException {
            if (enabled) {
                Command.Flush.writeToStream(dos);
                dos.flush();
            }
        }

        void enableProfiling() throws IOException {
            if (!enabled) {
                Command.Enable.writeToStream(dos);
                dos.flush();
                enabled = true;
            }
        }

        /**
         * Writes a disable and then a flush command, in that order, only when output is currently
         * enabled.
         */
        void disableProfiling() throws IOException {
            if (enabled) {
                Command.Disable.writeToStream(dos);
                Command.Flush.writeToStream(dos);
                dos.flush();
                enabled = false;
            }
        }

        /**
         * Sends stop whatever the enabled flag says, then closes dos; the Local is not used
         * afterwards.
         */
        void stopProfiling() throws IOException {
            Command.Stop.writeToStream(dos);
            dos.flush();
            dos.close();
        }

    }


    // ********** Other helper methods **********

    // Returns the client and the user name of the current user.
    private static String[] whoAmI() {
        // Usr.getMyUsrInfo(null) supplies the current user, and both values are trimmed before
        // they become the run's creator.
        UsrInfo info = Usr.getMyUsrInfo(null);
        return new String[] { info.client.trim(), info.name.trim() };
    }



    // ********** Constructor **********

    VmcProfiling(DelegateImpl manager, Shared shared) {
        // Only the delegate builds wrappers. Each VM holds its own wrapper over the same shared
        // record, and stream and local start out null.
        this.manager = manager;
        this.shared = shared;
    }


    // ********** VmcProfiling methods **********

    public int getId() {
        return shared.id;
    }

    public String getDirectory() {
        return shared.directory;
    }

    public String[] getCreator() {
        return shared.creator;
    }

    public long getCreationTime() {
        return shared.creationTime;
    }

    public String getName() {
        return shared.name;
    }

    /**
     * Returns null once the run is destroyed; otherwise it returns this wrapper's single
     * CommandStream on the command file, opened on first use.
     */
    public synchronized OutputStream getOutputStream() throws IOException {
        if (shared.state.get() == Shared.STATE_DESTROYED) return null;
        if (stream == null) {
            stream = new CommandStream(this);
        }
        return stream;
    }

    public void setFilter(Filter f) {
        shared.setFilter(f);
    }

    public Filter getFilter() {
        return shared.getFilter();
    }

    /**
     * The state change is made under the shared lock, and a destroyed run is never restarted.
     * Other VMs act on the change at their next syncProfiling call.
     */
    public synchronized void start() {
        manager.lock.executeLocked(new Runnable() {
            public void run() {
                if (shared.state.get() != Shared.STATE_DESTROYED) {
                    shared.state.set(Shared.STATE_STARTED);
                }
            }
        });
    }
    
    public synchronized void stop() {
        manager.lock.executeLocked(new Runnable() {
            public void run() {
                if (shared.state.get() != Shared.STATE_DESTROYED) {
                    shared.state.set(Shared.STATE_STOPPED);
                }
            }
        });
    }
    
    /**
     * Closes this VM's stream and Local first, then marks the run destroyed through the delegate,
     * which also updates the shared count and list.
     */
    public synchronized void destroy() {
        if (local != null) {
            // Try to have all run objects collected:
            System.gc();
        }
        close();
        manager.destroyProfiling(this);
    }
    

    //*****************************************************************************************************
    // Helper methods specific to this (VmcProfiling) implementation
    //*****************************************************************************************************

    private void close() {
        // Can be called more than once: each part is closed only if present and then cleared, and
        // close errors are ignored.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException exc) {
                // ignore
            }
            stream = null;
        }
        if (local != null) {
            try {
                local.stopProfiling();
            } catch (IOException exc) {
                // ignore
            }
            local = null;
        }
    }

    
    /**
     * Applies the shared state to this VM. Stopped disables output but keeps the Local open;
     * started creates the Local on first acceptance, copies pending commands and enables output. A
     * started run that the filter rejects is left unchanged. Returns false only when the wrapper
     * has closed itself and must be dropped.
     */
    private boolean sync(Filter state) throws IOException {
        
        switch (shared.state.get()) {
    
        case Shared.STATE_DESTROYED:
            // Our manager must destroy us.
            close();  // if needed
            return false;
    
        case Shared.STATE_STOPPED:
            if (local != null) {
                local.disableProfiling();
            }
            break;
            
        case Shared.STATE_STARTED:
            if (shared.filter.accept(state)) {
                if (local == null) {
                    local = new Local(shared);
                }
                // Pending commands are copied before the enable command is sent, so they come
                // first in the stream.
                local.syncProfiling();
                local.enableProfiling();
            }
            break;
            
        default:
            // Unknown state: close and let the manager drop us.
            close();
            return false;
        }
        
        return true;
    }
    
    /**
     * Like sync, but it never creates or enables output: destroyed closes the wrapper and returns
     * false, and any other state flushes an existing Local.
     */
    private boolean flush() throws IOException {
        
        switch (shared.state.get()) {
    
        case Shared.STATE_DESTROYED:
            // Our manager must remove us from 'runs'.
            close();  // if needed
            return false;
    
        default:
            if (local != null) {
                local.flushProfiling();
            }
        }

        return true;
    }

}
