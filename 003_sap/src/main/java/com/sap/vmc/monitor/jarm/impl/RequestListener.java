package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.cms.admin.CMSController;
import com.sap.vmc.cms.admin.CMSControllerFactory;
import com.sap.vmc.e2e.admin.E2EController;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.monitor.jarm.TaskMonitor;
import com.sap.vmc.monitor.jarm.cms.CMSCheckHandler;
import com.sap.vmc.monitor.jarm.cms.ICMSCheck;
import com.sap.vmc.monitor.jarm.e2e.E2ECheckHandler;
import com.sap.vmc.monitor.jarm.e2e.IE2ECheck;
import com.sap.vmc.monitor.jarm.sat.ISatCheck;
import com.sap.vmc.monitor.jarm.sat.SatCheckHandler;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.service.requestnotification.RequestData;
import com.sap.vmc.service.requestnotification.RequestNotificationListener;
import com.sap.vmc.session.Session;

import java.util.Enumeration;

/**
 * 
 * RequestListener used by Jarm to initialize the request data
 * and read the actual monitoring configuration at the beginning
 * of a new request, and to clean up at its end
 * 
 */
public class RequestListener implements RequestNotificationListener,
        SatConstants
{

    // CMS check handling
    private ICMSCheck cmsCheck = new ICMSCheck()
    {

        // Registered only while CMS is enabled, so every request it is asked about is traced.
        public boolean isTraceOn(String userName, String reqName)
        {
            // CMS wants to trace this request, so let's go
            return true;
        }

        public boolean isTraceOn(String userName, String reqName,
                long duration, int outData)
        {
            // the result is independent of the arguments
            return true;
        }
    };

    // The CMS controller, used for registering the CMSCheck Object
    private CMSController cmsController = CMSControllerFactory.getInstance();

    // Switch to watch that the CMS trace check is really on
    private boolean cmsSwitch = false;

    // E2E checks
    private IE2ECheck e2eCheck = new IE2ECheck()
    {

        public boolean isTraceOn(String userName, String reqName)
        {
            // E2E wants to trace this request, that's fine with JARM
            return true;
        }

        public boolean isTraceOn(String userName, String reqName,
                long duration, int outData)
        {
            // the result is independent of the arguments
            return true;
        }
    };

    // The E2E controller, responsible for the registration of E2ECheck objects
    private E2EController e2eController = E2EControllerFactory.getInstance();

    // Switch to watch that the E2E check is really on
    private boolean e2eSwitch = false;

    // SAT checks
    private ISatCheck satCheck = new ISatCheck()
    {

        public boolean isTraceOn(String userName, String reqName)
        {
            // SAT wants to trace the request so let Jarm gather the data
            return true;
        }

        public boolean isTraceOn(String userName, String reqName,
                long duration, int outData)
        {
            // the result is independent of the arguments
            return true;
        }
    };

    private SatController satController = SatControllerFactory.getInstance();

    private boolean satSwitch = false;

    /**
     * Finds out whether the new request is going to be traced or not
     * for JARM, registers the needed checks and reads the configuration.
     */
    public void beginRequest(RequestData data, Session session)
    {
        // ask whether any of the interface based monitoring or trace checks
        // could be active:
       
        // the CMS one:
        cmsSwitch = cmsController.isEnabled();
        // ok then we must watch the CMS trace check
        if (cmsSwitch)
        {
            // The registration must stay paired with the deregistration in endRequest, which
            // depends on cmsSwitch still holding this value.
            CMSCheckHandler.registerCMSCheck(cmsCheck);
        }
        // same with the E2E check:
        e2eSwitch = e2eController.beTraced();
        if (e2eSwitch)
        {
            E2ECheckHandler.registerE2ECheck(e2eCheck);
        }
        // the SAT trace check is registered only when SAT
        // medium level trace is on
        satSwitch = satController.beMediumLevelTraced();
        // With SAT medium-level tracing, the configuration is read from SAT instead of the plain
        // JARM configuration, so exactly one of the two reads happens for each request.
        if (satSwitch)
        {
            // ensure to get the SAT configuration parameters from SAT
            // if we are SAT traced:
            RtConfig.readConfigForSAT();
            SatCheckHandler.registerSatCheck(satCheck);
        }
        else
        {
            // when it is not SAT traced for medium level 
            // we use the plain Jarm configuration
            RtConfig.readConfiguration();
        }
        
        // in any case reset the request data object for the new
        // request and switch JARM monitoring to active according to the
        // state of the monitoring/trace configuration parameters
        RtReqData.data.resetData();
        // JARM is active if monitoring or tracing is configured, or if a CMS or E2E check is
        // registered. SAT alone does not turn it on.
        TaskMonitor.JARM_ENABLED = RtConfig.data.initMonitorSwitch == 1
                || RtConfig.data.initTraceSwitch == 1
                || cmsSwitch || e2eSwitch;
    }

    /**
     * Tries to do the cleaning up in case of real monitoring was going on
     * during the last request processing.
     * <UL>
     * <LI> Deregister the CMS and the E2E check - if JARM thought it should be
     * registered
     * <LI> Deregister the SAT check - if SAT medium level trace has been on
     * <LI> Clean up the internal thread information structure when profiling of
     * thread information was requested during the last request
     * <LI> Ask for data condensing when the collected data reaches the
     * configured memory size
     * </UL>
     */
    public void endRequest(RequestData data, Session session)
    {
        // Deregistration runs before the early returns below, so checks never stay registered past
        // the request.
        if (cmsSwitch)
        {
            CMSCheckHandler.deRegisterCMSCheck(cmsCheck);

        }
        if (e2eSwitch)
        {
            E2ECheckHandler.deRegisterE2ECheck(e2eCheck);
        }
        if (satSwitch)
        {
            SatCheckHandler.deRegisterSatCheck(satCheck);
        }

        // before tackling the Jarm related cleanup we check for jarm to be used at all:
        
        if (!RtReqData.data.jarmCalls){
            return;
        }
        // nothing more to do when neither monitoring nor any trace was active
        if (RtConfig.data.initMonitorSwitch == 0
                && RtConfig.data.initTraceSwitch == 0
                && !cmsSwitch && !e2eSwitch)
        {
            return;
        }

        if (RtConfig.data.initVmThreadOverviewSwitch == 1)
        {

            Enumeration en = JarmThread.threadInfo.keys();
            while (en.hasMoreElements())
            {
                JarmThread threadInfo = (JarmThread) JarmThread.threadInfo
                        .get(en.nextElement());
                // Only threads that had a JARM task have accumulated state to reset.
                if (threadInfo.jarmTask != null)
                {
                    // to reset the information inside the accumulated thread information
                    VmThreadController
                            .cleanUpThreadState(threadInfo.myThread);
                }
            } // while

        } // VmThreadOverviewSwitch

        // now check whether the collected requests reach
        // the size which is allocated for JARM monitoring data:
        if (RtConfig.data.initCondensingMemSize <= ReadyRequestList
                .getListSize())
        {
            // we have to execute a condensing run
            DataCondenser.condenseData(); // ignore return value 
        }

    } // endRequest
}
