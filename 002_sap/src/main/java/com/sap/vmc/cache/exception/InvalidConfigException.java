/*
 * Reports a configuration problem using one of the ids declared below. The application and logical
 * names are stored in fields and are also sent, with two further values, as four message
 * arguments.
 */
package com.sap.vmc.cache.exception;

public class InvalidConfigException extends CacheException {

    private final String appName;

    private final String logicalName;

    public InvalidConfigException(final int msgId, final String app, final String logicalName, Object arg0, Object arg1) {
        // This call takes CacheException's four-argument path, so app, logicalName, arg0 and arg1
        // arrive as message arguments 0 to 3, in that order.
        super(msgId, app, logicalName, arg0, arg1);
        this.appName = app;
        this.logicalName = logicalName;
    }

    public String getApplicationName(){
        return appName;
    }

    public String getLogicalName() {
        return logicalName;
    }

    public static final int UNEXPECTED_CONFIG_ELEMENT = 29;

    public static final int MISSING_ATTRIBUTE = 30;

    public static final int NO_VALID_ATTRIBUTE_VALUE = 31;

    public static final int PLUGIN_CLASS_NOT_FOUND = 33;

    public static final int PLUGIN_CLASS_NOT_INSTANTIATED = 34;

    public static final int PLUGIN_CLASS_NOT_ACCESSIBLE = 35;

    public static final int NO_VALID_ELEMENT_VALUE = 36;
}
