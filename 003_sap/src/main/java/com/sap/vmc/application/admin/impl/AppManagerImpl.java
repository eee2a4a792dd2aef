package com.sap.vmc.application.admin.impl;

import com.sap.vmc.application.CurrentActivation;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.ActivationGroup;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.Component;
import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.RepositoryBuilder;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.core.internal.VmLocal;
import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Application manager that maintains activations and activation groups in shared closures.
 * <p>
 * Activations are created from sets of components with the same name, collected from all configured repositories. A
 * given component set is compared with an existing activation of the same name as either &quot;matching&quot;,
 * &quot;newer&quot;, &quot;older&quot; or &quot;uncomparable&quot;.
 * <p>
 * Activation groups are mapped by session id and are reclaimed when their session is no longer available.
 * 
 */
public final class AppManagerImpl implements AppManager {
	/**
	 * My Location.
	 * 
	 */
	private static final Location msLoc = Location.getLocation(AppManagerImpl.class);

	/**
	 * Shared name of control objects.
	 * 
	 */
	private static final String NAME_CTRL = "AppMgr_Ctrl";

	/**
	 * Shared name of activation maps.
	 * 
	 */
	private static final String NAME_ACTIVATIONS = "AppMgr_Activations";

	/**
	 * Shared name of activation group maps.
	 * 
	 */
	private static final String NAME_ACT_GROUPS = "AppMgr_ActGroups";

	/**
	 * Shared name of activation group reclaim lock.
	 * 
	 */
	private static final String NAME_ACT_GROUPS_RECLAIM_LOCK = "AppMgr_AG_Reclaim";

	/**
	 * Name of binding that marks a component as privileged.
	 * <p>
	 * The class loader of an activation containing a privileged component gets the class loader of the application
	 * manager as parent.
	 * 
	 */
	private static final TypedName PRIVILEGED_BINDING_NAME = new TypedName("META", "PRIVILEGED");

	/**
	 * Shared lock for activations.
	 * 
	 */
	private final SharedLock mActivationsLock;

	/**
	 * Shared lock for activation groups.
	 * 
	 */
	private final SharedLock mActGroupsLock;

	/**
	 * Shared lock for reclaiming activation groups.
	 * 
	 */
	private final SharedLock mActGroupsReclaimLock;

	/**
	 * Shared Closure with map: id -&gt; Shared and an index: name -&gt; Shared.
	 * 
	 */
	private final MappableSharedClosure/* { Map[] } */mActivations;

	/**
	 * Shared Closure with map: id -&gt; Shared and an index: sessionId -&gt; Shared.
	 * 
	 */
	private final MappableSharedClosure/* { Map[] } */mActGroups;

	/**
	 * Component repositories created from the configured URLs.
	 * 
	 */
	private final ComponentRepository[] mRepositories;

	/**
	 * Time in ms after the last refresh at which a repository is refreshed on lookup.
	 * 
	 */
	private final long mBindingTimeout;

	/**
	 * Timeout in ms passed to the timeout checks of activations.
	 * 
	 */
	private final long mReclaimTimeout;

	/**
	 * Last refresh times of repositories; null for repositories that are not refreshed on lookup.
	 * <p>
	 * These times reference <code>System.currentTimeMillis()</code>.
	 * 
	 */
	private final MutableLong[] mRepositoryTimeStamps;

	/**
	 * Last activation id used.
	 * 
	 */
	private final MutableInteger mActivationLastId;

	/**
	 * Last activation group id used.
	 * 
	 */
	private final MutableInteger mActGroupLastId;

	/**
	 * Creates the application manager, retrieving (or creating) the shared control data.
	 * 
	 */
	public AppManagerImpl() {
		// initialize sharing aspects
		mActivationsLock = Utility.DOMAIN.getSharedLock(NAME_ACTIVATIONS);
		mActGroupsLock = Utility.DOMAIN.getSharedLock(NAME_ACT_GROUPS);
		mActGroupsReclaimLock = Utility.DOMAIN.getSharedLock(NAME_ACT_GROUPS_RECLAIM_LOCK);
		mActivations = Utility.DOMAIN.getMappableSharedClosure(NAME_ACTIVATIONS);
		mActGroups = Utility.DOMAIN.getMappableSharedClosure(NAME_ACT_GROUPS);

		// retrieve control data (creating if necessary)
		final Object[] ctrl = createControlData(mActivationsLock);

		// control data: configuration, repository time stamps, last ids
		Configuration cfg = (Configuration) ctrl[0];
		// Repositories are built per instance from the shared URLs, while the time stamps and id
		// counters are shared objects.
		mRepositories = createRepositories(cfg.repositoryUrls);
		mBindingTimeout = cfg.bindingTimeout;
		mReclaimTimeout = cfg.reclaimTimeout;
		mRepositoryTimeStamps = ((MutableLong[]) ctrl[1]);
		// Index 0 counts activation ids and index 1 counts activation group ids; both start at 0,
		// so the first id handed out is "1".
		mActivationLastId = ((MutableInteger[]) ctrl[2])[0];
		mActGroupLastId = ((MutableInteger[]) ctrl[2])[1];
	}

	/**
	 * Gets the activation reference of the current application execution.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#getCurrentActivation()
	 * @return the reference to the current activation
	 */
	public Activation getCurrentActivation() {
		return CurrentActivationEx.get();
	}

	/**
	 * Sets the activation reference of the current application execution for use by other parts of application and
	 * system.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#setCurrentActivation(com.sap.vmc.application.admin.Activation)
	 * @param activation the reference to be set
	 */
	public void setCurrentActivation(Activation activation) {
		CurrentActivationEx.set(activation);
	}

