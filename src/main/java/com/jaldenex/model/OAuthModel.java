/*
 * Holds the OAuth fields code, customer_id and client_secret, filled from a JSON object by parse.
 * Each field stays null unless its key is present.
 */
package com.jaldenex.model;

import org.json.JSONObject;

public class OAuthModel {
	public String code = null;
	public String customer_id = null;
	public String client_secret = null;
	
	public void parse(JSONObject json) {
		try{
			if (json.has("code"))
				this.code = json.getString("code");
			if (json.has("customer_id"))
				this.customer_id = json.getString("customer_id");
			if (json.has("client_secret"))
				this.client_secret = json.getString("client_secret");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
