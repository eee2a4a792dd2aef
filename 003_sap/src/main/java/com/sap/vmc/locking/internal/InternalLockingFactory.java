package com.sap.vmc.locking.internal;

import com.sap.vmc.locking.ResourceAccessor;
import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

public abstract class InternalLockingFactory {

	private static final LocalizableCategory cat =
		LocalizableCategory.getCategory("/System/Locking");
	private static final Location loc = Location.getLocation(InternalLockingFactory.class);
	
	// Create and configure the final implementation of the factory. The factory is a singleton
	private static final String IMPLEMENTATION_CLASS =
	  "com.sap.vmc.locking.impl.internal.InternalLockingFactoryImpl";
	
	// Internal Lock Engine Factory singleton.
	private static InternalLockingFactory factory = null;

	// Initialise the resource bundle name in the static part.
	static {
		// The location must know the resource bundle before any localized message below is logged.
		loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
	}

	/**
	 * Create / access a singleton factory implementation instance of
	 * <code>InternalLockingFactory</code>. This factory supplies <code>InternalLocking</code>
	 * implementation instances. The actual implementation used is defined by the constant
	 * IMPLEMENTATION_CLASS, and consequently can be changed in order to have multiple
	 * implementations and / or use test stubs for the unit tests.
	 */
	public static synchronized InternalLockingFactory createFactory() {
		// Only the first successful call creates the instance; synchronized keeps concurrent first
		// calls from creating two.
		if (factory == null) {
			try {
				// The implementation is loaded by name at run time, so this package has no
				// compile-time dependency on the implementation package.
				Class implClass = Class.forName(IMPLEMENTATION_CLASS);
				// The implementation needs an accessible no-argument constructor and must extend
				// this class, or the cast throws ClassCastException, which is not caught here.
				factory = (InternalLockingFactory)implClass.newInstance();
			}
			catch (ClassNotFoundException ex) {
				// Each failure is only logged and the method returns null; factory stays null, so
				// the next call tries again.
				cat.logThrowable(
					500,
					loc,
					ResourceAccessor.getMessageClassName(),
					0,
					"The implementation class \"&1\" cannot be found.",
					Args.set(IMPLEMENTATION_CLASS).getArray(),
					ex);
			}
			catch (InstantiationException ex) {
				cat.logThrowable(
					500,
					loc,
					ResourceAccessor.getMessageClassName(),
					1,
					"The class \"&1\" cannot be instantiated.",
					Args.set(IMPLEMENTATION_CLASS).getArray(),
					ex);
			}
			catch (IllegalAccessException ex) {
				cat.logThrowable(
					500,
					loc,
					ResourceAccessor.getMessageClassName(),
					2,
					"The class \"&1\" cannot be accessed.",
					Args.set(IMPLEMENTATION_CLASS).getArray(),
					ex);
			}
		}
		return factory;
	}

	/**
	 * Return an implementation instance of <code>InternalLocking</code>.
     */
	public abstract InternalLocking get(String appName) throws TechnicalLockException;
}
