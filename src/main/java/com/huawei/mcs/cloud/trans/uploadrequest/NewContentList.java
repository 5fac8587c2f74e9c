/*
 * Simple XML binding for a newContentIDList element: a length attribute plus newContent entries
 * placed directly under the element, without a wrapper element.
 */
package com.huawei.mcs.cloud.trans.uploadrequest;

import com.huawei.mcs.cloud.trans.upload.NewContent;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "newContentIDList", strict = false)
public class NewContentList {

    /**
     * Required by default, so parsing fails when the attribute is absent.
     */
    @Attribute(name = "length")
    public int              length;

    @ElementList(entry = "newContent", inline = true, required = false)
    public List<NewContent> list;

    @Override
    public String toString()
    {
        return "NewContentList [length=" + length + ", list=" + list + "]";
    }
}
