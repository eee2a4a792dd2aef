package com.sap.vmc.core.monitor.trace;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.ClassIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/// Concrete class to enable and disable different kind
/// of memory tracings: class statistic, reference
/// and allocation traces.
/// 
public class VmMemoryTrace {
	/**
	 * Implements the default factory for {@link VmMemoryTraceDelegate}
	 */
	static class Factory extends FactoryBase {
		/**
		 * Gets the {@link VmMemoryTraceDelegate} instance.
		 * 
		 * @return The {@link VmMemoryTraceDelegate} instance, or null if no implementation was found.
		 */
		static VmMemoryTraceDelegate getInstance() {
			VmMemoryTraceDelegate delegate = null;

			try {
				delegate = (VmMemoryTraceDelegate) createImplementation(VmMemoryTraceDelegate.class);
			} catch (ClassNotFoundException e) {
				final Tracer tracer = TracerFactory.getTracer(VmMemoryTrace.class);

				// Unlike the allocation statistic factory, the exception is not passed to the
				// tracer, so the cause is not logged.
				tracer.error("Cannot find implementation for \"VmMemoryTraceDelegate\".");
			}

			return delegate;
		}
	}

    /**
     * Implements the delegate for {@link VmMemoryTrace}.
     */
	protected static interface VmMemoryTraceDelegate {
		/**
		 * Enable class statistic trace.
		 * 
		 * @param filePath The path where the trace file is written.
		 * 
		 * @param startAgeRanges The array of lower age range limits.
		 * 
		 * @param endAgeRanges The array of upper age range limits.
		 * 
		 * @param explicitGcTrigger Trigger an explicit garbage collection.
		 * 
		 * @return true on success
		 */
		public boolean enableClassStatisticTrace(String filePath, int[] startAgeRanges, int[] endAgeRanges, boolean explicitGcTrigger);

		/**
		 * Force a statistical dump.
		 * 
		 * @return true on success
		 */
		public boolean dumpClassStatistics();

		/**
		 * Disable class statistic trace.
		 * 
		 * @return true on success
		 */
		public boolean disableClassStatisticTrace();

		/**
		 * Enable the reference trace for the filtered classes.
		 * 
		 * @param filePath The path where the trace file is written.
		 * 
		 * @param classLoaderAddress The addresses of the class loaders. If
		 *             this table is empty, no filtering is done.
		 * 
		 * @param classLoaderName The names of the class loaders.
		 * 
		 * @param className The names of the classes.
		 * 
		 * @param traceOnGc Trigger an explicit garbage collection, before collecting
		 *                  reference data.
		 * 
		 * @param withObjectIdOnly Defines whether references are traced with only explicit 
		 *                       object ids, i.e. less detailed.
		 * 
		 * @param survivedGcs Shall only object be traced which survived the defined number
		 *                of garbage collections.
		 * 
		 * @return true on success
		 */
		public boolean enableReferenceTrace(String filePath, long[] classLoaderAddress, String[] classLoaderName,
				String[] className, boolean traceOnGc, boolean withObjectIdOnly, int survivedGcs);

		/**
		 * Force a reference trace dump.
		 * 
		 * @return true on success
		 */
		public boolean dumpReferences();

		/**
		 * Disable reference trace.
		 * 
		 * @return true on success
		 */
		public boolean disableReferenceTrace();

		/**
		 * Trace all allocations of the filtered classes.
		 * 
		 * @param filePath The path where the trace file is written.
		 * 
		 * @param classLoaderAddress The addresses of the class loaders. If
		 *             this table is empty, no filtering is done.
		 * 
		 * @param classLoaderName The names of the class loaders.
		 * 
		 * @param className The names of the classes.
		 * 
		 * @param stackFrames The maximum depth of the stack trace
		 * 
		 * @return true on success
		 */
		public boolean enableAllocationTrace(String filePath, long[] classLoaderAddress, String[] classLoaderName,
				String[] className, int stackFrames);

