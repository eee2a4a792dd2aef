/*
 * Reads a software component archive (SCA) as nested zip streams, turns each contained .jar into
 * Deployable objects, checks them against the installed software component releases and the
 * kernel, and uploads or deletes them through the DB deployment interface. The work runs in two
 * kinds of pass. A pass with upload false builds deployablesMap, deployablesIndex and
 * dependencyMap. Later passes with upload true re-open the archive and act on the states set in
 * between. Dependency copies mirror the state of the physical object they stand for through
 * dependencyMap. Errors collect in a per-thread list and are written to the JCoTable messages when
 * a public call finishes.
 */
package com.sap.vmc.transport.impl;

import com.sap.conn.jco.JCoTable;
import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.krn.param.SapParam;
import com.sap.vmc.runtime.RuntimeInformation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

/**
 * One instance serves one archive path. deployArchive and reset are synchronized, while the
 * release caches and the kernel values are static and shared by every instance.
 */
public class SCADeployer {

    /**
     * Platform check passed
     */
    public static final int RC_PLATFORM_CHECK_OK = 0;

    /**
     * SAP release patch level mismatch
     */
    public static final int RC_SAPRELEASE_PATCH_MISMATCH = 1;

    /**
     * Kernel patch level mismatch
     */
    public static final int RC_KERNEL_PATCH_MISMATCH = 2;

    /**
     * Wrong software component release installed
     */
    public static final int RC_WRONG_SOFTWARE_COMPONENT_RELEASE = 3;

    /**
     * None of the minimal kernel releases is matching
     */
    public static final int RC_KERNEL_PATCH_LIST_MISMATCH = 4;

    /**
     * Error occurred while trying to check platform matching
     */
    public static final int RC_PLATFORM_CHECK_ERROR = 5;

    /**
     * One or more software components needed for deployment are not installed.
     */
    public static final int RC_SOFTWARE_COMPONENT_NOT_INSTALLED = 6;

    /**
     * When true, the constructor creates no logger and accepts a null DB; main sets it before
     * building its instance.
     */
    public static boolean test = false;

    public static final String CATEGORY_DEPLOYMENT = "Deployment";

    /**
     * Message class passed to the LogManager and used when the constructor logs a null DB
     * interface.
     */
    private static final String MSG_CLASS = "VMC_DEPLOYMENT";

    /**
     * Inner archive entries named exactly this or RUNTIME_PPA are opened as nested archives
     * holding the .jar files; any other inner name is skipped.
     */
    private static final String PUBLIC_PPA = "default.ppa";

    private static final String RUNTIME_PPA = "assembly.ppa";

    /**
     * True when the profile parameter transport/systemtype is absent or equals SAP after trimming;
     * it sets the default of scSupportPackCheckActive for every instance.
     */
    private static final boolean isSapSystem;

    /**
     * Clear text for message 19; &1 is replaced by the archive path.
     */
    private static final String IO_ERROR_DEFAULT = "An error occured when trying to read the deployable object data from archive &1.";

    /**
     * Maps a development package to its software component, read from column DLVUNIT.
     */
    private static final String SQL_GET_SOFTWARE_COMPONENT = "SELECT dlvunit FROM TDEVC WHERE devclass=?";

    /**
     * Reads the release and extended release of a component; they become the release and support
     * pack of an SCReleaseInfo.
     */
    private static final String SQL_RELEASE_INFO = "SELECT release, extrelease FROM CVERS WHERE component=?";

    /**
     * Component name to SCReleaseInfo, static and so shared by all instances; only found rows are
     * stored, so a component without a row is queried again on every lookup.
     */
    private static Map scReleaseCache = new HashMap();

    /**
     * Development package to component name, filled the same way as scReleaseCache.
     */
    private static Map devPackageToSCCache = new HashMap();

    /**
     * -1 means not yet read; the first constructor parses it from the runtime system info and
     * later instances reuse it.
     */
    private static long kernelRelease = -1;

    /**
     * -1 means unknown; it stays -1 when the constructor gets null or a single blank, so a later
     * constructor given a number can still set it.
     */
    private static long kernelPatch = -1;

    /**
     * Opened lazily by getConnection and closed at the end of each public deployment or listing
     * call.
     */
    private Connection db = null;

    private DB deployerDB;

    private String archiveName;

    private LogManager logger;

    /**
     * Jar entry name to the Deployable array created from that jar in the listing pass; the upload
     * pass looks jars up here by the same name, so two jars with equal names share one slot.
     */
    private Map deployablesMap = null;

    /**
     * Flattened list of every Deployable from deployablesMap; null until a listing pass has run,
     * which getDeployables uses to decide whether to read the archive.
     */
    private Deployable[] deployablesArray;

    /**
     * Maps each Deployable to itself so that an equal dependency copy can be turned into the
     * physical object; removing a key, as control operation 1 does, excludes that object from
     * upload.
     */
    private Map deployablesIndex = null;

    /**
     * Physical Deployable to the list of dependency copies that other deployables hold for it;
     * used to push the physical object's state onto those copies.
     */
    private Map dependencyMap = null;

    /**
     * Per-thread error list; most entries go to the front.
     */
    private ErrorContainer errors;

    /**
     * When false, support package levels are not compared in the platform checks, only releases.
     */
    private boolean scSupportPackCheckActive;

    static {
        // Read once when the class loads, so a changed profile parameter has no effect on later
        // instances.
        String transportSystemType = SapParam.getValue("transport/systemtype");
        isSapSystem = transportSystemType == null ? true : "SAP".equals(transportSystemType.trim());
    }

