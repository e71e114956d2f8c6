/*
 * Holds a token response read from JSON by parse; each field stays null unless its key is present.
 */
package com.jaldenex.model;

import org.json.JSONObject;

public class TokenModel {
	public String access_token = null;
	public String expires_in = null;
	public String token_type = null;
	public String scope = null;
	public String refresh_token = null;
	
	/**
	 * Any exception stops parsing and leaves the later fields null. The exception is only printed,
	 * so the caller gets no signal that parsing failed.
	 */
	public void parse(JSONObject json) {
		try{
			if (json.has("access_token"))
				this.access_token = json.getString("access_token");
			if (json.has("expires_in"))
				this.expires_in = json.getString("expires_in");
			if (json.has("token_type"))
				this.token_type = json.getString("token_type");
			if (json.has("scope"))
				this.scope = json.getString("scope");
			if (json.has("refresh_token"))
				this.refresh_token = json.getString("refresh_token");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
