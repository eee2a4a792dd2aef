package com.sap.vmc.remserver;

import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.ActivationGroup;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.application.admin.Resources;
import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.core.internal.VmLocal;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.remserver.builtin.BuiltinHandlerFactory;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.session.event.SessionDeletionListener;

import java.util.Map;

/**
 * This class provides methods to activate an application and then get a
 * {@link Handler} from that application.
 * To do that its method {@link #getHandler} first associates the current
 * session with an {@link ActivationGroup}. It then looks for the binding
 * of the function module name to find the class name that provides its
 * handler, and then uses an {@link Activation} to activate this class
 * within the activation group. Finally, it returns the handler of the
 * handler wrapper kept as a resource of that activation.
 * <p>
 * The methods of this class should only be called from the thread
 * processing an RFM call, as the method {@link #getHandler} sets the
 * thread's context classloader to the classloader of the current activation.
 */
public class HandlerBuilder {

  private static final Location LOC = Location.getLocation(HandlerBuilder.class);

  private final HandlerFactory mHandlerFactory;
  private final AppManager mAppManager;
  private final SessionManager mSessionManager;
  private final Map mBuiltinHandlers;
  /**
   * Exception from the last failed lookup. It is reset at the start of every lookup and is held
   * per builder, not per thread.
   */
  private Exception mGetHandlerException;

  //-----------------------------------------------------------------------
  // Public
  //-----------------------------------------------------------------------

  /**
   * Creates a new builder that uses the given handler factory to
   * create the handlers for applications.
   */
  public HandlerBuilder(HandlerFactory handlerFactory) {
    mHandlerFactory  = handlerFactory;
    mAppManager      = AppManagerFactory.getInstance();
    mSessionManager  = SessionManagerFactory.getInstance();
    SessionListener listener = new SessionListener();
    // The listener reclaims the activation group of a deleted session, so activations and their
    // handler wrappers do not outlive the session.
    mSessionManager.addDeletionListener(listener);
    // Built-in handlers are created once here, keyed by RFM name, and reused for every call.
    mBuiltinHandlers =
      new BuiltinHandlerFactory(mHandlerFactory).createMap();
  }


  /**
   * Clears the current activation information in the application manager.
   */
  public void clearCurrentActivation() {
    mAppManager.setCurrentActivation(null);
  }

  public boolean hasCurrentActivation() {
    return mAppManager.getCurrentActivation() != null;
  }


  /**
   * Returns the built-in handler that implements the given FM in Java, or
   * <code>null</code> if there is no such built-in handler.
   * <p>
   * This methods does the following in particular:
   * <ul>
   * <li>If the handler is found, it sets the current activation to <code>null</code>.</li>
   * <li>The component name of the current component is set to "<code>built-in</code>",
   * so that all monitor MBeans are suitably labeled.</li>
   * <li>If a built-in handler is found it is returned.</li>
   * </ul>
   */
  public Handler getBuiltinHandler(String rfmName) {
    Handler handler = (Handler) mBuiltinHandlers.get(rfmName);
    if (handler == null)
      return null;
    LOC.debugT("getBuiltinHandler()", "Found built-in handler for {0}", Args.set(rfmName));
    // Built-in handlers belong to no activation, so an activation left over from an earlier call
    // must not stay current.
    mAppManager.setCurrentActivation(null);
    VmInfo.setComponentName("built-in");
    return handler;
  }


