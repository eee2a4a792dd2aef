package com.sap.vmc.core.monitor.profiling;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.vm.PortRange;

import java.io.OutputStream;

/**
 * This is entry point to control maintenance operations for Vm profiling.
 * It does not allow null as parameter. Instead it throws IllegalArgumentExceptions.
 */
public class VmProfiling {

    /** The instance used to delegate to the implementation */
    private static VmProfilingDelegate delegate = Factory.getInstance();

    /**
     * Constructor
     */
    protected VmProfiling() {
        // trivial implementation
    }
    
    /**
     * Starts profiling using default settings.
     * @return <code>true</code>, if profiling could be started.
     */
    public static boolean startProfiling() {
        // delegate is null if no implementation was found, in which case every facade method
        // throws NullPointerException.
        return delegate.startProfiling();
    }
    
    /**
     * Starts profiling using the given port, which must be greater than 0. 
     * @param port the port that shall be used for profiling
     * @return <code>true</code>, if profiling could be started.
     */
    public static boolean startProfiling(int port) {
        if (port <= 0)
            throw new IllegalArgumentException("The port number \"" + port + "\" must be greater than 0.");
        // A single port is passed as a range whose lower and upper bounds are both that port.
        return delegate.startProfiling(port, port);
    }
    
    /**
     * Starts profiling using the given port range.
     * @param portRange the range of ports that may be used for profiling.
     * @return <code>true</code>, if profiling could be started.
     */
    public static boolean startProfiling(PortRange portRange) {
        if (portRange == null)
            throw new IllegalArgumentException("The parameter \"portRange\" is null.");
        // The range bounds are passed as given; this method does not check that the lower port is
        // at most the upper port.
        return delegate.startProfiling(portRange.getFromPort(), portRange.getToPort());
    }
    
    /**
     * Stops Profiling.
     * @return <code>true</code>, if profiling could be stopped.
     */
    public static boolean stopProfiling() {
        return delegate.stopProfiling();
    }
    
    /**
     * Returns an output stream for the profiling data.
     * @param filePrefix The prefix used to determine the filename.
     * @return the output stream provided by the implementation.
     */
    public static OutputStream startProfiling(String filePrefix) {
        if (filePrefix == null)
            throw new IllegalArgumentException("The parameter \"filePrefix\" is null.");
        // Despite its name, this overload returns the delegate's output stream and returns no
        // start status.
        return delegate.getOutputStream(filePrefix);
    }
    
    /**
     * Returns the information about the profiling settings of this VM.
     * @return The profiling information object.
     */
    public static VmProfilingInfo getProfilingInfo() {
        return delegate.getProfilingInfo();
    }
    
    /**
     * Sets the default port range for profiling
     * @param range port range that should be used when profiling is started without a port.
     */
    public static void setDefaultProfilingPortRange( PortRange range ) {
        if (range == null)
            throw new IllegalArgumentException("The parameter \"range\" is null.");
        delegate.setDefaultProfilingPortRange(range);
    }

    /**
     * Delegate interface implemented by the runtime implementation of this facade.
     */
    protected interface VmProfilingDelegate {
        boolean startProfiling();
        boolean startProfiling(int fromPort, int toPort);
        boolean stopProfiling();
        void setDefaultProfilingPortRange( PortRange range );
        VmProfilingInfo getProfilingInfo();
        OutputStream getOutputStream(String filePrefix);
    };

    /** Implementation plugged in during runtime */
    static class Factory extends FactoryBase {

        static VmProfilingDelegate getInstance() {
            VmProfilingDelegate control = null;

            // Find implementation for the VmProfilingDelegate interface.
            try {
                // An implementation that cannot be found is logged and leaves the delegate null
                // instead of failing class initialisation.
                control = (VmProfilingDelegate)createImplementation(VmProfilingDelegate.class);
            } catch (ClassNotFoundException e) {
                Tracer tracer = TracerFactory.getTracer(VmProfiling.class);
                tracer.error("Cannot find implementation for the \"VmProfilingDelegate\" interface.", e);
            }

            return control;
        }
    }

}
