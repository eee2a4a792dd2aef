package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.core.monitor.sharing.SharedClosureInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureTableInfo;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.monitor.jarm.ComponentOverview;
import com.sap.vmc.monitor.jarm.ICompProperties;
import com.sap.vmc.monitor.jarm.IPerfMeasurement;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.RequestSummary;
import com.sap.vmc.monitor.jarm.UserOverview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedMap;

/**
 * Implementation class of a collector of monitor data for the whole JARM system.
 *
 */
public class DataCondenser {

    /**
     * JARM shared memory domain.
     */
    private static final SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc/jarm");
    
    /**
     * JARM shared memory domain for request data.
     */
    private static final SharingDomain req_domain = SharingDomain.getSharingDomainByFullName("/vmc/jarm/requests");
    
    /**
     * JARM shared memory domain for component description data.
     */
    private static final SharingDomain cmp_domain = SharingDomain.getSharingDomainByFullName("/vmc/jarm/cmp_descriptions");
    
    /**
     * JARM shared memory domain for specific component properties data.
     */
    private static final SharingDomain prop_domain = SharingDomain.getSharingDomainByFullName("/vmc/jarm/specific_props");
    
    /**
     * The item that holds the managed JARM shared data.
     */
    private static final MappableSharedClosure condensedData = domain.getMappableSharedClosure("CONDENSED_DATA");
    
    /**
     * Lock to coordinate operations on the managed JARM shared data.
     */
    private static final SharedLock condensingLock = domain.getSharedLock("CONDENSING_LOCK");

    /**
     * Replacement for slashes in component names used as shared closure names.
     */
    private static final String ESC_SLASH = "%SLASH%";
    
    /**
     * Initializes the data holder within the JARM shared memory domain, if necessary.  
     */
    static {
    	// The check and create run under the shared lock so that two VMs loading this class at
    	// once cannot both create the condensed data and overwrite each other.
    	condensingLock.executeLocked(new Runnable() {
    		public void run() {
                if (condensedData.map() == null) {
                    // Not yet initialized.
                    try {
                    	condensedData.create(new RtCondensedData());
                        LogWriter.trcWriteInfo("DataCondenser.staticInitializer", 1,
                        					   "Condensing share data was successfully initialized !");
                    } catch (NotShareableException nse) {
                        LogWriter.trcWriteError("DataCondenser.staticInitializer", 0,
                        						"Condensing data is not shareable!");
                        LogWriter.trcStackTrace("DataCondenser.staticInitializer", nse.getMessage(), nse);
                    }
                }
    		}
        });
    }

    /**
     * Initializes the data holder within the JARM shared memory domain, if necessary. 
     */
    protected static void init(){}    
    
    /**
     * Gets the size of the condensing data which is now available.
     *
     * @return size of condensing data available
     */
    protected static long getCondensedDataSize() {
        // A stale closure is deleted first, so the size reported belongs to the current state, or
        // to a missing one.
        if (condensedData.isCurrent()) {
    	    return condensedData.getSize();
    	} else {
    	    condensedData.delete();
    	    return condensedData.getSize();
    	}
    }
    
    /**
     * Gets the size of the shared data items referred to by the current condensed top requests.
     *
     * @return size of top requests data available
     */
    protected static long getTopRequestsSize() {
        if (!condensedData.isCurrent()) {
    	    condensedData.delete();
        }
    	RtCondensedData data = (RtCondensedData) condensedData.map();
    	return data.top_req_size;
    }
    
    /**
     * Looks for a specifically named component and returns a reference to the
     * corresponding object.
     *
     * @param  compName component name to be found
     * @return component information object or null
     */
    protected static CondensedComponent getReadOnlyCompObj(String compName) {
        if (!condensedData.isCurrent()) {
    	    condensedData.delete();
        }
        RtCondensedData data = (RtCondensedData) condensedData.map();
        if (data.compByName == null) {
    	    return null;
        }
        return (CondensedComponent) data.compByName.get(compName);
    }	
    
    /**
     * Implements here the condensing of the request data contained in the local rundata object with
     * the condensedData, which is located in shared memory, wrapped in a copy of it (for easier access).
     */
    protected static int condenseData() {
    	LogWriter.startLogInfoWithDuration(1, 1);
    	
        // The list is fetched once, outside the retry loop, so every retry condenses the same set
        // of requests.
        ReadyRequestList.ListMember readyList = ReadyRequestList.getListForCondensing();
        if (readyList == null) { 
            // There is nothing to be processed.
        	LogWriter.logWriteInfo(1, 2);
            // Return code 1 means nothing was pending and 0 means the data was condensed and
            // published.
            return 1;
        }
        
        Boolean flag;
        do {
            // The list is rebuilt on each pass, because a retry recomputes which request closures
            // the new copy no longer references.
            final ArrayList toBeDeletedData = new ArrayList();
        	
            // A stale closure is deleted so that the following copy works from the current shared
            // version instead of an outdated one.
            if (!condensedData.isCurrent()) {
                // Not yet initialized or current or existing.
            	condensedData.delete();
            }
            
            final RtCondensedData data = (RtCondensedData) condensedData.copy();

            ReadyRequestList.ListMember listIterator = readyList;
            while (listIterator != null) {
                MappableSharedClosure tmpClosure = req_domain.getMappableSharedClosure(listIterator.refRequestData);
                
                JarmCollectedData req_data = (JarmCollectedData) tmpClosure.map();
                // A null map means the request closure no longer exists, for example after a
                // reset; it is skipped without contributing.
                if (req_data != null) {
                    req_data.condensData(data);
                    // A request that does not make it into any top list is not referenced by the
                    // condensed data, so its shared closure can be removed. A request that does
                    // make it stays, and its size is added to top_req_size.
                    if (!req_data.updTopRequests(data, listIterator.refRequestData)) {
                        toBeDeletedData.add(tmpClosure);
                    } else {
                        data.top_req_size += tmpClosure.getSize();
                    }
                }
                listIterator = listIterator.next;
            }
                
            // Optimistic publish: the copy was condensed outside the lock, so it is written back
            // only if the shared closure is still current. If another writer replaced it
            // meanwhile, FALSE is returned and the whole pass repeats on a fresh copy with the
            // same ready list.
            flag = (Boolean) condensingLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] arguments) {
                    try {
                        if (condensedData.isCurrent()) {
                            condensedData.create(data);
                            return Boolean.TRUE;
                        }
                    } catch (NotShareableException nse) {
                        LogWriter.trcWriteError("DataCondenser.condenseData()", 0,
                        		"Copying updated condensing JARM data failed. Supposedly the data is not shareable ?!");
                        LogWriter.trcStackTrace("DataCondenser.condenseData()", nse.getMessage(), nse);
                        // A data item that is not shareable would fail on every retry, so TRUE is
                        // returned to end the loop; the condensed result of this pass is then
                        // lost.
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            });
            
