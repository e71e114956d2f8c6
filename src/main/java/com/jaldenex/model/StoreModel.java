/*
 * Plain Serializable pair of a store's numeric id and its name.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class StoreModel implements Serializable {
	private static final long serialVersionUID = 4828512346616693432L;
	public int store_id = 0;
	public String store_name = null;
}
