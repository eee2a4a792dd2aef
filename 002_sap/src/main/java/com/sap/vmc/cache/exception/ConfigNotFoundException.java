/*
 * Reports a missing configuration. The application and logical names become message arguments 0
 * and 1, and they are also kept in fields so handlers can read them back without parsing the
 * message.
 */
package com.sap.vmc.cache.exception;

public class ConfigNotFoundException extends CacheException {

    private final String appName;

    private final String logicalName;

    public ConfigNotFoundException(int msgID, String app, String logicalName) {
        super(msgID, app, logicalName);
        this.appName = app;
        this.logicalName = logicalName;
    }

    public String getApplicationName(){
        return appName;
    }

    public String getLogicalName() {
        return logicalName;
    }

    public static final int DEFAULT_ERROR = 39;
}
