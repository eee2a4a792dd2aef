package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.impl.cvm.VM;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.VmTraceFlagsSet;

/**
 * Maps single trace flags and flag sets onto the three native flag words.
 */
public class VmTrace extends com.sap.vmc.core.monitor.vm.VmTrace  {

	public static final class VmTraceDelegateImpl implements VmTraceDelegate {

		public VmTraceDelegateImpl () {}
	
		public int getSAPTraceLevel () {
			return VM.getSAPTraceLevel ();
		}

		/**
		 * This isn't implemented; always returns null.
		 */
		public String getStackDumpAsString () {
			return null;
		}
		
		public void printStackDump() {
			try {
				// An InvalidVmException is swallowed, so nothing is printed when there is no
				// current VM.
				VmFactory.getCurrentVm().printStackDump();
			} catch (InvalidVmException ex) {
			}
		}
		
		public void clearTraceFlag (int debugFlag) {
			// A one-flag set is converted into all three words; only the word that covers the flag
			// has a bit set, the others are zero.
			VmTraceFlagsSet traceSet = new VmTraceFlagsSet ();
			traceSet.setFlag (debugFlag);
			// make sure all levels are cleared
			VM.clearDebugFlags (getDebugFlagsAsBitmask (traceSet));
			VM.clearDebugFlags2 (getDebugFlags2AsBitmask (traceSet));
			VM.clearDebugJITFlags (getDebugJITFlagsAsBitmask (traceSet));
		}
		
		public void setTraceFlag (int debugFlag) {
			VmTraceFlagsSet traceSet = new VmTraceFlagsSet ();
			traceSet.setFlag (debugFlag);
			VM.setDebugFlags (getDebugFlagsAsBitmask (traceSet));
			VM.setDebugFlags2 (getDebugFlags2AsBitmask (traceSet));
			VM.setDebugJITFlags (getDebugJITFlagsAsBitmask (traceSet));
		}

		/**
		 * Sets the flags of the given set; flags already set natively are not cleared by this
		 * call.
		 */
		public void setTraceFlags(VmTraceFlagsSet traceSet) {
			VM.setDebugFlags (getDebugFlagsAsBitmask (traceSet));
			VM.setDebugFlags2 (getDebugFlags2AsBitmask (traceSet));
			VM.setDebugJITFlags (getDebugJITFlagsAsBitmask (traceSet));
		}
	}	
	
	/**
	 * Converts the trace flags 0..31 that are represented by the VmTraceFlagsSet
	 * into an integer. 
	 *
	 * @param traceFlags Flags to convert.
	 * @return Integer value that represents the trace flags.
	 */
	public static int getDebugFlagsAsBitmask (VmTraceFlagsSet traceFlags) {
		int flags = 0;
		
		// Flags not accepted by isValidFlag are left out of the mask.
		for (int i = 0; i < 32; i++) {
			if (VmTraceFlagsSet.isValidFlag(i) && traceFlags.isSet(i)) {
				flags += (1 << i);
			}
		}

		return flags;
	}
	
	/**
	 * Converts the trace flags 32..95 that are represented by the VmTraceFlagsSet
	 * into a long integer. 
	 *
	 * @param traceFlags Flags to convert.
	 * @return Long integer value that represents the trace flags.
	 */
	public static long getDebugFlags2AsBitmask (VmTraceFlagsSet traceFlags) {
		long flags = 0;
		
		// Flag 32+i maps to bit i of the long; 1L is needed because the shift reaches bit 63.
		for (int i = 0; i < 64; i++) {
			if (VmTraceFlagsSet.isValidFlag(i + 32) && traceFlags.isSet(i + 32)) {
				flags += (1L << i);
			}
		}

		return flags;
	}
	
	/**
	 * Get jitTraceFlags (flags 96..127) as bitmask.
	 *
	 * @param traceFlags Flags to convert.
	 * @return Integer value that represents the trace flags.
	 */
	public static int getDebugJITFlagsAsBitmask (VmTraceFlagsSet traceFlags) {
		int flags = 0;
		
		// Flag 96+i maps to bit i; for example flag 97 gives the value 2.
		for (int i = 0; i < 32; i++) {
			if (VmTraceFlagsSet.isValidFlag(i + 96) && traceFlags.isSet(i + 96)) {
				flags += (1 << i);
			}
		}

		return flags;
	}
	
	
	
}
