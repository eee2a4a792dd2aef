/*
 * Holds one set of VM trace flags as a boolean array indexed by flag number. The first static
 * block reads the class's own TRACE_ int constants by reflection to build a validity table, a name
 * table and the highest flag number. Every instance sizes its array from that highest number.
 * setFlag, clearFlag and isSet all go through checkFlag, so only numbers backed by a TRACE_
 * constant can be read or written. Flag descriptions are not stored here; they come from a
 * delegate that FactoryBase loads in the second static block.
 */
package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * These is the collection of the possible flags that can be activated for the jvm.
 * Use with VmTrace.setTraceFlags().
 * 
 * @see VmTrace#setTraceFlags(VmTraceFlagsSet)
 * @see VmTrace#setTraceFlag(int)
 * @see VmTrace#clearTraceFlag(int)
 */
public class VmTraceFlagsSet
{
	/**
	 * Each value is used directly as an array index, so it must be non-negative and unique across
	 * all TRACE_ fields, or class initialization throws a RuntimeException. Any new static int
	 * field whose name starts with TRACE_ is picked up automatically, and the highest value sets
	 * the array sizes. Numbers left out (26 to 31, 54, 76 to 95, 104, 120 to 127, 136 to 149) are
	 * treated as invalid flags.
	 */
	public static final int TRACE_OPCODE                  = 0;
	public static final int TRACE_METHODS                 = 1;
	public static final int TRACE_STATUS                  = 2;
	public static final int TRACE_FASTLOCK                = 3;
	public static final int TRACE_DETLOCK                 = 4;
	public static final int TRACE_MUTEX                   = 5;
	public static final int TRACE_CS                      = 6;
	public static final int TRACE_GCSTARTSTOP             = 7;
	public static final int TRACE_GCSCAN                  = 8;
	public static final int TRACE_GCSCANOBJ               = 9;
	public static final int TRACE_GCALLOC                 = 10;
	public static final int TRACE_GCCOLLECT               = 11;
	public static final int TRACE_GCSAFETY                = 12;
	public static final int TRACE_CLINIT                  = 13;
	public static final int TRACE_EXCEPTIONS              = 14;
	public static final int TRACE_MISC                    = 15;
	public static final int TRACE_BARRIERS                = 16;
	public static final int TRACE_STACKMAPS               = 17;
	public static final int TRACE_CLASSLOADING            = 18;
	public static final int TRACE_CLASSLOOKUP             = 19;
	public static final int TRACE_TYPEID                  = 20;
	public static final int TRACE_VERIFIER                = 21;
	public static final int TRACE_WEAKREFS                = 22;
	public static final int TRACE_CLASSUNLOADING          = 23;
	public static final int TRACE_CLASSLINK               = 24;
	public static final int TRACE_LVM                     = 25;
	public static final int TRACE_CONTROLS                = 32;
	public static final int TRACE_CONTROLS_INTERNALS      = 33;
	public static final int TRACE_DEBUG_ON_DEMAND         = 34;
	public static final int TRACE_JVMDI                   = 35;
	public static final int TRACE_JVMDI_INTERNALS         = 36;
	public static final int TRACE_SCHEDULER               = 37;
	public static final int TRACE_SCHEDULER_INTERNALS     = 38;
	public static final int TRACE_FILE_IO                 = 39;
	public static final int TRACE_FILE_IO_READ_WRITE      = 40;
	public static final int TRACE_FILE_IO_READ_WRITE_DATA = 41;
	public static final int TRACE_FILE_IO_INTERNALS       = 42;
	public static final int TRACE_NET                     = 43;
	public static final int TRACE_NET_SEND_RECV           = 44;
	public static final int TRACE_NET_SEND_RECV_DATA      = 45;
	public static final int TRACE_NET_INTERNALS           = 46;
	public static final int TRACE_JPDA                    = 47;
	public static final int TRACE_JPDA_INTERNALS          = 48;
	public static final int TRACE_JDWP                    = 49;
	public static final int TRACE_ATTACH_DETACH           = 50;
	public static final int TRACE_SYMBOLS                 = 51;
	public static final int TRACE_EXT_MUTEX               = 52;
	public static final int TRACE_EXT_MUTEX_INTERNALS     = 53;
	public static final int TRACE_GC_STATISTICS           = 55;
	public static final int TRACE_CLASS_STATISTICS        = 56;
	public static final int TRACE_ASYNC_THREADS           = 57;
	public static final int TRACE_ASYNC_THREADS_INTERNALS = 58;
	public static final int TRACE_DEOPTIMIZATION          = 59;
	public static final int TRACE_SHARED_GC               = 60;
	public static final int TRACE_SHARED_GC_INTERNALS     = 61;
	public static final int TRACE_SHARED_CLOSURES         = 62;
	public static final int TRACE_SHARED_CLOSURES_INTERNALS = 63;

