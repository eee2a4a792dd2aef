package com.sap.vmc.classload.admin.impl;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarInputStream;

public abstract class DBImpl implements DB
{
    /**
     * A helper class for DB transaction
     */
    private static class Transaction
    {
        DBImpl mDb;//NULL after commit

        /**
         * @param db  The DB where the Transaction 
         *            will be performed.
         */
		Transaction(DBImpl db)
		{
			mDb = db;
		}

		/**
		 * A call of this function will make the transaction
		 *  unusable
		 */
		void close()
		{
			// Cleared first so the transaction is unusable even if the repository lookup below
			// fails; a JCoException is swallowed so close never fails.
			mDb = null;
			try
			{
				JCoDestination dest = JCoDestinationManager
						.getDestination("SPACE");
				if (dest != null)
				{
					JCoRepository repo = dest.getRepository();
					if (repo != null)
						repo.clear();
				}
			}
			catch (JCoException e)
			{
			}
		}

		/**
		 * Call this function to check if the transaction is usable.
		 * An exception will be thrown if the transaction has been "closed."
		 * @throws DBException  If the transaction has been terminated
		 */
		void checkTransaction() throws DBException
		{
			if (mDb == null)
				throw new DBException(
						"The transaction has been commited and might not be used anymore.");
		}
    }

    /**
     * Implementation of DB.Deployment
     */
    protected static class DeploymentImpl extends Transaction implements DB.Deployment
    {
		private static int msUserLengthLimit = (12);
		public final String mUserName;
		/** map 'component name' to 'Deployment.Component' object */
		public final Map mComponents;
		/** module names used in this deployment */
		private final HashSet mUsedModules;

		/**
		 * @param db  A DB implementation
		 * @param userName  The name of the deploying user
		 */
		public DeploymentImpl(DBImpl db, String userName)
		{
			super(db);
			// Null or longer than 12 characters is rejected before the 7-bit check, so that check
			// never sees null.
			if (userName == null || userName.length() > msUserLengthLimit)
			{
				throw new IllegalArgumentException(Utility.format(
						"The length of user name {0} is is out of bounds.",
						userName));
			}
			if (!Utility.is7b(userName))
			{
				throw new IllegalArgumentException(Utility.format(
						"The user name {0} contains non-7-bit-ASCII characters.",
						userName));
			}
			mUserName = userName;

			mComponents = new HashMap();

			mUsedModules = new HashSet();
		}

        /**
         * @see DB.Deployment#deploy(java.lang.String)
         */
        public DB.Deployment.Component deploy(String name) throws DBException
		{
			checkTransaction();

			// Names are normalised first, so map lookups and duplicate checks use the validated
			// form.
			name = Utility.getValidName(name, false);

			DB.Deployment.Component component = new ComponentImpl(name, false);
			return addComponent(name, component);
		}

		 /**
         * @see DB.Deployment#patch(java.lang.String)
         */
		public DB.Deployment.Component patch(String name) throws DBException
		{
			checkTransaction();

			name = Utility.getValidName(name, false);

			DB.Deployment.Component component = new ComponentImpl(name, true);
			return addComponent(name, component);
		}

        /**
         * @see DB.Deployment#delete(java.lang.String)
         */
        public void delete(String name) throws DBException
		{
			checkTransaction();

			name = Utility.getValidName(name, false);

			addComponent(name, null);
		}

		public DB.Deployment.Component get(String name) throws DBException
		{
			checkTransaction();

			name = Utility.getValidName(name, false);

			return (DB.Deployment.Component) mComponents.get(name);
		}

        /**
         * @see DB.Deployment#revert(java.lang.String)
         */
        public void revert(String name) throws DBException
		{
			checkTransaction();

			name = Utility.getValidName(name, false);
			// Unlike delete, this drops the entry entirely, so nothing is recorded for the name at
			// commit.
			ComponentImpl component = (ComponentImpl) mComponents.remove(name);
			if (component != null)
			{
				// Releases the names so other components of this deployment may claim them.
				mUsedModules.removeAll(component.mModules.keySet());
				component.close();
			}
		}

		public void commit() throws DBException
		{
			checkTransaction();

			// close runs only after the commit returns; if the commit throws, the transaction
			// stays open and may be retried or reverted.
			mDb.commitDeployment(this);

			close();
		}

        /**
         * Replace the Component under the given name if there is any.
		 * The module names of the replaced Component are released from mUsedModules.
         */
		private DB.Deployment.Component addComponent(String name,
				DB.Deployment.Component component)
		{
			// A null component records a delete under the name; replacing any earlier entry
			// releases its module names and closes it, so stale handles throw on use.
			ComponentImpl old = (ComponentImpl) mComponents.put(name, component);
			if (old != null)
			{
				mUsedModules.removeAll(old.mModules.keySet());
				old.close();
			}
			return component;
		}

