/*
 * Plain Serializable holder for one possible match: name and tag, with score and img_index kept as
 * strings.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class PossibleMatchModel implements Serializable {
	private static final long serialVersionUID = 7296940094584079683L;
	public String name = null;
	public String tag = null;
	public String score = null;
	public String img_index = null;
}
