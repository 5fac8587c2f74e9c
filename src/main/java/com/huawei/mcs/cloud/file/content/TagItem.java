/*
 * Holds one tag string taken from an item element; parseXml reads its text and returns on the end
 * tag named endTag.
 */
package com.huawei.mcs.cloud.file.content;

import com.huawei.mcs.common.xml.parser.XmlPullReader;

import java.io.IOException;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParserException;

@Root(name = "item", strict = false)
public class TagItem implements Serializable {
    @Element(name = "item", required = false)
    public String item;

    // Reads the item text until the end tag named endTag is reached.
    public void parseXml(XmlPullReader xml, String endTag) throws XmlPullParserException, IOException {
        boolean complete = true;
        while (complete) {
            switch (xml.getEventType()) {
                case 2:
                    if ("item".equals(xml.getName())) {
                        this.item = xml.nextText();
                        // continue skips the next() below, because nextText has left the reader on
                        // the item end tag; the next turn sees event 3 and, with endTag item as
                        // ContentTagList passes it, stops at once.
                        continue;
                    }
                    break;
                case 3:
                    if (xml.getName().equals(endTag)) {
                        complete = false;
                        break;
                    }
                    break;
                default:
                    break;
            }
            if (complete) {
                xml.next();
            }
        }
    }

    @Override
    public String toString() {
        return "Item [item=" + this.item + "]";
    }
}
