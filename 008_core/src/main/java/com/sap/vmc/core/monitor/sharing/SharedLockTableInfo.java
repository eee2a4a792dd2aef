package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class gets the content of the shared lock table.
 */
public class SharedLockTableInfo {
	/**
	 * Never null: it is either empty or filled from the reply.
	 */
	private SharedLockInfo[] locks;
	
	private SharedLockTableInfo() {
        locks = new SharedLockInfo[0];
	}
    
	SharedLockTableInfo(DiagBufReader in) throws IOException {
		// The node start yields the lock count, which sizes the array. The closing tag checks that
		// the count matched the locks sent.
		locks = new SharedLockInfo[in.readNodeStart("SHAREDLOCKTABLE")];
		for (int i = 0; i < locks.length; i++) {
			locks[i] = new SharedLockInfo(in);
		}
		
		in.readNodeEnd("SHAREDLOCKTABLE");
	}
 

    /**
     * Returns the content of the lock table.
     * 
     * Calls {@link #get(DiagProvider)} with the default DiagProvider.
     * 
     * If the attempt to get lock table information fails, an empty
     * lock table information is returned.
     *  
     * @return object containing the current lock table data contents.
     * 
     * @see SharedLockTableInfo#get(DiagProvider)
     * @see SharedLockTableInfo#getSharedLockInfo()
     */
	public static SharedLockTableInfo get() {
        // IOExceptions are logged and replaced by an empty table, so this overload never throws
        // them.
        try {
            return get(DiagProviderFactory.get());
        }
        catch (IOException ex) {
            Tracer tracer = TracerFactory.getTracer(SharedLockTableInfo.class);
            tracer.error("Received malformed shared lock table info: ", ex);
            return new SharedLockTableInfo();
        }
	}


    /**
     * Returns the content of the lock table.
     *  
     * If no diagnostic information is available, an empty
     * lock table information is returned.
     *  
     * @param diagProvider {@link com.sap.vmc.core.monitor.DiagProvider} instance
     * @return object containing the current lock table data contents.
     * 
     * @see SharedLockTableInfo#get()
     * @see SharedLockTableInfo#getSharedLockInfo()
     */
	public static SharedLockTableInfo get(DiagProvider diagProvider) throws IOException {
        // A null reply gives an empty table, not null.
        byte[] rawLocks = diagProvider.getDiagnosticInfo(getDiagRequest());
        if (rawLocks != null)
            return new SharedLockTableInfo(new DiagBufReader(rawLocks));
        else
            return new SharedLockTableInfo();
	}

	
	
	/**
	 * Retrieves a list of all shared locks that are currently contained
	 * in the shared lock table.
	 * 
	 * @return the list of all shared locks in the shared pool.
	 */
	public SharedLockInfo[] getSharedLockInfo() {
		// Returns the internal array itself, not a copy.
		return locks;
	}


	/**
	 * Shows only the number of locks; use dumpTo for the list.
	 */
	public String toString() {
		return "SharedLockTableInfo[locks=" + locks.length + "]";
	}

    
    /**
     * For debug purposes. Prints out a lock list.
     */
	public void dumpTo(PrintStream p) {
		p.println(this);
		for (int i = 0; i < locks.length; i++) {
			p.println("  " + locks[i]);
		}
	}
    
	
	private static byte[] getDiagRequest() {
		DiagBufWriter out = new DiagBufWriter();
		out.writeNodeStart("DIAGREQUEST");
		out.writeString("sharedPool.lockTable");
		out.writeNodeEnd("DIAGREQUEST");
		return out.close();
	}
}
