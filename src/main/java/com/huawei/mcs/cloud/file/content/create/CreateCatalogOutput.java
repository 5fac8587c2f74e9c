/*
 * Response model for create-catalog, filled by the Simple XML library; strict = false skips
 * unknown elements, and resultCode and catalogInfo stay 0 and null when absent.
 */
package com.huawei.mcs.cloud.file.content.create;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import com.huawei.mcs.cloud.file.content.CatalogInfo;

@Root(strict = false)
public class CreateCatalogOutput
{
	@Attribute(name="resultCode", required=false)
	public int 	resultCode;

	@Element(name="catalogInfo", required=false)
	public CatalogInfo catalogInfo;

	@Override
	public String toString()
	{
		return "CreatCatalogOutput [resultCode=" + resultCode + ", " + "CatalogInfo=" + catalogInfo + "]";
	}
}
