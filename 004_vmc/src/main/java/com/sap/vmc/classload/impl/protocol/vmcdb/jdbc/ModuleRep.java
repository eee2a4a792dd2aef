/*
 * Holds one module's resource names and binding entries in parallel arrays, built from a
 * four-element info array of resource names, resource numbers, binding names and binding values.
 * Info converts that array to and from versioned serialized bytes and string-keyed maps.
 * Info.Helper reads the array from the module row's info column. When that column is empty or
 * unreadable, Helper rebuilds the array from the resource rows and may write it back.
 * addResourcesIntoMap and addBindingsIntoMap merge one module's entries into maps shared by
 * several modules.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.classload.impl.MultiProps;
import com.sap.vmc.classload.impl.Utf8String;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a special kind of module/resource summary for internal use by the JDBC subsystem.
 */
public class ModuleRep implements Serializable
{
	private static final Tracer msTracer = TracerFactory.getTracer(ModuleRep.class);

	/**
	 * Pairs a resource number with its owning module, so merged maps can tell apart same-named
	 * resources from different modules.
	 */
	public static class Resource implements Serializable
	{
		public final ModuleRep mModule;
		public final int mNumber;

		public Resource(ModuleRep module, int number)
		{ 
			mModule = module;
			mNumber = number;
		}
	}

	//
	// instance data
	//

	public final int mNumber;
	public final int mStamp;
	public final String mName;
	public final int mManifestNumber;
	private final Utf8String[] mResourceKeys;
	private final int[] mResourceValues;
	private final TypedName[] mBindingKeys;
	private final Object[] mBindingValues;

	public ModuleRep(int number, int stamp, String name, Object[] info)
	{
		mNumber = number;
		mStamp = stamp;
		mName = name;

		// info must follow the Info layout: index 0 String[] names, 1 int[] numbers at matching
		// indices, 2 String[] binding names, 3 Object[] binding values at matching indices.
		String[] resKeys = (String[]) info[0];
		mResourceValues = (int[]) info[1];
		String[] bndKeys = (String[]) info[2];
		mBindingValues = (Object[]) info[3];

		// mManifestNumber stays -1 when no entry is named META-INF/MANIFEST.MF; only the first
		// match counts.
		int manifestNumber = -1;
		for (int i = 0; i < resKeys.length; i++)
		{
			if (resKeys[i].equals("META-INF/MANIFEST.MF"))
			{
				manifestNumber = mResourceValues[i];
				break;
			}
		}
		mManifestNumber = manifestNumber;

		// besser jetzt schon UTF8-kodieren
		mResourceKeys = Utf8String.toUtf8(resKeys, "/$");

		// Binding names are parsed once here, so later merges use TypedName keys directly.
		mBindingKeys = new TypedName[bndKeys.length];
		for (int i = 0; i < bndKeys.length; i++)
			mBindingKeys[i] = TypedName.fromString(bndKeys[i]);
	}

	public boolean isEmpty()
	{
		return mResourceKeys.length == 0;
	}

	public void addResourcesIntoMap(Map resourceMap)
	{
		for (int i = 0; i < mResourceKeys.length; i++)
		{
			Utf8String key = mResourceKeys[i];
			Resource resource = new Resource(this, mResourceValues[i]);

			// A name seen once maps to a single Resource and switches to an ArrayList when another
			// call adds the same name; e.g. two modules each holding a.class give a list of two
			// Resources in call order.
			Object vals = resourceMap.get(key);
			if (vals == null)
				resourceMap.put(key, resource);
			else 
			{
				if (vals instanceof ArrayList)
				{
					ArrayList al = (ArrayList) vals;
					al.add(resource);
				}
				else
				{
					ArrayList al = new ArrayList(2);
					al.add(vals);
					al.add(resource);
					resourceMap.put(key, al);
				}
			}
		}
	}

	public void addBindingsIntoMap(Map bindingMap)
	{
		for (int i = 0; i < mBindingKeys.length; i++)
		{
			TypedName key = mBindingKeys[i];
			Object val = mBindingValues[i];
			// The chain already stored for this key becomes the tail, so values from modules
			// merged later come first.
			Binding.Value chain = (Binding.Value) bindingMap.get(key);
			if (val instanceof String || val instanceof String[])
				chain = new Binding.Value(val, chain);
			else
			{
				// Any other value is treated as an Object[] of several values; walking it from the
				// end keeps their order, so {x, y} becomes x, y, then the previous chain.
				Object[] vals = (Object[]) val;
				for (int j = vals.length; j > 0;)
					chain = new Binding.Value(vals[--j], chain);
			}
			bindingMap.put(key, chain);
		}
	}