		/**
		 * Disable allocation trace.
		 * 
		 * @return true on success
		 */
		public boolean disableAllocationTrace();
	}

	/**
	 * Resolved once at class initialization; stays null if no implementation was found, and every
	 * delegating method then throws NullPointerException.
	 */
	private static VmMemoryTraceDelegate delegate = Factory.getInstance();
	
	/**
	 * Enable class statistic trace for the single age range from 0 to
	 * {@link AgeRange#MAX_AGE}.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param explicitGcTrigger Trigger an explicit garbage collection.
	 * 
	 * @return true on success
	 */
	public static boolean enableClassStatisticTrace(String fileName, boolean explicitGcTrigger) {
		if (null == fileName)
			throw new NullPointerException("The parameter \"fileName\" is null");

		// The delegate takes two parallel arrays, where index i of both arrays describes one
		// range; here a single range covering every age, from 0 to MAX_AGE.
		int[] startAgeRanges = null;
		int[] endAgeRanges = null;
		startAgeRanges = new int[1];
		startAgeRanges[0] = 0;
		endAgeRanges = new int[1];
		endAgeRanges[0] = AgeRange.MAX_AGE;
		
		return delegate.enableClassStatisticTrace(fileName, startAgeRanges, endAgeRanges, explicitGcTrigger);
	}
	
	/**
	 * Enable class statistic trace for several age ranges. Every element must be an AgeRange or a
	 * ClassCastException is thrown. Duplicate ranges are passed on as given.
	 */
	public static boolean enableClassStatisticTrace(String fileName,
			Collection ranges, boolean explicitGcTrigger) {
		if (null == ranges)
			throw new NullPointerException("The parameter \"ranges\" is null");
		
		// An empty collection falls back to the single full range, from 0 to MAX_AGE; that
		// overload also performs the fileName null check.
		if (ranges.size() == 0)
			return enableClassStatisticTrace(fileName, explicitGcTrigger);
		
		// The fileName check comes after the ranges checks, so a null ranges reports ranges even
		// when fileName is also null.
		if (null == fileName)
			throw new NullPointerException("The parameter \"fileName\" is null");
		
		int[] startAgeRanges = null;
		int[] endAgeRanges = null;
		// Both arrays are sized from the same size() call and filled in iteration order, so the
		// start and end entries at each index belong to the same range.
		startAgeRanges = new int[ranges.size()];
		endAgeRanges = new int[ranges.size()];
		
		Iterator it = ranges.iterator();
		
		int index = 0;
		
		while (it.hasNext()) {
			AgeRange range = (AgeRange)it.next();
			startAgeRanges[index] = range.getLowerLimit();
			endAgeRanges[index] = range.getUpperLimit();
			index++;
		}
		
		return delegate.enableClassStatisticTrace(fileName, startAgeRanges, endAgeRanges, explicitGcTrigger);
	}
	
	/**
	 * Convenience overload for one range; wraps it in a one-element collection so the validation
	 * and array building stay in one place.
	 */
	public static boolean enableClassStatisticTrace(String fileName,
			AgeRange range, boolean explicitGcTrigger) {
		if (null == range)
			throw new NullPointerException("The parameter \"range\" is null");
		
		Collection tmpCollection = new java.util.ArrayList();
		tmpCollection.add(range);
		
		return enableClassStatisticTrace(fileName, tmpCollection, explicitGcTrigger);
	}
	
	/**
	 * Force a statistical dump.
	 * 
	 * @return true on success
	 */
	public static boolean dumpClassStatistics() {
		return delegate.dumpClassStatistics();
	}
	
	/**
	 * Disable class statistic trace.
	 * 
	 * @return true on success
	 */
	public static boolean disableClassStatisticTrace() {
		return delegate.disableClassStatisticTrace();
	}
	
