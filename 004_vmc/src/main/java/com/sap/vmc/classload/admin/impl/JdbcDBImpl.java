/*
 * Persists class-loading modules, their resources and the bindings parsed from binder resources in
 * relational tables over JDBC, and versions every change by an integer stamp. The runtime tables
 * (SVMCRT_MODULES, SVMCRT_RESOURCES, SVMCRT_BINDINGS) are keyed by module number and stamp, and
 * the transport tables (SVMCRT_MOD_TRANS, SVMCRT_RES_TRANS) are keyed by module name. Deployment
 * writes to both sets of tables, integration copies transport rows into the runtime tables and
 * then rechecks them, and compaction and deletion prune old or named versions. Each public
 * operation prepares the connection, derives a stamp from the current maximum, runs its helpers,
 * commits, rolls back in a finally block and closes every cached statement. A per-module
 * ModuleData index of resource numbers and bindings is built during each write and stored in the
 * modules table's INFO column when that column exists.
 */
package com.sap.vmc.classload.admin.impl;

import com.sap.sql.DatabaseServices;
import com.sap.sql.catalog.DictionaryReader;
import com.sap.sql.catalog.Table;
import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.impl.MultiProps;
import com.sap.vmc.classload.impl.SimpleRegex;
import com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil;
import com.sap.vmc.classload.impl.protocol.vmcdb.Stamp;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.ModuleRep;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.runtime.RuntimeInformation;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * The public and protected operations are synchronized on the instance because they share one
 * connection, the statement cache and the INFO column state. The private helpers take no lock of
 * their own, so they must only run beneath one of those operations, after prepareConnection and
 * before closeStatements.
 */
public class JdbcDBImpl extends DBImpl {

	/**
	 * Used by traceException and by the deployment-marker checks. LOC carries the structured
	 * debug, info and error messages.
	 */
	private static final Tracer msTracer = TracerFactory.getTracer(JdbcDBImpl.class);
	private static final Location LOC = Location.getLocation(JdbcDBImpl.class);

	/**
	 * Constructor.
	 */
	public JdbcDBImpl(final String jdbc) throws Exception {
		// The statement cache has one slot per SQL text in msSqls, so every msIdx constant is a
		// valid slot index. The info helper is bound to the same connection, so its reads and
		// writes join the same transaction.
		mConnection = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getConnection(jdbc);
		mStatements = new PreparedStatement[msSqls.length];
		mInfoHelper = new ModuleRep.Info.Helper(mConnection);
	}

	/**
	 * Starts deployment.
	 */
	@Override
	public DB.Deployment startDeployment(final String user) {
		// No database access happens here; the tables are only touched when commitDeployment runs.
		return new DBImpl.DeploymentImpl(this, user);
	}

	/**
	 * Starts integration.
	 */
	@Override
	public DB.Integration startIntegration() {
		// As with startDeployment, this only creates the object; the tables are written in
		// commitIntegration.
		return new DBImpl.IntegrationImpl(this);
	}

	/**
	 * Removes superseded module versions up to a stamp in one transaction. A negative argument
	 * means "everything up to the newest stamp in the tables"; any other value is taken as
	 * milliseconds and converted with Stamp.fromMillis.
	 */
	@Override
	public synchronized void compact(final long maxstamp) throws DBException {
		try {
			prepareConnection();

			// For example, compact(-1) on tables whose newest stamp is 40 compacts up to stamp 40,
			// while a non-negative value is first converted from milliseconds to a stamp.
			final int maxtimestamp = maxstamp < 0 ? getMaxStamp() : Stamp.fromMillis(maxstamp);

			try {
				compact(maxtimestamp);
				mConnection.commit();
			} finally {
				// The rollback runs on every path, so if anything before the commit throws, none
				// of that work stays pending on the shared connection.
				mConnection.rollback();
			}
		} catch (final Exception exc) {
			throw traceException(new DBException(exc, "The compaction operation failed."));
		} finally {
			closeStatements();
		}
	}

	/**
	 * Deletes every stored version of the named modules, together with their resources, bindings
	 * and transport rows. Names that SimpleRegex treats as wildcards match many modules.
	 */
	@Override
	public synchronized void delete(Set names) throws DBException {
		try {
			prepareConnection();
			// The set returned by validateDeletion replaces the argument, and only that returned
			// set is deleted.
			names = Utility.validateDeletion(names);

			// No new stamp is created for a deletion. Versions up to the current maximum are
			// removed.
			final int maxstamp = getMaxStamp();

			try {
				delete(maxstamp, names);
				mConnection.commit();
			} finally {
				mConnection.rollback();
			}
		} catch (final InfoException exc) {
			throw traceException(exc.nest("The deletion operation failed."));
		} catch (final Exception exc) {
			throw traceException(new DBException(exc, "The deletion operation failed."));
		} finally {
			closeStatements();
		}
	}

	/**
	 * Writes one deployment under a fresh stamp. Every row written by this deployment carries that
	 * stamp and the same date string.
	 */
	@Override
	protected synchronized void commitDeployment(final DeploymentImpl deployment) throws DBException {
		try {
			prepareConnection();

			final String date = Utility.getCurrentDateAsString();
			// The new stamp is derived from the largest stamp found in both the modules and the
			// resources table. When both tables are empty, getMaxStamp returns Integer.MIN_VALUE.
			final int stamp = Stamp.getNew(getMaxStamp());

			try {
				// signalBeginOfDeployment commits its marker row on its own, before the deployment
				// work starts. If deploy throws, signalEndOfDeployment is skipped and the marker
				// stays until a later call finds it expired.
				signalBeginOfDeployment(stamp);
				deploy(stamp, deployment, date);
				mConnection.commit();
				// The marker is removed only after the deployment's own commit has succeeded.
				signalEndOfDeployment(stamp);
			} finally {
				mConnection.rollback();
			}
		} catch (final InfoException exc) {
			throw traceException(exc.nest("The deployment operation failed."));
		} catch (final Exception exc) {
			throw traceException(new DBException(exc, "The deployment operation failed."));
		} finally {
			closeStatements();
		}
	}

	/**
	 * Same shape as commitDeployment. No date is computed because integration inserts no rows into
	 * the transport tables; it only reads them.
	 */
	@Override
	protected synchronized void commitIntegration(final IntegrationImpl integration) throws DBException {
		try {
			prepareConnection();

			final int stamp = Stamp.getNew(getMaxStamp());

			try {
				signalBeginOfDeployment(stamp);
				integrate(stamp, integration);
				mConnection.commit();
				signalEndOfDeployment(stamp);
			} finally {
				mConnection.rollback();
			}
		} catch (final InfoException exc) {
			throw traceException(exc.nest("The integration operation failed."));
		} catch (final Exception exc) {
			throw traceException(new DBException(exc, "The integration operation failed."));
		} finally {
			closeStatements();
		}
	}

	/**
	 * The cached statements belong to the connection they were prepared on, so they are cleared
	 * whenever the wrapper reports a closed connection; stm then prepares them again through
	 * mConnection.get(). Autocommit is switched off at that point so that the explicit commit and
	 * rollback calls bound each operation.
	 */
	private void prepareConnection() throws Exception {
		if (mConnection.isClosed()) {
			mConnection.get().setAutoCommit(false);

			for (int i = 0; i < mStatements.length; ++i) {
				mStatements[i] = null;
			}
		}
	}

	/**
	 * Prepares the SQL at position idx of msSqls the first time it is asked for, and returns the
	 * cached statement after that. Callers set parameters on the returned object across several
	 * stm calls, which only works because the same instance comes back each time.
	 */
	private PreparedStatement stm(final int idx) throws SQLException {
		PreparedStatement stm = mStatements[idx];

		if (stm == null) {
			stm = mConnection.get().prepareStatement(msSqls[idx]);
			mStatements[idx] = stm;
		}

		return stm;
	}

	/**
	 * Called in each operation's finally block, so statements never outlive one operation. Close
	 * failures are ignored so that the remaining slots are still closed and nulled, and the info
	 * helper is closed last.
	 */
	private void closeStatements() {
		for (int i = 0; i < mStatements.length; ++i) {
			if (mStatements[i] != null) {
				try {
					mStatements[i].close();
				} catch (final SQLException exc) {
					Utility.ignore();
				}

				mStatements[i] = null;
			}
		}
		mInfoHelper.close();
	}

	/**
	 * Tells whether SVMCRT_MODULES has an INFO column. The result decides which module insert and
	 * marker insert are used and whether ModuleData is read from or written to that column. The
	 * state is static, so it is settled once and then shared by all instances.
	 */
	private boolean hasInfoField() {
		final String subloc = "hasInfoField()";

		if (mInfoFieldState < 0) {
			// at first try dictionary
			try {
				final DictionaryReader dictReader = DatabaseServices.getDictionaryReader(mConnection.get());
				if (dictReader == null) {
					LOC.debugT(subloc, "No DictionaryReader for connection {0}", Args.set(mConnection.get()));
				} else {
					final Table modulesTable = dictReader.getTable("SVMCRT_MODULES");
					if (modulesTable == null) {
						LOC.debugT(subloc, "Table {0} not found in dictionary", Args.set("SVMCRT_MODULES"));
					} else if (modulesTable.getColumn("INFO") == null) {
						mInfoFieldState = 0;
					} else {
						mInfoFieldState = 1;
					}
				}
				LOC.debugT(subloc, "InfoFieldState = {0} determined from dictionary", Args.set(mInfoFieldState));
			} catch (java.sql.SQLException e) {
				LOC.errorT(subloc, "SQL error accessing table {0}: {1}", Args.set("SVMCRT_MODULES", e.getMessage()));
			}
		}
		// Fallback: if the insert statement that names the INFO column can be prepared, the column
		// is taken to exist. The prepared statement stays cached in its slot for later inserts.
		if (mInfoFieldState < 0) {
			// then try preparing the insert statement with INFO field
			try {
				this.stm(msIdxModulesInsertV2);
				mInfoFieldState = 1;
			} catch (SQLException exc) {
				mInfoFieldState = 0;
			}
			LOC.debugT(subloc, "InfoFieldState = {0} determined from SQL exception", Args.set(mInfoFieldState));
		}

		return mInfoFieldState > 0;
	}

	/**
	 * Returns the largest stamp in the modules table or the resources table, or Integer.MIN_VALUE
	 * when both are empty. Each query returns COUNT(*) and MAX(stamp).
	 */
	private int getMaxStamp() throws SQLException {
		int maxstamp = Integer.MIN_VALUE;

		ResultSet res = stm(msIdxModulesMaxStamp).executeQuery();
		try {
			// The count is checked because MAX over an empty table is SQL NULL, which getInt
			// returns as 0. Without the check an empty table would count as stamp 0.
			if (res.next() && res.getInt(1) > 0) {
				maxstamp = res.getInt(2);
			}
		} finally {
			res.close();
		}

		res = stm(msIdxResourcesMaxStamp).executeQuery();
		try {
			if (res.next() && res.getInt(1) > 0) {
				final int i = res.getInt(2);
				if (i > maxstamp) {
					maxstamp = i;
				}
			}
		} finally {
			res.close();
		}

		return maxstamp;
	}

