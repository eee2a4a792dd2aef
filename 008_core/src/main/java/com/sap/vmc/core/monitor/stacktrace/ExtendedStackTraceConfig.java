package com.sap.vmc.core.monitor.stacktrace;

/**
 * 
 * <code>ExtendedStackTraceConfig</code> represents an extended stack trace 
 * configuration.
 */
public final class ExtendedStackTraceConfig {
    /** all locals */
    public static final int TYPE_LOCALS = 0;

    /** all locals without objects */
    public static final int TYPE_LOCALS_WITHOUT_OBJECTS = 1;

    /** only parameters */
    public static final int TYPE_PARAMETERS = 2;

    /** only parameters without objects */
    public static final int TYPE_PARAMETERS_WITHOUT_OBJECTS = 3;

    /** no parameters */
    public static final int TYPE_NONE = 4;

    private final String className;

    private final int upperFramesType;
    
    private final int otherFramesType;

    private final int numberOfUpperFrames;

    /**
     * Creates a new extended stack trace configuration.
     * 
     * @param className
     *            the name of the class for which the configuration is defined
     *            (must not be <code>null</code> or empty).
     * @param numberOfUpperFrames
     *            the number of upper frames for which the upper frames type is
     *            used (must be bigger than 0).
     * @param upperFramesType
     *            the upper frames type (valid values are all TYPE_* fields defined above).
     * @param otherFramesType
     *            the other frames type (valid values are all TYPE_* fields defined above).
     */
    public ExtendedStackTraceConfig(String className, int numberOfUpperFrames, int upperFramesType, int otherFramesType) {
        // A null or empty class name is rejected, so getClassName never returns either.
        if((className == null) || (className.length() == 0))
            throw new IllegalArgumentException("Invalid class name " + className + ".");

        if(!isValidType(upperFramesType))
            throw new IllegalArgumentException("upperFramesType " + upperFramesType + " is not valid!");
        
        if(!isValidType(otherFramesType))
            throw new IllegalArgumentException("otherFramesType " + otherFramesType + " is not valid!");

        // At least one upper frame is required, so the upper frames type always applies to some
        // frame.
        if(numberOfUpperFrames < 1)
            throw new IllegalArgumentException("numberOfUpperFrames must be > 0, but is " + numberOfUpperFrames + "!");
        
        // When the upper frames show nothing, the deeper frames must show nothing too; the reverse
        // combination is allowed.
        if((upperFramesType == TYPE_NONE) && (otherFramesType != TYPE_NONE))
            throw new IllegalArgumentException("upperFramesType is TYPE_NONE, but otherFramesType is not TYPE_NONE but "
                    + otherFramesType + " instead, which makes no sense!");

        this.className = className;
        this.upperFramesType = upperFramesType;
        this.otherFramesType = otherFramesType;
        this.numberOfUpperFrames = numberOfUpperFrames;
    }

    /**
     * Returns the class name.
     * 
     * @return the class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns the upper frames type.
     * 
     * @return the upper frames type.
     */
    public int getUpperFramesType() {
        return upperFramesType;
    }

    /**
     * Returns the other frames type.
     * 
     * @return the other frames type.
     */
    public int getOtherFramesType() {
        return otherFramesType;
    }

    /**
     * Returns the number of upper frames.
     * 
     * @return the number of upper frames.
     */
    public int getNumberOfUpperFrames() {
        return numberOfUpperFrames;
    }
    
    /**
     * Returns a string representation of the configured stack trace elements.
     * 
     * @return a string representation of the configured stack trace elements.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();

        // The output holds the raw numeric type codes, not their names, in the order class, upper
        // type, other type, count.
        result.append("{ ").append(className).append(" ").append(upperFramesType);
        result.append(" ").append(otherFramesType).append(" ");
        result.append(numberOfUpperFrames).append(" }");

        return result.toString();
    }
    
    /**
     * This relies on TYPE_* being the closed range 0 to 4; adding a type means adding a case here.
     */
    private static boolean isValidType(int type) {
        switch(type) {
        case TYPE_LOCALS:
        case TYPE_LOCALS_WITHOUT_OBJECTS:
        case TYPE_PARAMETERS:
        case TYPE_PARAMETERS_WITHOUT_OBJECTS:
        case TYPE_NONE:
            return true;
        default:
            return false;
        }
    }
}
