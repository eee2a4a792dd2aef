/*
 * Serves components and bindings built from the latest row of each module number in
 * SVMCRT_MODULES, keeping the merged result as a Shared snapshot in a shared closure named after
 * the JDBC part, so that other processes can map the same data. getComponent and getBinding call
 * read(), which returns the mapped snapshot while it is flagged valid. Otherwise, under a shared
 * lock, readLocked queries either all modules or only newer ones, merges the rows into a copy and
 * publishes it as a new closure version. refresh() only clears the valid flag, so the next lookup
 * goes back to the database.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.Component;
import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.classload.impl.protocol.vmcdb.Stamp;
import com.sap.vmc.classload.impl.protocol.vmcdb.URLSpec;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.collection.DListItem;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves one repository URL and id; its synchronized methods serialize lookups and
 * the lazy preparation of statements on the single connection.
 */
public class ComponentRepositoryImpl implements ComponentRepository {


    static private final Tracer msTracer = TracerFactory.getTracer(ComponentRepositoryImpl.class);
    static private final Location LOC = Location.getLocation(ComponentRepositoryImpl.class);

    /**
     * For each module number, the subquery keeps only the row with the highest stamp. Ordering by
     * stamp and then number makes Shared.addModule apply older changes before newer ones, so the
     * last binding inserted for a name comes from the newest module.
     */
    static final private String msSqlModulesFirst = 
        "SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name, info "+
        "FROM SVMCRT_MODULES m "+
        "WHERE  stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE  m2.num = m.num) "+
        "ORDER BY  ModStamp,  ModNumber";

    /**
     * This variant has no info column; with it, readLocked fetches module info separately through
     * mModuleInfoHelper.mine instead of reading column five.
     */
    static final private String msSqlModulesFirstV1 = 
        "SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name "+
        "FROM SVMCRT_MODULES m "+
        "WHERE  stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE  m2.num = m.num) "+
        "ORDER BY  ModStamp,  ModNumber";



    // reads modules with stamp greater or equal than ?
    static final private String msSqlModulesNext = 
        "SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name, info "+
        "FROM SVMCRT_MODULES m "+
        "WHERE  stamp >= ? AND "+
        " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE  m2.num = m.num) "+
        "ORDER BY  ModStamp,  ModNumber";

    /**
     * Same as the query above, but without the info column, for databases where mDbVersion is 1.
     */
    static final private String msSqlModulesNextV1 = 
        "SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name "+
        "FROM SVMCRT_MODULES m "+
        "WHERE  stamp >= ? AND "+
        " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE  m2.num = m.num) "+
        "ORDER BY  ModStamp,  ModNumber";

    /**
     * Defaults to true. Boolean.valueOf treats any value other than a case-insensitive "true" as
     * false. This flag selects the strict "stamp > ?" queries and the hasChanged check in
     * readLocked.
     */
    static private boolean optimizedRefresh = Boolean.valueOf(System.getProperty("APP.BINDING.OPT_REFRESH", "true")).booleanValue();

    static {
        LOC.debugT("ComponentRepositoryImpl.init", "optimizedRefresh = "+optimizedRefresh);
    }


    /**
     * With ">" the rows at exactly the last seen mMaxStamp are not read again. With the ">="
     * queries those rows always come back, so every refresh builds a copy even when nothing
     * changed.
     */
    static final private String msSqlModulesNextOpt = 
        "SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name, info "+
        "FROM SVMCRT_MODULES m "+
        "WHERE  stamp > ? AND "+
        " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE  m2.num = m.num) "+
        "ORDER BY  ModStamp,  ModNumber";

    static final private String msSqlModulesNextV1Opt = 
        "SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name "+
        "FROM SVMCRT_MODULES m "+
        "WHERE  stamp > ? AND "+
        " stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2 WHERE  m2.num = m.num) "+
        "ORDER BY  ModStamp,  ModNumber";



    /**
     * Returns every row for one module number; isDeploymentRunning binds number 0.
     */
    private static final String msSqlModulesDummies = "SELECT stamp, comp_name, name "+
                                        "FROM SVMCRT_MODULES m "+
                                        "WHERE  num = ?";