	/**
	 * Deploys each component of the deployment in map order under the given stamp. A component
	 * value of null hides the whole component. Otherwise the old contents are hidden unless this
	 * is a patch, and then the modules and configurations are written.
	 */
	private void deploy(final int stamp, final DeploymentImpl deployment, final String date) throws InfoException {
		for (final Iterator it = deployment.mComponents.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();

			final String compName = (String) entry.getKey();

			try {
				final DBImpl.DeploymentImpl.ComponentImpl component = (DBImpl.DeploymentImpl.ComponentImpl) entry.getValue();
				final String compQName = Utility.getQualifiedName(compName);

				// null component means that all its modules should be hidden
				if (component == null) {
					hideComponent(stamp, compQName, null);
					continue;
				}

				// except the case of patching, we first of all hide the entire component's
				// contents

				if (!component.isPatch()) {
					// Passing the component lets hideComponent skip the modules this deployment
					// names, because deployModules writes those at the same stamp anyway.
					hideComponent(stamp, compQName, component);
				}

				// we now deploy the component's modules

				deployModules(stamp, compName, compQName, component.mModules, deployment.mUserName, date);

				// we deploy the component's configurations

				deployConfigurations(stamp, compName, compQName, component.mConfigurations.mMap);
			} catch (final Exception exc) {
				// InfoException.get keeps an InfoException thrown deeper down, so context
				// accumulates. A resource failure inside deployModule, for example, ends up
				// carrying the resource, the module and this component.
				throw InfoException.get(exc).setComponent(compName);
			}
		}
	}

	/**
	 * Writes each module of a component. A null module is hidden and its transport rows and
	 * stickiness are cleared. A present module gets its runtime row, its transport module row and
	 * its resources under the shared stamp.
	 */
	private void deployModules(final int stamp, final String compName, final String compQName, final Map modules, final String user, final String date) throws InfoException {
		for (final Iterator it = modules.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();

			final String modName = (String) entry.getKey();
			final DBImpl.DeploymentImpl.ModuleImpl module = (DBImpl.DeploymentImpl.ModuleImpl) entry.getValue();

			try {
				final String modQName = Utility.getQualifiedName(modName);

				// null module means that it should be hidden
				if (module == null) {
					// deleteTransModule matches with LIKE, so the plain module name is escaped
					// first; otherwise a name such as a_b would also remove transport rows of axb.
					deleteTransModule(escapeLike(modName), TransDeletionMode.AllRessources);
					hideModule(stamp, compQName, modQName);
					// sticky installation has already been deleted (in the transp tables) --> so,
					// no stickyness
					// remaining in the real runtime tables
					resetStickynessOfModule(stamp, compQName, modQName);
					continue;
				}

				// insertModule reuses the number of the module's newest earlier version when there
				// is one, so every version of a module keeps the same number; a new module gets a
				// free number from allocModule.
				final int modNumber = insertModule(stamp, compQName, modQName);

				// finally, we deploy the module's contents
				// (except for sticky modules, we start by deleting the previous contents of the
				// modules)
				TransDeletionMode delMode = module.mIsSticky ? TransDeletionMode.NoRessources : TransDeletionMode.JustNonStickyRessources;
				// This must run before deployModule reads the remaining transport rows. In
				// non-sticky mode only the sticky rows survive to be renumbered; in sticky mode
				// all rows survive so that each sticky resource can find the row it replaces.
				deleteTransModule(escapeLike(modName), delMode);

				// The module row was just deleted above, so inserting it again does not duplicate
				// it.
				insertTransModule(modName, user, date, compName);

				deployModule(modNumber, stamp, modName, module);
			} catch (final Exception exc) {
				throw InfoException.get(exc).setModule(modName);
			}
		}
	}

	/**
	 * Writes one module's resources at the given number and stamp in this order: the extra
	 * bindings resource, then the directory or JAR contents, then, for sticky mode, the untouched
	 * resources of the previous version, and last the resource index.
	 */
	private void deployModule(final int modNumber, final int modStamp, final String modName, final DBImpl.DeploymentImpl.ModuleImpl module) throws IOException, SQLException, InfoException, DBException {
		final String subloc = "deployModule()";
		// we first deploy the module's resources contents

		final ModuleData modData = new ModuleData();
		int prevModuleVersion = Integer.MIN_VALUE;

		// in non-sticky case, already inserted nums will be deleted by the insert
		// operation, in the
		// sticky case, this doesn*t happen, so they can be used to update the setup for
		// transport
		if (module.mIsSticky) {
			// A sticky deployment only overlays an existing version. It needs the newest stamp
			// below the current one, and fails when none exists.
			prevModuleVersion = getStampOfPreviousVersion(modNumber, modStamp);
			if (prevModuleVersion == Integer.MIN_VALUE) { // error, throw exception!
				LOC.errorT(subloc, "Sticky deployment of {0} (Nr:{1}) with no former normal module installation not possible (new Stamp: {2}) ", Args.set(modName, modNumber, modStamp));
				throw new DBException("The deployment operation failed.");
			}
			LOC.debugT(subloc, "Retrieved previous module stamp {0} for module {1}", Args.set(prevModuleVersion, modNumber));
		}

		// Maps each resource name to its current transport number in SVMCRT_RES_TRANS for this
		// module. insertTransResource uses it to renumber or replace existing rows instead of
		// inserting duplicates.
		HashMap<String, Integer> moduleNrList = new HashMap<>(); // list of previous transport entries
		stm(msIdxTransResourceSelect).setString(1, modName);
		ResultSet res = stm(msIdxTransResourceSelect).executeQuery();
		try {
			while (res.next()) {
				moduleNrList.put(res.getString(2), res.getInt(1));
			}
		} finally {
			LOC.debugT(subloc, "Prepared list of transport entries for module {0} with {1} entries", Args.set(modName, moduleNrList.size()));
			res.close();
		}

		// The extra bindings resource is stored as a binder, with the in-memory bindings map
		// passed along so insertBindings does not have to parse the bytes again.
		if (module.mBindingsName != null) {
			try {
				final byte[] bytes = Utility.getBindingsBytes(module.mBindings);
				insertResource(modNumber, modStamp, module.mBindingsName, true, bytes, null, module.mBindings, modData, module.mIsSticky);
				insertTransResource(modName, module.mBindingsName, true, bytes, null, modData, module.mIsSticky, moduleNrList);
			} catch (final Exception exc) {
				throw InfoException.get(exc).setResource(module.mBindingsName);
			}
		}

		final SimpleRegex[][] binders = Utility.tokenizeToRegexs(module.mBindingProviders);

		// A directory takes precedence over a JAR stream. When neither is set, only the bindings
		// resource, if any, is stored.
		if (module.mDir != null) {
			deployDir(modNumber, modStamp, modName, module.mDir, module.mFilter, module.mNames, binders, module.mBindingsName, modData, module.mIsSticky, moduleNrList);
		} else if (module.mJarStream != null) {
			deployJar(modNumber, modStamp, modName, module.mJarStream, module.mFilter, module.mNames, binders, module.mBindingsName, modData, module.mIsSticky, moduleNrList);
		}

		// for sticky mode merging previous non-conflicting non-sticky resources here
		if (module.mIsSticky) {
			try {
				LOC.debugT(subloc, "Performing post-merging in sticky-mode for module {0} - using previous stamp {1}", Args.set(modName, prevModuleVersion));
				// Runs after all new resources are written, because the merge copies only
				// previous-version resources whose name is not already present at the new stamp.
				mergePreviousModule(modNumber, modStamp, modName, modData, prevModuleVersion);
			} catch (final Exception exc) {
				throw InfoException.get(exc).setResource(modName);
			}
		}

		// then the module's resources index
		writeModuleData(modNumber, modStamp, modData);
	}

	/*
	 * Get time stamp of previous module installation - may be Integer.Min_VALUE if
	 * no previous installation exists
	 */
	private int getStampOfPreviousVersion(int modNumber, int currentStamp) throws SQLException {
		// The query counts the module's rows with a stamp strictly below currentStamp and returns
		// their maximum. A count of zero yields Integer.MIN_VALUE, which the sticky caller treats
		// as an error.
		final String subloc = "getStampOfPreviousVersion()";

		stm(msIdxPreviousResourcesStamp).setInt(1, modNumber);
		stm(msIdxPreviousResourcesStamp).setInt(2, currentStamp);

		ResultSet res = stm(msIdxPreviousResourcesStamp).executeQuery();
		if (res != null && res.next()) {
			int count = res.getInt(1);
			if (count > 0) {
				return res.getInt(2);
			}
		}
		return (Integer.MIN_VALUE);
	}

	/* Merge non-conflicting non-sticky resources into actual module version */
	private void mergePreviousModule(int modNumber, int modStamp, String modName, ModuleData modData, int prevModuleStamp) throws SQLException, DBException {
		final String subloc = "mergePreviousModule()";

		// Parameters: module number, previous stamp to copy from, and the new stamp whose names
		// exclude a row from the copy.
		stm(msIdxResourcesSelectWithoutNewest).setInt(1, modNumber);
		stm(msIdxResourcesSelectWithoutNewest).setInt(2, prevModuleStamp);
		stm(msIdxResourcesSelectWithoutNewest).setInt(3, modStamp);

		ResultSet res = stm(msIdxResourcesSelectWithoutNewest).executeQuery();
		try {
			// Rows are read in ascending number order, and each one gets the next free number of
			// the new version. For example, if mNextNumber is 5 after deployment, previous rows 0
			// and 2 become 5 and 6.
			while (res.next()) { // copy all resources
				int prevNum = res.getInt(1);
				short prevKind = res.getShort(4);
				String prevName_postfix = res.getString(3);
				String prevName_prefix = res.getString(2);
				byte[] prevBytes = res.getBytes(5);
				byte[] prevCerts = res.getBytes(6);

				int newNumber = new Integer(modData.mNextNumber++);
				// The index is keyed by the stored postfix, which equals the whole name for names
				// shorter than 250 characters.
				modData.mResources.put(prevName_postfix, newNumber);

				stm(msIdxResourcesInsert).setInt(1, modNumber);
				stm(msIdxResourcesInsert).setInt(2, modStamp);
				stm(msIdxResourcesInsert).setInt(3, newNumber);
				stm(msIdxResourcesInsert).setShort(4, prevKind);
				stm(msIdxResourcesInsert).setString(5, prevName_postfix);
				stm(msIdxResourcesInsert).setString(6, (prevName_prefix == null ? "" : prevName_prefix));
				stm(msIdxResourcesInsert).setBytes(7, Utility.nn(prevBytes));
				stm(msIdxResourcesInsert).setBytes(8, Utility.nn(prevCerts));
				if (stm(msIdxResourcesInsert).executeUpdate() != 1) {
					LOC.errorT(subloc, "DB error copying resource {0} of module no. {1} in {2} with number change {3} to {4} ",
							Args.set(prevName_postfix, Integer.valueOf(modNumber), "SVMCRT_RESOURCES", Integer.valueOf(prevNum), Integer.valueOf(newNumber)));
					throw new DBException(Utility.format("Failed to insert new record into {0} table.", "SVMCRT_RESOURCES"));
				}
			}
		} finally {
			res.close();
		}
		return;
	}