	public TypedName[] getBindingKeys()
	{
		return mBindingKeys;
	}

	public Object[] getBindingValues()
	{
		return mBindingValues;
	}

	public Map[] toMaps()
	{
		// Keys become plain strings and numbers become boxed Integers, the same shape
		// Info.fromMaps reads.
		Map resources = new HashMap();
		for (int i = 0; i < mResourceKeys.length; i++)
			resources.put(mResourceKeys[i].toString(), new Integer(mResourceValues[i]));

		Map bindings = new HashMap();
		for (int i = 0; i < mBindingKeys.length; i++)
			bindings.put(mBindingKeys[i].toString(), mBindingValues[i]);

		return new Map[] {resources, bindings};
	}

	//
	// helper class
	//

	public static class Info
	{
		/**
		 * Expects the int version 1 followed by one serialized Object[], as toBytes writes it; a
		 * wrong version or an unknown class gives null, while stream errors still throw.
		 */
		public static Object[] fromBytes(byte[] bytes) throws IOException
		{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try
			{
				int version = ois.readInt();
				if (version != 1)
				{
					msTracer.error("Unsupported module info version:" + version);
					return null;
				}
				return (Object[]) ois.readObject();
			}
			catch (ClassNotFoundException exc)
			{
				msTracer.error("Invalid module info byte sequence.", exc);
				return null;
			}
		}
	
		public static byte[] toBytes(Object[] info) throws IOException
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeInt(1); // version
			oos.writeObject(info);
			return baos.toByteArray();
		}

		/**
		 * Names and values stay at matching indices, but their order is whatever the maps'
		 * iteration gives.
		 */
		public static Object[] fromMaps(Map resources, Map bindings)
		{
			String[] resKeys = new String[resources.size()];
			int[] resVals = new int[resources.size()];
			int i = 0;
			Iterator it = resources.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry e = (Map.Entry) it.next();
				resKeys[i] = (String) e.getKey();
				resVals[i] = ((Integer) e.getValue()).intValue();
				++i;
			}