	/**
	 * Enable the reference trace for all classes.
	 * 
	 * @param fileName The path where the trace file is written.
	 *           
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, boolean explicitGcTrigger) {
		// An empty collection means no class filtering, and -1 is passed as survivedGcs;
		// withObjectIdOnly defaults to false.
		return enableReferenceTrace(fileName, new ArrayList(), explicitGcTrigger, false, -1); 
	}
	
	/**
	 * Enable the reference trace for all classes.
	 * 
	 * @param fileName The path where the trace file is written.
	 *           
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * 
	 * @param withObjectIdOnly Defines whether references are traced with only explicit 
	 *                         object ids, i.e. less detailed.
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, boolean explicitGcTrigger, boolean withObjectIdOnly) {
		return enableReferenceTrace(fileName, new ArrayList(), explicitGcTrigger, withObjectIdOnly, -1); 
	}
	
	/**
	 * Enable the reference trace for the given class.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifier The identifier of the class for which references are to be traced.
	 *           
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, 
			ClassIdentifier classIdentifier, boolean explicitGcTrigger) {
		return enableReferenceTrace(fileName, classIdentifier, explicitGcTrigger, false, -1);
	}

	/**
	 * Enable the reference trace for the given class.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifier The identifier of the class for which references are to be traced.
	 *           
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 *                  
	 * @param withObjectIdOnly Defines whether references are traced with only explicit 
	 *                         object ids, i.e. less detailed.
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, 
			ClassIdentifier classIdentifier, boolean explicitGcTrigger, 
			boolean withObjectIdOnly) {
		return enableReferenceTrace(fileName, classIdentifier, explicitGcTrigger, withObjectIdOnly, -1);
	}

	/**
	 * Enable the reference trace for the given class.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifier The identifier of the class for which references are to be traced.
	 *           
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * 
	 * @param survivedGcs Shall only object be traced which survived the defined number
	 *                   of garbage collections.
	 * 	 
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName,
			ClassIdentifier classIdentifier, boolean explicitGcTrigger, int survivedGcs) {
		
		if (null == classIdentifier)
			throw new NullPointerException(
					"The parameter \"classIdentifier\" is null");
		
		Collection classIdentifierCollection = new java.util.ArrayList();
		classIdentifierCollection.add(classIdentifier);
		
		return enableReferenceTrace(fileName, classIdentifierCollection, explicitGcTrigger, survivedGcs);
	}

	/**
	 * Enable the reference trace for the given class.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifier The identifier of the class for which references are to be traced.
	 *           
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * 
	 * @param withObjectIdOnly Defines whether references are traced with only explicit 
	 *                         object ids, i.e. less detailed.
	 *                  
	 * @param survivedGcs Shall only object be traced which survived the defined number
	 *                   of garbage collections.
	 * 	 
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName,
			ClassIdentifier classIdentifier, boolean explicitGcTrigger, 
			boolean withObjectIdOnly, int survivedGcs) {
		
		// The null check happens before wrapping, because the collection overload does not reject
		// null elements and would fail later with a less clear NullPointerException.
		if (null == classIdentifier)
			throw new NullPointerException(
					"The parameter \"classIdentifier\" is null");
		
		Collection classIdentifierCollection = new java.util.ArrayList();
		classIdentifierCollection.add(classIdentifier);
		
		return enableReferenceTrace(fileName, 
				classIdentifierCollection, explicitGcTrigger, withObjectIdOnly, survivedGcs);
	}

	/**
	 * Enable the reference trace for the given classes.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifiers The collection of class identifiers of the classes
	 * 							for which references are to be traced. If empty,
	 * 							no filtering is done. 
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, 
			Collection classIdentifiers, boolean explicitGcTrigger) {
		// Defaults survivedGcs to -1, the same value the no-filter overloads use.
		return enableReferenceTrace(fileName, classIdentifiers, explicitGcTrigger, -1);
	}
	
	/**
	 * Enable the reference trace for the given classes.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifiers The collection of class identifiers of the classes
	 * 							for which references are to be traced. If empty,
	 * 							no filtering is done. 
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * 
	 * @param withObjectIdOnly Defines whether references are traced with only explicit 
	 *                         object ids, i.e. less detailed.
	 *                  
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, 
			Collection classIdentifiers, boolean explicitGcTrigger,
			boolean withObjectIdOnly) {
		return enableReferenceTrace(fileName, classIdentifiers, explicitGcTrigger, withObjectIdOnly, -1);
	}
		
	/**
	 * Enable the reference trace for the given classes.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifiers The collection of class identifiers of the classes
	 * 							for which references are to be traced. If empty,
	 * 							no filtering is done. 
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 * 
	 * @param survivedGcs Shall only object be traced which survived the defined number
	 *                   of garbage collections.
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, 
			Collection classIdentifiers, boolean explicitGcTrigger, int survivedGcs) {
		return enableReferenceTrace(fileName, classIdentifiers, explicitGcTrigger, false, survivedGcs);
	}
	
	/**
	 * Enable the reference trace for the given classes.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifiers The collection of class identifiers of the classes
	 * 							for which references are to be traced. If empty,
	 * 							no filtering is done. 
	 * @param explicitGcTrigger Trigger an explicit garbage collection, before collecting
	 *                  reference data.
	 *
	 * @param withObjectIdOnly Defines whether references are traced with only explicit 
	 *                         object ids, i.e. less detailed.
	 *                         
	 * @param survivedGcs Shall only object be traced which survived the defined number
	 *                   of garbage collections.
	 * @return true on success
	 */
	public static boolean enableReferenceTrace(String fileName, 
			Collection classIdentifiers, boolean explicitGcTrigger,
			boolean withObjectIdOnly, int survivedGcs) {
		
		// fileName is checked before classIdentifiers, so if both are null the exception names
		// fileName.
		if (null == fileName)
			throw new NullPointerException("The parameter \"fileName\" is null");
		
		if (null == classIdentifiers)
			throw new NullPointerException("The parameter \"classIdentifiers\" is null");
		
		long[] classLoaderAddress = null;
		String[] classLoaderName = null;
		String[] className = null;
		
		// An empty collection yields three zero-length arrays, never null arrays; the delegate
		// contract treats an empty address table as no filtering.
		if (classIdentifiers.size() == 0) {
			classLoaderAddress = new long[0];
			classLoaderName = new String[0];
			className = new String[0];
		} else {
			// The three arrays are parallel: index i in each holds the loader address, the loader
			// name and the class name of the same identifier, in iteration order.
			classLoaderAddress = new long[classIdentifiers.size()];
			classLoaderName = new String[classIdentifiers.size()];
			className = new String[classIdentifiers.size()];
			
			int index = 0;
			Iterator iterator = classIdentifiers.iterator();
			while (iterator.hasNext()) {
				// Every element must be a ClassIdentifier, or a ClassCastException is thrown
				// partway through.
				ClassIdentifier classIdentifier = (ClassIdentifier)iterator.next();
				classLoaderAddress[index] = classIdentifier.getClassLoaderIdentifier().getAddress();
				// Dots become slashes in both the loader name and the class name, for example
				// "java.lang.String" becomes "java/lang/String".
				classLoaderName[index] = classIdentifier.getClassLoaderIdentifier().getName().replace('.', '/');
				className[index] = classIdentifier.getName().replace('.', '/');
				index++;
			}
		}
		
		return delegate.enableReferenceTrace(fileName, classLoaderAddress, classLoaderName, className, 
				explicitGcTrigger, withObjectIdOnly, survivedGcs);
	}
	