	/**
	 * Stores the JAR's manifest and every non-directory entry that passes canDeploy into both the
	 * runtime and the transport tables. Entries whose names match the binder patterns are stored
	 * as binders, and their bindings are parsed from the bytes.
	 */
	private void deployJar(final int modNumber, final int modStamp, final String modName, final JarInputStream jis, final FilenameFilter filter, final String[] names,
			final SimpleRegex[][] binders, final String bindingsName, final ModuleData modData, final boolean isSticky, final HashMap<String, Integer> moduleNrMap)
			throws IOException, InfoException {
		final SimpleRegex[][] regexs = Utility.tokenizeToRegexs(names);
		JarEntry entry;

		// JarInputStream reads the manifest itself and does not hand it back as an entry, so it is
		// rebuilt into bytes and stored separately under its usual name.
		final Manifest manifest = jis.getManifest();
		if (manifest != null) {
			try {
				if (canDeploy("META-INF/MANIFEST.MF", filter, regexs, bindingsName)) {
					final byte[] bytes = Utility.getManifestBytes(manifest);
					insertResource(modNumber, modStamp, "META-INF/MANIFEST.MF", false, bytes, null, null, modData, isSticky);
					insertTransResource(modName, "META-INF/MANIFEST.MF", false, bytes, null, modData, isSticky, moduleNrMap);
				}
			} catch (final Exception exc) {
				throw InfoException.get(exc).setResource("META-INF/MANIFEST.MF");
			}
		}

		while ((entry = jis.getNextJarEntry()) != null) {
			if (!entry.isDirectory()) {
				// The entry name is normalized before it is used for filtering, matching and
				// storage, so all three agree.
				final String name = Utility.getValidResourceName(entry.getName());
				try {
					if (canDeploy(name, filter, regexs, bindingsName)) {
						final boolean isBinder = Utility.matchesRegexs(binders, name);
						final byte[] bytes = Utility.getEntryBytes(jis, entry);
						// Certificates are read after the entry bytes because JarEntry only
						// reports signers once the entry has been read to its end; read earlier,
						// they would come back empty.
						final byte[] certs = Utility.getCertificatesBytes(entry.getCertificates());
						insertResource(modNumber, modStamp, name, isBinder, bytes, certs, null, modData, isSticky);
						insertTransResource(modName, name, isBinder, bytes, certs, modData, isSticky, moduleNrMap);
					}
				} catch (final Exception exc) {
					throw InfoException.get(exc).setResource(name);
				}
			}
			// Runs for directory entries as well, so the stream always advances past each entry.
			jis.closeEntry();
		}
	}

	/**
	 * Stores files below dir into both table sets. With names null, the directory is listed
	 * recursively through the filter; otherwise only the given names are listed.
	 */
	private void deployDir(final int modNumber, final int modStamp, final String modName, final File dir, final FilenameFilter filter, final String[] names, final SimpleRegex[][] binders,
			final String bindingsName, final ModuleData modData, final boolean isSticky, final HashMap<String, Integer> moduleNrMap) throws InfoException {
		// The filter is only used for the recursive listing, and the explicit names are used
		// without it. A null listing means there is nothing to deploy.
		final String[] resources = names == null ? Utility.listRecursively(dir, filter) : Utility.listEx(dir, names);

		if (resources == null) {
			return;
		}

		final String path = dir.getPath();

		for (int i = 0; i < resources.length; ++i) {
			final String name = Utility.getValidResourceName(resources[i]);

			try {
				// A file with the same name as the extra bindings resource would overwrite it, so
				// the deployment fails instead.
				if (bindingsName != null && bindingsName.equals(name)) {
					throw new DBException("Extra bindings resource name collision.");
				}

				final File file = new File(dir, name);

				if (file.isFile()) {
					// Only regular files whose path starts with the directory's path are stored;
					// anything else in the listing is skipped without error.
					if (file.getPath().startsWith(path)) { // check if jump up
						final boolean isBinder = Utility.matchesRegexs(binders, name);

						final byte[] bytes = Utility.getFileBytes(file);
						insertResource(modNumber, modStamp, name, isBinder, bytes, null, null, modData, isSticky);
						insertTransResource(modName, name, isBinder, bytes, null, modData, isSticky, moduleNrMap);
					}
				}
			} catch (final Exception exc) {
				throw InfoException.get(exc).setResource(name);
			}
		}
	}

	/**
	 * Deploys a component's configurations into a derived configuration module and also records
	 * the matching uncacheable module. An empty map returns early, so a patch without
	 * configurations leaves both modules alone.
	 */
	private void deployConfigurations(final int stamp, final String compName, final String compQName, final Map configurations) throws InfoException {
		// there may have been a patch

		if (configurations.isEmpty()) {
			return;
		}

		// the configurations are deployed to a special module, which's name is derived
		// from the component's name

		final String modQName = compQName + ConfigHelper.CFG_MODULE_POSTFIX;

		// we first work on the non-uncacheable configuration module

		try {
			// If the configuration module already has a version at or below this stamp, its stored
			// index is reloaded and extended, so existing configurations keep their numbers.
			Stamp.Number sn = findModule(stamp, compQName, modQName);
			ModuleData modData;

			// either we have an existing module, and we then use its' resources index

			if (sn != null) {
				modData = readModuleData(sn.mNumber, sn.mStamp);
			} else

			// or we create a new module and a fresh resources index

			{
				final int modNumber = insertModule(stamp, compQName, modQName);
				sn = new Stamp.Number(modNumber, stamp);
				modData = new ModuleData();
			}

			// we then deploy the contents of the non-uncacheable configuration module

			deployConfigurations(sn.mNumber, sn.mStamp, configurations, modData);

			// finally, we record the updated resources index of the moodule

			writeModuleData(sn.mNumber, sn.mStamp, modData);
		} catch (final Exception exc) {
			throw InfoException.get(exc).setModule(modQName).setComponent(compName);
		}

		// we now work on the uncacheable configuration module

		final String modQNameX = compQName + ConfigHelper.CFG_X_MODULE_POSTFIX;

		try {
			// The uncacheable module only receives a module row at this stamp; no resources are
			// written for it here.
			insertModule(stamp, compQName, modQNameX);
		} catch (final Exception exc) {
			throw InfoException.get(exc).setModule(modQNameX).setComponent(compName);
		}
	}

	/**
	 * Stores each configuration as a plain resource. A value is either a File or a two-element
	 * array of an InputStream and its Long length; any other type fails the cast and is reported
	 * with the configuration name.
	 */
	private void deployConfigurations(final int modNumber, final int modStamp, final Map configurations, final ModuleData modData) throws InfoException {
		for (final Iterator it = configurations.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();

			final String confName = (String) entry.getKey();
			final Object link = entry.getValue();

			try {
				byte[] bytes;

				if (link instanceof File) {
					bytes = Utility.getFileBytes((File) link);
				} else

				{
					final Object[] linkAndSize = (Object[]) link;
					final InputStream stream = (InputStream) linkAndSize[0];
					final Long size = (Long) linkAndSize[1];
					bytes = Utility.readStream(stream, size.longValue());
				}

				insertResource(modNumber, modStamp, confName, false, bytes, null, null, modData, false);
			} catch (final Exception exc) {
				throw InfoException.get(exc).setResource(confName);
			}
		}
	}

	/**
	 * Decides whether one resource is stored. A name equal to the bindings resource throws. When
	 * explicit name patterns are given they decide alone and the filter is ignored; with neither
	 * patterns nor filter, every name passes.
	 */
	private static boolean canDeploy(final String name, final FilenameFilter filter, final SimpleRegex[][] regexs, final String bindingsName) throws DBException {
		if (bindingsName != null && bindingsName.equals(name)) {
			throw new DBException("Extra bindings resource name collision.");
		}

		if (regexs == null) {
			if (filter == null) {
				return true;
			} else {
				// The filter receives a null directory, so filters used here must judge by name
				// alone.
				return filter.accept(null, name);
			}
		} else {
			return Utility.matchesRegexs(regexs, name);
		}
	}

	/**
	 * Integration runs in three steps, and the order matters: the modules are copied from the
	 * transport tables while their checksums are recorded, the configurations are integrated, and
	 * finally the transport tables are reread to prove they did not change in the meantime.
	 */
	private void integrate(final int stamp, final IntegrationImpl integration) throws InfoException {
		// integrate the modules and take snapshots of their contents

		final Map modules = integrateModules(stamp, integration.mModulesToComponents);

		// integrate the configurations

		integrateConfigurations(stamp, integration.mComponentsToConfigs);

		// check the snapshots against the transport tables

		checkModules(modules, integration.mModulesToComponents);
	}

	/**
	 * Returns a map from module name to that module's map of resource name to Adler-32 checksum,
	 * covering only modules that were found in the transport table. checkModules later compares
	 * against it.
	 */
	private Map integrateModules(final int stamp, final Map modulesToComponents) throws InfoException {
		final String subloc = "integrateModules()";
		final Map modules = new HashMap();

		for (final Iterator it = modulesToComponents.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();

			final String modName = (String) entry.getKey();
			final String compName = (String) entry.getValue();

			try {
				final String modQName = Utility.getQualifiedName(modName);
				final String compQName = Utility.getQualifiedName(compName);

				LOC.debugT(subloc, "Processing module {0} of component {1}", Args.set(modName, compName));

				stm(msIdxTransModulesSelect).setString(1, modName);
				final ResultSet modulesRes = stm(msIdxTransModulesSelect).executeQuery();
				try {
					// A module missing from the transport table still gets a row at the new stamp
					// if it exists in the runtime tables. That moves it to the given component
					// without copying any resources.
					if (!modulesRes.next()) {
						LOC.debugT(subloc, "Module {0} of component {1} not found in transport table", Args.set(modName, compName));
						// the module may still exist in the runtime tables: if so, reuse its number
						final Stamp.Number sn = findModule(stamp, null, modQName);
						if (sn != null) {
							LOC.debugT(subloc, "... but found module {0} with number {1} in runtime table", Args.set(modName, sn.mNumber));
							insertModule(sn.mNumber, stamp, compQName, modQName);
						}
					} else {
						// Only modules present in the transport table are copied and snapshotted.
						final int modNumber = insertModule(stamp, compQName, modQName);
						final Map resources = integrateModule(modNumber, stamp, modName);
						modules.put(modName, resources);
					}
				} finally {
					modulesRes.close();
				}
			} catch (final Exception exc) { // we don't distinguish between DB and other errors
				LOC.errorT(subloc, "Error selecting module {0} of component {1} in {2}: {3}", Args.set(modName, compName, "SVMCRT_MOD_TRANS", exc.getMessage()));
				throw InfoException.get(exc).setModule(modName).setComponent(compName);
			}
		}

		return modules;
	}

	/**
	 * Copies every transport resource of the module into the runtime tables at the new stamp and
	 * returns name to Adler-32 checksum. A fresh ModuleData is used, so numbering starts at 0 and
	 * the index holds only what the transport table contains.
	 */
	private Map integrateModule(final int modNumber, final int modStamp, final String modName) throws IOException, SQLException, InfoException {
		final String subloc = "integrateModule()";
		final Map resources = new HashMap();
		final ModuleData modData = new ModuleData();

		stm(msIdxTransResourcesSelectAll).setString(1, modName);
		final ResultSet resourcesRes = stm(msIdxTransResourcesSelectAll).executeQuery();
		int count = 0;
		try {
			while (resourcesRes.next()) {
				count++;
				final String name = Utility.getValidResourceName(com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.rtrimNulls(resourcesRes.getString(1)));
				try {
					// The kind column decides the flags: 1 means binder and 2 means sticky, and
					// any other value is stored as a standard resource.
					final boolean isBinder = resourcesRes.getShort(2) == 1;
					final boolean isSticky = resourcesRes.getShort(2) == 2;
					final byte[] bytes = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getBytes(resourcesRes, 3);
					final byte[] certs = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getBytes(resourcesRes, 4);

					insertResource(modNumber, modStamp, name, isBinder, bytes, certs, null, modData, isSticky);
					resources.put(name, new Long(Utility.adler32(bytes)));
				} catch (final Exception exc) { // we don't distinguish between DB and other errors
					LOC.errorT(subloc, "Error inserting resource {0} of module no. {1} in runtime tables: {2}", Args.set(name, modNumber, exc.getMessage()));
					throw InfoException.get(exc).setResource(name);
				}
			}
		} finally {
			resourcesRes.close();
			LOC.debugT(subloc, "Inserted {0} resources of module no. {1} in runtime table", Args.set(count, modNumber));
		}

		// The index is written only after every row was copied, so a failure part-way leaves no
		// index for this version.
		writeModuleData(modNumber, modStamp, modData);
		return resources;
	}

