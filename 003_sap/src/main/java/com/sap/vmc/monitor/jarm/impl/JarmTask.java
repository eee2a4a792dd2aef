/*
 * Tracks one monitored request on a thread from its start to its end. The constructor decides from
 * configuration and the data recipients whether to monitor and trace, then privStartRequest
 * creates the JarmRequest and registers the request with the thread's JarmThread. While status is
 * 1, component calls build a doubly linked list of JarmComponent records sampled from sysMeasure
 * and mirror each step into the JarmThread, and endRequest hands the totals to JarmRequest. Once
 * status leaves 1, public calls at most log a single instrumentation warning and return a neutral
 * value. Recipient fields are filled for each checkTrace run and emptied again by checkTrace or
 * provideTraceData.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.cms.admin.CMSControllerFactory;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.IMonitor;
import com.sap.vmc.monitor.jarm.IPerfMeasurement;
import com.sap.vmc.monitor.jarm.PerfMeasurementStruct;
import com.sap.vmc.monitor.jarm.RequestOverview;

import java.io.Serializable;
import java.util.Vector;

public class JarmTask implements IMonitor {
    /**
     * Shared measurement source for every task; it supplies all samples except the start values of
     * a request whose caller passes both measurement objects, so it must be set before tasks are
     * created or components are used.
     */
    public static IPerfMeasurement sysMeasure;

    // --- general variables
    protected String reqNameLocal;
    /**
     * Life cycle marker read by every public method: 0 until privStartRequest runs (it stays 0
     * when monitoring is off), 1 while the request is active, 2 after endRequest, and 4 when freed
     * or ended by a newer task on the same thread.
     */
    protected int status;
    /**
     * Created in privStartRequest and set to null by freeTask; methods reach it only while status
     * is 1.
     */
    protected JarmRequest jarmRequest;

    // --- instrumentation
    private int taskEndStatus;
    /**
     * Raw constructor arguments kept before any null-to-blank substitution, because checkTrace at
     * the start of a request runs before jarmRequest exists and needs the unchanged names.
     */
    private String origUserName, origReqName;

    // --- trace data recipient information
    private int recipTypeCount;
    /**
     * Recipient types already accepted in the current end-of-request checkTrace run: the first is
     * kept in recipType, and recipTypeArr is created only once a second type arrives, so a single
     * recipient needs no array.
     */
    private int recipType;
    private int[] recipTypeArr;

    // --- tasks
    private boolean forceTrace;
    /**
     * Stays null when the constructor decides not to monitor; that is safe only because status
     * then stays 0 and no method reaches it.
     */
    private JarmThread jarmThread;

    // --- components
    private boolean compPropSwitchOn;
    /**
     * Highest component level that is recorded; the level-taking overloads drop calls whose level
     * is above it, and it can change only before the first component starts.
     */
    private int compMonitorLevel;

    /**
     * One flag shared by all methods, so after the request ends only the first late call logs a
     * warning, whichever method it is.
     */
    private boolean reqEndOutput;    // used for output warning only once per request

    /**
     * Number of components in the linked list; the list walks in compFillNetValues,
     * getExpensiveComps and getCompOverview follow succ exactly this many times, so it must equal
     * the list length.
     */
    protected int compCount;
    /**
     * Head of the list, which grows only at lastCompElem; currCompElem moves through it as
     * components end.
     */
    protected JarmComponent firstCompElem;
    private JarmComponent lastCompElem;
    private JarmComponent currCompElem;
    /**
     * Tail of a separate chain, linked through nextMainComp, of the components whose
     * startComponent returned 0.
     */
    private JarmComponent lastMainComp;

    /**
     * Set of recipients for one checkTrace or provideTraceData run: the first three sit in recip_1
     * to recip_3 and any further ones in recipVector at indexes 0 to recipCount - 4.
     */
    protected int recipCount;
    protected IJarmDataRecipient recip_1, recip_2, recip_3;
    /**
     * Holds recipients beyond the third; the loops that use it run from index recipCount - 4 down
     * to 0, so elements can be removed without shifting the ones still to come.
     */
    protected Vector recipVector;

