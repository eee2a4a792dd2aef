package com.sap.vmc.core.monitor.statistic.allocation;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.util.Map;

/**
 * Traces allocation statistics per allocation id.
 */
public class AllocationStatisticTrace {
	/**
	 * Implements the default factory for {@link AllocationStatisticTraceDelegate}
	 */
	static class Factory extends FactoryBase {
		/**
		 * gets the {@link AllocationStatisticTraceDelegate} instance.
		 * 
		 * @return The {@link AllocationStatisticTraceDelegate} instance, or null if no implementation was found.
		 */
		static AllocationStatisticTraceDelegate getInstance() {
			AllocationStatisticTraceDelegate delegate = null;

			try {
				// createImplementation is only expected to throw ClassNotFoundException here; any
				// other failure propagates out of static initialization of the enclosing class.
				delegate = (AllocationStatisticTraceDelegate) createImplementation(AllocationStatisticTraceDelegate.class);
			} catch (ClassNotFoundException e) {
				final Tracer tracer = TracerFactory.getTracer(AllocationStatisticTrace.class);

				// The error is logged and null is returned, so the class still loads but every
				// later call through the delegate throws NullPointerException.
				tracer.error("Cannot find implementation for \"AllocationStatisticTraceDelegate\".", e);
			}

			return delegate;
		}
	}

	/**
	 * Implements the delegate for {@link AllocationStatisticTrace}
	 */
	protected static interface AllocationStatisticTraceDelegate {
		/**
		 * Starts the trace of allocation statistics
		 * 
		 * @return true on success
		 */
		public boolean start();

		/**
		 * Associate allocation ids with executing threads.
		 * 
		 * @param id The id to associate with the calling thread
		 * @return true on success
		 */
		public boolean setThreadAllocationId(short id);
		
		/**
		 * Stops allocation tracing and returns the gathered statistics
		 * @return the gathered statistics per allocation id
		 */
		public Map<Short, AllocationStatistic> stop();
	}	

	/**
	 * Resolved once, when the class is initialized; if no implementation was found this stays null
	 * for the life of the class loader.
	 */
	private static AllocationStatisticTraceDelegate delegate = Factory.getInstance();
	
	/**
	 * Starts the trace of allocation statistics.
	 * @return True if tracing is successfully
	 */
	public synchronized static boolean start() {
		return delegate.start();
	}
	
	/**
	 * Associate allocation ids with executing threads.
	 * @param id The id to associate with the calling thread
	 * @return  True if id is successfully attached to the current thread
	 */
	public synchronized static boolean setThreadAllocationId(short id) {
		// The id is bound to the calling thread, so each worker thread must call this itself;
		// calling it from another thread tags the wrong thread.
		return delegate.setThreadAllocationId(id);
	}
	
	/**
	 * Stops allocation tracing and returns the gathered statistics
	 * @return the gathered statistics per allocation id
	 */
	public synchronized static Map<Short, AllocationStatistic> stop() {
		// The returned map is keyed by the short ids passed to setThreadAllocationId.
		return delegate.stop();
	}
}