	/**
	 * Rereads the transport table for every snapshotted module. A missing module, or any mismatch
	 * found by checkModule, throws, and the caller's rollback then discards the whole integration.
	 */
	private void checkModules(final Map modules, final Map modulesToComponents) throws InfoException {
		for (final Iterator it = modules.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();

			final String modName = (String) entry.getKey();
			final Map resources = (Map) entry.getValue();

			try {

				stm(msIdxTransModulesSelect).setString(1, modName);
				final ResultSet modulesRes = stm(msIdxTransModulesSelect).executeQuery();
				try {
					if (!modulesRes.next()) {
						throw new DBException("Concurrent modification of transport tables detected.");
					}
					checkModule(modName, resources);
				} finally {
					modulesRes.close();
				}
			} catch (final Exception exc) { // we don't distinguish between DB and other errors
				final String compName = (String) modulesToComponents.get(modName);
				throw InfoException.get(exc).setModule(modName).setComponent(compName);
			}
		}
	}

	/**
	 * Compares each current transport resource with the snapshot by name and Adler-32 checksum,
	 * and then compares the counts. An added, removed or changed resource therefore fails: for
	 * example, a snapshot with 3 entries against 4 current rows fails the count check even if the
	 * first 3 match.
	 */
	private void checkModule(final String modName, final Map resources) throws SQLException, DBException, InfoException {
		stm(msIdxTransResourcesSelectAll).setString(1, modName);
		final ResultSet resourcesRes = stm(msIdxTransResourcesSelectAll).executeQuery();
		try {
			int count = 0;
			while (resourcesRes.next()) {
				count++;
				final String name = Utility.getValidResourceName(com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.rtrimNulls(resourcesRes.getString(1)));

				try {
					final byte[] bytes = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getBytes(resourcesRes, 3);
					final Long checksum = (Long) resources.get(name);

					// A name absent from the snapshot also fails, because its checksum is then
					// null.
					if (checksum == null || checksum.longValue() != Utility.adler32(bytes)) {
						throw new DBException("Concurrent modification of transport tables detected.");
					}
				} catch (final Exception exc) { // we don't distinguish between DB and other errors
					throw InfoException.get(exc).setResource(name);
				}
			}

			if (count != resources.size()) {
				throw new DBException("Concurrent modification of transport tables detected.");
			}
		} finally {
			resourcesRes.close();
		}
	}

	/**
	 * For each component, applies its list of configuration changes to the derived configuration
	 * module, creating that module if needed, and records the uncacheable module at the same
	 * stamp, in the same way as deployConfigurations.
	 */
	private void integrateConfigurations(final int stamp, final Map componentsToConfigs) throws InfoException {
		for (final Iterator it = componentsToConfigs.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();

			final String compName = (String) entry.getKey();
			final List configs = (List) entry.getValue();
			final String compQName = Utility.getQualifiedName(compName);

			// the configurations are deployed to a special module, which's name is derived
			// from the component's name

			final String modQName = compQName + ConfigHelper.CFG_MODULE_POSTFIX;

			// we first work on the non-uncacheable configuration module

			try {
				Stamp.Number sn = findModule(stamp, compQName, modQName);
				ModuleData modData;

				// either we have an existing module, and we then use its resources index

				if (sn != null) {
					modData = readModuleData(sn.mNumber, sn.mStamp);
				} else

				// or we create a new module and a fresh resources index

				{
					final int modNumber = insertModule(stamp, compQName, modQName);
					sn = new Stamp.Number(modNumber, stamp);
					modData = new ModuleData();
				}

				// we then deploy the contents of the non-uncacheable configuration module

				integrateConfigurations(sn.mNumber, sn.mStamp, configs, modData);

				// finally, we record the updated resources index of the moodule

				writeModuleData(sn.mNumber, sn.mStamp, modData);
			} catch (final Exception exc) {
				throw InfoException.get(exc).setModule(modQName).setComponent(compName);
			}

			// we now work on the uncacheable configuration module

			final String modQNameX = compQName + ConfigHelper.CFG_X_MODULE_POSTFIX;

			try {
				insertModule(stamp, compQName, modQNameX);
			} catch (final Exception exc) {
				throw InfoException.get(exc).setModule(modQNameX).setComponent(compName);
			}
		}
	}

	/**
	 * Applies configuration changes to one module version. An entry is inserted when it is not
	 * marked for deletion and its bytes are found. A delete mark or missing bytes removes the
	 * entry from the index and deletes its row at this stamp, if it was indexed.
	 */
	private void integrateConfigurations(final int modNumber, final int modStamp, final List configurations, final ModuleData modData) throws InfoException {
		final String subloc = "integrateConfigurations()";

		int insertCount = 0;
		int deleteCount = 0;

		for (final Iterator it = configurations.iterator(); it.hasNext();) {
			final DBImpl.IntegrationImpl.OrigConfigurationInfo info = (DBImpl.IntegrationImpl.OrigConfigurationInfo) it.next();

			final String confName = ConfigHelper.getConfigurationName(info.mApplication, info.mLogical, info.mBase);

			try {
				if (!info.mDelete) {
					final byte[] bytes = ConfigHelper.getConfigurationBytes(info.mApplication, info.mLogical, info.mBase, info.mVersion);

					if (bytes != null) {
						insertResource(modNumber, modStamp, confName, false, bytes, null, null, modData, false);
						insertCount++;
						continue;
					}
				}

				// Taking the number out of the index as well as deleting the row keeps the index
				// written afterwards in line with the table.
				final Integer number = (Integer) modData.mResources.remove(confName);

				if (number != null) {
					deleteResource(modNumber, modStamp, number.intValue(), false);
					deleteCount++;
				}
			} catch (final Exception exc) {
				LOC.errorT(subloc, "Error integrating configuration {0} of module no. {1} in runtime tables: {2}", Args.set(confName, modNumber, exc.getMessage()));
				throw InfoException.get(exc).setResource(confName);
			}
		}

		LOC.debugT(subloc, "Inserted {0}, deleted {1} configuration resources of module no. {2} in runtime tables", Args.set(insertCount, deleteCount, modNumber));
	}

	/**
	 * For each module number with versions at or below maxstamp, deletes its module, resource and
	 * binding rows older than the newest such version. Then, if that newest version has no
	 * resources, it is deleted too. For example, a module with stamps 3, 5 and 8 keeps only 8, and
	 * loses 8 as well if no resources are stored under it.
	 */
	private void compact(final int maxstamp) throws SQLException {
		final String subloc = "compact()";

		stm(msIdxModulesSelectCompact).setInt(1, maxstamp);
		final ResultSet modulesRes = stm(msIdxModulesSelectCompact).executeQuery();
		try {
			while (modulesRes.next()) {
				final int num = modulesRes.getInt(1);
				final int min = modulesRes.getInt(2);
				final int max = modulesRes.getInt(3);

				// When min equals max there is only one version, so the deletions are skipped and
				// only the empty-version check below applies.
				if (min < max) {
					stm(msIdxModulesCompact).setInt(1, num);
					stm(msIdxModulesCompact).setInt(2, max);
					stm(msIdxModulesCompact).executeUpdate();

					stm(msIdxResourcesCompact).setInt(1, num);
					stm(msIdxResourcesCompact).setInt(2, max);
					stm(msIdxResourcesCompact).executeUpdate();

					stm(msIdxBindingsCompact).setInt(1, num);
					stm(msIdxBindingsCompact).setInt(2, max);
					stm(msIdxBindingsCompact).executeUpdate();

					LOC.debugT(subloc, "Deleted module,resource,binding no. {0} in runtime tables", Args.set(num));
				}

				stm(msIdxResourcesSelect).setInt(1, num);
				stm(msIdxResourcesSelect).setInt(2, max);
				final ResultSet resourcesRes = stm(msIdxResourcesSelect).executeQuery();
				try {
					if (!resourcesRes.next()) {
						deleteModule(num, max);
					}
				} finally {
					resourcesRes.close();
				}
			}
		} finally {
			modulesRes.close();
		}
	}

	/**
	 * For each name, removes the resources and bindings of every matching module version up to
	 * maxstamp, then the matching module rows, then the transport rows. Failures are tagged with
	 * the name as given.
	 */
	private void delete(final int maxstamp, final Set names) throws SQLException, InfoException {
		for (final Iterator it = names.iterator(); it.hasNext();) {
			final String modName = (String) it.next();

			try {
				final String modQName = Utility.getQualifiedName(modName);
				final boolean isWild = SimpleRegex.isWild(modName);

				PreparedStatement stmDelete;
				String qnameOrMask;
				String nameOrMask;
				// A plain name is matched by equality in the query, and its escaped form is used
				// for the LIKE deletions below. A wildcard name is turned into a LIKE pattern that
				// escapes with '^'.
				if (!isWild) {
					stmDelete = stm(msIdxModulesSelect);
					qnameOrMask = escapeLike(modQName);
					nameOrMask = escapeLike(modName);
				} else {
					stmDelete = stm(msIdxModulesSelectWild);
					qnameOrMask = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getLikePatternFromRegex(modQName, '^');
					nameOrMask = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getLikePatternFromRegex(modName, '^');
				}

				stmDelete.setInt(1, maxstamp);
				// The exact-match query receives the unescaped qualified name, while the wildcard
				// query receives the pattern.
				stmDelete.setString(2, isWild ? qnameOrMask : modQName);

				final ResultSet modulesRes = stmDelete.executeQuery();

				try {
					while (modulesRes.next()) {
						final int modNumber = modulesRes.getInt(1);
						final int modStamp = modulesRes.getInt(2);

						deleteResources(modNumber, modStamp);
					}
				} finally {
					modulesRes.close();
				}

				// This deletes through LIKE, so it needs the escaped name or the pattern rather
				// than the raw name.
				deleteModule(maxstamp, qnameOrMask);
				deleteTransModule(nameOrMask, TransDeletionMode.AllRessources);
			} catch (final Exception exc) {
				throw InfoException.get(exc).setModule(modName);
			}
		}
	}

