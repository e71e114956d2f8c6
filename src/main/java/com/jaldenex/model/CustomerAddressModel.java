/*
 * Serializable customer address that can be rendered as comma-separated text or as multi-line
 * text. It also offers a check for whether any street line is filled.
 */
package com.jaldenex.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CustomerAddressModel implements Serializable {
	private static final long serialVersionUID = 1999335699353266847L;
	public int address_id;
	public int customer_id;
	public int telephone_country_id;
	public int is_default;
	public String firstname;
	public String lastname;
	public String email;
	public String telephone;
	public String address_1;
	public String address_2;
	public String address_3;
	public String company;
	public String postcode;
	public String city;
	public String country;
	public int zone_id;
	public String zone;
	public int country_id;
	
	
	/**
	 * Trims address_2 and address_3 in place as a side effect, then skips either one when it is
	 * empty; other null fields print as "null".
	 */
	@Override
	public String toString() {
		if (address_2 != null)	address_2 = address_2.trim();
		if (address_3 != null)	address_3 = address_3.trim();
		
		String address_string = firstname + " " + lastname + ", " + address_1 + ", " +
				(TextUtils.isEmpty(address_2) ? "" : address_2 + ", ") +
				(TextUtils.isEmpty(address_3) ? "" : address_3 + ", ") +
				city + ", " + 
				postcode + ", " + 
				zone + ", " +
				country + ", " +
				telephone; 
			
		return address_string;
	}

	/**
	 * The unit and entry-code line appears only when address_2 is non-empty, so an address_3
	 * without an address_2 is not shown. For example, address_2 "5" with an empty address_3 gives
	 * "Unit Number: 5" and a newline.
	 */
	public String toDisplayString() {
		String addressStr = "";
		addressStr += firstname + " " + lastname + "\n";
		if (!TextUtils.isEmpty(address_1)) {
			addressStr += address_1 + "\n";
		}
		
		if (!TextUtils.isEmpty(address_2)) {
			 addressStr += "Unit Number: " + address_2;
			 if (!TextUtils.isEmpty(address_3)) {
				 addressStr += " Entry Code: " + address_3 + "\n";
			 }
			 else {
				 addressStr += "\n";
			 }
		}
		addressStr += city + " " + zone + "\n";
		addressStr += country + " " + postcode + "\n";
		addressStr += telephone;
		
		return addressStr;
	}
	
	/**
	 * True when all three street lines are null or empty; names, city and the other fields are
	 * ignored.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(address_1) && TextUtils.isEmpty(address_2) && TextUtils.isEmpty(address_3);
	}
}
