/*
 * Serializable contract over opaque component data: one method combines two objects into one, and
 * two render data as Properties.
 */
package com.sap.util.monitor.jarm;

import java.io.Serializable;
import java.util.Properties;

public interface ICompProperties extends Serializable
{

	public Object condenseData(Object obj1, Object obj2);


	public Properties getDataSingle(Object data);


	public Properties getDataCondensed(Object data);

}
