package com.sap.vmc.classload.admin;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Administration interface of a component repository database.
 *
 * @see com.sap.vmc.classload.admin.DBView
 */
public interface DB {

    /**
     * Base for the admin operations. Changes stay pending until commit.
     */
    static public interface Transaction {

        /**
         * Commits all pending modifications.
         */
        public void commit() throws DBException;

    }

    /**
     * A deployment transaction started by DB.startDeployment. It deploys, patches, deletes or
     * reverts components, and these take effect on commit.
     */
    static public interface Deployment extends Transaction {

        /**
         * A typed module inside a deployed component. It carries the module's source, filters,
         * bindings and stickiness.
         */
        static public interface Module {

            /**
             * Removes the source of the given type.
             */
            public void unsetSource(String type) throws DBException;

            /**
             * Sets the module source.
             */
            public void setSource(String log) throws DBException;

            /**
             * Fills the module from a file system path (archive or folder).
             * 
             * @param path The source path.
             */
            public void setSource(File path) throws DBException;

            /**
             * Fills the module from a JAR or ZIP archive stream.
             * 
             * @param jar A stream to a JAR or ZIP archive. See
             * 				{@link #setSource(File) setSource} for more details
             */
            public void setSource(InputStream jar) throws DBException;

            /**
             * Sets a file name filter for the module.
             * 
             * @param filter Implementation of {@link FilenameFilter
             * FilenameFilter}.
             */
            public void setFilter(FilenameFilter filter) throws DBException;

            /**
             * Sets a filter given as a set of names.
             * 
             * @param filter The filter entries.
             */
            public void setFilter(Set filter) throws DBException;

            /**
             * Sets the bindings of the module.
             * 
             * @param bindings All bindings as a Map of the form name = value.
             *
             * @see com.sap.vmc.classload.Component#getBindings
             */
            public void setBindings(Map bindings, String type) throws DBException;

            /**
             * Sets the providers of the bindings that this module depends on.
             * 
             * @see com.sap.vmc.classload.Component#getBindings 
             * 
             * @param providers The binding providers.
             */
            public void setBindingProviders(Set providers) throws DBException;

            /**
             * Marks the module as sticky or not.
             */
            public void setSticky(boolean sticky) throws DBException;

        }

        /**
         * The configurations of a component, addressed by logical name.
         */
        static public interface Configurations {

            /**
             * Applies the configuration contained in a certain file.
             * @param logicalName The logical name of the configuration to deploy.
             * @param config A file that contains the config.
             * 
             * @throws DBException
             */
            public void apply(String logicalName, File config) throws DBException;

            /**
             * Applies the configuration contained in a certain stream.
             * @param logicalName The logical name of the configuration to deploy.
             * @param config A stream that contains the config.
             * @param size The length of the stream.
             * 
             * @throws DBException
             */
            public void apply(String logicalName, InputStream config, long size) throws DBException;

            /**
             * Deletes a configuration.
             * 
             * @param logicalName The logical name of the configuration.
             */
            public void delete(String logicalName) throws DBException;

            /**
             * Reverts a configuration.
             * 
             * @param logicalName The logical name of the configuration.
             */
            public void revert(String logicalName) throws DBException;

        }

        /**
         * A component within a deployment. Its modules are keyed by type.
         */
        static public interface Component {

            /**
             * Checks whether the component is a patch or not.
             */
            public boolean isPatch() throws DBException;

            /**
             * Inserts a module of the given type into the component.
             * 
             * @param type The module type, not <code>null</code>.
             *            
             * @return The module.
             */
            public Module insert(String type) throws DBException;

            /**
             * Removes a module from the component.
             * 
             * @param type The module type, not <code>null</code>.
             */
            public void delete(String type) throws DBException;

            /**
             * Returns a module of the component.
             * 
             * @param type The module type, not <code>null</code>.
             *            
             * @return The module of the given type.
             */
            public Module get(String type) throws DBException;

            /**
             * Reverts a module of the component.
             * 
             * @param type A module type, not <code>null</code>
             */
            public void revert(String type) throws DBException;

            /**
             * Returns the configurations of the component.
             */
            public Configurations getConfigurations() throws DBException;

            /**
             * Inserts a module and sets its source.
             */
            public Module insert(String type, String log) throws DBException;

            /**
             * Inserts a module and sets its source from a file system path.
             * 
             * @return The module.
             */
            public Module insert(String type, File jar) throws DBException;

            /**
             * Inserts a module and sets its source from a JAR or ZIP stream.
             * 
             * @return The module.
             */
            public Module insert(String type, InputStream arc) throws DBException;
        }

        /**
         * Returns a component.
         * 
         * @param component The name of the component, not <code>null</code>.
         */
        public Component get(String component) throws DBException;

        /**
         * Deploys a component.
         *
         * @param component The name of the component, not <code>null</code>.
         */
        public Component deploy(String component) throws DBException;

        /**
         * Deploys a patch for a component.
         *
         * @param component The name of the component, not <code>null</code>.
         * 
         * @see #deploy(String)
         */
        public Component patch(String component) throws DBException;

        /**
         * Deletes a component.
         * 
         * @param component The name of the component, not <code>null</code>.
         */
        public void delete(String component) throws DBException;

        /**
         * Reverts a component.
         * 
         * @param component The name of the component, not <code>null</code>.
         */
        public void revert(String component) throws DBException;

    }

    /**
     * A transaction that integrates inputs and configurations. The changes take effect on commit.
     */
    static public interface Integration extends Transaction {

        /**
         * Integrates the given input into the given output.
         * 
         * @param input The input, not <code>null</code>.
         * @param output The output.
         */
        public void integrate(String input, String output) throws DBException;

        /**
         * Integrates a configuration.
         */
        public void integrateConfiguration(String arc, String parent, String config, boolean update, int version, boolean alternative) throws DBException;
    }

    /**
     * Starts a deployment operation.
     */
    public Deployment startDeployment(String dbURL) throws DBException;

    /**
     * Starts an integration operation.
     */
    public Integration startIntegration() throws DBException;

    /**
     * Compacts the database.
     * 
     * @param age The age of deleted objects to remove.
     */
    public void compact(long age) throws DBException;

    /**
     * Deletes the given entries.
     * 
     * @param classes The entries to delete.
     */
    public void delete(Set classes) throws DBException;

}
