/*
 * Maps the getCatalogInfosRes element to an array of CatalogInfo read from catalogInfoList; the
 * array stays null when that element is missing.
 */
package com.huawei.mcs.cloud.file.content.get;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

import com.huawei.mcs.cloud.file.content.CatalogInfo;

@Root(name="getCatalogInfosRes", strict = false)
public class GetCatalogInfosRes
{
	@ElementArray(name="catalogInfoList", required=false)
	public CatalogInfo[] catalogInfoList;
}
