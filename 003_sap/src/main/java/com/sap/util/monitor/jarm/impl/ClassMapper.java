/*
 * Converts the monitoring data objects returned by the com.sap.vmc.monitor.jarm classes into the
 * same-named com.sap.util.monitor.jarm classes. Each conversion creates a fresh target object and
 * assigns each listed field of the source to the field of the same name. Request overviews hold
 * task overviews, which hold component overviews, which hold action overviews. mapRequestOverview,
 * mapTaskOverview and mapCompSingleOverview call one another down that chain, so one call converts
 * a whole request tree. Every method is static and stateless, and maps a null argument to null.
 */
package com.sap.util.monitor.jarm.impl;

import com.sap.util.monitor.jarm.ActionOverview;
import com.sap.util.monitor.jarm.ApplThreadOverview;
import com.sap.util.monitor.jarm.CompSingleOverview;
import com.sap.util.monitor.jarm.ComponentOverview;
import com.sap.util.monitor.jarm.RequestOverview;
import com.sap.util.monitor.jarm.RequestSummary;
import com.sap.util.monitor.jarm.TaskOverview;
import com.sap.util.monitor.jarm.UserOverview;

/**
 * Class ClassMapper is the responsible class that maps the public JARM data
 * classes from the new (tc/vmc) package to the old (tc/jmx) package.
 */
public class ClassMapper {

    /**
     * Maps com.sap.vmc.monitor.jarm.ActionOverview to
     * com.sap.util.monitor.jarm.ActionOverview.
     * @param action The common ActionOverview.
     * @return The tc/jmx ActionOverview.
     */
    static ActionOverview mapActionOverview(com.sap.vmc.monitor.jarm.ActionOverview action) {
        
        // A null source yields null rather than an empty target. Callers passing through a
        // possibly absent value, such as an array element, therefore get null back unchanged.
        if (action == null) return null;
        
        // Field values are assigned directly, so any object-valued field of the new object refers
        // to the same object as the source. Only the nested overview arrays handled in the other
        // methods are rebuilt.
        ActionOverview actionOld = new ActionOverview();
        actionOld.actionText = action.actionText;
        actionOld.actionCompName = action.actionCompName;
        actionOld.actionTS = action.actionTS;
        return actionOld;
    }
    
    /**
     * Maps com.sap.vmc.monitor.jarm.ApplThreadOverview to
     * com.sap.util.monitor.jarm.ApplThreadOverview.
     * @param thread The common ApplThreadOverview.
     * @return The tc/jmx ApplThreadOverview.
     */
    static ApplThreadOverview mapApplThreadOverview(com.sap.vmc.monitor.jarm.ApplThreadOverview thread) {
        
        if (thread == null) return null;
        
        // Thirteen fields are carried over one by one. A field present in both classes but not
        // listed here keeps whatever value the target's constructor gave it.
        ApplThreadOverview threadOld = new ApplThreadOverview();
        
        threadOld.myThread = thread.myThread;
        threadOld.threadName = thread.threadName;
        threadOld.firstTaskTS = thread.firstTaskTS;
        threadOld.sumTaskTime = thread.sumTaskTime;
        threadOld.active = thread.active;
        threadOld.userName = thread.userName;
        threadOld.reqName = thread.reqName;
        threadOld.taskName = thread.taskName;
        threadOld.compName = thread.compName;
        threadOld.action = thread.action;
        threadOld.reqTime = thread.reqTime;
        threadOld.taskTime = thread.taskTime;
        threadOld.compTime = thread.compTime;
        return threadOld;
    }
    
    /**
     * Maps com.sap.vmc.monitor.jarm.ComponentOverview to
     * com.sap.util.monitor.jarm.ComponentOverview.
     * @param component The common ComponentOverview.
     * @return The tc/jmx ComponentOverview.
     */
    static ComponentOverview mapComponentOverview(com.sap.vmc.monitor.jarm.ComponentOverview component) {
        
        // A null source yields null, as in every mapper here.
        if (component == null) return null;

        ComponentOverview compOld = new ComponentOverview();

        compOld.compName = component.compName;
        compOld.compDescr = component.compDescr;
        compOld.compAccNr = component.compAccNr;
        compOld.compAccGrossTimeFilled = component.compAccGrossTimeFilled;
        compOld.compAccNetTimeFilled = component.compAccNetTimeFilled;
        compOld.compAccGrossTime = component.compAccGrossTime;
        compOld.compAccNetTime = component.compAccNetTime;
        compOld.compAvgGrossTime = component.compAvgGrossTime;
        compOld.compAvgNetTime = component.compAvgNetTime;
        compOld.compAccOutDataFilled = component.compAccOutDataFilled;
        compOld.compAccOutData = component.compAccOutData;
        compOld.compAvgOutData = component.compAvgOutData;
        compOld.compAccPropsNr = component.compAccPropsNr;
        // compAccProps is assigned as is rather than mapped, so the result shares whatever object
        // the source holds.
        compOld.compAccProps = component.compAccProps;
        
        return compOld;
    }

