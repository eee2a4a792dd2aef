/*
 * Tracks one monitored scope of a request as a node in a doubly linked list of components kept in
 * start order, and derives its resource use from start and end readings. startComponent links a
 * new node to the nearest open predecessor as its parent. endComponent finds the matching open
 * node by name, closes it and adds its gross figures to the parent's sub totals, which
 * fillNetValues later subtracts. endRequest force-closes whatever is still open. Every measured
 * value uses -1 for unknown, and actions recorded with addAction are handed out once by
 * getCompOverview.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.CompSingleOverview;

import java.io.Serializable;

/**
 * This class represents a monitored request scope (component). 
 *
 */
public class JarmComponent implements Serializable{
	/**
	 * Neighbours in start order: startComponent walks pred to find the parent, and
	 * checkSubComponents walks succ, so a component's subtree is the run of successors with a
	 * greater level.
	 */
	protected JarmComponent pred,succ;
	protected long sequenceNumber;
	protected String compName;
	/**
	 * Nesting depth: 0 when no open predecessor exists, otherwise the parent's level plus one.
	 */
	protected int level;
	protected boolean foreignComp;
	protected JarmTask jarmTask;
	/**
	 * parentComp is the open component that enclosed this one when it started; nextMainComp links
	 * the chain that endRequest walks.
	 */
	protected JarmComponent parentComp,nextMainComp;
	/**
	 * Stays true until a child reports an unknown gross time; after that, updateParentComponent
	 * ignores further children and fillNetValues sets every net value to -1.
	 */
	protected boolean childComplete;
	protected long startElapsedTS;
	protected long startCpuTS;
	protected long startAllocMemS;
	protected long startTransferBytesS;
	/**
	 * Sums of the gross values of closed direct children, -1 until the first child contributes.
	 */
	protected long subTime;
	protected long subCpuTime;
	protected long subAllocMem;
	protected long subTransferBytes;
	/**
	 * End reading minus start reading as given by JarmTask.sysMeasure, -1 until updateComponent
	 * runs.
	 */
	protected long grossTime;
	protected long grossCpuTime;
	protected long grossAllocMem;
	protected long grossTransferBytes;
	protected long netTime;
	protected long netCpuTime;
	protected long netAllocMem;
	protected long netTransferBytes;
	protected int compOutData;
	protected Serializable compPropSingle;
	/**
	 * closed is set once the component ends, normally or forced; complete is true only if it ended
	 * normally and every direct child was complete.
	 */
	private boolean closed;
	private boolean complete;
	private long startTS;
	private long endElapsedTS,endCpuTS,endAllocMemS, endTransferBytesS;
	private int actionCount;
	/**
	 * Singly linked action list with a tail pointer for appending; actionCount, not a null check,
	 * decides whether it is empty.
	 */
	private ActionOverviewImpl actionList,actionEndOfList;

	
	
	
	
	/**
	 * Initialises this node for a new scope and returns its level; pred must already be linked,
	 * because the parent is found by walking back past closed nodes. With A (level 0, open) then B
	 * (level 1, closed), the walk skips B and stops at A, giving level 1 and parent A. All figures
	 * are reset to -1 so the node carries none until it ends.
	 */
	protected int startComponent(JarmTask monParam, String compNameParam, boolean foreign, long currentTS, long elapsedTS, long cpuTS, long allocMemS, long transferBytesS) {
		JarmComponent hlpComp;
		jarmTask=monParam;
		
		//searching for not finished component
		for(hlpComp=pred;hlpComp!=null&&hlpComp.closed==true;hlpComp=hlpComp.pred){}
		
		if (hlpComp!=null){
			level=hlpComp.level+1;
			parentComp=hlpComp;
		}else{
			parentComp=null;
			level=0;
		}
		
		complete=false;
		closed=false;
		childComplete=true;
		foreignComp=foreign;
		compName=compNameParam;
		startTS=currentTS;
				
		startElapsedTS=elapsedTS;
		startCpuTS=cpuTS;
		startAllocMemS=allocMemS;
		startTransferBytesS=transferBytesS;
		
		netTime=-1;
		grossTime=-1;
		subTime=-1;
		endElapsedTS=-1;
		
		netCpuTime=-1;
		grossCpuTime=-1;
		subCpuTime=-1;
		endCpuTS=-1;
		
		netAllocMem=-1;
		grossAllocMem=-1;
		subAllocMem=-1;
		endAllocMemS=-1;
		
		netTransferBytes=-1;
		grossTransferBytes=-1;
		subTransferBytes=-1;
		endTransferBytesS=-1;
		
		compOutData=-1;
		
		actionCount=0;
		actionEndOfList=null;
		actionList=null;
		
		return level;
	}
	
