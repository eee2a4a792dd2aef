package com.sap.vmc.classload.admin.impl;

import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBView;
import com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil;
import com.sap.vmc.classload.impl.protocol.vmcdb.Stamp;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.ComponentRepositoryImpl;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.ModuleRep;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.Utility;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Manifest;

public class JdbcDBViewImpl implements DBView {
	private static final Tracer msTracer = TracerFactory.getTracer(JdbcDBViewImpl.class);
	
	private static final String msSqlMaxStampUnlimited = 
		"SELECT COUNT(*), MAX(stamp) FROM SVMCRT_MODULES";
		
	private static final String msSqlMaxStampLimited = 
		"SELECT COUNT(*), MAX(stamp) FROM SVMCRT_MODULES WHERE "
		+" stamp <= ?";
		
	private static final String msSqlResourceBytes =
		"SELECT bytes FROM SVMCRT_RESOURCES WHERE "
		+" mod_num = ? AND "
		+" mod_stamp = ? AND "
		+" num = ?";
		
	private static final String msSqlModulesFirst = 
		"SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name, info"
		+" FROM SVMCRT_MODULES m"
		+" WHERE "
		+" stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2"
		+" WHERE "
		+" m2.num = m.num AND "
		+" m2.stamp <= ?)"
		+" ORDER BY "
		+" ModStamp, "
		+" ModNumber";
		
	private static final String msSqlModulesFirstV1 = 
		"SELECT num AS ModNumber, stamp AS ModStamp, comp_name, name"
		+" FROM SVMCRT_MODULES m"
		+" WHERE "
		+" stamp = (SELECT MAX(stamp) FROM SVMCRT_MODULES m2"
		+" WHERE "
		+" m2.num = m.num AND "
		+" m2.stamp <= ?)"
		+" ORDER BY "
		+" ModStamp, "
		+" ModNumber";
		
	private final String mDBurl;
	private final SQLUtil.Connection mConnection;
	private final SQLUtil.PreparedStatement 
		mStmMaxStampUnlimited, 
		mStmMaxStampLimited,
		mStmModules,
		mStmResourceBytes;
	private final ModuleRep.Info.Helper mModuleInfoHelper;
	private final int mDbVersion;

	public JdbcDBViewImpl(final String aDBurl) throws Exception {
		mDBurl = aDBurl;
		mConnection = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getConnection(aDBurl);
		mStmMaxStampUnlimited = mConnection.prepare(msSqlMaxStampUnlimited);
		mStmMaxStampLimited = mConnection.prepare(msSqlMaxStampLimited);
		// Picks between the query without the info column and the one with it, and records which
		// one the DB accepts. mDbVersion later decides how column 5 is read in read().
		final Utility.SelectedStatement done = 
			Utility.selectStatement(mConnection,
				msSqlModulesFirstV1,
				msSqlModulesFirst);
		mDbVersion = done.mVersion;
		mStmModules = done.mStatementWrapper;
		mModuleInfoHelper = new ModuleRep.Info.Helper(mConnection);
		
		mStmResourceBytes = mConnection.prepare(msSqlResourceBytes);
	}

	///////////////////////////////////////////////////////////////////////////
	// DBView implementation
	///////////////////////////////////////////////////////////////////////////

	// jdoc inherit
	public DBView.Layer getLayer(){
		return new LayerImpl(getMaxStamp());
	}

	// jdoc inherit
	public DBView.Layer getLayer(final long aTime){
		// Any negative time means "latest state". Otherwise the layer is bound to the newest stamp
		// not after the given time, after converting millis with Stamp.fromMillis.
		return (
			aTime < 0 
			? new LayerImpl(getMaxStamp())
			: new LayerImpl(getMaxStamp(Stamp.fromMillis(aTime)))
		);
	}


	/**
	 * Returns the actual maximum stamp in the DB.
	 *
	 * @returns Maximum stamp in the DB, or Integer.MIN_VALUE if there is none.
	 */
	private int getMaxStamp(){
		try {
			// select the module count and the maximum stamp
			PreparedStatement
				stm = mStmMaxStampUnlimited.get();
				
			ResultSet res = stm.executeQuery();
			try {
				// take MAX(stamp)
				if(res.next()){
					// MAX(stamp) over no rows is SQL NULL, which getInt reads as 0, so COUNT(*) is
					// checked first. Otherwise an empty table would report stamp 0 instead of the
					// Integer.MIN_VALUE sentinel.
					if(res.getInt(1) > 0){
						return res.getInt(2);
					}
				}
			} finally {
				res.close();
			}
		} catch(SQLException exc){
			// Query failures are treated like an empty table, so the caller gets a layer bound to
			// Integer.MIN_VALUE rather than an exception.
			Utility.ignore();
		}
		
		return Integer.MIN_VALUE;
	}


