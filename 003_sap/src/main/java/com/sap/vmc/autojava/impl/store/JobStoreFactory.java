package com.sap.vmc.autojava.impl.store;

import com.sap.vmc.autojava.impl.store.sc.SCJobStoreImpl;

/**
 * Hands out the job store, which keeps the jobs in shared closures.
 */
public class JobStoreFactory {

	/**
	 * Created once, when the class loads; get() always returns this instance.
	 */
	private static final JobStore store = new SCJobStoreImpl();

	public static JobStore get() {
		return store;
	}
}