			String[] bndKeys = new String[bindings.size()];
			Object[] bndVals = new Object[bindings.size()];
			i = 0;
			it = bindings.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry e = (Map.Entry) it.next();
				bndKeys[i] = (String) e.getKey();
				bndVals[i] = e.getValue();
				++i;
			}

			return new Object[] {resKeys, resVals, bndKeys, bndVals};
		}

		public static Map[] toMaps(Object[] info)
		{
			// Inverse of fromMaps; reads the same index layout the ModuleRep constructor uses.
			String[] resKeys = (String[]) info[0];
			int[] resVals = (int[]) info[1];
			String[] bndKeys = (String[]) info[2];
			Object[] bndVals = (Object[]) info[3];

			Map resources = new HashMap();
			for (int i = 0; i < resKeys.length; i++)
				resources.put(resKeys[i], new Integer(resVals[i]));

			Map bindings = new HashMap();
			for (int i = 0; i < bndKeys.length; i++)
				bindings.put(bndKeys[i], bndVals[i]);

			return new Map[] {resources, bindings};
		}

		/**
		 * Prepares all five statements on one connection and reuses them for every module passed
		 * to mine, get and set.
		 */
		public static class Helper
		{
			// Fallback query in case the info BLOB is empty.
			private static final String msSqlResources = "SELECT num, name_prefix, name_postfix " + 
				"FROM SVMCRT_RESOURCES " + 
				"WHERE  mod_num = ? AND " + 
				" mod_stamp = ?";

			/**
			 * Rows of kind 1 carry binding provider data in their bytes column, which mine parses.
			 */
			private static final String msSqlBindingProviders = "SELECT num, bytes " + 
				"FROM SVMCRT_RESOURCES " + 
				"WHERE  mod_num = ? AND  mod_stamp = ? AND " + 
				" kind = 1";

			private static final String msSqlInfo = "SELECT info FROM SVMCRT_MODULES WHERE  num = ? AND  stamp = ?";
			private static final String msSqlUpdateModule = "UPDATE SVMCRT_MODULES " + 
				"SET info = ? " + 
				"WHERE  num = ? AND " + 
				" stamp = ?";
			/**
			 * Used only as a check: get runs it with num 0, and any row it returns is taken as a
			 * deployment in progress.
			 */
			private static final String msSqlDummy = "SELECT stamp, comp_name, name FROM SVMCRT_MODULES WHERE  num = ?";

			private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmResources;
			private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmBindingProviders;
			private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmInfo;
			private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmUpdateModule;
			private final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStmDummy;

			public Helper(com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection cnc)
			{
				mStmResources = cnc.prepare(msSqlResources);
				mStmBindingProviders = cnc.prepare(msSqlBindingProviders);
				mStmInfo = cnc.prepare(msSqlInfo);
				mStmUpdateModule = cnc.prepare(msSqlUpdateModule);
				mStmDummy = cnc.prepare(msSqlDummy);
			}

			public Map[] mine(int modNum, int modStamp) throws IOException, SQLException
			{
				Map resources = new HashMap();
				Map bindings = new HashMap();

				PreparedStatement stm = mStmResources.get();
				stm.setInt(1, modNum);
				stm.setInt(2, modStamp);
				ResultSet res = stm.executeQuery();
				try
				{
					while (res.next())
					{
						int num = res.getInt(1);
						String prefix = res.getString(2);
						String postfix = res.getString(3);
						// The resource name is stored split into prefix and postfix.
						String name = Utility.nn(prefix).trim() + Utility.nn(postfix).trim();
						// Trimmed prefix and postfix are joined into the full name; if a name
						// repeats, the last number read wins.
						resources.put(name, new Integer(num));
					}
				}
				finally
				{
					res.close();
				}

				stm = mStmBindingProviders.get();
				stm.setInt(1, modNum);
				stm.setInt(2, modStamp);
				res = stm.executeQuery();
				try
				{
					while (res.next())
					{
						// Rows without bytes are skipped; each other row is read as MultiProps,
						// and its values are composed with values from earlier rows under the same
						// key.
						byte[] bytes = SQLUtil.getBytes(res, 2);
						if (bytes == null)
							continue;

						Map map = MultiProps.read(bytes);
						if (map != null)
						{
							for (Iterator it = map.entrySet().iterator(); it.hasNext();)
							{
								Map.Entry entry = (Map.Entry) it.next();
								String key = (String) entry.getKey();
								Object val = entry.getValue();
								bindings.put(key, Binding.Value.compose(bindings.get(key), val));
							}
						}
					}
				}
				finally
				{
					res.close();
				}

				return new Map[] {resources, bindings};
			}

			public Object[] get(int modNum, int modStamp) throws IOException, SQLException
			{
				// Returns null when no module row matches this number and stamp; otherwise the
				// stored bytes go to the three-argument get.
				PreparedStatement stm = mStmInfo.get();
				stm.setInt(1, modNum); 
				stm.setInt(2, modStamp);
				ResultSet res = stm.executeQuery();
				try
				{
					if (res.next())
					{
						byte[] bytes = SQLUtil.getBytes(res, 1);
						return get(modNum, modStamp, bytes);
					}
					else
					{
						return null;
					}
				}
				finally
				{
					res.close();
				}
			}

			public Object[] get(int modNum, int modStamp, byte[] bytes) throws IOException, SQLException
			{
				if (bytes != null && bytes.length != 0)
				{
					Object[] obj = Info.fromBytes(bytes);
					if (obj != null)
					{
						// Serialization error may result in obj == null, which we ignore (we try again below)
						return obj;
					}
				}
	
				// Reached when the blob is null, empty or unreadable: the info is rebuilt from the
				// resource rows.
				Map[] maps = mine(modNum, modStamp);
				Object[] obj = Info.fromMaps(maps[0], maps[1]);

				// A row for module 0 means a deployment is running, so the rebuilt info is
				// returned without being stored; the trace is skipped when module 0 itself is
				// read.
				PreparedStatement stm = mStmDummy.get();
				stm.setInt(1, 0);
				ResultSet res = stm.executeQuery();
				try
				{
					if (res.next())
					{
						// No changes to the database please!
						if (modNum != 0)
						{
							msTracer.trace(1, "Info.Helper.get(): Not storing info for module " + modNum + " because deployment is running with timestamp " + res.getInt(1) + " on host " + res.getString(2) + ", user " + res.getString(3));
						}
						return obj;
					}
				}
				finally
				{
					res.close();
				}

				set(modNum, modStamp, obj);

				return obj;
			}

			/**
			 * Overwrites the module row's info column with the versioned bytes, so the next get
			 * can use them instead of mining again.
			 */
			public void set(int modNum, int modStamp, Object[] obj) throws IOException, SQLException
			{
				byte[] bytes = Info.toBytes(obj);
	
				PreparedStatement stm = mStmUpdateModule.get();
				stm.setBytes(1, Utility.nn(bytes));
				stm.setInt(2, modNum);
				stm.setInt(3, modStamp);
				stm.executeUpdate();
			}

			/**
			 * Releases the five statements prepared in the constructor.
			 */
			public void close()
			{
				mStmResources.close();
				mStmBindingProviders.close();
				mStmInfo.close();
				mStmUpdateModule.close();
				mStmDummy.close();
			}

		} // end of helper class
	} // end of info class
}