    private final URL mUrl;
    private final int mId;
    private final String mClosurePrefix;
    private final String mComponentUrlPrefix;
    private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection mConnection;
    private final HandlerEx mUrlHandler;
    private final MappableSharedClosure mClosure;
    /**
     * Uses the same name as mClosure, so this lock guards the rebuilding of that closure across
     * processes.
     */
    private final SharedLock mLock;		
    /**
     * ModuleRep objects are made shared in this separate closure before they are linked into a
     * snapshot.
     */
    private final MappableSharedClosure mModuleClosure;
    private final ModuleRep.Info.Helper mModuleInfoHelper;
    /**
     * A value of 0 or less means unknown, so the first statement preparation probes it. A value of
     * 1 means no info column, and above 1 means the info column exists.
     */
    private int mDbVersion;
    /**
     * Prepared lazily by the getters below and reused for the lifetime of the instance.
     */
    private com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmModulesFirst;
    private com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmModulesNext;
    private com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmModulesDummies;

    public ComponentRepositoryImpl(URLSpec spec, int id) throws Exception {

        // Only a bare repository URL is accepted; a spec naming a component, module, resource or
        // query is rejected.
        if (spec.mComponent != null || spec.mModule != null || 
                spec.mResource != null || spec.mQuery != null) {
            throw new IllegalArgumentException();
        }

        mUrl = spec.mUrl;
        mId = id;

        String jdbc = spec.mNested;
        mClosurePrefix = Utility.getClosurePrefix(jdbc);
        // Component URLs are built as this prefix plus the component name. With a null JDBC part
        // the prefix is "vmcdb:|".
        mComponentUrlPrefix = "vmcdb:"+(jdbc == null ? "" : jdbc)+"|";
        mConnection = SQLUtil.getConnection(jdbc);
        mUrlHandler = new HandlerEx(mConnection);

        String closureName = mClosurePrefix+"state";
        mClosure = Utility.DOMAIN.getMappableSharedClosure(closureName);
        mLock = Utility.DOMAIN.getSharedLock(closureName);
        mModuleClosure = Utility.DOMAIN.getMappableSharedClosure(mClosurePrefix+"module");
        mModuleInfoHelper = new ModuleRep.Info.Helper(mConnection);
        mDbVersion = 0;

        LOC.debugT("ComponentRepositoryImpl()", "Created new instance for {0} {1} {2}", Args.set(mComponentUrlPrefix, mUrl, mId));
    }

    //
    // ComponentRepository Interface
    //

    public URL getURL() {
        return mUrl;
    }

    public int getId() {
        return mId;
    }

    /**
     * Names not starting with '/' get the default namespace for their first character prepended.
     * An empty name makes charAt throw. A component whose module list head is alone yields null,
     * just as an unknown name does.
     */
    public synchronized Component getComponent(String name) throws Exception {

        String subloc = "getComponent()";

        Component result = null;

        char c = name.charAt(0);
        if (c != '/') {
            name = Utility.getDefaultNamespace(c, true)+name;
        }

        Shared data = read();
        Shared.Component sharedComponent = (Shared.Component)data.mComponents.get(name);
        if (sharedComponent != null && !sharedComponent.mModulesHead.isAlone()) {
            result = new ComponentImpl(this, sharedComponent);
        }

        LOC.debugT(subloc, "Returning component {0} for name {1} from db repository", 
                            Args.set(result == null ? "<null>" : result.toString(), name));

        return result;	
    }

    /**
     * BindingItems are inserted right after the list head, so head.getNext() is the binding added
     * last. Because rows arrive ordered by stamp, that binding comes from the newest module
     * defining the name. Only its first value is exposed.
     */
    public synchronized Binding getBinding(TypedName name) throws Exception {

        String subloc = "getBinding()";

        Binding result = null;

        Shared data = read();
        DListItem head = (DListItem)data.mBindings.get(name);
        if (head != null && !head.isAlone()) {
            Shared.BindingItem bindingItem = (Shared.BindingItem)head.getNext();
            Component component = new ComponentImpl(this, bindingItem.mModuleItem.mComponent);
            result = new Binding(name, bindingItem.getFirstValue(), component);
        }

        LOC.debugT(subloc, "Returning binding {0} for name {1} {2} from db repository", 
                    Args.set(result == null ? "<null>" : result.toString(), name.type, name.name));

        return result;
    }

    public void refresh() {
        LOC.debugT("refresh()", "Refreshing db repository");

        // Only the valid flag of the currently mapped snapshot is cleared; the data stays mapped,
        // so readLocked can copy it and query only for newer rows.
        Shared data = (Shared)ClosureUtils.mapCurrent(mClosure);
        if (data != null) {
            data.setValid(false);
        }

        mClosure.unpin();
    }

