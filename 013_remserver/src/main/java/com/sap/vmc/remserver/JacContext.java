/*
 * Dispatches JAC calls from native code to Java handlers. It resolves a handler by name through a
 * lazily built HandlerBuilder, requires it to be an RFCContainer JacHandler, gives it the native
 * token and runs its request. It can start a debugger backend for the call and records in a static
 * flag that checkStopDebug must later stop it.
 */
package com.sap.vmc.remserver;

import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.krn.events.JacContextInf;
import com.sap.vmc.krn.events.JacHandler;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.logging.Location;
import com.sap.vmc.remserver.builtin.RunEmbeddedJava;

import sun.misc.CVM;

public class JacContext implements JacContextInf {

  private HandlerBuilder handlerBuilder = null;
  private String jacName = null;

  private static final String builtin_RunEmbeddedJava = "RunEmbeddedJava";
  private static final String builtin_appHandlerName = "SVMCRT_ADMIN_CACHE_SUM";

  public JacContext() {
  }

  /**
   * Throws a RuntimeException, after recording the error text, when no handler is found or it is
   * not a JacHandler.
   */
  public void jacCallJava(String name, JacHandler jacHdl, int stackCounter, boolean startdebug) {
    Object handler = null;
    // The builder is created lazily with a factory that has no repository. Such a factory registers
    // itself as HandlerFactory.INSTANCE only if no factory is registered yet.
    if (handlerBuilder == null) {
      HandlerFactory factory = new HandlerFactory(null);
      handlerBuilder = new HandlerBuilder(factory);
    }
    VmInfo.setProgramName(name);
    // For RunEmbeddedJava names, the application handler is looked up only to confirm that it
    // exists and to activate it; the handler actually run is a new RunEmbeddedJava.
    if (name.startsWith(builtin_RunEmbeddedJava)) {
      String rfm_name = builtin_appHandlerName;
      // A bare prefix uses the default admin FM name; otherwise one character after the prefix is
      // skipped, so the prefix, one separator and FOO yields FOO.
      if (name.length() > builtin_RunEmbeddedJava.length())
        rfm_name = name.substring(builtin_RunEmbeddedJava.length() + 1);
      handler = handlerBuilder.getHandler(rfm_name);
      if (handler != null)
        handler = new RunEmbeddedJava();
    }
    else
      handler = handlerBuilder.getHandler(name);
    if (handler != null && 
        com.sap.vmc.RFCContainer.JacHandler.class.isAssignableFrom(handler.getClass())) {
      // start the debugger backend if requested
      boolean startdebugSession = false;
      if (startdebug) {
        VmDebugInfo debuginfo = VmInfo.getDebugInfo();
        // The backend is started only when the reported debug state is 1.
        if (debuginfo.getDebugState() == 1) {
          int vmindex = VmInfo.getStateInfo().getVmIndex();
          PortRange pRange = debuginfo.getDefaultDebugPortRange();
          // Each VM gets its own port past the start of the range: with fromPort 8000 and VM index
          // 2 the port is 8003.
          int port = pRange.getFromPort()+vmindex+1;
          String opt = "transport=dt_socket,server=y,norestart=n,address="+port+",suspend=y";
          int i = CVM.startDebugBackend(opt);
          if (i != 0)
            CVM.consolePrintf("CVM: JacContext: debugger backend startup failfure rc="+i);
          else
            CVM.consolePrintf("CVM: JacContext: debugger backend startup ok");
          startdebugSession = true; // as we started it we will also close it
        }
      }
      // jacName is set only while the request runs, so jacCallbackReturns and the reclaim in
      // runRequest act only inside jacCallJava.
      jacName = name;
      com.sap.vmc.RFCContainer.JacHandler jacHandler = (com.sap.vmc.RFCContainer.JacHandler) handler;
      jacHandler.setJacTokenObj(jacHdl);
      try {
        runRequest(jacHandler);
      } finally {
        // These clean-up steps run whether runRequest returns normally or throws.
        jacName = null;
        if (handlerBuilder != null)
          handlerBuilder.clearCurrentActivation();  
        Thread.currentThread().setContextClassLoader(null); 
        // The static flag carries the stop request to a later checkStopDebug call.
        if (!debugSession && startdebugSession)
          debugSession = true; // will close it at exit
      }
      return;
    }
    Location LOC = Location.getLocation(JacContext.class);
    LOC.errorT("no JAC handler found for "+name);
    RuntimeException e = new RuntimeException("no JAC handler found for "+name);
    VmcEventContainer.setVmErrTxt(e.toString(),true,e);
    throw e;
  }

  // reset currently running application function after native code calls back into 
  // java code and returns 
  public void jacCallbackReturns() {
    if (jacName != null)
      VmInfo.setProgramName(jacName);
  }
  	
  public void jacPrepareAbapCall(JacHandler jacHdl, Object rfcObj) {
    com.sap.vmc.RFCContainer.JacHandler jacHandler = (com.sap.vmc.RFCContainer.JacHandler) rfcObj;
    jacHandler.setJacTokenObj(jacHdl);
    runRequest(jacHandler);
  }

  private static boolean debugSession = false;

  /**
   * Does nothing unless a jacCallJava call started a debugger backend; the flag is cleared before
   * stopping, so a second call does nothing.
   */
  public static void checkStopDebug() {
    if (!debugSession)
      return;
    debugSession = false;
    CVM.consolePrintf("CVM: JacContext: stop debug session");
    CVM.stopDebugBackend();
  }

  private void runRequest(com.sap.vmc.RFCContainer.JacHandler jacHandler) {
    try {
      jacHandler.handleJacRequest();
    }
    catch (Exception e) {
      Location LOC = Location.getLocation(jacHandler.getClass());
      LOC.traceThrowableT(500, e.getClass().getName(), e);
      VmcEventContainer.setVmErrTxt(e.toString(),true,e);
      // Reclaims the wrapper for jacName and then rethrows; jacPrepareAbapCall outside jacCallJava
      // has a null jacName and skips the reclaim.
      if (handlerBuilder != null && jacName != null)
        handlerBuilder.reclaimHandler(jacName);
      throw new RuntimeException(e);
    }
  }

}
