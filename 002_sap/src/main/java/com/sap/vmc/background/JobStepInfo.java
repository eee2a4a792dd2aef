package com.sap.vmc.background;

import java.util.Properties;

/**
 * A step as the job holds it: the class name of the {@link JobStep} and its
 * properties.
 */
public interface JobStepInfo {

    /**
     * The class of the JobStep, which needs a public no-argument constructor.
     */
    public String getClassName();

    public Properties getProperties();
}
