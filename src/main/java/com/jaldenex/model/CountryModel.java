/*
 * Serializable data holder for one country's fields; it has no parsing logic of its own, so code
 * elsewhere must fill it.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class CountryModel implements Serializable{
	private static final long serialVersionUID = 706266924996247549L;
	public int country_id;
	public int status;
	public int postcode_required;
	public int country_code;
	public String name;
	public String address_format;
	public String flag;
	public String iso_code_3;
}