    /**
     * Looks in the closure of the repository of the given JDBC part. Returns null when the closure
     * holds no data, when the number is unknown, or when the stored version of that module has a
     * different stamp.
     */
    public static ModuleRep getModule(String jdbc, int number, int stamp) {
        // Builds the same closure name as the constructor, so it sees whatever snapshot readLocked
        // last published for that JDBC part.
        MappableSharedClosure closure = Utility.DOMAIN.getMappableSharedClosure(Utility.getClosurePrefix(jdbc)+"state");
        Shared data = (Shared)closure.map();
        if (data == null) {
            return null;
        }

        return data.getModule(number, stamp);
    }

    /**
     * If mDbVersion is above 1, the statement with the info column is prepared. If it is 1, the V1
     * statement is prepared. If the version is still unknown, Utility.selectStatement gets both
     * texts, its version is stored, and its ready statement is returned directly on this first
     * call.
     */
    private synchronized PreparedStatement getFirstModulesStatement() throws SQLException {
        if (mStmModulesFirst == null) {
            if (mDbVersion > 1) {
                mStmModulesFirst = mConnection.prepare(msSqlModulesFirst);
            }
            else if (mDbVersion <= 0) {
                Utility.SelectedStatement sel = Utility.selectStatement(mConnection, msSqlModulesFirstV1, msSqlModulesFirst);
                mDbVersion = sel.mVersion;
                mStmModulesFirst = sel.mStatementWrapper;
                return sel.mStatement;
            }
            else {
                mStmModulesFirst = mConnection.prepare(msSqlModulesFirstV1);
            }
        }

        return mStmModulesFirst.get();
    }

    private synchronized PreparedStatement getNextModulesStatement() throws SQLException {
        String subloc = "getNextModulesStatement()";
        if (mStmModulesNext == null) {
            LOC.debugT(subloc, "Returning {0}optimizing NextModulesStatement",Args.set(optimizedRefresh ? "" : "non-"));
            // Both texts are chosen by optimizedRefresh before the version decides between them,
            // so the selected statement is fixed once it is cached.
            String stm = optimizedRefresh ? msSqlModulesNextOpt : msSqlModulesNext;
            String stmV1 = optimizedRefresh ? msSqlModulesNextV1Opt : msSqlModulesNextV1;
            if (mDbVersion > 1) {
                mStmModulesNext = mConnection.prepare(stm);
            }
            else if (mDbVersion <= 0) {
                Utility.SelectedStatement sel = Utility.selectStatement(mConnection, stmV1, stm);
                mDbVersion = sel.mVersion;
                mStmModulesNext = sel.mStatementWrapper;
                return sel.mStatement;
            }
            else {
                mStmModulesNext = mConnection.prepare(stmV1);
            }
        }

        return mStmModulesNext.get();
    }

    /**
     * Module number 0 marks a running deployment. Only the presence of a row counts, and its
     * columns are not read. The result set is closed in finally, while the prepared statement
     * stays cached.
     */
    public synchronized boolean isDeploymentRunning() throws SQLException {
        String subloc = "isDeploymentRunning()";
        boolean result = false;

        if (mStmModulesDummies == null) {
            mStmModulesDummies = mConnection.prepare(msSqlModulesDummies);
        }

        ResultSet modulesRes = null;

        try {
            PreparedStatement stm = mStmModulesDummies.get();
            stm.setInt(1, 0);
            modulesRes = stm.executeQuery();
            if (modulesRes.next()) {
                // there is a "dummy" module
                result = true;
            }
        }
        catch (SQLException e) {
            LOC.errorT(subloc, "SQL error: {0}", Args.set(e.getMessage()));
            throw e;
        }
        finally {
            if (modulesRes != null) {
                modulesRes.close();
            }
        }

        LOC.debugT(subloc, "Deployment is {0}running", Args.set(result ? "" : "not "));

        return result;
    }

    private Shared read() throws Exception {

        // This fast path takes no lock; only a missing or invalid snapshot reaches the locked
        // rebuild.
        Shared data = (Shared)ClosureUtils.mapCurrent(mClosure);
        if (data != null && data.isValid()) {
            mClosure.unpin();
            return data;
        }

        // refresh read lock is used to prevent redundant reading from DB and
        // creating multiple identical data closure versions by different
        // processes.

        return (Shared)mLock.executeLockedWithException(new SharedLock.RunnableWithException(){
            public Object run(Object[] args) throws Exception {
                return readLocked();
            }
        });
    }

