/*
 * Holds the catalog and file arrays of a multi-get response, which Simple XML maps from
 * catalogInfoList and fileInfoList. Either array stays null when its element is absent. It extends
 * McsPackable, but pack returns null and produces no request body.
 */
package com.huawei.mcs.cloud.file.content.multiget;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.mcs.cloud.file.content.ContentInfo2;

@Root(name = "multiGetCatalogInfosRes", strict = false)
public class MultiGetCatalogInfosRes extends McsPackable
{

	@ElementArray(name="catalogInfoList", required=false)
	public CatalogInfo[] catalogInfoList;

	@ElementArray(name="fileInfoList", required=false)
	public ContentInfo2[] fileInfoList;
	
	@Override
	public String pack() throws McsException
	{
		return null;
	}
}