//---------------------------------------------------------------------------------------------
// Task object constructor
//---------------------------------------------------------------------------------------------
    protected JarmTask(String userName, String reqName, IPerfMeasurement perfMeasurement,
                    PerfMeasurementStruct perfMeasurementValues, Thread myThreadParam, JarmThread applThreadParam) {

        // Trace data type chosen by the recipients; it stays 0 when none of the three trace
        // triggers is on.
        int startTrace = 0;

        origUserName = userName;
        origReqName = reqName;

        // Only the local copy is blanked; origReqName keeps the null for the checkTrace call
        // below.
        if (reqName == null) {
            reqName = " ";
        }

        // Recipients are consulted when tracing is configured on or either external controller
        // wants tracing; checkTrace also sets forceTrace as a side effect.
        if (RtConfig.data.initTraceSwitch == 1
          || CMSControllerFactory.getInstance().isEnabled()
          || E2EControllerFactory.getInstance().beTraced()) {
            startTrace = checkTrace(true, 0);
        }

        // A request is monitored when the monitor switch is on, or when a recipient forced tracing
        // and a trace type was found. Example: monitor switch 0, forceTrace true, startTrace 1
        // enters; forceTrace true with startTrace 0 does not, and status then stays 0.
        if (RtConfig.data.initMonitorSwitch == 1 ||
            (forceTrace && startTrace != 0)) {   // always, if forced, trace data output must be provided

            // With no JarmThread for this thread yet, one is created and stored in the static
            // threadInfo map under the thread, so later tasks on the same thread can be handed it.
            if (applThreadParam == null) {         // first Task in thread with no JarmThread object
                jarmThread = new JarmThread();
                JarmThread.threadInfo.put(myThreadParam, jarmThread);
                jarmThread.myThread = myThreadParam;

                jarmThread.threadName = myThreadParam.getName();
                if (jarmThread.threadName == null) {
                    jarmThread.threadName = " ";
                }

                // The thread's first timestamp comes from the caller's values only when both
                // measurement objects are given, matching the choice privStartRequest makes for
                // the request start.
                if (perfMeasurement == null || perfMeasurementValues == null) {
                    jarmThread.firstTaskTS = System.currentTimeMillis();
                } else {
                    jarmThread.firstTaskTS = perfMeasurementValues.currentTime;
                }

            } else {                                // request in thread with existing JarmThread object
                // Reusing the thread object means a task still active on it would overlap with
                // this one.
                jarmThread = applThreadParam;

                if (jarmThread.jarmTask != null) {   // there is a task object ...
                    // Only an active previous task (status 1) is closed: its thread-level request
                    // is ended at the current elapsed time and it is marked 4 without running its
                    // own endRequest, so later calls on it just warn.
                    switch (jarmThread.jarmTask.status) {
                        case 1: {
                            JarmTask hlpMon = jarmThread.jarmTask;
                            hlpMon.jarmThread.endRequest(sysMeasure.getElapsedTime());
                            hlpMon.status = 4;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }

            // Must run before the overview below, because it sets status to 1 and registers the
            // request with jarmThread.
            privStartRequest(userName, reqName, perfMeasurement, perfMeasurementValues, startTrace);

            // Publishes the thread as active, with the same elapsed time used as both task and
            // request start.
            if (RtConfig.data.initVmThreadOverviewSwitch == 1) {

                long tmpElapsedTS = sysMeasure.getElapsedTime();
                ApplVmThreadOverviewImpl overview = new ApplVmThreadOverviewImpl();

                // ---- general
                overview.active = true;
                // Reads the thread id from a snapshot of jarmThread.myThread, which is the thread
                // given to the constructor, not necessarily the calling one.
                overview.vmIndex = VmInfo.getStateInfo().getVmIndex();
                overview.threadId = VmInfo.getThreadSnapshot(jarmThread.myThread).getNumericalThreadId();
                overview.threadName = jarmThread.threadName;
                overview.firstTaskTS = jarmThread.firstTaskTS;

                // ---- added for task
                overview.taskElapsedTS = tmpElapsedTS;

                // ---- added for request
                overview.userName = userName;
                overview.reqName = reqName;
                overview.reqTS = System.currentTimeMillis();
                overview.reqElapsedTS = tmpElapsedTS;

                VmThreadController.updateThreadState(overview);
            }
        }
    }

//---------------------------------------------------------------------------------------------
// Public methods (interface IMonitor)
//---------------------------------------------------------------------------------------------
    public void endRequest(String reqName) {
        // The one- and two-argument forms pass -1 as dataLength and 0 as retOverview, the same
        // defaults used elsewhere for an unknown length.
        endRequest(0, reqName, -1);
    }

    public void endRequest(String reqName, int dataLength) {
        endRequest(0, reqName, dataLength);
    }

    public RequestOverview endRequest(int retOverview, String reqName) {
        return endRequest(retOverview, reqName, -1);
    }

    /**
     * Ends the active request: checks the calling thread, takes a final sample, closes open
     * components, marks the task ended, updates the thread data and asks JarmRequest to build the
     * result, which is returned to the caller. Returns null when the call is rejected or the
     * request has already ended.
     */
    public RequestOverview endRequest(int retOverview, String reqName, int dataLength) {
        RequestOverview reqOverview;

        // Only status 1 does any work; 0, 2 and 4 all fall to the warning branch.
        switch (status) {

            case 1: {

                // --------------------------------------------------------------------------
                if (reqName == null) {
                    reqName = " ";
                }

                // With instrumentation checking on, a call from a thread other than the one owning
                // the request is rejected and the request stays active.
                if (RtConfig.data.initInstrCheck == 1) {
                    Thread locThread = Thread.currentThread();

                    if (locThread != jarmThread.myThread) {
                        LogWriter.trcWriteError("JarmTask.endRequest()", 0,
                                         "Instrumentation Error: endRequest() in thread " + locThread.getName() +
                                         " but request object in thread " + jarmThread.threadName,
                                         "Request name: " + reqNameLocal + " endRequest name: " + reqName);
                        return null;
                    }
                }

                // A mismatched name is ignored only while compCount is below initMaxReqCompLow.
                // Example: low limit 500 with 12 components and a different name returns null;
                // with 600 components the request ends anyway.
                if ((reqNameLocal.compareTo(reqName) != 0) && (compCount < RtConfig.data.initMaxReqCompLow)) {
                    return null;                // ignore endRequest() for a different request name
                }

                // --------------------------------------------------------------------------
                long currentElapsedTS;
                long currentCpuTS;
                long currentAllocMemS;
                long currentTransferBytesS;

                // All four values are sampled before the components are closed, so every closing
                // component and the request share the same end point.
                currentElapsedTS = sysMeasure.getElapsedTime();
                currentCpuTS = sysMeasure.getCpuTime();
                currentAllocMemS = sysMeasure.getAllocatedMemory();
                currentTransferBytesS = sysMeasure.getTransferedIO();

                // --------------------------------------------------------------------------
                boolean reqComplete;

                // reqComplete is false when the component list reports it could not end cleanly;
                // with no components the request counts as complete.
                if (firstCompElem != null) {
                    reqComplete = firstCompElem.endRequest();  
                } else {
                    reqComplete = true;
                }

                // --------------------------------------------------------------------------
                status = 2;

                // --------------------------------------------------------------------------
                if (RtConfig.data.initVmThreadOverviewSwitch == 1) {
                    // Sent after status becomes 2 to publish the thread as no longer running this
                    // request; active is not set here, unlike the start overview.
                    ApplVmThreadOverviewImpl overview = new ApplVmThreadOverviewImpl();

                    // ---- general (task & request fields stay unset)
                    overview.vmIndex = VmInfo.getStateInfo().getVmIndex();
                    overview.threadId = VmInfo.getThreadSnapshot(jarmThread.myThread).getNumericalThreadId();
                    overview.threadName = jarmThread.threadName;
                    overview.firstTaskTS = jarmThread.firstTaskTS;

                    VmThreadController.updateThreadState(overview);
                }

                // Ends the thread-level request at the same elapsed time used for the request
                // totals.
                jarmThread.endRequest(currentElapsedTS);

                // ----------------------------------------------------------------------
                if (compCount >= RtConfig.data.initMaxReqCompHigh) {
                    // Precedence: the high component limit gives 3, the low limit 2, open
                    // components 1, otherwise 0. Example: low 500 and high 1000 with 700
                    // components gives 2 even if all components were closed.
                    taskEndStatus = 3;
                } else if (compCount >= RtConfig.data.initMaxReqCompLow) {
                    taskEndStatus = 2;
                } else {
                    if (reqComplete == false) {
                        taskEndStatus = 1;
                    } else {
                        taskEndStatus = 0;
                    }
                }

                // -----------------------------------------------------------------------------
                if (RtConfig.data.initInstrCheck == 1 &&
                    (taskEndStatus == 3 ||
                     taskEndStatus == 2)) {

                    // Reached for end status 2 or 3, which covers the forced end that
                    // privStartComponent triggers at the high limit.
                    LogWriter.trcWriteWarning("JarmTask.endRequest()", 1,
                                     "Instrumentation Warning: endRequest() issued  because the number of components was too high.", 
                                     "Request name: " + reqNameLocal + " endRequest " + "name: " + reqName);
                }

                // -----------------------------------------------------------------------------
                reqOverview = jarmRequest.endRequest(retOverview, taskEndStatus, dataLength, compCount, 
                                                     currentElapsedTS, currentCpuTS, currentAllocMemS, currentTransferBytesS, 
                                                     compMonitorLevel);

                // The overview from JarmRequest is returned unchanged; retOverview only tells
                // JarmRequest what to return.
                return reqOverview;
                // --------------------------------------------------------------------------
            }

            // Covers status 0 as well, which happens when the constructor did not start
            // monitoring.
            default: {

                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.endRequest()", 1,
                                     "Instrumentation Warning: endRequest() issued, but request already ended.", 
                                     "Check instrumentation or maybe request was ended because the number of components was too high.",
                                     "Request name: " + reqNameLocal + " endRequest name: " + reqName);
                }
                return null;
            }
        }
    }

    /**
     * Without a level the component is always recorded; the level-taking overload drops levels
     * above compMonitorLevel first. The boolean false marks the component as not foreign.
     */
    public void startComponent(String compName) {
        if (compName == null) {
            compName = " ";
        }
        privStartComponent(compName, false);
    }

    /**
     * Example: compMonitorLevel 2 records levels 0 to 2 and silently drops level 3, with no
     * warning even after the request has ended.
     */
    public void startComponent(int compLevel, String compName) {
        if (compLevel > compMonitorLevel) return;   // check if component is monitored
        if (compName == null) {
            compName = " ";
        }
        privStartComponent(compName, false);
    }

    /**
     * Each endComponent overload blanks a null name and passes -1 for an unknown data length or
     * null for no properties, then delegates to privEndComponent.
     */
    public void endComponent(String compName) {
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, -1, null);
    }

    public void endComponent(String compName, int dataLength) {
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, dataLength, null);
    }

    public void endComponent(String compName, Serializable compProps) {
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, -1, compProps);
    }

    public void endComponent(String compName, int dataLength, Serializable compProps) {
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, dataLength, compProps);
    }

    /**
     * The level check must match the one used at start time; if a component was started at a level
     * that is now dropped, its end is skipped too, and vice versa.
     */
    public void endComponent(int compLevel, String compName) {
        if (compLevel > compMonitorLevel) return;   // check if component is monitored
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, -1, null);
    }

    public void endComponent(int compLevel, String compName, int dataLength) {
        if (compLevel > compMonitorLevel) return;   // check if component is monitored
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, dataLength, null);
    }

    public void endComponent(int compLevel, String compName, Serializable compProps) {
        if (compLevel > compMonitorLevel) return;   // check if component is monitored
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, -1, compProps);
    }

    public void endComponent(int compLevel, String compName, int dataLength, Serializable compProps) {
        if (compLevel > compMonitorLevel) return;   // check if component is monitored
        if (compName == null) {
            compName = " ";
        }
        privEndComponent(compName, dataLength, compProps);
    }

    /**
     * Records a named action against a component. Null arguments are blanked for logging and for
     * the thread record, and the request must be active.
     */
    public void compAction(String compName, String action) {
        String hlpCompName;
        String hlpAction;

        if (compName != null) {
            hlpCompName = compName;
        } else {
            hlpCompName = " ";
        }

        if (action != null) {
            hlpAction = action;
        } else {
            hlpAction = " ";
        }

        // Same status handling as the other public methods: only status 1 records anything.
        switch (status) {

            case 1: {
                if (RtConfig.data.initInstrCheck == 1) {
                    
                    Thread locThread = Thread.currentThread();
                    if (locThread != jarmThread.myThread) {

                        LogWriter.trcWriteError("JarmTask.compAction()", 0,
                                       "Instrumentation Error: compAction() in thread " + locThread.getName() +
                                       " but request object in thread " + jarmThread.threadName,
                                       "Request name: " + reqNameLocal + " Component name: " + hlpCompName + " Action: " + hlpAction);
                        return;
                    }
                }

                // The thread keeps every action regardless of trace type.
                jarmThread.compAction(hlpCompName, hlpAction); // save name and action for every component

                // Only trace type 2 stores actions per component: a component found by name from
                // the current one gets the action, otherwise the current component does. The raw
                // arguments are passed here, not the blanked ones.
                if (jarmRequest.traceDataType == 2 && currCompElem != null) {
                    // find component 
                    JarmComponent actCompElem = currCompElem.findComponent(hlpCompName); 
                    if(actCompElem != null){
                      actCompElem.addAction(compName,action);
                    } else{
                      // put it to current component
                      currCompElem.addAction(compName,action);
                    }            
                }
                break;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.compAction()", 1,
                                     "Instrumentation Warning: compAction() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + " because the number of components was too high.",
                                     "Request name: " + reqNameLocal + " Component name: " + hlpCompName + " Action: " + hlpAction);
                }
                break;
            }
        }
    }


    /**
     * Drops actions above the monitored level before any status check, so these calls never
     * produce a warning.
     */
    public void compAction(int compLevel, String compName, String action) {
        if (compLevel > compMonitorLevel) return;   // check if component is monitored
        compAction(compName,action);
    }

    /**
     * True only while status is 1; all other states return false and may log the shared one-time
     * warning.
     */
    public boolean isJarmActiveForRequest() {
        switch (status) {
            case 1: {
                return true;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.isJarmActiveForRequest()", 1,
                                     "Instrumentation Warning: isJarmActiveForRequest() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                                     "Request name: " + reqNameLocal);
                }
                return false;
            }
        }
    }

    /**
     * Reports whether JarmRequest has monitoring on, which can differ from the trace decision.
     */
    public boolean getMonitorSwitch() {	
	
        switch (status) {
            case 1: {
                return jarmRequest.monitorIsOn;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.getMonitorSwitch()", 1,
                                     "Instrumentation Warning: getMonitorSwitch() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                                     "Request name: " + reqNameLocal);
                }
                return false;
            }
        }
    }

    /**
     * Any nonzero trace data type counts as tracing on.
     */
    public boolean getTraceSwitch() {
        switch (status) {
            case 1: {
                return jarmRequest.traceDataType != 0;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.getTraceSwitch()", 1,
                                     "Instrumentation Warning: getTraceSwitch() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                                     "Request name: " + reqNameLocal);
                }
                return false;
            }
        }
    }

    /**
     * Returns -1 once the request is no longer active, a value outside the range of levels set
     * from configuration.
     */
    public int getComponentLevel() {
        switch (status) {
            case 1: {
                return compMonitorLevel;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.getComponentLevel()", 1,
                                     "Instrumentation Warning: getComponentLevel() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                                     "Request name: " + reqNameLocal);
                }
                return -1;
            }
        }
    }

    /**
     * getUser and getReqName return a single blank both for a missing name and for an ended
     * request, so callers cannot tell these cases apart.
     */
    public String getUser() {
        switch (status) {
            case 1: {
                if (jarmRequest.userName != null) {
                    return jarmRequest.userName;
                } else {
                    return " ";
                }
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.getUser()", 1,
                                     "Instrumentation Warning: getUser() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + " because the number of components was too high.",
                                     "Request name: " + reqNameLocal);
                }
                return " ";
            }
        }
    }
    
    public String getReqName() {
        switch (status) {
            case 1: {
                if (jarmRequest.reqName != null) {
                    return jarmRequest.reqName;
                } else {
                    return " ";
                }
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.getReqName()", 1,
                                     "Instrumentation Warning: getReqName() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                                     "Request name: " + reqNameLocal);
                }
                return " ";
            }
        }
    }

    public long getReqTS() {
        switch (status) {
            case 1: {
                return jarmRequest.reqTS;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.getReqTS()", 1,
                                     "Instrumentation Warning: getReqTS() issued,  but request already ended.",
                                     "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                                     "Request name: " + reqNameLocal);
                }
                return -1;
            }
        }
    }

    /**
     * Stores a user name only while active.
     */
    public void setUser(String userName) {

        switch (status) {

            case 1: {
                // The first non-null name wins; later calls are ignored once JarmRequest has a
                // user, and the thread is updated only when the request accepts the name.
                if (userName != null && jarmRequest.userName == null) {
                    jarmRequest.userName = userName;
                    jarmThread.setUser(userName);
                }
                break;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    if (userName == null) {
                        userName = " ";
                    }

                    LogWriter.trcWriteWarning("JarmTask.setUser()", 1,
                                     "Instrumentation Warning: setUser() issued,  but request already ended.",
                              "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                              "Request name: " + reqNameLocal + " User name: " + userName);
                }
                break;
            }
        }
    }

    /**
     * Stores a request description only while active.
     */
    public void setDescription(String descr) {

        switch (status) {

            case 1: {
                // Only the first description is kept; a null argument leaves the field null, so a
                // later call can still set it.
                if (jarmRequest.reqDescr == null) {
                    jarmRequest.reqDescr = descr;
                }
                break;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    if (descr == null) {
                        descr = " ";
                    }

                    LogWriter.trcWriteWarning("JarmTask.setDescription()", 1,
                                     "Instrumentation Warning: setDescription() issued,  but request already ended.",
                              "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                              "Request name: " + reqNameLocal + " Description: " + descr);
                }
                break;
            }
        }
    }

    /**
     * Changes the monitored component level only while active.
     */
    public void setComponentLevel(int compLevel) {

        switch (status) {

            case 1: {
                // The level can change only before the first component exists, so components
                // already in the list were all filtered by one level.
                if (firstCompElem == null) {
                    compMonitorLevel = compLevel;
                }
                break;
            }

            default: {
                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;

                    LogWriter.trcWriteWarning("JarmTask.setComponentLevel()", 1,
                                     "Instrumentation Warning: setComponentLevel() issued,  but request already ended.",
                              "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                              "Request name: " + reqNameLocal + " Component level: " + compLevel);
                }
                break;
            }
        }
    }