            // Request closures are deleted only after a successful publish. If they were deleted
            // before, a retry pass would map null for them and skip their condensing.
            if (flag) {
            	// Done with success; the unused request data is removed outside the lock area.
                int cnter = 0;
                while (cnter < toBeDeletedData.size()) {
                    MappableSharedClosure tmpData = (MappableSharedClosure)toBeDeletedData.get(cnter);
                    tmpData.delete();
                    LogWriter.trcWriteInfo("DataCondenser.condenseData()", 2,
                    		"Removed not used JARM request data from shared memory. [" + tmpData.getName() + "]");
                    cnter++;
                }
            }
        } while (!flag);
        
        LogWriter.endLogInfoWithDuration(1, 3);
        return 0;
    }
    
    /**
     * Returns the condensed data on requests data.
     *
     * @param partnerDataRetType determines, if partner application data are collected too
     * @return summary of requests
     */
    protected static RequestSummary getSummaryOfRequests(int partnerDataRetType) {
        RequestSummary reqSum = new RequestSummary();
        if (!condensedData.isCurrent()) {
            condensedData.delete();
        }
        RtCondensedData data = (RtCondensedData) condensedData.map();
        
        long currentTS = System.currentTimeMillis();
        IPerfMeasurement perfMeasure = JarmTask.sysMeasure;
        
        reqSum.reqAccStatusCompNotClosed = data.reqAccStatusCompNotClosed;
        reqSum.reqAccStatusEndForced = data.reqAccStatusEndForced;
        
        reqSum.reqCompLevelBasic = data.reqCompLevelBasic;
        reqSum.reqCompLevelMedium = data.reqCompLevelMedium;
        reqSum.reqCompLevelDetail = data.reqCompLevelDetail;
    
        reqSum.reqAccNr = data.reqAccNr;
        reqSum.reqFirstTS = data.reqFirstTS;

        reqSum.reqAccOutDataFilled = data.reqAccOutDataFilled;
        
        reqSum.reqAccTime = data.reqAccTime;
        reqSum.reqAccOutData = data.reqAccOutData;

        // Requests counted neither as not-closed nor as end-forced are treated as OK.
        reqSum.reqAccStatusOk = reqSum.reqAccNr - reqSum.reqAccStatusCompNotClosed -
                                reqSum.reqAccStatusEndForced;

        if (reqSum.reqAccNr > 0) {
            reqSum.reqAccComp = data.reqAccComp;
            reqSum.reqAvgTime = reqSum.reqAccTime / reqSum.reqAccNr;
            reqSum.reqAvgComp = reqSum.reqAccComp / reqSum.reqAccNr;
        } else {
            reqSum.reqAvgTime = 0;
            reqSum.reqAvgComp = 0;
        }
        
        // Rates are measured from the last request reset, or from the first request if no reset
        // has happened. Example: 600 requests over 120 s gives 5 per second. Below one second the
        // result is 0, to avoid dividing by zero.
        long nrOfSeconds = (currentTS - (data.resetReqTS == 0 ? data.reqFirstTS : data.resetReqTS))/1000;
        if (nrOfSeconds > 0) {
            reqSum.reqPerSec = reqSum.reqAccNr / nrOfSeconds;
        } else {
            reqSum.reqPerSec = 0;
        }

        if (reqSum.reqAccOutDataFilled > 0) {
            reqSum.reqAvgOutData = reqSum.reqAccOutData / reqSum.reqAccOutDataFilled;
        } else {
            reqSum.reqAvgOutData = 0;
        }
        
        reqSum.reqAccUserNr = data.reqAccUserNr;

        reqSum.resetReqTS = data.resetReqTS;
        reqSum.resetCompTS = data.resetCompTS;
        reqSum.resetUserTS = data.resetUserTS;

        if (perfMeasure.availCpuTime()) {
            reqSum.reqAccCpuTime = data.reqAccCpuTime;
            if (data.reqAccNr > 0) {
                reqSum.reqAvgCpuTime = data.reqAccCpuTime / data.reqAccNr;
            } else {
                reqSum.reqAvgCpuTime = 0;
            }
        } else {
            // -1 marks a metric that the platform measurement does not support, as opposed to 0
            // for no requests yet.
            reqSum.reqAccCpuTime = -1;  // not available
            reqSum.reqAvgCpuTime = -1;  // not available
        }
        if(perfMeasure.availAllocatedMemory()) {
            reqSum.reqAccAllocMem = data.reqAccAllocMem;
            if (data.reqAccNr > 0) {
                reqSum.reqAvgAllocMem = data.reqAccAllocMem / data.reqAccNr;
            } else {
                reqSum.reqAvgAllocMem = 0;
            }
        } else {
            reqSum.reqAccAllocMem = -1;  // not available
            reqSum.reqAvgAllocMem = -1;  // not available
        }
        if (perfMeasure.availTransferedIO()) {
            reqSum.reqAccTransferBytes = data.reqAccTransferBytes;
            if (data.reqAccNr > 0) {
                reqSum.reqAvgTransferBytes = data.reqAccTransferBytes / data.reqAccNr;
            } else {
                reqSum.reqAvgTransferBytes = 0;
            }
        } else {
            reqSum.reqAccTransferBytes = -1;  // not available
            reqSum.reqAvgTransferBytes = -1;  // not available
        }
        
        return reqSum;
    }
    
    /**
     * Returns the condensed data on components data, which are ordered by the specified criterion and name pattern restriction.
     *
     * @param criterion  the discriminator for the return order (0: average gross time)
     * @param partnerDataRetType     determines, if partner application data are collected too
     * @param namePattern restriction on the result by component name, null or * for no restriction
     * @param maxResults restriction on the result size
     * @return array of components
     */
    protected static ComponentOverview[] getTopComponents(int criterion, int partnerDataRetType, 
    									                  String namePattern, int maxResults) {
        if (!condensedData.isCurrent()) {
            // Not yet initialized, current or existing.
            condensedData.delete();
        }
        RtCondensedData data = (RtCondensedData) condensedData.map();
        
        Collection hlpColl = null;
        Iterator hlpIter = null;
        CondensedComponent compMon = null;
        TopStruct topStruct = null;
        TopStruct retTopStruct = null;
        TopList topCompAvgGrossTime = null;
        TopList topCompAvgNetTime = null;
        TopList topCompAvgGrossCpuTime = null;
        TopList topCompAvgNetCpuTime = null;
        TopList topCompAvgGrossAllocMem = null;
        TopList topCompAvgNetAllocMem = null;
        TopList topCompAvgGrossTransferBytes = null;
        TopList topCompAvgNetTransferBytes = null;
        TopList topCompAvgOutData = null;
        TopList topCompCallNum = null;
        TopList topCompAccGrossTime = null;
        TopList topCompAccNetTime = null;
        TopList topCompAccGrossCpuTime = null;
        TopList topCompAccNetCpuTime = null;
        TopList topCompAccGrossAllocMem = null;
        TopList topCompAccNetAllocMem = null;
        TopList topCompAccGrossTransferBytes = null;
        TopList topCompAccNetTransferBytes = null;
        TopList topCompAccOutData = null;
        Object[] objs = null;
        
        ComponentOverview compOverview = new ComponentOverview();
    	if (data.compByName == null) {
    		return null;
    	}
    	if (maxResults < 1) {
    		return null;
    	}
    	
    	int nrOfResults = 0;
        boolean compPropSwitchOn = (RtConfig.data.initCompPropGetSwitch == 1 ? true : false);
        boolean noRestrict = (namePattern == null || namePattern.compareTo("*") == 0); 
        boolean wildcard = (namePattern != null && namePattern.endsWith("*"));
        ComponentOverview[] retComp;
        
    	if (noRestrict || wildcard) {
    		hlpColl = getCompCollection(namePattern, noRestrict, wildcard, data);
    		if (hlpColl != null) {
    			hlpIter = hlpColl.iterator();
    		}
    	}
    	else {
    		compMon = (CondensedComponent) data.compByName.get(namePattern);
    		if (compMon != null) {
    			if (compMon.compAccNr > 0) {
    				retComp = new ComponentOverview[1];
    				compMon.getCompOverview(compOverview, partnerDataRetType, compPropSwitchOn);
    				retComp[0] = compOverview;
    				return retComp;
    			}
    		}
    	}
        
    	if ((noRestrict || wildcard) &&
    		hlpIter != null) {
		    topStruct = new TopStruct();
		    
		    // The list capacity is limited to the smaller of the candidate count and maxResults.
		    // For example, 50 candidates with maxResults 10 gives a capacity of 10.
		    nrOfResults = hlpColl.size();
		    if (nrOfResults > maxResults) {
		    	nrOfResults = maxResults;
		    }
            
	        // Only the list for the requested criterion is created. An unknown criterion returns
	        // null before any iteration.
	        switch (criterion) {
	        case 0: 
	        	topCompAvgGrossTime = new TopList(nrOfResults, 0L);
	            break;
	        case 1: 
	        	topCompAvgNetTime = new TopList(nrOfResults, 0L);
	            break;
	        case 2: 
	        	topCompAvgOutData = new TopList(nrOfResults, 0L);
	            break;
	        case 3: 
	        	// The call count list is built with 1L and every other list with 0L. The meaning
	        	// of this second argument is defined in TopList.
	        	topCompCallNum = new TopList(nrOfResults, 1L);
	            break;
	        case 4: 
	        	topCompAccGrossTime = new TopList(nrOfResults, 0L);
	            break;
	        case 5: 
	        	topCompAvgGrossCpuTime = new TopList(nrOfResults, 0L);
	            break;
	        case 6: 
	        	topCompAvgNetCpuTime = new TopList(nrOfResults, 0L);
	            break;
	        case 7: 
	        	topCompAvgGrossAllocMem = new TopList(nrOfResults, 0L);
	            break;
	        case 8: 
	        	topCompAvgNetAllocMem = new TopList(nrOfResults, 0L);
	            break;
	        case 9: 
	        	topCompAvgGrossTransferBytes = new TopList(nrOfResults, 0L);
	            break;
	        case 10: 
	        	topCompAvgNetTransferBytes = new TopList(nrOfResults, 0L);
	            break;
	        case 11: 
	        	topCompAccNetTime = new TopList(nrOfResults, 0L);
	            break;
	        case 12: 
	        	topCompAccGrossCpuTime = new TopList(nrOfResults, 0L);
	            break;
	        case 13: 
	        	topCompAccNetCpuTime = new TopList(nrOfResults, 0L);
	            break;
	        case 14: 
	        	topCompAccOutData = new TopList(nrOfResults, 0L);
	            break;
	        case 15: 
	        	topCompAccGrossAllocMem = new TopList(nrOfResults, 0L);
	            break;
	        case 16: 
	        	topCompAccNetAllocMem = new TopList(nrOfResults, 0L);
	            break;
	        case 17: 
	        	topCompAccGrossTransferBytes = new TopList(nrOfResults, 0L);
	            break;
	        case 18: 
	        	topCompAccNetTransferBytes = new TopList(nrOfResults, 0L);
	            break;
	        default: return null;
	        }
	    	
	    	while (hlpIter.hasNext()) {
	    		compMon = (CondensedComponent) hlpIter.next();
	    		// Components with no recorded calls are excluded from the result. For an exact
	    		// name, an unused component gives null as well.
	    		if(compMon.compAccNr == 0) {
	    			continue;
	    		}
	    		compMon.getCompOverview(compOverview, partnerDataRetType, compPropSwitchOn);
	    		
	    	    // The same TopStruct is passed on every insert, which assumes insertElem copies
	    	    // its fields rather than keeping this instance.
	    	    topStruct.obj = compOverview;
	    	    topStruct.objName = compOverview.compName;
	        	
	            switch (criterion) {
		        case 0: 
		        	topStruct.value = compOverview.compAvgGrossTime;
		            retTopStruct = topCompAvgGrossTime.insertElem(topStruct);
		            break;
		        case 1: 
		        	topStruct.value = compOverview.compAvgNetTime;
		            retTopStruct = topCompAvgNetTime.insertElem(topStruct);
		            break;
		        case 2: 
		        	topStruct.value = compOverview.compAvgOutData;
		            retTopStruct = topCompAvgOutData.insertElem(topStruct);
		            break;
		        case 3: 
		        	topStruct.value = compOverview.compAccNr;
		            retTopStruct = topCompCallNum.insertElem(topStruct);
		            break;
		        case 4: 
		        	topStruct.value = compOverview.compAccGrossTime;
		            retTopStruct = topCompAccGrossTime.insertElem(topStruct);
		            break;
		        case 5: 
		        	topStruct.value = compOverview.compAvgGrossCpuTime;
		            retTopStruct = topCompAvgGrossCpuTime.insertElem(topStruct);
		            break;
		        case 6: 
		        	topStruct.value = compOverview.compAvgNetCpuTime;
		            retTopStruct = topCompAvgNetCpuTime.insertElem(topStruct);
		            break;
		        case 7: 
		        	topStruct.value = compOverview.compAvgGrossAllocMem;
		            retTopStruct = topCompAvgGrossAllocMem.insertElem(topStruct);
		            break;
		        case 8: 
		        	topStruct.value = compOverview.compAvgNetAllocMem;
		            retTopStruct = topCompAvgNetAllocMem.insertElem(topStruct);
		            break;
		        case 9: 
		        	topStruct.value = compOverview.compAvgGrossTransferBytes;
		            retTopStruct = topCompAvgGrossTransferBytes.insertElem(topStruct);
		            break;
		        case 10: 
		        	topStruct.value = compOverview.compAvgNetTransferBytes;
		            retTopStruct = topCompAvgNetTransferBytes.insertElem(topStruct);
		            break;
		        case 11: 
		        	topStruct.value = compOverview.compAccNetTime;
		            retTopStruct = topCompAccNetTime.insertElem(topStruct);
		            break;
		        case 12: 
		        	topStruct.value = compOverview.compAccGrossCpuTime;
		            retTopStruct = topCompAccGrossCpuTime.insertElem(topStruct);
		            break;
		        case 13: 
		        	topStruct.value = compOverview.compAccNetCpuTime;
		            retTopStruct = topCompAccNetCpuTime.insertElem(topStruct);
		            break;
		        case 14: 
		        	topStruct.value = compOverview.compAccOutData;
		            retTopStruct = topCompAccOutData.insertElem(topStruct);
		            break;
		        case 15: 
		        	topStruct.value = compOverview.compAccGrossAllocMem;
		            retTopStruct = topCompAccGrossAllocMem.insertElem(topStruct);
		            break;
		        case 16: 
		        	topStruct.value = compOverview.compAccNetAllocMem;
		            retTopStruct = topCompAccNetAllocMem.insertElem(topStruct);
		            break;
		        case 17: 
		        	topStruct.value = compOverview.compAccGrossTransferBytes;
		            retTopStruct = topCompAccGrossTransferBytes.insertElem(topStruct);
		            break;
		        case 18: 
		        	topStruct.value = compOverview.compAccNetTransferBytes;
		            retTopStruct = topCompAccNetTransferBytes.insertElem(topStruct);
		            break;
		       default: break;
	            }
	            
	            // The TopList returns a displaced or rejected element. Its object is reused as the
	            // buffer for the next component, so a ComponentOverview still held by the list is
	            // never overwritten. A fresh object is made only when the returned slot carried
	            // none.
	            if (retTopStruct != null) { 
	            	if (retTopStruct.obj == null) {
	            		compOverview = new ComponentOverview();	
	            	} else {
	            		compOverview = (ComponentOverview) retTopStruct.obj;	
	            	}
	            }
	    	} 
	    	switch (criterion) {
	        case 0: 
	        	objs = topCompAvgGrossTime.searchElems(null, nrOfResults);
	            break;
	        case 1: 
	        	objs = topCompAvgNetTime.searchElems(null, nrOfResults);
	            break;
	        case 2: 
	        	objs = topCompAvgOutData.searchElems(null, nrOfResults);
	            break;
	        case 3: 
	        	objs = topCompCallNum.searchElems(null, nrOfResults);
	            break;
	        case 4: 
	        	objs = topCompAccGrossTime.searchElems(null, nrOfResults);
	            break;
	        case 5: 
	        	objs = topCompAvgGrossCpuTime.searchElems(null, nrOfResults);
	            break;
	        case 6: 
	        	objs = topCompAvgNetCpuTime.searchElems(null, nrOfResults);
	            break;
	        case 7: 
	        	objs = topCompAvgGrossAllocMem.searchElems(null, nrOfResults);
	            break;
	        case 8: 
	        	objs = topCompAvgNetAllocMem.searchElems(null, nrOfResults);
	            break;
	        case 9: 
	        	objs = topCompAvgGrossTransferBytes.searchElems(null, nrOfResults);
	            break;
	        case 10: 
	        	objs = topCompAvgNetTransferBytes.searchElems(null, nrOfResults);
	            break;
	        case 11: 
	        	objs = topCompAccNetTime.searchElems(null, nrOfResults);
	            break;
	        case 12: 
	        	objs = topCompAccGrossCpuTime.searchElems(null, nrOfResults);
	            break;
	        case 13: 
	        	objs = topCompAccNetCpuTime.searchElems(null, nrOfResults);
	            break;
	        case 14: 
	        	objs = topCompAccOutData.searchElems(null, nrOfResults);
	            break;
	        case 15: 
	        	objs = topCompAccGrossAllocMem.searchElems(null, nrOfResults);
	            break;
	        case 16: 
	        	objs = topCompAccNetAllocMem.searchElems(null, nrOfResults);
	            break;
	        case 17: 
	        	objs = topCompAccGrossTransferBytes.searchElems(null, nrOfResults);
	            break;
	        case 18: 
	        	objs = topCompAccNetTransferBytes.searchElems(null, nrOfResults);
	            break;
	       default: break;
	    	}
	    	return buildComponentOverview(objs);
    	}
        return null;
    }

    
    /**
     * Returns the condensed data on components data, which are ordered by component name and name pattern restriction.
     *
     * @param partnerDataRetType     determines, if partner application data are collected too
     * @param namePattern restriction on the result by component name, null or * for no restriction
     * @param maxResults restriction on the result size
     * @return array of components
     */
    protected static ComponentOverview[] getComponents(int partnerDataRetType, String namePattern, int maxResults) {
        if (!condensedData.isCurrent()) {
            // Not yet initialized, current or existing.
            condensedData.delete();
        }
        RtCondensedData data = (RtCondensedData) condensedData.map();
    	Collection hlpColl = null;
    	Iterator hlpIter = null;
    	CondensedComponent compMon = null;
    	int nrOfResults = 0,
    		nrOfResultsWith0 = 0,
    		nrOfFoundResults = 0;
	    ComponentOverview compOverview = null;
	    ComponentOverview[] retCompWith0 = null;
	    ComponentOverview[] retComp = null;
	    boolean compPropSwitchOn = (RtConfig.data.initCompPropGetSwitch == 1 ? true : false);
	    boolean noRestrict = (namePattern == null || namePattern.compareTo("*") == 0); 
	    boolean wildcard = (namePattern != null && namePattern.endsWith("*"));
	    
    	if (data.compByName == null) {
    		return null;
    	}
	    if (maxResults < 1) {
	    	return null;
	    }
    	
    	if (noRestrict || wildcard) {
    		hlpColl = getCompCollection(namePattern, noRestrict, wildcard, data);
    		if (hlpColl != null) {
    			hlpIter = hlpColl.iterator();
    		}
    	} else {
    		compMon = (CondensedComponent) data.compByName.get(namePattern);
    		if (compMon != null) {
    			if (compMon.compAccNr > 0) {
        			compOverview = new ComponentOverview();	
    				retComp = new ComponentOverview[1];
    				compMon.getCompOverview(compOverview, partnerDataRetType, compPropSwitchOn);
    				retComp[0] = compOverview;
    				return retComp;
    			}
    		}
    	}

    	if (hlpIter != null) {
    	    nrOfResults = nrOfResultsWith0 = hlpColl.size();
    	    if (nrOfResults > maxResults) {
    		    nrOfResults = maxResults;
    	    }
    	    // The array is sized for all candidates, because it is not known in advance how many
    	    // have compAccNr 0. It is trimmed to nrOfFoundResults afterwards; with zero found, the
    	    // method returns null.
    	    if (nrOfResultsWith0 > 0) {
    	        retCompWith0 = new ComponentOverview[nrOfResultsWith0];
        	    int cnter = 0;
        	    while (cnter < nrOfResultsWith0 &&  
        		    hlpIter.hasNext()) {
        	    	compMon = (CondensedComponent) hlpIter.next();
    	    		if(compMon.compAccNr != 0) {
    	    			compOverview = new ComponentOverview();	
    	    			compMon.getCompOverview(compOverview, partnerDataRetType, compPropSwitchOn);
        			    retCompWith0[nrOfFoundResults++] = compOverview;
            		    // Results follow the sorted name order and stop once maxResults non-empty
            		    // components are collected.
            		    if (nrOfFoundResults == nrOfResults) {
            		        break;
            		    }
        	        }
        	        cnter++;
        	    }
        	    if (nrOfFoundResults == nrOfResultsWith0) {    
        	        retComp = retCompWith0;
        	    } else if (nrOfFoundResults > 0){
        	        retComp = new ComponentOverview[nrOfFoundResults];
            	    cnter = 0;
            	    while (cnter < nrOfFoundResults) {
            	    	retComp[cnter] = retCompWith0[cnter];
        		    	cnter++;
            	    }
        	    }
    	    }
    	}
        return retComp;
    }
    
    /**
     * Returns a collection of objects of type CondensedComponent according to a given name restriction.
     * 
     * @param namePattern   pattern which should restrict the result
     * @param noRestrict    flag if no restriction is wished
     * @param wildcard      flag if wildcard version is wished
     * @return collection of objects of type CondensedComponent
     */
    private static Collection getCompCollection(String namePattern, boolean noRestrict, boolean wildcard, RtCondensedData data) {
    	SortedMap hlpMap = null;
    	Collection hlpColl = null;
    	String namePrefix = null;
    	String nameUpperValue = null;
    	
    	if (data.compByName == null) {
    		return null;
    	}
    	
    	if (noRestrict) {
    		hlpColl = data.compByName.values();
    	}
    	else if (wildcard) {
    		// The trailing '*' is cut off. A pattern of just "*" never reaches this point, because
    		// it counts as noRestrict.
    		namePrefix = namePattern.substring(0, namePattern.length() - 1);
    		nameUpperValue = upperValue(namePrefix);
    		
    		if (nameUpperValue != null) {
    			hlpMap = data.compByName.subMap(namePrefix, nameUpperValue);
    		}
    		else {
    			hlpMap = data.compByName.tailMap(namePrefix);
    		}
    		
    		if (hlpMap != null) {
    			hlpColl = hlpMap.values();
    		}
    	}
    	return hlpColl;
    }
    
    /**
     * Build array of ComponentOverview from array of objects containing ComponentOverview.
     * 
     * @param compArr array of objects
     * @return array of ComponentOverview
     */
    private static ComponentOverview[] buildComponentOverview(Object[] compArr) {
        ComponentOverview[] resultComps = null;
        int nrOfRequests = 0;
    	int cnter = 0;
    	if (compArr == null || compArr.length == 0) {
    		return null;
    	}
    	else {
    		nrOfRequests = compArr.length;
    		resultComps = new ComponentOverview[nrOfRequests];
    		
    		while (cnter < nrOfRequests) {
    			resultComps[cnter] = (ComponentOverview) compArr[cnter];
    			cnter++;
    		}
    	}
    	return resultComps;
    }
    
    /**
     * Helping method to support wildcard (name pattern) search on SortedMap.
     * The string returned is calculated by taking the string which is a prefix of the wildcard string pattern
     * and incrementing the last character by one.
     * So for the string pattern "abc*", the upper value should be "abd" of type String.
     * A character that already has the maximum char value overflows and the increment is carried
     * to the preceding character.
     * 
     * @param lowerValue The lower value of a range which should be transformed into its related upper value.
     * @return The corresponding upper value of the given lower value, or null if there is none.
     */
    private static String upperValue(String lowerValue) {
    	int len = lowerValue.length();
    	char[] chrArray = new char[len];
    	lowerValue.getChars(0, len, chrArray, 0);
    	int ind = len -1;
    	while (true) {
    		if (chrArray[ind] < '\uffff') {
    			++chrArray[ind];
    			break;
    		}
    		else {
    			chrArray[ind] = 0; // over-flow
    		}
    		if (--ind <0) {
    			break;
    		}
    	}
    	// The result is truncated after the incremented position. The chars that wrapped to 0 are
    	// dropped, so the bound is the shortest string greater than every string with the prefix.
    	if (ind >= 0) {
    		String hlpStr = "";
    		int j = 0;
    		while (j <= ind) {
    			hlpStr += chrArray[j++];
    		}
    		return hlpStr;
    	}
    	else { 
            return null;
    	}
    }
    
    /**
     * Returns the condensed data on users which are ordered by the specified criterion and by the specified name pattern restriction.
     *
     * @param criterion  the discriminator for the return order (0: average gross time)
     * @param namePattern restriction on the result by user name, null or * for no restriction
     * @param maxResults restriction on the result size
     * @return array of users
     */
    protected static UserOverview[] getTopUsers(int criterion, String namePattern, int maxResults) {
        if (!condensedData.isCurrent()) {
            condensedData.delete();
        }
        RtCondensedData data = (RtCondensedData) condensedData.map();
    	Collection hlpColl = null;
    	Iterator hlpIter = null;
    	CondensedUser userMon = null;
	    UserOverview userOverview = new UserOverview();
	    TopStruct topStruct = null;
	    TopStruct retTopStruct = null;
	    TopList topUserGrossTime = null;
	    TopList topUserAccGrossTime = null;
	    TopList topUserCallNum = null;
	    Object[] objs = null;
        boolean noRestrict = (namePattern == null || namePattern.compareTo("*") == 0); 
        boolean wildcard = (namePattern != null && namePattern.endsWith("*"));
	    UserOverview[] retUser;
    	int nrOfResults = 0;
    	
    	if (data.userByName == null) {
    		return null;
    	}
    	if (maxResults < 1) {
    		return null;
    	}
    	if (noRestrict || wildcard) {
    		hlpColl = getUserCollection(namePattern, noRestrict, wildcard, data);
    		if (hlpColl != null) {
    			hlpIter = hlpColl.iterator();
    		}
    	} else {
    		userMon = (CondensedUser) data.userByName.get(namePattern);
    		if (userMon != null) {
    			if (userMon.userAccNr > 0) {
    				retUser = new UserOverview[1];
    				userMon.getUserOverview(userOverview);
    				retUser[0] = userOverview;
    				return retUser;
    			}
    		}
    	}
    	
    	if ((noRestrict || wildcard) &&
    	    hlpIter != null) {
		    topStruct = new TopStruct();
		    nrOfResults = hlpColl.size();
		    if (nrOfResults > maxResults) {
		    	nrOfResults = maxResults;
		    }
	        switch (criterion) {
		        case 0: 
		        	topUserGrossTime = new TopList(nrOfResults, 0L);
		            break;
		        case 3: 
		        	topUserCallNum = new TopList(nrOfResults, 1L);
		            break;
		        case 4: 
		        	topUserAccGrossTime = new TopList(nrOfResults, 0L);
		            break;
                default: 
                	return null;
	        }
	    	
	    	while (hlpIter.hasNext()) {
	    		userMon = (CondensedUser) hlpIter.next();
	    		if(userMon.userAccNr == 0) {
	    			continue;
	    		}
	    		userMon.getUserOverview(userOverview);
	    		
	    	    topStruct.obj = userOverview;
	    	    topStruct.objName = userOverview.userName;
	        	
	            switch (criterion) {
		        case 0: 
		        	topStruct.value = userOverview.userAvgTime;
		            retTopStruct = topUserGrossTime.insertElem(topStruct);
		            break;
		        case 3: 
		        	topStruct.value = userOverview.userAccNr;
		            retTopStruct = topUserCallNum.insertElem(topStruct);
		            break;
		        case 4: 
		        	topStruct.value = userOverview.userAccTime;
		            retTopStruct = topUserAccGrossTime.insertElem(topStruct);
		            break;
	           default: break;
	            }
	            if (retTopStruct != null) { 
	            	if (retTopStruct.obj == null) {
	            		userOverview = new UserOverview();	
	            	} else {
	            		userOverview = (UserOverview) retTopStruct.obj;	
	            	}
	            }
	    	}
	    	switch (criterion) {
		        case 0: 
		        	objs = topUserGrossTime.searchElems(null, nrOfResults);
		            break;
		        case 3: 
		        	objs = topUserCallNum.searchElems(null, nrOfResults);
		            break;
		        case 4: 
		        	objs = topUserAccGrossTime.searchElems(null, nrOfResults);
		            break;
                default: break;
	    	}
	    	return buildUserOverview(objs);
    	}
    	return null;
    }
    
    
    /**
     * Returns a collection of objects of type CondensedUser according to a given name restriction.
     * 
     * @param namePattern   pattern which should restrict the result
     * @param noRestrict    flag if no restriction is wished
     * @param wildcard      flag if wildcard version is wished
     * @return collection of objects of type CondensedUser
     */
    private static Collection getUserCollection(String namePattern, boolean noRestrict, boolean wildcard, RtCondensedData data) {
    	SortedMap hlpMap = null;
    	Collection hlpColl = null;
    	String namePrefix = null;
    	String nameUpperValue = null;
    	
    	if (data.userByName == null) {
    		return null;
    	}
    	
    	if (noRestrict) {
    		hlpColl = data.userByName.values();
    	}
    	else if (wildcard) {
    		namePrefix = namePattern.substring(0, namePattern.length() - 1);
    		nameUpperValue = upperValue(namePrefix);
    		
    		if (nameUpperValue != null) {
    			hlpMap = data.userByName.subMap(namePrefix, nameUpperValue);
    		}
    		else {
    			hlpMap = data.userByName.tailMap(namePrefix);
    		}
    		
    		if (hlpMap != null) {
    			hlpColl = hlpMap.values();
    		}
    	}
    	return hlpColl;
    }

    /**
     * Build array of UserOverview from array of objects containing UserOverview.
     * 
     * @param userArr array of objects
     * @return array of UserOverview
     */
    private static UserOverview[] buildUserOverview(Object[] userArr) {
        UserOverview[] resultUsers = null;
        int nrOfRequests = 0;
    	int cnter = 0;
    	if (userArr == null || userArr.length == 0) {
    		return null;
    	}
    	else {
    		nrOfRequests = userArr.length;
    		resultUsers = new UserOverview[nrOfRequests];
    		
    		while (cnter < nrOfRequests) {
    			resultUsers[cnter] = (UserOverview) userArr[cnter];
    			cnter++;
    		}
    	}
    	return resultUsers;
    }
    
    
    /**
     * Returns the condensed data on users restricted by the specified name pattern.
     *
     * @param namePattern restriction on the result by user name, null or * for no restriction
     * @param maxResults restriction on the result size
     * @return array of users
     */
    protected static UserOverview[] getUsers(String namePattern, int maxResults) {
    	if (!condensedData.isCurrent()) {
            condensedData.delete();
    	}
    	RtCondensedData data = (RtCondensedData) condensedData.map();
        Collection hlpColl = null;
        Iterator hlpIter = null;
    	CondensedUser userMon = null;
	    UserOverview userOverview = null;
	    UserOverview[] retUsers;
    	UserOverview[] retUser;
	    ArrayList allUsers;
        boolean noRestrict = (namePattern == null || namePattern.compareTo("*") == 0); 
        boolean wildcard = (namePattern != null && namePattern.endsWith("*"));
    	int nrOfResults = 0;
    	
    	if (data.userByName == null) {
    		return null;
    	}
    	if (maxResults < 1) {
    		return null;
    	}
    	
    	if (noRestrict || wildcard) {
    		hlpColl = getUserCollection(namePattern, noRestrict, wildcard, data);
    		if (hlpColl != null) {
    			hlpIter = hlpColl.iterator();
    		}
    	} else {
    		userMon = (CondensedUser) data.userByName.get(namePattern);
    		if (userMon != null) {
    			if (userMon.userAccNr > 0) {
    				userOverview = new UserOverview();
    				retUser = new UserOverview[1];
    				userMon.getUserOverview(userOverview);
    				retUser[0] = userOverview;
    				return retUser;
    			}
    		}
    	}
    	if ((noRestrict || wildcard) &&
        	hlpIter != null) {
	        nrOfResults = hlpColl.size();
	        if (nrOfResults > maxResults) {
	    	    nrOfResults = maxResults;
	        }
	    	// Unlike getComponents, maxResults is used only as the initial capacity here. Every
	    	// user with calls is returned.
	    	allUsers = new ArrayList(nrOfResults);
	    	while (hlpIter.hasNext()) {
	    		userMon = (CondensedUser) hlpIter.next();
	    		if(userMon.userAccNr == 0) {
	    			continue;
	    		}
	    		userOverview = new UserOverview();
	    		userMon.getUserOverview(userOverview);
	    		allUsers.add(userOverview);
	        	}
	    	if (allUsers.size() > 0) {
	    		retUsers = new UserOverview[allUsers.size()];
	    		retUsers = (UserOverview[]) allUsers.toArray(retUsers);
	    		return retUsers;
	    	}
    	}
    	return null;
    }

    /**
     * Returns the condensed data on requests data, which are ordered by the specified criterion.
     *
     * 0 - top requests by time, 2 - by out-data, 5 - by CPU time,
     * 7 - by allocated memory, 9 - by transferred bytes
     *
     * @param retOverview  0: no overview data, 1: with overview data
     * @param criterion  the discriminator for the return order
     * @param partnerDataRetType     determines, if partner application data are collected too
     * @param namePattern restriction on the result by name, null or * for no restriction
     * @param maxResults restriction on the result size
     * @return array of requests
     */
    protected static RequestOverview[] getTopRequests(int retOverview, int criterion, int partnerDataRetType, String namePattern, int maxResults) {
    	if (!condensedData.isCurrent()) {
    		condensedData.delete();
    	}
    	RtCondensedData data = (RtCondensedData) condensedData.map();
    	
        Object[] objs;
        
        // retOverview 0 asks for no overview data, so nothing is built.
        if (retOverview == 0 || maxResults < 1) return null;
        switch (criterion) {
            case 0: 
            	if(data.topReqTime == null) return null;
                objs = data.topReqTime.searchElems(namePattern, maxResults);
                return buildRequestOverview(retOverview, partnerDataRetType, objs);
                
            case 2: 
            	if(data.topReqOutData == null) return null;
            	objs = data.topReqOutData.searchElems(namePattern, maxResults);
                return buildRequestOverview(retOverview, partnerDataRetType, objs);
                
            case 5: 
            	if(data.topReqCpuTime == null) return null;
            	objs = data.topReqCpuTime.searchElems(namePattern, maxResults);
                return buildRequestOverview(retOverview, partnerDataRetType, objs);
                
            case 7: 
            	if(data.topReqAllocMem == null) return null;
            	objs = data.topReqAllocMem.searchElems(namePattern, maxResults);
                return buildRequestOverview(retOverview, partnerDataRetType, objs);
                
            case 9: 
            	if(data.topReqTransferBytes == null) return null;
            	objs = data.topReqTransferBytes.searchElems(namePattern, maxResults);
            	return buildRequestOverview(retOverview, partnerDataRetType, objs);
                
            default:
                return null;
        }
    }

    /**
     * Returns the condensed data on requests data, which are ordered by time.
     *
     * @param retOverview  0: no overview data, 1: with overview data
     * @param partnerDataRetType     determines, if partner application data are collected too
     * @param namePattern restriction on the result by name, null or * for no restriction
     * @param maxResults restriction on the result size
     * @return array of requests
     */
    protected static RequestOverview[] getRequests(int retOverview, int partnerDataRetType, String namePattern, int maxResults) {
    	if (!condensedData.isCurrent()) {
    		condensedData.delete();
    	}
    	RtCondensedData data = (RtCondensedData) condensedData.map();
    	
        Object[] objs;

        if (retOverview == 0 || maxResults < 1) return null;
        if(data.topReqTime == null) return null;
        objs = data.topReqTime.searchElems(namePattern, maxResults);
        return buildRequestOverview(retOverview, partnerDataRetType, objs);
    }
    
    protected static RequestOverview getSingleRequest(int retOverview, int partnerDataRetType, final String guid) {
    	if (guid == null) return null;
    	final JarmCollectedData data = (JarmCollectedData) req_domain.getMappableSharedClosure(guid).map();
        if (data == null) return null;
        return data.getRequestOverview(retOverview, partnerDataRetType, 0);
    }

    private static RequestOverview[] buildRequestOverview(int retOverview, int partnerDataRetType, final Object[] reqArr) {
    	if (reqArr == null) return null;
    	final int nrOfRequests = reqArr.length;
    	final RequestOverview[] resultReqs = new RequestOverview[nrOfRequests];
        
        for (int i=0; i<nrOfRequests; ++i) {
            // Each entry is a request closure name from a top list. The mapped data is not checked
            // for null, so the list entries must only refer to closures that still exist.
            final JarmCollectedData data = (JarmCollectedData) req_domain.getMappableSharedClosure((String) reqArr[i]).map();
            resultReqs[i] = data.getRequestOverview(retOverview, partnerDataRetType, 0);
        }
        return resultReqs;
    }

    
    /**
     * Resets JARM shared data.
     * 
     * @param criterion  which JARM data should be reset
     */
    protected static void resetCondensedData(int criterion) {
    	// A full reset also empties the ready list, so requests already queued are not condensed
    	// into the freshly reset data.
    	if (criterion == 0) {
    		/* the list of ready requests is reset too */
    		ReadyRequestList.resetList();
    	}
    	
        Boolean flag;
        do {
            if (!condensedData.isCurrent()) {
                // Not yet initialized or existing.
                condensedData.delete();
            }

            final RtCondensedData data = (RtCondensedData) condensedData.copy();
            resetData(data, criterion);

            // Same optimistic publish as in condenseData: if the closure changed after the copy,
            // the reset is repeated on a fresh copy.
            flag = (Boolean) condensingLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] arguments) {
                    try {
                    	if (condensedData.isCurrent()) {
                            condensedData.create(data);
                            LogWriter.logWriteInfo(2, 4);
                            return Boolean.TRUE;
                        }
                    } catch (NotShareableException nse) {
                        LogWriter.trcWriteError("DataCondenser.resetCondensedData()", 0,
                        						"Condensing data is not shareable!");
                        LogWriter.trcStackTrace("DataCondenser.resetCondensedData()", nse.getMessage(), nse);
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            });
    	} while (!flag);
    }
     
    /*----------------------------------------------------------------*
     * Helper methods for reset.
     *----------------------------------------------------------------*/
    
    /**
     * Reset of JARM shared data items.
     * 
     * @param data    overall container for JARM data with condensed data etc
     * @param criterion  which JARM data should be reset (0: all, 1: requests, 2: components, 3: users)
     */
    private static void resetData(RtCondensedData data, int criterion) {
        long resetTS = System.currentTimeMillis();
        
        // The cases are ordered so that criterion 0 falls through user, component and request
        // resets in turn, while 3, 2 and 1 each stop after their own part.
        switch (criterion) {
			case 0:
			case 3: 
			    /* reset of user data; a full reset falls through to the cases below */
				data.userByName = null;
				data.reqAccUserNr = 0;
				data.resetUserTS = resetTS;
			    if (criterion == 3) {
			        break;
			    }

			// The components are removed through the values view, which empties compByName itself.
			// The map object is kept, so lookups after a component reset find an empty map rather
			// than null.
			case 2: 
                /* reset of component data; a full reset falls through to the case below */
				Collection hlpColl = null;
				Iterator hlpIter = null;
				hlpColl = getCompCollection(null,true,false,data);
				if (hlpColl != null) {
					hlpIter = hlpColl.iterator();
					if (hlpIter != null) {
						while (hlpIter.hasNext()) {
							hlpIter.next();
							hlpIter.remove();
						}
						data.compNum = 0;
					}
				}
				data.resetCompTS = resetTS;
			    if (criterion == 2) {
			        break;
			    }

			case 1: 
 			   /* reset of request data */ 
				resetReqData(data);
				VmThreadController.resetVmThreadOverview();
				data.resetReqTS = resetTS;
				data.top_req_size = 0;
				break;

			default:
				break;
        } 
        // Only a full reset removes raw request closures. Descriptions and specific properties are
        // removed for a full or a component reset, never for a request or user reset alone.
        if (criterion == 0) {
            cleanupSharedMemory(true, true);
        } else {
            cleanupSharedMemory((criterion == 2), false);
        }
    }

    /**
     * Resets the condensed request data and removes the referenced request records.
     *
     * @param data    overall container for JARM data with condensed data etc
     */
    private static void resetReqData(RtCondensedData data) {
        /* Remove all shared data items for stored request transmission records. */
        if (data.topReqTime != null) {
        	removeSharedData(data.topReqTime);
    		data.topReqTime.resetAll(RtConfig.data.initNrReqTops);
    	}
    	if (data.topReqOutData != null) {
    		removeSharedData(data.topReqOutData);
    		data.topReqOutData.resetAll(RtConfig.data.initNrReqTops);
    	}
    	if (data.topReqCpuTime != null) {
    		removeSharedData(data.topReqCpuTime);
    		data.topReqCpuTime.resetAll(RtConfig.data.initNrReqTops);
    	}
    	if (data.topReqAllocMem != null) {
    		removeSharedData(data.topReqAllocMem);
    		data.topReqAllocMem.resetAll(RtConfig.data.initNrReqTops);
    	}
    	if (data.topReqTransferBytes != null) {
    		removeSharedData(data.topReqTransferBytes);
    		data.topReqTransferBytes.resetAll(RtConfig.data.initNrReqTops);
    	}
    		
    	data.reqCompLevelDetail = 0;
    	data.reqCompLevelMedium = 0;
    	data.reqCompLevelBasic = 0;
    		
    	data.reqAccOutData = 0;
    	data.reqAccInData = 0;
    	data.reqAccOutDataFilled = 0;
    	data.reqAccInDataFilled = 0;

    	data.reqAccTime = 0;
    	data.reqAccComp = 0;
    	data.reqAccStatusEndForced = 0;
    	data.reqAccStatusCompNotClosed = 0;
    	data.reqAccStatusOk = 0;
    	data.reqAccNr = 0;
    		
    	data.reqAccTransferBytes = 0;
    	data.reqAccAllocMem = 0;
    	data.reqAccCpuTime = 0;
    }
    
    /**    
     * Remove shared data (for request transmission records).
     * 
     * @param list     top list with reference items on shared data for request transmission records
     */
    private static void removeSharedData(TopList list) {
        int i = 0;
        TopStruct currElem;
        // getElem is called with increasing indexes until it returns null; the list entries hold
        // closure names as their objects.
        while((currElem = list.getElem(i++)) != null) {
            String refName = (String) currElem.obj;
            req_domain.getMappableSharedClosure(refName).delete();
        }
    }
    
    
    /*----------------------------------------------------------------*
     * Methods for additional data service for component description.
     *----------------------------------------------------------------*/
    
    /**    
     * Inserts component description into shared memory.
     * 
     * @param compname     name of components, which description has to be stored
     * @param description  description string
     */
    protected static void setCompDescription(String compname, final String description) {
        // Slashes are escaped because component names serve as closure names; every accessor must
        // apply the same replacement to find the entry.
        if(compname.indexOf('/') > -1){
            compname = compname.replaceAll("/", ESC_SLASH);
        }
        MappableSharedClosure descrClosure = cmp_domain.getMappableSharedClosure(compname);
        try {
            descrClosure.create(description);
        } catch (NotShareableException nse) {
            LogWriter.trcStackTrace("DataCondenser.setCompDescription()", nse.getMessage(), nse);
        }
    }

    /**    
     * Gets component description from shared memory.
     * 
     * @param compname     name of components, which description has to be returned
     * @return description string
     */
    protected static String getCompDescription(String compname) {
        if(compname.indexOf('/') > -1){
            compname = compname.replaceAll("/", ESC_SLASH);
        }
        return (String) cmp_domain.getMappableSharedClosure(compname).map();
    }
    
    /*----------------------------------------------------------------*
     * Methods for specific component data retrieval and condensation.
     *----------------------------------------------------------------*/
    
    /**
     * Sets the specific properties reference into shared memory.
     * 
     * @param compname  name of component, which specific data (impl of the ICompProperties) have to be retrieved by.
     * @param props     the implementation of the ICompProperties
     */
    protected static void setSpecificProperties(String compname, final ICompProperties props){
        final String name;
        if(compname.indexOf('/') > -1){
            name = compname.replaceAll("/", ESC_SLASH);
        } else {
            name = compname;
        }
        // The per-component lock serializes this create with condenseData's copy-update-create
        // cycle on the same closure.
        SharedLock lock = prop_domain.getSharedLock(name);
        lock.executeLocked(new Runnable(){
            public void run(){
                try {
                    prop_domain.getMappableSharedClosure(name).create(props);
                } catch (NotShareableException nse) {
                    LogWriter.logWriteError(0, 5);
                    LogWriter.logWriteError(0, 6, name);
                }
            }
        });
    }

    /**
     * Gets the raw names and values from the specific properties implementation.
     * 
     * @param compname  name of component, which specific data (impl of the ICompProperties) have to be retrieved by.
     * @param dataSingle name of the application data
     * @return Java collection type of Properties
     */
    protected static Properties getDataSingle(String compname, Serializable dataSingle){
        if(compname.indexOf('/') > -1){
            compname = compname.replaceAll("/", ESC_SLASH);
        }
        Object impl = prop_domain.getMappableSharedClosure(compname).map();
        if(impl != null){
            return ((ICompProperties)impl).getDataSingle(dataSingle);
        } else {
            return null;
        }
    }
    
    /**
     * Gets the condensed names and values from the specific properties implementation.
     * 
     * @param compname  name of component, which specific data (impl of the ICompProperties) have to be retrieved by.
     * @param dataCondensed name of the application data according to the collecting level of specified for the current request
     * @return Java collection of names and values
     */
    protected static Properties getDataCondensed(String compname, Serializable dataCondensed){
        if(compname.indexOf('/') > -1){
            compname = compname.replaceAll("/", ESC_SLASH);
        }
        Object impl = prop_domain.getMappableSharedClosure(compname).map();
        if(impl != null){
            return ((ICompProperties)impl).getDataCondensed(dataCondensed);
        } else {
            return null;
        }
    }

    
    /**
     * Gets the flag, if an ICompProperties reference is available for the component.
     * 
     * @param compname  name of component, which specific properties implementation reference is checked for
     * @return is a specific properties reference registered for the component ?
     */
    protected static boolean isSecificPropsImplAvailable(String compname){
        if(compname.indexOf('/') > -1){
            compname = compname.replaceAll("/", ESC_SLASH);
        }
        if (prop_domain.getMappableSharedClosure(compname).map() == null) {
        	return false;
        } else {
        	return true;
        }
    }

    /**
     * Condenses request specific data with the condensed data contained in the specific properties implementation.
     * 
     * @param compname  name of component, which specific data (impl of the ICompProperties) have to be retrieved by.
     * @param dataSingle name of specific application data for transmission
     * @param dataCondensed name of condensed application data contributed by the specific component
     * @return result of the condensation, or null if no implementation is registered
     */
    protected static Serializable condenseData(String compname, Serializable dataSingle, Serializable dataCondensed){
        final String name;
        
        if(compname.indexOf('/') > -1){
            name = compname.replaceAll("/", ESC_SLASH);
        } else {
            name = compname;
        }
        SharedLock lock = prop_domain.getSharedLock(name);
        // The properties object is copied, updated and recreated under the per-component lock, so
        // concurrent condensations for the same component cannot lose each other's updates.
        return (Serializable) lock.executeLockedWithResult(new SharedLock.RunnableWithResult(new Object[] {dataSingle, dataCondensed}){
            public Object run(Object[] arguments){
                MappableSharedClosure implClosure = prop_domain.getMappableSharedClosure(name);
                Object result = null;
                ICompProperties impl = (ICompProperties) implClosure.copy();
                if(impl != null){
                    result = impl.condenseData((Serializable)arguments[0],(Serializable)arguments[1]);
                    try {
                        implClosure.create(impl);
                    } catch (NotShareableException nse) {
                        LogWriter.logWriteError(0, 5);
                    }
                    return result;
                } else {
                	return null;
                }
            }
        });
    }

    
    /**
     * Removes JARM items from shared memory.
     *
     * @param removeCompData   flag if the component data should be removed
     * @param removeRawReqs    flag if the unprocessed request data should be removed
     */
    private static void cleanupSharedMemory(boolean removeCompData, boolean removeRawReqs) {
    	SharedClosureTableInfo tableInfo = SharedClosureTableInfo.get();
    	SharedClosureInfo[] closures = tableInfo.getSharedClosureInfo();
    	
    	for(int i = 0; i < closures.length; i++){
    		if (removeCompData &&
    		    closures[i].getDomainName().equals("/vmc/jarm/cmp_descriptions")) {
    			cmp_domain.getMappableSharedClosure(closures[i].getName()).delete();
    		} else if (removeCompData &&
    				   closures[i].getDomainName().equals("/vmc/jarm/specific_props")) {
    			prop_domain.getMappableSharedClosure(closures[i].getName()).delete();
    	    } else if (removeRawReqs &&
    				   closures[i].getDomainName().equals("/vmc/jarm/requests") &&
    				   !closures[i].getName().equals("READY_REQUEST_LIST")) {
    			req_domain.getMappableSharedClosure(closures[i].getName()).delete();
    		}
    	}
    }
}
