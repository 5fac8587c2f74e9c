/*
 * Wraps a Simple XML Persister so that callers can deserialize an XML string into an instance of a
 * given annotated class.
 */
package com.huawei.mcs.base.database;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlParser {
    private Serializer serializer;

    public XmlParser() {
        this.serializer = null;
        this.serializer = new Persister();
    }

    public <T> T parse(Class<? extends T> ret, String source) throws Exception {
        return this.serializer.read(ret, source);
    }
}