    /**
     * @param deployer
     *            Interface to Deployment Database
     * @param scaName
     *            Name of SCA archive to be deployed.
     */
    public SCADeployer(DB deployer, String scaName, String sapKernelPatch) {
        // In test mode no logger exists, so the null check that would log through it is skipped as
        // well.
        if (!test) {
            logger = new LogManager(CATEGORY_DEPLOYMENT, SCADeployer.class.getPackage().getName(), MSG_CLASS);
            if (deployer == null) {
                IllegalArgumentException ex = new IllegalArgumentException();
                logger.getCategory().logThrowable(500, logger.getLocation(), MSG_CLASS, 1,
                        "Database Upload Interface can not be null!", ex);
                throw ex;
            }
        }
        deployerDB = deployer;
        archiveName = scaName;
        errors = new ErrorContainer();
        // Long.parseLong throws NumberFormatException if the release string is not numeric, which
        // aborts construction.
        if (kernelRelease < 0) {
            // we have to determine the kernel release and patch.
            String sKernelRelease = RuntimeInformation.getInstance().getSystemInfo().getKernelRelease();
            kernelRelease = Long.parseLong(sKernelRelease);
        }
        if (kernelPatch < 0) {
            // determination of kernel patch was not done yet
            if (sapKernelPatch == null || sapKernelPatch.equals(" ")) {
                // A null or single-blank patch keeps the sentinel, so later kernel checks compare
                // against -1: any required patch of 0 or more then fails the plain patch
                // comparison.
                kernelPatch = -1;
            } else {
                kernelPatch = Long.parseLong(sapKernelPatch);
            }
        }
        // SAP systems skip the support package comparison unless setScSupportPackageCheckActive
        // turns it on after construction.
        if (isSapSystem) {
            scSupportPackCheckActive = false;
        } else {
            scSupportPackCheckActive = true;
        }
    }

    /**
     * Runs a whole deployment: a listing pass builds the maps, deploymentControl adjusts states,
     * preProcessDependencies checks versions and dependencies, then upload passes repeat while any
     * work item is still in state N, B or F. Returns the deployables still in the index with their
     * final states, or an empty array when the archive cannot be read or an IOException occurs;
     * stored errors are logged in the finally block either way.
     */
    public synchronized Deployable[] deployArchive(String user, DeploymentControl[] deploymentControl, JCoTable messages) {
        // Clears errors and maps from a previous call so that states from an earlier run cannot
        // leak into this one.
        reset();
        JarInputStream zIn = null;
        try {
            // Phase 1: Get deployables, build dependency tree.
            if (archiveName == null) {
                // archive name not settled ==> nothing to deploy
                logger.log(messages, 500, "E", 2, "Name of the SCA to process is unknown. Nothing to deploy.", null);
                return new Deployable[0];
            }
            // A null stream means getJarInputStream has already logged the reason.
            zIn = getJarInputStream(messages);
            if (zIn == null) {
                // impossible to read archive content
                return new Deployable[0];
            }
            try {
                processDeployablesFromArchive(user, zIn, false);
                zIn.close();
            } catch (IOException e) {
                logThrowable(e, messages);
                return new Deployable[0];
            }
            if (deployablesArray == null) {
                // nothing to deploy.
                return new Deployable[0];
            }
            // modify deployment data according to deploymentControl:
            if (deploymentControl != null) {
                modifyDeploymentIndex(deploymentControl);
            }
            // The work list holds forced deployables, deployables that failed a check and
            // deployables that passed; non-forced objects removed from the index are left out.
            Deployable[] deployArray = preProcessDependencies(messages);
            // Phase 2: Process actual upload
            while (objectsToDeploy(deployArray)) {
                // A JarInputStream reads forward only, so each upload pass re-opens the file from
                // the start.
                zIn = getJarInputStream(messages);
                if (zIn == null) {
                    // impossible to read archive content
                    return new Deployable[0];
                }
                try {
                    // With upload true the pass relies on deployablesMap from the listing pass and
                    // acts only on deployables still in the index.
                    processDeployablesFromArchive(user, zIn, true);
                    zIn.close();
                } catch (IOException e) {
                    logThrowable(e, messages);
                    return new Deployable[0];
                }
            }
            // Objects removed from the index by control operation 1 are not returned.
            return (Deployable[]) deployablesIndex.values().toArray(new Deployable[deployablesIndex.size()]);
        } finally {
            // On the normal path the stream was already closed above; an IOException from this
            // second close is ignored.
            if (zIn != null) {
                try {
                    zIn.close();
                } catch (IOException e) {
                }
            }
            closeConnection();
            // Errors stored during the passes are written out here, also after an early return.
            ListIterator lIt = getErrorList();
            while (lIt.hasNext()) {
                logThrowable((Throwable) lIt.next(), messages);
            }
        }
    }

    /**
     * Lists the archive's deployables without uploading. The archive is read only when no listing
     * exists yet; then, if a DB interface was given, each deployable runs the platform and
     * dependency checks, which may set it to E. Returns an empty array when the archive cannot be
     * read or a check throws an IOException.
     */
    public Deployable[] getDeployables(JCoTable messages) {
        try {
            if (deployablesArray == null) {
                reset();
                JarInputStream zIn = null;
                try {
                    // Phase 1: Get deployables, build dependency tree.
                    zIn = getJarInputStream(messages);
                    if (zIn == null) {
                        // impossible to read archive content
                        return new Deployable[0];
                    }
                    // A null user is passed because the listing pass uploads nothing.
                    processDeployablesFromArchive(null, zIn, false);
                } catch (IOException e) {
                    logThrowable(e, messages);
                    return new Deployable[0];
                } finally {
                    if (zIn != null) {
                        // archive name is settled
                        try {
                            zIn.close();
                        } catch (IOException e) {
                        }
                        ListIterator lIt = getErrorList();
                        while (lIt.hasNext()) {
                            logThrowable((Throwable) lIt.next(), messages);
                        }
                    }
                }
            }
            // In test mode the DB is null, so the database-backed checks are skipped and the raw
            // listing is returned.
            if (deployerDB != null) {
                // updating state according to system.
                for (int i = 0; i < deployablesArray.length; i++) {
                    // Deployables already in error are not checked again.
                    if (deployablesArray[i].getState() == 'E') {
                        continue;
                    }
                    try {
                        if (!checkVersion(deployablesArray[i], messages)) {
                            // some kind of error occurred
                        }
                    } catch (IOException e) {
                        // Unrecoverable error: If this occurs, error will be common to multiple deployables, so just stop.
                        logThrowable(e, messages);
                        return new Deployable[0];
                    }
                }
            }
            return deployablesArray;
        } finally {
            closeConnection();
            ListIterator lIt = getErrorList();
            while (lIt.hasNext()) {
                logThrowable((Throwable) lIt.next(), messages);
            }
        }
    }

    /**
     * Iterates over the calling thread's list only, since ErrorContainer is thread-local.
     */
    public ListIterator getErrorList() {
        return ((LinkedList) errors.get()).listIterator();
    }

    public void setScSupportPackageCheckActive(boolean checkActive) {
        scSupportPackCheckActive = checkActive;
    }