	/**
	 * Closes the nearest open component named compNameParam, searched from this node, and returns
	 * it; with no match it returns null and changes nothing. The parent update must follow
	 * updateComponent, because the gross values it passes are computed there.
	 */
	protected JarmComponent endComponent(String compNameParam, int dataLength, long elapsedTS, long cpuTS, long allocMemS, long transferBytesS, Serializable compProps) {
		JarmComponent hlpComp=this;

		hlpComp = findComponent(compNameParam);

		if(hlpComp != null){
			hlpComp.updateComponent(dataLength,elapsedTS,cpuTS,allocMemS,transferBytesS,compProps);
			
			// To update the sub values of the parent component, updateParentComponent()
			// has to be called.
			if(hlpComp.parentComp != null){
				hlpComp.parentComp.updateParentComponent(hlpComp.grossTime,hlpComp.grossCpuTime,hlpComp.grossAllocMem,hlpComp.grossTransferBytes);
			}
		}
		
		return hlpComp;
	}
	
	/**
	 * Searches backwards for an open component with the given name: the first step from this node
	 * jumps to its parent instead of pred, later steps follow pred. With A (open), B (closed child
	 * of A) and C (open child of A), a search from C for "A" jumps straight from C to A and
	 * returns it. Returns null at the list start; compareTo needs compNameParam and every visited
	 * compName to be non-null.
	 */
	protected JarmComponent findComponent(String compNameParam){
		JarmComponent hlpComp=this;
		boolean compFound = false;
		
		// keep searching until an open component with this name is found or the list ends
		do {
			while(hlpComp != null && hlpComp.compName.compareTo(compNameParam) != 0){
				if(hlpComp.parentComp != null && hlpComp == this) {
					hlpComp= hlpComp.parentComp;
				} else{
					hlpComp=hlpComp.pred;
				}
			}
			if(hlpComp != null){
				if(hlpComp.closed != true){
					compFound=true;
				} else {
					// A closed node with the right name is stepped over, so an earlier scope of
					// the same name that is still open can be found.
					hlpComp = hlpComp.pred;
				}
			}
		} while (compFound == false && hlpComp != null);

		return hlpComp;
	}
	
	protected void updateComponent(int dataLength, long elapsedTS, long cpuTS, long allocMemS, long transferBytesS, Serializable compProps) {
		
		// Children are checked before closed is set, so open children are force-closed first and
		// complete reflects them.
		complete=checkSubComponents();
		closed=true;

		endElapsedTS=elapsedTS;
		this.grossTime = JarmTask.sysMeasure.getDifferenceElapsedTime(this.startElapsedTS,this.endElapsedTS);
		endCpuTS=cpuTS;
		this.grossCpuTime = JarmTask.sysMeasure.getDifferenceCpuTime(this.startCpuTS,this.endCpuTS);
		endAllocMemS=allocMemS;
		this.grossAllocMem = JarmTask.sysMeasure.getDifferenceAllocatedMemory(this.startAllocMemS,this.endAllocMemS);
		endTransferBytesS=transferBytesS;
		this.grossTransferBytes = JarmTask.sysMeasure.getDifferenceTransferedIO(this.startTransferBytesS,this.endTransferBytesS);
		
		compOutData=dataLength;
		compPropSingle=compProps;
	}
	
	/**
	 * Stamps the action with wall-clock milliseconds; actions accumulate until getCompOverview
	 * hands them out with provideTrace set.
	 */
	protected void addAction(String compNameParam,String action) {
		long actTS=System.currentTimeMillis();
		ActionOverviewImpl	actOverview=new ActionOverviewImpl();
		if (actionCount==0) {
			actionEndOfList=actOverview;
			actionList=actOverview;
		}else{
			actionEndOfList.next=actOverview;
			actionEndOfList=actOverview;
		}
		actOverview.actionText=action;
		actOverview.actionCompName=compNameParam;
		
		actOverview.actionTS=actTS;
		actionCount++;
	}
	
