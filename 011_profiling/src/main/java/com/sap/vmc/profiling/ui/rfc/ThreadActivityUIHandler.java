/*
 * Serves a drill-down over a session's thread activity evaluation through five RFC requests: VMs,
 * threads of one VM, virtual blocks of one thread, events of one block, and the attributes of one
 * event as a flattened tree. Each handler clears its export table, builds a ProfilingSession from
 * the directory, evaluates it through the shared evaluate helper, and walks VMs and then threads
 * by matching id. Each search stops at the first match, and an id that matches nothing leaves the
 * table empty. Event indices are shared by Events and Attributes: the block's in-memory events
 * come first, followed by the events of the block loaded from the session.
 */
package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ProfilingObject;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.rfc.AbstractHandler;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.ThreadActivityEvaluation;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public class ThreadActivityUIHandler {
	
	/**
	 * Writes one row per VM with its id and a display name. For example, VM index 2 with id 7
	 * gives the name "VM 2 (7)".
	 */
	public static class Vms extends AbstractHandler {
		
		public static final String [] IMPORTS = { "SESSION_DIR" };
		public static final String [] EXPORTS = { "VM_LIST" };
		

		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final String x_SessionDir = pImports.getString(IMPORTS[0]);
			JCoTable x_TableVmList = pExports.getTable(EXPORTS[0]);
			if ( null != x_TableVmList ) {
				// Clearing first means rows from an earlier call on the same table never mix with
				// this answer.
				x_TableVmList.clear();
				final ProfilingSession x_Sess = new ProfilingSession(x_SessionDir);
				// A null evaluation leaves the table cleared and empty.
				final ThreadActivityEvaluation x_Tae = ThreadActivityUIHandler.evaluate(x_Sess);
				if ( null != x_Tae ) {
					for ( Iterator<ThreadActivityEvaluation.Vm> it_Vms = Arrays.asList(x_Tae.vms).iterator(); it_Vms.hasNext(); ) {
						final ThreadActivityEvaluation.Vm x_Vm = it_Vms.next();
						x_TableVmList.appendRow();
						x_TableVmList.setValue( 0, x_Vm.id );
						StringBuffer x_SbVmName = new StringBuffer("VM ");
						x_SbVmName.append( x_Vm.vmInfo.getVmIndex() ).append(" (");
						x_SbVmName.append( x_Vm.id ).append(")");
						x_TableVmList.setValue( 1, x_SbVmName.toString() );
					}
				}
			}
		}
		
	}
	
	/**
	 * Lists the id and name of each thread of the VM whose id equals VM_ID.
	 */
	public static class Threads extends AbstractHandler {
		
		public static final String [] IMPORTS = { "SESSION_DIR", "VM_ID" };
		public static final String [] EXPORTS = { "THREAD_LIST" };


		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final String x_SessionDir = pImports.getString(IMPORTS[0]);
			final int x_VmId = pImports.getInt(IMPORTS[1]);
			JCoTable x_TableThreadList = pExports.getTable(EXPORTS[0]);
			if ( null != x_TableThreadList ) {
				x_TableThreadList.clear();
				final ProfilingSession x_Sess = new ProfilingSession(x_SessionDir);
				final ThreadActivityEvaluation x_Tae = ThreadActivityUIHandler.evaluate(x_Sess);
				if ( null != x_Tae ) {
					for ( Iterator<ThreadActivityEvaluation.Vm> it_Vms = Arrays.asList(x_Tae.vms).iterator(); it_Vms.hasNext(); ) {
						final ThreadActivityEvaluation.Vm x_Vm = it_Vms.next();
						// For each VM, check if the ID matches.
						if ( x_Vm.id == x_VmId ) {
							// Match: List threads and return.
							for ( Iterator<ThreadActivityEvaluation.Thread> it_Threads = Arrays.asList(x_Vm.threads).iterator(); it_Threads.hasNext(); ) {
								final ThreadActivityEvaluation.Thread x_Thread = it_Threads.next();
								x_TableThreadList.appendRow(); 
								x_TableThreadList.setValue( 0, x_Thread.id );
								x_TableThreadList.setValue( 1, x_Thread.name() );
							}
							// Ids are treated as unique, so the search ends after the first
							// matching VM.
							break;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Writes one row per virtual block of the selected thread. The row position is the block index
	 * that Events and Attributes expect in BLOCK_INDEX.
	 */
	public static class Blocks extends AbstractHandler {
		
		public static final String [] IMPORTS = { "SESSION_DIR", "VM_ID", "THREAD_ID" };
		public static final String [] EXPORTS = { "BLOCK_LIST" };


		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final String x_SessionDir = pImports.getString(IMPORTS[0]);
			final int x_VmId = pImports.getInt(IMPORTS[1]);
			final int x_ThreadId = pImports.getInt(IMPORTS[2]);
			JCoTable x_TableBlockList = pExports.getTable(EXPORTS[0]);
			if ( null != x_TableBlockList ) {
				x_TableBlockList.clear();
				final ProfilingSession x_Sess = new ProfilingSession(x_SessionDir);
				final ThreadActivityEvaluation x_Act = ThreadActivityUIHandler.evaluate(x_Sess);
				if ( null != x_Act ) {
					for ( Iterator<ThreadActivityEvaluation.Vm> it_Vms = Arrays.asList(x_Act.vms).iterator(); it_Vms.hasNext(); ) {
						final ThreadActivityEvaluation.Vm x_Vm = it_Vms.next();
						if ( x_Vm.id == x_VmId ) {
							for ( Iterator<ThreadActivityEvaluation.Thread> it_Thds = Arrays.asList(x_Vm.threads).iterator(); it_Thds.hasNext(); ) {
								final ThreadActivityEvaluation.Thread x_Thd = it_Thds.next();
								if ( x_Thd.id == x_ThreadId ) {
									for ( int i = 0; i < x_Thd.virtualBlocks.length; i++ ) {
										final ThreadActivityEvaluation.Block x_Blk = x_Thd.virtualBlocks[i];
										x_TableBlockList.appendRow();
										// Column 0 counts the events held in memory for the block,
										// and column 1 holds the block's count field. Attributes
										// uses these two values as the bounds of its two index
										// ranges.
										int x_NumOpened = x_Blk.events.size();
										x_TableBlockList.setValue( 0, x_NumOpened );
										int x_NumClosed = x_Blk.count;
										x_TableBlockList.setValue( 1, x_NumClosed );
									}
									break;
								}
							}
							break;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Lists the events of one virtual block, each with its text form and its nesting momentum.
	 */
	public static class Events extends AbstractHandler {
		
		public static final String [] IMPORTS = { "SESSION_DIR", "VM_ID", "THREAD_ID", "BLOCK_INDEX" };
		public static final String [] EXPORTS = { "EVENTS" };


		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final String x_SessionDir = pImports.getString(IMPORTS[0]);
			final int x_VmId = pImports.getInt(IMPORTS[1]);
			final int x_ThreadId = pImports.getInt(IMPORTS[2]);
			final int x_BlockIndex = pImports.getInt(IMPORTS[3]);
			JCoTable x_TableEvents = pExports.getTable(EXPORTS[0]);
			if ( null != x_TableEvents ) {
				x_TableEvents.clear();
				final ProfilingSession x_Sess = new ProfilingSession(x_SessionDir);
				final ThreadActivityEvaluation x_Act = ThreadActivityUIHandler.evaluate(x_Sess);
				if ( null != x_Act ) {
					for ( Iterator<ThreadActivityEvaluation.Vm> it_Vms = Arrays.asList(x_Act.vms).iterator(); it_Vms.hasNext(); ) {
						final ThreadActivityEvaluation.Vm x_Vm = it_Vms.next();
						if ( x_Vm.id == x_VmId ) {
							for ( Iterator<ThreadActivityEvaluation.Thread> it_Thds = Arrays.asList(x_Vm.threads).iterator(); it_Thds.hasNext(); ) {
								final ThreadActivityEvaluation.Thread x_Thd = it_Thds.next();
								if ( x_Thd.id == x_ThreadId ) {
									// BLOCK_INDEX is used directly as an array index, so it must
									// come from the row positions returned by Blocks.
									ThreadActivityEvaluation.Block x_Blk = x_Thd.virtualBlocks[x_BlockIndex];
									for ( Iterator<ProfilingPacket> it_Evts = x_Blk.events.iterator(); it_Evts.hasNext(); ) {
										final ProfilingPacket x_Evt = it_Evts.next();
										x_TableEvents.appendRow();
										x_TableEvents.setValue( 0, x_Evt.toString() );
										x_TableEvents.setValue( 1, ThreadActivityEvaluation.getEventNestingMomentum(x_Evt) );
									}
									// After the in-memory events, the same block is loaded from
									// the session and its events are appended. This gives the
									// combined row order that Attributes decodes from EVENT_INDEX.
									x_Blk = getBlock(x_Sess, x_VmId, x_ThreadId, x_BlockIndex);
									if ( null != x_Blk ) {
										for ( Iterator<ProfilingPacket> it_Evts = x_Blk.events.iterator(); it_Evts.hasNext(); ) {
											final ProfilingPacket x_Evt = it_Evts.next();
											x_TableEvents.appendRow();
											x_TableEvents.setValue( 0, x_Evt.toString() );
											x_TableEvents.setValue( 1, ThreadActivityEvaluation.getEventNestingMomentum(x_Evt) );
										}
									}
									break;
								}
							}
							break;
						}
					}
				}
			}

		}
		
	}
	
	/**
	 * Writes the attribute tree of one event selected by VM, thread, block and event index,
	 * flattened into rows by Node.write.
	 */
	public static class Attributes extends AbstractHandler {
		
		public static final String [] IMPORTS = { "SESSION_DIR", "VM_ID", "THREAD_ID", "BLOCK_INDEX", "EVENT_INDEX" };
		public static final String [] EXPORTS = { "ATTRIBUTES" };


		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final String x_SessionDir = pImports.getString(IMPORTS[0]);
			final int x_VmId = pImports.getInt(IMPORTS[1]);
			final int x_ThreadId = pImports.getInt(IMPORTS[2]);
			final int x_BlockIndex = pImports.getInt(IMPORTS[3]);
			int x_EventIndex = pImports.getInt(IMPORTS[4]);
			JCoTable x_TableAttributes = pExports.getTable(EXPORTS[0]);
			if ( null != x_TableAttributes ) {
				x_TableAttributes.clear();
				final ProfilingSession x_Sess = new ProfilingSession(x_SessionDir);
				final ThreadActivityEvaluation x_Act = ThreadActivityUIHandler.evaluate(x_Sess);
				if ( null != x_Act ) {
					for ( Iterator<ThreadActivityEvaluation.Vm> it_Vms = Arrays.asList(x_Act.vms).iterator(); it_Vms.hasNext(); ) {
						final ThreadActivityEvaluation.Vm x_Vm = it_Vms.next();
						if ( x_Vm.id == x_VmId ) {
							for ( Iterator<ThreadActivityEvaluation.Thread> it_Thds = Arrays.asList(x_Vm.threads).iterator(); it_Thds.hasNext(); ) {
								final ThreadActivityEvaluation.Thread x_Thd = it_Thds.next();
								if ( x_Thd.id == x_ThreadId ) {
									ThreadActivityEvaluation.Block x_Blk = x_Thd.virtualBlocks[x_BlockIndex];
									// A negative index leaves the table empty.
									if ( x_EventIndex < 0 )
										break;
									if ( x_EventIndex < x_Blk.events.size() ) {
										// Found in the live block.
									}
									else {
										// Indices past the in-memory events select an event of the
										// block loaded from the session. For example, with 3
										// in-memory events and count 5, index 4 becomes 1 and
										// selects the second stored event, while index 9 becomes 6
										// and is rejected.
										x_EventIndex -= x_Blk.events.size();
										if ( x_EventIndex < x_Blk.count ) {
											// Must read the vblock from the session.
											x_Blk = getBlock(x_Sess, x_VmId, x_ThreadId, x_BlockIndex);
											// If loading the block fails, the handler returns at
											// once and the table stays empty.
											if ( null == x_Blk )
												return;
										}
										else {
											// Invalid index.
											break;
										}
									}
									final ProfilingPacket x_Evt = x_Blk.events.get(x_EventIndex);
									// A null array means the event has no attributes, and then no
									// row is written.
									Node [] x_Nodes = Node.create(x_Evt.getAttributes());
									if ( null != x_Nodes ) {
										for ( int i = 0; i < x_Nodes.length; i++ ) {
											x_Nodes[i].write(x_TableAttributes);
										}
									}
									break;
								}
							}
							break;
						}
					}
				}
			}

		}
		
	}
	
	
	// ---- helper classes ----
	
	private static class Node {
		
		/**
		 * The attribute name, which is null for plain array elements that are not Attribute
		 * instances.
		 */
		private final String name;
		private final String value;
		/**
		 * The child nodes, or null for a leaf; write uses this to emit the child count.
		 */
		private final Node [] children;
		
		Node(final String pName, final String pValue, final Node [] pChildren) {
			super(); name = pName; value = pValue; children = pChildren;
		}
		
		/**
		 * Writes the node and then its children depth-first, one row each, with the child count in
		 * column 2 so a reader can rebuild the tree. For example, an attribute whose object holds
		 * two attributes yields three rows, the first with count 2.
		 */
		void write(JCoTable pTable) {
			pTable.appendRow();
			pTable.setValue( 0, name );
			pTable.setValue( 1, value );
			if ( null == children )
				pTable.setValue( 2, 0 );
			else {
				pTable.setValue( 2, children.length );
				for ( int i = 0; i < children.length; i++ )
					children[i].write(pTable);
			}
		}
		
		/**
		 * A null value gives a leaf with no value. A ProfilingObject gives a node with its text
		 * and child nodes built from its attributes. An array gives a node with no value whose
		 * children are its elements. Any other value gives a leaf holding its text.
		 */
		static Node create(final Attribute pAttribute) {
			final Object o = pAttribute.value;
			if ( null == o )
				return new Node(pAttribute.name, null, null);
			if ( o instanceof ProfilingObject ) {
				ProfilingObject po = (ProfilingObject)o;
				return new Node( pAttribute.name, po.toString(), create(po.getAttributes()) );
			}
			if ( o instanceof Object[] )
				return new Node( pAttribute.name, null, create((Object[])o) );
			return new Node( pAttribute.name, o.toString(), null );
		}
		
		/**
		 * A null array gives null, which write and the Attributes handler both treat as having no
		 * children. Elements that are Attribute instances are expanded recursively, and any other
		 * element becomes an unnamed leaf holding its text.
		 */
		static Node [] create(final Object [] pAttrValue) {
			if ( null == pAttrValue )
				return null;
			final Node [] ret = new Node[pAttrValue.length];
			for ( int i = 0; i < ret.length; i++ ) {
				final Object o = pAttrValue[i];
				if ( o instanceof Attribute )
					ret[i] = create((Attribute)o);
				else
					ret[i] = new Node( null, o.toString(), null );
			}
			return ret;
		}
		
	}
	
	
	// ---- helper methods ----
	
	private static ThreadActivityEvaluation evaluate(
			final ProfilingSession pProfilingSession) {
		// Converts an IOException into a log entry at severity 500 plus a printed stack trace, and
		// returns null so callers leave their table empty.
		try {
			return ThreadActivityEvaluation.evaluate(pProfilingSession);
		}
		catch ( IOException exc ) {
			Location loc = Location.getLocation(ThreadActivityUIHandler.class);
			loc.traceThrowableT(500, "Could not evaluate ThreadActivityTrace of profiling session "
					+ pProfilingSession.getDirectory(), exc);

			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Loads one virtual block from the session, applying the same error handling as evaluate. A
	 * null result makes Events skip the stored events and makes Attributes return.
	 */
	private static ThreadActivityEvaluation.Block getBlock(
			final ProfilingSession pSess,
			final int pVmId,
			final int pThreadId,
			final int pIndex) {
		try {
			return ThreadActivityEvaluation.getBlock(pSess, pVmId, pThreadId, pIndex);
		}
		catch ( IOException exc ) {
			Location loc = Location.getLocation(ThreadActivityUIHandler.class);
			loc.traceThrowableT(500, "Could not get block of ThreadActivity events in profiling session "
					+ pSess.getDirectory(), exc);
			exc.printStackTrace();
			return null;
		}
	}
	
}