	public static final int TRACE_PROFILING               = 64;
	public static final int TRACE_PROFILING_INTERNALS     = 65;
	public static final int TRACE_DUMPMETHODTABLES        = 66;
	public static final int TRACE_JVMTI             	     = 67;
	public static final int TRACE_JLINSTR                 = 68;
	public static final int TRACE_JNI                     = 69;
	public static final int TRACE_TIME_MEASUREMENT        = 70;
	public static final int TRACE_SHARED_POOL             = 71;
	public static final int TRACE_SHARED_POOL_DETAILS     = 72;
	public static final int TRACE_TEMP_HASHTABLE          = 73;
	public static final int TRACE_SHARED_INTERN           = 74;
	public static final int TRACE_SHARED_INTERN_DETAILS   = 75;
	
	//JIT
	public static final int TRACE_JITSTATUS               = 96;
	public static final int TRACE_JITBCTOIR               = 97;
	public static final int TRACE_JITCODEGEN              = 98;
	public static final int TRACE_JITSTATS                = 99;
	public static final int TRACE_JITIROPT                = 100;
	public static final int TRACE_JITINLINING             = 101;
	public static final int TRACE_JITOSR                  = 102;
	public static final int TRACE_JITCFG                  = 103;
	public static final int TRACE_JITDEOPT                = 105; 
	public static final int TRACE_JITCODEBUF              = 106; 
	public static final int TRACE_JITLSCAN                = 107; 
	public static final int TRACE_JITREGMAN               = 108; 
	public static final int TRACE_JITDFA_NULLCHECKS       = 109;
	public static final int TRACE_JITDFA_ABCHECKS         = 110;
	public static final int TRACE_JITDFA_WRTCHECKS        = 111;
	public static final int TRACE_JITDFA_INITCHECKS       = 112;
	public static final int TRACE_JITDFA_CASTCHECKS       = 113;
	public static final int TRACE_JITDFA_APU              = 114;
	public static final int TRACE_JITDFA_LLP              = 115;
	public static final int TRACE_JITDFA_TSSL             = 116;            
	public static final int TRACE_JITDFA_RRSS             = 117;           
	public static final int TRACE_JITDFA_DCE              = 118;             
	public static final int TRACE_JITDFA_SSA              = 119;             
	
	//Shared classes:
	public static final int TRACE_SHARED_CLASSES          = 128;
	public static final int TRACE_VMC_ALLOCATION_LOCAL_MISC = 129;
	public static final int TRACE_VMC_ALLOCATION_SHARED_CLASSES = 130;
    public static final int TRACE_VMC_ALLOCATION_SHARED_EQUI_CLASSES = 131;
    public static final int TRACE_VMC_ALLOCATION_SHARED_DATA = 132;
    public static final int TRACE_VMC_ALLOCATION_SHARED_COPY_ONLY = 133;
    public static final int TRACE_VMC_ALLOCATION_SHARED_MISC = 134;
    public static final int TRACE_VMC_ALLOCATION_SHARED_BOOTSTRAP = 135;
    
    public static final int TRACE_VMC_ALLOCATION_ANY        = 150;
    public static final int TRACE_SHARED_CLASSES_INTERNALS  = 151;              
    public static final int TRACE_GC_STATISTICS_LEVEL_1     = 152;        
    public static final int TRACE_GC_STATISTICS_LEVEL_2     = 153; 
    public static final int TRACE_GC_STATISTICS_LEVEL_3     = 154;        
    public static final int TRACE_GC_STATISTICS_LEVEL_4     = 155; 
    public static final int TRACE_GC_STATISTICS_LEVEL_5     = 156; 

