package com.sap.vmc.transport.db.impl;

/**
 * Action to be performed while the DB lock is held. The action can throw any
 * exception, which is passed on to the calling thread.
 */
public interface DbSynchronizedAction {

    /**
     * Executes action.
     * 
     * @throws Exception
     *             Any kind of exception.
     */
    void run() throws Exception;
}
