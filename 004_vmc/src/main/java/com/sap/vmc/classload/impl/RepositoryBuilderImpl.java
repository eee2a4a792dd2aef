/*
 * Installs a protocol-dispatching factory as the delegate of RepositoryBuilder when this class is
 * initialized. Each creation call reads the URL's protocol and asks msFactoryBuilder for a
 * matching RepositoryFactory. If one is found, the call is forwarded to it; if the lookup yields
 * null, UnsupportedProtocolException is thrown instead. URLSearchPath reuses the same lookup
 * through getRepositoryFactory.
 */
package com.sap.vmc.classload.impl;

import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.RepositoryBuilder;
import com.sap.vmc.classload.ResourceRepository;
import com.sap.vmc.classload.exception.UnsupportedProtocolException;
import com.sap.vmc.classload.spi.RepositoryFactory;
import com.sap.vmc.classload.spi.URLHandlerRegistration;

import java.net.URL;

public class RepositoryBuilderImpl extends RepositoryBuilder
{
    /**
     * Resolves a protocol name to a RepositoryFactory instance; a null result from getObject is
     * treated as an unsupported protocol.
     */
    private final static ObjectBuilder msFactoryBuilder = new ObjectBuilder("com.sap.vmc.classload.impl.protocol.", ".Factory", null, RepositoryFactory.class);

    static
    {
        RepositoryBuilder.setDelegate(new DelegateImpl());
        // the repositories make URLs of the protocols vmcdb and vmcfs
        URLHandlerRegistration.registerPrivileged();
    }


    /**
     * Both creation calls dispatch the same way, and an unknown protocol raises an exception
     * naming the protocol rather than returning null.
     */
    private static class DelegateImpl implements RepositoryFactory
    {
        public ComponentRepository createComponentRepository(URL pUrl,
                                                             int pNativeId) throws Exception
        {
            RepositoryFactory factory = getRepositoryFactory(pUrl.getProtocol());
            if (factory == null)
            {
                throw new UnsupportedProtocolException(pUrl.getProtocol());
            }
            else
            {
                return factory.createComponentRepository(pUrl, pNativeId);
            }
        }

        public ResourceRepository createResourceRepository(URL pUrl) throws Exception
        {
            RepositoryFactory factory = getRepositoryFactory(pUrl.getProtocol());
            if (factory == null)
            {
                throw new UnsupportedProtocolException(pUrl.getProtocol());
            }
            else
            {
                return factory.createResourceRepository(pUrl);
            }
        }
    }

    /**
     * Package-visible so URLSearchPath can pick the same per-protocol factory; returns null for an
     * unknown protocol.
     */
    static RepositoryFactory getRepositoryFactory(String pProtocol)
    {
        return (RepositoryFactory)msFactoryBuilder.getObject(pProtocol);
    }
}
