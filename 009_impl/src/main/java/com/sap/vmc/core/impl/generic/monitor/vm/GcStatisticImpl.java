/*
 * GC statistic with fixed values and no real collection data: every numeric getter returns -1,
 * except getFinalRefsAlreadyInQueue, which returns 0. Both boolean flags are false.
 * GcStatisticInfo's delegate hands out a new instance on each call, so every caller sees these
 * same constants.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.GcStatistic;

public class GcStatisticImpl implements GcStatistic 
{
	public long getCpuTime()			{ return -1;};
	public long getDuration()			{ return -1;};
	public long getDurationYoungGen()	{ return -1;};
	public long getDurationOldGen()	{ return -1;};
	public long getAllocationGoal()	{ return -1;};
	public int  getReason(){ return -1;};
	/**
	 * Both flags are false, so code that branches on full or shared GC always takes the non-full,
	 * non-shared path.
	 */
	public boolean isFullGc()	{ return false;};
	public boolean isSharedGc()	{ return false;};
	/**
	 * Timestamp and GC number are -1 as well, so sorting statistics by either puts these before
	 * any non-negative value.
	 */
	public long getTimestamp()        { return -1;};
	public long getGcNr() 	{ return -1;};
	public int  getNrOfFullGcs()	{ return -1;};
	public long getClassBytesBeforeGc()	{ return -1;};
	public long getClassBytesAfterGc()	{ return -1;};
	public long getYoungGenSize()	{ return -1;};
	public long getOldGenSizeMax()	{ return -1;};
	public long getBytesPromoted() 	{ return -1;};
	public long getFailedBytesPromoted()	{ return -1;};	
	public long getBytesInYoungGenBeforeGc()	{ return -1;};
	public long getBytesInYoungGenAfterGc()	{ return -1;};
	public long getBytesInOldGenBeforeGc()	{ return -1;};
	public long getBytesInOldGenAfterGc()	{ return -1;};
	public long getCommittedMemoryInOldGenBeforeGc()	{ return -1;};
	public long getCommittedMemoryInOldGenAfterGc()	{ return -1;};
	public long getNrOfNonArrayClasses()	{ return -1;};
	public long getNrOfArrayClasses()	{ return -1;};	
	public int getUnloadedClasses()		{ return -1;};
	public long getPageFaults()		 { return -1;};	                                      
	public int getSoftRefsFound()				{ return -1;};
	public int getSoftRefsCleared()			{ return -1;};
	public int getSoftRefsNotCleared()			{ return -1;};
	public int getSoftRefsAlreadyInQueue()		{ return -1;};
	public int getSoftRefsEnqueued()			{ return -1;};
	public int getPhantomRefsFound()			{ return -1;};
	public int getPhantomRefsEnqueued()		{ return -1;};
	public int getPhantomRefsAlreadyInQueue()	{ return -1;};
	public int getFinalRefsFound()			{ return -1;};
	public int getFinalRefsEnqueued()			{ return -1;};
	/**
	 * The only getter returning 0 instead of -1; a caller that treats negative counts as missing
	 * reads this one as a real zero.
	 */
	public int getFinalRefsAlreadyInQueue()	{ return 0;};
	public int getWeakRefsFound()				{ return -1;};
	public int getWeakRefsEnqueued()			{ return -1;};
	public int getWeakRefsAlreadyInQueue()		{ return -1;};
	public int getWeakRefsCleared()			{ return -1;};
}
