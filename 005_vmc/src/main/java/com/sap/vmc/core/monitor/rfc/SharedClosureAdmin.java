package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedGarbageCollector;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * RFC Handler for shared closure administration purposes.
 */
public class SharedClosureAdmin extends AdminDataHandler
{
	/**
	 * Name of the import parameter that takes a table of shared closure names
	 * to delete.
	 * This table has the following structure:
	 * <pre>
	 *  <col>: <col_type>,
	 *  1: STRING,
	 *  2: STRING,
	 *  3: CHAR,
	 * </pre>
	 * The first column contains the name of the domain the closure belongs to.
	 * In case the closure is contained in the <i>/</i>(root) domain
	 * the <i>/</i> has to be provided.
	 * The second column contains the name of the closure.
	 * The third column indicated whether the closure is a copy only shared
	 * closure. If an <tt>X</tt> is specified the type is <i>copy only</i>,
	 * otherwise it is <i>mappable</i>;
	 */ 
	private static final String PARAM_SHARED_CLOSURES_TO_DEL = "SHCL_TO_DELETE";
	
	/** 
	 * Constant for the regular garbage collection command. Trigger a
	 * regular shared garbage collection run. Note that this does not
	 * guarantee that such a run really takes place.
	 */
	private static final String COMMAND_START_GC = "START_GC";
	
	/** 
	 * Constant for the forced garbage collection command. Force a 
	 * shared garbage collection run.
	 */
	private static final String COMMAND_FORCE_GC = "FORCE_GC";
	
	/**
	 * Constant for the create test closures command.
	 */
	private static final String COMMAND_TEST = "TEST";
	
	/**
	 * Constant for the delete test closures command.
	 */
	private static final String COMMAND_DELETE_TEST_CLOSURES = "DELETE_TEST";
	
	/**
	 * List use for storing the test shared closures in.
	 * Each element is expected to be of type TestClosureEntry.
	 */
	private static List  testClosures = new LinkedList();
	
	/**
	 * Create new SharedClosureAdmin.
	 */
	public SharedClosureAdmin()
	{
		// Replaces whatever location AdminDataHandler set up, so log output from this handler uses
		// its own location name.
		location = LogManager.getLocation("SharedClosureAdmin");
	}
	
