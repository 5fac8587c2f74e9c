/*
 * Holds the body of a directory sync response: the catalog and content lists, the sync token, the
 * completed flag and the snapshot token. parse reads events from the caller's parser until the end
 * tag named startTag. It hands each list element to CatalogInfoList or ContentInfoList parse,
 * which return on their own end tag, and it reads the scalar elements from their text. Fields
 * whose elements never appear keep their defaults: null for the lists and Long tokens, 0 for
 * completed. snapshotToken has no Simple XML annotation, so only parse fills it.
 */
package com.huawei.mcs.cloud.file.content.sync;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.huawei.mcs.common.xml.parser.XmlPullReader;

@Root(name = "syncDirFileInfoRsp", strict = false)
public class SyncDirFileInfoRes
{
    @Element(name = "catalogInfoList", required = false)
    public CatalogInfoList catalogInfoList;

    @Element(name = "contentInfoList", required = false)
    public ContentInfoList contentInfoList;

    @Element(name = "syncToken", required = false)
    public Long syncToken;

    @Element(name = "completed", required = false)
    public int completed;
    public Long snapshotToken;

    /**
     * Reads the response body from the parser until the end tag named startTag.
     */
    public void parse(XmlPullReader parser, String startTag) throws XmlPullParserException, IOException {
        boolean flag = true;
        while (flag) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if ("catalogInfoList".equals(tagName)) {
                        catalogInfoList = new CatalogInfoList();
                        // tagName is passed as the stop tag so the list parser returns at the
                        // catalogInfoList end tag, and this loop goes on from there.
                        catalogInfoList.parse(parser, tagName);
                    } else if ("contentInfoList".equals(tagName)) {
                        contentInfoList = new ContentInfoList();
                        contentInfoList.parse(parser, tagName);
                    } else if ("syncToken".equals(tagName)) {
                        // The element text is parsed as a long, so text 12345 gives syncToken
                        // 12345; empty or non-numeric text throws NumberFormatException.
                        syncToken = Long.parseLong(parser.nextText());
                    } else if ("completed".equals(tagName)) {
                        // completed is parsed the same way; for example, text 1 sets completed to
                        // 1.
                        completed = Integer.parseInt(parser.nextText());
                    } else if ("snapshotToken".equals(tagName)) {
                        String snapshotTokenStr = parser.nextText();
                        // When nextText returns null, snapshotToken stays null instead of being
                        // parsed.
                        if (snapshotTokenStr != null) {
                            snapshotToken = Long.parseLong(snapshotTokenStr);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only the end tag named startTag stops the loop, so the end tags of
                    // syncToken, completed and other child elements are stepped over.
                    if (parser.getName().equals(startTag)) {
                        flag = false;
                    }
                    break;
            }
            if (flag) {
                parser.next();
            }
        }
    }

    @Override
    public String toString() {
        return "SyncDirFileInfoRes [catalogInfoList=" + catalogInfoList + ", contentInfoList=" + contentInfoList +
                ", syncToken=" + syncToken + ", completed=" + completed + "]";
    }
}
