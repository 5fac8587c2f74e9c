package com.chinamobile.icloud.im.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StructuredPostalKind extends DataKind {

	String city; // city

	String country; // country

	String label; // which label

	String neighborhood; // Neighborhood

	String pobox;

	String postcode; // postcode

	String region; // state

	String street; // street

	/**
	 * Appends the value with backslashes and semicolons escaped, optionally followed by a separator.
	 */
	public static void append(StringBuffer buf, String us, boolean mustTend) {
		if (us != null) {
			us = us.replace("\\", "\\\\");
			us = us.replace(";", "\\;");
			buf.append(us);
		}

		if (mustTend) {
			buf.append(";");
		}
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (!(o instanceof StructuredPostalKind)) {
			return false;
		}

		StructuredPostalKind other = (StructuredPostalKind) o;
		boolean result = (city == null ? other.city == null : city
				.equals(other.city))
				&& (country == null ? other.country == null : country
						.equals(other.country))
				&& (label == null ? other.label == null : label
						.equals(other.label))
				&& (neighborhood == null ? other.neighborhood == null
						: neighborhood.equals(other.neighborhood))
				&& (pobox == null ? other.pobox == null : pobox
						.equals(other.pobox))
				&& (postcode == null ? other.postcode == null : postcode
						.equals(other.postcode))
				&& (region == null ? other.region == null : region
						.equals(other.region))
				&& (street == null ? other.street == null : street
						.equals(other.street));

		return result;
	}

	/**
	 * get the city or area
	 */
	public String getCity() {
		return city;
	}

	/**
	 * get the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * get the formatted address
	 */
	public String getFormatted_address() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getPobox() {
		return pobox;
	}

	/**
	 * get the PostCode
	 */
	public String getPostcode() {
		return postcode;
	}

	/**
	 * get the state or province
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * get the street information
	 */
	public String getStreet() {
		return street;
	}

	public int hashCode() {
		int code = super.hashCode();

		if (city != null) {
			code += city.hashCode() * 31;
		}

		if (country != null) {
			code += country.hashCode() * 31;
		}

		if (label != null) {
			code += label.hashCode() * 31;
		}

		if (neighborhood != null) {
			code += neighborhood.hashCode() * 31;
		}

		if (pobox != null) {
			code += pobox.hashCode() * 31;
		}

		if (postcode != null) {
			code += postcode.hashCode() * 31;
		}

		if (region != null) {
			code += region.hashCode() * 31;
		}

		if (street != null) {
			code += street.hashCode() * 31;
		}

		return code;
	}

	/**
	 * set the city or area
	 * 
	 * @param city
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * set the country
	 * 
	 * @param country
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * set the formatted address
	 * 
	 * @param address
	 */
	public void setFormatted_address(String address) {
		this.value = address;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public void setPobox(String pobox) {
		this.pobox = pobox;
	}

	/**
	 * set the postcode
	 * 
	 * @param postcode
	 */
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	/**
	 * set the state or province
	 * 
	 * @param state
	 */
	public void setRegion(String state) {
		this.region = state;
	}

	/**
	 * set the street information
	 * 
	 * @param street
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("state", country);
			json.put("area", region);
			json.put("city", city);
			json.put("street", street);
			json.put("postal_code", postcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		append(buf, country, true);
		append(buf, region, true);
		append(buf, city, true);
		append(buf, street, true);
		append(buf, postcode, false);
		return buf.toString();
	}
}
