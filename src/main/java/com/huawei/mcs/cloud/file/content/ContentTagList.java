/*
 * Holds a content's tag list: the declared length attribute and one TagItem per item child.
 * parseXml expects the reader on the contentTAGList start tag, takes the length from it and
 * creates the list, then hands each item start tag to a new TagItem, and stops on the end tag
 * named endTag.
 */
package com.huawei.mcs.cloud.file.content;

import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.tep.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParserException;

@Root(name = "contentTAGList", strict = false)
public class ContentTagList implements Serializable {
    /**
     * The declared length comes straight from the attribute and is never compared with the size of
     * the list.
     */
    @Attribute(name = "length")
    public int length;
    @ElementList(entry = "item", inline = true, required = false)
    public List<TagItem> list;

    // Reads the list's length attribute and its items until the end tag named endTag is reached.
    public void parseXml(XmlPullReader xml, String endTag) throws XmlPullParserException, IOException {
        boolean complete = true;
        while (complete) {
            switch (xml.getEventType()) {
                case 2:
                    String tag = xml.getName();
                    if ("contentTAGList".equals(tag)) {
                        String lengthStr = xml.getAttributeValue(null, "length");
                        if (!StringUtils.isEmpty(lengthStr)) {
                            this.length = Integer.parseInt(lengthStr);
                        }
                        // The list is created here, so an item start tag can only be stored after
                        // the contentTAGList start tag has been seen in this same call.
                        this.list = new ArrayList<>();
                        break;
                    }
                    if ("item".equals(tag)) {
                        TagItem t = new TagItem();
                        // The item is added before it is parsed, so it stays in the list even if
                        // its parse throws.
                        this.list.add(t);
                        // TagItem returns on the item end tag, which the next() below then skips.
                        t.parseXml(xml, tag);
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
        return "ContentTAGList [length=" + this.length + ", list=" + this.list + "]";
    }
}
