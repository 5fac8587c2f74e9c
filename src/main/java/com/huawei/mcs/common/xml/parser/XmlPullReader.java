package com.huawei.mcs.common.xml.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/** The pull parser the hand-written response parsers walk. */
public class XmlPullReader {
    private final XmlPullParser parser = Xml.newPullParser();

    public void setInput(InputStream input, String encoding) throws XmlPullParserException {
        parser.setInput(input, encoding);
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public String getName() {
        return parser.getName();
    }

    public String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }

    public String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }
}
