/*
 * Reads one stored configuration by application, logical name, base flag and version, converts the
 * returned node to a DOM document and serializes it with two-space indentation into a byte array.
 * Returns null when the reader finds no node.
 */
package com.sap.vmc.classload.admin.impl;

import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.Converter;
import com.sap.vmc.config.persistence.db.ConfigKey;
import com.sap.vmc.config.persistence.db.OpenSQLConfigReader;

import java.io.IOException;
import java.util.Properties;

import org.w3c.dom.Document;

public class ConfigHelper
{
	public static String CFG_MODULE_POSTFIX="_CFG";
	public static String CFG_X_MODULE_POSTFIX = "_CFX";
	public static String getConfigurationName(String application,String logical,boolean base)
	{
		// For example, ("app", "log", true) gives "base/app/log.xml", and false gives
		// "custom/app/log.xml".
		return (base?"base":"custom")+"/"+application+"/"+logical+".xml";
	}
	public static byte[] getConfigurationBytes(String application,String logical,boolean base,int version) throws IOException, ConfigException
	{
		ConfigKey key=new ConfigKey(application,logical,base,version);
		OpenSQLConfigReader reader=new OpenSQLConfigReader();
		// The reader gets an empty Properties object.
		ConfigNode node=reader.readConfig(key,new Properties());
		if(node==null)
		{
			return null;
		}
		Document doc=Converter.toDocument(node);
		// 4096 is only the starting capacity; the buffer grows for larger documents.
		java.io.ByteArrayOutputStream baos=new java.io.ByteArrayOutputStream(4096);
		DOMSerializer serializer=new DOMSerializer();
		serializer.setIndent("  ");
		serializer.serialize(doc,baos);
		baos.flush();
		return baos.toByteArray();
	}
}
