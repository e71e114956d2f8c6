/*
 * Serializable holder for a customer list's id, name, owning customer id and count.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class ListData implements Serializable {
	private static final long serialVersionUID = 328945799618282203L;
	public int customer_list_id;
	public String name;
	public int customer_id;
	public int count;
}
