/*
 * Exception for a failed module deployment that carries the module's name. The static block
 * registers an ABAP message template for each of its two reason codes in the inherited messageMap.
 * Without explicit parameters, the module name becomes the single message argument.
 */
package com.sap.vmc.transport.impl;

public class ModuleDeployException extends DeploymentException {

    private static final long serialVersionUID = 3495758808387549368L;

    public static final int REASON_MODULE_NOT_DEPLOYABLE = 100;

    public static final int REASON_UPLOAD_TO_PERSISTENCE_FAILED = 101;

    private static final String TEXT_MODULE_NOT_DEPLOYABLE = "Module &1 could not be deployed.";

    private static final String TEXT_UPLOAD_TO_PERSISTENCE_FAILED = "An error occurred while uploading module &1 to persistence.";

    static {

        // Reason 100 maps to message 15 and reason 101 to message 17 of class VMC_DEPLOYMENT; both
        // texts take the module name as &1.
        messageMap.put(
            new Integer(REASON_MODULE_NOT_DEPLOYABLE),
            new DeploymentException.ABAPMessageTemplate("VMC_DEPLOYMENT", 15, TEXT_MODULE_NOT_DEPLOYABLE));
        messageMap.put(
            new Integer(REASON_UPLOAD_TO_PERSISTENCE_FAILED),
            new DeploymentException.ABAPMessageTemplate("VMC_DEPLOYMENT", 17, TEXT_UPLOAD_TO_PERSISTENCE_FAILED));
    }

    private String moduleName;

    public ModuleDeployException(String moduleName, int reason, Throwable cause) {
        super(reason, cause);
        this.moduleName = moduleName;
    }

    public ModuleDeployException(String moduleName, int reason, String message, Throwable cause) {
        super(reason, message, cause);
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String[] getMessageParameters() {
        // Parameters supplied by the superclass take precedence; only when it returns null does
        // the module name become the sole parameter.
        String[] result = super.getMessageParameters();
        if (result != null) {
            return result;
        } else {
            return new String[] { getModuleName()};
        }
    }

}
