package com.sap.vmc.remserver.builtin;

import com.sap.conn.jco.AbapException;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.remserver.HandlerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * Delegating handler that binds a handler using the misc classloader.
 * 
 */
public class MiscClassLoaderHandlerDelegate implements Handler {

    private static final Location LOC = Location
            .getLocation(MiscClassLoaderHandlerDelegate.class);

    private final HandlerFactory factory;

    private final String rfmName;

    private final String className;

    /**
     * Delegate handler instance, to be loaded when first called.
     */
    private Handler delegate;

    /**
     * Only names are stored here; no class is loaded before the first request.
     */
    public MiscClassLoaderHandlerDelegate(HandlerFactory factory, String rfmName,
            String className) {
        this.factory = factory;
        this.rfmName = rfmName;
        this.className = className;
    }

    /*
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {
    }

    /*
     * @see com.sap.vmc.RFCContainer.Handler#destroy()
     */
    public void destroy() {
        // A delegate exists only after at least one request, so destroy does nothing before that.
        if (delegate != null) {
            delegate.destroy();
        }
    }

    /*
     * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
     */
    public void handleRequest(Call functionCall) throws AbapException,
            HandlerAbortException {

        // Create delegate if not yet created
        if (delegate == null) {
            // The misc loader and the target class are resolved on the first request, so a missing
            // class fails that request, not registration.
            ClassLoader miscClassLoader = getMiscClassLoader();
            delegate = factory.createHandler(rfmName, miscClassLoader,
                    className);
        }

        // Delegate RFM handler call
        delegate.handleRequest(functionCall);
    }

    /*
     * Reflectively load the misc class loader via the bootstrap services
     * (com.sap.vmc.bootstrap.impl.BootstrapImpl.getMiscClassLoader()).
     */
    private static ClassLoader getMiscClassLoader() {
        try {
            Class clazz = Class
                    .forName("com.sap.vmc.bootstrap.impl.BootstrapImpl");
            // Methods are matched by name only, through getDeclaredMethods, so a non-public method
            // is found. invoke(null) requires it to be static with no parameters.
            Method[] methods = clazz.getDeclaredMethods();
            Method getMiscClassLoaderMethod = null;
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("getMiscClassLoader")) {
                    getMiscClassLoaderMethod = methods[i];
                    break;
                }
            }
            // This is needed because the matched method may not be public.
            getMiscClassLoaderMethod.setAccessible(true);
            return (ClassLoader) getMiscClassLoaderMethod.invoke(null);
        } catch (InvocationTargetException exc) {
            // The cause is unwrapped so the trace and the rethrown exception show the loader's own
            // failure, not the reflection wrapper.
            LOC.traceThrowableT(500, "Could not get MISC class loader.", exc
                    .getCause());
            throw new IllegalStateException("Could not get MISC class loader",
                    exc.getCause());
        } catch (Exception exc) {
            // Any other reflection failure, such as the class not being found, is also rethrown as
            // IllegalStateException.
            LOC.traceThrowableT(500, "Could not get MISC class loader.", exc);
            throw new IllegalStateException("Could not get MISC class loader",
                    exc);
        }
    }
}