		public class ComponentImpl implements DB.Deployment.Component
		{
			public final String mName;
			public final boolean mIsPatch;
			/** map 'module name' to 'Deployment.Module' object */
			public final Map mModules;
			public final ConfigurationsImpl mConfigurations;

			private boolean mClosed;

			ComponentImpl(String name, boolean isPatch)
			{
				mName = name;
				mIsPatch = isPatch;

				mModules = new HashMap();
				mConfigurations = new ConfigurationsImpl(this);

				mClosed = false;
			}

            /**
             * @see DB.Deployment.Component#isPatch()
             */
            public boolean isPatch() throws DBException
			{
				checkComponent();

				return mIsPatch;
			}

            /**
             * @see DB.Deployment.Component#insert(java.lang.String)
             */
            public DB.Deployment.Module insert(String name) throws DBException
			{
				checkComponent();

				name = Utility.getValidName(name, false);

				DB.Deployment.Module module = new ModuleImpl(this, name);
				return addModule(name, module);
			}

            /**
             * @see DB.Deployment.Component#delete(java.lang.String)
             */
            public void delete(String name) throws DBException
			{
				checkComponent();

				name = Utility.getValidName(name, false);

				addModule(name, null);
			}

			public DB.Deployment.Module get(String name) throws DBException
			{
				checkComponent();

				name = Utility.getValidName(name, false);

				return (DB.Deployment.Module) mModules.get(name);
			}

            /**
             * @see DB.Deployment.Component#revert(java.lang.String)
             */
            public void revert(String name) throws DBException
			{
				checkComponent();

				name = Utility.getValidName(name, false);

				// Removes the pending insert or delete for this name and frees it in the
				// deployment-wide set, so other components may claim it.
				boolean present = mModules.containsKey(name);
				ModuleImpl module = (ModuleImpl) mModules.remove(name);
				if (module != null)
				{
					module.close();
				}
				if (present)
					mUsedModules.remove(name);
			}

            /**
             * @see DB.Deployment.Component#getConfigurations()
             */
            public DB.Deployment.Configurations getConfigurations()
                    throws DBException
			{
				checkComponent();

				return mConfigurations;
			}

            //
            // default implementation
            //

            /**
             * @see DB.Deployment.Component#insert(java.lang.String, java.lang.String)
             */
            public Module insert(String name, String dirPath) throws DBException
			{
				Module module = insert(name);
				module.setSource(dirPath);
				return module;
			}

            /**
             * @see DB.Deployment.Component#insert(java.lang.String, java.io.File)
             */
            public Module insert(String name, File dir) throws DBException
			{
				Module module = insert(name);
				module.setSource(dir);
				return module;
			}

            /**
             * @see DB.Deployment.Component#insert(java.lang.String, java.io.InputStream)
             */
            public Module insert(String name, InputStream jarStream)
                    throws DBException
			{
				Module module = insert(name);
				module.setSource(jarStream);
				return module;
			}

			void close()
			{
				mClosed = true;
			}

			/**
			 * Checks the transaction before the component's own flag, so a committed deployment
			 * always reports the transaction message.
			 */
			void checkComponent() throws DBException
			{
				checkTransaction();

				if (mClosed)
					throw new DBException(
							"The component has been replaced and might not be used anymore.");
			}

			/**
			 * Register to Deployment internally if the new module is addable.
			 * If the old on exists, it will be replaced. If the new one is
			 * <code>null</code>, the name stays registered for this component.
			 * 
			 * @param name  module name
			 * @throws DBException
			 */
			private Module addModule(String name, Module module)
					throws DBException
			{
				// A name already claimed by a different component of this deployment is rejected;
				// reusing it inside the same component replaces the old module. The check runs
				// before the put, so a rejected call leaves the maps unchanged.
				if (DeploymentImpl.this.mUsedModules.contains(name)
						&& !mModules.containsKey(name))
					throw new DBException(
							Utility
									.format(
									
											"The module {0} is already used in one component of deployment.",
											name));

				ModuleImpl old = (ModuleImpl) mModules.put(name, module);
				if (old != null)
					old.close();

				// Stays registered even when module is null, so a delete also claims the name
				// until the component is replaced or reverted.
				DeploymentImpl.this.mUsedModules.add(name);
				return module;
			}
		}

		/**
         * 
		 * Implementation of the Deployment.Module
		 * 
		 */
		public static class ModuleImpl implements Module
		{
			public final ComponentImpl mComponent;
			public final String mName;