    /**
     * Maps com.sap.vmc.monitor.jarm.CompSingleOverview to
     * com.sap.util.monitor.jarm.CompSingleOverview.
     * @param compSingle The common CompSingleOverview.
     * @return The tc/jmx CompSingleOverview.
     */
    static CompSingleOverview mapCompSingleOverview(com.sap.vmc.monitor.jarm.CompSingleOverview compSingle) {

        
        // A null source yields null.
        if (compSingle == null) return null;

        CompSingleOverview compSingleOld = new CompSingleOverview();
        compSingleOld.compName = compSingle.compName;
        compSingleOld.compDescr = compSingle.compDescr;
        compSingleOld.level = compSingle.level;
        compSingleOld.compStartTS = compSingle.compStartTS;
        compSingleOld.compGrossTime = compSingle.compGrossTime;
        compSingleOld.compNetTime = compSingle.compNetTime;
        compSingleOld.compOutData = compSingle.compOutData;
        // compProps is assigned as is, so the result and the source share the same object.
        compSingleOld.compProps = compSingle.compProps;
        
        // A null actionOverview array is left untouched, so the result keeps whatever the
        // constructor set. A non-null array, even of length zero, is replaced by a new array of
        // equal length.
        if (compSingle.actionOverview != null) {
            compSingleOld.actionOverview = 
                new com.sap.util.monitor.jarm.ActionOverview[compSingle.actionOverview.length];
            // Each element goes through mapActionOverview, so index order is kept and a null
            // element stays null at the same index; for example, the source [a, null, b] yields
            // [a', null, b'].
            for (int i = 0; i < compSingleOld.actionOverview.length; i++) {
                compSingleOld.actionOverview[i] = mapActionOverview(compSingle.actionOverview[i]);
            }
        }
        
        return compSingleOld;
    }
    
    /**
     * Maps com.sap.vmc.monitor.jarm.RequestOverview to
     * com.sap.util.monitor.jarm.RequestOverview.
     * @param requestOv The common RequestOverview.
     * @return The tc/jmx RequestOverview.
     */
    static RequestOverview mapRequestOverview(com.sap.vmc.monitor.jarm.RequestOverview requestOv) {
        
        // A null source yields null.
        if (requestOv == null) return null;

        RequestOverview reqOld = new RequestOverview();
        
        reqOld.userName = requestOv.userName;
        reqOld.reqName = requestOv.reqName;
        reqOld.reqDescr = requestOv.reqDescr;
        reqOld.reqStatus = requestOv.reqStatus;
        reqOld.reqTS = requestOv.reqTS;
        reqOld.reqTime = requestOv.reqTime;
        reqOld.reqOutData = requestOv.reqOutData;
        reqOld.reqComp = requestOv.reqComp;
        reqOld.reqCompLevel = requestOv.reqCompLevel;
        reqOld.compNetTimeName = requestOv.compNetTimeName;
        reqOld.compNetTime = requestOv.compNetTime;
        reqOld.compOutDataName = requestOv.compOutDataName;
        reqOld.compOutData = requestOv.compOutData;
        
        // The same array rule applies as for actions: a null taskOverview leaves the field
        // untouched, otherwise a new array of equal length is built.
        if (requestOv.taskOverview != null) {
            reqOld.taskOverview = new com.sap.util.monitor.jarm.TaskOverview[requestOv.taskOverview.length];
            for (int i = 0; i < reqOld.taskOverview.length; i++) {
                // mapTaskOverview in turn maps its component array through mapCompSingleOverview,
                // and each component's actions through mapActionOverview. A request with 2 tasks
                // of 3 components each yields 1 + 2 + 6 new objects, plus one per action.
                reqOld.taskOverview[i] = mapTaskOverview(requestOv.taskOverview[i]);
            }
        }
        
        return reqOld;
    }
    
