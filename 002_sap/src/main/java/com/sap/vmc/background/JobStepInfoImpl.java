package com.sap.vmc.background;

import java.util.Properties;

/**
 * <code>JobStepInfoImpl</code> is a basic implenetation of
 * the <code>JobStepInfo</code> interface.<br>
 * You specify the fully qualified implementation class name of the step type
 * for the constructor, optionally together with the pointer to the properties
 * Object. The properties for the job step will be passed to the
 * implementation class.
 *
 * @see            com.sap.vmc.background.JobStepInfo
 *
 */
public class JobStepInfoImpl implements JobStepInfo {
    /**
     * Never null: both constructors reject a null input before assigning it.
     */
    private String className;
    /**
     * May be null; toString leaves the properties part out in that case.
     */
    private Properties props;

    /**
     * Instantiate the class with the fully qualified name for the
     * implementation class.
     *
     * @param  className  Fully qualified class name.
     *
     * @throws NullPointerException
     *           if the parameter className is null
     */
    public JobStepInfoImpl(String className) {
        this(className, null);
    }

    /**
     * Instantiate the class with the implementation class.
     *
     * @param  clazz  Class object.
     *
     * @throws NullPointerException
     *           if the parameter clazz is null
     */
    public JobStepInfoImpl(Class clazz) {
        this(clazz, null);
    }

    /**
     * Instantiate the class with the fully qualified name for the
     * implementation class, and pointer to the properties Object,
     * that will be passed to the implementation class.
     *
     * @param  className  Fully qualified class name.
     * @param  props  	  Pointer to the properties Object for the implementation class
     *
     * @throws NullPointerException
     *           if the parameter className is null
     */
    public JobStepInfoImpl(String className, Properties props) {
        // Fails early so getClassName never returns null; an empty name is still accepted.
        if (className == null) {
            throw new NullPointerException(
                    "The parameter \"className\" is null");
        }
        this.className = className;
        // The reference is kept, not copied, so later changes by the caller are visible here.
        this.props = props;
    }

    /**
     * Instantiate the class with the implementation class,
     * and pointer to the properties Object,
     * that will be passed to the implementation class.
     *
     * @param  clazz  Class object.
     * @param  props  Pointer to the properties Object for the implementation class.
     *
     * @throws NullPointerException
     *           if the parameter clazz is null
     */
    public JobStepInfoImpl(Class clazz, Properties props) {
        if (clazz == null) {
            throw new NullPointerException(
                    "The parameter \"clazz\" is null");
        }
        // Class.getName gives the binary name, so nested classes appear with a '$' separator.
        this.className = clazz.getName();
        this.props = props;
    }

    /**
     * Get the JobStep implementation class name.
     *
     * @return className Fully qualified class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Get the JobStep properties.
     *
     * @return Pointer to the properties Object for the implementation class
     */
    public Properties getProperties() {
        return props;
    }

    /**
     * Overrides the toString() method.
     *
     * @return          String representation of this object.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("JobStepInfoImpl [");
        buffer.append("className=").append(getClassName());
        // When props is null, the output is just the class name in brackets.
        if (getProperties() != null) {
          buffer.append(", properties=").append(getProperties().toString());
        }
        buffer.append("]");
        return buffer.toString();
    }


}
