/*
 * Handles one remote function call through JCo by passing its OPCODE and OPVALUE import parameters
 * to a DebugWorkflow. The workflow is created on the first call and kept in a static field, so the
 * debugger session lives on between calls. Each request resets MDLog, runs the command, may follow
 * it with a "vmstatus" command, and then writes the exports RC, LOGMSG with this request's log,
 * and INFORESULT, which is filled only when the final result is OK.
 */
package com.sap.vmc.remserver.builtin.mdgui;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.remserver.builtin.mdgui.cmd.MDResult;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sun.jdi.VMDisconnectedException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class MiniDebuggerHandlerGUI implements Handler {
    
    
    
    /**
     * Shared by all calls to every instance of this handler. It is cleared only by
     * shutdownDebuggerOnError, just before the process exits.
     */
    private static DebugWorkflow _dwInstance ;
    
    public void handleRequest(Call functionCall) throws AbapException,HandlerAbortException {
        
        JCoFunction function = functionCall.getCallDescription();
        
        JCoParameterList imports = function.getImportParameterList();
        JCoParameterList exports = function.getExportParameterList();
        
        
        String opcode  = imports.getString( "OPCODE" );
        String opvalue = imports.getString( "OPVALUE" );
        
        MDResult execResult = new MDResult();
        
        // The reset comes first so LOGMSG carries only the lines written while this request runs.
        MDLog.reset();
        
        try {
            
            if ( null ==_dwInstance  ) {
                MDLog.l(this, "Creating instance of DebugWorkflow");
                _dwInstance = new DebugWorkflow();
                MDLog.l();
            }
            
            // The opcode is trimmed and lowercased before dispatch, while the value is only
            // trimmed, so arguments keep their case.
            execResult = _dwInstance.debugcommand( opcode.trim().toLowerCase() , opvalue.trim() );

            shutdownDebuggerOnError(execResult, exports);
            
            
            // A successful command that asks for VM status is followed by "vmstatus". Without an
            // open connection the RC becomes FINISHED instead, and INFORESULT is then left empty
            // because it is filled only for OK.
            if ( execResult.getRC() == MDResult.MDResultType.OK && execResult.isReturnVMStatus() ) {
                MDLog.l(this, "Entered command returns vmstatus after succesful execution");
                if ( Env.connection() ==null ) {
                    MDLog.l(this, "No connection open for vmstatus - skipping");
                    execResult.setRC( MDResult.MDResultType.FINISHED);
                }
                else {
                    execResult = _dwInstance.debugcommand( "vmstatus" , "" );
                    shutdownDebuggerOnError(execResult, exports);            
                }
            }
            
        } catch( VMDisconnectedException discEx ) {
            if (null != _dwInstance) {
                _dwInstance.handleExternalExitEvent();
            }
            execResult.setError(this,"handleRequest",discEx + "\n"+ getStackTrace(discEx));
            execResult.setRC(MDResult.MDResultType.ABORTED);
        } catch( Exception ex ) {
            execResult.setError(this, "handleRequest", ex + "\n"+ getStackTrace(ex));
        } finally {
            // Any result that ends as ERROR while no debuggee connection is open is changed to
            // ABORTED.
            if ( execResult.getRC() == MDResult.MDResultType.ERROR ) {
                if ( Env.connection() == null ) {
                    execResult.setRC( MDResult.MDResultType.ABORTED );
            }
            }
        }
    
        MDLog.l(this, "Returning with RC " + execResult.getRCasINT());
        
        exports.setValue("RC", execResult.getRCasINT());
        exports.setValue("LOGMSG", MDLog.getLogAsString());
        
        if ( execResult.getRC() == MDResult.MDResultType.OK ) {
            // The value list is rendered by formatOutput. isResultAsList forces the List form even
            // for zero or one entry.
            exports.setValue("INFORESULT", formatOutput( execResult.getValue(), execResult.isResultAsList() ));
            
        }
        else {
            exports.setValue("INFORESULT","");
        }
    }
    /**
     * Acts only when the workflow returned no result at all. It then closes any open debuggee
     * connection, writes ERROR and the log to the exports, clears the shared workflow and ends the
     * JVM with System.exit(0). For a non-null result it only writes a log line.
     */
    private void shutdownDebuggerOnError(MDResult execResult , JCoParameterList exports ) {
        
        MDLog.l(this, "Shutdown debugger because of error");
        
        if ( execResult == null ) {
           
            try {
                if ( Env.connection() != null) {
                    MDLog.l(this, "Debuggee connection open - close");
                    Env.shutdown();
                    // Gives other threads a chance to run after shutdown, before the exports are
                    // written and the process exits.
                    Thread.yield();
                }
            } catch (Exception e) {
                    MDLog.l(this, "Problem while shutting down debuggee: " + " " + e.getMessage());
                    
                }
            exports.setValue("RC", MDResult.MDResultType.ERROR.getValue());
            exports.setValue("LOGMSG", MDLog.getLogAsString());
            
           _dwInstance = null;
           
            System.exit(0);
        }
    }
    
    /**
     * Renders the full printed stack trace into a string so it can be put into the error text
     * returned to the caller.
     */
    private static String getStackTrace(final Throwable throwable) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
}

    private String formatOutput( final List<String> output, boolean asList ) {
        
        // Each non-empty entry is wrapped as is, without escaping: ["a", ""] becomes
        // "<List>\n<Entry>a</Entry>\n</List>\n".
        if ( asList ) {
            String result = "<List>\n";
            for ( String entry : output ) {
                if ( entry.length() > 0 ) {
                    result += "<Entry>" + entry + "</Entry>\n";
                }
            }
            result += "</List>\n";
            return result;
        }
        // Without the list flag, zero entries give "", one entry is returned bare, and two or more
        // fall back to the List form.
        switch ( output.size() ) {
        case 0 :
            return "";
        case 1 :
            return output.get(0);      
        default:
            return formatOutput(output, true);
        }
    }

    public void init(HandlerContext handlerContext) throws HandlerAbortException {
        // do nothing
    }

    public void destroy() {
        // do nothing
    }
}
