/*
 * Part of the stand-in backend: the OAuth code and token steps, for a customer's email and password or anonymous,
 * and the account routes (login, register, password reset and change, account edit, logout).
 */
package com.jaldenex.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Auth {

	/** code -> {client_id, client_secret}; a code is spent on its token. */
	static final Map<String, JSONObject> codes = new HashMap<>();
	/** access token -> customer id (0 for anonymous). */
	static final Map<String, Integer> tokens = new HashMap<>();

	public static void register() {
		Backend.route("oauth", Auth::code);
		Backend.route("oauth/token", Auth::token);
		Backend.route("login", Auth::login);
		Backend.route("register", Auth::signUp);
		Backend.route("forgotten/submit", Auth::forgotten);
		Backend.route("password", Auth::password);
		Backend.route("edit", Auth::edit);
		Backend.route("logout", Auth::logout);
	}

	/** Mails the stand-in would have sent (the password reset), newest last: {to, subject, body}. */
	public static final List<JSONObject> outbox = new ArrayList<>();

	/** A customer as the sign-in and sign-up screens read it. */
	static JSONObject view(JSONObject c) {
		return new JSONObject().put("customer_id", c.getInt("customer_id")).put("firstname", c.getString("firstname"))
				.put("lastname", c.getString("lastname")).put("email", c.getString("email"))
				.put("telephone", c.optString("telephone")).put("fax", c.optString("fax")).put("address_id", c.optInt("address_id"));
	}

	static JSONObject fail(JSONObject errors) {
		return new JSONObject().put("error", errors);
	}

	static boolean between(String s, int min, int max) {
		return s != null && s.trim().length() >= min && s.trim().length() <= max;
	}

	/** Field errors of the names and email sent; self is the customer being edited (null on sign-up). */
	static JSONObject checkAccount(Backend.Req r, JSONObject self) {
		JSONObject e = new JSONObject();
		if (!between(r.get("firstname"), 1, 32)) {
			e.put("firstname", "First Name must be between 1 and 32 characters!");
		}
		if (!between(r.get("lastname"), 1, 32)) {
			e.put("lastname", "Last Name must be between 1 and 32 characters!");
		}
		String email = r.get("email", "").trim();
		JSONObject other = Data.customer(email);
		if (email.length() > 96 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			e.put("email", "E-Mail Address does not appear to be valid!");
		} else if (other != null && other != self) {
			e.put("email", "E-Mail Address is already registered!");
		}
		return e;
	}

	static Object login(Backend.Req r) {
		JSONObject c = Data.customer(r.get("email"));
		if (c == null || !c.getString("password").equals(r.get("password"))) {
			return fail(new JSONObject().put("warning", "No match for E-Mail Address and/or Password."));
		}
		return new JSONObject().put("success", view(c));
	}

	static Object signUp(Backend.Req r) {
		JSONObject e = checkAccount(r, null);
		if (!between(r.get("password"), 4, 20)) {
			e.put("password", "Password must be between 4 and 20 characters!");
		}
		if (!r.get("password", "").equals(r.get("confirm"))) {
			e.put("confirm", "Password confirmation does not match password!");
		}
		if (e.length() > 0) {
			return fail(e);
		}
		JSONObject c = new JSONObject().put("customer_id", Data.nextId()).put("firstname", r.get("firstname").trim())
				.put("lastname", r.get("lastname").trim()).put("email", r.get("email").trim()).put("password", r.get("password"))
				.put("telephone", "").put("fax", "").put("address_id", 0);
		Data.customers.put(c);
		return new JSONObject().put("success", view(c));
	}

	static Object forgotten(Backend.Req r) {
		JSONObject c = Data.customer(r.get("email"));
		if (c == null) {
			return fail(new JSONObject().put("email", "The E-Mail Address was not found in our records, please try again!"));
		}
		String fresh = UUID.randomUUID().toString().substring(0, 10);
		c.put("password", fresh);
		outbox.add(new JSONObject().put("to", c.getString("email")).put("subject", "New Password")
				.put("body", "A new password was requested. Your new password is: " + fresh));
		return new JSONObject().put("success", "A new password has been sent to your e-mail address.");
	}

	static Object password(Backend.Req r) {
		JSONObject e = new JSONObject();
		if (!between(r.get("password"), 4, 20)) {
			e.put("password", "Password must be between 4 and 20 characters!");
		}
		if (!r.get("password", "").equals(r.get("confirm"))) {
			e.put("confirm", "Password confirmation does not match password!");
		}
		JSONObject c = Data.customer(r.get("email"));
		if (c == null) {
			e.put("warning", "No account with this E-Mail Address.");
		}
		if (e.length() > 0) {
			return fail(e);
		}
		c.put("password", r.get("password"));
		return new JSONObject().put("success", "Your password has been successfully updated.");
	}

	static Object edit(Backend.Req r) {
		JSONObject c = Data.customer(r.num("customer_id"));
		if (c == null) {
			return fail(new JSONObject().put("warning", "Unknown customer."));
		}
		JSONObject e = checkAccount(r, c);
		if (e.length() > 0) {
			return fail(e);
		}
		c.put("firstname", r.get("firstname").trim()).put("lastname", r.get("lastname").trim()).put("email", r.get("email").trim());
		return new JSONObject().put("success",
				new JSONObject().put("customer", view(c)).put("info", "Your account has been successfully updated."));
	}

	static Object logout(Backend.Req r) {
		if (tokens.remove(r.get("access_token", "")) == null) {
			return fail(new JSONObject().put("warning", "Unknown access token."));
		}
		return new JSONObject().put("success", "You have been logged off your account.");
	}

	static Object code(Backend.Req r) {
		if (!"code".equals(r.get("response_type"))) {
			return error(400, "unsupported_response_type", "response_type must be code");
		}
		int customerId = 0;
		if (r.get("email") != null || r.get("password") != null) {
			JSONObject c = Data.customer(r.get("email"));
			if (c == null || !c.getString("password").equals(r.get("password"))) {
				return error(401, "access_denied", "Wrong email or password");
			}
			customerId = c.getInt("customer_id");
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		JSONObject grant = new JSONObject().put("client_id", customerId == 0 ? "guest" : String.valueOf(customerId))
				.put("client_secret", UUID.randomUUID().toString().replace("-", "")).put("customer", customerId);
		codes.put(code, grant);
		return new JSONObject().put("code", code).put("customer_id", grant.getString("client_id"))
				.put("client_secret", grant.getString("client_secret")).put("state", r.get("state", ""));
	}

	static Object token(Backend.Req r) {
		if (!"authorization_code".equals(r.get("grant_type"))) {
			return error(400, "unsupported_grant_type", "grant_type must be authorization_code");
		}
		JSONObject grant = codes.get(r.get("code", ""));
		if (grant == null || !grant.getString("client_id").equals(r.get("client_id"))
				|| !grant.getString("client_secret").equals(r.get("client_secret"))) {
			return error(400, "invalid_grant", "Unknown code or client");
		}
		codes.remove(r.get("code"));
		String access = UUID.randomUUID().toString().replace("-", "");
		// In OAuth 2.0, expires_in is the token's lifetime in seconds, but this stub keeps the
		// token in tokens with no time limit and never stores the refresh token. Because token
		// accepts only the authorization_code grant, any refresh_token request here gets
		// unsupported_grant_type.
		tokens.put(access, grant.getInt("customer"));
		return new JSONObject().put("access_token", access).put("refresh_token", UUID.randomUUID().toString().replace("-", ""))
				.put("expires_in", 3600).put("token_type", "Bearer").put("scope", "");
	}

	static Backend.Res error(int status, String error, String description) {
		return new Backend.Res(status, "application/json",
				new JSONObject().put("error", error).put("error_description", description).toString().getBytes(StandardCharsets.UTF_8));
	}
}
