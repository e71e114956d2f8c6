/*
 * Serializable holder for a customer's profile; SessionManager.createLoginSession copies each
 * field, including the password, into preferences.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class CustomerModel implements Serializable {
	
	private static final long serialVersionUID = -7089127138041519084L;
	public int customer_id;
	public int address_id;
	public String firstname;
	public String lastname;
	public String email;
	public String telephone;
	public String fax;
	public String password;
}