	/**
	 * Scans existing component repositories until the first matching binding is found. In the scan, repositories are
	 * refreshed if time passed since last refresh exceeds the binding timeout configured.
	 * <p>
	 * If a deployment is running on a repository, its refresh is skipped. If an exception occurs for a repository, it
	 * is logged and the repository is skipped.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#findBinding(com.sap.vmc.classload.TypedName)
	 * @param name the binding name to retrieve
	 * @return the first matching binding found
	 */
	public Binding findBinding(final TypedName name) {
		final String subloc = "findBinding()";
		ComponentRepository repository;
		MutableLong timeStamp;
		Binding binding;
		for (int i = 0; i < mRepositories.length; i++) {
			try {
				// get next repository
				repository = mRepositories[i];

				// check refresh condition
				timeStamp = mRepositoryTimeStamps[i];
				if ((timeStamp != null)
					&& ((timeStamp.get() + mBindingTimeout) < System.currentTimeMillis())) {
					if (repository.isDeploymentRunning()) {
						msLoc.pathT(subloc, "Suspending refresh of repository {0}", Args.set(repository.getURL()));
					} else {
						// refresh repository
						repository.refresh();
						msLoc.pathT(subloc, "Refreshed repository {0}", Args.set(repository.getURL()));
					}
					// remember last refresh (successful or not)
					timeStamp.set(System.currentTimeMillis());
				}

				// retrieve binding
				binding = repository.getBinding(name);

				// check for missing binding
				if (null == binding) {
					continue;
				}

				// successful return
				msLoc.debugT(subloc, "Found binding for {0} {1} in repository {2} of {3}: {4}", Args.set(name.type,
					name.name, Integer.valueOf(i), Integer.valueOf(mRepositories.length), repository.getURL()));
				return binding;

			} catch (Exception exc) {
				// A failing repository is logged and skipped, so a later repository can still
				// provide the binding; the result is null only if none does.
				msLoc.traceThrowableT(400, "Failed to find binding for " + name.type + " " + name.name, exc);
			}
		}

		// not found
		return null;
	}

	/**
	 * Activates the given component together with the components of the same name found in the configured
	 * repositories.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#activateComponent(com.sap.vmc.classload.Component)
	 * @param component the Component to start with
	 * @return the Activation containing the given Component
	 */
	public Activation activateComponent(Component component) {
		return activateComponent(component, null);
	}

