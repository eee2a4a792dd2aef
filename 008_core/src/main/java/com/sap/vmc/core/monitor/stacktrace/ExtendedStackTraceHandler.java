package com.sap.vmc.core.monitor.stacktrace;

import com.sap.vmc.core.FactoryBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * <code>ExtendedStackTraceHandler</code> handles {@link ExtendedStackTraceConfig}s and 
 * is able to generate <code>ExtendedStackTraces</code> for throwables.
 */
public class ExtendedStackTraceHandler {
    /**
     * The delegate is resolved once at class initialization. If no implementation class is found
     * it stays null, and every method below then throws NullPointerException.
     */
    private static ExtendedStackTraceHandlerDelegate delegate = Factory.getInstance();
    
    /**
     * Adds the given extended stack trace configuration.
     * 
     * @param config the extended stack trace configuration to add.
     * @return the result reported by the underlying implementation.
     */
    public static boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config) {
        // This only passes the call on; the meaning of the boolean result is defined by the
        // delegate.
        return delegate.addExtendedStackTraceConfig(config);
    }
    
    /**
     * Removes the extended stack trace configuration which equals the given class name.
     * 
     * @param className the class name.
     * @return <code>true</code> if a configuration has been removed.
     */
    public static boolean removeExtendedStackTraceConfig(String className) {
        return delegate.removeExtendedStackTraceConfig(className);
    }
    
    /**
     * Removes all extended stack trace configurations.
     */
    public static void clearExtendedStackTraceConfigs() {
        delegate.clearExtendedStackTraceConfigs();
    }
    
    /**
     * Returns all extended stack trace configurations.
     * 
     * @return all extended stack trace configurations.
     */
    public static ExtendedStackTraceConfig[] getExtendedStackTraceConfigs() {
        return delegate.getExtendedStackTraceConfigs();
    }
    
    /**
     * Returns the extended stack trace configuration which equals the given
     * class name.
     * 
     * @param className the class name.
     * @return the extended stack trace configuration.
     */
    public static ExtendedStackTraceConfig getExtendedStackTraceConfig(String className) {
        return delegate.getExtendedStackTraceConfig(className);
    }
    
    /**
     * Returns an extended stack trace based on the added {@link ExtendedStackTraceConfig}s.
     * 
     * @param throwable the throwable for which the stack trace is requested.
     * @param maxDepth the maximum depth.
     * @param maxStoredComponents the maximum stored components.
     * @param maxObjects the maximum objects.
     * @return an extended stack trace.
     * @throws ResultTooLargeException if extended stack trace has become too large.
     */
    public static ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects) {
        // A null class filter means no class is singled out; this is the same as the overload with
        // classFilter set to null.
        return delegate.getExtendedStackTrace(throwable, maxDepth, maxStoredComponents, maxObjects, null);
    }
    
    /**
     * Returns an extended stack trace based on the added {@link ExtendedStackTraceConfig}s.
     * 
     * @param throwable the throwable for which the stack trace is requested.
     * @param maxDepth the maximum depth.
     * @param maxStoredComponents the maximum stored components.
     * @param maxObjects the maximum objects.
     * @param classFilter the name of the class you are primarily interested in (can be <code>null</code>).
     * @return an extended stack trace.
     * @throws ResultTooLargeException if extended stack trace has become too large.
     */
    public static ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) {
        return delegate.getExtendedStackTrace(throwable, maxDepth, maxStoredComponents, maxObjects, classFilter);
    }
    
    /**
     * Writes an extended stack trace based on the added {@link ExtendedStackTraceConfig}s to the given <code>OutputStream</code>. 
     * 
     * @param outputStream the <code>OutputStream</code> to write the generated stack trace to.
     * @param throwable the throwable for which the stack trace is requested.
     * @param maxDepth the maximum depth.
     * @param maxStoredComponents the maximum stored components.
     * @param maxObjects the maximum objects.
     * @throws ResultTooLargeException if extended stack trace has become too large.
     * @throws IOException if a problem occurs during writing.
     */
    public static void writeExtendedStackTrace(OutputStream outputStream, Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects) throws IOException {
        // The same null-filter default applies here as in getExtendedStackTrace.
        delegate.writeExtendedStackTrace(outputStream, throwable, maxDepth, maxStoredComponents, maxObjects, null);
    }
    
    /**
     * Writes an extended stack trace based on the added {@link ExtendedStackTraceConfig}s to the given <code>OutputStream</code>. 
     * 
     * @param outputStream the <code>OutputStream</code> to write the generated stack trace to.
     * @param throwable the throwable for which the stack trace is requested.
     * @param maxDepth the maximum depth.
     * @param maxStoredComponents the maximum stored components.
     * @param maxObjects the maximum objects.
     * @param classFilter the name of the class you are primarily interested in (can be <code>null</code>).
     * @throws ResultTooLargeException if extended stack trace has become too large.
     * @throws IOException if a problem occurs during writing.
     */
    public static void writeExtendedStackTrace(OutputStream outputStream, Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) throws IOException {
        delegate.writeExtendedStackTrace(outputStream, throwable, maxDepth, maxStoredComponents, maxObjects, classFilter);
    }
    
    /**
     * Reads an extended stack trace from the given <code>InputStream</code>.
     * 
     * @param inputStream the <code>InputStream</code> to read the extended stack trace from.
     * @return an extended stack trace.
     * @throws IOException if a problem occurs during reading.
     */
    public static ExtendedStackTrace readExtendedStackTrace(InputStream  inputStream) throws IOException {
        return delegate.readExtendedStackTrace(inputStream);
    }
    
    static class Factory extends FactoryBase {
        /**
         * ClassNotFoundException is swallowed on purpose, so a missing implementation shows up as
         * a null delegate rather than as a class-initialization failure.
         */
        static ExtendedStackTraceHandlerDelegate getInstance() {
            ExtendedStackTraceHandlerDelegate stackTraceHandler = null;
            try {
                // The implementation is looked up by interface type through FactoryBase, and the
                // result is cast without any further check.
                stackTraceHandler = (ExtendedStackTraceHandlerDelegate) createImplementation(ExtendedStackTraceHandlerDelegate.class);
            }catch (ClassNotFoundException e) {}
            return stackTraceHandler;
        }
    }
    
    /**
     * Implementations must supply all of these methods; each public static method above forwards
     * to one of them with no extra logic.
     */
    protected interface ExtendedStackTraceHandlerDelegate {
        public boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config); 
        public boolean removeExtendedStackTraceConfig(String className);  
        public void clearExtendedStackTraceConfigs();  
        public ExtendedStackTraceConfig[] getExtendedStackTraceConfigs(); 
        public ExtendedStackTraceConfig getExtendedStackTraceConfig(String className); 
        public ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter); 
        public void writeExtendedStackTrace(OutputStream outputStream, Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) throws IOException; 
        public ExtendedStackTrace readExtendedStackTrace(InputStream inputStream) throws IOException; 
    }
}
