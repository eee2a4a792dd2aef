package com.sap.vmc.core.monitor.profiling;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is entry point to control maintenance operations for VMC profiling.
 * It does not allow null as parameter where checked. Instead it throws IllegalArgumentExceptions.
 */
public abstract class VmcProfiling {

    
    /**
     * Class describing the requested setting for profiling filters. The fields which are <code>null</code> 
     * are ignored by the matcher.
     */
    public static class Filter {
        /** NO_MODUS is defined as -1 */
        public static final byte NO_MODUS = -1;
        
        public Filter() {
            // nothing to do here
        }
        /**
         * A modus of NO_MODUS leaves the modus unset, so it is ignored by matches.
         */
        public Filter(final String client, final String user, final byte modus, final String request) {
            this.client = client;
            this.user = user;
            this.modus = modus;
            this.request = request;
        }
        public Filter(final String client, final String user, final String modus, final String request) {
            // The string modus is converted by getModus, so null or a value outside 0..255 becomes
            // NO_MODUS.
            this(client, user, getModus(modus), request);
        }
        public String client;
        public String user;
        public byte modus;
        public String request;
        
        /**
         * Determine, if the given state matches this filter. This is the case if every attribute
         * set in this filter (non <code>null</code>, or not NO_MODUS for the modus) is equal to
         * the corresponding attribute of the given state.
         * @param state state to match to
         * @return <code>true</code>, if the given state matches this filter
         */
        public boolean matches(final Filter state) {
            if (client != null && !client.equals(state.client)) 
                return false;
            if (user != null && !user.equals(state.user))
                return false;
            // Comparing the modus uses the signed byte, so 255 is stored as -1 and equals
            // NO_MODUS; such a filter then ignores modus.
            if (modus != NO_MODUS && modus != state.modus)
                return false;
            if (request != null && !request.equals(state.request))
                return false;
            return true;
        }
        
        /**
         * Takes the string as input and returns the modus specification or NO_MODUS if not set.
         */
        public static byte getModus(String modus) {
            if (modus == null) {
                return NO_MODUS;
            }
            // A non-numeric string throws NumberFormatException; it is not mapped to NO_MODUS.
            final int value = Integer.parseInt(modus);
            if (value < 0 || value > 255) {
                return NO_MODUS;    
            }
            // Values 128..255 wrap to negative bytes, e.g. 200 becomes -56, and 255 becomes -1,
            // which is NO_MODUS.
            return (byte) value;
        }
        
        /** {@inheritDoc} */
        public String toString() {
            // Unset fields leave empty slots between the commas, e.g. "(c,,3,)" when user and
            // request are null.
            final StringBuffer sb = new StringBuffer();
            sb.append("(");
            if (client != null) {
                sb.append(client);
            }
            sb.append(",");
            if (user != null) {
                sb.append(user);
            }
            sb.append(",");
            if (modus != NO_MODUS) {
                sb.append(Byte.toString(modus));
            }
            sb.append(",");
            if (request != null) {
                sb.append(request);
            }
            sb.append(")");
            return sb.toString();
        }
        
    }

    /** The instance used to delegate to the implementation */
    private static Delegate delegate = Factory.getInstance();

    /**
     * Implementation independent factory method creating a new profiling session.
     * @param storageDirectory Directory where the profiling data shall be stored; must not be <code>null</code>.
     * @param name The name of the profiling session.
     * @return a new profiling session.
     */
    public static VmcProfiling createProfiling(String storageDirectory, String name) {
        // Only storageDirectory is checked; name is passed to the delegate as given, even when
        // null.
        if (storageDirectory == null)
            throw new IllegalArgumentException("The parameter \"storageDirectory\" is null.");
        return delegate.createProfiling(storageDirectory, name);
    }
    
    /**
     * Determines whether profiling is active.
     * @return <code>true</code>, if profiling is active.
     */
    public static boolean isProfiling() {
        return delegate.isProfiling();
    }
    
    /**
     * Syncs the profiling with the given filter state.
     * @param state Filter specifying actual request
     * @throws IOException thrown if data can't be synced.
     */
    public static void syncProfiling(Filter state) throws IOException {
        // Only the argument itself is checked; null fields inside the state are passed on as
        // given.
        if (state == null) 
            throw new IllegalArgumentException("The parameter \"state\" is null.");
        delegate.syncProfiling(state);
    }
    
    /**
     * Flushes the profiling data.
     * @throws IOException if data can't be flushed.
     */
    public static void flushProfiling() throws IOException {
        delegate.flushProfiling();
    }
    
    /**
     * Gets the profiling session for the given id.
     * @param id the id of the profiling session.
     * @return The profiling session for the given id.
     */
    public static VmcProfiling getProfiling(int id) {
        return delegate.getProfiling(id);
    }
    
    /**
     * Gets an array with all profiling sessions.
     * @return An array with all profiling sessions.
     */
    public static VmcProfiling[] enumProfiling() {
        return delegate.enumProfiling();
    }

    /**
     * Returns the ID of this profiling session.
     * @return The ID of this profiling session.
     */
    public abstract int getId();

    /**
     * Returns the directory of this profiling session.
     * @return The directory of this profiling session.
     */
    public abstract String getDirectory();
    
    /**
     * Returns the creator of the profiling.
     * @return The creator of the profiling.
     */
    public abstract String[] getCreator();
    
    /**
     * Returns the creation time of this profiling session.
     * @return The creation time of this profiling session.
     */
    public abstract long getCreationTime();

    /**
     * Returns the name of this profiling session.
     * @return The name of this profiling session.
     */
    public abstract String getName();

    /**
     * Opens a byte stream for writing profiling data to this profiling session.
     * @throws IOException in case of any errors concerning this method.
     * @return An output stream to write the profiling data to the session.
     */
    public abstract OutputStream getOutputStream() throws IOException;

    /**
     * Sets the filter state for the profiling session.
     * @param state filter
     */
    abstract public void setFilter(Filter state);
    
    /**
     * Returns the current state of the filter for the profiling session.
     * @return filter
     */
    abstract public Filter getFilter();
    
    /**
     * Starts this profiling session.
     */
    public abstract void start();
    
    /**
     * Stops this profiling session.
     */
    public abstract void stop();
    
    /**
     * Destroys this profiling session.
     */
    public abstract void destroy();

    /**
     * Delegate class implemented by the runtime implementation of this facade.
     */
    protected static abstract class Delegate {
        public abstract VmcProfiling createProfiling(String storageDirectory, String name);
        public abstract boolean isProfiling();
        public abstract void syncProfiling(Filter state) throws IOException;
        public abstract void flushProfiling() throws IOException;
        public abstract VmcProfiling getProfiling(int id);
        public abstract VmcProfiling[] enumProfiling();
    };

    /** Implementation plugged in during runtime */
    private static class Factory extends FactoryBase {

        static Delegate getInstance() {
            Delegate control = null;

            // Find implementation for the Delegate interface.
            try {
                // If lookup fails the delegate stays null, and every static method then throws
                // NullPointerException.
                control = (Delegate) createImplementation(Delegate.class);
            } catch (ClassNotFoundException e) {
                Tracer tracer = TracerFactory.getTracer(VmcProfiling.class);
                tracer.error("Cannot find implementation for the \"Delegate\" interface.", e);
            }

            return control;
        }
    }
}
