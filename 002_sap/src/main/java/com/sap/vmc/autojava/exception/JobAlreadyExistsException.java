package com.sap.vmc.autojava.exception;

/**
 * A job of that name has already been submitted.
 */
public class JobAlreadyExistsException extends AutoJavaException {

    private final String jobName;

    public JobAlreadyExistsException(String jobName, String messageKey, Object arg) {
        super(messageKey, arg);
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }
}
