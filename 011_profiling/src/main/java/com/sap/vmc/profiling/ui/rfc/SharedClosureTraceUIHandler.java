package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.SharedClosureTraceEvaluation;
import com.sap.vmc.profiling.store.SharedClosureTraceEvaluation.Closure;
import com.sap.vmc.profiling.store.SharedClosureTraceEvaluation.NumbersAndSizes;
import com.sap.vmc.profiling.store.SharedClosureTraceEvaluation.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Handler implementation for the RFC request to retrieve data on
 * Shared Closure Traces. 
 * 
 * Note that all numbers inside are displayed as integer; larger values are
 * capped at Integer.MAX_VALUE.
 */
public class SharedClosureTraceUIHandler implements Handler {

	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";
	private static final String IMP_SCL_ID = "SCL_ID";
	private static final String EXP_SCL_LIST = "SCL_LIST";
	
	private static final String RES_ID = "ID";
	private static final String RES_NAME = "NAME";
	private static final String RES_VERSION_COUNT = "VERSION_COUNT";
	private static final String RES_VERSION_NR = "VERSION_NR";
	private static final String RES_CREATED_COUNT = "CREATED_COUNT";
	private static final String RES_COPIED_COUNT = "COPIED_COUNT";
	private static final String RES_MAPPED_COUNT = "MAPPED_COUNT";
	private static final String RES_DELETED_COUNT = "DELETED_COUNT";
	private static final String RES_CREATED_SIZE = "CREATED_SIZE";
	private static final String RES_COPIED_SIZE = "COPIED_SIZE";
	private static final String RES_MAPPED_SIZE = "MAPPED_SIZE";
	private static final String RES_DELETED_SIZE = "DELETED_SIZE";

	private Location loc = Location.getLocation(this);
	
	public void init(HandlerContext context) throws HandlerAbortException {
		// nothing to do
	}

	public void destroy() {
		// nothing to do
	}

	/**
	 * Evaluates VM Monitor trace files. <br>
	 * The systems parameters
	 * under consideration are: <br>
	 *  - {@link #IMP_PROF_SESSION_DIR IMP_PROF_SESSION_DIR} <br>
	 *  	{@link String} containing the directory of the session that is being evaluated <br>
	 *  - {@link #IMP_SCL_ID IMP_SCL_ID} <br>
	 *  	{@link int} Evaluate the SCL with the given id, use -1 if all SCLs should be evaluated<br><br>
	 *  
	 * Results: (table parameter)<br> 
	 * SCL_LIST (list of SCLs), with row entry format of <br>
	 * 		{@link RES_ID} : {@link Integer}, Id of the Shared Closure <br>
	 * 		{@link RES_NAME} : {@link String}, Name of the Shared Closure, including version number if there is only one version <br>
	 * 		{@link RES_VERSION_COUNT} : {@link Integer}, Number of different versions for this Shared Closure <br>
	 * 		{@link RES_CREATED_COUNT} : {@link Integer}, Number of objects created directly in this Shared Closure <br>
	 * 		{@link RES_COPIED_COUNT} : {@link Integer}, Number of times objects were copied into this Shared Closure <br>
	 * 		{@link RES_MAPPED_COUNT} : {@link Integer}, Number of times objects were mapped to this Shared Closure <br>
	 * 		{@link RES_DELETED_COUNT} : {@link Integer}, Number of objects that were deleted from within this Shared Closure by the GC <br>
	 * 		{@link RES_CREATED_SIZE} : {@link Integer}, Number of bytes of objects created directly in this Shared Closure <br>
	 * 		{@link RES_COPIED_SIZE} : {@link Integer}, Size of data copied into this Shared Closure <br>
	 * 		{@link RES_MAPPED_SIZE} : {@link Integer}, Size of data mapped to this Shared Closure <br>
	 * 		{@link RES_DELETED_SIZE} : {@link Integer}, Size of data that was deleted from within this Shared Closure by the GC <br>
	 * <br>
	 * iff there was a SCL_ID given (!=-1), additionally one row per version in SCL_LIST with row entry format of
	 * 		{@link RES_VERSION_NR} : {@link Integer}, Version numer of the Shared Closure <br>
	 * 		{@link RES_CREATED_COUNT} : {@link Integer}, Number of objects created directly in this version of the SCL <br>
	 * 		{@link RES_COPIED_COUNT} : {@link Integer}, Number of times objects were copied into this version of the SCL <br>
	 * 		{@link RES_MAPPED_COUNT} : {@link Integer}, Number of times objects were mapped to this version of the SCL <br>
	 * 		{@link RES_DELETED_COUNT} : {@link Integer}, Number of objects that were deleted from within this version of the SCL by the GC <br>
	 * 		{@link RES_CREATED_SIZE} : {@link Integer}, Number of bytes of objects created directly in this version of the SCL <br>
	 * 		{@link RES_COPIED_SIZE} : {@link Integer}, Size of data copied into this version of the SCL <br>
	 * 		{@link RES_MAPPED_SIZE} : {@link Integer}, Size of data mapped to this version of the SCL <br>
	 * 		{@link RES_DELETED_SIZE} : {@link Integer}, Size of data that was deleted from within this version of the SCL by the GC <br>
	 */
	public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
		boolean path = loc.bePath();
		// Debug output depends on path tracing. If path tracing is off, debug stays off whatever
		// its own level is.
		boolean debug = path && loc.beDebug();
		if (path) loc.entering("handleRequest");
		
		JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
		
		String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
		// A missing session directory ends the call with a NullPointerException whose message
		// reads SESSION_DIR=null.
		if (sessionDir == null) { throw new NullPointerException(IMP_PROF_SESSION_DIR + "=" + sessionDir); } 
		if (debug) loc.debugT("Evaluating profiling session in dir \"" + sessionDir + "\""); 
		
		int sclId = imports.getInt(IMP_SCL_ID);
		JCoTable resultTable = exports.getTable(EXP_SCL_LIST);
		
		ProfilingSession pSession = new ProfilingSession(sessionDir);
		SharedClosureTraceEvaluation evaluation = null;
		try {
			if (path) loc.pathT("Getting Shared Closure Trace info for SCL id " + sclId);
			evaluation = SharedClosureTraceEvaluation.evaluate(pSession);
		} catch(IOException ioe) {
			loc.catching(ioe);
			loc.errorT("Could not evaluate Shared Closure Trace of profiling session " + pSession.getDirectory());
			ioe.printStackTrace();
		}
		// An IOException above leaves evaluation null. The call then returns without appending any
		// rows, and the exiting trace is not written.
		if (evaluation == null) {
			if (debug) loc.debugT("No evaluation of Shared Closure Trace");
			return;
		}
		
		// sclId is widened to long here, and -1 keeps its meaning.
		fillResultTable(evaluation, sclId, resultTable); 
		if (path) loc.exiting("handleRequest");
	}
	
	private void fillResultTable(SharedClosureTraceEvaluation evaluation, long sclId, JCoTable resultTab) {
		assert (resultTab != null);
		ArrayList<Result> results = collectSCLs(evaluation);
		ArrayList<Result> subresults = null;
		// -1 selects every closure. Any other value keeps at most the first closure whose id
		// matches. An id that matches nothing adds no rows to the table.
		if (sclId == -1) {
			subresults = results;
		} else {
			subresults = new ArrayList<Result>(1);
			Result result = findSCL(results, sclId);
			if (result != null)
				subresults.add(result);
		}
		
		if (subresults != null) {
			for (int i = 0; i < subresults.size(); i++) {
				Result result = subresults.get(i);
				
				resultTab.appendRow();
				resultTab.setValue(RES_ID, result.id);
				resultTab.setValue(RES_NAME, result.name);
				resultTab.setValue(RES_VERSION_COUNT, result.version_count);
				resultTab.setValue(RES_CREATED_COUNT, result.created_count);
				resultTab.setValue(RES_COPIED_COUNT, result.copied_count);
				resultTab.setValue(RES_MAPPED_COUNT, result.mapped_count);
				resultTab.setValue(RES_DELETED_COUNT, result.deleted_count);
				resultTab.setValue(RES_CREATED_SIZE, result.created_size);
				resultTab.setValue(RES_COPIED_SIZE, result.copied_size);
				resultTab.setValue(RES_MAPPED_SIZE, result.mapped_size);
				resultTab.setValue(RES_DELETED_SIZE, result.deleted_size);
				
				// if sclId != -1 we have at most one result, but we may have version data that
				// we should add: 
				if (sclId != -1) {
					// Each version row fills VERSION_NR and the eight counters but never ID, NAME
					// or VERSION_COUNT. A closure whose versions list is null gets only its
					// summary row.
					for(Version version : (result.versions != null) ? result.versions : new ArrayList<Version>()) {
						resultTab.appendRow();
						resultTab.setValue(RES_VERSION_NR, version.version);
						resultTab.setValue(RES_CREATED_COUNT, long2int(version.numbersAndSizes.nrCreated));
						resultTab.setValue(RES_CREATED_SIZE, long2int(version.numbersAndSizes.sizeCreated));
						resultTab.setValue(RES_COPIED_COUNT, long2int(version.numbersAndSizes.nrCopied));
						resultTab.setValue(RES_COPIED_SIZE, long2int(version.numbersAndSizes.sizeCopied));
						resultTab.setValue(RES_MAPPED_COUNT, long2int(version.numbersAndSizes.nrMapped));
						resultTab.setValue(RES_MAPPED_SIZE, long2int(version.numbersAndSizes.sizeMapped));
						resultTab.setValue(RES_DELETED_COUNT, long2int(version.numbersAndSizes.nrDeleted));
						resultTab.setValue(RES_DELETED_SIZE, long2int(version.numbersAndSizes.sizeDeleted));
					}
					/* Version rows are only written for a single Shared Closure. Executing this handler
					 * with SCL id -1 returns no version rows, so the per-version data is not available
					 * that way. */
					return;
				}
			}
		}
	}
	
	private ArrayList<Result> collectSCLs(SharedClosureTraceEvaluation evaluation) {
		assert(evaluation != null);
		ArrayList<Result> results = new ArrayList<Result>();
		// Results keep the order of evaluation.closures, and that order is the order of the table
		// rows.
		for (Closure clos : evaluation.closures) {
			results.add(new Result(clos));
		}
		return results;
	}
	
	private Result findSCL(List<Result> results, long sclId) {
		assert(results != null);
		ListIterator<Result> iterator = results.listIterator();
		while (iterator.hasNext()) {
			Result result = iterator.next();
			// The stored id has already gone through long2int and is widened back to long for this
			// comparison. The first match wins.
			if (result.id == sclId) {
				return result;
			}
		}
		return null;
	}
     
    /**
     * Clamps only the upper end. Values up to Integer.MAX_VALUE pass through unchanged and larger
     * ones become it, e.g. 3000000000L becomes 2147483647.
     */
    private static int long2int(long v) {
    	return (v > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)v;
    }
    
	// internal class that represents one SCL + version data entry
	private class Result {
	    public int    id;
	    public String name;
	    public List<Version>		versions;   
	    public int    version_count;
		public int    version_nr;
	    public int    created_count;
	    public int    created_size;
	    public int    copied_count;
	    public int    copied_size;
	    public int    mapped_count;
	    public int    mapped_size;
	    public int    deleted_count;
	    public int    deleted_size;
	    
		protected Result(Closure closure) {
			assert (closure != null && closure.numbersAndSizes != null);
			NumbersAndSizes numbers = closure.numbersAndSizes;
			this.id = long2int(closure.id);
			this.name = closure.name;
			this.versions = closure.versions;
			// A null versions list counts as zero versions instead of failing.
			this.version_count = (closure.versions == null) ? 0 : closure.versions.size();
			// The version number is added to the name only when there is exactly one version. For
			// example, name "cache" with version 3 becomes "cache#3". With zero or several
			// versions the name stays as it is.
			if (this.version_count == 1) {
				this.name += "#" + versions.get(0).version;
			}
	    	this.created_count = long2int(numbers.nrCreated);
	    	this.created_size = long2int(numbers.sizeCreated);
	    	this.copied_count = long2int(numbers.nrCopied);
	    	this.copied_size = long2int(numbers.sizeCopied);	
	    	this.mapped_count = long2int(numbers.nrMapped);
	    	this.mapped_size = long2int(numbers.sizeMapped);	
	    	this.deleted_count = long2int(numbers.nrDeleted);
	    	this.deleted_size = long2int(numbers.sizeDeleted);
		}        
	}
}
