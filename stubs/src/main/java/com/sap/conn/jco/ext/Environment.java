// Stand-in for the RFC connector's environment (com.sap.conn.jco.ext): holds the provider of session references that the program registers.
package com.sap.conn.jco.ext;

public final class Environment {

    private static volatile SessionReferenceProvider sessionReferenceProvider;

    private Environment() {
    }

    public static void registerSessionReferenceProvider(SessionReferenceProvider provider) {
        sessionReferenceProvider = provider;
    }

    public static SessionReferenceProvider getSessionReferenceProvider() {
        return sessionReferenceProvider;
    }
}
