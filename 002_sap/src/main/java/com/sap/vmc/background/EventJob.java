package com.sap.vmc.background;

import com.sap.vmc.background.exception.BackgroundException;

/**
 * A job released when a background event is raised.
 */
public interface EventJob extends Job {

    public void submit(String eventID) throws BackgroundException;

    public void submit(String eventID, String eventParam) throws BackgroundException;

    /**
     * @param recurring whether the job is released at each raise of the event
     */
    public void submit(boolean recurring, String eventID) throws BackgroundException;

    /**
     * The full form; the shorter ones leave out recurrence or the event parameter.
     */
    public void submit(boolean recurring, String eventID, String eventParam) throws BackgroundException;
}
