package com.sap.vmc.background;

import com.sap.vmc.background.exception.BackgroundException;

import java.util.Iterator;
import java.util.Properties;

/**
 * A background job of the ABAP system: steps are added, then the job is
 * closed (created on the backend) and released by a time or an event.
 */
public interface Job {

    public String getName();

    /**
     * @return the backend's identifier of the job, null until it is closed
     */
    public String getId();

    /**
     * Steps are kept in the order added, as getIterator returns them.
     */
    public void addJobStep(JobStepInfo step);

    public void addJobStep(String className);

    public void addJobStep(Class clazz);

    public void addJobStep(String className, Properties props);

    public void addJobStep(Class clazz, Properties props);

    /**
     * @return the {@link JobStepInfo}s in the order added
     */
    public Iterator getIterator();

    public void delete() throws BackgroundException;

    /**
     * Creates the job on the backend; until this succeeds, getId returns null.
     */
    public void close() throws BackgroundException;
}
