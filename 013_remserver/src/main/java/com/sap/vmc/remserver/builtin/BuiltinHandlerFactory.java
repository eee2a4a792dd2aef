package com.sap.vmc.remserver.builtin;

import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.remserver.HandlerFactory;
import com.sap.vmc.remserver.builtin.md.MiniDebuggerHandler;
import com.sap.vmc.remserver.builtin.mdgui.MiniDebuggerHandlerGUI;

import java.util.HashMap;
import java.util.Map;

/**
 * Create built-in handler instances
 */
public class BuiltinHandlerFactory {

    private final HandlerFactory factory;

    public BuiltinHandlerFactory(HandlerFactory factory) {
        this.factory = factory;
    }

    public Map createMap() {
        // Keys are RFM names, and each handler is stored under the name it was created with. With
        // capacity 16 and the default load factor 0.75, the maximum of 12 entries fits without a
        // rehash.
        Map map = new HashMap(16);
        
        /*
         * Native command handler.
         */
        Handler h = factory.createHandler(
                "SVMCRT_TRANS_JAVA_COMMAND", 
                getClass().getClassLoader(), 
                "com.sap.vmc.transport.impl.CommandHandler");
        // The command handler is named by string and loaded through this class's own class loader.
        map.put("SVMCRT_TRANS_JAVA_COMMAND", h);

        /* 
         * In-process Java Health Check
         */
        h = factory.createHandler(InProcessHealthCheck.NAME, InProcessHealthCheck.class);
        // These first three creations are not guarded, so an exception from the factory propagates
        // out of createMap.
        map.put(InProcessHealthCheck.NAME, h);

        /* 
         * Preparation of JCo calls on the JAC
         */
        h = factory.createHandler("SVMCRT_JAC_JFM", PrepareJcoCallOnJacHandler.class);
        map.put("SVMCRT_JAC_JFM", h);

        /*
         * Supportlet service. Optional, skipped if it cannot be created. 
         */
        h = tryCreateHandler("SVMCRT_SUPPORTLET_CONTAINER", SupportletContainerHandler.class);
        // tryCreateHandler returns null on any Exception, so an optional handler that fails is
        // left out of the map.
        if (h != null) {
            map.put("SVMCRT_SUPPORTLET_CONTAINER", h);
        }
        h = tryCreateHandler("SVMCRT_SUPPORTLET_OUTPUT", SupportletOutputHandler.class);
        if (h != null) {
            map.put("SVMCRT_SUPPORTLET_OUTPUT", h);
        }

        /*
         * JUnit test harness.
         */
        h = createHandlerDelegate(
                "SVMCRT_TEST_JUNIT",
                "test.com.sap.vmc.veri.junit.JUnitTestHandler");
        // A delegate is never null, so test entries are always added; a missing test class only
        // shows when its first request loads it.
        if (h != null) {
            map.put("SVMCRT_TEST_JUNIT", h);
        }

        /*
         * Environment test for CRT apps (ABAP tests)
         */
        h = createHandlerDelegate(
                "SVMCRT_TESTS_ENVIRONMENT",
                "test.com.sap.vmc.veri.grmpf.TestsEnvironmentHandler");
        if (h != null) {
            map.put("SVMCRT_TESTS_ENVIRONMENT", h);
        }
        h = createHandlerDelegate(
                "SVMCRT_TEST_DEBUGGEE",
                "test.com.sap.vmc.veri.debugging.DebuggeeTestHandler");
        if (h != null) {
            map.put("SVMCRT_TEST_DEBUGGEE", h);
        }
        h = createHandlerDelegate(
                "SVMCRT_TEST_DEBUGGER",
                "test.com.sap.vmc.veri.debugging.DebuggerTestHandler");
        if (h != null) {
            map.put("SVMCRT_TEST_DEBUGGER", h);
        }
        h = createHandlerDelegate(
                "SVMCRT_TEST_JOB_STEP",
                "test.com.sap.vmc.veri.profiling.JobStepHandler");
        if (h != null) {
            map.put("SVMCRT_TEST_JOB_STEP", h);
        }

        /*
         * Miniature debugger service. Optional, skipped if it cannot be created. 
         */
        h = tryCreateHandler("SVMCRT_ADMIN_MINIDBG_UI",
                MiniDebuggerHandlerGUI.class);
        if (h != null) {
            map.put("SVMCRT_ADMIN_MINIDBG_UI", h);
        }

        h = tryCreateHandler("SVMCRT_ADMIN_MINIDBG_CMD",
                MiniDebuggerHandler.class);
        if (h != null) {
            map.put("SVMCRT_ADMIN_MINIDBG_CMD", h);
        }

        // The map holds 8 to 12 entries: three fixed, five test delegates and up to four optional
        // handlers.
        return map;
    }

    /**
     * Only Exception is caught; an Error thrown while creating the handler still propagates.
     */
    private Handler tryCreateHandler(String rfmName, Class clazz) {
        try {
            return factory.createHandler(rfmName, clazz);
        } catch (Exception ignore) {
            return null;
        }
    }

    private Handler createHandlerDelegate(String rfmName, String className) {
        return new MiscClassLoaderHandlerDelegate(factory, rfmName, className);
    }

}