	/**
	 * Walks this node and its nextMainComp chain, force-closing each open component as incomplete
	 * and warning when RtConfig.data.initInstrCheck is 1. Force-closed nodes keep gross values of
	 * -1, since updateComponent is not called. The local complete shadows the field and ends true
	 * only when every node on the chain was complete.
	 */
	protected boolean endRequest(){
		JarmComponent hlpComp=this;
		boolean complete=true;

		do {
			if(hlpComp.closed==false) {
				hlpComp.checkSubComponents();
				hlpComp.closed=true;
				hlpComp.complete=false;
				
				if (RtConfig.data.initInstrCheck==1) {
					LogWriter.trcWriteWarning("JarmComponent.endRequest()", 1, "Instrumentation Warning: component not closed.", "Check instrumentation or maybe request is being finished because the number of components is too high.", "Component name: "+hlpComp.compName);
				}
			}
			if (complete==true && hlpComp.complete==false) complete=false;
			hlpComp=hlpComp.nextMainComp;
		}while (hlpComp!=null);

		
		return(complete);
	}
	
	/**
	 * Scans the subtree, that is the successors deeper than this node, but acts only on direct
	 * children. An open child is closed recursively, marked incomplete and reported here with -1
	 * values, which clears childComplete. A closed child counts through its own complete flag,
	 * which already covers its subtree.
	 */
	protected boolean checkSubComponents() {
		JarmComponent hlpComp=succ;
		boolean ok=true;

		while( hlpComp!=null && (hlpComp.level>this.level) ) {
			if (this.level==(hlpComp.level-1)) {
				if (hlpComp.closed==false) {
					ok=false;
					hlpComp.checkSubComponents();
					hlpComp.closed=true;
					hlpComp.complete=false;
					updateParentComponent(-1, -1, -1, -1);
					
					if (RtConfig.data.initInstrCheck==1) {
						LogWriter.trcWriteWarning("JarmComponent.checkSubComponents()", 1, "Instrumentation Warning: component not closed.", "Check instrumentation or maybe request is being finished because the number of components is too high.", "Component name: "+hlpComp.compName);
					}
				}else {
					if (hlpComp.complete==false) ok=false;
				}
			}
			hlpComp=hlpComp.succ;
		}
		return(ok);
	}

	/**
	 * Adds one child's gross values to the sub totals: subTime goes from -1 to 30 for a first
	 * child of 30, then to 50 for a second child of 20. A child time of -1 clears childComplete,
	 * so every later call is ignored; -1 in another metric resets only that metric's total.
	 */
	protected void updateParentComponent(long childGrossTime, long childGrossCpuTime, long childGrossAllocMem, long childGrossTransferBytes) {
		if (this.childComplete==true){

			if(childGrossTime != -1) {
				if (subTime==-1) {
					subTime=childGrossTime;
				}
				else {
					subTime=subTime+childGrossTime;
				}
			} else {
				this.childComplete=false;
				this.subTime = -1;
			}

			if(childGrossCpuTime != -1) {
				if (subCpuTime == -1) {
					subCpuTime = childGrossCpuTime;
				}
				else {
					subCpuTime=subCpuTime+childGrossCpuTime;
				}
			} else {
				this.subCpuTime = -1;
			}

			if(childGrossAllocMem != -1) {
				if (subAllocMem == -1) {
					subAllocMem = childGrossAllocMem;
				}
				else {
					subAllocMem=subAllocMem+childGrossAllocMem;
				}
			} else {
				this.subAllocMem = -1;
			}

			if(childGrossTransferBytes != -1) {
				if (subTransferBytes == -1) {
					subTransferBytes = childGrossTransferBytes;
				}
				else {
					subTransferBytes=subTransferBytes+childGrossTransferBytes;
				}
			} else {
				this.subTransferBytes = -1;
			}
		}
	}
	
	/**
	 * With gross time 100 and subTime 40, netTime is 60; with no child contribution, net equals
	 * gross. If the gross time is unknown or a child was incomplete, all four net values become
	 * -1.
	 */
	protected void fillNetValues() {
		if (this.grossTime!=-1 && this.childComplete==true) {
			if (this.subTime!=-1) {
				this.netTime=this.grossTime-this.subTime;
			} else {
				this.netTime=this.grossTime;
			}

			if(this.grossCpuTime != -1 && this.subCpuTime != -1) {
				this.netCpuTime=this.grossCpuTime-this.subCpuTime;
			} else {
				if(this.grossCpuTime != -1){
					this.netCpuTime=this.grossCpuTime;
				} else {
					this.netCpuTime = -1;
				}
			}
			
			if(this.grossAllocMem != -1 && this.subAllocMem != -1) {
				this.netAllocMem=this.grossAllocMem-this.subAllocMem;
			} else {
				if(this.grossAllocMem != -1){
					this.netAllocMem=this.grossAllocMem;
				} else {
					this.netAllocMem = -1;
				}
			}
			
			if(this.grossTransferBytes != -1 && this.subTransferBytes != -1) {
				this.netTransferBytes=this.grossTransferBytes-this.subTransferBytes;
			} else {
				if(this.grossTransferBytes != -1){
					this.netTransferBytes=this.grossTransferBytes;
				} else {
					this.netTransferBytes = -1;
				}
			}
		}else {
			this.netCpuTime = -1;
			this.netTime = -1;
			// set the remaining net values to -1 as well
			this.netTransferBytes = -1;
			this.netAllocMem = -1;
		}
	}
	
