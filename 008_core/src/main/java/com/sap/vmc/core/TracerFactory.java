package com.sap.vmc.core;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Hands out {@link Tracer}s. The backend is the <code>TracerFactoryDelegateImpl</code> of the class
 * <code>com.sap.vmc.core.impl.&lt;variant&gt;.trace.TracerFactory</code> of the first variant (see
 * {@link FactoryBase}) that has one (cvm and vmcontainer print to the VM console); where none has
 * one, as for the generic variant, the logging service's
 * <code>com.sap.vmc.logging.impl.trace.TraceFactoryImpl</code> is used, and while that cannot be
 * loaded, the standard error stream.
 */
public abstract class TracerFactory {

    private static final String LOGGING_DELEGATE =
        "com.sap.vmc.logging.impl.trace.TraceFactoryImpl$TracerFactoryDelegateImpl";

    /**
     * Chosen once under the class lock in getDelegate and then kept for the life of the class.
     */
    private static TracerFactoryDelegate delegate;

    /** Returns the tracer of the given class (its name is the component). */
    public static Tracer getTracer(Class clazz) {
        return getDelegate().getTracer(clazz.getName());
    }

    private static synchronized TracerFactoryDelegate getDelegate() {
        if (delegate == null) {
            ClassLoader loader = TracerFactory.class.getClassLoader();
            // Stops at the first variant whose delegate loads, so earlier entries of VARIANTS take
            // precedence over later ones.
            for (int i = 0; i < FactoryBase.VARIANTS.length && delegate == null; i++) {
                delegate = load("com.sap.vmc.core.impl." + FactoryBase.VARIANTS[i]
                    + ".trace.TracerFactory$TracerFactoryDelegateImpl", loader);
            }
            // Tried only after every variant failed to give a delegate.
            if (delegate == null) {
                delegate = load(LOGGING_DELEGATE, loader);
            }
            // This last fallback cannot fail, so getDelegate never returns null.
            if (delegate == null) {
                delegate = new TracerFactoryDelegate() {
                    public Tracer getTracer(String component) {
                        return new ConsoleTracer(component);
                    }
                };
            }
        }
        return delegate;
    }

    /**
     * Any failure to find, link, initialize, cast or construct the class yields null, so the next
     * candidate is tried. The cause is dropped because no tracer exists yet to report it.
     */
    private static TracerFactoryDelegate load(String className, ClassLoader loader) {
        try {
            // Initializing now makes a failing static initializer surface here as an
            // ExceptionInInitializerError, which is a LinkageError, instead of on first use.
            return (TracerFactoryDelegate) Class.forName(className, true, loader)
                .getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /** The backend of the factory. */
    protected static interface TracerFactoryDelegate {
        Tracer getTracer(String component);
    }

    /**
     * A tracer that writes each message of a level up to {@link #getTraceLevel()} as one line
     * through {@link #print(String)}.
     */
    protected static abstract class AbstractTracer implements Tracer {

        /** The component traced. */
        protected String component;

        /** The highest internal trace level that is printed (0 = none). */
        protected abstract int getTraceLevel();

        /** Prints one line. */
        protected abstract void print(String message);

        public void trace(int level, String message) {
            // Only levels at or below the current one print, so a trace level of 0 prints nothing
            // because levels start at 1.
            if (level <= getTraceLevel()) {
                print(component + ": " + message);
            }
        }

        public void trace(int level, String message, Throwable throwable) {
            if (level <= getTraceLevel()) {
                // Message and stack trace are gathered into one string, so print is called once
                // and the lines stay together.
                StringWriter text = new StringWriter();
                PrintWriter out = new PrintWriter(text);
                out.print(component + ": " + message + ": ");
                // With a null throwable the line ends with the trailing ": " and nothing follows.
                if (throwable != null) {
                    throwable.printStackTrace(out);
                }
                out.flush();
                print(text.toString());
            }
        }

        public void trace(String message) {
            trace(2, message);
        }

        public void trace(String message, Throwable throwable) {
            trace(2, message, throwable);
        }

        public void error(String message) {
            trace(1, message);
        }

        public void error(String message, Throwable throwable) {
            trace(1, message, throwable);
        }

        /**
         * Caught and thrown throwables use level 3, so they appear only with extensive tracing.
         */
        public void catching(Throwable throwable) {
            trace(3, "catching", throwable);
        }

        public void throwing(Throwable throwable) {
            trace(3, "throwing", throwable);
        }
    }

    /** Prints errors to the standard error stream. */
    private static final class ConsoleTracer extends AbstractTracer {
        ConsoleTracer(String component) {
            this.component = component;
        }

        /**
         * Only errors reach the standard error stream; the fallback never prints levels 2 and 3.
         */
        protected int getTraceLevel() {
            return 1;
        }

        protected void print(String message) {
            System.err.println(message);
        }
    }
}