    /**
     * The state is checked again after the lock is acquired, because another process may have
     * rebuilt and revalidated the snapshot while this one waited.
     */
    private Shared readLocked() throws SQLException, IOException {

        String subloc = "readLocked()";
        boolean isDebug = LOC.beDebug();

        Shared data = (Shared)ClosureUtils.mapCurrent(mClosure);

        PreparedStatement stm;
        // Without a snapshot, all current modules are read. Otherwise only rows newer than
        // mMaxStamp are read, or rows at or above it when the refresh is not optimized.
        if (data == null) {
            stm = getFirstModulesStatement();
        }
        else {
            if (data.isValid()) {
                mClosure.unpin();
                return data;
            }

            stm = getNextModulesStatement();
            stm.setInt(1, data.mMaxStamp);
        }

        ResultSet res = stm.executeQuery();
        Shared newData = null;

        try {
            if (!res.next()) {
                // data up to date 
                if (data == null) {
                    mClosure.unpin();
                    if (isDebug) { 			
                        LOC.debugT(subloc, "returning emptyData"); 
                    }
                    return Shared.emptyData();
                }

                // No newer rows were found, so the stale snapshot is flagged valid again and
                // reused as it is.
                data.setValid(true);
                mClosure.unpin();
                if (isDebug) { 
                    LOC.debugT(subloc, "returning previous data"); 
                }
                return data;
            }

            // there are some fresh modules in db

            if (data == null) {
                // no data in the closure yet
                newData = new Shared();
            }
            else {
                // data is stale, let's make a copy
                newData = (Shared)mClosure.copy();
            }

            do {
                // The column indices follow the SELECT order: number, stamp, comp_name, name, and
                // info as the fifth column when present.
                int number = res.getInt(1); // ModNumber
                int stamp = res.getInt(2); // ModStamp
                String compName = res.getString(3); // comp_name
                String name = res.getString(4); // name

                // reading module info, from the info column if the db has one
                Object[] info;
                // Databases at version 1 or below have no info column, so the info is gathered
                // into two maps by a separate helper; otherwise it is decoded from the column
                // bytes.
                if (mDbVersion <= 1) {
                    Map[] maps = mModuleInfoHelper.mine(number, stamp);
                    info = ModuleRep.Info.fromMaps(maps[0], maps[1]);
                }
                else {
                    byte[] bytes = SQLUtil.getBytes(res, 5);
                    info = mModuleInfoHelper.get(number, stamp, bytes);
                }

                ModuleRep module = new ModuleRep(number, stamp, name, info);

                module = (ModuleRep)ClosureUtils.makeShared(mModuleClosure, module);
                // Replaces any earlier version of the same module number in the copy before
                // linking the new one.
                newData.addModule(compName, module);

            } while (res.next());
        }
        finally {
            res.close();
        }

        boolean hasChanged = true;

        // with optimized refresh, keep the old data unless the new data has a newer stamp
        if (optimizedRefresh && data != null && newData != null) {
            hasChanged = data.isOlderThan(newData);
            if (isDebug) {
                LOC.debugT(subloc, "hasChanged = "+hasChanged);
            }
        }

        if (hasChanged) {
            data = newData;
        }

        // When nothing changed, this revalidates the old snapshot in place instead of publishing a
        // new version.
        data.setValid(true);

        if (hasChanged) {
            // The new snapshot is published as a new closure version and then mapped again, so
            // callers get the closure's instance rather than the local object.
            ClosureUtils.checkedCreate(mClosure, data);
            data = (Shared)mClosure.map();
        }

        mClosure.unpin();

        if (isDebug) {
            LOC.debugT(subloc,"returning "+(hasChanged ? "new" : "old")+" data");
        }

        return data;
    }

    // ------------------------------------------------------------

    private static class Shared implements Serializable {

        /**
         * This is final and mutable, so validity can be flipped without replacing the snapshot.
         */
        private final MutableBoolean mValid;
        /**
         * It starts at Integer.MIN_VALUE, so the first module's stamp always replaces it.
         */
        private int mMaxStamp;
        /**
         * Maps each module number to the ModuleItem of its latest version; mComponents maps
         * component names to Components; mBindings maps each TypedName to the head of its
         * BindingItem list.
         */
        private Map mModules;
        private Map mComponents;
        private Map mBindings;

