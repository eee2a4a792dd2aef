/*
 * Builds two count trees for one method of one VM: one that follows its callers outward and one
 * that follows its callees inward. The method is first found through the per-VM results of
 * TimeSamplingTraceEvaluation. The matching reader's time samples are then read a second time.
 * Each stack is fed, innermost frame first, to the caller sampler, then reversed and fed to the
 * callee sampler. Each sampler's NodeInternal tree is finally frozen into Node objects.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.StackTraceIterator;
import com.sap.vmc.profiling.method.event.TimeSampleEventPacket;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeMethodSpecificEvaluation implements Serializable {
	
	private static final long serialVersionUID = 6056863825565310465L;
	
	
	
	public final Node callerTree;
	
	
	
	public final Node calleeTree;
	
	
	
	private TimeMethodSpecificEvaluation(Node callerTree, Node calleeTree) {
		this.callerTree = callerTree;
		this.calleeTree = calleeTree;
	}

	

	/**
	 * methodId is the MethodInfo id assigned by TimeSamplingTraceEvaluation, not a MethodObject
	 * id. create() yields null when no VM or reader carries vmId.
	 */
	public static TimeMethodSpecificEvaluation evaluate(ProfilingSession session, int vmId, int methodId) throws IOException {
		return new Evaluator(session, vmId, methodId).get();
	}
	
	
	
	/**
	 * Truncated share per ten thousand: 3 of 8 gives 3750, and a equal to b gives 10000, which
	 * still fits a short.
	 */
	private static short getP4(int a, int b) {
		assert a >= 0 && b > 0 && a <= b;
		return (short) (a * 10000L / b);
	}
	
	
	
	private static class Evaluator extends ProfilingPersistentFactory<TimeMethodSpecificEvaluation> {
		
		
		private final int vmId;
		
		
		
		private final int methodId;
		
		
		
		private final List<MethodObject> stack;
		
		
		
		private final SamplerInternal callerSampler;
		
		
		
		private final SamplerInternal calleeSampler;
		
		

		Evaluator(ProfilingSession session, int vmId, int methodId) {
			// The name embeds vmId and methodId, so each pair gets its own name.
			super(session, "TimeSamplingTraceEvaluation_" + vmId + "_" + methodId + ".gen.dat");
			this.vmId = vmId;
			this.methodId = methodId;
			this.stack = new ArrayList<MethodObject>(128);
			this.callerSampler = new SamplerInternal();
			this.calleeSampler = new SamplerInternal();
		}

		

		@Override
		protected TimeMethodSpecificEvaluation create() throws IOException {
			
			
			TimeSamplingTraceEvaluation e = TimeSamplingTraceEvaluation.evaluate(session);
			// The trace evaluation above may have read the session's packets, so the session is
			// reset before they are read again.
			session.reset();
			
			
			for (TimeSamplingTraceEvaluation.Vm vm : e.vms) {
				if (vm.vmInfo.getVmUniqueId() == vmId) {
					MethodObject method = vm.getMethodInfo(methodId).method;
					long id = method.getId();
					
					session.setEventFilter(EventFilter.Factory.none().add(571));
					ProfilingReader[] readers = session.getReaders();
					for (ProfilingReader reader : readers) {
						if (reader.getSystemInfo().getVmUniqueId() == vmId) {
							
							
							ProfilingPacket p;
							while ((p = reader.nextPacket()) != null) {
								handle((TimeSampleEventPacket) p, id);
							}
							
							
							Node callerTree = callerSampler.getRoot(method);
							Node calleeTree = calleeSampler.getRoot(method);
							return new TimeMethodSpecificEvaluation(callerTree, calleeTree);
						}
					}
				}
			}
			
			
			return null;
		}

		/**
		 * Fills the reused list from the top frame toward callers. The in-place reverse must come
		 * after callerSampler has seen the list, because calleeSampler needs the opposite order.
		 */
		private void handle(TimeSampleEventPacket packet, long methodId) {
			stack.clear();
			StackTraceIterator it = packet.getStackTrace().iterator();
			if (it.isValid()) {
				do {
					stack.add(it.getMethod());
				} while (it.prev());
			}
			callerSampler.handle(stack, methodId);
			Collections.reverse(stack);
			calleeSampler.handle(stack, methodId);
		}
		
	}
	
	
	
	public static class Node implements Serializable, Comparable<Node> {

		private static final long serialVersionUID = -23149217272334697L;
		
		
		
		public final MethodObject method;
		
		
		
		public final short countP4;
		
		
		
		public final Node[] children;
		
		

		
		private Node(MethodObject method, short countP4, Node[] children) {
			this.method = method;
			this.countP4 = countP4;
			this.children = children;
		}



		/**
		 * Orders nodes by descending countP4; the difference of two shorts cannot overflow an int.
		 */
		public int compareTo(Node o) {
			return (int) (o.countP4 - countP4);
		}
		
	}
	
	
	
	private static class SamplerInternal {
		
		
		
		int total;
		
		
		
		final NodeInternal root;
		
		
		
		SamplerInternal() {
			this.root = new NodeInternal();
		}
		
		
		
		/**
		 * total counts occurrences, so a recursive sample adds more than once. After a match, each
		 * later entry extends the path from root; a further occurrence is added to the path, then
		 * restarts at root. Example: [A, M, B, C] with target M gives total 1 and root→B→C, each
		 * with count 1. root.count rises only when the match is the last entry.
		 */
		void handle(List<MethodObject> stack, long methodId) {
			NodeInternal node = null;
			for (int i = 0, size = stack.size(); i < size; ) {
				MethodObject method = stack.get(i++);
				if (node != null) {
					node = node.addChild(method);
				}
				if (method.getId() == methodId) {
					++total;
					node = this.root;
					if (i == size) {
						this.root.count++;
					}
				}
			}
		}
		
		
		
		Node getRoot(MethodObject method) {
			return root.toNode(method, total);
		}
		
	}
	
	
	
	private static class NodeInternal {
		
		
		
		int count;
		
		
		
		final Map<MethodObject, NodeInternal> children;

		
		
		NodeInternal() {
			this.children = new HashMap<MethodObject, NodeInternal>(4);
		}

		
		
		NodeInternal addChild(MethodObject method) {
			NodeInternal node = children.get(method);
			if (node == null) {
				node = new NodeInternal();
				children.put(method, node);
			}
			node.count++;
			return node;
		}
		
		
		
		/**
		 * Every level divides by the same total, so all shares are relative to the method's
		 * occurrences. Children are sorted with the largest share first.
		 */
		Node toNode(MethodObject method, int total) {
			Node[] childrenArray = new Node[children.size()];
			int i = 0;
			
			for (Map.Entry<MethodObject, NodeInternal> entry : children.entrySet()) {
				MethodObject entryMethod = entry.getKey();
				NodeInternal entryNode = entry.getValue();
				childrenArray[i++] = entryNode.toNode(entryMethod, total);
			}
			Arrays.sort(childrenArray);
			return new Node(method, getP4(count, total), childrenArray);
		}

	}
	
}
