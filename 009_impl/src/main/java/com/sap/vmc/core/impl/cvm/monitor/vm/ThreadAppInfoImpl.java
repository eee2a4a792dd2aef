/*
 * Holds six strings describing a thread's application context, read in fixed order from a
 * "ThreadAppInfo" diag node. equals and hashCode both cover all six fields, so equal objects hash
 * alike. toString prints every field in a labeled form.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The class <code>ThreadAppInfoImpl</code> is the implementation of the
 * interface <code>ThreadAppInfo</code>.
 */
public class ThreadAppInfoImpl implements ThreadAppInfo {

    private final String client;

    private final String user;

    private final String sessionId;

    private final String requestId;

    private final String appName;

    private final String compName;


    /**
     * The read order must match the buffer: client, user, session, request, application name, then
     * component name.
     */
    ThreadAppInfoImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadAppInfo");

        client = reader.readString();
        user = reader.readString();
        sessionId = reader.readString();
        requestId = reader.readString();
        appName = reader.readString();
        compName = reader.readString();

        reader.readNodeEnd("ThreadAppInfo");
    }


    /**
     * {@inheritDoc}
     */
    public String getClient() {
        return client;
    }


    /**
     * {@inheritDoc}
     */
    public String getUser() {
        return user;
    }


    /**
     * {@inheritDoc}
     */
    public String getSessionId() {
        return sessionId;
    }


    /**
     * {@inheritDoc}
     */
    public String getRequestId() {
        return requestId;
    }


    /**
     * {@inheritDoc}
     */
    public String getApplicationName() {
        return appName;
    }


    /**
     * {@inheritDoc}
     */
    public String getComponentName() {
        return compName;
    }


    @Override
    public int hashCode() {
        // The six string hashes are combined with XOR, so identical values in two fields cancel
        // out. For example, if client and user are the same string, neither affects the result. A
        // null field throws NullPointerException here.
        return getClient().hashCode() ^ getUser().hashCode() ^ getSessionId().hashCode() ^ getRequestId().hashCode() ^ getApplicationName().hashCode() ^ getComponentName().hashCode();

    }


    @Override
    public boolean equals(final Object obj) {
        // The class must match exactly, so an instance of another ThreadAppInfo implementation or
        // subclass is never equal, even with the same six values. A null field on either side
        // throws NullPointerException.
        if (obj != null && obj.getClass().equals(getClass())) {
            ThreadAppInfo tmp = (ThreadAppInfo) obj;
            if (tmp.getClient().equals(getClient()) && tmp.getUser().equals(getUser()) && tmp.getSessionId().equals(getSessionId()) && tmp.getRequestId().equals(getRequestId())
                    && tmp.getApplicationName().equals(getApplicationName()) && tmp.getComponentName().equals(getComponentName())) {
                return true;
            }
        }

        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The output lists fields in a different order from the read order. Null fields print as
        // "null" rather than failing.
        StringBuffer buffer = new StringBuffer();
        buffer.append("ThreadAppInfoImpl [");
        buffer.append("application name=\"");
        buffer.append(getApplicationName());
        buffer.append("\", client=\"");
        buffer.append(getClient());
        buffer.append("\", componentName=\"");
        buffer.append(getComponentName());
        buffer.append("\", request identifier=\"");
        buffer.append(getRequestId());
        buffer.append("\", session identifier=\"");
        buffer.append(getSessionId());
        buffer.append("\", user=\"");
        buffer.append(getUser());
        buffer.append("\"]");

        return buffer.toString();
    }

}
