/*
 * Exercises the search screen. open builds it from any intent with a cleared session, results
 * waits and reads the texts under layout_products, and typed sets the words and fires the
 * keyboard's search action. One test covers suggestions for a two-letter prefix, picking one of
 * them, a global search whose results sit under store headers, and adding a found product to the
 * cart. The other opens the screen scoped to one store and feeds a speech result back through
 * receiveResult.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Taps;
import com.jaldenex.Wait;
import com.jaldenex.http.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity search;

	private void open(Intent intent) {
		SessionManager.getInstance().clearSession();
		SessionManager.getInstance().setDlgShowed(false);
		// setClass points the given intent at SearchActivity, so tests can pass a bare Intent
		// carrying only extras.
		search = Robolectric.buildActivity(SearchActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class))
				.setup().get();
	}

	private String results() {
		Wait.settled();
		return Screens.texts(search.findViewById(R.id.layout_products));
	}

	/** Types the words and presses the keyboard's search key. */
	private String typed(String words) {
		search.atc_key.setText(words);
		// Firing IME_ACTION_SEARCH on the field stands for the keyboard's search key; setText
		// alone does not run the search.
		search.atc_key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return results();
	}

	@Test
	public void suggestionsWhileTypingAndAGlobalSearchGroupedByStore() {
		open(new Intent());
		search.atc_key.setText("ch");
		// Typing two letters is enough to bring up the suggestion popup; the test waits for it
		// because suggestions do not come at once.
		Wait.until(() -> search.atc_key.isPopupShowing());
		ArrayList<String> suggestions = new ArrayList<String>();
		for (int i = 0; i < search.atc_key.getAdapter().getCount(); i++) {
			// The suggestions are read from the field's adapter, so the check sees every entry,
			// not only the rows on screen.
			suggestions.add((String) search.atc_key.getAdapter().getItem(i));
		}
		assertTrue(suggestions.toString(), suggestions.containsAll(Arrays.asList("Aged Cheddar", "Chocolate Cake", "Chianti Classico")));
		search.atc_key.setListSelection(suggestions.indexOf("Chocolate Cake"));
		// Completing with a selected suggestion runs the search for it without the search key.
		search.atc_key.performCompletion();
		String found = results();
		assertTrue(found, found.startsWith("Corner Bakery\n") && found.contains("Chocolate Cake") && !found.contains("Aged Cheddar"));

		found = typed("ca");
		// A store's header comes before its products and before the next store's header, so the
		// index order checks the grouping.
		assertTrue(found, found.indexOf("Green Market") < found.indexOf("Baby Carrots") && found.indexOf("Baby Carrots") < found.indexOf("Corner Bakery")
				&& found.contains("Hardware House") && found.contains("Watering Can"));

		// A product found goes to the cart, which opens over the results.
		Taps.tap(search.findViewById(R.id.layout_products), "Watering Can");
		// open reset the shown-dialog flag, so a first dialog is dismissed with btn_0 before the
		// add dialog's btn_add.
		Taps.dialog(R.id.btn_0);
		Taps.dialog(R.id.btn_add);
		search.img_cart.performClick();
		// The cart opens over the results with one line: quantity 1 at 12.49.
		Wait.until(() -> Screens.texts(search.getWindow().getDecorView()).contains("1 x $12.49"));
	}

	@Test
	public void searchScopedToAMerchantAndByVoice() {
		// From Green Market's category tree: its own products only, with no store header.
		open(new Intent().putExtra("main_category_id", 1).putExtra("store_id", 10).putExtra("search_store_id", 1)
				.putExtra("is_global_search", false));
		String found = typed("ca");
		assertTrue(found, found.contains("Baby Carrots") && !found.contains("Chocolate Cake") && !found.contains("Green Market"));

		search.img_mic.performClick();
		Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// A RESULT_OK answer with a single recognised phrase fills the field and runs the search
		// for it.
		shadowOf(search).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("brie"))));
		assertEquals("brie", search.atc_key.getText().toString());
		found = results();
		assertTrue(found, found.contains("Brie") && !found.contains("Baby Carrots"));
	}
}