//---------------------------------------------------------------------------------------------
// Private methods (not in Interface IMonitor)
//---------------------------------------------------------------------------------------------
    private void privStartRequest(String userName, String reqName,
                                  IPerfMeasurement perfMeasurement,
                                  PerfMeasurementStruct perfMeasurementValues,
                                  int startTrace) {

        // Takes the start sample, resets the task state to active, creates the JarmRequest and
        // chooses the component level from the request's trace and monitor settings.
        long currentTS;
        long currentElapsedTS;
        long currentCpuTS;
        long currentAllocMemS;
        long currentTransferBytesS;
        IPerfMeasurement perfMeasure;

        // --------------------------------------------------------------------------
        if (perfMeasurement == null || perfMeasurementValues == null) {

            // Without both caller objects, the start sample comes from sysMeasure and the wall
            // clock.
            perfMeasure = sysMeasure;
            currentTS = System.currentTimeMillis();
            currentElapsedTS = perfMeasure.getElapsedTime();
            currentCpuTS = perfMeasure.getCpuTime();
            currentAllocMemS = perfMeasure.getAllocatedMemory();
            currentTransferBytesS = perfMeasure.getTransferedIO();

        } else {

            // With both objects, the start values come from the caller's snapshot, so the request
            // can begin at a time before this call.
            perfMeasure = perfMeasurement;
            currentTS = perfMeasurementValues.currentTime;
            currentElapsedTS = perfMeasurementValues.elapsedTime;
            currentCpuTS = perfMeasurementValues.cpuTime;
            currentAllocMemS = perfMeasurementValues.allocatedMemory;
            currentTransferBytesS = perfMeasurementValues.transferedIO;
        }

        // --------------------------------------------------------------------------
        reqNameLocal = reqName;
        // Setting status to 1 here is what lets all public methods act from now on.
        status = 1;

        // Component properties are kept only when the set switch is on; getCompOverview later
        // overwrites this field with the get switch.
        compPropSwitchOn = (RtConfig.data.initCompPropSetSwitch == 1) ? true : false;

        jarmRequest = new JarmRequest(this, userName, reqName, currentTS, currentElapsedTS, currentCpuTS, 
                                      currentAllocMemS, currentTransferBytesS, startTrace);

        // Trace type 2 raises the level to the trace level unless the monitor level is higher and
        // monitoring is on. Example: compLevel 2, traceLevel 5 gives 5 with or without monitoring;
        // compLevel 6 with monitoring gives 6; any other trace type gives compLevel.
        if (jarmRequest.traceDataType != 2) {
            compMonitorLevel = RtConfig.data.initCompLevel;
        } else if(jarmRequest.monitorIsOn){
            if (RtConfig.data.initCompLevel <= RtConfig.data.initCompTraceLevel) {
                compMonitorLevel = RtConfig.data.initCompTraceLevel;
            } else{
                compMonitorLevel = RtConfig.data.initCompLevel;
            }
        } else {
            compMonitorLevel = RtConfig.data.initCompTraceLevel;
        }

        // Registers the request with its JarmThread after jarmRequest is built, using the same
        // start elapsed time.
        jarmThread.startRequest(this, userName, reqName, currentElapsedTS);
    }

    /**
     * Appends a new component to the request's list, starts it with a fresh sample, links main
     * components, and updates the thread.
     */
    private void privStartComponent(String compName, boolean foreign) {

        int component_flag = 0;

        switch (status) {
            case 1: {

                if (RtConfig.data.initInstrCheck == 1) {
                    Thread locThread = Thread.currentThread();

                    if (locThread != jarmThread.myThread) {

                        LogWriter.trcWriteError("JarmTask.privStartComponent()", 0,
                                         "Instrumentation Error: startComponent() in thread " + locThread.getName() + " but request object in " + "thread " + jarmThread.threadName,
                                         "Request name: " + reqNameLocal + " Component name: " + compName);
                        return;
                    }
                }

                // Reaching initMaxReqCompHigh components ends the whole request instead of adding
                // one; its own name is passed, so the name check in endRequest cannot reject it.
                // The task then has status 2 and later calls only warn.
                if (compCount >= RtConfig.data.initMaxReqCompHigh) {
                    endRequest(0, reqNameLocal, -1);
                    return;
                }

                // --------------------------------------------------------------------------
                long currentTS;
                long currentElapsedTS;
                long currentCpuTS;
                long currentAllocMemS;
                long currentTransferBytesS;

                currentTS = System.currentTimeMillis();
                currentElapsedTS = sysMeasure.getElapsedTime();
                currentCpuTS = sysMeasure.getCpuTime();
                currentAllocMemS = sysMeasure.getAllocatedMemory();
                currentTransferBytesS = sysMeasure.getTransferedIO();

                // --------------------------------------------------------------------------
                compCount++;
                // The new component becomes both the list tail and the current component, which
                // privEndComponent later moves from.
                currCompElem = new JarmComponent();
                currCompElem.pred = lastCompElem;
                currCompElem.succ = null;

                // The first component is both head and tail; later ones are linked after the old
                // tail.
                if (firstCompElem == null) {
                    lastCompElem = firstCompElem = currCompElem;
                } else {
                    lastCompElem.succ = currCompElem;
                    lastCompElem = currCompElem;
                }

                // a return value of 0 marks a main component
                component_flag =
                    lastCompElem.startComponent(this, compName, foreign, currentTS, currentElapsedTS, currentCpuTS, 
                                                currentAllocMemS, currentTransferBytesS); 

                // Components started with a return of 0 are chained in start order through
                // nextMainComp, from the first to lastMainComp.
                if(component_flag == 0){
                   if(lastMainComp != null)
                     lastMainComp.nextMainComp = lastCompElem;
                   lastMainComp = lastCompElem;
                }

                // The thread is told after the component is in the list, using the same elapsed
                // time.
                jarmThread.startComponent(compName, foreign, currentElapsedTS);
                break;
            }

            default: {

                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;
                    LogWriter.trcWriteWarning("JarmTask.privStartComponent()", 1,
                                     "Instrumentation Warning: startComponent() issued," + " but request already ended.",
                              "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                              "Request name: " + reqNameLocal + " Component name: " + compName);
                }
                break;
            }
        }

    }

    /**
     * Closes the current component with a fresh sample and keeps the thread's view in step with
     * the component that is now current.
     */
    private void privEndComponent(String compName, int dataLength, Serializable compProps) {

        switch (status) {

            case 1: {
                if (RtConfig.data.initInstrCheck == 1) {
                    Thread locThread = Thread.currentThread();

                    if (locThread != jarmThread.myThread) {

                        LogWriter.trcWriteError("JarmTask.privEndComponent()", 0,
                                         "Instrumentation Error: endComponent() in thread " + locThread.getName() + " but request object in" + " thread " + jarmThread.threadName,
                                         "Request name: " + reqNameLocal + " Component name: " + compName);
                        return;
                    }
                }

                // --------------------------------------------------------------------------
                long currentElapsedTS;
                long currentCpuTS;
                long currentAllocMemS;
                long currentTransferBytesS;

                currentElapsedTS = sysMeasure.getElapsedTime();
                currentCpuTS = sysMeasure.getCpuTime();
                currentAllocMemS = sysMeasure.getAllocatedMemory();
                currentTransferBytesS = sysMeasure.getTransferedIO();

                // --------------------------------------------------------------------------
                if (compPropSwitchOn == false && compProps != null) {
                    // Properties are dropped when the switch is off, so JarmComponent never
                    // receives them.
                    compProps = null;
                }

                // --------------------------------------------------------------------------
                if (currCompElem != null) {
                    // The returned component replaces the current one. When it has a parent, the
                    // thread is switched to that parent's name, foreign flag and start time;
                    // otherwise the thread gets a blank name at the current elapsed time.
                    currCompElem = currCompElem.endComponent(compName, dataLength, currentElapsedTS, currentCpuTS,
                                                             currentAllocMemS, currentTransferBytesS, compProps);
                }

                // --------------------------------------------------------------------------
                if (currCompElem != null && currCompElem.parentComp != null) {
                    // --- update thread: use the start time stamp of the parent component

                    jarmThread.endComponent(currCompElem.parentComp.compName, currCompElem.parentComp.foreignComp,
                                            currCompElem.parentComp.startElapsedTS);

                } else {
                    // A null result means the end matched no started component; the warning is
                    // logged even if the shared one-time flag is set.
                    if (currCompElem == null) {   // there was no startComponent ...
                        if (RtConfig.data.initInstrCheck == 1) {
                            LogWriter.trcWriteWarning("JarmTask.privEndComponent()", 1,
                                              "Instrumentation Warning: endComponent() issued,  but no corresponding " + "startComponent() found.",
                                              "Request name: " + reqNameLocal + " Component" + " name: " + compName);
                        }
                        // Pointing back at the tail gives the next endComponent a component to
                        // work from instead of doing nothing.
                        currCompElem = lastCompElem;    // reset current component for the next endComponent
                    } else {
                        // --- update thread: no parent component, use the current elapsed time
						
                        jarmThread.endComponent(" ", false, currentElapsedTS);
                    }
                }
                break;
            }

            default: {

                if (RtConfig.data.initInstrCheck == 1 && reqEndOutput == false) {
                    reqEndOutput = true;
                    LogWriter.trcWriteWarning("JarmTask.privEndComponent()", 1,
                                     "Instrumentation Warning: endComponent() issued,  but request already ended.",
                              "Check instrumentation or maybe request was ended " + "because the number of components was too high.",
                              "Request name: " + reqNameLocal + " Component " + "name: " + compName);
                }
                break;
            }
        }

    }

    /**
     * Asks each component in list order to compute its net values; it walks exactly compCount
     * links from the head.
     */
    protected void compFillNetValues() {

        JarmComponent currComp;

        // With no components there is nothing to fill, and firstCompElem would be null.
        if (compCount > 0) {
            currComp = firstCompElem;

            for (int i = 0; i < compCount; i++) {
                currComp.fillNetValues();
                currComp = currComp.succ;
            }
        }

    }

    /**
     * Finds, for each measure, the component with the largest net value and stores its value and
     * name in jarmRequest; run after compFillNetValues so the net values exist.
     */
    protected void getExpensiveComps() {

        JarmComponent currComp;

        // With no components every result is 0 with a blank name.
        if (compCount == 0) {

            jarmRequest.compNetCpuTime = 0;
            jarmRequest.compNetCpuTimeName = " ";

            jarmRequest.compNetAllocMem = 0;
            jarmRequest.compNetAllocMemName = " ";

            jarmRequest.compNetTransferBytes = 0;
            jarmRequest.compNetTransferBytesName = " ";

            jarmRequest.compNetTime = 0;
            jarmRequest.compNetTimeName = " ";
			
            jarmRequest.compOutData = 0;
            jarmRequest.compOutDataName = " ";

            return;
        }

        // The first component seeds each maximum only when that measure is available; otherwise 0
        // and a blank name, and the loop below also skips that measure.
        if (sysMeasure.availCpuTime()) {
            jarmRequest.compNetCpuTime = firstCompElem.netCpuTime;
            jarmRequest.compNetCpuTimeName = firstCompElem.compName;
        } else {
            jarmRequest.compNetCpuTime = 0;
            jarmRequest.compNetCpuTimeName = " ";
        }

        if (sysMeasure.availElapsedTime()) {
            jarmRequest.compNetTime = firstCompElem.netTime;
            jarmRequest.compNetTimeName = firstCompElem.compName;
        } else {
            jarmRequest.compNetTime = 0;
            jarmRequest.compNetTimeName = " ";
        }

        if (sysMeasure.availAllocatedMemory()) {
            jarmRequest.compNetAllocMem = firstCompElem.netAllocMem;
            jarmRequest.compNetAllocMemName = firstCompElem.compName;
        } else {
            jarmRequest.compNetAllocMem = 0;
            jarmRequest.compNetAllocMemName = " ";
        }

        if (sysMeasure.availTransferedIO()) {
            jarmRequest.compNetTransferBytes = firstCompElem.netTransferBytes;
            jarmRequest.compNetTransferBytesName = firstCompElem.compName;
        } else {
            jarmRequest.compNetTransferBytes = 0;
            jarmRequest.compNetTransferBytesName = " ";
        }

        // Output data starts at -1 so a component whose output is 0 can still win; it is compared
        // only for components after the first whose level is above 0.
        jarmRequest.compOutData = -1;   // Set to -1 to handle 0 values as valid

            // Starts at the second component and runs compCount - 1 times; a strict greater-than
            // keeps the earlier component on a tie. Example: net CPU 10, 30, 30 picks the second.
            currComp = firstCompElem.succ;
            for (int i = 1; i < compCount; i++) {
                if (sysMeasure.availCpuTime() && currComp.netCpuTime > jarmRequest.compNetCpuTime) {
                    jarmRequest.compNetCpuTime = currComp.netCpuTime;
                    jarmRequest.compNetCpuTimeName = currComp.compName;
                }

                if (sysMeasure.availElapsedTime() && currComp.netTime > jarmRequest.compNetTime) {
                    jarmRequest.compNetTime = currComp.netTime;
                    jarmRequest.compNetTimeName = currComp.compName;
                }

            if (sysMeasure.availAllocatedMemory() && currComp.netAllocMem > jarmRequest.compNetAllocMem) {
                jarmRequest.compNetAllocMem = currComp.netAllocMem;
                jarmRequest.compNetAllocMemName = currComp.compName;
            }

            if (sysMeasure.availTransferedIO() && currComp.netTransferBytes > jarmRequest.compNetTransferBytes) {
                jarmRequest.compNetTransferBytes = currComp.netTransferBytes;
                jarmRequest.compNetTransferBytesName = currComp.compName;
            }

            if (currComp.compOutData > jarmRequest.compOutData && currComp.level > 0) {
                jarmRequest.compOutData = currComp.compOutData;
                jarmRequest.compOutDataName = currComp.compName;
            }
            currComp = currComp.succ;
        }

		// No component qualified for output data, so the value goes back to 0 with a blank name.
		if (jarmRequest.compOutData == -1) {	
			jarmRequest.compOutData = 0;
			jarmRequest.compOutDataName = " ";
		}

	}

    /**
     * Builds one overview per component in list order, or returns null when there are none.
     */
    protected CompSingleOverview[] getCompOverview(int partnerDataRetType, boolean provideTrace) {

        JarmComponent currComp;
        CompSingleOverview[] compOver = null;

        if (compCount > 0) {
            compOver = new CompSingleOverview[compCount];
            // This overwrites the set switch stored by privStartRequest, so any endComponent after
            // this call uses the get switch.
            compPropSwitchOn = (RtConfig.data.initCompPropGetSwitch == 1) ? true : false;

            currComp = firstCompElem;

            for (int i = 0; i < compCount; i++) {
                compOver[i] = currComp.getCompOverview(partnerDataRetType, compPropSwitchOn, provideTrace);
                currComp = currComp.succ;
            }
        } else {
            compOver = null;    // --- redundant instruction for better program understanding
        }

        return compOver;
    }

    /**
     * Drops the request and thread references and marks status 4, so every later call takes the
     * warning branch.
     */
    protected void freeTask() {

        jarmRequest = null;                       // cleanup JarmRequest object
        if (jarmThread != null) {
            jarmThread = null;   // end of Task/Thread cleanup
        }

        // --------------------------------------------------------------------------

        status = 4;
    }

    /**
     * Notifies each recipient left from the end-of-request checkTrace run and clears it, so each
     * is notified once.
     */
    protected void provideTraceData(RequestOverview reqOverview) {

        if (recipCount > 0) {

            if (recip_1 != null) {
                recip_1.notifyAtRequestEnd(reqOverview);
                recip_1 = null;
            }

            if (recipCount > 1) {
                if (recip_2 != null) {
                    recip_2.notifyAtRequestEnd(reqOverview);
                    recip_2 = null;
                }

                if (recipCount > 2) {
                    if (recip_3 != null) {
                        recip_3.notifyAtRequestEnd(reqOverview);
                        recip_3 = null;
                    }

                    // Index recipCount - 4 down to 0 covers the extras. Example: recipCount 5
                    // notifies and removes index 1 and then 0; recipients set to null by
                    // checkTrace are skipped above.
                    for (int i = (recipCount - 3 - 1); i >= 0; i--) {
                        ((IJarmDataRecipient) recipVector.elementAt(i)).notifyAtRequestEnd(reqOverview);
                        recipVector.removeElementAt(i);
                    }
                }
            }
        }
        // Resets the count even when the count was already 0.
        recipCount = 0;         // clear recipient for next run
    }

    /**
     * Asks the data recipients whether to trace and returns the highest data type requested. At
     * the start of a request it also sets forceTrace; at the end it keeps only matching recipients
     * for provideTraceData.
     */
    protected int checkTrace(boolean beginOfRequest, int maxTraceDataType) {

        int hlpTraceDataType;
        int traceDataType = 0;
        long duration;
        int outData;
        int vectorDelCount;
        String userName;
        String reqName;

        // At the start only the raw constructor names exist; at the end the request's names are
        // used, with a blank turned back into null.
        if (beginOfRequest)   {
            userName = origUserName;
            reqName = origReqName;
        } else {
            // Runs only after privStartRequest, since jarmRequest must exist; the names are read
            // without a null check.
            if (!jarmRequest.userName.equals(" ")) {
                userName = jarmRequest.userName;
            } else {
                userName = null;
            }

            if (!jarmRequest.reqName.equals(" ")) {
            reqName = jarmRequest.reqName;
            } else {
                reqName = null;
            }
        }

        // Everything below reads recipCount, recip_1 to recip_3 and recipVector, which are emptied
        // at the end of each run, so this call must fill them first.
        RtSystemData.copyDataRecipients(this);

        // A recipient counts when it skips checking or accepts the names; the first counting one
        // sets the type directly, later ones may only raise it.
        if (beginOfRequest) {
            if (recipCount > 0) {
                // recip_1 is read whenever recipCount is above 0, so a nonzero count requires it
                // to be filled.
                if ((recip_1.getDoCheck() == false) || (recip_1.isTraceOn(userName, reqName) == true)) {
                    traceDataType = recip_1.getDataType();
                    forceTrace = recip_1.getForceTrace();
                }
                recip_1 = null;		 // clean

                if (recipCount > 1) {
                    // Once trace is forced with type 2 nothing can change the result, so the
                    // remaining recipients are not asked, although they are still cleared.
                    if ((forceTrace == true && traceDataType == 2) == false) {  // trace already determined
                        if ((recip_2.getDoCheck() == false) || (recip_2.isTraceOn(userName, reqName) == true)) {
                            if (forceTrace == false) {
                                forceTrace = recip_2.getForceTrace();
                            }
                            if (traceDataType != 2) {
                                hlpTraceDataType = recip_2.getDataType();
                                if (hlpTraceDataType > traceDataType) {
                                    traceDataType = hlpTraceDataType;
                                }
                            }
                        }
                    }
                    recip_2 = null;		// clean

                    if (recipCount > 2) {
                        if ((forceTrace == true && traceDataType == 2) == false) {  // trace already determined
                            if ((recip_3.getDoCheck() == false) || (recip_3.isTraceOn(userName, reqName) == true)) {
                                if (forceTrace == false) {
                                    forceTrace = recip_3.getForceTrace();
                                }
                                if (traceDataType != 2) {
                                    hlpTraceDataType = recip_3.getDataType();
                                    if (hlpTraceDataType > traceDataType) {
                                        traceDataType = hlpTraceDataType;
                                    }
                                }
                            }
                        }
                        recip_3 = null;		// clean
                        IJarmDataRecipient hlpRecip;

                        // Extras are checked from the highest index down and each is removed
                        // whether or not it was asked, leaving recipVector empty.
                        for (int i = (recipCount - 3 - 1); i >= 0; i--) {
                            if ((forceTrace == true && traceDataType == 2) == false) {	// trace already determined
                                hlpRecip = (IJarmDataRecipient) recipVector.elementAt(i);

                                if ((hlpRecip.getDoCheck() == false) || (hlpRecip.isTraceOn(userName, reqName) == true)) {
                                    if (forceTrace == false) {
                                        forceTrace = hlpRecip.getForceTrace();
                                    }
                                    if (traceDataType != 2) {
                                        hlpTraceDataType = hlpRecip.getDataType();
                                        if (hlpTraceDataType > traceDataType) {
                                            traceDataType = hlpTraceDataType;
                                        }
                                    }
                                }
                            }
                            recipVector.removeElementAt(i);
                        }
                    }
                }
            }
            // At start the recipients are used only for the decision, so nothing is kept for
            // provideTraceData.
            recipCount = 0;         // clear recipient for next run
        } else {
            // The end check also passes the request's duration and output data, so a recipient can
            // select by time or size.
            duration = jarmRequest.reqTime;
            outData = jarmRequest.reqOutData;
            IJarmDataRecipient hlpRecip;
            vectorDelCount = 0;

            if (recipCount > 0) {
                hlpTraceDataType = recip_1.getDataType();
                // A recipient is kept only when its type is at most maxTraceDataType and it
                // accepts the request; a kept one records its recipient type and sets the starting
                // trace type.
                if (hlpTraceDataType > maxTraceDataType || (recip_1.getDoCheck() == true && recip_1.isTraceOn(userName, reqName, duration, outData) == false)) {
                    recip_1 = null;
                } else {
                    addRecipType(recip_1.getRecipientType());
                    traceDataType = recip_1.getDataType();
                }

                if (recipCount > 1) {
                    hlpTraceDataType = recip_2.getDataType();
                    // Later recipients are also dropped when their recipient type was already
                    // accepted, so each recipient type is notified at most once. Example: types A,
                    // A, B keep the first and third.
                    if (hlpTraceDataType > maxTraceDataType || checkRecipType(recip_2.getRecipientType()) || (recip_2.getDoCheck() == true && recip_2.isTraceOn(userName, reqName, duration, outData) == false)) {
                        recip_2 = null;
                    } else {
                        addRecipType(recip_2.getRecipientType());
                        if (hlpTraceDataType > traceDataType) {
                            traceDataType = hlpTraceDataType;
                        }
                    }

                    if (recipCount > 2) {
                        hlpTraceDataType = recip_3.getDataType();
                        if (hlpTraceDataType > maxTraceDataType || checkRecipType(recip_3.getRecipientType()) || (recip_3.getDoCheck() == true && recip_3.isTraceOn(userName, reqName, duration, outData) == false)) {
                            recip_3 = null;
                        } else {
                            addRecipType(recip_3.getRecipientType());
                            if (hlpTraceDataType > traceDataType) {
                                traceDataType = hlpTraceDataType;
                            }
                        }

                        for (int i = (recipCount - 3 - 1); i >= 0; i--) {
                            hlpRecip = (IJarmDataRecipient) recipVector.elementAt(i);
                            hlpTraceDataType = hlpRecip.getDataType();
                            if (hlpTraceDataType > maxTraceDataType || checkRecipType(hlpRecip.getRecipientType()) || (hlpRecip.getDoCheck() == true && hlpRecip.isTraceOn(userName, reqName, duration, outData) == false)) {
                                recipVector.removeElementAt(i);
                                vectorDelCount++;
                            } else {
                                addRecipType(hlpRecip.getRecipientType());
                                if (hlpTraceDataType > traceDataType) {
                                    traceDataType = hlpTraceDataType;
                                }
                            }
                        }
                    }
                }
            }
            // Only removed extras reduce the count; dropped recip_1 to recip_3 become null and
            // provideTraceData skips them.
            recipCount -= vectorDelCount;
            clearRecipType();
        }

        return traceDataType;

    }

    /**
     * Adds an accepted recipient type. The array is sized by recipCount, which bounds the accepted
     * types because each recipient is added at most once per run.
     */
    private void addRecipType(int recipTypeParam) {
        if(recipTypeCount == 0){
            recipType = recipTypeParam;
        } else{
            // The array is created on the second type and takes the first type from recipType, so
            // index 0 always holds the first one.
            if(recipTypeArr == null){
                recipTypeArr = new int[recipCount];
                recipTypeArr[0] = recipType;
            }
            recipTypeArr[recipTypeCount] = recipTypeParam;
        }
        recipTypeCount++;
    }

    /**
     * Reports whether a recipient type was already accepted in this run, reading the scalar alone
     * for one type and the array for more.
     */
    private boolean checkRecipType(int recipTypeParam) {
        if(recipTypeCount == 0){
            return false;
        }
        if(recipTypeCount == 1){
            return (recipType == recipTypeParam);
        }

        for(int i = 0; i < recipTypeCount; i++){
            if(recipTypeArr[i] == recipTypeParam){
                return true;
            }
        }
        return false;
    }

    /**
     * Run at the end of each end-of-request check, so the next run starts with no accepted types.
     */
    private void clearRecipType() {
        recipTypeCount = 0;
        recipTypeArr = null;
    }

}