  /**
   * Returns the handler that implements the given FM, or
   * <code>null</code> if there is no such handler.
   * <p>
   * This methods does the following in particular:
   * <ul>
   * <li>To get the activation it gets a shared handler wrapper. It looks
   * into the activation group for the current session, and then
   * into the resources of the activations in this group, to find an existing
   * handler wrapper as a resource of an activation. If it is not found, it
   * looks for the function name in the bindings of the activations. If that also
   * fails, then it gets a binding from the application manager and
   * creates a new activation using the activation group.</li>
   * <li>If the handler is found, it is the one from the handler wrapper
   * that belongs to the activation that was found.</li>
   * <li>The activation becomes the current activation;
   * its class loader gets set as the thread's context class loader.</li>
   * <li>The component name of the current component is set (from the name of the current
   * activation), so that all monitor MBeans are suitably labeled.</li>
   * <li>Finally the handler from the activation (if found) is returned.</li>
   * </ul>
   *
   * @param rfmName the name of the function module for which to find
   * the application handler.
   */
  public Handler getHandler(String rfmName) {
    final String subloc = "getHandler()";
    // A failed lookup returns null and leaves its exception in mGetHandlerException for
    // getLastHandlerException.
    HandlerWrapper.Shared shared = getSharedHandlerOrNull(rfmName);
    if (shared == null) {
      // the exception, if any, is kept in mGetHandlerException
      return null;
    }

    try {
      // reset exception
      mGetHandlerException = null;
      // getLocal creates the local wrapper in this VM on first use. It returns null only when the
      // shared referent was destroyed.
      HandlerWrapper wrapper = (HandlerWrapper) shared.getLocal();
      if (wrapper == null) {
        // This can have two reasons:
        // - either the error info in the shared is set (that's what
        //   the following code investigates further)
        // - or the shared was destroyed in the meantime for some other
        //   reason
        String excInfo = shared.getExceptionInfo();
        if (excInfo != null) {
          LOC.warningT(subloc, "Failed to get local HandlerWrapper for {0}. Exception info:\n{1}",
                       Args.set(rfmName, excInfo));
        }
        return null;
      }
      // we have the handler wrapper
      Activation activation = wrapper.getActivation();
      LOC.debugT(subloc, "Getting handler for activation {0} <{1}>",
                 Args.set(activation.getName(), activation.toString()));
      // set activation
      mAppManager.setCurrentActivation(activation);
      // set context class loader for this thread
      Thread.currentThread().setContextClassLoader(activation.getClassLoader());
      // set name of current component
      VmInfo.setComponentName(activation.getName());
      // touch the current session without creating one
      mSessionManager.getSession(false);
      // return the handler
      return wrapper.getHandler();

    } catch (Exception exc) {
      // keep the exception and discard the shared wrapper
      mGetHandlerException = exc;
      // Destroying the referent makes every later getLocal on this shared value return null. The
      // stack trace stored next is what those later lookups log as exception info.
      shared.reclaim();
      shared.setExceptionInfo(exc);
      LOC.debugT(subloc, "Clearing activation due to exception: <{0}>", 
                 Args.set(shared.getExceptionInfo()));
      // clean up before we return
      mAppManager.setCurrentActivation(null);
      // Undo the per-thread state set above, so a failed lookup leaves no half-set activation,
      // loader or component name behind.
      Thread.currentThread().setContextClassLoader(null);
      VmInfo.setComponentName(null);
      // return without handler
      return null;
    }
  }


  /**
   * If a call to {@link #getHandler} failed and this method is called
   * after processing that request, the exception that was thrown will
   * be returned.
   */
  public Exception getLastHandlerException() {
    return mGetHandlerException;
  }


  /**
   * Reclaims the handler wrapper that was retrieved in the past for
   * the RFM name given using the {@link #getHandler} method.
   * <p>
   * Called when processing a request with the handler throws an exception.
   */
  public void reclaimHandler(String rfmName) {
    // This runs the full lookup again, so it may create a session, group or activation if none
    // exists yet.
    HandlerWrapper.Shared shared = getSharedHandlerOrNull(rfmName);
    if (shared != null)
      shared.reclaim();
  }


  //-----------------------------------------------------------------------
  // Private
  //-----------------------------------------------------------------------

  /**
   * Like {@link #getSharedHandler} but returns <code>null</code> if an
   * exception occurs. In this case the exception is kept in an instance
   * variable so that it can be retrieved by {@link #getLastHandlerException}.
   */
  private HandlerWrapper.Shared getSharedHandlerOrNull(String rfmName) {
    // reset exception
    mGetHandlerException = null;
    try {
      // try to get the handler wrapper
      return getSharedHandler(rfmName);
    } catch (Exception exc) {
      // no handler wrapper due to exception
      LOC.traceThrowableT(300, "", exc);
      mGetHandlerException = exc;
      return null;
    }
  }


  /**
   * Returns the <code>HandlerWrapper.Shared</code> lying in the
   * activation group that corresponds to the current session. If there
   * is no current session, one is created.
   * This method returns <code>null</code> if there is no binding
   * for the function module name in the repository or if no activation
   * could be created for it; other errors result in an exception.
   */
  private HandlerWrapper.Shared getSharedHandler(String rfmName)
    throws Exception
  {
    // get or create session (implicitly)
    String sessionID = mSessionManager.getOnlySessionId();
    // With no session yet, one is created using -1L and the type "RFC". A null result is an error,
    // not a missing binding.
    if (sessionID == null) {
      Session session = mSessionManager.getSession(true, -1L, "RFC");
      if (session == null) {
        throw new Exception("No session");
      }
      sessionID = session.getId();
    }
    // get or create the activation group for the session
    ActivationGroup group = mAppManager.activateGroup(sessionID, true);
    // get the shared handler wrapper using the group
    return getSharedHandler(group, new TypedName("RFM", rfmName));
  }

