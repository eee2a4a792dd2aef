package com.sap.vmc.background;

import com.sap.vmc.background.exception.BackgroundException;

import java.util.Properties;

/**
 * A step of a background job, run in the Java server by its class name (so
 * it needs a public constructor without arguments).
 */
public interface JobStep {

    /**
     * @param props the properties given to the step, or null
     */
    public void execute(Properties props) throws BackgroundException;
}
