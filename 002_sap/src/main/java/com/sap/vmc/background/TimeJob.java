package com.sap.vmc.background;

import com.sap.vmc.background.exception.BackgroundException;

import java.util.Date;

/**
 * A job released at a time, once or periodically.
 */
public interface TimeJob extends Job {

    /**
     * Releases the job at once, without an interval.
     */
    public void submitImmediately() throws BackgroundException;

    public void submitImmediately(JobInterval interval) throws BackgroundException;

    public void submitImmediately(int month, int week, int day, int hour, int minute) throws BackgroundException;

    /**
     * Releases the job once, at the start date, without an interval.
     */
    public void submit(Date startDate) throws BackgroundException;

    public void submit(Date startDate, JobInterval interval) throws BackgroundException;

    /**
     * The five parts together give the interval by which the release repeats.
     */
    public void submit(Date startDate, int month, int week, int day, int hour, int minute)
            throws BackgroundException;

    /**
     * Releases the job at a time between the two dates.
     */
    public void submit(Date startDate, Date lastDate) throws BackgroundException;
}
