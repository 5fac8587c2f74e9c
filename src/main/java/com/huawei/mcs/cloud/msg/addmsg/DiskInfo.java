/*
 * Holds sizes read from a diskInfo XML element by Simple XML; strict=false skips unknown children,
 * and each absent element leaves its long field at 0.
 */
package com.huawei.mcs.cloud.msg.addmsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "diskInfo", strict = false)
public class DiskInfo 
{
    @Element(name = "cSize", required = false)
    public long compressedSize;
    
    @Element(name = "oSize", required = false)
    public long originalSize;
    
    @Element(name = "sz", required = false)
    public long size;

    @Override
    public String toString()
    {
        return "DiskInfo [cSize=" + compressedSize + ", oSize=" + originalSize + ", sz=" + size + "]";
    }
    

}