			/** at most one of the following is non-null */
			public File mDir;
			public JarInputStream mJarStream;

			/**
			 * Each module considers only subsets of JEE resources defined
			 * when the module is added to the cOmponent, two ways of definition,
			 * either by {@code filter} or by {@code names}
			 */
			public FilenameFilter mFilter;  //filter to determine resource String objects
			
			public  String[] mNames;       // names of resources as String objects

			public Map mBindings; //moudles' normal bindings to the stored map object

			public String mBindingsName;

			public String[] mBindingProviders; 


			public boolean mIsSticky;

			private boolean mClosed;

			ModuleImpl(ComponentImpl component, String name)
			{
				mComponent = component;
				mName = name;
				mClosed = false; //check if current module has been removed from component
			}

            /**
             * @param path  the source path to release
             * @throws DBException
             * @see DB.Deployment.Module#unsetSource(java.lang.String)
             */
            public void unsetSource(String path) throws DBException
			{
				if (mJarStream != null)
				{
					try
					{
						mJarStream.close();
						// Cleared only after a successful close; on IOException the field keeps
						// the stream.
						mJarStream = null;
					}
					catch (IOException e)
					{
						throw new DBException(e, "Cannot close jar file " + path);
					}
				}

				if (mDir != null && path != null)
				{
					// Only a directory source whose path matches ignoring case is dropped; a jar
					// stream is closed whatever path is given.
					if (mDir.getPath().compareToIgnoreCase(path) == 0)
					{
						mDir = null;
					}
				}
			}

            /**
             * @see DB.Deployment.Module#setSource(java.lang.String)
             */
            public void setSource(String dirPath) throws DBException
			{
				setSource(new File(dirPath));
			}

            /**
             * @see DB.Deployment.Module#setSource(java.io.File)
             */
            public void setSource(File path) throws DBException
			{
				checkModule();

				try
				{
					// Directory or jar file, never both: setting one clears the other. Any
					// failure, including the not-found and neither-file-nor-directory cases,
					// reaches the caller wrapped in DBException.
					if (!path.exists())
					{
						throw new FileNotFoundException(path.getPath());
					}
					else if (path.isFile())
					{
						mJarStream = new JarInputStream(new FileInputStream(path));
						mDir = null;
					}
					else if (path.isDirectory())
					{
						mDir = path;
						mJarStream = null;
					}
					else
					{
						throw new IllegalArgumentException(Utility.format("The path {0} does not denote a directory.",path.getPath()));
					}
				}
				catch (Exception exc)
				{
					// tralate the exception to make it more user-friendly
					throw new DBException(exc, Utility.format("The file for the module {0} is not valid.",mName));
				}
			}

            /**
             * @see DB.Deployment.Module#setSource(java.io.InputStream)
             */
            public void setSource(InputStream jarStream) throws DBException
			{
				checkModule();

				try
				{
					// An existing JarInputStream is kept as is; any other stream is wrapped, which
					// reads the manifest and can fail here.
					if (jarStream instanceof JarInputStream)
						mJarStream = (JarInputStream) jarStream;
					else
						mJarStream = new JarInputStream(jarStream);
					mDir = null;
				}
				catch (Exception exc)
				{
					// tralate the exception to make it more user-friendly
					throw new DBException(exc, Utility.format(
							"The jar stream for the module {0} is not valid.",
							mName));
				}
			}

            /**
             * mFilter and mNames will be reset if this function is called
             * @see DB.Deployment.Module#setFilter(java.io.FilenameFilter)
             */
            public void setFilter(FilenameFilter filter) throws DBException
			{
				checkModule();

				// The two filter forms exclude each other: setting one clears the other.
				mFilter = filter;
				mNames = null;
			}

            /**
			 * 
			 * @see DB.Deployment.Module#setFilter(java.util.Set)
			 */
			public void setFilter(Set names) throws DBException
			{
				checkModule();

				mFilter = null;
				if (names == null)
				{
					mNames = null;
				}
				else
				{
					mNames = (String[])names.toArray(new String[names.size()]);
				}
			}

            /**
             * @see DB.Deployment.Module#setBindings(java.util.Map, java.lang.String)
             */
            public void setBindings(Map bindings, String resourceName)
                    throws DBException
			{
				checkModule();

				if (bindings == null)
				{
					mBindings = null;
					mBindingsName = null;
				}
				else
				{
					mBindings = bindings;
					// A null resource name falls back to "bindings.properties"; null bindings
					// clear both fields.
					if (resourceName == null)
						mBindingsName = "bindings.properties";
					else
						mBindingsName = resourceName;
				}
			}

