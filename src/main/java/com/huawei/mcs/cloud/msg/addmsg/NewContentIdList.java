/*
 * Reads a newContentIDList element: the length attribute and its newContent children, which sit
 * directly beneath it because the list is inline; length is stored as sent and never checked
 * against the list size.
 */
package com.huawei.mcs.cloud.msg.addmsg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "newContentIDList", strict = false)
public class NewContentIdList
{
    @Attribute(name = "length", required = false)
    public int length;

    @ElementList(entry = "newContent", inline = true, required = false)
    public List<NewContent> list;

    @Override
    public String toString()
    {
        return "NewContentIDList [length=" + length + ", list=" + list + "]";
    }
}
