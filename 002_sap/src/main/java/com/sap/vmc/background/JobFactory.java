package com.sap.vmc.background;

import com.sap.vmc.background.exception.ResourceAccessor;
import com.sap.vmc.background.util.ConnectionUtil;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.ServiceManager;

import java.util.Properties;

/**
 * This is the JobFactory for creating <code>EventJob</code>
 * and <code>TimeJob</code> objects, as well as retrieving <code>Job</code>
 * objects.
 * An instance is acquired by calling
 * {@link JobFactory#createFactory()} or
 * {@link JobFactory#createFactory(Properties)}.
 *
 * @see  Job
 */
public abstract class JobFactory {
    /**
     * The max name length for jobs.
     */
    public static final int MAX_JOB_NAME_LENGTH = 32;

    /** used for tracing */
    private static final Location loc =
        Location.getLocation(JobFactory.class);

    /** used for logging */
    private static final Category cat =
        Category.getCategory("/System/Server", "BackgroundProcessing");

    static{
	// Runs at class load, so every later log and trace call resolves messages from this bundle.
	loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
	cat.setResourceBundleName(ResourceAccessor.getResourceBundleName());
    }

    /** delegate to the service **/
    private static Delegate msDelegate = null;

    /**
     * Create a JobFactory object.
     * Get a concrete implementation of <code>JobFactory</code> which will
     * provide access to jobs within this container.
     * This signature obtains connection properties by calling getDefaultConnectionProps().
     *
     * @return
     *          A <code>JobFactory</code> instance or <code>null</code>
     *          if there is an error.
     *
     * @see ConnectionUtil#getDefaultConnectionProps()
     */
    public static JobFactory createFactory() {
        String subloc = "createFactory()";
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
        } else // check if all properties are specified
         {
            // Returns the name of a missing property, or null when all of them are present.
            String key = ConnectionUtil.checkConnectionProps(defaultProps);

            // Only traced; a factory is still requested with incomplete properties.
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

        // Throws NullPointerException if no delegate was registered after loading the library.
        JobFactory factory = getDelegate().createFactory(defaultProps);

        if (path) {
            loc.exiting(subloc, factory);
        }

        return factory;
    }


    /**
     * Create a JobFactory object, given the connection properties.
     * Get a concrete implementation of <code>JobFactory</code> which will
     * provide access to the jobs within this container.
     *
     * @param  props
     *          The connection properties.
     * @return
     *          A <code>JobFactory</code> instance or <code>null</code>
     *          if there is an error.
     *
     * @throws  NullPointerException
     *          if the parameter "props" is null
     */
    public static JobFactory createFactory(Properties props) {
        String subloc = "createFactory(Properties)";
        boolean path = loc.bePath();

        if (path) {
            loc.entering(subloc, Args.set(props));
        }

        // Tracing of entry happens before this check.
        if (props == null) {
            throw new NullPointerException("The parameter \"props\" is null");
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

        // Reached even when a property is missing; the delegate handles incomplete props.
        JobFactory factory = getDelegate().createFactory(props);

        if (path) {
            loc.exiting(subloc);
        }

        return factory;
    }

    /**
     * Get a <code>TimeJob</code> object.
     *
     * @param  name      Name for the job.
     * @return TimeJob   Timed job class.
     */
    public abstract TimeJob getTimeJob(String name);

    /**
     * Get a <code>EventJob</code> object.
     *
     * @param  name   Name for the job.
     * @return EventJob   Event-based job class.
     */
    public abstract EventJob getEventJob(String name);

    /**
     * Get a job object by its type and name.
     *
     * @param  jobType  Type of the job.
     * @param  name  Name of the job.
     *
     * @return Job   Job class.
     */
    public abstract Job get(JobType jobType, String name);

    /**
     * Provide an interface delegate to the actual implementation
     * implementation after the service starts running.
     *
     * @param  delegate
     *              The actual implementation of the
     *              <code>JobFactory</code> functionality.
     *
     * @throws IllegalStateException
     *              if a delegate has already been assigned
     */
    protected static void setDelegate(Delegate delegate) {
        // One-time assignment; a second delegate is rejected.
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
        // Loading is expected to register the delegate as a side effect; otherwise this still
        // returns null.
        if (msDelegate == null) {
            ServiceManager.loadLibrary("BackgroundProcessing");
        }

        return msDelegate;
    }

    /**
     * This interface gives clients a delegate to the implementation
     * of the Factory interface for jobs
     */
    protected interface Delegate {
        public JobFactory createFactory(Properties props);
    }
}
