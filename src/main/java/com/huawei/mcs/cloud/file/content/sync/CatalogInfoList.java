/*
 * Holds a catalog list and its declared length, filled either through the Simple XML annotations
 * or by hand with parse over a pull parser. parse walks events from the parser's current position.
 * A catalogInfoList start tag reads length and starts a fresh list, and each catalogInfo start tag
 * appends a new CatalogInfo and hands the parser to its parseXml. The walk stops on the end tag
 * named by startTag and leaves the parser there for the caller.
 */
package com.huawei.mcs.cloud.file.content.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.tep.utils.StringUtils;

@Root(name = "catalogInfoList" , strict = false)
public class CatalogInfoList
{
    @Attribute(name = "length")
    public int length;

    @ElementList(entry = "catalogInfo", inline = true, required = false)
    public List<CatalogInfo> list;

    /**
     * Reads the list from the parser until the end tag named startTag.
     */
    public void parse(XmlPullReader parser, String startTag) throws XmlPullParserException, IOException {
        // flag turns false only on the matching end tag, and next is not called then, so the
        // caller's loop still sees that end tag as the current event.
        boolean flag = true;
        while (flag) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if ("catalogInfoList".equals(tagName))
                    {
                        String tLength = parser.getAttributeValue(null, "length");
                        if (!StringUtils.isEmpty(tLength))
                        {
                            // The attribute is stored as sent and is never compared with the
                            // number of entries read; if the attribute is missing or empty, length
                            // keeps its previous value.
                            length = Integer.parseInt(tLength);
                        }

                        // Each catalogInfoList start tag replaces any list built earlier.
                        list = new ArrayList<>();
                    }
                    else if ("catalogInfo".equals(tagName))
                    {
                        CatalogInfo catalog = new CatalogInfo();
                        list.add(catalog);
                        // The entry is already in the list when parseXml fills it from the parser.
                        catalog.parseXml(parser, tagName);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(startTag))
                    {
                        flag = false;
                    }
                    break;
            }
            if (flag)
            {
                parser.next();
            }
        }
    }

    @Override
    public String toString() {
        return "CatalogInfoList [length=" + length + ", list=" + list +  "]";
    }
}
