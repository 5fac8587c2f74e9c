/*
 * Simple XML model for the multi-get response, holding the optional multiGetCatalogInfosRes child.
 * pack returns null, so this type yields no request body.
 */
package com.huawei.mcs.cloud.file.content.multiget;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;

@Root(strict = false)
public class MultiGetCatalogInfosOutput extends McsPackable
{

	@Element(name="multiGetCatalogInfosRes", required=false)
	public MultiGetCatalogInfosRes multiGetCatalogInfosRes;

	@Override
	public String pack() throws McsException
	{
		return null;
	}
}
