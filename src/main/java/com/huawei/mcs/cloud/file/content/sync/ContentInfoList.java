/*
 * Holds a content list and its declared length, filled either through the Simple XML annotations
 * or by hand with parse over a pull parser. parse reads from the parser's current event. A
 * contentInfoList start tag reads length and creates a new list, and each contentInfo start tag
 * appends a fresh ContentInfo2 and passes the parser to its parseXml. The loop ends on the end tag
 * named by startTag and leaves the parser positioned on it.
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

import com.huawei.mcs.cloud.file.content.ContentInfo2;
import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.tep.utils.StringUtils;

@Root(name = "contentInfoList " , strict = false)
public class ContentInfoList
{
    @Attribute(name = "length")
    public int length;

    @ElementList(entry = "contentInfo", inline = true, required = false)
    public List<ContentInfo2> list;

    /**
     * Reads the list from the parser until the end tag named startTag.
     */
    public void parse(XmlPullReader parser, String startTag) throws XmlPullParserException, IOException {
        // The loop exits only on the end tag that matches startTag, and next is skipped on that
        // pass, so the caller resumes on that tag.
        boolean flag = true;
        while (flag) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if ("contentInfoList".equals(tagName))
                    {
                        String tLength = parser.getAttributeValue(null, "length");
                        if (!StringUtils.isEmpty(tLength))
                        {
                            // length is the server's declared count, taken as is; for example,
                            // length="5" sets 5 whatever the number of contentInfo entries that
                            // follow.
                            length = Integer.parseInt(tLength);
                        }

                        // A new list is created each time the contentInfoList start tag is seen,
                        // dropping any earlier entries.
                        list = new ArrayList<>();
                    }
                    else if ("contentInfo".equals(tagName))
                    {
                        ContentInfo2 cinfo = new ContentInfo2();
                        list.add(cinfo);
                        // The entry is already in the list before parseXml reads its fields.
                        cinfo.parseXml(parser, tagName);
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
        return "ContentInfoList [length=" + length + ", list=" + list +  "]";
    }
}
