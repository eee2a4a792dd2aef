/*
 * Manages per-exception-class extended stack trace configurations stored in the VM, and fetches
 * raw extended stack traces, through native calls. Class names are converted to slash-separated
 * form on the way in and back to dotted form on the way out, so callers only ever see dotted
 * names. Reading configurations back fills a four-slot object array of parallel arrays, which is
 * zipped into config objects. Looking up a single config rescans that full list. A native
 * out-of-memory failure while capturing a trace is rethrown as ResultTooLargeException.
 */
package com.sap.vmc.core.impl.cvm.monitor.stacktrace;

import com.sap.vmc.core.impl.common.monitor.stacktrace.ExtendedStackTraceHandlerBase;
import com.sap.vmc.core.impl.cvm.monitor.stacktrace.natives.ExtendedStackTraceNatives;
import com.sap.vmc.core.impl.cvm.monitor.stacktrace.natives.OutOfNativeMemoryError;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceConfig;
import com.sap.vmc.core.monitor.stacktrace.ResultTooLargeException;

/**
 * This class is the main class to the facility providing extended stack trace
 * data.
 * 
 * Extended stack trace configurations are specified per exception class and
 * are kept in the VM.
 */
public final class ExtendedStackTraceHandler extends ExtendedStackTraceHandlerBase {

    public static final class ExtendedStackTraceHandlerDelegateImpl extends ExtendedStackTraceHandlerBase.ExtendedStackTraceHandlerBaseDelegateImpl {

        public void clearExtendedStackTraceConfigs() {
            ExtendedStackTraceNatives.clearAllExtendedStackTraceConfs0();
        }


        /**
         * {@inheritDoc}
         */
        public boolean addExtendedStackTraceConfig(final ExtendedStackTraceConfig config) {
            // The class name is converted before storage, for example "java.lang.Error" becomes
            // "java/lang/Error". getExtendedStackTraceConfigs converts it back, so add and lookup
            // use the same dotted name.
            return ExtendedStackTraceNatives.addExtendedStackTraceConf0(getInternalClassName(config.getClassName()), config.getNumberOfUpperFrames(), config.getUpperFramesType(), config.getOtherFramesType());
        }


        /**
         * {@inheritDoc}
         */
        public boolean removeExtendedStackTraceConfig(final String name) {
            return ExtendedStackTraceNatives.removeExtendedStackTraceConf0(getInternalClassName(name));
        }

        
        /**
         * this method could be slow as it goes through all configs and compares the class name
         */
        public ExtendedStackTraceConfig getExtendedStackTraceConfig(final String className) {
            // A fresh full list is fetched from the VM on every call, so the cost grows with the
            // number of configs. Names in that list are already in dotted form, so className must
            // be dotted too. The first match wins, and null means no config exists for that class.
            ExtendedStackTraceConfig[] configs = getExtendedStackTraceConfigs();
            
            for (int i = 0; i < configs.length; i++) {
                if (configs[i].getClassName().equals(className)) {
                    return configs[i];
                }
            }
            return null;
        }
        
        public ExtendedStackTraceConfig[] getExtendedStackTraceConfigs() {
            // The native call fills the four slots with parallel arrays: slot 0 holds names, 1
            // upper-frame counts, 2 upper-frame types and 3 other-frame types. Entry i in each
            // array belongs to the same config.
            Object[] rawResult = new Object[4];
            ExtendedStackTraceNatives.getExtendedStackTraceConf0(rawResult);
            String[] names = (String[]) rawResult[0];
            int[] nrOfUpperFrames = (int[]) rawResult[1];
            int[] upperFramesTypes = (int[]) rawResult[2];
            int[] otherFramesTypes = (int[]) rawResult[3];

            // The length of the names array decides how many configs are built, so the three int
            // arrays are expected to be at least that long.
            ExtendedStackTraceConfig[] result = new ExtendedStackTraceConfig[names.length];

            for (int i = 0; i < names.length; i++) {
                ExtendedStackTraceConfig config = new ExtendedStackTraceConfig(getExternalClassName(names[i]), nrOfUpperFrames[i], upperFramesTypes[i], otherFramesTypes[i]);
                result[i] = config;
            }

            return result;
        }
        

        @Override
        protected byte[] getRawStackTrace(final Throwable throwable, final int maxDepth, final int maxStoredComponents, final int maxObjects, final String classFilter) {
            try {
                return ExtendedStackTraceNatives.getExtendedStackTrace0(throwable, maxDepth, maxStoredComponents, maxObjects);
            } catch (OutOfNativeMemoryError e) {
                // The native error is translated into the API-level exception and keeps its
                // message, so callers never see the native error type.
                throw new ResultTooLargeException(e.getMessage());
            }
        }        


        /**
         * Every dot is replaced. A null name fails here with NullPointerException before any
         * native call is made.
         */
        private static String getInternalClassName(final String name) {
            return name.replace('.', '/');
        }


        private static String getExternalClassName(final String name) {
            return name.replace('/', '.');
        }
    }
}
