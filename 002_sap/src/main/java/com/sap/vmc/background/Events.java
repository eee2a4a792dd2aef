package com.sap.vmc.background;

import com.sap.vmc.background.exception.BackgroundException;
import com.sap.vmc.background.util.ConnectionUtil;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.ServiceManager;

import java.util.Properties;

/**
* Events is a service-interface to trigger event jobs.
*/
public abstract class Events {
    /** represents the location of this class*/
    private static final Location loc = Location.getLocation(Events.class);

    /** stores the delegate **/
    private static Delegate msDelegate = null;

    /**
     * Create an Events object.
     * Get a concrete implementation of <code>Events</code> which will
     * provide access to the event jobs within this container.
     *
     * This signature obtains connection properties by calling getDefaultConnectionProps().
     *
     * @return
     *          A <code>Events</code> instance or <code>null</code>
     *          if there is an error.
     *
     * @see ConnectionUtil#getDefaultConnectionProps()
     */
    public static Events get() {
        String subloc = "get()";

        // Checked once, so the entering and exiting traces stay paired even if the level changes
        // during the call.
        boolean path = loc.bePath();

        if (path) {
            loc.entering(subloc);
        }

        // check the properties
        Properties defaultProps = ConnectionUtil.getDefaultConnectionProps();
        if (defaultProps == null) {
            if (path) {
                loc.exiting(subloc, null);
            }

            return null;
        }
        else { // check if all properties are specified
            String key = ConnectionUtil.checkConnectionProps(defaultProps);

            // A missing property is only traced; execution goes on and still asks the delegate.
            if (key != null) {
                // a connection property is missing
                if (loc.beDebug()) {
                    loc.debugT("The connection property \"{0}\" is not specified",
                               Args.set(key));
                }

                if (path) {
                    loc.exiting(subloc, null);
                }
            }
        }

        // Throws NullPointerException if loading the library did not register a delegate.
        Events events = getDelegate().get(defaultProps);

        if (path) {
            loc.exiting(subloc, events);
        }

        return events;
    }


    /**
     * Create an Events object, given the connection properties.
     * Get a concrete implementation of <code>Events</code> which will
     * provide access to the event jobs within this container.
     *
     * @param  props             the connection propertieis.
     * @return
     *          A <code>Events</code> instance or <code>null</code>
     *          if there is an error.
     *
     * @throws  NullPointerException
     *          if the parameter "props" is null
     */
    public static Events get(Properties props) {
        String subloc = "get(Properties)";
        boolean path = loc.bePath();

        if (path) {
            loc.entering(subloc, Args.set(props));
        }

        // The entering trace is written before this check, so a null argument is still traced.
        if (props == null) {
            throw new NullPointerException(
                    "The parameter \"props\" is null");
        }

        String key = ConnectionUtil.checkConnectionProps(props);

        if (key != null) {
            // should be specified, but it is not here
            if (loc.beDebug()) {
                loc.debugT("The connection property \"{0}\" is not specified",
                           Args.set(key));
            }

            if (path) {
                loc.exiting(subloc, null);
            }
        }

        // Props with a missing key are passed through anyway; the delegate decides what happens.
        Events events = getDelegate().get(props);

        if (path) {
            loc.exiting(subloc);
        }

        return events;
    }


    /**
     * Raises the requested event.
     *
     * @param   eventName the event name.
     * @param   eventValue the parameter of the event.
     *
     * @throws  BackgroundException
     *             Background exception.
     */
    public abstract void raiseEvent(String eventName, String eventValue)
        throws BackgroundException;

    /**
     * Provide an interface delegate to the actual implementation
     * implementation after the service starts running.
     *
     * @param  delegate
     *              The actual implementation of the
     *              <code>Events</code> functionality.
     *
     * @throws IllegalStateException
     *              if a delegate has already been assigned
     */
    protected static void setDelegate(Delegate delegate) {
        // The delegate can be set only once; later calls throw even with the same delegate.
        if (msDelegate != null) {
            throw new IllegalStateException();
        }

        msDelegate = delegate;
    }

    /**
     * Returns the delegate for this class, loading the
     * BackgroundProcessing library first if no delegate is set.
     *
     * @return
     *          The delegate, or <code>null</code> if it is still not set
     */
    private static Delegate getDelegate() {
        if (msDelegate == null) {
            // Loading the library is expected to call setDelegate; if it does not, null is
            // returned.
            ServiceManager.loadLibrary("BackgroundProcessing");
        }

        return msDelegate;
    }

    /**
     * This interface gives clients a delegate to the implementation
     * of <code>Events</code>
     */
    protected interface Delegate {
        /**
         * May return null, which the get methods hand straight back to their callers.
         */
        public Events get(Properties props);
    }
}