	/**
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) throws HandlerAbortException
	{
		// Registers the fixed set of test closures used by the TEST and DELETE_TEST commands.
		// testClosures is static, so each call of init adds another 13 entries to the same list.
		SharingDomain rootDomain = SharingDomain.getRootSharingDomain();
		SharingDomain testDomain = SharingDomain.getSharingDomainByFullName("/vmc/admin/test");
		
		TestClosureEntry entry = new TestClosureEntry(rootDomain, "AdminTest 3", true, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(rootDomain, "AdminTest 4", false, new ArrayList(100));
		testClosures.add(entry);
		// Names containing slashes are kept on purpose, as are pairs with the same name that
		// differ only in the copy-only flag, so the admin functions see such cases.
		entry = new TestClosureEntry(rootDomain, "/AdminTest 5", true, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(rootDomain, "/AdminTest 5", false, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(rootDomain, "/Adm/in/Test/ 6", true, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(rootDomain, "/Adm/in/Test/ 6", false, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(testDomain, "/AdminTest 1", true, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(testDomain, "/AdminTest 1", false, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(testDomain, "/AdminTest 2", false, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(testDomain, "/AdminTest 7", true, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(testDomain, "/AdminTest 7", false, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(testDomain, "Admin/Tes/t/ 7", true, new ArrayList(100));
		testClosures.add(entry);
		entry = new TestClosureEntry(testDomain, "Admin/Tes/t/ 7", false, new ArrayList(100));
		testClosures.add(entry);		
	}

	/**
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall)
		throws com.sap.conn.jco.AbapException, HandlerAbortException
	{
		atStartRequest(functionCall);
		// Deletion, GC and test commands all need the delete privilege; without it the request
		// returns before atEndRequest.
		if (!AdminABAPSecurity.hasDeletePrivilege(this.getClass().getName()))
			return;
		
		//the log table for collecting info entries
		JCoTable messages = exports.getTable("MESSAGES");

		//delete shared closures
		JCoTable shclToDelete = imports.getTable(PARAM_SHARED_CLOSURES_TO_DEL);
		// A missing or empty table skips deletion but still lets the command below run.
		if (shclToDelete != null && shclToDelete.getNumRows() > 0)
		{
			try
			{
				// 0 means all rows were deleted, 1 means only some were, and 2 means none were. A
				// return of 2 logs no message here.
				setRC(deleteSharedClosures(shclToDelete));
				if (rc == 0)
					LogManager.appendMessage(messages, "I", 11, null);
				else if (rc == 1)
					LogManager.appendMessage(messages, "W", 12, null);
			}
			catch (Exception e)
			{
				// Any failure while deleting, for example an unknown domain, sets rc 2 and stops
				// the remaining rows but still runs the command.
				setRC(2); //terminate run and return error code 2
				LogManager.appendMessage(messages, "E", 13, null);
				category.logThrowable(500,
									  location,
									  "VMC_ADMIN", 13,
									  "Forced Shared Garbage collection run was interrupted",
									  e);
			}
		}
		//command handling
		String command = imports.getString("COMMAND");
		// If no command is given, only the deletion above is performed.
		if ((command == null) || command.equals(""))
		{
			//do nothing at all - no one specified a command
		}
		else if (command.equals(COMMAND_FORCE_GC))
		{
			if (beDebug)
			{
				location.debugT("FORCE_GC command received.");
			}
			//force garbage collection
			SharedGarbageCollector.getInstance().requestGC_X(true);
			category.log(300, location, "VMC_ADMIN", 9);
			try
			{
				if (beDebug)
				{
					location.debugT("Waiting for shared GC to complete execution...");
				}
				// Blocks the RFC call until the forced run ends; an interrupt is reported as
				// warning rc 1, not as an error.
				SharedGarbageCollector.getInstance().waitForEndOfGC_X();
				LogManager.appendMessage(messages, "I", 8, null);
				category.log(300, location, "VMC_ADMIN", 8);
			}
			catch (InterruptedException e)
			{
				setRC(1); //return code 1 -> Forced Shared GC Run could not terminate
				LogManager.appendMessage(messages, "W", 7, null);
				category.logThrowable(500,
									location,
									"VMC_ADMIN", 7,
									"Forced Shared Garbage collection run was interrupted",
									e);
			}
		}
		else if (command.equals(COMMAND_START_GC))
		{
			if (beDebug)
			{
				location.debugT("START_GC command received.");
			}
			//request a regular garbage collection
			SharedGarbageCollector.getInstance().requestGC_X(false);
			category.log(300, location, "VMC_ADMIN", 9);
		}
		else if (command.equals(COMMAND_TEST))
		{
			//create the shared closures for testing		
			try
			{
				createTestSharedClosures();
			}
			catch (NotShareableException e)
			{
				setRC(2); //terminate run and return error code 2
				LogManager.appendMessage(messages, "E", 10, null);
				category.logThrowable(500,
									  location,
									  "VMC_ADMIN", 10,
									  "Test data creation failed.",
									  e);
			}
		}
		else if (command.equals(COMMAND_DELETE_TEST_CLOSURES))
		{
			deleteTestSharedClosures();
			// rc is set to 0 even if an earlier deletion in this same call set it to 1 or 2.
			setRC(0);
		}
		else
		{
			//Unknown command
			setRC(1); // We return rc = 1 for unknown commands
			// The unknown command text is passed as a message parameter, so the caller can see
			// what was sent.
			LogManager.appendMessage(messages, "W", 17, new String[]{command});
			location.logT(400, "Command " + command + "is unknown!");
		}
		
		atEndRequest(functionCall);
	}
	
	/**
	 * Delete the shared closures as indicated by the specified table of closure names.
	 * 
	 * @param deleteList the JCo table containing the information for the closures to delete;
	 *        see {@link #PARAM_SHARED_CLOSURES_TO_DEL PARAM_SHARED_CLOSURES_TO_DEL}
	 *        for its structure.
	 */
	private int deleteSharedClosures(JCoTable deleteList)
	{
		final String method = "deleteSharedClosures()";
		if (bePath)
			location.entering(method);
		
		int result; //the return value of this method
		result = 0; // default is to return zero = OKAY
		
		if (deleteList == null)
			return result;
		
		int toDelete = deleteList.getNumRows(); //number of records indicating closures to delete
		int deleted = 0; //number of closures deleted
		// do/while assumes at least one row; handleRequest only calls this when getNumRows() > 0.
		deleteList.firstRow();
		do
		{
			String domainName = deleteList.getString(1);
			String shClosureName = deleteList.getString(2);
			String copyOnly = deleteList.getString(3);
			
			if (shClosureName != null)
			{
				// A domain given as exactly "/" means the root domain, which is fetched with
				// getRootSharingDomain instead of by full name.
				if (domainName != null && domainName.length() == 1 && domainName.indexOf('/') == 0)
					domainName = null;
				SharingDomain domain = null;
				if (domainName != null)
					domain = SharingDomain.getSharingDomainByFullName(domainName);
				else
					domain = SharingDomain.getRootSharingDomain();
				//delete closure
				if (copyOnly.equalsIgnoreCase("X"))
					domain.getCopyOnlySharedClosure(shClosureName).delete();
				else
					domain.getMappableSharedClosure(shClosureName).delete();
				deleted++;
			}
		} while (deleteList.nextRow());
		// Rows whose closure name is null are not counted as deleted, so they lower the result to
		// 1 or 2.
		if (deleted < toDelete)
		{
			if (deleted == 0)
			{
				location.logT(100, "No closures to delete!");
				result = 2; //no closure was deleted => return 2
			}
			else
			{
				location.logT(100, "Some closures could not be deleted");
				result = 1; //some closures have not been deleted - return 1
			}
		}
		
		if (bePath)
			location.exiting(method);
		
		return result;
	}
	