    /**
     * Maps com.sap.vmc.monitor.jarm.RequestSummary to
     * com.sap.util.monitor.jarm.RequestSummary.
     * @param requestSum The common RequestSummary.
     * @return The tc/jmx RequestSummary.
     */
    static RequestSummary mapRequestSummary(com.sap.vmc.monitor.jarm.RequestSummary requestSum) {
        
        // This summary has no nested overview arrays, so all twenty fields below are assigned
        // directly without further mapping.
        if (requestSum == null) return null;

        RequestSummary reqOld = new RequestSummary();
        
        reqOld.reqFirstTS = requestSum.reqFirstTS;
        reqOld.reqAccNr = requestSum.reqAccNr;
        reqOld.reqAccTime = requestSum.reqAccTime;
        reqOld.reqAvgTime = requestSum.reqAvgTime;
        reqOld.reqPerSec = requestSum.reqPerSec;
        reqOld.reqAccOutDataFilled = requestSum.reqAccOutDataFilled;
        reqOld.reqAccOutData = requestSum.reqAccOutData;
        reqOld.reqAvgOutData = requestSum.reqAvgOutData;
        reqOld.reqAccStatusOk = requestSum.reqAccStatusOk;
        reqOld.reqAccStatusCompNotClosed = requestSum.reqAccStatusCompNotClosed;
        reqOld.reqAccStatusEndForced = requestSum.reqAccStatusEndForced;
        reqOld.reqCompLevelBasic = requestSum.reqCompLevelBasic;
        reqOld.reqCompLevelMedium = requestSum.reqCompLevelMedium;
        reqOld.reqCompLevelDetail = requestSum.reqCompLevelDetail;
        reqOld.reqAccComp = requestSum.reqAccComp;
        reqOld.reqAvgComp = requestSum.reqAvgComp;
        reqOld.reqAccUserNr = requestSum.reqAccUserNr;
        reqOld.resetReqTS = requestSum.resetReqTS;
        reqOld.resetCompTS = requestSum.resetCompTS;
        reqOld.resetUserTS = requestSum.resetUserTS;
         
        return reqOld;
    }
    
    /**
     * Maps com.sap.vmc.monitor.jarm.TaskOverview to
     * com.sap.util.monitor.jarm.TaskOverview.
     * @param taskOv The common TaskOverview.
     * @return The tc/jmx TaskOverview.
     */
    static TaskOverview mapTaskOverview(com.sap.vmc.monitor.jarm.TaskOverview taskOv) {
        
        // A null source yields null.
        if (taskOv == null) return null;

        TaskOverview taskOld = new TaskOverview();
        
        taskOld.taskName = taskOv.taskName;
        taskOld.taskStatus = taskOv.taskStatus;
        taskOld.taskTS = taskOv.taskTS;
        taskOld.taskTime = taskOv.taskTime;
        taskOld.taskOutData = taskOv.taskOutData;
        
        // The component array is rebuilt only when present. Its elements are converted by
        // mapCompSingleOverview, which recursively converts their action arrays.
        if (taskOv.compOverview != null) {
            taskOld.compOverview = new CompSingleOverview[taskOv.compOverview.length];
            for (int i = 0; i < taskOld.compOverview.length; i++) {
                taskOld.compOverview[i] = mapCompSingleOverview(taskOv.compOverview[i]);
            }
        }
        
        return taskOld;
    }
    
    /**
     * Maps com.sap.vmc.monitor.jarm.UserOverview to
     * com.sap.util.monitor.jarm.UserOverview.
     * @param useOver The common UserOverview.
     * @return The tc/jmx UserOverview.
     */
    static UserOverview mapUserOverview(com.sap.vmc.monitor.jarm.UserOverview useOver) {
        
        // A null source yields null. Otherwise six fields are copied flat, with no nested arrays
        // involved.
        if (useOver == null) return null;

        UserOverview userOld = new UserOverview();
        userOld.userName = useOver.userName;
        userOld.userFirstTS = useOver.userFirstTS;
        userOld.userLastTS = useOver.userLastTS;
        userOld.userAccNr = useOver.userAccNr;
        userOld.userAccTime = useOver.userAccTime;
        userOld.userAvgTime = useOver.userAvgTime;
        
        return userOld;
    }

}