        Shared() {
            mValid = new MutableBoolean(true);
            mMaxStamp = Integer.MIN_VALUE;
            mModules = new HashMap();
            mComponents = new HashMap();
            mBindings = new HashMap();
        }

        private static Shared msEmptyData;

        /**
         * Created lazily without synchronization, and shared by every caller in this class loader.
         */
        static Shared emptyData() {
            if (msEmptyData == null) {
                msEmptyData = new Shared();
            }
            return msEmptyData;
        }

        boolean isValid() {
            return mValid.get();
        }

        void setValid(boolean valid) {
            mValid.set(valid);
        }

        /**
         * Returns null both for an unknown number and for a stored version whose stamp differs
         * from the one asked for.
         */
        ModuleRep getModule(int number, int stamp) {
            ModuleItem moduleItem = (ModuleItem)mModules.get(new Integer(number));
            if (moduleItem == null) {
                return null;
            }
            ModuleRep module = moduleItem.mModule;
            return module.mStamp == stamp ? module : null;
        }

        /**
         * Any older item for the same number is unlinked first, along with its bindings. An empty
         * module is not stored; it only raises the stamp of an existing component and never
         * creates one. A non-empty module creates its component on first use.
         */
        void addModule(String compName, ModuleRep module) {
            Integer key = new Integer(module.mNumber);

            // look for an old version of the very same module
            // and if the module found remove it from further consideration
            ModuleItem moduleItem = (ModuleItem)mModules.remove(key);
            if (moduleItem != null) {
                moduleItem.remove();
            }

            Component component = (Component)mComponents.get(compName);
            if (module.isEmpty()) {
                if (component != null) {
                    component.updateTimeStamp(module.mStamp);
                }
            }
            else {
                if (component == null) {
                    component = new Component(compName);
                    mComponents.put(compName, component);
                }
                mModules.put(key, component.addModule(module, mBindings));
            }

            // This runs for empty modules too, so a removal still moves the refresh point forward.
            if (module.mStamp >= mMaxStamp) {
                mMaxStamp = module.mStamp;
            }
        }

        boolean isOlderThan(Shared other) {
            if (mMaxStamp < other.mMaxStamp) {
                return true;
            }
            return false;
        }

        /**
         * Holds a sentinel-headed list of ModuleItems. mStamp is the highest stamp of any module
         * applied, including empty ones, and is never lowered when modules are removed.
         */
        private static class Component implements Serializable {

            final String mName;
            private final DListItem mModulesHead;
            int mStamp;

            Component(String name) {
                mName = name;
                mModulesHead = new DListItem();
                mStamp = Integer.MIN_VALUE;
            }

            void updateTimeStamp(int stamp) {
                if (stamp > mStamp) {
                    mStamp = stamp;
                }
            }

            /**
             * Modules are inserted before the head, which appends them to the tail, while bindings
             * go right after their name's head, so the newest binding comes first. Keys and values
             * are paired by index.
             */
            ModuleItem addModule(ModuleRep module, Map globalBindings) {

                updateTimeStamp(module.mStamp);

                TypedName[] bindingKeys = module.getBindingKeys();
                Object[] bindingValues = module.getBindingValues();
                BindingItem[] bindingItems = new BindingItem[bindingKeys.length];

                ModuleItem moduleItem = new ModuleItem(this, module, bindingItems);
                moduleItem.insertBefore(mModulesHead);

                for (int i = 0; i < bindingKeys.length; i++) {
                    TypedName name = bindingKeys[i];
                    DListItem head = (DListItem)globalBindings.get(name);
                    if (head == null) {
                        globalBindings.put(name, head = new DListItem());
                    }

                    BindingItem bindingItem = new BindingItem(moduleItem, bindingValues[i]);
                    bindingItem.insertAfter(head);
                    bindingItems[i] = bindingItem;
                }

                return moduleItem;
            }

            /**
             * Walks from the item after the sentinel back round to the sentinel, visiting modules
             * in the order they were added.
             */
            Map createResourceMap() {
                Map map = new HashMap(32);
                DListItem item = mModulesHead;
                while ((item = item.getNext()) != mModulesHead) {
                    ModuleRep module = ((ModuleItem)item).mModule;
                    module.addResourcesIntoMap(map);
                }
                return map;
            }