	/**
	 * Force a reference trace dump.
	 * 
	 * @return true on success
	 */
	public static boolean dumpReferences() {
		return delegate.dumpReferences();
	}
	
	/**
	 * Disable reference trace.
	 * 
	 * @return true on success
	 */
	public static boolean disableReferenceTrace() {
		return delegate.disableReferenceTrace();
	}
	
	/**
	 * Trace all allocations
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @return True on success
	 */
	public static boolean enableAllocationTrace(String fileName) {
		// An empty collection disables filtering; -1 is passed as the stack depth.
		return enableAllocationTrace(fileName, new ArrayList(), -1);
	}
	
	/**
	 * Trace all allocations of the filtered class.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifier The identifier of the class for which allocations are 
	 * 							to be traced. 
	 * 
	 * @return True on success
	 */
	public static boolean enableAllocationTrace(String fileName, ClassIdentifier classIdentifier) {
		return enableAllocationTrace(fileName, classIdentifier, -1);
	}
	
	/**
	 * Trace all allocations of the classes filtered by the given class identifiers
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifiers The collection of class identifiers of the classes
	 * 							for which allocations are to be traced. If empty,
	 * 							no filtering is done. 
	 * 
	 * @return True on success
	 */
	public static boolean enableAllocationTrace(String fileName, Collection classIdentifiers) {
		return enableAllocationTrace(fileName, classIdentifiers, -1);
	}
	
