/*
 * Simple XML root holding the optional getCatalogInfosRes child; since it is not strict, other
 * elements are ignored.
 */
package com.huawei.mcs.cloud.file.content.get;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetCatalogInfosOutput
{
	@Element(name="getCatalogInfosRes", required=false)
	public GetCatalogInfosRes	getCatalogInfosRes;

}