            Map createBindingMap() {
                Map map = new HashMap(32);
                DListItem item = mModulesHead;
                while ((item = item.getNext()) != mModulesHead) {
                    ModuleRep module = ((ModuleItem)item).mModule;
                    module.addBindingsIntoMap(map);
                }
                return map;
            }
        }

        private static class ModuleItem extends DListItem {

            final Component mComponent;
            final ModuleRep mModule;
            final BindingItem[] mBindingItems;

            private ModuleItem(Component component, ModuleRep module, BindingItem[] bindingItems) {
                mComponent = component;
                mModule = module;
                mBindingItems = bindingItems;
            }

            /**
             * The module's bindings are unlinked from their global lists before the module leaves
             * its component list, so getBinding cannot reach a removed module.
             */
            public void remove() {
                for (int i = 0; i < mBindingItems.length; i++) {
                    mBindingItems[i].remove();
                }
                super.remove();
            }
        }

        private static class BindingItem extends DListItem {

            final ModuleItem mModuleItem;
            final Object mValue;

            BindingItem(ModuleItem moduleItem, Object value) {
                mModuleItem = moduleItem;
                mValue = value;
            }

            /**
             * A String or String[] is returned as it is. Any other value is taken to be an
             * Object[], and its element 0 is returned; another type would raise a
             * ClassCastException.
             */
            Object getFirstValue() {
                return mValue instanceof String || mValue instanceof String[] ? 
                    mValue : ((Object[])mValue)[0];
            }
        }
    }

    /**
     * A fresh wrapper is made for each lookup over one shared component. Its URL and binding map
     * are built on first use and then cached.
     */
    private static class ComponentImpl implements Component {

        private final ComponentRepositoryImpl mRepository;
        private final Shared.Component mShared;
        private final String mName;
        private URL mUrl;
        private Map mBindings;

        ComponentImpl(ComponentRepositoryImpl repository, Shared.Component sharedComponent) {
            mRepository = repository;
            mShared = sharedComponent;
            mName = Utility.copy(sharedComponent.mName);
        }

        public synchronized String getName() {
            return mName;
        }

        public synchronized URL getCodeSourceURL() {
            URL url = mUrl;
            if (url == null) {
                try {
                    String query = URLSpec.Query.toString(mShared.mStamp);
                    // With a null JDBC part and the name "/a", the URL is "vmcdb:|/a?" followed by
                    // the query built from the component stamp, and it is resolved through the
                    // repository's handler.
                    mUrl = url = new URL(null, mRepository.mComponentUrlPrefix+mName+"?"+query, mRepository.mUrlHandler);
                }
                catch (MalformedURLException exc) {
                    // should never happen
                    msTracer.error("Failed to create an URL.", exc);
                    throw new RuntimeException(exc);
                }
            }
            return url;
        }

        public long getTimeStamp() {
            return Stamp.toMillis(mShared.mStamp);
        }

        public ComponentRepository getRepository() {
            return mRepository;
        }

        /**
         * Built once from the shared component, so later changes to the snapshot are not reflected
         * in the cached map.
         */
        public synchronized Map getBindings() {
            Map map = mBindings;
            if (map == null) {
                mBindings = map = mShared.createBindingMap();
            }
            return map;
        }

        public Component.SharedData getSharedData() {
            // The closure name includes the component stamp, so a component with a newer stamp
            // gets its own resource closure. An existing closure is reused as long as map()
            // returns data.
            String closureName = Utility.getComponentClosureName(mRepository.mClosurePrefix, mName, mShared.mStamp);
            MappableSharedClosure closure = Utility.DOMAIN.getMappableSharedClosure(closureName);
            if (closure.map() == null) {
                ClosureUtils.checkedCreate(closure, mShared.createResourceMap());
            }
            return new SharedDataImpl(closureName);
        }

        private static class SharedDataImpl implements Component.SharedData {

            private final String mClosureName;

            SharedDataImpl(String closureName) {
                mClosureName = closureName;
            }

            /**
             * Deletes the closure by name; a later getSharedData call for the same stamp creates
             * it again.
             */
            public void reclaim() {
                MappableSharedClosure closure = Utility.DOMAIN.getMappableSharedClosure(mClosureName);
                closure.delete();
            }
        }
    }


}
