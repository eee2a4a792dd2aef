/*
 * Runs as a job step that ignores both its job data and its properties and asks
 * AppManagerFactoryImpl.msInstance to reclaim resources, with debug messages on entry and exit.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.autojava.exception.AutoJavaException;

import java.util.Map;
import java.util.Properties;

public class ResourceReclaimJob implements com.sap.vmc.autojava.JobStep
{
    private static com.sap.vmc.logging.Location msLoc = 
        com.sap.vmc.logging.Location.getLocation(ResourceReclaimJob.class);

    public void execute(
        Map globalJobData, Properties jobStepProperties)
            throws AutoJavaException
    {
        msLoc.debugT(">> Application.ResourceReclaimJob");
        AppManagerFactoryImpl.msInstance.reclaimResources();
        msLoc.debugT("<< Application.ResourceReclaimJob");
    }
}
