package com.sap.vmc.remserver;

import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

/**
 * Factory that creates RFC handlers given the class name and class loader
 * of the handler. It uses the given JCo repository to initialize the handlers.
 */
public class HandlerFactory {

  private static final Location LOC = Location.getLocation(HandlerFactory.class);

  /**
   * Set by a constructor given a non-null repository, or by the first factory if none is set yet.
   * HandlerWrapper.getHandler relies on it, so a factory built with null does not replace one
   * that has a repository.
   */
  static HandlerFactory INSTANCE = null;

  private final JCoRepository jcoRepository;

  /**
   * Creates new <code>HandlerFactory</code>.
   */
  public HandlerFactory(JCoRepository jcoRepository) {
    this.jcoRepository = jcoRepository;
	if (jcoRepository != null || INSTANCE == null)
		INSTANCE = this;
  }

  /**
   * Loads the class with the given name using the given class loader,
   * and then makes an instance of it by calling {@link #createHandler(String,Class)}.
   * Throws a runtime exception if the class was not found or if the
   * creation of the handler failed.
   * <p/>
   * See {@link #createHandler(String,Class)} for details on creating the handler.
   */
  public Handler createHandler(String rfmName,
                               ClassLoader classLoader,
                               String className) {
    Class clazz = null;
    try {
      // Class-loading failures are logged and rethrown unchecked, so callers see a
      // RuntimeException wrapping the cause.
      clazz = classLoader.loadClass(className);
    } catch (Exception exc) {
      LOC.traceThrowableT(500, "Failed to load class for handler <{0}>.", Args.set(rfmName), exc);
      throw new RuntimeException(exc);
    }
    return createHandler(rfmName, clazz);
  }


  /**
   * Creates the RFC handler object for the given RFM and the
   * given class. Throws a runtime exception, if the creation or
   * initialization of the handler failed.
   * <p/>
   * The behavior of this method is different depending on the handler
   * class:
   * <ol>
   * <li>If the class implements the {@link Handler}
   * interface, then an instance of it is created.</li>
   * <li>If the class does not implement the {@link Handler}
   * interface, then it is wrapped in a {@link WebHandler}.</li>
   * </ol>
   * Before returning the handler, it is initialized by
   * {@link #initHandler(String, Handler)}. Failures are logged.
   */
  public Handler createHandler(String rfmName, Class clazz) {
    Handler handler = null;
    try {
      // Handler implementations are created through their public no-argument constructor. Any
      // other class is wrapped in a WebHandler together with the RFM name.
      if (Handler.class.isAssignableFrom(clazz)) {
        handler = (Handler) clazz.newInstance();
      } else {
        WebHandler wh = new WebHandler(clazz, rfmName);
        handler = wh;
      }
    } catch (Exception exc) {
      LOC.traceThrowableT(500, "Failed to create instance of handler <{0}>.", Args.set(rfmName), exc);
      throw new RuntimeException(exc);
    }
    // This runs outside the try above, so initialization failures are logged once by initHandler,
    // not a second time here.
    initHandler(rfmName, handler);
    return handler;
  }


  /**
   * Initializes a manually created handler so that it can be used to
   * process RFM calls. Its {@link Handler#init(HandlerContext)} method is
   * called passing a context object created by this factory.
   * This method is called by {@link #createHandler(String, Class)}
   * to initialize handlers.
   */
  public void initHandler(String rfmName, Handler handler) {
    HandlerContext context = null;
    try {
      // The repository is passed through unchanged, which includes null when the factory was built
      // without one.
      context = new HandlerContextImpl(rfmName, jcoRepository);
    } catch (Exception exc) {
      LOC.traceThrowableT(500, "Failed to create context for handler <{0}>.", Args.set(rfmName), exc);
      throw new RuntimeException(exc);
    }
    try {
      handler.init(context);
    } catch (Exception exc) {
      LOC.traceThrowableT(500, "Failed to initialize handler <{0}>.", Args.set(rfmName), exc);
      throw new RuntimeException(exc);
    }
  }


    /** Context passed to a handler on initialization. */
  private static class HandlerContextImpl implements HandlerContext {
    private final String functionModuleName;
    private final JCoRepository jcoRepository;
    HandlerContextImpl(String functionModuleName, JCoRepository jcoRepository) {
      this.functionModuleName = functionModuleName;
      this.jcoRepository = jcoRepository;
    }
    public String getFunctionModuleName() {
      return functionModuleName;
    }
    public JCoRepository getRepository() {
      return jcoRepository;
    }
  }

}