	/**
	 * Returns the maximum stamp in the DB not greater than the given one.
	 *
	 * @param aLimit Limit time stamp.
	 * @returns Resulting time stamp, or Integer.MIN_VALUE if there is none.
	 */
	private int getMaxStamp(final int aLimit){
		try {
			// select the module count and the maximum stamp up to the limit
			PreparedStatement
				stm = mStmMaxStampLimited.get();
				
			stm.setInt(1, aLimit);
			ResultSet res = stm.executeQuery();
			try {
				// take MAX(stamp)
				if(res.next()){
					// Same guard as the unlimited query: zero matching rows yield a NULL maximum,
					// read as 0, so the count decides whether a stamp exists.
					if(res.getInt(1) > 0){
						return res.getInt(2);
					}
				}
			} finally {
				res.close();
			}
		} catch(SQLException exc){
			Utility.ignore();
		}
		
		return Integer.MIN_VALUE;
	}
	///////////////////////////////////////////////////////////////////////////////
	// inner classes
	///////////////////////////////////////////////////////////////////////////////

	private class LayerImpl implements Layer {
		final int mStamp;
		boolean mChanged;
		List mModules;
		Map mComponents, mBindings;

		LayerImpl(final int aStamp){
			mStamp = aStamp;
			mChanged = false;
		}


		// jdoc inherit
		public long getBoundTimeStamp(){
			return Stamp.toMillis(mStamp);
		}


		// jdoc inherit
		public boolean isCurrent(){
			if(!mChanged){
				// Once a newer stamp is seen the flag latches, so later calls return false without
				// querying again. A layer that is still current is re-queried on every call.
				if(mStamp == getMaxStamp()){
					return true;
				}
				mChanged = true;
			}
			return false;
		}


		// jdoc inherit
		public Map getComponents() throws DBException {
			// Lazily loaded once. On failure nothing is cached, so the next call retries the read.
			// Only a complete read publishes mModules and mComponents together.
			if(mComponents == null){
				final List modules = new ArrayList(128);
				final Map components = new TreeMap();
				try {
					read(modules, components);
				} catch(Exception exc){
					final String stampStr = Long.toString(getBoundTimeStamp());
					throw new DBException(
						exc,
						Utility.format(
							Res.ADM_VIEW_LAYER,
							stampStr
						)
					);
				}
				mModules = modules;
				mComponents = Collections.unmodifiableMap(components);
			}
			return mComponents;
		}


		// jdoc inherit
		public Map getBindings() throws DBException {
			if(mBindings == null){
				// Fills mModules as a side effect; the loop below depends on it being non-null.
				getComponents();

				final Map map = new TreeMap();
				for(final Iterator it = mModules.iterator(); it.hasNext();){
					final ModuleImpl module = (ModuleImpl)it.next();
					// Modules arrive in (stamp, number) order from the query, so on equal binding
					// names the later module's value wins.
					map.putAll(module.getBindings());
				}
				mBindings = Collections.unmodifiableMap(map);
			}
			return mBindings;
		}


		/**
		 * Reads all modules.
		 *
		 * @param aModules List of ModuleImpl.
		 * @param aComponents Map of (name : ComponentImpl).
		 * @throws SQLException SQL problems.
		 * @throws IOException IO problems.
		 */
		private void read(
			final List aModules,
			final Map aComponents)
				throws SQLException, IOException {
			// select each module at its maximum stamp
			PreparedStatement
				stm = mStmModules.get();
			// The query returns one row per module number: the version with the highest stamp not
			// greater than this layer's stamp. Example: with versions at stamps 3 and 7 and a
			// layer stamp of 5, the row at stamp 3 is used.
			stm.setInt(1, mStamp);
			ResultSet res = stm.executeQuery();
			try {
				while(res.next()){
					final int num = res.getInt(1);
					final int stamp = res.getInt(2);
					final String compName = res.getString(3);
					final String modName = res.getString(4);
					final Map[] resAndBind;
					// Version 1 rows have no info column. Their resources and bindings come from
					// the already loaded repository module, or are mined from the DB when it is
					// absent.
					if(mDbVersion <= 1){
						// Version 1 of the DB structure without the info column
						final ModuleRep module = 
							ComponentRepositoryImpl.getModule(mDBurl, num, stamp);
						if(module == null){
							resAndBind = mModuleInfoHelper.mine(num, stamp);
						} else {
							resAndBind = module.toMaps();
						}
					} else {
						// Version 2 of the DB structure with the bytes of the info
						final byte[] inf = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getBytes(res, 5);
						final Object[] pack = mModuleInfoHelper.get(num, stamp, inf);
						resAndBind = ModuleRep.Info.toMaps(pack);
					}
					
					// get/create component
					ComponentImpl component = (ComponentImpl)aComponents.get(compName);
					// A module version with no resources marks the module as emptied at that
					// stamp. It is not listed, and it only advances the stamp of an existing
					// component. A component first seen through an empty module is never created.
					if(resAndBind[0].isEmpty()){
						// empty module
						if(component != null){
							component.updateTimeStamp(stamp);
						}
					} else {
						// new or updates module
						if(component == null){
							component = new ComponentImpl(compName, stamp);
							aComponents.put(compName, component);
						}
						// resAndBind[0] maps resource name to Integer number, and resAndBind[1]
						// maps binding name to value, as addModule and ModuleImpl expect.
						aModules.add(component.addModule(
							num, stamp,
							modName,
							resAndBind[0],
							resAndBind[1]));
					}
				}
			} finally {
				res.close();
			}
		}
	}


