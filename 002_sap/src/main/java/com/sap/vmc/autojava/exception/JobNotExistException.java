package com.sap.vmc.autojava.exception;

/**
 * No job of that name has been submitted.
 */
public class JobNotExistException extends AutoJavaException {

    private final String jobName;

    public JobNotExistException(String jobName, String messageKey, Object arg) {
        super(messageKey, arg);
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }
}
