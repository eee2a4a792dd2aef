package com.sap.vmc.core.monitor.jit.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmFactory;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

/**
 * Abstract RFC-callback handler for JIT monitoring functionality. 
 * Handles interVM communication for all JIT-Monitoring functions.
 * 
 * 
 */
public abstract class AbstractJitMonitor implements Handler {

    /**
     * Names of the RFC parameters shared by every JIT monitor. RETURN_CODE is always written;
     * VM_ID is optional.
     */
    public static final String FIELD_RETURN_CODE = "RETURN_CODE";
    public static final String FIELD_VM_ID = "VM_ID";

    /**
     * Values written to RETURN_CODE. The caller tells these failure reasons apart only by number,
     * so existing values must not change.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_RETRIEVING_INFO = 1;
    public static final int FEATURE_NOT_AVAILABLE = 2;
    public static final int INVALID_VM_NUMBER = 3;
    public static final int INVALID_VM_TYPE = 4;
    public static final int NO_INTER_VM_COMMUNICATION = 5;
    
    // Set by the subclasses in init()
    protected static Location loc;
    
    
    protected DiagProvider diagProvider = null;

    public AbstractJitMonitor(){
    }
    
    /**
     * Subclasses to check if their feature is available.
     * @param pars Import parameters of the RFC function. 
     * @return true if the feature is available.
     */
    public abstract boolean isFeatureAvailable(JCoParameterList pars);

    /** Do the monitoring task. Use the protected diagProvider for getting the data.
     * 
     * @param pars Import parameters of the rfc function.
     * @param results Export parameter list of the rfc function. 
     * @return Return code
     */
    abstract int doMonitoring(JCoParameterList pars, JCoParameterList results);

    // This is the main callback for RFCs
    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {

        loc.entering("handleRequest");
        JCoFunction currentCall = functionCall.getCallDescription();
        JCoParameterList exports = currentCall.getExportParameterList();
        JCoParameterList imports = currentCall.getImportParameterList();

        // First check if the feature is available
        if (!this.isFeatureAvailable(imports)) {
            // When the feature is missing only the return code is set and no VM lookup is
            // attempted.
            exports.setValue(FIELD_RETURN_CODE, AbstractJitMonitor.FEATURE_NOT_AVAILABLE);
            loc.exiting("handleRequest","FEATURE_NOT_AVAILABLE");
            return;
        }

        loc.debugT("Feature is available.");	
        
        // Check if a interVM-communication is requested
        Integer VMId = null;
        // An uninitialized VM_ID means the local VM; in that case VMId stays null.
        if (imports.isInitialized(FIELD_VM_ID)) {
            VMId = (java.lang.Integer) imports.getValue(FIELD_VM_ID);
            loc.debugT("Field FIELD_VM_ID is initialized, value {0}", Args.set(VMId));
        }

        int returnCode = this.configureDiagProvider(VMId);
        loc.debugT("Configured diag provider, return code={0}", Args.set(returnCode));

        // If diag provider is correctly configured, do the monitoring.
        if (returnCode == SUCCESS) {
            returnCode = this.doMonitoring(imports, exports);
        }

        exports.setValue(FIELD_RETURN_CODE, returnCode);

        loc.exiting("handleRequest", "return code=" + returnCode);

    }

    // ----------------------------------------------------------------

    public abstract void init(HandlerContext context) throws HandlerAbortException;

    public void destroy() {
    }

    /**
     * Configure the Diagnostic provider. Use local VM if none is given.
     * 
     * @param vmId
     * @return Return code
     */
    public int configureDiagProvider(Integer vmId) {

        loc.entering("configureDiagProvider");

        // Clean up a previously set diag provider
        diagProvider = null;
        Vm vm = null;

        if (vmId != null) {
            // Non-null vmId implies interVM communication
            // Search VM with given id
            Vm[] allVms = VmFactory.getAllVms();
            int vmIdInt = vmId.intValue();
            for (int i = 0; i < allVms.length; i++) {
                if (allVms[i].getVmIndex() == vmIdInt) {
                    vm = allVms[i];
                    break;
                }
            }
            // If VM couldn't be found, return error code
            if (vm == null) {
                loc.exiting("configureDiagProvider","VM not found");
                return INVALID_VM_NUMBER;
            }
            // Make sure the specified VM is not a template VM (type 4)
            try {
                // A VM of type 4 is refused as a target.
                if (vm.getStateInfo().getType() == 4) {
                    loc.exiting("configureDiagProvider","Template VM found but not allowed");
                    return INVALID_VM_TYPE;
                }
            } catch (InvalidVmException e) {
                loc.catching(e);
                loc.exiting("configureDiagProvider","InvalidVmException");
                return INVALID_VM_NUMBER;
            }
            // If vm was found and it is this VM, just set to null 
            if (vm.encode().equals(VmInfo.encode())) {
                vm = null;
            }
        }

        diagProvider = null;

        // Get message-based diag provider if specified VM was found
        if (vm == null) {
            diagProvider = DiagProviderFactory.get();
            loc.debugT("Got local diag provider");
        } else {
            try {
                // Loaded by name, so this class still links when the message-based provider is
                // absent. LinkageError is caught separately because it is an Error and not an
                // Exception.
                diagProvider = (DiagProvider) Class
                        .forName("com.sap.vmc.core.internal.VmMessageDiagProvider").getConstructor(
                                new Class[] { Vm.class }).newInstance(new Object[] { vm });
                loc.debugT("Got diag provider of VM {0}", Args.set(vm.getVmIndex()));
            } catch (LinkageError e) {
                // this o.k., we handle this exception and return an error 
                // code to inform the caller of the communication problem
                loc.catching(e);
                loc.exiting("configureDiagProvider","NO_INTER_VM_COMMUNICATION"); 
                return NO_INTER_VM_COMMUNICATION;
            } catch (Exception e) {
                // this o.k., we handle this exception and return an error 
                // code to inform the caller of the communication problem
                loc.catching(e);
                loc.exiting("configureDiagProvider","NO_INTER_VM_COMMUNICATION"); 
                return NO_INTER_VM_COMMUNICATION;
            }
        }

        loc.exiting("configureDiagProvider","diagProvider set");
        return SUCCESS;
    }


    /** Check if a certain object has a method. 
     * @param o Object to check for
     * @param methodName Name of the method
     * @param types Types of the parameters
     * @return true if the object has such a method.
     */
    public boolean hasMethod(Object o, String methodName, Class[] types)  {
        // Any lookup failure counts as "method not present"; no exception reaches the caller.
        boolean result = false;
        try {
            o.getClass().getMethod(methodName, types);
            result = true;
        } catch (SecurityException e) {
            this.loc.catching(e);
        } catch (NoSuchMethodException e) {
            this.loc.catching(e);
        }
        return result;
    }
    
}