	private static class EntityImpl implements Entity {
		final String mName;
		int mStamp;

		EntityImpl(final String aName, final int aStamp){
			mName = aName;
			mStamp = aStamp;
		}


		// jdoc inherit
		public String getName(){
			return mName;
		}


		// jdoc inherit
		public long getTimeStamp(){
			return Stamp.toMillis(mStamp);
		}


		/**
		 * Implementation helper. Updates th time-stamp
		 * to the latest value.
		 *
		 * @param aStamp Time stamp.
		 */
		void updateTimeStamp(final int aStamp){
			// Keeps the maximum, so the order in which modules are added does not matter. A
			// component's stamp is the latest stamp of any of its non-empty modules.
			if(aStamp > mStamp){
				mStamp = aStamp;
			}
		}
	}


	private class ComponentImpl extends EntityImpl implements Component {
		final List mModulesList = new ArrayList(8);
		Map mModules, mResources, mBindings;

		ComponentImpl(final String aName, final int aStamp){
			super(aName, aStamp);
		}


		// jdoc inherit
		public Map getModules(){
			// Built on first use only. Modules added after this call are not reflected, which is
			// fine because read() finishes all additions before the components are published.
			if(mModules == null){
				final Map map = new TreeMap();
				for(
					final Iterator it = mModulesList.iterator();
					it.hasNext();
				){
					final ModuleImpl module = (ModuleImpl)it.next();
					map.put(module.getName(), module);
				}
				mModules = Collections.unmodifiableMap(map);
			}
			return mModules;
		}


		// jdoc inherit
		public Map getResources(){
			if(mResources == null){
				final Map map = new TreeMap();
				for(
					final Iterator it = mModulesList.iterator();
					it.hasNext();
				){
					final ModuleImpl module = (ModuleImpl)it.next();
					// Resources with the same name in several modules collapse to one entry. The
					// module iterated last, in insertion order, wins.
					map.putAll(module.getResources());
				}
				mResources = Collections.unmodifiableMap(map);
			}
			return mResources;
		}


		// jdoc inherit
		public Map getBindings(){
			if(mBindings == null){
				final Map map = new TreeMap();
				for(
					final Iterator it = mModulesList.iterator();
					it.hasNext();
				){
					final ModuleImpl module = (ModuleImpl)it.next();
					map.putAll(module.getBindings());
				}
				mBindings = Collections.unmodifiableMap(map);
			}
			return mBindings;
		}


		/**
		 * Implementation helper. Adds a module to this component bound 
		 * to the specified time-stamp.
		 *
		 * @param aNumber Module number.
		 * @param aStamp Time stamp.
		 * @param aName Name of the module.
		 * @param aResources Map (String : Integer) of all resources.
		 * @param aBindings Map of all bindings. 
		 * @returns The newly added module.
		 */
		ModuleImpl addModule(
			final int aNumber, final int aStamp,
			final String aName,
			final Map aResources,
			final Map aBindings){
			final ModuleImpl module = 
				new ModuleImpl(
					this, aNumber, aStamp,
					aName,
					aResources,
					aBindings);
			mModulesList.add(module);
			updateTimeStamp(aStamp);
			return module;
		}
	}


	private class ModuleImpl extends EntityImpl implements Module {
		final ComponentImpl mComponent;
		final int mNumber;
		final Map mResources, mBindings;

		ModuleImpl(
			final ComponentImpl aComponent,
			final int aNumber,
			final int aStamp,
			final String aName,
			final Map aResources,
			final Map aBindings){
			super(aName, aStamp);
			mComponent = aComponent;
			mNumber = aNumber;
			mResources = createResources(aResources);
			mBindings = createBindings(aBindings);
		}


		// jdoc inherit
		public Component getComponent(){
			return mComponent;
		}


