package com.sap.vmc.core.supportlet;

import java.io.PrintWriter;

/**
 * Defines the supportlet interface.<br>
 * It is a class which can be executed by the supportlet container.
 * Supportlets will be "service" with only one method call <code>service</code>.
 * All needed informations should be given as parameters. In addition the
 * supportlet shall write to the output parameter.
 * 
 *
 */
public interface Supportlet {
	/**
	 * Service method for supportlets. All needed informations should be given
	 * as parameters. In addition the supportlet shall write to the output
	 * parameter.
	 * 
	 * @param params
	 *            All parameters which are necessary to execute the supportlet
	 * @param output
	 *            Output parameter. Here the supportlet should write all their
	 *            outputs.
	 */
	public void service(String[] params, PrintWriter output) throws SupportletException;
}