	/**
	 * Copies the figures as they stand, so fillNetValues must run first for net values to be
	 * filled. Properties are condensed through DataCondenser only when present and
	 * compPropSwitchOn is set. With provideTrace and recorded actions, the list is copied in
	 * recording order and then cleared, so each action is returned once.
	 */
	protected CompSingleOverview getCompOverview(int partnerDataRetType, boolean compPropSwitchOn, boolean provideTrace) {
		CompSingleOverview compOver=new CompSingleOverview();

		compOver.compName=compName;
		compOver.level=level;
		compOver.compStartTS=startTS;
		compOver.compStartTSus=startElapsedTS;
		compOver.compGrossTime=grossTime;
		compOver.compGrossCpuTime=grossCpuTime;
		compOver.compGrossAllocMem=grossAllocMem;
		compOver.compGrossTransferBytes=grossTransferBytes;
		compOver.compNetTime=netTime;
		compOver.compNetCpuTime=netCpuTime;
		compOver.compNetAllocMem=netAllocMem;
		compOver.compNetTransferBytes=netTransferBytes;
		compOver.compOutData=compOutData;
		if (compPropSingle != null  && compPropSwitchOn==true) {
			compOver.compProps=DataCondenser.getDataSingle(compName,compPropSingle);
		}else {
			compOver.compProps=null;
		}
		compOver.compDescr=DataCondenser.getCompDescription(compName);		

		if (provideTrace==true && actionCount>0) {
			ActionOverviewImpl hlpAction=actionList;

			compOver.actionOverview=new ActionOverviewImpl[actionCount];
			for(int i=0;i<actionCount;i++) {
				compOver.actionOverview[i]=hlpAction;
				hlpAction=hlpAction.next;
			}
			
			actionCount=0;
			actionEndOfList=null;
			actionList=null;
		}else{
			compOver.actionOverview=null;
		}

		return (compOver);
	}
	
	/**
	 * Builds the same snapshot as the other overload, including clearing the action list once it
	 * is returned.
	 */
	protected CompSingleOverview getCompOverview(JarmCollectedData req_data, int partnerDataRetType, boolean compPropSwitchOn, boolean provideTrace) {
		CompSingleOverview compOver=new CompSingleOverview();

		compOver.compName=compName;
		compOver.level=level;
		compOver.compStartTS=startTS;
		compOver.compStartTSus=startElapsedTS;
		compOver.compGrossTime=grossTime;
		compOver.compGrossCpuTime=grossCpuTime;
		compOver.compGrossAllocMem=grossAllocMem;
		compOver.compGrossTransferBytes=grossTransferBytes;
		compOver.compNetTime=netTime;
		compOver.compNetCpuTime=netCpuTime;
		compOver.compNetAllocMem=netAllocMem;
		compOver.compNetTransferBytes=netTransferBytes;
		compOver.compOutData=compOutData;		
		if (compPropSingle != null  && compPropSwitchOn==true) {
			compOver.compProps=DataCondenser.getDataSingle(compName,compPropSingle);
		}else {
			compOver.compProps=null;
		}
		compOver.compDescr=DataCondenser.getCompDescription(compName);
		
		if (provideTrace==true && actionCount>0) {
			ActionOverviewImpl hlpAction=actionList;

			compOver.actionOverview=new ActionOverviewImpl[actionCount];
			for(int i=0;i<actionCount;i++) {
				compOver.actionOverview[i]=hlpAction;
				hlpAction=hlpAction.next;
			}
			
			actionCount=0;
			actionEndOfList=null;
			actionList=null;
		}else{
			compOver.actionOverview=null;
		}
		
		return (compOver);
	}


}