	/**
	 * Trace all allocations of the filtered class.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifier The identifier of the class for which allocations are 
	 * 							to be traced. 
	 * 
	 * @param stackFrames The maximum depth of the stack trace
	 * 
	 * @return True on success
	 */
	public static boolean enableAllocationTrace(String fileName, 
			ClassIdentifier classIdentifier, int stackFrames) {
		// The null check is done before wrapping, so a null identifier fails here with a clear
		// message and not later during array building.
		if (null == classIdentifier)
			throw new NullPointerException("The parameter \"classIdentifier\" is null");
		
		Collection classIdentifierCollection = new java.util.ArrayList();
		
		classIdentifierCollection.add(classIdentifier);
		
		return enableAllocationTrace(fileName, classIdentifierCollection, stackFrames);
	}
	
	/**
	 * Trace all allocations of the filtered classes.
	 * 
	 * @param fileName The path where the trace file is written.
	 * 
	 * @param classIdentifiers The collection of class identifiers of the classes
	 * 							for which allocations are to be traced. If empty,
	 * 							no filtering is done. 
	 * 
	 * @param stackFrames The maximum depth of the stack trace
	 * 
	 * @return True on success
	 */
	public static boolean enableAllocationTrace(String fileName, 
			Collection classIdentifiers, int stackFrames) {
		if (null == fileName)
			throw new NullPointerException("The parameter \"fileName\" is null");
		
		if (null == classIdentifiers)
			throw new NullPointerException("The parameter \"classIdentifiers\" is null");
		
		long[] classLoaderAddress = null;
		String[] classLoaderName = null;
		String[] className = null;
		
		// This mirrors the reference trace conversion: an empty collection gives zero-length
		// arrays, which means no filtering. Otherwise it builds parallel arrays with dots replaced
		// by slashes.
		if (classIdentifiers.size() == 0) {
			classLoaderAddress = new long[0];
			classLoaderName = new String[0];
			className = new String[0];
		} else {
			classLoaderAddress = new long[classIdentifiers.size()];
			classLoaderName = new String[classIdentifiers.size()];
			className = new String[classIdentifiers.size()];
			
			int index = 0;
			Iterator iterator = classIdentifiers.iterator();
			while (iterator.hasNext()) {
				ClassIdentifier classIdentifier = (ClassIdentifier)iterator.next();
				classLoaderAddress[index] = classIdentifier.getClassLoaderIdentifier().getAddress();
				classLoaderName[index] = classIdentifier.getClassLoaderIdentifier().getName().replace('.', '/');
				className[index] = classIdentifier.getName().replace('.', '/');
				index++;
			}
		}
		// stackFrames is passed through unchecked; the overloads without a depth argument use -1.
		return delegate.enableAllocationTrace(fileName, classLoaderAddress, 
				classLoaderName, className, stackFrames);
	}
	
	/**
	 * Disable allocation trace.
	 * 
	 * @return true on success
	 */
	public static boolean disableAllocationTrace() {
		return delegate.disableAllocationTrace();
	}	
}
