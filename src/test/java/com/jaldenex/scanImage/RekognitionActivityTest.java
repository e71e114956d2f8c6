/*
 * Tests RekognitionActivity through Robolectric's shadows. Each test opens the screen, which asks
 * the system camera for a photo, then answers that request itself with a photo or a cancel. Then
 * it checks what follows: the list of possible matches and the search a tap starts, the main
 * screen after a cancel, or, when the network fails, the spinner going away and a network warning.
 * The activity field is set by camera() and read by the steps that follow it.
 */
package com.jaldenex.scanImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.SearchActivity;
import com.jaldenex.ui.dialog.SSMessageDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RekognitionActivityTest {

	private RekognitionActivity activity;

	/** Opens the screen from an Intent; it asks the system camera for a photo. */
	private ShadowActivity.IntentForResult camera() {
		// Opened with an empty Intent, as no extras are needed to start the camera request.
		activity = Robolectric.buildActivity(RekognitionActivity.class, new Intent()).setup().get();
		// The capture request is only recorded by the shadow; the test answers it later with
		// receiveResult.
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		return capture;
	}

	@Test
	public void photoGivesPossibleMatchesAndATapSearches() throws Exception {
		ShadowActivity.IntentForResult capture = camera();
		byte[] png;
		// A real catalog image is used, so the recognition has a product to match.
		try (InputStream in = new URL(HttpConstants.HOST_IMAGE + "catalog/brie.png").openStream()) {
			png = in.readAllBytes();
		}
		// The bitmap goes in the "data" extra, where an ACTION_IMAGE_CAPTURE result carries its
		// thumbnail when no output file was given.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length)));
		ListView list = (ListView) activity.findViewById(R.id.rekognition_listview);
		// The adapter is set only once the possible matches have arrived, so the test polls for
		// it.
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Rows exist only after the list has laid them out.
		Wait.until(() -> list.getChildCount() > 0);
		// the nearest product first, as the backend named it from the recognition's tag
		assertEquals(Arrays.asList("Brie", "GM-BRI", "score: 100%", "imgIndex: 107"),
				Arrays.asList(Screens.texts(list.getChildAt(0)).split("\n")));
		// Position 0 taps the first, nearest match.
		list.performItemClick(list.getChildAt(0), 0, 0);
		SearchActivity search = Screens.started(SearchActivity.class);
		// The search is started with the match's name as its only query.
		assertEquals(Arrays.asList("Brie"), search.getIntent().getStringArrayListExtra("query"));
		// The search screen must then list the product itself.
		Wait.until(() -> Screens.texts(search.findViewById(R.id.layout_products)).contains("Brie"));
	}

	@Test
	public void cancelledPhotoGoesToTheMainScreen() {
		ShadowActivity.IntentForResult capture = camera();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		// Screens.started fails unless the cancelled photo leads to MainActivity.
		Screens.started(MainActivity.class);
	}

	/** A plain photo from the camera; waits for the "Searching..." spinner to go. */
	private void photoTaken() {
		ShadowActivity.IntentForResult capture = camera();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// Taken right after the result, the newest dialog is the "Searching..." spinner, kept so
		// its closing can be awaited.
		Dialog spinner = ShadowDialog.getLatestDialog();
		Wait.until(() -> !spinner.isShowing());
	}

	@Test
	public void lostNetworkEndsTheSpinner() {
		// the backend out of reach: no possible matches, and the screen free
		Screens.outOfReach(() -> {
			photoTaken();
			// With no answer, no adapter is ever set on the list.
			assertNull(((ListView) activity.findViewById(R.id.rekognition_listview)).getAdapter());
		});
		// the phone offline when the recognition answers: the network warning
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both mobile and Wi-Fi network info makes the phone appear offline.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// The server is reachable again here; only the phone's connection is missing.
		photoTaken();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof SSMessageDialog && warning.isShowing());
		// The warning shows the app's own msg_network_error text.
		assertEquals(activity.getString(R.string.msg_network_error), ((TextView) warning.findViewById(R.id.txt_message)).getText().toString());
	}
}
