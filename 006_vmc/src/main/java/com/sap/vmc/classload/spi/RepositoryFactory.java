package com.sap.vmc.classload.spi;

import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.ResourceRepository;

import java.net.URL;

/**
 * Creates the repositories of one kind of location (one URL protocol).
 *
 * @see com.sap.vmc.classload.RepositoryBuilder
 */
public interface RepositoryFactory {

	/**
	 * Locators passed here use the one protocol this factory serves; any failure is thrown
	 * unchanged.
	 */
	public ComponentRepository createComponentRepository(URL locator, int id) throws Exception;

	public ResourceRepository createResourceRepository(URL locator) throws Exception;
}
