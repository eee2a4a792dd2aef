/*
 * Registers a JobManagerImpl as the JobManagerFactory instance when this class is initialized.
 */
package com.sap.vmc.autojava.impl;

import com.sap.vmc.autojava.JobManagerFactory;

public class JobManagerFactoryImpl extends JobManagerFactory {

    static {
        JobManagerFactory.setInstance(new JobManagerImpl());
    }
}
