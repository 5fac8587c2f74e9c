/*
 * Holds a website entry whose url lives in DataKind's value, plus a label.
 */
package com.chinamobile.icloud.im.sync.model;

public class WebsiteKind extends DataKind
{

	String	label;

	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		if (o instanceof WebsiteKind)
		{
			WebsiteKind webSiteKind = (WebsiteKind) o;
			// Only the labels are compared, with two nulls counting as equal; type and url are not
			// consulted.
			boolean result = label == null ? webSiteKind.label == null : label.equals(webSiteKind.label);
			if (result)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * get the website url
	 */
	public String getUrl()
	{
		return value;
	}

	public int hashCode()
	{
		// Adds 31 times the label hash, or 0 for null, to DataKind's type-plus-value hash.
		return super.hashCode() + (label == null ? 0 : label.hashCode()) * 31;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * set the website url
	 * 
	 * @param url
	 */
	public void setUrl(String url)
	{
		this.value = url;
	}
}
