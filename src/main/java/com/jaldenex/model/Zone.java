/*
 * Plain Serializable holder for one zone: its id, owning country id, name, code and status.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class Zone implements Serializable {
	private static final long serialVersionUID = 7866378273447968051L;
	public int zone_id = 0;
	public int country_id = 0;
	public String name =null;
	public String code = null;
	public int status = 0;
}
