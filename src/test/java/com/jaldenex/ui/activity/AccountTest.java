/*
 * Robolectric tests drive the sign-in, sign-up, password reset, account detail, password change
 * and sign-out screens against a live backend reached through HttpApi, and check both what the
 * screens show and what the shared SessionManager holds. Static helpers post forms straight to the
 * backend to make customers, type into fields, click and then read back the SSMessageDialog
 * message left up once requests settle, and run an action with the backend out of reach. Other
 * test classes reuse these helpers and the static session. For that reason every test here clears
 * the session before and after it runs.
 */
package com.jaldenex.ui.activity;

import static com.jaldenex.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldenex.AppPreference;
import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CustomerModel;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.ListData;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.dialog.SSMessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The one SessionManager instance the app reads; other test classes reach it as
	 * AccountTest.session, so its state is shared by every test in the run.
	 */
	static final SessionManager session = SessionManager.getInstance();

	/** Each test starts, and leaves the next one, signed out. */
	@Before
	@After
	public void signedOut() {
		// clearSession is the only reset done here; the local cart and list databases are left as
		// they are.
		session.clearSession();
	}

	/** Posts the form to the stand-in as the app does. */
	static JSONObject post(String url, String... form) {
		// The JSON answer is returned as is, and callers check for a "success" or "error" key
		// themselves.
		return HttpApi.callToJson(url, 4097, form(form), null);
	}

	/** Name and value pairs as a form, as the app sends them. */
	static List<NameValuePair> form(String... pairs) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// Arguments are read two at a time as key then value, so ("email", "a", "password", "b")
		// gives two pairs; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			p.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return p;
	}

	/** A new customer on the stand-in, with password "secret12"; returns the email. */
	static String newCustomer() {
		// nanoTime makes each call's address differ within a run, so registering does not meet the
		// already-registered error.
		String email = "c" + System.nanoTime() + "@example.com";
		// Only registers; the customer is not signed in by this, so callers sign in separately.
		assertTrue(post(HttpConstants.URL_USER_REGISTER, "firstname", "Tess", "lastname", "Buyer", "email", email, "password", "secret12",
				"confirm", "secret12").has("success"));
		return email;
	}

	/** Signs a new customer in by the session alone, as sign-in leaves it; returns the id. */
	static int newSession() throws Exception {
		CustomerModel c = new CustomerModel();
		c.email = newCustomer();
		c.password = "secret12";
		// Logs in over HTTP only to learn the new customer's id; the sign-in screen is skipped.
		c.customer_id = post(HttpConstants.URL_USER_LOGIN, "email", c.email, "password", c.password).getJSONObject("success").getInt("customer_id");
		// With email, password and id in the session, the app's screens treat the customer as
		// signed in.
		session.createLoginSession(c);
		return c.customer_id;
	}

	/**
	 * Casts to TextView so EditText fields work too; the text is set directly with no key events.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks, lets the requests end, and gives the message then up (see message()). */
	static String click(View v) {
		// performClick runs the listener at once; any request it starts is waited for in
		// message().
		v.performClick();
		return message();
	}

	/** The message of the message dialog up once the requests end (null if none), closing it. */
	static String message() {
		// Waiting first lets requests started by the click answer, so their dialog is up before
		// the search.
		Wait.settled();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog back, so the latest message is the one returned;
		// dialogs already closed fail isShowing and are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof SSMessageDialog && shown.get(i).isShowing()) {
				// Dismissing before reading keeps the next message() call from finding the same
				// dialog again.
				shown.get(i).dismiss();
				// The text is still read from the dismissed dialog's own view.
				return ((TextView) shown.get(i).findViewById(R.id.txt_message)).getText().toString();
			}
		}
		// Null when the action left no message dialog up, as on a quiet success.
		return null;
	}

	/** Does it with the backend out of reach (behind a proxy that nobody answers), and gives the message then up. */
	static String outOfReach(Runnable action) {
		// A one-element array lets the lambda pass its result out, since a captured local must be
		// effectively final.
		String[] message = new String[1];
		Screens.outOfReach(() -> {
			action.run();
			// message() runs inside the out-of-reach block, so the failed request has ended and
			// its dialog is up before the backend comes back.
			message[0] = message();
		});
		return message[0];
	}

	/**
	 * Returns whatever message the sign-in button leaves up, or null when none is shown.
	 */
	static String signIn(UserSignInActivity screen, String email, String password) {
		type(screen, R.id.signInEmail, email);
		type(screen, R.id.signInPassword, password);
		return click(screen.findViewById(R.id.btnLogin));
	}

	/** Signs in through the sign-in screen. */
	static void signIn(String email) {
		// setup() takes the screen through create, start and resume; the password is always
		// "secret12", as newCustomer sets it.
		signIn(Robolectric.buildActivity(UserSignInActivity.class).setup().get(), email, "secret12");
		// A wrong password or unknown email makes the test fail here rather than later.
		assertTrue(session.isLogged());
	}

	static ActivityController<MainActivity> main() {
		// setup() takes the main screen through create, start and resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Wait.settled();
		// Clearing the started activities means Screens.started later sees only screens opened by
		// the test's own clicks, not any the main screen opened on its way up.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	static View account(MainActivity main) {
		// Opens the account page through the slide menu's primary menu; the returned button's
		// label reads Sign In or Sign Out.
		main.mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_account).performClick();
		Wait.settled();
		return main.findViewById(R.id.btn_sign);
	}

	@Test
	public void signInFromTheAccountScreen() {
		ActivityController<MainActivity> controller = main();
		MainActivity main = controller.get();
		account(main).performClick();
		UserSignInActivity screen = Screens.started(UserSignInActivity.class);
		// A wrong password leaves the server's message up and the session signed out.
		assertEquals("- WARNING: No match for E-Mail Address and/or Password.", signIn(screen, "ada@example.com", "wrong"));
		assertFalse(session.isLogged());
		signIn(screen, "ada@example.com", "secret12");
		// A good password closes the sign-in screen, and the session's client changes from "guest"
		// to "1" for this account.
		assertTrue(screen.isFinishing());
		assertEquals("1", session.getClient());
		// Pausing and resuming makes the main screen read the session again, so it shows the
		// signed-in email.
		controller.pause().resume();
		assertEquals("ada@example.com", ((TextView) main.findViewById(R.id.txt_account)).getText().toString());
	}

	@Test
	public void signInFromTheCartMergesTheGuestCartAndLists() throws Exception {
		// The customer gets one line of product 101 in its server cart, while still signed out on
		// the phone.
		String email = newCustomer();
		int id = post(HttpConstants.URL_USER_LOGIN, "email", email, "password", "secret12").getJSONObject("success").getInt("customer_id");
		post(HttpConstants.URL_CART + "/add", "customer_id", "" + id, "product_id", "101", "quantity", "1");
		CartProductModel item = new CartProductModel();
		item.product_id = 101;
		item.quantity = 1;
		// On the phone, the guest cart gets product 101 twice and product 105 once through the
		// same model object, and a local list "Picnic" gets product 201.
		CartDBManager cart = new CartDBManager(RuntimeEnvironment.getApplication());
		cart.addItem(item);
		cart.addItem(item);
		item.product_id = 105;
		cart.addItem(item);
		ListData list = new ListData();
		list.name = "Picnic";
		ListDBManager lists = new ListDBManager(RuntimeEnvironment.getApplication());
		lists.addList(list);
		ProductModel product = new ProductModel();
		product.id = 201;
		lists.toggleProductToList(product, 1);

		MainActivity main = main().get();
		main.mSlideMenu.open(true, true);
		Wait.settled();
		main.findViewById(R.id.btn_checkout).performClick();
		// Advances the main looper 300 ms, so the sign-in screen that checkout opens after a delay
		// is started.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		UserSignInActivity screen = Screens.started(UserSignInActivity.class);
		signIn(screen, email, "secret12");
		// After sign-in the screen reports RESULT_OK, and the local cart and lists are empty
		// because their contents went to the server.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(0, cart.getCartItems().size());
		assertEquals(0, lists.getLists(0).size());
		// Robolectric does not route the result back itself, so it is handed to the main screen
		// here.
		shadowOf(main).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
		Wait.settled();
		// The merged server cart shows two lines, one per product, not one per local add.
		assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.lst_cart)).getAdapter().getCount());
		assertEquals("$13.76", ((TextView) main.findViewById(R.id.layout_sub_total).findViewById(R.id.txt_total)).getText().toString());
		// Reads the customer's lists straight from the server: the local "Picnic" list arrived
		// with its one product.
		JSONArray own = new JSONArray(HttpApi.call(HttpConstants.URL_SHOPPING, 4097,
				Collections.<NameValuePair>singletonList(new BasicNameValuePair("customer_id", "" + id)), null));
		assertEquals("Picnic", own.getJSONObject(0).getString("name"));
		assertEquals(1, own.getJSONObject(0).getInt("count"));
	}

	@Test
	public void signUpWithThePrivacyAndTermsPages() {
		Robolectric.buildActivity(UserSignInActivity.class).setup().get().findViewById(R.id.btnToRegister).performClick();
		UserSignUpActivity screen = Screens.started(UserSignUpActivity.class);
		// buttons[i] and pages[i] go together: btn_0 must open the privacy page and btn_1 the
		// terms page.
		int[] buttons = { R.id.btn_0, R.id.btn_1 };
		String[] pages = { "<h3>Privacy Policy</h3>", "<h3>Terms and Conditions</h3>" };
		for (int i = 0; i < 2; i++) {
			// The read dialog is opened again on each pass to reach the other button.
			screen.findViewById(R.id.txt_read).performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			WebViewActivity page = Screens.started(WebViewActivity.class);
			Wait.settled();
			// The page is checked through the HTML the WebView was given with a base URL, not
			// through a network load.
			String html = shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains(pages[i]));
		}
		String email = "s" + System.nanoTime() + "@example.com";
		type(screen, R.id.edt_first_name, "Sam");
		type(screen, R.id.edt_last_name, "Newman");
		type(screen, R.id.edt_email, email);
		type(screen, R.id.edt_password, "secret12");
		type(screen, R.id.edt_password_confirm, "secret12");
		// With every field filled but the agree box unchecked, registering stops with the
		// should_agree message.
		assertEquals(screen.getString(R.string.should_agree), click(screen.findViewById(R.id.btn_register)));
		((CheckBox) screen.findViewById(R.id.chk_read)).setChecked(true);
		// Once agreed, no message is left up and the main screen starts with the new customer
		// signed in.
		assertEquals(null, click(screen.findViewById(R.id.btn_register)));
		Screens.started(MainActivity.class);
		assertEquals(email, session.getCustomerEmail());
		// The token was asked for with the new customer's credentials.
		assertEquals(String.valueOf(session.getCustomerId()), session.getClient());
	}

	@Test
	public void signUpShowsTheServersFieldErrors() {
		UserSignUpActivity screen = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
		((CheckBox) screen.findViewById(R.id.chk_read)).setChecked(true);
		type(screen, R.id.edt_email, "not-an-email");
		type(screen, R.id.edt_password, "123");
		type(screen, R.id.edt_password_confirm, "1234");
		// The server returns one error per field, one per line in form order; fields left empty
		// fail the length rules.
		assertEquals("- FIRST NAME: First Name must be between 1 and 32 characters!\n"
				+ "- LAST NAME: Last Name must be between 1 and 32 characters!\n"
				+ "- EMAIL: E-Mail Address does not appear to be valid!\n"
				+ "- PASSWORD: Password must be between 4 and 20 characters!\n"
				+ "- PASSWORD CONFIRM: Password confirmation does not match password!", click(screen.findViewById(R.id.btn_register)));
		type(screen, R.id.edt_first_name, "Sam");
		type(screen, R.id.edt_last_name, "Newman");
		type(screen, R.id.edt_email, "ada@example.com");
		// Password and confirmation now match at "123", so only the email already taken and the
		// short password remain.
		type(screen, R.id.edt_password_confirm, "123");
		assertEquals("- EMAIL: E-Mail Address is already registered!\n"
				+ "- PASSWORD: Password must be between 4 and 20 characters!", click(screen.findViewById(R.id.btn_register)));
		// The button is looked up when this line runs, before the backend goes out of reach; only
		// its click runs inside.
		assertEquals(screen.getString(R.string.msg_network_error), outOfReach(screen.findViewById(R.id.btn_register)::performClick));
		// No attempt signed anyone in.
		assertFalse(session.isLogged());
	}

	@Test
	public void resetPassword() {
		// A customer with password "secret12" is made first, so the reset has a real address to
		// act on.
		String email = newCustomer();
		Robolectric.buildActivity(UserSignInActivity.class).setup().get().findViewById(R.id.btnForgotPassword).performClick();
		UserResetPasswordActivity screen = Screens.started(UserResetPasswordActivity.class);
		type(screen, R.id.txt_email, "nobody@example.com");
		assertEquals("- EMAIL: The E-Mail Address was not found in our records, please try again!",
				click(screen.findViewById(R.id.btn_reset)));
		type(screen, R.id.txt_email, email);
		assertEquals(screen.getString(R.string.msg_sent_password), click(screen.findViewById(R.id.btn_reset)));
		// The old password no longer logs in, which shows the reset changed it on the server.
		assertTrue(post(HttpConstants.URL_USER_LOGIN, "email", email, "password", "secret12").has("error"));
		assertEquals(screen.getString(R.string.msg_network_error), outOfReach(screen.findViewById(R.id.btn_reset)::performClick));
	}

	@Test
	public void myDetailsChangeNameAndEmail() {
		String email = newCustomer();
		signIn(email);
		MainActivity main = main().get();
		account(main);
		main.findViewById(R.id.btn_account).performClick();
		// next gives the controller so the account screen can be paused and resumed later.
		ActivityController<UserAccountActivity> controller = next(UserAccountActivity.class);
		UserAccountActivity account = controller.get();
		assertEquals(email, ((TextView) account.findViewById(R.id.account_email)).getText().toString());
		account.findViewById(R.id.btn_changeAccountInformation).performClick();
		UserChangeInfoActivity change = Screens.started(UserChangeInfoActivity.class);
		assertEquals(email, ((TextView) change.findViewById(R.id.account_new_email)).getText().toString());
		type(change, R.id.account_new_email, "ada@example.com");
		// An email already registered is refused with the server's message.
		assertEquals("- EMAIL: E-Mail Address is already registered!", click(change.findViewById(R.id.btn_change_info_confirm)));
		String renamed = "r" + email;
		type(change, R.id.account_new_firstname, "Tessa");
		type(change, R.id.account_new_email, renamed);
		assertEquals(null, click(change.findViewById(R.id.btn_change_info_confirm)));
		assertTrue(change.isFinishing());
		// Hands the change screen's result and data to the account screen, as Android would on
		// return.
		shadowOf(account).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		// Resuming makes the account screen load the new details and show the success message.
		controller.pause().resume();
		assertEquals("Tessa", ((TextView) account.findViewById(R.id.account_firstname)).getText().toString());
		assertEquals(renamed, ((TextView) account.findViewById(R.id.account_email)).getText().toString());
		assertEquals("Your account has been successfully updated.", message());
		// The next start asks for the customer's token with the new email and the kept password.
		AppPreference.setBool("is_running_first", false);
		// Cleared so Screens.started finds the main screen the logo screen opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(LogoActivity.class).setup();
		Screens.started(MainActivity.class);
		assertEquals(String.valueOf(session.getCustomerId()), session.getClient());
	}

	@Test
	public void changePassword() {
		String email = newCustomer();
		signIn(email);
		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		account.findViewById(R.id.btn_changeAccountPassword).performClick();
		UserChangePasswordActivity change = Screens.started(UserChangePasswordActivity.class);
		type(change, R.id.account_new_password, "abc");
		type(change, R.id.account_new_password_confirm, "abd");
		assertEquals("- PASSWORD: Password must be between 4 and 20 characters!\n"
				+ "- PASSWORD CONFIRM: Password confirmation does not match password!", click(change.findViewById(R.id.btn_change_password_confirm)));
		type(change, R.id.account_new_password, "newpass1");
		type(change, R.id.account_new_password_confirm, "newpass1");
		// Out of reach, the request fails with the network error and the screen stays open.
		assertEquals(change.getString(R.string.msg_network_error), outOfReach(change.findViewById(R.id.btn_change_password_confirm)::performClick));
		// The same values are sent again with the backend up.
		click(change.findViewById(R.id.btn_change_password_confirm));
		// Success finishes with result code 1 and the message in the "successChangePassword"
		// extra.
		assertEquals(1, shadowOf(change).getResultCode());
		assertEquals("Your password has been successfully updated.", shadowOf(change).getResultIntent().getStringExtra("successChangePassword"));
		// The new password logs in on the server.
		assertTrue(post(HttpConstants.URL_USER_LOGIN, "email", email, "password", "newpass1").has("success"));
		// The session keeps the new password, so the next start still gets the customer's token.
		assertEquals("newpass1", session.getCustomerPassword());
	}

	@Test
	public void signOut() {
		signIn("ada@example.com");
		MainActivity main = main().get();
		View button = account(main);
		assertEquals(main.getString(R.string.Sign_Out), ((TextView) button).getText().toString());
		button.performClick();
		// btn_1 of the confirm dialog goes ahead with signing out.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		Wait.settled();
		assertFalse(session.isLogged());
		// Signed out, the session's client is "guest" again, the button reads Sign In and the
		// account email is hidden.
		assertEquals("guest", session.getClient());
		assertEquals(main.getString(R.string.Sign_In), ((TextView) button).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.txt_account).getVisibility());
	}
}
