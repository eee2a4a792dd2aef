package com.sap.vmc.transport.impl;

/**
 * Denotes a simple control record for the deployables
 * map.
 */
public class DeploymentControl {

    /**
     * Telss the SCADeployer to skip the object in the process.
     */
    public static final int OPERATION_SKIP   = 1;
    /**
     * Instructs the SCADeployer to force the uploading
     * of the object in the deployable map.
     */
    public static final int OPERATION_FORCE    = 2;

    /**
     * Deletes the deployable from the repository previously
     * deployed this way.
     */
    public static final int OPERATION_DELETE   = 3;

    /**
     * Component and name of the deployable the operation
     * applies to.
     */
    private String componentName;
    /**
     * Component and object name together identify the deployable the control record refers to.
     */
    private String objectName;
    /**
     * One of the OPERATION_ constants; the constructor does not check the value.
     */
    private int operation;
    
    /**
     * Creates a control object for overriding a deployment decision.
     * @param componentName the object's component.
     * @param objectName the object's name.
     * @param operation the action to perform
     */
    public DeploymentControl(String componentName, String objectName, int operation) {
        this.componentName = componentName;
        this.objectName = objectName;
        this.operation = operation;
    }
    
    /**
     * @return the componentName
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * @return the objectName
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @return the operation
     */
    public int getOperation() {
        return operation;
    }
}
