package com.sap.vmc.classload.admin;

import java.util.Map;

/**
 * A read-only view of the deployment database: its layers by time stamp, and in a layer the
 * components with their modules, resources and bindings. The maps are keyed by name.
 */
public interface DBView {

    /**
     * @return the current layer
     */
    public Layer getLayer();

    /**
     * @param time a time stamp
     * @return the layer that was current at that time
     */
    public Layer getLayer(long time);

    /**
     * The content of the database as of one time stamp.
     */
    public interface Layer {

        /**
         * The time stamp this layer is bound to; getLayer(long) looks a layer up by time.
         */
        public long getBoundTimeStamp();

        public boolean isCurrent();

        /** @return the components by name */
        public Map getComponents() throws DBException;

        /** @return the bindings by name */
        public Map getBindings() throws DBException;
    }

    /**
     * A named, time-stamped entry of the database.
     */
    public interface Entity {

        public String getName();

        public long getTimeStamp();
    }

    /**
     * Only getResources declares DBException; the module and binding maps are returned without it.
     */
    public interface Component extends Entity {

        /** @return the modules by name */
        public Map getModules();

        /** @return the resources by name */
        public Map getResources() throws DBException;

        /** @return the bindings by name */
        public Map getBindings();
    }

    /**
     * A module of one component; reading its manifest bytes may fail with DBException.
     */
    public interface Module extends Entity {

        public Component getComponent();

        public byte[] getManifestBytes() throws DBException;

        /** @return the resources by name */
        public Map getResources();

        /** @return the bindings by name */
        public Map getBindings();
    }

    public interface Resource extends Entity {

        public Module getModule();

        /**
         * Reading the content may fail with DBException, unlike reading the name or time stamp.
         */
        public byte[] getBytes() throws DBException;
    }

    public interface Binding extends Entity {

        public Module getModule();

        public String getValueAsString();
    }
}
