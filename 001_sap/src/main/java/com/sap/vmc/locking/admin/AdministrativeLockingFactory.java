package com.sap.vmc.locking.admin;

import com.sap.vmc.locking.ResourceAccessor;
import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

/**
 * This is a factory class for the administrative locking API.
 * The implementation class is loaded by name.
 */
public abstract class AdministrativeLockingFactory {
  /**
   * Category and location are static so every factory lookup logs to the same "/System/Locking"
   * target.
   */
  private static final LocalizableCategory cat = LocalizableCategory.getCategory("/System/Locking");
  private static final Location loc = Location.getLocation(AdministrativeLockingFactory.class);
  static {
  	// Runs once at class load, before createFactory can log, so logged messages resolve against
  	// the locking resource bundle.
  	loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
  }

  
  /**
   * Loaded reflectively so this API has no compile-time dependency on the implementation package.
   */
  private static final String IMPLEMENTATION_CLASS = 
    "com.sap.vmc.locking.impl.admin.AdministrativeLockingFactoryImpl";

  /**
   * Cached singleton; stays null while loading keeps failing, so each later call retries the
   * lookup.
   */
  private static AdministrativeLockingFactory factory = null;

  /**
   * Creates a new singleton instance of AdministrativeLockingFactory.
   * @return The singleton instance of the factory or null if implementation
   * could not be found
   */
  public static synchronized AdministrativeLockingFactory createFactory() {
    // The check happens inside the synchronized method, so concurrent callers never create two
    // instances.
    if (factory == null) {
      try {
        // Requires a public no-argument constructor on the implementation class; newInstance fails
        // otherwise.
        Class clazz = Class.forName(IMPLEMENTATION_CLASS);
        factory = (AdministrativeLockingFactory) clazz.newInstance();
      }
      catch (ClassNotFoundException e) {
        // Each failure is logged rather than thrown, so callers must handle a null return. The
        // numeric arguments select distinct message entries: 0 missing class, 1 instantiation, 2
        // access.
        cat.logThrowable(500, loc,  ResourceAccessor.getMessageClassName(), 0, 
                         "The implementation class \"&1\" cannot be found.", 
                         Args.set(IMPLEMENTATION_CLASS).getArray(), e);
      }
      catch (InstantiationException e) {
        cat.logThrowable(500, loc,  ResourceAccessor.getMessageClassName(), 1, 
                         "The class \"&1\" cannot be instantiated.", 
                         Args.set(IMPLEMENTATION_CLASS).getArray(), e);
      }
      catch (IllegalAccessException e) {
        cat.logThrowable(500, loc,  ResourceAccessor.getMessageClassName(), 2, 
                         "The class \"&1\" cannot be accessed.", 
                         Args.set(IMPLEMENTATION_CLASS).getArray(), e);
      }
    }
    // Null when any of the three failures above occurred.
    return factory;
  }

  /**
   * @return an instance of the administrative locking API
   * implementation.
   * @throws TechnicalLockException thrown if the operation could not be performed.
   */
  public abstract AdministrativeLocking get() throws TechnicalLockException;
}