    //VMC specific additional trace flags
    public static final int TRACE_EXCEPTIONS_WITH_BYTECODE	= 157;	
    public static final int TRACE_METHODS_WITH_PARAMETERS	= 158;	
    public static final int TRACE_EXTENDED_STACK_TRACE      = 159;
    public static final int TRACE_DETAILED_CLASS_STATISTIC  = 160;
    
    /**
     * Assigned in the static block as the largest TRACE_ value, which is 160 here, so every flag
     * array has 161 entries. Its name lacks the TRACE_ prefix, so the reflection scan skips it.
     */
    public static final int MAX_TRACE_CONSTANT;
    
    /**
     * True only at indexes that some TRACE_ constant uses; flagNames holds that constant's field
     * name at the same index.
     */
    private static final boolean[] isValidFlag;
    private static final String[] flagNames;
    
    /**
     * Sized from MAX_TRACE_CONSTANT, which the static block has already set before any instance
     * exists; a new set starts with every flag cleared.
     */
    private boolean[] flags = new boolean[MAX_TRACE_CONSTANT+1];
    
    private static VmTraceFlagsSetDelegate delegate;
    
    static {
        // Parallel lists, so entry i of flags and entry i of names come from the same field.
        ArrayList flags = new ArrayList();
        ArrayList names = new ArrayList();
        Field[] fields = VmTraceFlagsSet.class.getDeclaredFields();
        
        for(int i=0; i<fields.length; i++){
            // The type test matches only primitive int fields, so the boolean and String arrays
            // are skipped. getLong(null) widens the int value and needs no receiver because these
            // fields are static.
            if( fields[i].getType() == int.class && fields[i].getName().startsWith("TRACE_") ){
                try {
                    flags.add( new Integer((int)fields[i].getLong(null)) );
                    names.add( fields[i].getName() );
                } catch (IllegalAccessException e){
                    // Wrapping the access failure in an unchecked exception makes class
                    // initialization fail instead of leaving the tables half built.
                    throw new RuntimeException("Cannot access " +fields[i]);
                }
            }
        }
        
        
        // The first pass only rejects negative values and finds the maximum, because the tables
        // cannot be allocated until their size is known.
        int nrOfFlags = flags.size();
        int maxFlagNr = 0;
        for(int i=0; i<nrOfFlags; i++){
            int flagNr = ((Integer)flags.get(i)).intValue();
            if( flagNr < 0 ){
                throw new RuntimeException("Illegal flag "+flagNr);
            } else {
                maxFlagNr = Math.max(maxFlagNr, flagNr);
            }
        }
                
        MAX_TRACE_CONSTANT = maxFlagNr;
        isValidFlag = new boolean[MAX_TRACE_CONSTANT+1];
        flagNames = new String[MAX_TRACE_CONSTANT+1];

        // The second pass detects duplicates through the validity table itself. For example, if a
        // new constant were also given the value 96, the second field seen with 96 would find
        // isValidFlag[96] already true and throw.
        for(int i=0; i<nrOfFlags; i++){
            int flagNr = ((Integer)flags.get(i)).intValue();
            if( isValidFlag[flagNr] ){
                throw new RuntimeException("Double defined flag "+flagNr);
            } else {
                isValidFlag[flagNr] = true;
                flagNames[flagNr] = (String)names.get(i);
            }
        }
    }
    static {
    	// Static blocks run in textual order, so the flag tables exist before the delegate is
    	// loaded. delegate is null when Factory finds no implementation.
    	delegate = Factory.getInstance();
    }


    
    /**
     * Sets a flag.
     * @param flag The flag to be set.
     */
    public void setFlag(int flag){
        // The check turns a gap or out-of-range number into an IllegalArgumentException rather
        // than a silent write or an array index error. For example, setFlag(104) throws even
        // though 104 is within the array.
        checkFlag(flag);
        flags[flag] = true;
    }
    
    /**
     * Clears a flag.
     * @param flag The flag to be cleared.
     */
    public void clearFlag(int flag){
        checkFlag(flag);
        flags[flag] = false;
    }
    
    /**
     * Returns if a flag is set to true.
     * @param flag the flag to be checked.
     * @return return true if set or false if cleared.
     */
    public boolean isSet(int flag){
        checkFlag(flag);
        return flags[flag];
    }
    
