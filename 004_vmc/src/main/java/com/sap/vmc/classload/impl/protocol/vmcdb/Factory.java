/*
 * Creates the component and resource repositories for a vmcdb URL. The URL is parsed into a
 * URLSpec, and only an absent nested protocol or "jdbc" is accepted, which gives the JDBC-backed
 * implementations. Any other nested protocol raises UnsupportedProtocolException naming it with
 * the "vmcdb:" prefix.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb;

import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.ResourceRepository;
import com.sap.vmc.classload.exception.UnsupportedProtocolException;
import com.sap.vmc.classload.impl.Utility;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.ComponentRepositoryImpl;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.ResourceRepositoryImpl;
import com.sap.vmc.classload.spi.RepositoryFactory;

import java.net.URL;

public class Factory implements RepositoryFactory {

	/**
	 * {@inheritDoc}
	 */
	public ComponentRepository createComponentRepository(final URL baseURL, final int num)
		throws Exception {
		URLSpec spec = URLSpec.parse(baseURL);
		if (spec.mNestedProtocol == null || spec.mNestedProtocol.equals("jdbc")) {
			// Only the component repository takes num; the resource repository is built from the
			// spec alone.
			return new ComponentRepositoryImpl(spec, num);
		}
		throw new UnsupportedProtocolException(Utility.format(
				"The protocol {0} is not supported.", "vmcdb:" + spec.mNestedProtocol));
	}

	/**
	 * {@inheritDoc}
	 */
	public ResourceRepository createResourceRepository(final URL baseURL) throws Exception {
		URLSpec spec = URLSpec.parse(baseURL);
		if (spec.mNestedProtocol == null || spec.mNestedProtocol.equals("jdbc")) {
			return new ResourceRepositoryImpl(spec);
		}
		throw new UnsupportedProtocolException(Utility.format(
				"The protocol {0} is not supported.", "vmcdb:" + spec.mNestedProtocol));
	}
}