	/**
	 * Gets the Activation with a given identifier from the map of activations.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#getActivation(java.lang.String)
	 * @param activationId the identifier of the activation whose local is to be returned
	 * @return the activation with the given id
	 */
	public Activation getActivation(String activationId) {
		final Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActivations);
		return (null == maps) ? null : (Activation) Utility.getLocal(maps[0], activationId);
	}

	/**
	 * Enums either all current activations or only the newest activation per name, depending on the parameter.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#enumActivations(boolean)
	 * @param all returns all activations if true, otherwise only the newest one per name
	 * @return collection of activations
	 */
	public Enumeration enumActivations(boolean all) {
		final Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActivations);
		return (null == maps) ? Collections.enumeration(Collections.EMPTY_SET) : Utility.enumLocal(maps[all ? 0 : 1]
			.values());
	}

	/**
	 * Gets the current activations for a given name. The newest activation of that name is placed at index 0,
	 * followed by the other activations with the same name.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#enumActivations(java.lang.String)
	 * @param name the name of the activation to retrieve
	 * @return collection of activations with the given name
	 */
	public Enumeration enumActivations(String name) {
		// Access map to (re-) use activation
		final Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActivations);
		if (null == maps) {
			return Collections.enumeration(Collections.EMPTY_SET);
		}

		// get last activation with given name
		final VmLocal.Shared shared = (VmLocal.Shared) maps[1].get(name);
		if (null == shared) {
			return Collections.enumeration(Collections.EMPTY_SET);
		}
		Activation activation = (Activation) shared.getLocal();
		if (null == activation) {
			return Collections.enumeration(Collections.EMPTY_SET);
		}

		ArrayList list = new ArrayList();
		list.add(activation);
		// iterate to get all activations but "newest" with given name
		final String id = activation.getId();
		Iterator iter = maps[0].values().iterator();
		while (iter.hasNext()) {
			activation = (Activation) ((VmLocal.Shared) iter.next()).getLocal();
			if (null != activation) {
				if (activation.getName().equals(name)) {
					if (!activation.getId().equals(id)) {
						list.add(activation);
					}
				}
			}
		}
		return Collections.enumeration(list);
	}

	/**
	 * Returns the activation group for the given session id.
	 * <p>
	 * If createIfNotExist is false the existing activation group is returned if it exists, or null, if not. Otherwise a
	 * missing activation group is created under the activation groups lock.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#activateGroup(java.lang.String, boolean)
	 * @param sessionId the session id to get the activation group for
	 * @param createIfNotExist true if the activation group is to be created if it does not exist
	 * @return the activation group found or created, or null
	 */
	public ActivationGroup activateGroup(final String sessionId, boolean createIfNotExist) {
		// Access map to (re-) use activation group
		Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActGroups);
		if (null != maps) {
			// lookup existing activation group (sharedData)
			VmLocal.Shared shared = (VmLocal.Shared) maps[1].get(sessionId);
			if (null != shared) {
				// construct local instance
				ActivationGroup actGroup = (ActivationGroup) shared.getLocal();
				if (null != actGroup) {
					// successful return
					return actGroup;
				}
			}
		}
		if (createIfNotExist) {
			// create new activation group on shared lock
			return (ActivationGroup) mActGroupsLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
				public Object run(Object[] args) {
					return activateGroupLocked(sessionId);
				}
			});
		} else {
			return null;
		}
	}

	/**
	 * Gets the current activation group with the given id from the map of activation groups.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#getActivationGroup(java.lang.String)
	 * @param activationGroupId the id of the activation group to return
	 * @return the activation group with the given id
	 */
	public ActivationGroup getActivationGroup(String activationGroupId) {
		// Access map to (re-) use activation group
		final Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActGroups);
		return (null == maps) ? null : (ActivationGroup) Utility.getLocal(maps[0], activationGroupId);
	}

	/**
	 * Enums the current activation groups.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#enumActivationGroups()
	 * @return collection of activation groups
	 */
	public Enumeration enumActivationGroups() {
		final Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActGroups);
		return (null == maps) ? Collections.enumeration(Collections.EMPTY_SET) : Utility.enumLocal(maps[0].values());
	}

	/**
	 * Refresh repositories whose url starts with a given string.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#refreshRepositories(String)
	 * @param urlPrefix to match URLs of repositories to refresh
	 */
	public void refreshRepositories(String urlPrefix) {
		final String subloc = "refreshRepositories()";
		ComponentRepository repository;
		// This loop runs over mRepositories, which can be shorter than the time stamps when
		// repository creation failed for a URL.
		for (int i = 0; i < mRepositories.length; i++) {
			// get next repository and refresh specific ones
			repository = (ComponentRepository) mRepositories[i];
			String url = repository.getURL().toString();
			if (url.startsWith(urlPrefix)) {
				msLoc.debugT(subloc, "Refreshing repository {0} of {1}: {2}", Args.set(new Integer(i), new Integer(
					mRepositoryTimeStamps.length), url));
				repository.refresh();
				MutableLong timeStamp = mRepositoryTimeStamps[i];
				if (timeStamp != null) {
					timeStamp.set(System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Reclaims activation groups whose session is no longer available, checks unreferenced activations and times out
	 * unused activations.
	 * 
	 * @see com.sap.vmc.application.admin.AppManager#reclaimResources()
	 */
	public void reclaimResources() {
		final String subloc = "reclaimResources()";

		Map[] maps;
		// *** reclaim orphan session group ids ***
		SessionManager sessionManager = SessionManagerFactory.getInstance();
		if (sessionManager != null) {
			// scan activation group map for session ids without session
			maps = (Map[]) ClosureUtils.mapCurrent(mActGroups);
			if (maps != null) {
				msLoc.debugT(subloc, "Checking for activation groups without sessions");
				Iterator iter = maps[1].entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String sessionId = (String) entry.getKey();
					// Groups are looked up by session id; a group whose session no longer exists
					// is reclaimed, which presumably removes it from the maps again.
					if (!sessionManager.isSessionAvailable(sessionId)) {
						ActivationGroupImpl.Shared shared = (ActivationGroupImpl.Shared) entry.getValue();
						msLoc.warningT(subloc, "Activation group {0} without session detected. Last session id: {1}",
							Args.set(shared.mExtId, sessionId));
						shared.getNonNullLocal().reclaim();
					}
				}
			}
		}

		// *** reclaim orphan activations ***
		maps = (Map[]) ClosureUtils.mapCurrent(mActivations);
		if (maps != null) {
			// check all activations
			msLoc.debugT(subloc, "Checking for unreferenced activations");
			Iterator iter = maps[0].values().iterator();
			while (iter.hasNext()) {
				ActivationImpl.Shared shared = (ActivationImpl.Shared) iter.next();
				// Every activation, including obsolete ones, is checked; only the newest one per
				// name is subject to the timeout below.
				shared.getNonNullLocal().check();
			}

			// check newest activations per name for timeout
			msLoc.debugT(subloc, "Checking for timed-out activations ({0}sec)", Args.set(mReclaimTimeout / 1000));
			boolean beDebug = msLoc.beDebug();
			iter = maps[1].values().iterator();
			while (iter.hasNext()) {
				ActivationImpl.Shared shared = (ActivationImpl.Shared) iter.next();
				if (beDebug && (shared.mRefs.get() == 1)) {
					msLoc.debugT(subloc, "Checking activation {0} with RefCount=1", Args.set(shared.mData.mExtId));
				}
				shared.getNonNullLocal().timeout(mReclaimTimeout);
			}
		}
	}

	/**
	 * Gets lock on activation state.
	 * 
	 * @return shared lock for accessing activations maps
	 */
	SharedLock getActivationsLock() {
		return mActivationsLock;
	}

	/**
	 * Gets lock for activation group reclaiming.
	 * 
	 * @return shared lock for locking in reclaim of activation groups
	 */
	SharedLock getActivationGroupsReclaimLock() {
		return mActGroupsReclaimLock;
	}

	/**
	 * Activates the given component under the activations lock. The component set is built by scanning all
	 * repositories for components with the name of the given component.
	 * <p>
	 * If the given activation group already holds an activation of that name, null is returned. If an activation was
	 * replaced, it is reclaimed after the lock is released.
	 * 
	 * @param component component to add to activation
	 * @param actGroup activation group to add new activation to, or null
	 * @return the activation matching the given component (may contain additional components)
	 */
	Activation activateComponent(final Component component, final ActivationGroupImpl actGroup) {
		Object obj = mActivationsLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
			public Object run(Object[] args) {
				// A group that already holds an activation of this name gets null instead of a
				// second activation of the same name.
				if ((actGroup == null) || (actGroup.getSharedActivation(component.getName()) == null)) {
					return activateComponentSetLocked(createComponentSet(component), actGroup);
				}
				return null;
			}
		});
		// An array result means an existing activation of the same name lost its last reference
		// while being replaced; index 0 is the new activation and index 1 the replaced one.
		if (obj instanceof ActivationImpl[]) {
			// reclaim replaced activation outside the lock
			ActivationImpl[] activations = (ActivationImpl[]) obj;
			// The replaced activation is reclaimed only after the activations lock has been
			// released, so the reclaim work does not run while the lock is held.
			activations[1].reclaim();
			return activations[0];
		} else {
			return (Activation) obj;
		}
	}

	/**
	 * Run in shared lock on activation maps. Removes a shared activation from the activations maps.
	 * 
	 * @param shared the shared argument of the activation to remove
	 */
	void removeActivation(final ActivationImpl.Shared shared) {
		mActivationsLock.executeLocked(new Runnable() {
			public void run() {
				Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActivations);
				// A read-only check first avoids copying and rewriting the closure when the entry
				// is already gone, for example when removal is requested twice.
				if ((maps == null) || !maps[0].containsKey(shared.mData.mId)) {
					// not found, i.e. already removed
					return;
				}

				// copy and modify
				maps = (Map[]) ClosureUtils.copyCurrent(mActivations);
				if (maps != null) {
					maps[0].remove(shared.mData.mId);
					// remove name entry only if it still points to this activation
					if (maps[1].get(shared.mData.mName) == shared) {
						maps[1].remove(shared.mData.mName);
					}
					msLoc.debugT("removeActivation()", "Removed from maps Shared <{0}> of activation {1}", Args
						.set(shared.toString(), shared.mData.mExtId));
					// store again
					ClosureUtils.checkedCreate(mActivations, maps);
				}
			}
		});
	}

	/**
	 * Run in shared lock on activation group maps. Removes a shared activation group from the activation group maps.
	 * 
	 * @param shared the shared argument of the activation group to remove
	 */
	void removeActivationGroup(final ActivationGroupImpl.Shared shared) {
		mActGroupsLock.executeLocked(new Runnable() {
			public void run() {
				Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActGroups);
				// Returning early on a missing id makes a repeated removal of the same group a
				// no-op.
				if ((maps == null) || !maps[0].containsKey(shared.mId)) {
					// not found, i.e. already removed
					return;
				}

				// copy and modify
				maps = (Map[]) ClosureUtils.copyCurrent(mActGroups);
				if (maps != null) {
					maps[0].remove(shared.mId);
					maps[1].remove(shared.mSessionId);
					msLoc
						.debugT("removeActivationGroup()",
							"Removed from maps Shared <{0}> of activation group {1} for session id {2}", Args.set(shared.toString(), shared.mExtId, shared.mSessionId));
					// store again
					ClosureUtils.checkedCreate(mActGroups, maps);
				}
			}
		});
	}

	/**
	 * Checks whether an activation is obsolete.
	 * <p>
	 * An activation is obsolete if its name mapping does not point to itself or if no activation maps exist. Thus only
	 * one activation per name is current at any given time.
	 * 
	 * @param shared the shared argument of the activation to check
	 * @return true if the given activation is to be considered as obsolete
	 */
	boolean isObsolete(ActivationImpl.Shared shared) {
		final Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActivations);
		// Without maps every activation counts as obsolete, because no name entry can point to it.
		return (maps == null) ? true : (maps[1].get(shared.mData.mName) != shared);
	}

	/**
	 * Gets the control data for the application manager. If the control data is missing, it is created under the
	 * given lock.
	 * 
	 * @param lock a lock to apply if values not yet found
	 * @return control data: configuration, repository time stamps and last ids
	 */
	private static Object[] createControlData(SharedLock	lock) {
		final MappableSharedClosure	closure = Utility.DOMAIN.getMappableSharedClosure(NAME_CTRL);
		Object[]	ctrl = (Object[])closure.map();
		// The unlocked read is the fast path; the locked method checks again, because another
		// process may have created the control data in between.
		if (null != ctrl) {
			return ctrl;
		}
		return (Object[])lock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
			public Object run(Object[] args) {
				return createControlDataLocked(closure);
			}
		});
	}

	/**
	 * Gets the control data for the application manager, creating it from the configuration if it is missing.
	 * 
	 * @param closure the closure holding the control data
	 * @return control data: configuration, repository time stamps and last ids
	 */
	private static Object[] createControlDataLocked(MappableSharedClosure	closure) {
		// retrieve current field values
		Object[]	ctrl = (Object[])closure.map();
		// Second check under the lock, so that concurrent constructors end up with one shared set
		// of control data.
		if (null != ctrl) {
			return ctrl;
		}

		Configuration	cfg = new Configuration();

		// only vmcdb repositories get refresh timestamps
		String[]	urls = cfg.repositoryUrls;
		MutableLong[] stamps;
		if (null == urls) {
			stamps = new MutableLong[0];
		} else {
			stamps = new MutableLong[urls.length];
			for (int i = 0; i < urls.length; i++) {
				// Only URLs starting with "vmcdb" get a time stamp; a null slot means findBinding
				// never refreshes that repository.
				if (urls[i].startsWith("vmcdb")) {
					stamps[i] = new MutableLong(0L);
				}
			}
		}
		MutableInteger[] ids = {new MutableInteger(0), new MutableInteger(0)};

		// store the instances and return
		ClosureUtils.checkedCreate(closure, new Object[] {
		    cfg,
		    stamps,
		    ids,
		});
		// The stored closure is mapped again and returned, so every caller uses the shared
		// instances rather than the local objects just created.
		return (Object[])closure.map();
	}

	/**
	 * Creates an array of component repositories from the given URLs. URLs for which no repository can be created are
	 * logged and skipped.
	 * 
	 * @param urls the set of URLs of the repositories to add
	 * @return the set of created component repositories
	 */
	private static ComponentRepository[] createRepositories(final String[] urls) {
		final String subloc = "createRepositories()";
		if (null == urls) {
			ComponentRepository[] ret = new ComponentRepository[0];
			msLoc.debugT(subloc, "Returning new ComponentRepository[0] <{0}> for URLs = null", Args.set(ret.toString()));
			return ret;
		}

		// build repositories
		ArrayList list = new ArrayList(urls.length);
		String url;
		for (int i = 0; i < urls.length; i++) {
			url = urls[i];
			try {
				// The index passed is the count of repositories created so far, so indexes stay
				// dense when URLs fail and may differ from the URL position.
				list.add(RepositoryBuilder.createComponentRepository(new URL(url), list.size()));
				msLoc.debugT(subloc, "Added ComponentRepository[{0}] for URL {1}", Args.set(new Integer(i), url));
			} catch (Exception exc) {
				msLoc.traceThrowableT(500, "Failed to create repository for URL: " + url, exc);
			}
		}
		if (list.size() == 0) {
			msLoc.errorT(subloc, "No repository defined. Can't activate applications.");
		}
		ComponentRepository[] ret = new ComponentRepository[list.size()];
		msLoc.debugT(subloc, "Returning new ComponentRepository[{0}] <{1}> for {2} URLs", Args.set(
			new Integer(list.size()), ret.toString(), new Integer(urls.length)));
		return (ComponentRepository[]) list.toArray(ret);
	}

	/**
	 * Creates a set of components by scanning all repositories for components with the name of the given component.
	 * For the repository of the given component, the given component itself is added.
	 * 
	 * @param component the component to start scanning from
	 * @return the set of components found in repositories
	 */
	private Component.Set createComponentSet(Component component) {
		final String subloc = "createComponentSet()";
		msLoc.debugT(subloc, "Creating ComponentSet for component {0}", Args.set(component.getName()));
		Component.Set cs = new Component.Set(component.getName(), mRepositories.length);
		ComponentRepository repository;
		Component c;
		for (int i = 0; i < mRepositories.length; i++) {
			// Note: Missing components and exceptions are ignored!
			try {
				repository = mRepositories[i];
				// The repository is compared by identity, so the given component itself, not a
				// reloaded copy, represents its own repository in the set.
				if (repository == component.getRepository()) {
					cs.add(component);
					msLoc.debugT(subloc, "Added component {0} itself from repository {1}", Args.set(component
						.getName(), repository.getURL().toString()));
				} else {
					// get next component with given name (skip component, if not found)
					c = repository.getComponent(cs.name);
					if (null != c) {
						cs.add(c);
						msLoc.debugT(subloc, "Added component {0} from repository {1}", Args.set(c.getName(),
							repository.getURL().toString()));
					}
				}
			} catch (Exception exc) {
				msLoc.traceThrowableT(400, subloc + ": Failed to add component", exc);
			}
		}

		return cs;
	}

	/**
	 * Creates or reuses an activation for the given component set. Run in shared lock on activation maps.
	 * <p>
	 * If an existing activation of the same name is replaced and was released for the last time, an array of the new
	 * and the replaced activation is returned, so that the caller can reclaim the replaced one.
	 * 
	 * @param cs the materialized set of components for the activation to create
	 * @param actGroup activation group to add the activation to, or null
	 * @return the activation, or an array of the activation and the replaced activation
	 */
	private Object activateComponentSetLocked(Component.Set cs, ActivationGroupImpl actGroup) {
		final String subloc = "activateComponentSetLocked()";
		boolean beDebug = msLoc.beDebug();

		// access activation map
		Map[] maps = (Map[]) ClosureUtils.mapCurrent(mActivations);
		// With no activation maps yet, the first activation creates both maps: index 0 keeps
		// insertion order by id, index 1 maps each name to its newest activation.
		if (null == maps) {
			// create first activation if no activations exist yet
			ActivationImpl.Shared shared = createActivation(cs);
			ActivationImpl activation;
			try {
				activation = (ActivationImpl) shared.getLocal();
				maps = new Map[] {
				    new LinkedHashMap(16),
				    new HashMap(8),
				};
				maps[0].put(shared.mData.mId, shared);
				maps[1].put(shared.mData.mName, shared);
				if (beDebug) {
					msLoc
						.debugT(subloc, "Added to maps new Shared <{0}> of activation {1}", Args.set(shared
							.toString(), shared.mData.mExtId));
				}
				// store maps
				ClosureUtils.checkedCreate(mActivations, maps);
			} catch (RuntimeException exc) {
				msLoc.throwing("activateComponentSetLocked(): Failed to add new Shared " + shared.toString()
					+ " for activation " + shared.mData.mExtId, exc);

				shared.reclaim();
				throw exc;
			}
			if (actGroup != null) {
				// note that the activation was added to the actgroup
				actGroup.addSharedActivation(shared);
				if (beDebug) {
					msLoc.debugT(subloc, "Added Shared <{0}> for activation {1} to group {2}", Args.set(shared
						.toString(), shared.mData.mExtId, actGroup.getId()));
				}
			}
			// add own reference
			shared.addRef();
			if (beDebug) {
				msLoc.debugT(subloc, "Added ref for <{0}>, activation {1}. RefCount={2}", Args.set(shared.toString(),
					shared.mData.mExtId, shared.getRefCount()));
			}

			return activation;
		}

		ActivationImpl.Shared shared;
		ActivationImpl activation;
		ActivationImpl exAct = null; // may be set below
		boolean isObsolete = false;
		// look up existing activation of the same name
		final ActivationImpl.Shared exShared = (ActivationImpl.Shared) maps[1].get(cs.name);
		if (null != exShared) {
			if (beDebug) {
				msLoc
					.debugT(subloc, "Found Shared <{0}> of same name for activation {1}", Args.set(exShared.toString(), cs.name));
			}
			exAct = (ActivationImpl) exShared.getLocal();
			// compare components sets
			int cmpRes = exShared.compareComponentSet(cs);
			int newState;
			if (beDebug) {
				// Only the debug message uses this mapping: negative means the given set is newer,
				// 0 matching, 1 older, and any other positive value, in practice 2, uncomparable.
				newState = (cmpRes < 0) ? 0 : (cmpRes == 0) ? 1 : (cmpRes == 1) ? 2 : 3;
				msLoc.debugT(subloc, "Given ComponentSet for activation {0} is {1}", Args.set(cs.name,
					(newState == 0) ? "newer" : (newState == 1) ? "matching" : (newState == 2) ? "older"
						: "uncomparable"));
				if (cmpRes == 2) {
					// check if reason is length or name mismatch
					if (exShared.mData.mComponents.length != cs.length)
						msLoc.debugT(subloc, "Uncomparable due to different # of components");
					else if (!exShared.mData.mName.equals(cs.name))
						msLoc.debugT(subloc, "Uncomparable due to different set name");
					else
						msLoc.debugT(subloc, "Uncomparable due to older, newer of uncomparable component");
				}
			}
			// reuse existing activation if matching
			if (cmpRes == 0) {
				if (actGroup != null) {
					// note that the activation was added to the actgroup
					actGroup.addSharedActivation(exShared);
					if (beDebug) {
						msLoc
							.debugT(subloc, "Added existing Shared <{0}> for activation {1} to group {2}", Args.set(exShared
								.toString(), exShared.mData.mExtId, actGroup.getId()));
					}
				}
				// add own reference
				exShared.addRef();
				if (beDebug) {
					msLoc.debugT(subloc, "Added ref for <{0}>, activation {1}. RefCount={2}", Args.set(exShared
						.toString(), exShared.mData.mExtId, exShared.getRefCount()));
				}

				return exAct;
			} else if (cmpRes > 0) {
				// given set is older or uncomparable
				isObsolete = cmpRes == 1;

				// look for a referenced activation matching the given set
				final ActivationImpl.Shared shared2 = findActivation(maps[0], cs);
				if (null != shared2) {
					ActivationImpl act2 = (ActivationImpl) shared2.getLocal();
					if (null != act2) {
						// An obsolete match is handed out without touching the maps, so the newer
						// name entry stays current.
						if (isObsolete) {
							// reuse matching activation without changing the name entry
							if (actGroup != null) {
								// note that the activation was added to the actgroup
								actGroup.addSharedActivation(shared2);
								if (beDebug) {
									msLoc
										.debugT(subloc, "Added Shared <{0}> for activation {1} to group {2}", Args.set(shared2
											.toString(), shared2.mData.mExtId, actGroup.getId()));
								}
							}
							// add own reference
							shared2.addRef();
							if (beDebug) {
								msLoc.debugT(subloc, "Added ref for <{0}>, activation {1}. RefCount={2}", Args.set(
									shared2.toString(), shared2.mData.mExtId, shared2.getRefCount()));
							}

							return act2;
						} else {
							// make matching activation the name entry
							maps = (Map[]) ClosureUtils.copyCurrent(mActivations);
							maps[1].remove(shared2.mData.mName);
							maps[1].put(shared2.mData.mName, shared2);
							// store maps
							ClosureUtils.checkedCreate(mActivations, maps);
							// add own reference
							shared2.addRef();
							if (beDebug) {
								msLoc.debugT(subloc, "Added ref for <{0}>, activation {1}. RefCount={2}", Args.set(
									shared2.toString(), shared2.mData.mExtId, shared2.getRefCount()));
							}
							// release existing activation of the same name
							if (!exShared.release()) {
								if (beDebug) {
									msLoc
										.debugT(subloc, "Removed ref for existing <{0}>, activation {1}. RefCount={2}", Args.set(exShared
											.toString(), exShared.mData.mExtId, exShared.getRefCount()));
								}
								exAct = null;
							} else if (beDebug) {
								msLoc
									.debugT(subloc, "Removed last ref for existing <{0}>, activation {1}. RefCount={2}", Args.set(exShared
										.toString(), exShared.mData.mExtId, exShared.getRefCount()));
							}

							if (actGroup != null) {
								// note that the activation was added to the group
								actGroup.addSharedActivation(shared2);
								if (beDebug) {
									msLoc
										.debugT(subloc, "Added Shared <{0}> for activation {1} to group {2}", Args.set(shared2
											.toString(), shared2.mData.mExtId, actGroup.getId()));
								}
							}
							// add another reference
							shared2.addRef();
							msLoc.warningT(subloc, "??? Added another ref for <{0}>, activation {1}. RefCount={2}",
								Args.set(shared2.toString(), shared2.mData.mExtId, shared2.getRefCount()));

							if (null != exAct) {
								return new ActivationImpl[] {
								    act2,
								    exAct,
								};
							} else {
								return act2;
							}
						}
					} else if (beDebug) {
						msLoc
							.debugT(subloc, "Found Shared <{0}>, but no local for activation {1}", Args.set(shared2
								.toString(), cs.name));
					}
				}
				if (beDebug) {
					msLoc.debugT(subloc, "Found no Shared for activation {0}", Args.set(cs.name));
				}
			}

			if (beDebug)
				msLoc.debugT(subloc, "Dealing with newer ComponentSet for activation {0}", Args.set(cs.name));
		} else {
			if (beDebug)
				msLoc.debugT(subloc, "Found no Shared of same name for activation {0}", Args.set(cs.name));
		}

		// create activation if no reusable one exists
		shared = createActivation(cs);
		try {
			activation = (ActivationImpl) shared.getLocal();
			// add activation to id map
			maps = (Map[]) ClosureUtils.copyCurrent(mActivations);
			maps[0].remove(shared.mData.mId);
			maps[0].put(shared.mData.mId, shared);
			if (beDebug) {
				msLoc.debugT(subloc, "Added to maps new Shared <{0}> of activation {1}", Args
					.set(shared.toString(), shared.mData.mExtId));
			}

			// an obsolete activation does not become the name entry
			if (isObsolete) {
				// store maps with id entry only
				ClosureUtils.checkedCreate(mActivations, maps);

				if (actGroup != null) {
					// note that the activation was added to the group
					actGroup.addSharedActivation(shared);
					if (beDebug) {
						msLoc.debugT(subloc, "Added Shared <{0}> of activation {1} to group {2}", Args.set(shared
							.toString(), shared.mData.mExtId, actGroup.getId()));
					}
				}
				return activation;
			}

			// update newest activation for given name
			maps[1].remove(shared.mData.mName);
			maps[1].put(shared.mData.mName, shared);

			// map to new activation
			ClosureUtils.checkedCreate(mActivations, maps);

			// release existing activation of the same name
			if (exShared != null) {
				if (!exShared.release()) {
					if (beDebug) {
						msLoc
							.debugT(subloc, "Removed ref for existing <{0}>, activation {1}. RefCount={2}", Args.set(exShared
								.toString(), exShared.mData.mExtId, exShared.getRefCount()));
					}
					exAct = null;
				} else if (beDebug) {
					msLoc
						.debugT(subloc, "Removed last ref for existing <{0}>, activation {1}. RefCount={2}", Args.set(exShared
							.toString(), exShared.mData.mExtId, exShared.getRefCount()));
				}
			}
		} catch (RuntimeException exc) {
			msLoc.throwing("activateComponentSetLocked: Failed to add new Shared " + shared.toString()
				+ " for activation " + shared.mData.mExtId, exc);

			shared.reclaim();
			throw exc;
		}

		if (actGroup != null) {
			// note that the activation was added to the group
			actGroup.addSharedActivation(shared);
			if (beDebug) {
				msLoc.debugT(subloc, "Added Shared <{0}> for activation {1} to group {2}", Args.set(shared.toString(),
					shared.mData.mExtId, actGroup.getId()));
			}
		}
		// add own reference
		shared.addRef();
		if (beDebug) {
			msLoc.debugT(subloc, "Added ref for <{0}>, activation {1}. RefCount={2}", Args.set(shared.toString(),
				shared.mData.mExtId, shared.getRefCount()));
		}

		if (exAct != null) {
			return new ActivationImpl[] {
			    activation,
			    exAct,
			};
		} else {
			return activation;
		}
	}

	/**
	 * Checks the given component set for &quot;privileged&quot; components.
	 * <p>
	 * A component set is privileged if it is the VMC admin set or if one of its components has a META/PRIVILEGED or
	 * RFM META/PRIVILEGED binding.
	 * 
	 * @param cs the material component set to scan for &quot;privileged&quot; components
	 * @return true if the given set references a privileged component
	 * @see #createActivation(Component.Set)
	 */
	private static boolean isPrivilegedActivation(Component.Set cs) {
		if (cs.name.equals("/0SAP/VMC_ADMIN"))
			return true;

		Map bindings;
		for (int i = 0; i < cs.length; i++) {
			if ((bindings = cs.components[i].getBindings()) != null) {
				if (bindings.containsKey(PRIVILEGED_BINDING_NAME)) {
					return true;
				}
				if (bindings.containsKey(new TypedName("RFM", "META/PRIVILEGED"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates a shared activation from the given Component.Set with a new shared class loader.
	 * <p>
	 * If creating the Shared fails, the shared class loader is disabled and the exception is rethrown.
	 * 
	 * @param cs the set of components to create the new activation from
	 * @return the activation created
	 * @see #isPrivilegedActivation(Component.Set)
	 */
	private ActivationImpl.Shared createActivation(final Component.Set cs) {
		final String subloc = "createActivation()";
		// generate next activation id and extended string id
		final String id = getNewId(mActivationLastId);
		// Slashes in the set name are replaced so that the extended id stays one path-free token;
		// for example id 7 and name "/A/B" give "Act_7_|A|B".
		final String extId = "Act_" + id + "_" + cs.name.replace('/', '|');

		// choose parent class loader
		final ClassLoader parent;
		// When the application manager itself is loaded by the system class loader, every
		// activation gets that loader as parent, because its parent would bypass it; otherwise
		// only privileged sets see the manager's own classes.
		if (getClass().getClassLoader() != ClassLoader.getSystemClassLoader() && !isPrivilegedActivation(cs)) {
			// non-privileged activations get the parent of the application manager's class loader
			parent = getClass().getClassLoader().getParent();
		} else {
			parent = getClass().getClassLoader();
		}

		// create URL array from components
		URL[] urls = new URL[cs.length];
		for (int i = 0; i < cs.length; i++) {
			urls[i] = cs.components[i].getCodeSourceURL();
		}

		final ClassLoader classLoader = ActivationImpl.DOMAIN.getSharedClassLoader(new ClassLoader[] { parent }, urls, extId);
		// The class loader may come back already disabled, for instance when a loader with the
		// same extended id was disabled after an earlier failed createShared; activation still
		// proceeds and only a warning is logged.
		if (SharingDomain.getSharedClassLoaderDescriptor(classLoader).isDisabled()) {
			msLoc.warningT(subloc, "SharedClassLoader {0} is already disabled.", Args.set(classLoader.toString()));
		}

		try {
			// If createShared throws, the class loader is disabled before rethrowing so that an
			// activation which never became shared does not leave a usable loader behind.
			return ActivationImpl.createShared(id, extId, cs, classLoader);
		} catch (RuntimeException exc) {
			// disable the class loader so that it is not used again
			msLoc.traceThrowableT(400, subloc + ": Failed to createShared for activation " + extId, exc);
			msLoc.warningT(subloc, "Disabling SharedClassLoader " + classLoader.toString());
			SharingDomain.getSharedClassLoaderDescriptor(classLoader).disable();
			throw exc;
		}
	}

	/**
	 * Finds a referenced shared activation matching the given Component.Set.
	 * 
	 * @param map the id map to scan
	 * @param cs the set to find a matching activation for
	 * @return the shared activation that matches the given set or null if none found
	 */
	private ActivationImpl.Shared findActivation(Map map, Component.Set cs) {
		Iterator iter = map.values().iterator();
		ActivationImpl.Shared shared;
		while (iter.hasNext()) {
			shared = (ActivationImpl.Shared) iter.next();
			// try to retrieve both an available and matching activation
			if ((shared.compareComponentSet(cs) == 0) && (shared.getRefCount() != 0)) {
				return shared;
			}
		}
		return null;
	}

	/**
	 * Run in shared lock on activation group maps. Returns the activation group for the given session id, creating a
	 * new one if none exists.
	 * 
	 * @param sessionId the session id to create the activation group for
	 * @return the existing or newly created activation group
	 */
	private ActivationGroup activateGroupLocked(String sessionId) {
		final String subloc = "activateGroupLocked()";
		// copy activation group maps
		Map[] maps = (Map[]) ClosureUtils.copyCurrent(mActGroups);
		// The copy is made under the lock, so a group created by another process since the
		// unlocked lookup is found in the recheck below.
		if (null == maps) {
			// create new maps if none exist yet
			maps = new Map[] {
			    new LinkedHashMap(16),
			    new HashMap(16),
			};
		} else {
			// recheck existing activation group
			VmLocal.Shared shared = (VmLocal.Shared) maps[1].get(sessionId);
			if (null != shared) {
				// construct local instance
				ActivationGroup actGroup = (ActivationGroup) shared.getLocal();
				if (null != actGroup) {
					msLoc
						.debugT(subloc, "Returning existing ActivationGroup <{0}> for sessionId {1}", Args.set(actGroup
							.toString(), sessionId));
					return actGroup;
				}
			}
		}

		// create new activation group with shared data
		ActivationGroupImpl.Shared shared = ActivationGroupImpl.createShared(getNewId(mActGroupLastId), sessionId);
		try {
			// construct local instance
			ActivationGroup actGroup = (ActivationGroup) shared.getLocal();

			// store it in maps
			maps[0].remove(shared.mId);
			maps[0].put(shared.mId, shared);
			maps[1].remove(shared.mSessionId);
			maps[1].put(shared.mSessionId, shared);
			msLoc
				.debugT(subloc, "Added to maps new Shared <{0}> of activation group {1} with session id {2}", Args.set(shared
					.toString(), shared.mExtId, shared.mSessionId));
			ClosureUtils.checkedCreate(mActGroups, maps);

			msLoc
				.debugT(subloc, "Returning new ActivationGroup with extId {0} for sessionId {1}", Args.set(shared.mExtId, sessionId));
			// return new activation group
			return actGroup;
		} catch (RuntimeException exc) {
			msLoc.traceThrowableT(400, subloc + ": Failed to create activation group " + shared.mExtId, exc);
			// A failed group creation reclaims the new shared data; the stored maps are unchanged
			// unless checkedCreate succeeded.
			shared.reclaim();
			throw exc;
		}
	}

	/**
	 * Increments the given last identifier and returns the new value.
	 * 
	 * @param mutableId the last identifier used
	 * @return the new identifier, one higher than the last one
	 */
	private String getNewId(MutableInteger mutableId) {
		// This read-modify-write is not atomic by itself; callers reach it from code running under
		// the activations or activation groups lock.
		int id = mutableId.get() + 1;
		mutableId.set(id);
		return Integer.toString(id);
	}

	// nested classes --------------------------------------------------------------------------------------------------

	/**
	 * Accessor for the current Activation kept in <code>CurrentActivation.msRef</code>.
	 * 
	 */
	private static class CurrentActivationEx extends CurrentActivation {
		/**
		 * Get the Activation stored in <code>CurrentActivation.msRef</code>.
		 * 
		 * @return the activation stored in the <code>msRef</code> or <code>null</code> if there is none.
		 */
		public static Activation get() {
			// Reads the protected static reference of CurrentActivation; a null value means no
			// activation is current.
			return (Activation)msRef;
		}

		/**
		 * Set the Activation stored in <code>CurrentActivation.msRef</code>.
		 * 
		 * @param activation the activation to set as value or <code>null</code> to remove
		 */
		public static void set(Activation activation) {
			msRef = activation;
		}
	}

}