	/**
	 * Escapes the three characters that are special in LIKE with '^', matching the ESCAPE '^'
	 * clauses in the SQL. For example, a_b%c becomes a^_b^%c, and x^y becomes x^^y.
	 */
	private static String escapeLike(final String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			final char c = s.charAt(i);
			if (c == '^' || c == '_' || c == '%') {
				sb.append('^');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Hides each module of the component as of the given stamp by deleting its transport rows and
	 * inserting a row with its number at the new stamp. Modules that the given component still
	 * contains are skipped; with a null component, all of them are hidden.
	 */
	private void hideComponent(final int stamp, final String compQName, final DB.Deployment.Component component) throws SQLException, DBException {
		stm(msIdxModulesSelectComponent).setString(1, compQName);
		stm(msIdxModulesSelectComponent).setInt(2, stamp);

		final ResultSet modulesRes = stm(msIdxModulesSelectComponent).executeQuery();
		try {
			while (modulesRes.next()) {
				final int modNumber = modulesRes.getInt(1);
				final String modQName = modulesRes.getString(3);

				final String modName = Utility.getUnqualifiedName(modQName);

				// Lookup by unqualified name, because the component keys its modules by plain
				// name.
				if (component != null && component.get(modName) != null) {
					continue;
				}
				deleteTransModule(escapeLike(modName), TransDeletionMode.AllRessources);
				insertModule(modNumber, stamp, compQName, modQName);
			}
		} finally {
			modulesRes.close();
		}
	}

	/**
	 * Records a row at the new stamp with the module's existing number; a module never stored
	 * before is left alone.
	 */
	private void hideModule(final int stamp, final String compQName, final String modQName) throws SQLException, DBException {
		final Stamp.Number sn = findModule(stamp, null, modQName);

		if (sn != null) {
			insertModule(sn.mNumber, stamp, compQName, modQName);
		}
	}

	/**
	 * Returns the number and stamp of the module's newest version at or below stamp, or null. When
	 * compQName is given and the newest version belongs to another component, the result is null,
	 * and older versions are not considered.
	 */
	private Stamp.Number findModule(final int stamp, final String compQName, final String modQName) throws SQLException {
		stm(msIdxModulesSelect).setInt(1, stamp);
		stm(msIdxModulesSelect).setString(2, modQName);

		final ResultSet modulesRes = stm(msIdxModulesSelect).executeQuery();
		try {
			if (!modulesRes.next()) {
				return null;
			} else if (compQName != null && !compQName.equals(modulesRes.getString(3))) {
				return null;
			} else {
				final int number = modulesRes.getInt(1);
				final int timestamp = modulesRes.getInt(2);
				return new Stamp.Number(number, timestamp);
			}
		} finally {
			modulesRes.close();
		}
	}

	/**
	 * Picks a module number that is not in use at or below stamp, probing upward from the
	 * qualified name's hash code. For example, a name whose hash is 100 gets 100 when no row uses
	 * it, otherwise 101, and so on.
	 */
	private int allocModule(final int stamp, final String modQName) throws SQLException {
		int number = modQName.hashCode();

		// The stamp parameter is set once; JDBC keeps parameter values between executions, so the
		// loop only rebinds the number.
		stm(msIdxModulesSelectNum).setInt(2, stamp);

		// probe numbers starting at the name's hash code until a free one is found
		for (;;) {
			// 0 is skipped because number 0 marks running deployments, and Integer.MIN_VALUE is
			// skipped as well. Incrementing past Integer.MAX_VALUE wraps to MIN_VALUE, which this
			// check then skips.
			if (number == 0 || number == Integer.MIN_VALUE) {
				++number;
				continue;
			}
			stm(msIdxModulesSelectNum).setInt(1, number);

			final ResultSet modulesRes = stm(msIdxModulesSelectNum).executeQuery();
			try {
				// An empty result or a count of 0 both mean the number is free.
				if (!modulesRes.next()) {
					break;
				}
				final int count = modulesRes.getInt(1);
				if (count == 0) {
					break;
				}
			} finally {
				modulesRes.close();
			}

			++number;
			continue;
		}

		return number;
	}

	/**
	 * Loads a version's resource index. Without an INFO column, the helper rebuilds it; with the
	 * column, the stored form is converted, and an empty row yields an empty index with numbering
	 * from 0.
	 */
	private ModuleData readModuleData(final int modNumber, final int modStamp) throws IOException, SQLException {
		Map[] maps;
		if (!hasInfoField()) {
			maps = mInfoHelper.mine(modNumber, modStamp);
		} else {
			Object[] obj = mInfoHelper.get(modNumber, modStamp);
			if (obj == null) {
				return new ModuleData();
			}
			maps = ModuleRep.Info.toMaps(obj);
		}
		return new ModuleData(maps[0], maps[1]);
	}

	/**
	 * Without an INFO column, nothing is stored, and readModuleData then rebuilds the index
	 * through the helper instead.
	 */
	private void writeModuleData(final int modNumber, final int modStamp, final ModuleData modData) throws IOException, SQLException {
		if (hasInfoField()) {
			Object[] obj = ModuleRep.Info.fromMaps(modData.mResources, modData.mBindings);
			mInfoHelper.set(modNumber, modStamp, obj);
		}
	}

	/**
	 * Inserts a row at stamp for the module, keeping the number of its newest earlier version so
	 * all versions share one number, or allocating a new one. Returns the number used.
	 */
	private int insertModule(final int stamp, final String compQName, final String modQName) throws SQLException, DBException {
		final Stamp.Number sn = findModule(stamp, null, modQName);

		if (sn != null) {
			insertModule(sn.mNumber, stamp, compQName, modQName);
			return sn.mNumber;
		}

		final int number = allocModule(stamp, modQName);

		insertModule(number, stamp, compQName, modQName);
		return number;
	}

	/**
	 * Inserts one module row. Callers reuse this to hide a module, because a row at a new stamp
	 * with no resources supersedes the previous version.
	 */
	private void insertModule(final int number, final int stamp, final String compQName, final String modQName) throws SQLException, DBException {
		final String subloc = "insertModule()";

		PreparedStatement stm;
		if (!hasInfoField()) {
			stm = this.stm(msIdxModulesInsert);
		} else {
			stm = stm(msIdxModulesInsertV2);
			// The INFO column starts with no bytes; writeModuleData fills it in later through the
			// info helper.
			stm.setBytes(5, Utility.NO_BYTES);
		}
		stm.setInt(1, number);
		stm.setInt(2, stamp);
		stm.setString(3, compQName);
		stm.setString(4, modQName);

		if (stm.executeUpdate() != 1) {
			LOC.errorT(subloc, "DB Error inserting module {0} of component {1} in {2}", Args.set(modQName, compQName, "SVMCRT_MODULES"));
			throw new DBException(Utility.format("Failed to insert new record into {0} table.", "SVMCRT_MODULES"));
		}
		LOC.debugT(subloc, "Inserted module {0} of component {1} with number {2} and timestamp {3} in {4}",
				Args.set(modQName, compQName, Integer.valueOf(number), Integer.valueOf(stamp), "SVMCRT_MODULES"));
	}

	/**
	 * Deletes every module row at or below stamp whose name matches the LIKE pattern, so callers
	 * must pass an escaped name or a pattern.
	 */
	private void deleteModule(final int stamp, final String modQName) throws SQLException {
		final String subloc = "deleteModule()";

		stm(msIdxModulesDeleteByName).setInt(1, stamp);
		stm(msIdxModulesDeleteByName).setString(2, modQName);
		stm(msIdxModulesDeleteByName).executeUpdate();
		LOC.debugT(subloc, "Deleted module {0} versions up to timestamp {1} in {2}", Args.set(modQName, stamp, "SVMCRT_MODULES"));
	}

	/**
	 * Deletes one module version, then its resources and bindings.
	 */
	private void deleteModule(final int number, final int stamp) throws SQLException {
		final String subloc = "deleteModule()";

		stm(msIdxModulesDelete).setInt(1, number);
		stm(msIdxModulesDelete).setInt(2, stamp);
		stm(msIdxModulesDelete).executeUpdate();
		LOC.debugT(subloc, "Deleted module no. {0} with timestamp {1} in {2}", Args.set(number, stamp, "SVMCRT_MODULES"));

		deleteResources(number, stamp);
	}

	/**
	 * Resolves the resource number through the module index. A known name has its old row at this
	 * stamp deleted and keeps its number; a new name takes mNextNumber and is added to the index.
	 * For example, with an index {A=0, B=1} and mNextNumber 2, a new C gets 2 and a repeated A
	 * reuses 0.
	 */
	private void insertResource(final int modNumber, final int modStamp, final String name, final boolean isBinder, final byte[] bytes, final byte[] certs, final Map bindings,
			final ModuleData modData, final boolean isSticky) throws IOException, SQLException, DBException {

		Integer number = (Integer) modData.mResources.get(name);

		if (number != null) {
			deleteResource(modNumber, modStamp, number.intValue(), isSticky);
		} else {
			number = new Integer(modData.mNextNumber++);
			modData.mResources.put(name, number);
		}

		insertResource(modNumber, modStamp, number.intValue(), name, isBinder, bytes, certs, bindings, modData, isSticky);
	}

	/**
	 * Writes one resource row, or renumbers an existing sticky row, and then stores the bindings
	 * of binder resources. A null byte array is stored with kind -1 and with its certificates
	 * dropped.
	 */
	private void insertResource(final int modNumber, final int modStamp, final int number, final String name, final boolean isBinder, byte[] bytes, byte[] certs, final Map bindings,
			final ModuleData modData, final boolean isSticky) throws IOException, SQLException, DBException {
		final String subloc = "insertResource()";

		short kind = -1;

		if (bytes == null) {
			certs = null;
		} else {
			// Binder takes precedence over sticky: a sticky binder is still stored with kind 1.
			kind = isBinder ? KIND_BINDER : (isSticky ? KIND_STICKY : KIND_STANDARD);
		}

		// A sticky resource of an earlier version is taken over by updating its record;
		// otherwise a new record is inserted.
		boolean wasSticky = false;
		int maxStamp = 0;

		// we start by checking if there is already a sticky resource in
		// module & resource name
		stm(msIdxStickyResourcesSelect).setInt(1, modNumber); // number of module
		stm(msIdxStickyResourcesSelect).setString(2, name); // name of resource
		stm(msIdxStickyResourcesSelect).setShort(3, KIND_STICKY); // sticky kind

		// Looks across all stamps of this module for a sticky row with the same name. When one
		// exists, maxStamp is the newest stamp that has such a row.
		ResultSet res = stm(msIdxStickyResourcesSelect).executeQuery();
		if (res != null && res.next()) {
			int count = res.getInt(1);
			if (count > 0) {
				maxStamp = res.getInt(2);
				wasSticky = true;
			}
		}

		/*
		 * if there was a sticky resource and the module is now deployed in non-sticky
		 * mode, the old sticky record is moved to the current stamp; else, a new
		 * resource is inserted
		 */

		if (wasSticky && !isSticky) { /* move old sticky resource to current stamp */
			int updateResNum = -1;

			// First we actually have to select the former number corresponding to the
			// resource name
			stm(msIdxStickyResourcesNumSelect).setInt(1, modNumber); // number of module
			stm(msIdxStickyResourcesNumSelect).setInt(2, maxStamp); // prev timestamp
			stm(msIdxStickyResourcesNumSelect).setString(3, name); // name of resource
			stm(msIdxStickyResourcesNumSelect).setShort(4, KIND_STICKY); // sticky kind

			ResultSet resNum = stm(msIdxStickyResourcesNumSelect).executeQuery();
			if (resNum == null || !resNum.next()) {
				LOC.errorT(subloc, "DB error selecting old sticky resource number {0} of module no. {1} in {2}", Args.set(name, modNumber, "SVMCRT_RESOURCES"));
				throw new DBException(Utility.format("Failed to update record in {0} table.", "SVMCRT_RESOURCES"));
			}
			updateResNum = resNum.getInt(1);

			stm(msIdxStickyResourcesUpdateStamp).setInt(1, modStamp);
			stm(msIdxStickyResourcesUpdateStamp).setInt(2, number); // set current number
			stm(msIdxStickyResourcesUpdateStamp).setInt(3, modNumber);
			stm(msIdxStickyResourcesUpdateStamp).setInt(4, maxStamp);
			stm(msIdxStickyResourcesUpdateStamp).setInt(5, updateResNum); // where clause (old resource number)
			stm(msIdxStickyResourcesUpdateStamp).setShort(6, KIND_STICKY); // and is of sticky kind

			int count = stm(msIdxStickyResourcesUpdateStamp).executeUpdate();

			if (count == 0) {
				LOC.errorT(subloc, "DB error updating timestamp of resource {0} of module no. {1} in {2}", Args.set(name, modNumber, "SVMCRT_RESOURCES"));
				throw new DBException(Utility.format("Failed to update record in {0} table.", "SVMCRT_RESOURCES"));
			}
		} else { /* insert as new resource with current timestamp */

			// Names are split so that the postfix holds at most 250 characters. For example, a
			// name of 300 characters stores its first 50 as prefix and its last 250 as postfix; a
			// name of 249 characters is stored whole as postfix with an empty prefix.
			String prefix = null;
			String postfix = name;

			final int len = name.length();

			if (len >= 250) {
				final int p = len - 250;
				prefix = name.substring(0, p);
				postfix = name.substring(p);
			}

			stm(msIdxResourcesInsert).setInt(1, modNumber);
			stm(msIdxResourcesInsert).setInt(2, modStamp);
			stm(msIdxResourcesInsert).setInt(3, number);
			stm(msIdxResourcesInsert).setShort(4, kind);
			stm(msIdxResourcesInsert).setString(5, postfix);
			stm(msIdxResourcesInsert).setString(6, (prefix == null ? "" : prefix));
			stm(msIdxResourcesInsert).setBytes(7, Utility.nn(bytes));
			stm(msIdxResourcesInsert).setBytes(8, Utility.nn(certs));

			if (stm(msIdxResourcesInsert).executeUpdate() != 1) {
				LOC.errorT(subloc, "DB error inserting resource {0} of module no. {1} in {2}", Args.set(name, modNumber, "SVMCRT_RESOURCES"));
				throw new DBException(Utility.format("Failed to insert new record into {0} table.", "SVMCRT_RESOURCES"));
			}
		}

		// Only resources with content and the binder kind get binding rows. The supplied map is
		// used when present; otherwise the bytes are parsed with MultiProps.
		if (kind == KIND_BINDER) {
			insertBindings(modNumber, modStamp, number, bindings != null ? bindings : MultiProps.read(bytes), modData);
		}
	}

	/**
	 * Deletes one resource row and its binding rows. In sticky mode a row of any kind goes;
	 * otherwise sticky rows are kept. Returns whether a resource row was deleted.
	 */
	private boolean deleteResource(final int modNumber, final int modStamp, final int number, final boolean isSticky) throws SQLException {
		final String subloc = "deleteResource()";

		int count = 0;

		if (isSticky)

		{
			stm(msIdxResourcesDelete).setInt(1, modNumber);
			stm(msIdxResourcesDelete).setInt(2, modStamp);
			stm(msIdxResourcesDelete).setInt(3, number);
			count = stm(msIdxResourcesDelete).executeUpdate();
		} else

		{
			// only delete "non-sticky" resources

			stm(msIdxNonStickyResourcesDelete).setInt(1, modNumber);
			stm(msIdxNonStickyResourcesDelete).setInt(2, modStamp);
			stm(msIdxNonStickyResourcesDelete).setInt(3, number);
			stm(msIdxNonStickyResourcesDelete).setShort(4, KIND_STICKY);
			count = stm(msIdxNonStickyResourcesDelete).executeUpdate();
		}

		// Binding rows are deleted by resource number whether or not the resource row itself was
		// deleted.
		stm(msIdxBindingsResDelete).setInt(1, modNumber);
		stm(msIdxBindingsResDelete).setInt(2, modStamp);
		stm(msIdxBindingsResDelete).setInt(3, number);
		stm(msIdxBindingsResDelete).executeUpdate();

		return count > 0;
	}

	/**
	 * Removes all resource and binding rows of one module version.
	 */
	private void deleteResources(final int modNumber, final int modStamp) throws SQLException {
		final String subloc = "deleteResource()";

		stm(msIdxResourcesModDelete).setInt(1, modNumber);
		stm(msIdxResourcesModDelete).setInt(2, modStamp);
		stm(msIdxResourcesModDelete).executeUpdate();

		stm(msIdxBindingsModDelete).setInt(1, modNumber);
		stm(msIdxBindingsModDelete).setInt(2, modStamp);
		stm(msIdxBindingsModDelete).executeUpdate();
	}

	/**
	 * Adds each binding to the module index, composing it with any earlier value under the same
	 * name, and stores it as one row numbered from 0 within this resource. A null value is stored
	 * as an empty string.
	 */
	private void insertBindings(final int modNumber, final int modStamp, final int number, final Map bindings, final ModuleData modData) throws IOException, SQLException, DBException {
		final String subloc = "insertBindings()";

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		int count = 0;
		int i = 0;

		for (final Iterator it = bindings.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();

			final String name = entry.getKey().toString();
			Object value = entry.getValue();

			if (value == null) {
				value = "";
			}

			modData.mBindings.put(name, Binding.Value.compose(modData.mBindings.get(name), value));

			byte[] bytes = null;

			Utility.storeBindingValue(value, dos);
			bytes = baos.toByteArray();
			// The buffer is reset after each binding so that every row holds only its own
			// serialized value.
			baos.reset();

			insertBinding(modNumber, modStamp, number, i, name, bytes);

			++count;
			++i;
		}

		LOC.debugT(subloc, "Inserted {0} bindings of module no. {1} in {2}", Args.set(count, modNumber, "SVMCRT_BINDINGS"));
	}

	/**
	 * Inserts one binding row under the module, stamp and resource numbers. A null name is stored
	 * as an empty string and a null value as no bytes.
	 */
	private void insertBinding(final int modNumber, final int modStamp, final int resNumber, final int number, final String name, final byte[] value) throws SQLException, DBException {
		final String subloc = "insertBinding()";

		stm(msIdxBindingsInsert).setInt(1, modNumber);
		stm(msIdxBindingsInsert).setInt(2, modStamp);
		stm(msIdxBindingsInsert).setInt(3, resNumber);
		stm(msIdxBindingsInsert).setInt(4, number);
		stm(msIdxBindingsInsert).setString(5, name == null ? "" : name);
		stm(msIdxBindingsInsert).setBytes(6, Utility.nn(value));

		if (stm(msIdxBindingsInsert).executeUpdate() != 1) {
			LOC.errorT(subloc, "DB error inserting binding {0} of module no. {1} in {2}", Args.set(name, modNumber, "SVMCRT_BINDINGS"));
			throw new DBException(Utility.format("Failed to insert new record into {0} table.", "SVMCRT_BINDINGS"));
		}
	}

	/**
	 * Records the module in the transport table with the user, date and component. A null user is
	 * stored as an empty string, and the remaining columns get fixed placeholder values from the
	 * SQL text.
	 */
	private void insertTransModule(final String modName, final String user, final String date, final String compName) throws SQLException, DBException {
		final String subloc = "insertTransModule()";
		stm(msIdxTransModulesInsert).setString(1, modName);
		stm(msIdxTransModulesInsert).setString(2, user == null ? "" : user);
		stm(msIdxTransModulesInsert).setString(3, date);
		stm(msIdxTransModulesInsert).setString(4, compName);

		if (stm(msIdxTransModulesInsert).executeUpdate() != 1) {
			LOC.errorT(subloc, "DB error inserting module {0} of component {1} in {2}", Args.set(modName, compName, "SVMCRT_MOD_TRANS"));
			throw new DBException(Utility.format("Failed to insert new record into {0} table.", "SVMCRT_MOD_TRANS"));
		}
		LOC.debugT(subloc, "Inserted module {0} of component {1} with date {2} for user {3} in {4}", Args.set(modName, compName, date, user, "SVMCRT_MOD_TRANS"));
	}

	/**
	 * Deletes the transport module row and its long text, plus transport resources according to
	 * the mode. The name is used in LIKE, so callers must pass an escaped name or a pattern.
	 */
	private void deleteTransModule(final String modName, final TransDeletionMode delMode) throws SQLException {
		final String subloc = "deleteTransModule()";

		stm(msIdxTransModulesDelete).setString(1, modName);
		stm(msIdxTransModulesDelete).executeUpdate();
		// the long text table SVMCRT_MOD_TR_T may be missing on some installations:
		// ignore errors here
		try {
			stm(msIdxTransModulesTextDelete).setString(1, modName);
			stm(msIdxTransModulesTextDelete).executeUpdate();
		} catch (SQLException e) {
			LOC.warningT(subloc, "Table {0} cannot be updated (check note 1135558). Reason: {1}. Text not deleted for module {2}",
					Args.set("SVMCRT_MOD_TR_T", e.getMessage(), modName));
		}
		// AllRessources deletes every resource row of the module, JustNonStickyRessources keeps
		// rows of the sticky kind, and NoRessources keeps them all.
		if (delMode == TransDeletionMode.AllRessources) {
			stm(msIdxTransResourcesModDelete).setString(1, modName);
			stm(msIdxTransResourcesModDelete).executeUpdate();
			LOC.debugT(subloc, "Deleted all resources for module {0} in transport tables", Args.set(modName));
		} else if (delMode == TransDeletionMode.JustNonStickyRessources) {
			stm(msIdxTransResourcesModDeleteSaveSticky).setShort(1, KIND_STICKY);
			stm(msIdxTransResourcesModDeleteSaveSticky).setString(2, modName);
			stm(msIdxTransResourcesModDeleteSaveSticky).executeUpdate();
			LOC.debugT(subloc, "Deleted non-sticky resources for module {0} in transport tables", Args.set(modName));
		} else if (delMode == TransDeletionMode.NoRessources) {
			LOC.debugT(subloc, "Preserving entries in SVMCRT_RES_TRANS for module {0} due to sticky deployment", Args.set(modName));
		}

		LOC.debugT(subloc, "Deleted module {0} in transport tables", Args.set(modName));
	}

	/**
	 * Takes the next transport number from the module's counter, which starts at 0 for each
	 * ModuleData.
	 */
	private void insertTransResource(final String modName, final String name, final boolean isBinder, final byte[] bytes, final byte[] certs, final ModuleData modData,
			final boolean isSticky, final HashMap<String, Integer> moduleNrMap) throws SQLException, DBException {
		final int number = modData.mNextTransNumber++;
		insertTransResource(modName, number, name, isBinder, bytes, certs, isSticky, moduleNrMap);
	}

	// old transport number can be -1, if resource is completely new
	private void insertTransResource(final String modName, int number, final String name, final boolean isBinder, final byte[] bytes, final byte[] certs, final boolean isSticky,
			final HashMap<String, Integer> moduleNrMap) throws SQLException, DBException {
		// Decides between renumbering and inserting. A non-sticky resource that already has a
		// transport row keeps that row and only gets the new number; a sticky resource must
		// replace an existing row, deleting it and inserting the new content under the old number.
		final String subloc = "insertTransResource()";

		int prevResTransNumber = -1;
		boolean nonDeletedResExists = false;

		// The map was read after deleteTransModule ran, so in non-sticky mode it only holds rows
		// of the sticky kind.
		if (moduleNrMap.containsKey(name)) { // is there already an entry to an earlier transport of this module?
			prevResTransNumber = moduleNrMap.get(name).intValue();
			nonDeletedResExists = true;
			LOC.debugT(subloc, "Found previous trans-entry: module {0} / resource {1} with number {2}", Args.set(modName, name, prevResTransNumber));
		}

		// For example, if the map holds Foo.class=7, a sticky Foo.class deletes row 7 and inserts
		// its new bytes as row 7. A sticky resource absent from the map fails the deployment.
		if (isSticky) {
			if (!nonDeletedResExists) {
				LOC.errorT(subloc, "In sticky-mode, no resource {0} of module {1} in {2} exists for sticky replacement", Args.set(name, modName, "SVMCRT_RES_TRANS"));
				throw new DBException(Utility.format("The resource name {0} is invalid.", "SVMCRT_RES_TRANS"));
			}
			stm(msIdxTransResourcesDelete).setString(1, modName);
			stm(msIdxTransResourcesDelete).setInt(2, prevResTransNumber);
			if (stm(msIdxTransResourcesDelete).executeUpdate() != 1) {
				LOC.errorT(subloc, "DB error deleting resource {0} of module {1} in {2} for sticky replacement", Args.set(name, modName, "SVMCRT_RES_TRANS"));
				throw new DBException(Utility.format("Failed to update record in {0} table.", "SVMCRT_RES_TRANS"));
			}
			number = prevResTransNumber; // reuse number of deleted resource
			LOC.debugT(subloc, "Deleted previous resource {0} with number {1} (of module {2} in {3})", Args.set(name, prevResTransNumber, modName, "SVMCRT_RES_TRANS"));
		}

		// Keeps the existing row's content and kind, and only moves it to the number that this
		// deployment assigned.
		if (nonDeletedResExists && !isSticky) {
			stm(msIdxTransResourceNumUpdate).setInt(1, number);
			stm(msIdxTransResourceNumUpdate).setString(2, modName);
			stm(msIdxTransResourceNumUpdate).setInt(3, prevResTransNumber);

			if (stm(msIdxTransResourceNumUpdate).executeUpdate() != 1) {
				LOC.errorT(subloc, "DB error updating sticky number {0} of module {1} in {2}", Args.set(name, modName, "SVMCRT_RES_TRANS"));
				throw new DBException(Utility.format("Failed to insert new record into {0} table.", "SVMCRT_RES_TRANS"));
			}
			LOC.debugT(subloc, "Updated resource {0} with number {1}->{2} of module {3} in {4}",
					Args.set(name, Integer.valueOf(number), Integer.valueOf(prevResTransNumber), modName, "SVMCRT_RES_TRANS"));
		} else {
			stm(msIdxTransResourcesInsert).setString(1, modName);
			stm(msIdxTransResourcesInsert).setInt(2, number);
			stm(msIdxTransResourcesInsert).setString(3, name);
			stm(msIdxTransResourcesInsert).setShort(4, isBinder ? KIND_BINDER : (isSticky ? KIND_STICKY : KIND_STANDARD));
			stm(msIdxTransResourcesInsert).setBytes(5, Utility.nn(bytes));
			stm(msIdxTransResourcesInsert).setBytes(6, Utility.nn(certs));

			if (stm(msIdxTransResourcesInsert).executeUpdate() != 1) {
				LOC.errorT(subloc, "DB error inserting resource {0} of module {1} in {2}", Args.set(name, modName, "SVMCRT_RES_TRANS"));
				throw new DBException(Utility.format("Failed to insert new record into {0} table.", "SVMCRT_RES_TRANS"));
			}
			LOC.debugT(subloc, "Inserted resource {0} with number {1} of module {2} in {3}", Args.set(name, number, modName, "SVMCRT_RES_TRANS"));
		}
	}

	// reset stickyness of all resources of the module
	private void resetStickynessOfModule(int stamp, String compName, String modQName) throws SQLException {
		final String subloc = "resetStickynessOfModule()";
		// The lookup gives the module's number; the update then resets the kind of all its sticky
		// rows, at every stamp, to standard.
		Stamp.Number sn = findModule(stamp, compName, modQName);
		if (sn != null) { // nothing to do on first deployment (no previous resources exist yet)
			stm(msIdxResourcesModResetSticky).setShort(1, KIND_STANDARD);
			stm(msIdxResourcesModResetSticky).setShort(2, KIND_STICKY);
			stm(msIdxResourcesModResetSticky).setInt(3, sn.mNumber);

			stm(msIdxResourcesModResetSticky).executeUpdate();
		}
		return;
	}

	private void deleteTransResource(final String modName, final int number) throws SQLException {
		final String subloc = "deleteTransResource()";

		// Deletes one exact transport resource row by module name and number, using equality
		// rather than LIKE.
		stm(msIdxTransResourcesDelete).setString(1, modName);
		stm(msIdxTransResourcesDelete).setInt(2, number);
		stm(msIdxTransResourcesDelete).executeUpdate();
	}

	/**
	 * Records the exception with the tracer and returns it, so callers can write throw
	 * traceException(...).
	 */
	private static DBException traceException(final DBException exc) {
		msTracer.throwing(exc);
		return exc;
	}

	/**
	 * Carries the component, module and resource in effect when a failure occurred, while the
	 * original exception is kept as the cause. Each level's catch adds its own part and rethrows
	 * the same instance.
	 */
	private static class InfoException extends Exception {

		private InfoException(final Throwable cause) {
			super(cause);
		}

		InfoException setComponent(final String component) {
			mComponent = component;
			return this;
		}

		InfoException setModule(final String module) {
			mModule = module;
			return this;
		}

		InfoException setResource(final String resource) {
			mResource = resource;
			return this;
		}

		/**
		 * Reuses an existing InfoException so that context set deeper down is kept instead of
		 * being wrapped again.
		 */
		static InfoException get(final Throwable cause) {
			if (cause instanceof InfoException) {
				return (InfoException) cause;
			}
			return new InfoException(cause);
		}

		/**
		 * Builds the final DBException with the original cause. For example, with component C,
		 * module M and no resource, the message is the operation text followed by "Reason: Failure
		 * during processing of module M of component C." A resource without a module adds nothing,
		 * and with nothing set the message is the operation text alone.
		 */
		DBException nest(final String message) {
			String nestedMessage = null;

			if (mComponent == null) {
				if (mModule == null) {
					;
				} else if (mResource == null) {
					nestedMessage = Utility.format("Failure during processing of module {0}.", mModule);
				} else {
					nestedMessage = Utility.format("Failure during processing of resource {1} of module {0}.", mModule, mResource);
				}
			} else if (mModule == null) {
				nestedMessage = Utility.format("Failure during processing of component {0}.", mComponent);
			} else if (mResource == null) {
				nestedMessage = Utility.format("Failure during processing of module {1} of component {0}.", mComponent, mModule);
			} else {
				nestedMessage = Utility.format("Failure during processing of resource {2} of module {1} of component {0}.", mComponent, mModule, mResource);
			}

			if (nestedMessage == null) {
				return new DBException(getCause(), message);
			} else {
				return new DBException(getCause(), Utility.format("{0} Reason: {1}", message, nestedMessage));
			}
		}

		private String mComponent;
		private String mModule;
		private String mResource;
	}

	/**
	 * The resource index of one module version being written: name to resource number, name to
	 * composed binding value, and the counters for new resource and transport numbers.
	 */
	private static class ModuleData {

		public ModuleData() {
			mResources = new HashMap();
			mBindings = new HashMap();
		}

		/**
		 * Continues numbering after the largest stored number. For example, values {0, 3, 1} give
		 * mNextNumber 4, and an empty map gives 0. The transport counter stays 0.
		 */
		public ModuleData(final Map resources, final Map bindings) {
			mResources = resources;
			mBindings = bindings;
			mNextNumber = 0;

			for (final Iterator it = resources.values().iterator(); it.hasNext();) {
				final int next = ((Integer) it.next()).intValue();

				if (next >= mNextNumber) {
					mNextNumber = next + 1;
				}
			}
		}

		/**
		 * Resource name to Integer resource number. insertResource and the configuration code look
		 * up, add and remove entries through it.
		 */
		public final Map mResources;
		/**
		 * Binding name to its value composed across every binder resource of the version.
		 */
		public final Map mBindings;
		public int mNextNumber;
		public int mNextTransNumber;
	}

	// a dummy module entry with number 0 marks a running deployment
	private void signalBeginOfDeployment(final int stamp) throws SQLException {
		final String subloc = "signalBeginOfDeployment()";
		// Determined before the marker queries because it selects which marker insert is used.
		final boolean hasInfoField = hasInfoField();

		ResultSet modulesRes = null;
		PreparedStatement stm = null;

		// report running deployments and remove expired dummy entries
		try {
			// Markers are module rows with number 0. Their comp_name column holds the host and
			// their name column holds the user of the deployment that wrote them.
			stm = stm(msIdxModulesSelectDummies);
			stm.setInt(1, 0);
			modulesRes = stm.executeQuery();
			while (modulesRes.next()) {
				final int oldStamp = modulesRes.getInt(1);
				final String hostName = modulesRes.getString(2);
				final String userName = modulesRes.getString(3);
				final long oldStampMS = Stamp.toMillis(oldStamp);
				final long newStampMS = Stamp.toMillis(stamp);
				// Integer division, so 119 seconds of difference shows as 1 minute.
				final long minutes = (newStampMS - oldStampMS) / 60000L;

				if (oldStamp < stamp) {
					// The expiry comes from the system property in minutes, 240 by default, which
					// is 14,400,000 ms. With the default, a marker 300 minutes older than the new
					// stamp is deleted, while one 60 minutes old is only reported.
					final String expTimeString = System.getProperty("vmc.deployment.expMinutes", "240");
					final long expTimeMS = Long.parseLong(expTimeString) * 60L * 1000L;
					// Only markers with an older stamp can expire; a marker at the same or a newer
					// stamp is always reported as running.
					if (oldStampMS + expTimeMS <= newStampMS) {
						stm = stm(msIdxModulesDeleteDummy);
						stm.setInt(1, 0);
						stm.setInt(2, oldStamp);
						stm.executeUpdate();
						msTracer.trace(1, "signalBeginOfDeployment(): Deleted expired dummy entry with timestamp " + oldStamp + " (" + minutes + " min old)");
						LOC.infoT(subloc, "Deleted expired dummy entry with timestamp {0} ({1} min old)", Args.set(oldStamp, minutes));
						continue;
					}
				}

				// Another deployment is only logged; this deployment still goes ahead and adds its
				// own marker.
				msTracer.trace(1, "signalBeginOfDeployment(): Deployment already running since " + minutes + " minutes on host " + hostName + ", user " + userName + ", timestamp " + oldStamp);
				LOC.infoT(subloc, "Deployment already running since {0} minutes on host {1}, user {2}, timestamp {3}", Args.set(minutes, hostName, userName, oldStamp));
			}
		} catch (final SQLException e) {
			LOC.errorT(subloc, "SQL error while checking for running deployment: {0}", Args.set(e.getMessage()));
			throw e;
		} finally {
			if (modulesRes != null) {
				modulesRes.close();
			}
		}

		String hostName = RuntimeInformation.getInstance().getServerInfo().getHostname().trim();
		String userName = RuntimeInformation.getInstance().getUserInfo().getUsername().trim();

		// Host and user are cut to 40 characters before being stored in the marker row.
		if (hostName.length() > 40) {
			hostName = hostName.substring(0, 40);
		}
		if (userName.length() > 40) {
			userName = userName.substring(0, 40);
		}

		try {
			stm = hasInfoField ? stm(msIdxModulesInsertDummy) : stm(msIdxModulesInsertDummyV1);
			stm.setInt(1, 0);
			stm.setInt(2, stamp);
			stm.setString(3, hostName);
			stm.setString(4, userName);
			if (hasInfoField) {
				stm.setBytes(5, Utility.NO_BYTES);
			}
			stm.executeUpdate();
			// Committed at once, outside the deployment's own transaction, so the marker is
			// visible to others while the deployment work runs.
			mConnection.commit();
		} catch (final SQLException e) {
			LOC.errorT(subloc, "SQL error: {0}", Args.set(e.getMessage()));
			mConnection.rollback();
			throw e;
		}

		LOC.infoT(subloc, "Timestamp {0}", Args.set(stamp));
	}

	/**
	 * Removes this deployment's marker row and commits that removal separately, after the main
	 * work was committed.
	 */
	private void signalEndOfDeployment(final int stamp) throws SQLException {
		final String subloc = "signalEndOfDeployment()";

		try {
			final PreparedStatement stm = stm(msIdxModulesDeleteDummy);
			stm.setInt(1, 0);
			stm.setInt(2, stamp);
			stm.executeUpdate();
			mConnection.commit();
		} catch (final SQLException e) {
			LOC.errorT(subloc, "SQL error: {0}", Args.set(e.getMessage()));
			mConnection.rollback();
			throw e;
		}

		LOC.infoT(subloc, "Timestamp {0}", Args.set(stamp));
	}

	/**
	 * Shared by every operation and helper. All statements and the info helper run on this
	 * connection, so one commit covers all of their writes.
	 */
	private final SQLUtil.Connection mConnection;
	private final ModuleRep.Info.Helper mInfoHelper;
	private final PreparedStatement[] mStatements;
	// -1 == not determined, 0 == no INFO field in table, 1 == INFO field in table
	private static int mInfoFieldState = -1;

	// resource kinds
	private static final short KIND_INITIAL = -1;
	/**
	 * Values stored in the kind column of the resource and transport resource tables.
	 */
	private static final short KIND_STANDARD = 0;
	private static final short KIND_BINDER = 1;
	private static final short KIND_STICKY = 2;

	/**
	 * Every SQL text used by this class. Its position in the array is the index named by the msIdx
	 * constants, so inserting or reordering an entry requires changing those constants in the same
	 * way.
	 */
	private static final String msSqls[] = {
			"SELECT COUNT(*), MAX(stamp) FROM SVMCRT_MODULES",

			"SELECT num, stamp, comp_name FROM SVMCRT_MODULES" + " WHERE " + " stamp <= ? AND " + " name = ? ORDER BY " + " stamp DESC",

			"SELECT num, stamp, comp_name FROM SVMCRT_MODULES" + " WHERE " + " stamp <= ? AND " + " name LIKE ? ESCAPE '^'" + " ORDER BY " + " stamp DESC",

			"SELECT COUNT(*) FROM SVMCRT_MODULES" + " WHERE " + " num = ? AND " + " stamp <= ?",

			"SELECT num, stamp, name FROM SVMCRT_MODULES" + " m WHERE " + " comp_name = ? AND " + " stamp = (" + "SELECT MAX(stamp) FROM SVMCRT_MODULES" + " m2 " + "  WHERE " + "   m2.num = m.num AND " + "   m2.stamp <= ?" + ") ORDER BY " + " stamp DESC",

			"SELECT num, MIN(stamp) AS MinStamp, MAX(stamp) AS MaxStamp FROM SVMCRT_MODULES" + " WHERE " + " stamp <= ? GROUP BY " + " num",

			"INSERT INTO SVMCRT_MODULES" + " (num, stamp, comp_name, name) VALUES (?, ?, ?, ?)",

			// with INFO field
			"INSERT INTO SVMCRT_MODULES" + " (num, stamp, comp_name, name, info) VALUES (?, ?, ?, ?, ?)",

			"DELETE FROM SVMCRT_MODULES" + " WHERE " + " num = ? AND " + " stamp < ?",

			"DELETE FROM SVMCRT_MODULES" + " WHERE " + " num = ? AND " + " stamp = ?",

			"DELETE FROM SVMCRT_MODULES" + " WHERE " + " stamp <= ? AND " + " name LIKE ? ESCAPE '^'",

			// update info string
			"UPDATE SVMCRT_MODULES" + " SET info = ? WHERE " + " num = ? AND " + " stamp = ?",

			"SELECT COUNT(*), MAX(mod_stamp) FROM SVMCRT_RESOURCES",

			"SELECT num, name_prefix, name_postfix FROM SVMCRT_RESOURCES" + " WHERE " + " mod_num = ? AND " + " mod_stamp = ?",

			"INSERT INTO SVMCRT_RESOURCES" + " (mod_num, mod_stamp, num, kind, name_postfix, name_prefix, bytes, certs) VALUES" + " (?, ?, ?, ?, ?, ?, ?, ?)",

			"DELETE FROM SVMCRT_RESOURCES" + " WHERE " + " mod_num = ? AND " + " mod_stamp < ?",

			"DELETE FROM SVMCRT_RESOURCES" + " WHERE " + " mod_num = ? AND " + " mod_stamp = ? AND " + " num = ?",

			"DELETE FROM SVMCRT_RESOURCES" + " WHERE " + " mod_num = ? AND " + " mod_stamp = ? AND " + " num = ? AND " + " kind <> ?",

			// used for sticky merging
			"SELECT  COUNT(*), MAX(mod_stamp) FROM SVMCRT_RESOURCES" + " WHERE " + " mod_num = ? AND " + " name_postfix = ? AND " + " kind = ?",

			// used for sticky merging
			// Get the current number belonging to a given resource name (all conditions
			// here)
			"SELECT num  FROM SVMCRT_RESOURCES" + " WHERE " + " mod_num = ? AND " + " mod_stamp = ? AND " + " name_postfix = ? AND " + " kind = ?",

			// used for sticky merging
			"UPDATE SVMCRT_RESOURCES" + " SET mod_stamp = ?, num = ?  WHERE " + " mod_num = ? AND " + " mod_stamp = ? AND " + " num = ? AND " + " kind = ?",

			/* set up transport-tables */
			// used for sticky deployment
			"DELETE FROM SVMCRT_RES_TRANS" + " WHERE " + " kind <> ? AND " + " module_name LIKE ? ESCAPE '^'",

			// used for sticky merging
			"SELECT  COUNT(*), MAX(stamp) FROM SVMCRT_MODULES" + " WHERE " + " num = ? AND " + " stamp < ? ",

			// used for managing store of module-number for sticky deployments
			"SELECT  num,   name  FROM SVMCRT_RES_TRANS" + " WHERE " + " module_name = ?",

			// used for sticky-deployment
			"UPDATE SVMCRT_RES_TRANS" + " SET num = ?  WHERE " + " module_name = ? AND " + " num = ? ",

			// resources of the previous version not overridden by the current one
			// (used for sticky-merging)
			"SELECT num, name_prefix, name_postfix, kind,  bytes,  certs" + "  FROM SVMCRT_RESOURCES" + " AS r1  WHERE " + " mod_num = ? AND " + "  mod_stamp = ? AND "
					+ "  not exists (" + "                    \tSELECT r2.name_postfix " + "\t\t\t\tFROM SVMCRT_RESOURCES" + " AS r2 " + "\t\t\t\tWHERE "
					+ "\t\t\t \t r2.mod_num = r1.mod_num AND " + "\t\t\t\t r2.mod_stamp = ? AND " + "\t\t\t\t r2.name_postfix = r1.name_postfix " + "\t\t\t)"
					+ "  ORDER BY num ASC ",

			// reset sticky state of a module's resources
			"UPDATE SVMCRT_RESOURCES" + " SET kind = ?  WHERE " + " kind = ? AND " + "  mod_num = ? ",

			"DELETE FROM SVMCRT_RESOURCES" + " WHERE " + " mod_num = ? AND " + " mod_stamp = ?",

			"INSERT INTO SVMCRT_BINDINGS" + " (mod_num, mod_stamp, res_num, num, name, val) VALUES" + " (?, ?, ?, ?, ?, ?)",

			"DELETE FROM SVMCRT_BINDINGS" + " WHERE " + " mod_num = ? AND " + " mod_stamp < ?",

			"DELETE FROM SVMCRT_BINDINGS" + " WHERE " + " mod_num = ? AND " + " mod_stamp = ?",

			"DELETE FROM SVMCRT_BINDINGS" + " WHERE " + " mod_num = ? AND " + " mod_stamp = ? AND " + " res_num = ?",

			// transport tables for modules and their resources
			"SELECT module_name FROM SVMCRT_MOD_TRANS" + " WHERE " + " module_name = ?",

			"INSERT INTO SVMCRT_MOD_TRANS" + " (module_name, change_user, change_date, component_name, "
					+ "IMPLVENDORID, IMPLVENDOR, IMPLVERSION, SPECVERSION, SPECVENDOR, SAP_RELEASE, SUPPORT_PACK, KERNEL_PATCH) VALUES" + " (?, ?, ?, ?, ' ', ' ', ' ', ' ', ' ', ' ', ' ', '0000')",

			"DELETE FROM SVMCRT_MOD_TRANS" + " WHERE " + " module_name LIKE ? ESCAPE '^'",

			// the long text table may not exist
			"DELETE FROM SVMCRT_MOD_TR_T" + " WHERE " + " module_name LIKE ? ESCAPE '^'",

			"SELECT name, kind, bytes, certs FROM SVMCRT_RES_TRANS" + " WHERE " + " module_name = ? AND num = 0 FOR UPDATE",

			// select resource data (for checking)
			"SELECT name, kind, bytes, certs FROM SVMCRT_RES_TRANS" + " WHERE " + " module_name = ?",

			"INSERT INTO SVMCRT_RES_TRANS" + " (module_name, "
					+ "num, name, kind, bytes, certs) VALUES" + " (?, ?, ?, ?, ?, ?)",

			"DELETE FROM SVMCRT_RES_TRANS" + " WHERE " + " module_name = ? AND " + " num = ?",

			// delete all resources of module
			"DELETE FROM SVMCRT_RES_TRANS" + " WHERE " + " module_name LIKE ? ESCAPE '^'",

			// statements for signalling the begin of a deployment by a
			// dummy-module with number 0
			"SELECT stamp, comp_name, name FROM SVMCRT_MODULES" + " WHERE " + " num = ?",

			"INSERT INTO SVMCRT_MODULES" + " (num, stamp, comp_name, name, info) VALUES (?, ?, ?, ?, ?)",

			"INSERT INTO SVMCRT_MODULES" + " (num, stamp, comp_name, name) VALUES" + " (?, ?, ?, ?)",

			"DELETE FROM SVMCRT_MODULES" + " WHERE " + " num = ? AND " + " stamp = ?" };

	/**
	 * Each constant is the position of its statement in msSqls and the slot of its prepared form
	 * in mStatements.
	 */
	private static final int msIdxModulesMaxStamp = 0;
	private static final int msIdxModulesSelect = 1;
	private static final int msIdxModulesSelectWild = 2;
	private static final int msIdxModulesSelectNum = 3;
	private static final int msIdxModulesSelectComponent = 4;
	private static final int msIdxModulesSelectCompact = 5;
	private static final int msIdxModulesInsert = 6;
	private static final int msIdxModulesInsertV2 = 7;
	private static final int msIdxModulesCompact = 8;
	private static final int msIdxModulesDelete = 9;
	private static final int msIdxModulesDeleteByName = 10;
	private static final int msIdxModulesUpdateInfo = 11;
	private static final int msIdxResourcesMaxStamp = 12;
	private static final int msIdxResourcesSelect = 13;
	private static final int msIdxResourcesInsert = 14;
	private static final int msIdxResourcesCompact = 15;
	private static final int msIdxResourcesDelete = 16;
	private static final int msIdxNonStickyResourcesDelete = 17;
	private static final int msIdxStickyResourcesSelect = 18;
	private static final int msIdxStickyResourcesNumSelect = 19;
	private static final int msIdxStickyResourcesUpdateStamp = 20;
	private static final int msIdxTransResourcesModDeleteSaveSticky = 21;
	private static final int msIdxPreviousResourcesStamp = 22;
	private static final int msIdxTransResourceSelect = 23;
	private static final int msIdxTransResourceNumUpdate = 24;
	private static final int msIdxResourcesSelectWithoutNewest = 25;
	private static final int msIdxResourcesModResetSticky = 26;
	private static final int msIdxResourcesModDelete = 27;
	private static final int msIdxBindingsInsert = 28;
	private static final int msIdxBindingsCompact = 29;
	private static final int msIdxBindingsModDelete = 30;
	private static final int msIdxBindingsResDelete = 31;
	private static final int msIdxTransModulesSelect = 32;
	private static final int msIdxTransModulesInsert = 33;
	private static final int msIdxTransModulesDelete = 34;
	private static final int msIdxTransModulesTextDelete = 35;
	private static final int msIdxTransResourcesSelectFirst = 36;
	private static final int msIdxTransResourcesSelectAll = 37;
	private static final int msIdxTransResourcesInsert = 38;
	private static final int msIdxTransResourcesDelete = 39;
	private static final int msIdxTransResourcesModDelete = 40;
	private static final int msIdxModulesSelectDummies = 41;
	private static final int msIdxModulesInsertDummy = 42;
	private static final int msIdxModulesInsertDummyV1 = 43;
	private static final int msIdxModulesDeleteDummy = 44;
}
