package com.sap.vmc.core;

/**
 * Base of the factories that plug the implementation of a VM-dependent interface in at run time.
 * <p>
 * The implementation of <code>com.sap.vmc.core.&lt;sub&gt;.&lt;Type&gt;</code> is the class
 * <code>com.sap.vmc.core.impl.&lt;variant&gt;.&lt;sub&gt;.&lt;Type&gt;Impl</code> (for a nested type
 * <code>&lt;Outer&gt;$&lt;Iface&gt;</code> that is <code>&lt;Outer&gt;$&lt;Iface&gt;Impl</code>). The variant
 * is chosen by the system property <code>vmc.core.variant</code> (<code>dwj</code>, <code>cvm</code>,
 * <code>vmcontainer</code> or <code>generic</code>); a variant that has no implementation of a type
 * falls back to <code>cvm</code> (for <code>dwj</code> and <code>vmcontainer</code>) and then to
 * <code>generic</code>, the one that runs on a stock Java VM and the default.
 */
public abstract class FactoryBase {

    /** Name of the system property that selects the variant. */
    public static final String VARIANT_PROPERTY = "vmc.core.variant";

    private static final String CORE_PACKAGE = "com.sap.vmc.core.";

    /** The variants tried, in this order. */
    static final String[] VARIANTS = getVariants(System.getProperty(VARIANT_PROPERTY, "generic"));

    /**
     * Unknown or unset values fall back to generic alone; VARIANTS is computed once at class load,
     * so later property changes have no effect.
     */
    static String[] getVariants(String variant) {
        // dwj and vmcontainer fall back to cvm first, then to generic.
        if ("dwj".equals(variant) || "vmcontainer".equals(variant)) {
            return new String[] { variant, "cvm", "generic" };
        }
        if ("cvm".equals(variant)) {
            return new String[] { "cvm", "generic" };
        }
        return new String[] { "generic" };
    }

    /**
     * Finds the implementation class of the given type in the first variant that holds one.
     *
     * @param type the interface or abstract class to implement
     * @return the implementation class
     * @throws ClassNotFoundException if no variant holds an implementation
     */
    protected static Class findImplementation(Class type) throws ClassNotFoundException {
        String typeName = type.getName();
        // Only types below com.sap.vmc.core. can be mapped to an implementation name.
        if (!typeName.startsWith(CORE_PACKAGE)) {
            throw new ClassNotFoundException("not a core type: " + typeName);
        }
        // com.sap.vmc.core.thread.Foo gives "thread.FooImpl"; a nested type Outer$Iface gives
        // "Outer$IfaceImpl".
        String rest = typeName.substring(CORE_PACKAGE.length()) + "Impl";
        // Implementations are looked up through FactoryBase's own loader, not the caller's or the
        // thread context loader.
        ClassLoader loader = FactoryBase.class.getClassLoader();
        for (int i = 0; i < VARIANTS.length; i++) {
            try {
                // initialize=true runs the class's static initializers as soon as it is found.
                return Class.forName(CORE_PACKAGE + "impl." + VARIANTS[i] + '.' + rest, true, loader);
            } catch (ClassNotFoundException e) {
                // try the next variant
            }
        }
        throw new ClassNotFoundException("no implementation of " + typeName + " in the variants "
            + java.util.Arrays.asList(VARIANTS));
    }

    /**
     * Creates an instance of the implementation of the given type through its public no-argument
     * constructor.
     *
     * @param type the interface or abstract class to implement
     * @return a new instance of the implementation
     * @throws ClassNotFoundException if no variant holds an implementation
     */
    protected static Object createImplementation(Class type) throws ClassNotFoundException {
        Class implClass = findImplementation(type);
        try {
            // The implementation needs a public no-argument constructor.
            return implClass.getConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The constructor's own runtime exceptions and errors are rethrown as they are; only
            // checked ones get wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException("cannot create " + implClass.getName(), cause);
        } catch (ReflectiveOperationException e) {
            // Covers a missing or inaccessible constructor and an abstract implementation class.
            throw new IllegalStateException("cannot create " + implClass.getName(), e);
        }
    }
}
