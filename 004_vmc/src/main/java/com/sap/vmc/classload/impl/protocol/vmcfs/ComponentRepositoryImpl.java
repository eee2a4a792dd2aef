/*
 * Serves components and their function-module bindings from a repository directory. Each entry
 * that Utility maps to a component name is a component directory, and each subdirectory or .jar
 * file inside it is a module. RepositoryIntl scans the directory when it is created and again on
 * refresh. It builds a name-to-component map and one module list sorted oldest first, and it
 * answers binding queries by searching that list from the newest module down. When the repository
 * path is variable, one RepositoryIntl per resolved path is kept in a map and created on first
 * use.
 */
package com.sap.vmc.classload.impl.protocol.vmcfs;

import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.Component;
import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.classload.admin.RfcHelper;
import com.sap.vmc.classload.impl.Utility;
import com.sap.vmc.classload.impl.VarString;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComponentRepositoryImpl implements ComponentRepository {
    private static final Tracer msTracer =
            TracerFactory.getTracer(ComponentRepositoryImpl.class);

    private static final Location LOC = Location
            .getLocation(ComponentRepositoryImpl.class);

    private final URL mUrl;
    private final int mId;

    private final VarString mVarString;
    /**
     * Keyed by the path resolved from mVarString at lookup time; set only when mVarString is
     * non-null, and mRepository is null in that case.
     */
    private final Map<String, RepositoryIntl> mRepositories;
    /**
     * Fixed repository used when the path is constant, null otherwise; every method tests it to
     * choose between the two modes.
     */
    private final RepositoryIntl mRepository;

    public ComponentRepositoryImpl(URLSpec spec, int id)
            throws MalformedURLException {
        // Only a URL naming the repository itself is accepted; a spec that already points at a
        // component, module or resource is rejected.
        if (spec.mComponent != null || spec.mModule != null
                || spec.mResource != null)
            throw new IllegalArgumentException();

        mUrl = spec.mUrl;
        mId = id;

        mVarString = VarString.create(spec.mPath);

        // A null VarString means the path has no variable part, so the directory is scanned once
        // here by the RepositoryIntl constructor.
        if (mVarString == null) {
            mRepository = new RepositoryIntl(this, spec.mPath);
            mRepositories = null;

            LOC.debugT("ComponentRepositoryImpl()",
                    "Created instance for {0}, id={1}", Args.set(this.mUrl,
                            Integer.valueOf(mId)));
        } else {
            mRepository = null;
            mRepositories = new HashMap<String, RepositoryIntl>();

            LOC.debugT("ComponentRepositoryImpl()",
                    "Created instance map for {0}, id={1}", Args.set(this.mUrl,
                            Integer.valueOf(mId)));
        }
    }

    public URL getURL() {
        return mUrl;
    }

    public int getId() {
        return mId;
    }

    public Component getComponent(String name) {
        String subloc = "getComponent()";
        Component result = null;

        if (mRepository != null) {
            result = mRepository.getComponent(name);
            LOC.debugT(subloc,
                    "Returning component {0} for name {1} from repository {2}",
                    Args.set(result == null ? "<null>" : result.toString(),
                            name, mUrl));
        } else {
            // The path is resolved on every call, so successive calls can reach different
            // repositories; an unseen path is created and scanned by getRepository first.
            String path = mVarString.get();
            result = getRepository(path).getComponent(name);
            LOC.debugT(
                    subloc,
                    "Returning component {0} for name {1} from repository path {2}",
                    Args.set(result == null ? "<null>" : result.toString(),
                            name, path));
        }

        return result;
    }

    public Binding getBinding(TypedName name) {
        String subloc = "getBinding()";
        Binding result = null;

        if (mRepository != null) {
            result = mRepository.getBinding(name);
            LOC.debugT(subloc,
                    "Returning binding {0} for name {1} from repository {2}",
                    Args.set(result == null ? "<null>" : result.toString(),
                            name, mUrl));
        } else {
            String path = mVarString.get();
            result = getRepository(path).getBinding(name);
            LOC.debugT(
                    subloc,
                    "Returning binding {0} for name {1} {2} from repository path {3}",
                    Args.set(result == null ? "<null>" : result.toString(),
                            name.type, name.name, path));
        }

        return result;
    }

    /**
     * Synchronized like getRepository, so clearing the map cannot interleave with a lazy insert.
     */
    public synchronized void refresh() {
        if (mRepository != null) {
            LOC.debugT("refresh()", "Reading repository {0}",
                    Args.set(mUrl));
            // Rescans in place; read and the lookup methods lock the same RepositoryIntl, so
            // lookups wait for the rescan.
            mRepository.read();
        } else {
            LOC.debugT("refresh()", "Clearing repositories[{0}]",
            		Args.set(Integer.valueOf(mRepositories.size())));

            // Dropping the map makes each path's repository get recreated, and so rescanned, on
            // its next lookup.
            mRepositories.clear();
        }
    }

    public boolean isDeploymentRunning() {
        return false;
    }

    private synchronized RepositoryIntl getRepository(String path) {
        RepositoryIntl repository = mRepositories.get(path);

        if (repository == null) {
            repository = new RepositoryIntl(this, path);
            mRepositories.put(path, repository);
        }

        return repository;
    }

    /**
     * One scanned directory; read replaces mComponentMap and mModuleList together, and both are
     * null when nothing usable was found.
     */
    private static class RepositoryIntl {
        private final ComponentRepository mRepository;
        private final File mPath;
        private Map<String, ComponentImpl> mComponentMap;
        private List<ModuleIntl> mModuleList;

        RepositoryIntl(ComponentRepository repository, String path) {
            mRepository = repository;
            mPath = new File(path);
            read();
        }

        synchronized Component getComponent(String name) {
            if (mComponentMap == null)
                return null;

            // The name must be non-empty; a first character other than '/' gets its default
            // namespace prefixed, the same normalization read applies to entry names.
            char c = name.charAt(0);

            if (c != '/')
                name = Utility.getDefaultNamespace(c, true) + name;

            return mComponentMap.get(name);
        }

        synchronized Binding getBinding(TypedName name) {
            if (mModuleList == null)
                return null;

            // Walks from the end of the time-sorted list, so the newest defining module wins; e.g.
            // if jars stamped 100 and 200 both bind the name, the one at 200 is returned.
            for (int i = mModuleList.size(); i > 0;) {
                ModuleIntl module = mModuleList.get(--i);

                Map bindings = module.getBindings();

                if (bindings != null) {
                    Object value = bindings.get(name);

                    if (value != null)
                        return new Binding(name, value, module.getComponent());

                    // A key mapped to null still counts as defined and stops the search, instead
                    // of falling through to older modules.
                    if (bindings.containsKey(name))
                        return new Binding(name, null, module.getComponent());

                }
            }

            return null;
        }

        synchronized void read() {
            String[] names = mPath.list();

            // File.list returns null when the path is not a readable directory, which leaves
            // lookups returning null until a later read succeeds.
            if (names == null) {
                mComponentMap = null;
                mModuleList = null;

                return;
            }

            mComponentMap = new HashMap<String, ComponentImpl>(names.length);
            mModuleList = new ArrayList<ModuleIntl>(128);

            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                String compName = Utility.getNameFromFileName(name);

                if (compName != null) {
                    char c = compName.charAt(0);

                    if (c != '/')
                        compName = Utility.getDefaultNamespace(c, true)
                                + compName;

                    // Example: an unqualified entry stored as its default-namespace name is
                    // replaced by a later qualified entry with the same full name. A second entry
                    // of the same kind is skipped, so the first one listed is kept.
                    ComponentImpl component = mComponentMap.get(compName);

                    // a qualified name replaces a component found under its default namespace
                    if (component != null
                            && !(c == '/' && !component.hasQualifiedName()))
                        continue;

                    // The component is stored only if its own directory yields a module, so an
                    // empty qualified entry leaves an earlier unqualified one in place.
                    component = new ComponentImpl(mRepository, mPath,
                                                  compName, name, c == '/');
                    List<ModuleIntl> modules = component.read();

                    if (modules != null) {
                        mModuleList.addAll(modules);
                        // Removing the replaced component's modules keeps the list in step with
                        // the map, so getBinding can no longer reach them.
                        ComponentImpl replaced = mComponentMap.put(compName, component);
                        if (replaced != null)
                            mModuleList.removeAll(replaced.mModuleList);
                    }
                }
            }
            if (mComponentMap.size() == 0)
                mComponentMap = null;

            // Sorting by ModuleIntl.compareTo puts the modules of all components into one time
            // order, which getBinding depends on.
            if (mModuleList.size() == 0)
                mModuleList = null;
            else
                Collections.sort(mModuleList);

        }
    }

    /**
     * A component directory; read fills its module list and time stamp, and getBindings merges the
     * modules' bindings on first use.
     */
    private static class ComponentImpl implements Component {
        private final ComponentRepository mRepository;
        private final String mName;
        private final URL mUrl;
        private final File mDir;
        private final boolean mQualifiedName;
        private List<ModuleIntl> mModuleList;
        /**
         * Largest compare time among its modules; 0 when none has a time.
         */
        private long mTimeStamp;
        private Map<TypedName, Binding.Value> mBindings;

        ComponentImpl(ComponentRepository repository, File path, String name,
                String fileName, boolean qualifiedName) {
            mRepository = repository;
            mName = name;

            try {
                // Example: path /repo and entry x give vmcfs:/repo|/x; a malformed URL is rethrown
                // unchecked because the constructor declares no checked exception.
                mUrl = new URL(null, "vmcfs:" + path.toString() + "|/" + fileName);
            } catch(MalformedURLException exc) {
                msTracer.catching(exc);
                throw new RuntimeException("failed to create vcmfs: url", exc);
            }
            mDir = new File(path, fileName);
            mQualifiedName = qualifiedName;
        }

        public String getName() {
            return mName;
        }

        public URL getCodeSourceURL() {
            return mUrl;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public ComponentRepository getRepository() {
            return mRepository;
        }

        public synchronized Map getBindings() {
            if (mBindings == null) {
                if (mModuleList == null)
                    return null;

                // Modules are visited in sorted order, and each value is wrapped around the value
                // already stored for that name, so the outermost Binding.Value comes from the
                // newest module; the result is cached.
                mBindings = new HashMap<TypedName, Binding.Value>(32);

                for (int i = 0, size = mModuleList.size(); i < size; i++) {
                    ModuleIntl module = mModuleList.get(i);
                    Map bindings = module.getBindings();
                    Iterator it;

                    if (bindings != null) {
                        for (it = bindings.entrySet().iterator(); it.hasNext();) {
                            Map.Entry entry = (Map.Entry) it.next();
                            TypedName name = (TypedName) entry.getKey();
                            Binding.Value value = mBindings.get(name);
                            mBindings.put(name, new Binding.Value(entry
                                    .getValue(), value));
                        }
                    }
                }
            }

            return mBindings;
        }

        public SharedData getSharedData() {
            return null;
        }

        boolean hasQualifiedName() {
            return mQualifiedName;
        }

        /**
         * Called only on a fresh instance from RepositoryIntl.read; returning null, for an
         * unlistable directory or one without modules, makes the caller skip the component.
         */
        List<ModuleIntl> read() {
            String[] names = mDir.list();

            if (names == null)
                return null;

            mModuleList = new ArrayList<ModuleIntl>(names.length);
            mTimeStamp = 0;

            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                File file = new File(mDir, name);
                ModuleIntl module;

                if (file.isDirectory()) {
                    module = new ModuleIntl(this, new DirModule(file));
                } else if (file.isFile() && name.endsWith(".jar")) {
                    module = new ModuleIntl(this, new JarModule(file));
                } else {
                    continue;
                }

                mModuleList.add(module);

                long time = module.getCompareTime();

                if (time > mTimeStamp)
                    mTimeStamp = time;
            }

            if (mModuleList.size() == 0)
                return null;
            
            // Sorted here too, so getBindings merges this component's modules oldest first.
            Collections.sort(mModuleList);

            return mModuleList;
        }
    }

    /**
     * Wraps either a jar module or a directory module, depending on the constructor used, and
     * supplies the ordering the lookups rely on.
     */
    private static class ModuleIntl implements Comparable<ModuleIntl> {
        private final ComponentImpl mComponent;
        private final JarModule mJarModule;
        private final DirModule mDirModule;

        ModuleIntl(ComponentImpl component, JarModule jarModule) {
            mComponent = component;
            mJarModule = jarModule;
            mDirModule = null;
        }

        ModuleIntl(ComponentImpl component, DirModule dirModule) {
            mComponent = component;
            mJarModule = null;
            mDirModule = dirModule;
        }

        /**
         * Orders by time, then size, then file; e.g. two jars with the same time and sizes 10 and
         * 20 put the smaller first, and the file path decides a full tie.
         */
        public int compareTo(ModuleIntl m) {
            long r = getCompareTime() - m.getCompareTime();

            if (r != 0)
                return r < 0 ? -1 : 1;

            r = getCompareSize() - m.getCompareSize();

            if (r != 0)
                return r < 0 ? -1 : 1;

            return getCompareFile().compareTo(m.getCompareFile());
        }

        Component getComponent() {
            return mComponent;
        }

        Map getBindings() {
            if (mJarModule != null)
                return mJarModule.getBindings();
            else
                return mDirModule.getBindings();
        }

        /**
         * A directory module uses its bindings file's modification time, 0 when that file is
         * absent, so it sorts before any jar with a later time.
         */
        long getCompareTime() {
            if (mJarModule != null)
                return mJarModule.getTime();
            else
                return mDirModule.mBindingsTime;
        }

        private long getCompareSize() {
            if (mJarModule != null)
                return mJarModule.getSize();

            return 0;
        }

        private File getCompareFile() {
            if (mJarModule != null)
                return mJarModule.getFile();

            return mDirModule.mDir;
        }
    }

    private static class DirModule {
        private final File mDir;
        private final File mBindingsFile;
        private final long mBindingsTime;
        private Map mBindings;

        public DirModule(File dir) {
            mDir = dir;

            File bindingsFile = new File(dir, "rfm_definition.properties");

            if (!bindingsFile.isFile()) {
                mBindingsFile = null;
                mBindingsTime = 0;
            } else {
                mBindingsFile = bindingsFile;
                mBindingsTime = bindingsFile.lastModified();
            }
        }

        public synchronized Map getBindings() {
            if (mBindings == null) {
                // The empty map is stored first, so a missing file or a read failure yields an
                // empty map that is not retried for this module.
                mBindings = Collections.EMPTY_MAP;

                if (mBindingsFile != null) {
                    try {
                        InputStream is = new FileInputStream(mBindingsFile);

                        try {
                            mBindings = RfcHelper.getBindings(is);
                        } finally {
                            is.close();
                        }
                    } catch(IOException exc) {
                        msTracer.catching(exc);
                    }
                }
            }

            return mBindings;
        }
    }
}
