/*
 * Turns a finished request into CPT records. It writes one "ReqInfo" record for the request, then
 * one "CmpInfo" record per component of the first task. Each record is opened with
 * beginAppLayerAction, given metrics and a start timestamp, then closed with endAction using the
 * same names and a duration. The record endAction returns is the one written. Trace-on decisions
 * are passed on to iSatCheck. That field is package-private and left null by the constructor, so
 * same-package code must set it before either isTraceOn is called.
 */
package com.sap.vmc.monitor.jarm.sat.impl;

import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.ActionOverview;
import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.sat.ISatCheck;
import com.sap.vmc.sat.cpt.admin.CPTConstants;
import com.sap.vmc.sat.cpt.admin.CPTFactory;
import com.sap.vmc.sat.cpt.admin.CPTRecord;

import java.util.Iterator;
import java.util.Map;

/**
 * Sends Request and Component records to the CPT engine.
 */
public class CPTJarmDataRecipient implements IJarmDataRecipient, CPTConstants {
    
    private static Location LOG = Location.getLocation(CPTJarmDataRecipient.class);   
        
    /**
     * The check that both isTraceOn overloads delegate to. Nothing in this class assigns it.
     */
    ISatCheck iSatCheck;
    
    /**
     * The constructor is package-private, so only code in this package can create the recipient.
     */
    CPTJarmDataRecipient() {}
    
    public int getRecipientType() {
        return 0;
    }
        
    /* (non-Javadoc)
     * @see com.sap.vmc.monitor.jarm.IJarmDataRecipient#getDataType()
     */
    public int getDataType() {
        return 2;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.monitor.jarm.IJarmDataRecipient#getDoCheck()
     */
    public boolean getDoCheck() {
        // yes, do trace-on check 
        return true;
    }

    public boolean getForceTrace() {
        return true;
    }

    /**
     * Pure delegation: the answer comes entirely from iSatCheck, with no filtering of its own.
     */
    public boolean isTraceOn(String userName, String reqName) {
        return iSatCheck.isTraceOn(userName, reqName);
    }

    public boolean isTraceOn(String userName, String reqName, long duration, int outData) {
        return iSatCheck.isTraceOn(userName, reqName, duration, outData);
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.monitor.jarm.IJarmDataRecipient#notifyAtRequestEnd(com.sap.vmc.monitor.jarm.RequestOverview)
     */
    public void notifyAtRequestEnd(RequestOverview reqOverview) {
        // The request record is written before its components. Only taskOverview[0] is read, so
        // taskOverview must hold at least one task, and other tasks produce no records.
        writeRequestRecord(reqOverview);
        CompSingleOverview[] comps = reqOverview.taskOverview[0].compOverview;
        // When the first task has no component array, only the request record is produced.
        if(comps != null) {
	        for(int i=0; i < comps.length; i++) {
	            CompSingleOverview comp = comps[i];
	            writeComponentRecord(comp);
	        }
        }
    }
    
    private void writeRequestRecord(RequestOverview reqOverview) {
        CPTRecord rec = CPTFactory.beginAppLayerAction("JARMRequest", "ReqInfo");
        
        // The start is stored in both millisecond and microsecond fields. ReqTS is also repeated
        // as a metric below.
        rec.setStartTimestamp(reqOverview.reqTS);
        rec.setStartTimestampUs(reqOverview.reqTSus);
        rec.addMetric("ReqName", reqOverview.reqName);
        rec.addMetric("ReqDescr", reqOverview.reqDescr);
        rec.addMetric("ReqUser", reqOverview.userName);
        rec.addMetric("ReqTS", reqOverview.reqTS);
        rec.addMetric("ReqGUID", reqOverview.reqGUID);
                
        // The request's duration is reqTime. The action names must equal the ones given to
        // beginAppLayerAction so the begin and end pair up.
        CPTFactory.endAction("JARMRequest", "ReqInfo", reqOverview.reqTime)
            .writeRecord();
    }
    
    private void writeComponentRecord(CompSingleOverview comp) {
        CPTRecord rec = CPTFactory.beginAppLayerAction("JARMRequest", "CmpInfo");

        rec.setStartTimestamp(comp.compStartTS);
        rec.setStartTimestampUs(comp.compStartTSus);
        rec.addMetric("CmpName", comp.compName);
        rec.addMetric("CmpDescr", comp.compDescr);
        rec.addMetric("CmpOutData", comp.compOutData);
        rec.addMetric("CmpGrossCpuTime", comp.compGrossCpuTime);
        rec.addMetric("CmpNetCpuTime", comp.compNetCpuTime);
        rec.addMetric("CmpGrossAllocMem", comp.compGrossAllocMem);
        rec.addMetric("CmpNetAllocMem", comp.compNetAllocMem);
        rec.addMetric("CmpGrossTransferBytes", comp.compGrossTransferBytes);
        rec.addMetric("CmpNetTransferBytes", comp.compNetTransferBytes);
        rec.addMetric("CmpStartTS", comp.compStartTS);
                        
        // Each property becomes its own "CmpProperty" metric formatted as "[key] value". For
        // example, key "mode" with value 2 gives "[mode] 2".
        if (comp.compProps != null) { 
            Iterator it = comp.compProps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry property = (Map.Entry) it.next();
                rec.addMetric("CmpProperty", "[" + property.getKey() + "] " + property.getValue());
            }
        }
        
        ActionOverview[] actions = comp.actionOverview;
        // Each action adds a separate "CmpAction" metric holding its text. Timestamps of actions
        // are not recorded here.
        if (actions != null) {
            for (int i = 0; i < actions.length; i ++) {
                rec.addMetric("CmpAction", actions[i].actionText);
            }
        }                
                
        // Components use their gross time, which includes nested work, as the action duration.
        CPTFactory.endAction("JARMRequest", "CmpInfo", comp.compGrossTime)
            .writeRecord();
    }

}
