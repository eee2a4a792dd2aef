package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * Additional information to be made accessable through the interface to the
 * monitoring recipients.
 *
 */
public interface IJarmDataRecipient extends Serializable {

    /*
     * Recipient types.
     */
    public static final int RECIPIENTTYPELOGGER = 0;
    /**
     * Each value is returned by getRecipientType to identify the kind of recipient.
     */
    public static final int RECIPIENTTYPEDSR = 1;
    public static final int RECIPIENTTYPECMS = 2;
    public static final int RECIPIENTTYPEE2E = 3;

    /*
     * Data types a recipient may be interested in.
     */
    public static final int REQUESTNONE = 0;
    /**
     * These values are returned by getDataType, and rise with the amount of request data wanted.
     */
    public static final int REQUESTHEADER = 1;
    public static final int REQUESTALL = 2;

    /**
     * Gets the recipient type in order to distinguish the origin of the calling recipient.
     *
     * @return one of the <code>RECIPIENTTYPE</code> constants.
     *
     */
    public int getRecipientType();

    /**
     * Denotes the data type the recipient is interested in.
     *
     * @return one of <code>REQUESTNONE</code>, <code>REQUESTHEADER</code>, <code>REQUESTALL</code>.
     *
     */
    public int getDataType();

    /**
     * Gets the value 'true' if this recipient still wants the notification about the
     * requests.
     *
     * @return 'true' if this recipient wants to be further notified about the
     * requests, 'false' otherwise.
     *
     */
    public boolean getDoCheck();

    /**
     * Gets the value 'true' if this recipient wants the trace of a request to be forced.
     *
     * @return 'true' if the trace is forced, 'false' otherwise.
     *
     */

    public boolean getForceTrace();

    /**
     * Notifies the recipient at the end of the request for which it was registered.
     *
     * @param reqOv for which the recipient was registered.
     *
     */
    public void notifyAtRequestEnd(RequestOverview reqOv);

    /**
     * Returns whether tracing is on for the given request.
     *
     * @param guid    the request guid
     * @param connId  the connection id
     *
     * @return true if tracing is on, false otherwise.
     *
     */
    public boolean isTraceOn(String guid, String connId);

    /**
     * This overload narrows the check to one call, identified by counter and id. The two-argument
     * form applies to the whole request.
     */
    public boolean isTraceOn(String guid, String connId, long counter, int id);
}
