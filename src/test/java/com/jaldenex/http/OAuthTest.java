/*
 * Calls OAuth.getAccessToken in four situations and checks the one answer it gives through its
 * listener together with what SessionManager then holds: a guest token, a signed-in customer's
 * token, a wrong password and an unreachable server. Each test starts from a cleared session, so a
 * login or token from an earlier test cannot change the outcome.
 */
package com.jaldenex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.model.CustomerModel;
import com.jaldenex.ui.dialog.SSProgressDilog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthTest {

	private Activity activity;
	/**
	 * Listener answers in arrival order: "ok" for a null error, otherwise the error text.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SessionManager.getInstance().clearSession();
	}

	private String requestToken() {
		OAuth oAuth = new OAuth(activity, new SSProgressDilog(activity));
		oAuth.setOAuthListener(error -> heard.add(error == null ? "ok" : error));
		oAuth.getAccessToken();
		// Polls while running the main looper; the first answer is the one returned.
		Wait.until(() -> !heard.isEmpty());
		return heard.get(0);
	}

	private void signIn(String password) {
		CustomerModel customer = new CustomerModel();
		customer.customer_id = 1;
		customer.email = "ada@example.com";
		customer.password = password;
		// The customer becomes the session's signed-in user, so the next token request is made for
		// them.
		SessionManager.getInstance().createLoginSession(customer);
	}

	@Test
	public void anonymousTokenIsStored() {
		assertEquals("ok", requestToken());
		// With no one signed in, the client stored is "guest".
		assertEquals("guest", SessionManager.getInstance().getClient());
		assertFalse(SessionManager.getInstance().getAccessToken().isEmpty());
		assertFalse(SessionManager.getInstance().getRefreshToken().isEmpty());
	}

	@Test
	public void storedCredentialsGiveTheCustomersToken() {
		signIn("secret12");
		assertEquals("ok", requestToken());
		// The client becomes the customer's id as text: customer_id 1 gives "1".
		assertEquals("1", SessionManager.getInstance().getClient());
		assertFalse(SessionManager.getInstance().getAccessToken().isEmpty());
	}

	@Test
	public void wrongPasswordIsAnError() {
		signIn("wrong");
		assertTrue(!"ok".equals(requestToken()));
		// A refused login leaves the access token empty.
		assertEquals("", SessionManager.getInstance().getAccessToken());
	}

	@Test
	public void unreachableBackendIsAnError() {
		// Inside outOfReach HTTPS requests go to a proxy that never answers, so the listener must
		// still be called, with a non-null error rather than "ok".
		Screens.outOfReach(() -> {
			String error = requestToken();
			assertNotNull(error);
			assertTrue(!"ok".equals(error));
		});
	}
}