            /**
             * @see DB.Deployment.Module#setBindingProviders(java.util.Set)
             */
            public void setBindingProviders(Set providers) throws DBException
			{
				checkModule();
				if (providers == null)
				{
					mBindingProviders = null;
				}
				else
				{
					mBindingProviders = (String[])providers
							.toArray(new String[providers.size()]);
				}
			}

			void close()
			{
				mClosed = true;
			}

			/**
			 * Validity cascades: transaction, then component, then this module.
			 */
			void checkModule() throws DBException
			{
				mComponent.checkComponent();

				if (mClosed)
					throw new DBException(
							"The module has been replaced and might not be used anymore.");
			}

			/**
			 * Unlike the other setters, this skips checkModule, so it works on a closed module.
			 */
			public void setSticky(boolean isSticky)
			{
				mIsSticky = isSticky;
			}
		}

		/**
		 * Implementation of Deployment.Configurations
		 * 
		 */
		public static class ConfigurationsImpl implements Configurations
		{
			public final ComponentImpl mComponent;
			public final Map mMap;

			/**
			 * @param component  The component owning these configurations.
			 */
			ConfigurationsImpl(ComponentImpl component)
			{
				mComponent = component;

				mMap = new HashMap();
			}

            /**
             * @see DB.Deployment.Configurations#apply(java.lang.String, java.io.File)
             */
            public void apply(String name, File path) throws DBException
			{
				checkConfigurations();

				mMap.put(name, path);
			}

            /**
             * @see DB.Deployment.Configurations#apply(java.lang.String, java.io.InputStream, long)
             */
            public void apply(String name, InputStream stream, long size)
                    throws DBException
			{
				checkConfigurations();

				// Stream and size are stored together as a pair; a file is stored as a File, and a
				// delete as a null value, so the key stays present.
				mMap.put(name, new Object[] { stream, new Long(size) });
			}

			public void delete(String name) throws DBException
			{
				checkConfigurations();

				mMap.put(name, null);
			}

            /**
             * @see DB.Deployment.Configurations#revert(java.lang.String)
             */
            public void revert(String name) throws DBException
			{
				checkConfigurations();

				// Removes the key entirely, unlike delete, which keeps it with a null value.
				mMap.remove(name);
			}

			/**
			 * Throw an exception if caller work aginst the component and it is
			 * closed.
			 * 
			 * @throws DBException
			 */
			void checkConfigurations() throws DBException
			{
				mComponent.checkComponent();
			}
		}
    }

    protected static class IntegrationImpl extends Transaction implements DB.Integration
    {
		//the map from module to component
		public final Map mModulesToComponents = new HashMap();

		/**
		 * the map from component name to a list which elements contains
		 * original informaiton of configuraiton.
		 */
		public final Map mComponentsToConfigs = new HashMap();

		/**
		 * @param db  The raw DB implementation
		 */
		public IntegrationImpl(DBImpl db)
		{
			super(db);
		}

		public void integrate(String componentName, String moduleName)
				throws DBException
		{
			checkTransaction();
			componentName = Utility.getValidName(componentName, false);
			moduleName = Utility.getValidName(moduleName, false);

			// A module maps to one component; integrating it again overwrites the earlier
			// component.
			mModulesToComponents.put(moduleName, componentName);
		}

		/**
		 * @param componentName  The name of the component to be set.
		 */
		public void integrateConfiguration(String componentName,
				String application, String logical, boolean base, int version,
				boolean delete) throws DBException
		{
			checkTransaction();
			componentName = Utility.getValidName(componentName, false);
			// Configs accumulate per component in call order; duplicates are kept.
			List configs = (List) mComponentsToConfigs.get(componentName);
			if (configs == null)
			{
				configs = new ArrayList();
				mComponentsToConfigs.put(componentName, configs);
			}
			configs.add(new OrigConfigurationInfo(application, logical, base,
					version, delete));
		}

		public void commit() throws DBException
		{
			checkTransaction();

			mDb.commitIntegration(this);

			close();
		}

		/**
		 * original config info
		 */
		public static class OrigConfigurationInfo
		{
			public final String mApplication, mLogical;
			public final boolean mBase;
			public final int mVersion;
			public final boolean mDelete;

			OrigConfigurationInfo(String application, String logical,
					boolean base, int version, boolean delete)
			{
				mApplication = application;
				mLogical = logical;
				mBase = base;
				mVersion = version;
				mDelete = delete;
			}
		}
	}

    /*
     * @see com.sap.vmc.classload.admin.DB.Deployment
     */
	protected abstract void commitDeployment(DeploymentImpl deployment) throws DBException;	

    /*
     * @see com.sap.vmc.classload.admin.DB.Integration
     */
	protected abstract void commitIntegration(IntegrationImpl contribInfo) throws DBException;	
}