	/**
	 * Create test mappable and copy-only shared closures.
	 */
	private void createTestSharedClosures() throws NotShareableException
	{
		Iterator iter = testClosures.iterator();
		TestClosureEntry entry;
		
		// Stops at the first NotShareableException, so entries after a failing one are not
		// created.
		while (iter.hasNext())
		{
			entry = (TestClosureEntry) iter.next();
			if (entry.copyOnly)
			{
				CopyOnlySharedClosure cClosure = entry.domain.getCopyOnlySharedClosure(entry.closureName);
				cClosure.create(entry.content);
			}
			else
			{
				MappableSharedClosure mClosure = entry.domain.getMappableSharedClosure(entry.closureName);
				mClosure.create(entry.content);
			}
		}
	}
	
	/**
	 * Delete test mappable and copy-only shared closures.
	 * These are expected to have been added to <code>testClosures</code>.
	 */
	private void deleteTestSharedClosures()
	{
		Iterator iter = testClosures.iterator();
		TestClosureEntry entry;
		
		while (iter.hasNext())
		{
			entry = (TestClosureEntry) iter.next();
			if (entry.copyOnly)
			{
				CopyOnlySharedClosure cClosure = entry.domain.getCopyOnlySharedClosure(entry.closureName);
				cClosure.delete();
			}
			else
			{
				MappableSharedClosure mClosure = entry.domain.getMappableSharedClosure(entry.closureName);
				mClosure.delete();
			}
		}
	}
	
	
	/**
	 * Helper class for wrapping a reference to a shared closures objects
	 * together with a name for referencing it later on.
	 */
	private static class TestClosureEntry
	{
		private SharingDomain domain;
		private String closureName;
		private boolean copyOnly;
		/**
		 * The content is the object stored when the closure is created; every entry here uses an
		 * empty ArrayList.
		 */
		private Object content;
		
		TestClosureEntry(SharingDomain domain, String closureName, boolean copyOnly, Object content)
		{
			this.domain = domain;
			this.closureName = closureName;
			this.copyOnly = copyOnly;
			this.content = content;
		}
	};

}