    /**
     * Clears all flags.
     */
    public void clearAllFlags(){
        // Loops over every index up to MAX_TRACE_CONSTANT, gap indexes included, without checking
        // validity.
        for (int i = 0; i <= MAX_TRACE_CONSTANT; i++) {
            flags[i] = false;
        }
    }
    
    
    /**
     * Sets all flags.
     */
    public void setAllFlags(){
        // This also sets the gap indexes. isSet cannot read them because checkFlag rejects them,
        // and toString skips them through isValidFlag.
        for (int i = 0; i <= MAX_TRACE_CONSTANT; i++) {
            flags[i] = true;
        }
    }
    

    /**
     * Returns the maximum trace flag constant supported by this constants set.
     * @return the maximum trace flag constant.
     */
    public static int getMaxTraceFlag()
    {
        // Equals the highest defined flag number, not the number of flags, because the numbering
        // has gaps.
        return MAX_TRACE_CONSTANT;
    }
    
    /**
     * Checks if a flag is a valid flag or not.
     * @param flag the flag to be checked
     * @return True if it is valid flag.
     */
    public static boolean isValidFlag(int flag)
    {
        // The range tests come first so the && short-circuit keeps -1 or 161 from indexing the
        // array; both return false.
        return flag >= 0 && flag <= MAX_TRACE_CONSTANT && isValidFlag[flag];
    }
    
    /**
     * Returns the name of a flag. 
     * @param flag the flag.
     * @return the flag name or null if invalid.
     */
    public static String getFlagName(int flag)
    {
        // Validating first keeps gap indexes, whose flagNames entries were never filled, from
        // being looked up; any invalid number gives null.
        if (isValidFlag(flag))
            return flagNames[flag];
        else 
            return null;
    }
    
    /**
     * Return the description of a flag.
     * @param flag The flag. 
     * @return The flag description.
     */
    public static String getFlagDescription(int flag){
        // Unlike the instance methods, this does not call checkFlag; the number goes to the
        // delegate as given.
        return delegate.getFlagDescription(flag);
    }

    /**
     * Shared guard for the instance accessors, so all three reject exactly the numbers that
     * isValidFlag rejects.
     */
    private static void checkFlag(int flag){
        if( !isValidFlag(flag) ) 
            throw new IllegalArgumentException("Flag "+flag+" is not valid!");
    }
    
    public String toString(){
        // Lists the names of set flags in ascending flag order. For example, with only
        // TRACE_OPCODE (0) and TRACE_JNI (69) set, the result is "{ TRACE_OPCODE TRACE_JNI }". An
        // empty set gives "{ }".
        StringBuffer result = new StringBuffer();
        result.append("{ ");
        for(int i=0; i<=MAX_TRACE_CONSTANT; i++) {
            if( flags[i] && isValidFlag(i) ){
                result.append(getFlagName(i)).append(' ');
            }
        }
        result.append('}');
        return result.toString();
    }
    
	/**
	 * The Factory for the VmTraceFlagsSet delegator.
	 */
	static class Factory extends FactoryBase
	{
		/**
		 * @return VmTraceFlagsSetDelegate The delegated VmTraceFlagsSet instance.
		 */
		static VmTraceFlagsSetDelegate getInstance()
			{
		 		VmTraceFlagsSetDelegate delegate = null;
		 		
		 		try
		 		{
		 			// The interface class is passed to FactoryBase, which locates and instantiates
		 			// an implementation of it.
		 			delegate = (VmTraceFlagsSetDelegate)createImplementation(VmTraceFlagsSetDelegate.class);
		 		}
		 		catch(ClassNotFoundException e)
		 		{
                    // When no implementation class is found, the exception is traced and null is
                    // returned, so class initialization still completes.
                    Tracer tracer = TracerFactory.getTracer(VmTraceFlagsSet.class);
                    tracer.trace("Delegator implementation not found.", e);
		 		}
		 		return delegate;
			} 
	}
	
    /**
     * The delegator for the VmTraceFlagsSet.
     */
    protected interface VmTraceFlagsSetDelegate
    {
        /**
         * Receives the flag number exactly as passed to VmTraceFlagsSet.getFlagDescription.
         */
        public String getFlagDescription(int flag);
    }
    
    
}
