/*
 * Wraps a Simple XML Persister for binding an XML string to an annotated class; read errors
 * propagate to the caller.
 */
package com.huawei.mcs.common;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlHelper
{
	private Serializer serializer = null;
	
	public SimpleXmlHelper()
	{
		serializer = new Persister();
	}

	public <T> T fromXml(Class<? extends T> classType, String xmlString) throws Exception
	{
		return serializer.read(classType, xmlString);
	}
}