  /**
   * See {@link #getSharedHandler(String)}. This does not consider or
   * update the current activation.
   */
  private HandlerWrapper.Shared getSharedHandler(ActivationGroup group,
                                                 TypedName name)
    throws Exception
  {
    final String subloc = "HandlerWrapper.getSharedHandler()";

    // go through activations of group
    final VmLocal.Shared[] activations = group.getSharedActivations();
    // Activations are searched in order, checking resources first and then bindings. The first
    // match wins, so earlier activations shadow later ones for the same name.
    if (activations != null) {
      for (int i = 0; i < activations.length; ++i) {
        Activation activation = (Activation) activations[i].getLocal();
        // Activations whose local part is gone are skipped, not treated as errors.
        if (activation == null)
          continue;
        Resources resources = activation.getResources(false);
        HandlerWrapper.Shared sh =
          (HandlerWrapper.Shared) resources.getResource(name);
        if (sh != null) {
          LOC.infoT(subloc, "Found binding for RFM {0} as resource of activation {1} {2}, URL={3}",
                    Args.set(name.name,
                             activation.getId(),
                             activation.getName(),
                             activation.getCodeSourceURL()));
          return sh;
        }

        // no binding as resource -- look in bindings
        final Map bindings = activation.getBindings();
        if (bindings != null) {
          // Bindings are keyed by TypedName, so the key type must match the "RFM" typed name built
          // by the caller.
          final Binding.Value binding = (Binding.Value) bindings.get(name);
          if (binding != null) {
            // yes, get it as shared
            final String className = (String) binding.value;
            // we have a binding
            return getSharedHandler(activation, name, className);
          }
        }
        // here, activation is non-null and neither an handler wrapper nor
        // a binding has been found
      }
    }

    // here, group is non-null and neither a handler wrapper nor a
    // binding has been found

    // we have to go to the application component repository
    Binding binding = mAppManager.findBinding(name);
    if (binding == null) {
      // apparently there is just no binding
      LOC.pathT(subloc, "Could not find binding for RFM {0} in the repository.",
               Args.set(name.name));
      return null;
    }
    final String className = (String) binding.value;
    // now, that we have a binding, the handler wrapper is created
    // in a new activation
    Activation activation = group.createActivation(binding.component);
    // A null activation ends the lookup with null rather than an exception.
    if (activation == null) {
      // most probably this is due to another version of the component that is
      // already activated as part of this session; here we just stop
      LOC.pathT(subloc, "Could not create activation for RFM {0}."+
                " Another version may already be used in the session.",
                Args.set(name.name));
      return null;
    }
    return getSharedHandler(activation, name, className);
  }

  /**
   * Helper method that returns and if necessary creates the shared handler
   * wrapper in the context of the given activation, and with the given class name.
   */
  private HandlerWrapper.Shared getSharedHandler(final Activation activation,
                                                 final TypedName name,
                                                 final String className)
    throws Exception
  {
    // lock the resources of the activation
    final Resources resources = activation.getResources(false);
    // Under the resources lock the resource is checked again. Two threads that both missed it
    // outside the lock therefore create only one shared wrapper.
    final SharedLock lock = resources.getLock();
    return (HandlerWrapper.Shared) 
      lock.executeLockedWithException(new SharedLock.RunnableWithException() {
        public Object run(Object[] args) throws Exception {
          HandlerWrapper.Shared sh =
            (HandlerWrapper.Shared) resources.getResource(name);
          if (sh == null) {
            // nobody added it in the meantime
            sh = HandlerWrapper.createShared(activation, name, className);
            resources.addResource(sh.getName(), sh);
          }
          return sh;
        }
      });
  }


  private static class SessionListener implements SessionDeletionListener {
    public void sessionDeleted(String sessionId) {
      AppManager appManager = AppManagerFactory.getInstance();
      // Passing false ensures a session deletion never creates a group just to reclaim it.
      ActivationGroup group = appManager.activateGroup(sessionId, false);
      if (group != null) {
        if (LOC.bePath())
          LOC.pathT("SessionListener.sessionDeleted()",
                    "Reclaiming ActivationGroup {0} <{1}> of session {2}",
                    Args.set(group.getId(), group.toString(), sessionId));
        group.reclaim();
      }
    }
  }
}
