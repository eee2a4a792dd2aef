// Stand-in for the kernel's callback interface of calls from ABAP into Java (JAC), driven by the JAC
// server of JacContainer.
package com.sap.vmc.krn.events;

/**
 * The Java side of JAC calls.
 */
public interface JacContextInf {

    /**
     * Runs the Java handler of that name for an ABAP call.
     *
     * @param name         the handler's name
     * @param jacHdl       the kernel's token of the call (the values ABAP passed)
     * @param stackCounter the number of JAC calls already running below this one
     * @param startdebug   whether ABAP asked to debug the call
     */
    void jacCallJava(String name, JacHandler jacHdl, int stackCounter, boolean startdebug);

    /** Tells that a call from ABAP back into Java, made during a JAC call, has returned. */
    void jacCallbackReturns();

    /** Lets the Java handler object rfcObj serve a call from ABAP back into it, with that token. */
    void jacPrepareAbapCall(JacHandler jacHdl, Object rfcObj);
}
