/*
 * Reads a directory sync response from a byte stream. parse sets a pull parser on the stream as
 * UTF-8 and walks events until the end of the document. A result start tag supplies resultCode
 * from its attribute. A syncDirFileInfoRsp start tag creates a SyncDirFileInfoRes and lets it
 * consume events up to its own end tag. The Simple XML annotations describe the same two fields
 * for mapping with that library instead.
 */
package com.huawei.mcs.cloud.file.content.sync;

import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.tep.utils.StringUtils;

@Root(strict = false)
public class SyncDirFileInfoOutput
{
    @Attribute(name = "resultCode", required = false)
    public int resultCode;

    @Element(name = "syncDirFileInfoRsp", required = false)
    public SyncDirFileInfoRes syncDirFileInfoRes;

    /**
     * Parses the whole response document; parser and read errors go to the caller.
     */
    public void parse(InputStream input) throws XmlPullParserException, IOException
    {
        XmlPullReader parser = new XmlPullReader();

        // The loop ends only at END_DOCUMENT, and no further next call is made then.
        boolean flag = true;

        try {
            parser.setInput(input, "UTF-8");
            while (flag) {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("result".equals(tagName))
                        {
                            String tResultCode = parser.getAttributeValue(null, "resultCode");
                            // A missing or empty attribute leaves resultCode at 0; non-numeric
                            // text makes Integer.parseInt throw NumberFormatException, which
                            // neither catch below handles.
                            if (!StringUtils.isEmpty(tResultCode))
                            {
                                resultCode = Integer.parseInt(tResultCode);
                            }
                        }
                        else if ("syncDirFileInfoRsp".equals(tagName))
                        {
                            syncDirFileInfoRes = new SyncDirFileInfoRes();
                            // When this call returns, the parser sits on the syncDirFileInfoRsp
                            // end tag, and the next call in this loop moves past it.
                            syncDirFileInfoRes.parse(parser, tagName);
                        }

                        break;

                    case XmlPullParser.END_DOCUMENT:
                        flag = false;
                        break;
                }

                if (flag)
                {
                    parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public String toString() {
        return "SyncDirFileInfoOutput [resultCode=" + resultCode + ", syncDirFileInfoRes=" + syncDirFileInfoRes + "]";
    }
}