    /**
     * Setting deployablesArray to null forces the next getDeployables call to re-read the archive.
     */
    public synchronized void reset() {
        resetErrorContainer();
        deployablesMap = new HashMap(20);
        dependencyMap = new HashMap(20);
        deployablesArray = null;
        deployablesIndex = null;
    }

    /**
     * Opens the archive file; the JarInputStream constructor already reads the manifest, which is
     * where an IOException other than a missing file comes from. Returns null after logging
     * message 4 or 19.
     */
    private JarInputStream getJarInputStream(JCoTable messages) {
        try {
            JarInputStream zIn = new JarInputStream(new FileInputStream(archiveName));
            return zIn;
        } catch (FileNotFoundException e2) {
            logger.logThrowable(messages, 4, "File &1 not found. Deployment has been aborted.",
                    new String[] { archiveName }, e2);
            return null;
        } catch (IOException e) {
            logger.logThrowable(messages, 19, IO_ERROR_DEFAULT, new String[] { archiveName }, e);
            return null;
        }
    }

    private void resetErrorContainer() {
        errors.reset();
    }

    // evaluate if there is at least one deployable that may be uploaded
    private boolean objectsToDeploy(Deployable[] work) {
        if (work == null) { // nothing to do => get out
            return false;
        }
        for (int i = 0; i < work.length; i++) {
            if (shouldDeploy(work[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * States N, B and F count as pending; an upload sets I, a deletion D and a failure E, so a
     * processed object is not picked up again.
     */
    private boolean shouldDeploy(Deployable deployable) {
        char currentState = deployable.getState();
        if (currentState == 'N' || currentState == 'B' || currentState == 'F') {
            return true;
        }
        return false;
    }

    /**
     * Decides for each deployable whether it may be uploaded and builds the work list for the
     * upload passes. Forced deployables force their dependencies too, and objects missing from the
     * index are skipped. Objects failing checkVersion or already in E are logged with message 21.
     * For the rest each dependency copy is compared with the physical object in the archive, and
     * after each decision updateDependencyMap pushes the new state to that object's copies.
     */
    private Deployable[] preProcessDependencies(JCoTable messages) {
        LinkedList workList = new LinkedList();
        for (int i = 0; i < deployablesArray.length; i++) {
            try {
                // A forced deployable skips the version and dependency checks entirely.
                if (deployablesArray[i].getState() == 'F') {
                    forceDependencyDeployment(deployablesArray[i]);
                    workList.add(deployablesArray[i]);
                    updateDependencyMap(deployablesArray[i]);
                    continue;
                }
                // The index is keyed by the deployable itself, so this is false for objects
                // removed by control operation 1.
                if (!deployablesIndex.containsKey(deployablesArray[i])) {
                    // Deployables without key are marked as deployable already.
                    // State of objects without key is irrelevant for dependency tree.
                    continue;
                }
                // checkPlatformMatching sets E itself on a mismatch; the second test also catches
                // an E set while reading the dependency header, for which checkVersion still
                // returns true.
                if (!checkVersion(deployablesArray[i], messages) || deployablesArray[i].getState() == 'E') {
                    logger.log(messages, 500, "E", 21,
                            "Incompatible version of object &1, component &2. Only manual deployment possible!", new String[] {
                                    deployablesArray[i].getName(), deployablesArray[i].getComponentName() });
                    // some kind of error occurred
                    workList.add(deployablesArray[i]);
                    // all dependencies must be set to I
                    updateDependencyMap(deployablesArray[i]);
                    continue;
                }
            } catch (IOException e) {
                // Unrecoverable error: If this occurs, error will be common to multiple deployables, so just stop.
                logThrowable(e, messages);
                return new Deployable[0];
            }
            ListIterator lIt = null;
            try {
                LinkedList dependencyList = getDependenciesFromDeployable(deployablesArray[i], messages);
                if (dependencyList != null) {
                    lIt = dependencyList.listIterator();
                } else {
                    lIt = (new LinkedList()).listIterator();
                }
            } catch (IOException e) {
                // Unrecoverable error: If this occurs, error will be common to multiple deployables, so just stop.
                logThrowable(e, messages);
                return new Deployable[0];
            }
            while (lIt.hasNext()) {
                Deployable required = (Deployable) lIt.next();
                // Looks up the physical object in this archive that equals the dependency copy.
                Deployable toDeploy = (Deployable) deployablesIndex.get(required);
                if (toDeploy != null) {
                    // Only a physical object still in state N is paired; one in another state
                    // keeps it, and the copy is then judged below by its own current state.
                    if (toDeploy.getState() == 'N') {
                        // Example: A requires B and B is in the archive in state N with a matching
                        // version; both become B, and whether A uploads is decided in the upload
                        // pass.
                        if (toDeploy.isMatching(required)) {
                            // Found new version in the same archive => mark object as possible dependent decision
                            // for dependencies will be made during processing phase
                            toDeploy.setState('B');
                            deployablesArray[i].setState('B');
                        } else {
                            // Version in the same archive doesn't match version declared in parent
                            // => mark object as invalid
                           required.setState('E');
                        }
                    }
                } else {
                    // not found in SCA
                    if (required.getState() != 'I') {
                        // incompatible or old version
                        required.setState('E');
                    }
                }
                if (required.getState() == 'E') {
                    deployablesArray[i].setState('E');
                    // error message: Object x requires another version of object y.
                    storeThrowable(new DependencyException(required, deployablesArray[i], 501, null), false);
                    break;
                }
            }
            // Every deployable reaching here is added, including ones just set to E, so their
            // copies receive that state through updateDependencyMap.
            workList.add(deployablesArray[i]);
            updateDependencyMap(deployablesArray[i]);
        }
        return (Deployable[]) workList.toArray(new Deployable[workList.size()]);
    }

    /**
     * Marks every dependency copy of a forced deployable as F; it passes null as messages, and any
     * exception just ends the marking.
     */
    private void forceDependencyDeployment(Deployable deployable) {
        try {
            LinkedList dependencyList = getDependenciesFromDeployable(deployable, null);
            ListIterator lIt = null;
            if (dependencyList != null) {
                lIt = dependencyList.listIterator();
            } else {
                lIt = (new LinkedList()).listIterator();
            }
            while (lIt.hasNext()) {
                Deployable required = (Deployable) lIt.next();
                required.setState('F');
            }
        } catch (Exception e) {
            // do nothing in case of exception
            return;
        }
    }

    // download contents of SCA -- either list the content of the archive, or actually deploy the deployable objects.
    private void processDeployablesFromArchive(String user, JarInputStream zIn, boolean upload) throws IOException {
        // Walks three nested archive levels: outer entries whose names end in zip or ZIP, inside
        // them the two ppa entries, and inside those the .jar files handled by processJarsInEntry.
        for (ZipEntry dcia = zIn.getNextEntry(); dcia != null; dcia = zIn.getNextEntry()) {
            // The suffix test has no dot, so any name ending in those letters counts.
            if (!dcia.isDirectory() && (dcia.getName().endsWith("zip") || dcia.getName().endsWith("ZIP"))) { // file
                // found
                JarInputStream dciaIn;
                ZipEntry dciaEntry;
                try {
                    // The nested stream reads from the outer stream's current entry and is never
                    // closed, since closing it would close the outer stream too; the next
                    // getNextEntry on the outer stream skips whatever was left unread.
                    dciaIn = new JarInputStream(zIn);
                    dciaEntry = null;
                } catch (IOException e) {
                    storeThrowable(new SCAProcessingException(archiveName, dcia.getName(), e), false);
                    continue;
                }
                // An exception inside one outer entry is stored with the entry names reached so
                // far, and the walk continues with the next outer entry.
                try {
                    for (dciaEntry = dciaIn.getNextEntry(); dciaEntry != null; dciaEntry = dciaIn.getNextEntry()) {
                        if (!dciaEntry.isDirectory()
                                && (dciaEntry.getName().equals(PUBLIC_PPA) || dciaEntry.getName().equals(RUNTIME_PPA))) {
                            // inner DCIA contains deployable objects
                            JarInputStream ppaIn = new JarInputStream(dciaIn);
                            processJarsInEntry(user, ppaIn, upload);
                        }
                    }
                } catch (Exception e1) {
                    // store exception and go on with next file in zip/sda.
                    storeThrowable(new SCAProcessingException(archiveName, dcia.getName()
                            + (dciaEntry != null ? ": " + dciaEntry.getName() : ""), e1), false);
                }
            }
        }
        // Only the listing pass builds the array, index and dependency map; upload passes reuse
        // them.
        if (!upload) {
            // create maps and index from deployablesMap
            createMapsAndIndexes();
        }
    }

    /**
     * Flattens deployablesMap into deployablesArray, indexes each object by itself and builds the
     * dependency map; a header format error there is stored and leaves the dependency map partly
     * filled.
     */
    private void createMapsAndIndexes() throws IOException {
        LinkedList jars = new LinkedList();
        Iterator it = deployablesMap.values().iterator();
        while (it.hasNext()) {
            Deployable[] deployablesForEntry = (Deployable[]) it.next();
            for (int i = 0; i < deployablesForEntry.length; i++) {
                jars.add(deployablesForEntry[i]);
            }
        }
        deployablesArray = (Deployable[]) jars.toArray(new Deployable[deployablesMap.size()]);
        // create index map
        deployablesIndex = new HashMap(2 * deployablesArray.length);
        for (int j = 0; j < deployablesArray.length; j++) {
            deployablesIndex.put(deployablesArray[j], deployablesArray[j]);
        }
        try {
            createDependencyMap(deployablesArray);
        } catch (DeployableHeaderFormatException e) {
            storeThrowable(new SCAProcessingException(archiveName, null, e), false);
        }
    }

    // download contents of SDA; if upload is false, just list the already deployed deployables,
    // otherwise deploy deployables not yet installed.
    private void processJarsInEntry(String user, ZipInputStream zIn, boolean upload) throws IOException {
        // The upload pass needs the names and arrays stored by the listing pass; an empty map
        // means that pass did not run or found no jars.
        if (upload && deployablesMap.size() == 0) {
            throw new IOException("Wrong pass sequence! First preprocess archive with upload=false.");
        }
        for (ZipEntry entry = zIn.getNextEntry(); entry != null; entry = zIn.getNextEntry()) {
            if (!entry.isDirectory() && (entry.getName().endsWith(".jar") || entry.getName().endsWith(".JAR"))) {
                Deployable[] deployables = null;
                CachedJarInputStream cachedIn = null;
                try {
                    // One cached stream per jar entry: the listing pass builds deployables from
                    // it, and the upload pass hands the same stream to every deployable of that
                    // entry.
                    cachedIn = new CachedJarInputStream(zIn);
                    if (!upload) {
                        deployables = Deployable.createDeployable(cachedIn);
                        deployablesMap.put(entry.getName(), deployables);
                    } else {
                        deployables = (Deployable[]) deployablesMap.get(entry.getName());
                        if (deployables != null) {
                            for (int i = 0; i < deployables.length; i++) {
                                // Deployables removed from the index by control operation 1 are
                                // left untouched.
                                if (deployablesIndex.containsKey(deployables[i])) {
                                    // deployable is uploadable
                                    if (deployables[i].getState() == 'E') {
                                        continue;
                                    }
                                    // Forced deployables skip this dependency check.
                                    if (deployables[i].getState() != 'F') {
                                        // before we deploy the dependencies, check if all of them are ok
                                        ListIterator lIt = deployables[i].getDependencies().listIterator();
                                        while (lIt.hasNext()) {
                                            Deployable required = (Deployable) lIt.next();
                                            // && binds tighter than ||, so a copy in N blocks only
                                            // a dependent that is itself in B, while E, V or D
                                            // block any dependent. Example: a dependent in N with
                                            // a copy in N passes; a dependent in B with that copy
                                            // fails.
                                            if (required.getState() == 'E'
                                                    || required.getState() == 'V'
                                                    || required.getState() == 'D'
                                                    || required.getState() == 'N'
                                                    && deployables[i].getState() == 'B') {
                                                // at least one of the dependencies would not be deployed
                                                deployables[i].setState('E');
                                                updateDependencyMap(deployables[i]);
                                                // error message: Object x requires another version of object y.
                                                storeThrowable(
                                                        new DependencyException(required, deployables[i], 501, null), false);
                                                break;
                                            }
                                        }
                                    }
                                    // A deployable just set to E still reaches this block but
                                    // takes the else branch and is skipped.
                                    try {
                                        DB.Deployment transaction = deployerDB.startDeployment(user);
                                        char stateAfterDeployment = '\0';
                                        // Pending states upload the cached jar, V deletes what is
                                        // installed, and every other state leaves the entry alone.
                                        if (shouldDeploy(deployables[i])) {
                                            deployables[i].upload(transaction, cachedIn);
                                            stateAfterDeployment = 'I';
                                        } else if (deployables[i].getState() == 'V') {
                                            deployables[i].deleteInstalled(transaction);
                                            stateAfterDeployment = 'D';
                                        } else {
                                            // nothing to do for this entry
                                            continue;
                                        }
                                        // The state changes only after a successful commit; a
                                        // failing commit throws into the catch block, which sets
                                        // E.
                                        transaction.commit();
                                        deployables[i].setState(stateAfterDeployment);
                                    } catch (Exception ex) {
                                        deployables[i].setState('E');
                                        updateDependencyMap(deployables[i]);
                                        // Builds jar entry/component/name to identify the failing
                                        // object in the wrapped exception.
                                        String logicalResourceName = new StringBuffer(1024).append(entry.getName()).append("/")
                                                .append(deployables[i].getComponentName()).append("/")
                                                .append(deployables[i].getName()).substring(0);
                                        if (ex instanceof DeploymentException) {
                                            storeThrowable(ex, false);
                                        } else {
                                            storeThrowable(new SCAProcessingException(archiveName, logicalResourceName, ex),
                                                    false);
                                        }
                                        continue;
                                    }
                                    updateDependencyMap(deployables[i]);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures of the jar entry itself, such as while creating its deployables,
                    // are stored, and the loop moves to the next entry.
                    if (e instanceof DeploymentException) {
                        storeThrowable(e, false);
                    } else {
                        storeThrowable(new SCAProcessingException(archiveName, entry.getName(), e), false);
                    }
                }
            }
        }
    }

    /**
     * Groups every dependency copy under the physical deployable in this archive that equals it;
     * copies of objects outside the archive get no entry.
     */
    private void createDependencyMap(Deployable[] deployables) throws IOException, DeployableHeaderFormatException {
        for (int i = 0; i < deployables.length; i++) {
            LinkedList required = getDependenciesFromDeployable(deployables[i], null);
            ListIterator lIt = null;
            if (required != null) {
                lIt = required.listIterator();
            } else {
                lIt = (new LinkedList()).listIterator();
            }
            while (lIt.hasNext()) {
                Deployable singleRequired = (Deployable) lIt.next();
                // The map is keyed by the physical object and a lookup with an equal copy finds
                // that entry; for the first copy the key is taken from the index.
                LinkedList requiredCopies = (LinkedList) dependencyMap.get(singleRequired);
                if (requiredCopies == null) {
                    Deployable physical = (Deployable) deployablesIndex.get(singleRequired);
                    if (physical == null) {
                        continue; // dependee not in archive, skip it
                    }
                    requiredCopies = new LinkedList();
                    dependencyMap.put(physical, requiredCopies);
                }
                requiredCopies.add(singleRequired); // update list
            }
        }
    }

    // update all copies of deployable referenced as dependencies of other objects
    // @param deployable object that has the state information
    private void updateDependencyMap(Deployable deployable) {
        LinkedList requiredList = (LinkedList) dependencyMap.get(deployable);
        if (requiredList == null) {
            return;
        }
        ListIterator lIt = requiredList.listIterator();
        while (lIt.hasNext()) {
            Deployable required = (Deployable) lIt.next();
            if (!deployablesIndex.containsKey(deployable) || required.getState() == 'I'
                    || required.getState() == 'E') {
                required.setState('I');
            } else {
                required.setState(deployable.getState());
            }
        }
    }

    /**
     * Applies the caller's control entries, matched by component and object name: operation 1
     * removes the deployable from the index, 2 sets F, 3 sets V, and other values change nothing.
     * The change is then pushed to that deployable's copies; after a removal they all become I.
     */
    private void modifyDeploymentIndex(DeploymentControl[] control) {
        for (int i = 0; i < control.length; i++) {
            Deployable deployable = null;
            for (int k = 0; k < deployablesArray.length; k++) {
                if (deployablesArray[k].getComponentName().equals(control[i].getComponentName())
                        && deployablesArray[k].getName().equals(control[i].getObjectName())) {
                    int operation = control[i].getOperation();
                    if (operation == 1) {
                        deployable = (Deployable) deployablesIndex.remove(deployablesArray[k]);
                    } else if (operation == 2) {
                        deployablesArray[k].setState('F');
                        deployable = deployablesArray[k];
                    } else if (operation == 3) {
                        deployablesArray[k].setState('V');
                        deployable = deployablesArray[k];
                    }
                }
            }
            if (deployable != null) {
                updateDependencyMap(deployable);
            }
        }
    }

    /**
     * Logs the throwable and then each cause down the chain, so wrapped SQL or IO errors appear as
     * separate messages.
     */
    private void logThrowable(Throwable e, JCoTable messages) {
        logSingleThrowable(e, messages, false);
        Throwable nestedThrowable = e.getCause();
        while (nestedThrowable != null) {
            logSingleThrowable(nestedThrowable, messages, true);
            nestedThrowable = nestedThrowable.getCause();
        }
    }
    
    /**
     * A DeploymentException carries its own message ID and number; other throwables use message 33
     * when nested and 10 at top level.
     */
    private void logSingleThrowable(Throwable e, JCoTable messages, boolean nested) {
        if (e instanceof DeploymentException) {
            logSingleDeploymentException((DeploymentException) e, messages);
        } else if (nested) {
            logger.logThrowable(messages, 33, "Extract from the nested exception &1: &2", new String[] { e.getClass().getName(), e.getMessage() }, e);
        } else {
            logger.logThrowable(messages, 10, "An error occurred while processing the Software Component Archive &1", new String[] { archiveName }, e);
        }
    }

    private void logSingleDeploymentException(DeploymentException e, JCoTable messages) {
        logger.logThrowable(messages, e.getMessageID(), e.getMessageNumber(), e.getClearText(), e.getMessageParameters(), e);
    }

    /**
     * append false puts the throwable at the head, so those errors are logged newest first; append
     * true, used for SQL errors, puts it at the tail.
     */
    private void storeThrowable(Throwable th, boolean append) {
        LinkedList errorList = (LinkedList) errors.get();
        if (append) {
            errorList.addLast(th);
        } else {
            errorList.addFirst(th);
        }
    }

    /**
     * Returns the first failing RC_ code in this order: database error, release, support pack,
     * required software components, kernel. When the deployable's package has no known component,
     * the installed values are set to the required ones, so both version comparisons pass.
     */
    private int isMatchingPlatform(Deployable deployable) {
        long[] requiredRelease = Deployable.getLongVersion(deployable.getSapRelease());
        long[] requiredSupportPatchLevel = Deployable.getLongVersion(deployable.getSupportPack());
        SCReleaseInfo installedReleaseInfo = null;
        try {
          installedReleaseInfo = getSCReleaseInfoForPackage(deployable.getDevPackage());
        } catch (SQLException e) {
          storeThrowable(new SCAProcessingException(archiveName, deployable.getComponentName() + "/" + deployable.getName(), e), true);
          return RC_PLATFORM_CHECK_ERROR;
        }
        long[] installedRelease;
        long[] installedSupportPatchLevel;
        if (installedReleaseInfo == null) {
            // can't evaluate requirements because installed component is unknown
            installedRelease = requiredRelease;
            installedSupportPatchLevel = requiredSupportPatchLevel;
        } else {
            installedRelease = Deployable.getLongVersion(installedReleaseInfo.getSapRelease());
            installedSupportPatchLevel = Deployable.getLongVersion(installedReleaseInfo.getSupportPack());
        }
        int requiredPatch = deployable.getKernelPatchInt(); 

        int releaseCompare = Deployable.compareVersions(requiredRelease, installedRelease);
        if (releaseCompare != 0) {
            return RC_SAPRELEASE_PATCH_MISMATCH;
        }
        // Any difference, higher or lower, fails here, unlike the per-component check, which fails
        // only on a positive comparison.
        int supportPackCompare = scSupportPackCheckActive ? Deployable.compareVersions(requiredSupportPatchLevel,
                installedSupportPatchLevel) : 0;
        if (supportPackCompare != 0) {
            return RC_SAPRELEASE_PATCH_MISMATCH;
        }
        int scCheck = checkForRequiredSoftwareComponents(deployable);
        if (scCheck >= 0) {
            return RC_WRONG_SOFTWARE_COMPONENT_RELEASE;
        }
        if (scCheck == -2) {
            return RC_SOFTWARE_COMPONENT_NOT_INSTALLED;
        }
        // Without a kernel list only the patch level is compared. Example: required patch 120 with
        // kernelPatch 115 returns code 2, while 110 passes.
        long[][] requiredKernel = deployable.getKernelRelease();
        if (requiredKernel == null || requiredKernel.length == 0) {
            // no kernel release entries found, simply compare patch levels
            if (requiredPatch > kernelPatch) {
                return RC_KERNEL_PATCH_MISMATCH;
            }
        } else {
            if (!checkForRequiredKernels(requiredKernel)) {
                return RC_KERNEL_PATCH_LIST_MISMATCH;
            }
        }
        return RC_PLATFORM_CHECK_OK;
    }

    // returns -1 if all required components match, -2 if one is not installed,
    // otherwise the index of the first mismatching component
    private int checkForRequiredSoftwareComponents(Deployable deployable) {
        // If the package lookup fails, the error is stored and the own component stays null, so
        // every listed component is then checked against the database.
        ListIterator it = deployable.getRequiredSoftwareComponents().listIterator(0);
        String associatedSoftComponent = null;
        try {
            associatedSoftComponent = getSoftwareComponentForPackage(deployable.getDevPackage());
        } catch (SQLException e) {
            storeThrowable(e, true);
        }
        // j counts every listed entry, including the skipped own component, so a returned index
        // matches the position in the list. Example: list [own, X, Y] with X's release differing
        // returns 1.
        int j = 0;
        while (it.hasNext()) {
            Deployable.PlatformComponentInfo scInfo = (Deployable.PlatformComponentInfo) it.next();
            SCReleaseInfo installedSCInfo = null;
            try {
                if (!scInfo.getName().equals(associatedSoftComponent)) {
                    installedSCInfo = getSCReleaseInfoForComponent(scInfo.getName());
                    if (installedSCInfo == null) {
                        // A component without a CVERS row ends the check with -2 even if a later
                        // entry would mismatch.
                        return -2;
                    }
                } else { // the deployable's own component is not checked here
                    j++;
                    continue;
                }
            } catch (SQLException e) {
                storeThrowable(e, true);
                // A database error reports the current entry as the mismatching one.
                return j;
            }
            int releaseCompare = Deployable.compareVersions(Deployable.getLongVersion(scInfo.getRelease()), Deployable
                    .getLongVersion(installedSCInfo.getSapRelease()));
            if (releaseCompare != 0) { 
                return j;
            }
            int supportPackCompare = scSupportPackCheckActive ? Deployable.compareVersions(Deployable
                    .getLongVersion(scInfo.getPatchLevel()), Deployable.getLongVersion(installedSCInfo.getSupportPack()))
                    : 0;
            // A positive result fails; an equal or negative support pack comparison passes.
            if (supportPackCompare > 0) {
                return j;
            }
            j++;
        }
        return -1;
    }

    /**
     * True when any entry has exactly the running kernel release and a patch no higher than the
     * running patch. Example: entries [700, 50] and [710, 10] with release 710 and patch 12 match
     * on the second entry.
     */
    private boolean checkForRequiredKernels(long[][] requiredKernel) {
        for (int i = 0; i < requiredKernel.length; i++) {
            if (requiredKernel[i][0] == kernelRelease && requiredKernel[i][1] <= kernelPatch) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs isMatchingPlatform and, on any code other than OK, sets the deployable to E and logs a
     * message for that code; code 5 logs nothing here because its error was already stored.
     */
    private boolean checkPlatformMatching(Deployable deployable, JCoTable messages) {
        int rc = isMatchingPlatform(deployable);
        if (rc == RC_PLATFORM_CHECK_OK) {
            return true;
        }
        deployable.setState('E');
        if (rc == RC_SAPRELEASE_PATCH_MISMATCH) { // Error message: "Object &1/&2 requires software component release
                                                    // &3. Release &4 is installed instead."
            SCReleaseInfo installedRelease = null;
            try {
                installedRelease = getSCReleaseInfoForPackage(deployable.getDevPackage());
            } catch (SQLException e) {
                return false;
            }
            logger.log(messages, 500, "E", 26,
                    "Object &1/&2 requires software component release &3. Release &4 is installed instead.", new String[] {
                            deployable.getComponentName(), deployable.getName(),
                            deployable.getSapRelease() + "." + deployable.getSupportPack(),
                            installedRelease.getSapRelease() + "." + installedRelease.getSupportPack() });
            
        } else if (rc == RC_KERNEL_PATCH_MISMATCH) { // &1/&2 requires kernel patch level &3. Patch level &4 is installed
                                                        // instead.
            logger.log(messages, 500, "E", 25,
                    "Object &1/&2 requires kernel patch level &3. Patch level &4 is installed instead.", new String[] {
                            deployable.getComponentName(), deployable.getName(), deployable.getKernelPatch(),
                            Long.toString(kernelPatch) });
        } else if (rc == RC_KERNEL_PATCH_LIST_MISMATCH) { 
            // Builds release.patch pairs separated by ';' and drops the trailing separator.
            // Example: [[700, 50], [710, 10]] gives 700.50;710.10.
            StringBuffer bList = new StringBuffer(50);
            long[][] kernelList = deployable.getKernelRelease();
            for (int i = 0; i < kernelList.length; i++) {
                bList.append(Long.toString(kernelList[i][0])).append('.').append(Long.toString(kernelList[i][1])).append(
                        ';');
            }
            logger.log(messages, 500, "E", 30, "Object &1/&2 requires at least one of the kernel releases &3.",
                    new String[] { deployable.getComponentName(), deployable.getName(),
                            bList.substring(0, bList.length() - 1) });
        } else if (rc == RC_WRONG_SOFTWARE_COMPONENT_RELEASE) {
            logger
                    .log(
                            messages,
                            500,
                            "E",
                            31,
                            "At least one of the required software components &1 for object &2/&3 has wrong installed version.",
                            new String[] { getFormattedSCList(deployable), deployable.getComponentName(),
                                    deployable.getName() });
        } else if (rc == RC_SOFTWARE_COMPONENT_NOT_INSTALLED) {
            logger
                    .log(
                            messages,
                            500,
                            "E",
                            32,
                            "At least one of the required software components &1 for object &2/&3 is not installed.",
                            new String[] { getFormattedSCList(deployable), deployable.getComponentName(),
                                    deployable.getName() });
        }
        return false;
    }

    /**
     * Lists name:release.patchlevel for each required component; it is only called for codes 3 and
     * 6, which both need at least one listed component, so there is always a trailing ';' to drop.
     */
    private String getFormattedSCList(Deployable deployable) {
        LinkedList softComponents = deployable.getRequiredSoftwareComponents();
        StringBuffer bList = new StringBuffer(50);
        for (ListIterator it = softComponents.listIterator(); it.hasNext();) {
            Deployable.PlatformComponentInfo scInfo = (Deployable.PlatformComponentInfo) it.next();
            bList.append(scInfo.getName()).append(':').append(scInfo.getRelease()).append('.').append(
                    scInfo.getPatchLevel()).append(';');
        }
        return bList.substring(0, bList.length() - 1);
    }

    /**
     * Runs the platform check, then reads the dependency header so that a format error marks the
     * deployable E; the list is discarded and the result is true even then, so callers also test
     * for E.
     */
    private boolean checkVersion(Deployable deployable, JCoTable messages) throws IOException {
        if (!checkPlatformMatching(deployable, messages)) {
            // some kind of error occurred
            return false;
        }
        getDependenciesFromDeployable(deployable, messages);
        return true;
    }

    /**
     * The state is captured first so message 21 is logged only when getDependencies itself
     * switches the deployable to E. A header format error sets E, is stored, and makes the method
     * return null, which callers replace with an empty list.
     */
    private LinkedList getDependenciesFromDeployable(Deployable deployable, JCoTable messages) throws IOException {
        boolean logErrors = deployable.getState() != 'E';
        LinkedList result = null;
        try {
            result = deployable.getDependencies();
            if (logErrors && deployable.getState() == 'E') {
                logger.log(messages, 500, "E", 21, "Incompatible version of object &1, component &2. Only manual deployment possible!", new String[] {
                       deployable.getName(), deployable.getComponentName() });
            }
        } catch (DeployableHeaderFormatException e) {
            deployable.setState('E');
           storeThrowable(new SCAProcessingException(archiveName, deployable.getName(), e), false);
        }
        return result;
    }

    /**
     * Reuses the open connection for all lookups of one call; closeConnection drops it when the
     * public call ends.
     */
    private Connection getConnection() throws SQLException {
        if (db == null || db.isClosed()) {
            DataSource dataSource = JTSDataSource.getDataSource();
            if (dataSource == null) {
                throw new SQLException("No data source available.");
            }
            db = dataSource.getConnection();
        }
        return db;
    }

    private void closeConnection() {
        if (db != null) {
            try {
                db.close();
            } catch (SQLException e) {
            }
            db = null;
        }
    }

    /**
     * Returns null for a null package or when TDEVC has no row; only found values are cached.
     */
    private String getSoftwareComponentForPackage(String devPackage) throws SQLException {
        if (devPackage == null) {
            return null;
        }
        String softComponent = (String) devPackageToSCCache.get(devPackage);
        if (softComponent == null) {
            Connection conn = getConnection();
            PreparedStatement quiryTDEVC = conn.prepareStatement(SQL_GET_SOFTWARE_COMPONENT);
            quiryTDEVC.setString(1, devPackage);
            if (quiryTDEVC.execute()) {
                ResultSet resultTDEVC = quiryTDEVC.getResultSet();
                if (resultTDEVC.next()) {
                    softComponent = resultTDEVC.getString("DLVUNIT");
                    devPackageToSCCache.put(devPackage, softComponent);
                }
            }
        }
        return softComponent;
    }

    private SCReleaseInfo getSCReleaseInfoForPackage(String devPackage) throws SQLException {
        return getSCReleaseInfoForComponent(getSoftwareComponentForPackage(devPackage));
    }

    private SCReleaseInfo getSCReleaseInfoForComponent(String softComponent) throws SQLException {
        if (softComponent == null) {
            return null;
        }
        SCReleaseInfo relInfo;
        relInfo = (SCReleaseInfo) scReleaseCache.get(softComponent);
        if (relInfo == null) {
            // read data from OS db
            Connection conn = getConnection();
            PreparedStatement quiry = conn.prepareStatement(SQL_RELEASE_INFO);
            quiry.setString(1, softComponent);
            if (quiry.execute()) {
                ResultSet result = quiry.getResultSet();
                if (result.next()) {
                    // EXTRELEASE becomes the support pack compared in the platform checks.
                    relInfo = new SCReleaseInfo(result.getString("RELEASE"), result.getString("EXTRELEASE"));
                    scReleaseCache.put(softComponent, relInfo);
                }
            }
        }
        return relInfo;
    }

    /**
     * Each thread gets its own LinkedList from initialValue; set does nothing, so the list object
     * is never replaced, and reset only empties it.
     */
    private class ErrorContainer extends ThreadLocal {

        protected Object initialValue() {
            return new LinkedList();
        }

        public void set(Object value) {
        }

        void reset() {
            LinkedList lastErrors = (LinkedList) get();
            lastErrors.clear();
        }
    }

    /**
     * Holds the release and support pack read from CVERS for one component; instances live in the
     * static cache.
     */
    private class SCReleaseInfo {

        private String sapRelease;

        private String supportPack;

        SCReleaseInfo(String sapRelease, String supportPack) {
            this.sapRelease = sapRelease;
            this.supportPack = supportPack;
        }

        String getSapRelease() {
            return sapRelease;
        }

        String getSupportPack() {
            return supportPack;
        }
    }

    /**
     * Command-line listing: with test mode on and no DB, getDeployables only reads the archive at
     * args[0] and builds the dependency data; each deployable and its dependencies are printed,
     * followed by the stored errors.
     */
    public static void main(String[] args) {
        test = true;
        SCADeployer proc = new SCADeployer(null, args[0], null);
        Deployable[] list = null;
        try {
            list = proc.getDeployables(null);
            // print out the deployable objects in the "SC archive":
            System.out.println("Deployable objects:");
            for (int i = 0; i < list.length; i++) {
                printDeployableData(list[i], false);
                try {
                    LinkedList dependencies = list[i].getDependencies();
                    if (dependencies.size() > 0) {
                        System.out.println("\t\tdepends on:");
                    }
                    ListIterator l = dependencies.listIterator();
                    while (l.hasNext()) {
                        printDeployableData((Deployable) l.next(), true);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (DeployableHeaderFormatException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            ListIterator lIt = proc.getErrorList();
            while (lIt.hasNext()) {
                printThrowable((Throwable) lIt.next());
            }
        }
    }

    /**
     * Labels the object MODULE, CONFIGURATION with URL, application and custom or base flag, or
     * <UNKNOWN>.
     */
    private static void printDeployableData(Deployable deployable, boolean indent) {
        if (indent) {
            System.out.print("\t\t");
        }
        String type = "<UNKNOWN>";
        if (deployable instanceof DeployableModule) {
            type = "MODULE";
        } else if (deployable instanceof DeployableConfiguration) {
            DeployableConfiguration conf = (DeployableConfiguration) deployable;
            type = "\t\tCONFIGURATION\t" + conf.getUrl() + "; " + conf.getApplication() + "; "
                    + (conf.isCustom() ? "custom" : "base");
        }
        System.out.print(deployable.getComponentName() + ": " + deployable.getName() + ",\t" + type);
        System.out.println();
    }

    /**
     * Prints the throwable and, among its causes, only the DeployableHeaderFormatException ones.
     */
    private static void printThrowable(Throwable e) {
        printSingleThrowable(e);
        Throwable nested = e.getCause();
        while (nested != null) {
            if (nested instanceof DeployableHeaderFormatException) {
                printSingleThrowable(nested);
            }
            nested = nested.getCause();
        }
    }

    private static void printSingleThrowable(Throwable e) {
        if (e instanceof DeployableHeaderFormatException) {
            printSingleHeaderFormatException((DeployableHeaderFormatException) e);
        } else if (e instanceof SCAProcessingException) {
            printSingleSCAProcessingException((SCAProcessingException) e);
        } else {
            System.out.println("Unknown error occurred while processing the Software Component Archive");
        }

    }

    /**
     * In the unknown entity type and unknown reason branches a line is printed directly and
     * formattedMessage stays null.
     */
    private static void printSingleHeaderFormatException(DeployableHeaderFormatException e) {
        String formattedMessage = null;
        int reason = e.getReason();
        if (reason == DeployableHeaderFormatException.REASON_ATTRIBUTE_IS_MISSING) {
            formattedMessage = MessageFormatter.formatClearText(
                    "Error in deployment descriptor: Obligatory attribute &1 could not be found.",
                    new String[] { e.getAttributeName() });
        } else if (reason == DeployableHeaderFormatException.REASON_HEADER_DATA_IS_MISSING) {
            formattedMessage = MessageFormatter.formatClearText(
                    "Error in deployment descriptor: Data for category &1 are incomplete or missing.",
                    new String[] { e.getAttributeName() });
        } else if (reason == DeployableHeaderFormatException.REASON_PARSE_ERROR) {
            formattedMessage = MessageFormatter.formatClearText(
                    "A parse error occurred while trying to read data of property &1. Input string was: &2",
                    new String[] { e.getAttributeName(), e.getAttributeValue() });
        } else if (reason == DeployableHeaderFormatException.REASON_UNKNOWN_ENTITY_TYPE) {
            System.out.println("Unknown deployable type " + e.getAttributeValue());
        } else {
            System.out.println("Unknown error reason " + e.getReason());
        }
        System.out.println(formattedMessage);
    }

    private static void printSingleSCAProcessingException(SCAProcessingException e) {
        System.out.println(MessageFormatter.formatClearText("An error occurred while processing archive component &1.",
                new String[] { e.getEntryName() }));
    }

    // replaces the &n placeholders of a message text with the given arguments
    private static class MessageFormatter {

        /**
         * Splits the text at '&' plus any one character and interleaves the pieces with args,
         * padding each with a space. Example: "File &1 not found." with args [a] gives parts "File
         * " and " not found." and the result "File  a  not found. ". When the text ends with a
         * placeholder, split drops the trailing empty piece, so parts and args are equal in number
         * and the last arg is appended at the end.
         */
        static String formatClearText(String clearText, Object[] args) {
            StringBuffer buf = new StringBuffer(1024);
            String[] part = clearText.split("&.");
            int k = Math.min(part.length - 1, args.length);
            for (int i = 0; i < k; i++) {
                buf.append(part[i]).append(" ").append(args[i]).append(" ");
            }
            for (int i = k; i < part.length; i++) {
                buf.append(part[i]).append(" ");
            }
            if (part.length == args.length) {
                buf.append(args[args.length - 1]);
            }
            return buf.substring(0);
        }
    }

}
