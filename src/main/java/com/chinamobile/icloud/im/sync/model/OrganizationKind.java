/*
 * Models an organization entry whose company sits in DataKind's value, with department, job
 * description, label, office location, phonetic name and style, symbol and title alongside.
 * Equality and hashing cover the inherited type and value plus all eight fields, so two entries
 * match only when every one agrees. toString joins company, department and title with semicolons
 * after escaping each through append. toJsonObject exports those same three fields.
 */
package com.chinamobile.icloud.im.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationKind extends DataKind
{

	String			department;

	String			jobDescription;

	String			label;

	String			officeLocation;

	String			phoneticName;

	String			phoneticNameStyle;

	String			symbol;

	String			title;

	/**
	 * Appends the value with backslashes and semicolons escaped, optionally followed by a separator.
	 */
	public static void append(StringBuffer buf,String us,boolean mustTend)
	{
		if (us != null)
		{
			// Backslashes are doubled before semicolons are escaped; the reverse order would
			// double the backslash just inserted before each semicolon. Example: a;b\c becomes
			// a\;b\\c.
			us = us.replace("\\", "\\\\");
			us = us.replace(";", "\\;");
			buf.append(us);
		}

		// A null value still gets its separator when mustTend is set, keeping each field's
		// position fixed.
		if (mustTend)
		{
			buf.append(";");
		}
	}

	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		if (!(o instanceof OrganizationKind))
		{
			return false;
		}

		OrganizationKind other = (OrganizationKind) o;
		// super.equals compares type and company value. Each string field then matches when both
		// are null or both are equal.
		boolean result = super.equals(o)
				&& (department == null ? other.department == null : department.equals(other.department))
				&& (jobDescription == null ? other.jobDescription == null : jobDescription
						.equals(other.jobDescription))
				&& (label == null ? other.label == null : label.equals(other.label))
				&& (officeLocation == null ? other.officeLocation == null : officeLocation
						.equals(other.officeLocation))
				&& (phoneticName == null ? other.phoneticName == null : phoneticName.equals(other.phoneticName))
				&& (phoneticNameStyle == null ? other.phoneticNameStyle == null : phoneticNameStyle
						.equals(other.phoneticNameStyle))
				&& (symbol == null ? other.symbol == null : symbol.equals(other.symbol))
				&& (title == null ? other.title == null : title.equals(other.title));

		return result;
	}

	/**
	 * get the Company of the kind
	 */
	public String getCompany()
	{
		// The company shares DataKind's value field, so it counts in the inherited equality and
		// hash.
		return value;
	}

	public String getDepartment()
	{
		return department;
	}

	public String getJobDescription()
	{
		return jobDescription;
	}

	public String getLabel()
	{
		return label;
	}

	public String getOfficeLocation()
	{
		return officeLocation;
	}

	public String getPhoneticName()
	{
		return phoneticName;
	}

	public String getPhoneticNameStyle()
	{
		return phoneticNameStyle;
	}

	public String getSymbol()
	{
		return symbol;
	}

	/**
	 * get the position
	 */
	public String getTitle()
	{
		return title;
	}

	public int hashCode()
	{
		// Each field folds in as code*31 plus its hash, with 0 for null. These are the same fields
		// equals compares, so equal entries hash alike.
		int code = super.hashCode();
		code = code * 31 + (department == null ? 0 : department.hashCode());
		code = code * 31 + (jobDescription == null ? 0 : jobDescription.hashCode());
		code = code * 31 + (label == null ? 0 : label.hashCode());
		code = code * 31 + (officeLocation == null ? 0 : officeLocation.hashCode());
		code = code * 31 + (phoneticName == null ? 0 : phoneticName.hashCode());
		code = code * 31 + (phoneticNameStyle == null ? 0 : phoneticNameStyle.hashCode());
		code = code * 31 + (symbol == null ? 0 : symbol.hashCode());
		code = code * 31 + (title == null ? 0 : title.hashCode());

		return code;
	}

	public void setCompany(String company)
	{
		this.value = company;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	public void setJobDescription(String jobDescription)
	{
		this.jobDescription = jobDescription;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setOfficeLocation(String officeLocation)
	{
		this.officeLocation = officeLocation;
	}

	public void setPhoneticName(String phoneticName)
	{
		this.phoneticName = phoneticName;
	}

	public void setPhoneticNameStyle(String phoneticNameStyle)
	{
		this.phoneticNameStyle = phoneticNameStyle;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public JSONObject toJsonObject()
	{
		try
		{
			JSONObject json = new JSONObject();
			// A null field is left out of the JSON, because org.json put with a null value removes
			// the key. title is exported under "position".
			json.put("company", value);
			json.put("department", department);
			json.put("position", title);
			return json;
		}
		catch (JSONException e)
		{
			// On JSONException the error is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Only the last call omits the separator, giving company;department;title. With company
		// A;B, department null and title T the result is A\;B;;T.
		append(buf, value, true);
		append(buf, department, true);
		append(buf, title, false);
		return buf.toString();
	}
}