		// jdoc inherit
		public Manifest getManifest() throws DBException {
			try {
				return Utility.getManifest(getManifestBytes());
			} catch(IOException exc){
				throw new DBException(
					exc, 
					Utility.format(
						Res.ADM_VIEW_MODULE_MANIFEST,
						mComponent.mName,
						mName
					)
				);
			}
		}


		// jdoc inherit
		public byte[] getManifestBytes() throws DBException {
			final Resource r = 
				(Resource)getResources().get("META-INF/MANIFEST.MF");
			// Returns null when the module has no manifest entry, or when its bytes are empty.
			return r == null ? null : r.getBytes();
		}


		// jdoc inherit
		public Map getResources(){
			return mResources;
		}


		// jdoc inherit
		public Map getBindings(){
			return mBindings;
		}


		/**
		 * Creates the map of the resource repositories
		 * from the given map of (name: number) pairs.
		 *
		 * @param aMap Map of (name: number) pairs.
		 * @return New resource repositories map.
		 */
		private Map createResources(final Map aMap){
			final Map map = new TreeMap();
			for(
				final Iterator it = aMap.entrySet().iterator();
				it.hasNext();
			){
				final Map.Entry en = (Map.Entry)it.next();
				final String name = (String)en.getKey();
				final Integer number = (Integer)en.getValue();
				map.put(name, new ResourceImpl(this, number.intValue(), name));
			}
			return Collections.unmodifiableMap(map);
		}


		/**
		 * Creates the map of the binding repositories
		 * from the given map of (name: value) pairs.
		 *
		 * @param aMap Map of (name: value) pairs.
		 * @return New binding repositories map.
		 */
		private Map createBindings(final Map aMap){
			final Map map = new TreeMap();
			for(
				final Iterator it = aMap.entrySet().iterator();
				it.hasNext();
			){
				final Map.Entry en = (Map.Entry)it.next();
				final String name = (String)en.getKey();
				final Object value = en.getValue();
				map.put(
					name,
					new BindingImpl(
						this, 
						name, 
						(value instanceof String || value instanceof String[])
						? value 
						: ((Object[])value)[0] // other values are arrays holding the value first
					)
				);
			}
			return Collections.unmodifiableMap(map);
		}
	}


	private class ResourceImpl extends EntityImpl implements Resource {
		final ModuleImpl mModule;
		final int mNumber;
		byte[] mBytes;

		ResourceImpl(
			final ModuleImpl aModule,
			final int aNumber,
			final String aName){
			// Resources and bindings carry the stamp of their module version, not their own.
			super(aName, aModule.mStamp);
			mModule = aModule;
			mNumber = aNumber;
		}


		// jdoc inherit
		public Module getModule(){
			return mModule;
		}


		// jdoc inherit
		public byte[] getBytes() throws DBException {
			// Read at most once. A missing row or NULL bytes is cached as NO_BYTES, so absent data
			// is not queried again.
			if(mBytes == null){
				try {
					// select the bytes of resource at the time stamp of the module
					PreparedStatement
						stm = mStmResourceBytes.get();
					stm.setInt(1, mModule.mNumber);
					// Bytes are looked up by module number, module stamp and resource number, so
					// each layer sees the resource of exactly the module version it selected.
					stm.setInt(2, mModule.mStamp);
					stm.setInt(3, mNumber);
					final ResultSet res = stm.executeQuery();
					try {
						if(res.next()){
							mBytes = com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.SQLUtil.getBytes(res, 1);
						}
						
						if(mBytes == null){
							mBytes = Utility.NO_BYTES;
						}
					} finally {
						res.close();
					}
				} catch(SQLException exc){
					throw new DBException(
						exc, 
						Utility.format(
							Res.ADM_VIEW_RESOURCE_BYTES,
							mModule.mComponent.mName,
							mModule.mName,
							mName
						)
					);
				}
			}

			// Empty content and missing content both surface as null to callers.
			return mBytes.length == 0 ? null : mBytes;
		}
	}


	private class BindingImpl extends EntityImpl implements Binding {
		final ModuleImpl mModule;
		final Object mValue;
		final String mValueAsString;

		BindingImpl(
			final ModuleImpl aModule,
			final String aName,
			final Object aValue){
			super(aName, aModule.mStamp);
			mModule = aModule;
			mValue = aValue;
			// The string form is computed once at construction, so the value is assumed not to
			// change afterwards.
			mValueAsString = com.sap.vmc.classload.Binding.toString(aValue);
		}


		// jdoc inherit
		public Module getModule(){
			return mModule;
		}


		// jdoc inherit
		public Object getValue(){
			return mValue;
		}


		// jdoc inherit
		public String getValueAsString(){
			return mValueAsString;
		}
	}
}
