/*
 * Runs the photo scan end to end with the camera replaced by PhotoCamera. That shadow reports
 * focus at once and hands the picture callback whatever bytes the test put in its static photo
 * field. Each test reaches the scan screen from the main screen's left menu and presses the
 * shutter. The result polling then runs on the main looper: a first answer of "not completed"
 * queues the next poll 4 s later, and the second answer either starts a search or raises the
 * failure dialog. setUp registers one camera and resets the photo to an empty array; tearDown
 * removes the camera info again.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldenex.AppPreference;
import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Taps;
import com.jaldenex.Wait;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.dialog.SSProgressDilog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanCloudsightActivityTest.PhotoCamera.class)
public class ScanCloudsightActivityTest {

	/** Robolectric's camera, focused at once, whose picture is the photo the test hands it. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * Robolectric creates the shadow instances itself, so the test passes the picture through
		 * this static field, which setUp resets to empty bytes.
		 */
		static byte[] photo;
		/**
		 * Robolectric injects the Camera being shadowed, and that camera is passed back to each
		 * callback.
		 */
		@RealObject Camera real;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Focus succeeds synchronously, so the activity goes on to take the picture within the
			// same click.
			callback.onAutoFocus(true, real);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the jpeg callback is invoked; the shutter and raw callbacks are never called.
			jpeg.onPictureTaken(photo, real);
		}
	}

	@Before
	public void setUp() {
		// Camera id 0 is registered with a default CameraInfo, so the activity finds a camera to
		// open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		PhotoCamera.photo = new byte[0];
	}

	@After
	public void tearDown() {
		ShadowCamera.clearCameraInfo();
	}

	/** The main screen with home loaded (it brings the CloudSight key), then the scan icon of the left menu. */
	private ScanCloudsightActivity scanFromTheMainScreen() {
		AppPreference.setBool("is_running_first", false);
		Robolectric.buildActivity(LogoActivity.class).setup();
		MainActivity main = Screens.started(MainActivity.class);
		Wait.until(() -> Screens.texts(main.findViewById(R.id.main_content)).contains("New Arrivals"));
		main.mSlideMenu.getPrimaryMenu().findViewById(R.id.img_scan).performClick();
		return Screens.started(ScanCloudsightActivity.class);
	}

	/** Takes the picture, to be uploaded: the shutter takes no second tap while it is taken. */
	private static void shoot(ScanCloudsightActivity scan) {
		shutter(scan).performClick();
		// The shutter stays disabled while the picture is taken and uploaded.
		assertFalse(shutter(scan).isEnabled());
	}

	/** The first poll answers "not completed": the next one is due 4 s later on the main looper, the spinner up meanwhile. */
	private static void secondPoll() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The condition holds once the latest task queued on the main looper is due exactly 4000
		// ms after the current time, which is the second poll.
		Wait.until(() -> looper.getLastScheduledTaskTime().toMillis() == SystemClock.uptimeMillis() + 4000);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof SSProgressDilog && spinner.isShowing());
		// Moving the looper's clock forward 4 s runs that queued poll.
		looper.idleFor(Duration.ofSeconds(4));
	}

	/** The failure is told to the user; OK leaves the screen. */
	private static void failed(ScanCloudsightActivity scan) {
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SSMessageDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog must show msg_scan_failed and leave the screen open until its btn_0 is
		// tapped.
		assertEquals(scan.getString(R.string.msg_scan_failed), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
		assertFalse(scan.isFinishing());
		Taps.dialog(R.id.btn_0);
		assertTrue(scan.isFinishing());
	}

	private static View shutter(ScanCloudsightActivity scan) {
		ViewGroup container = (ViewGroup) scan.findViewById(R.id.layout_container);
		// The shutter is taken to be the last child of layout_container, so adding views after it
		// would change what this returns.
		return container.getChildAt(container.getChildCount() - 1);
	}

	@Test
	public void photoOfAProductSearchesForIt() throws Exception {
		try (InputStream in = new URL(HttpConstants.HOST_IMAGE + "catalog/brie.png").openStream()) {
			// The photo bytes are those of the product's catalog image, read from HOST_IMAGE.
			PhotoCamera.photo = in.readAllBytes();
		}
		ScanCloudsightActivity scan = scanFromTheMainScreen();
		shoot(scan);
		secondPoll();
		SearchActivity search = Screens.started(SearchActivity.class);
		assertTrue(scan.isFinishing());
		// The scan finishes itself and starts the search with the recognised name as its query
		// extra.
		assertEquals("Brie", search.getIntent().getStringExtra("query"));
		Wait.until(() -> Screens.texts(search.findViewById(R.id.layout_products)).contains("Brie"));
	}

	@Test
	public void emptyPhotoIsNotFoundAndOpensNoSearch() {
		ScanCloudsightActivity scan = scanFromTheMainScreen();
		shoot(scan);
		// the second poll answers "not found": the failure told, no search, the shutter hidden
		secondPoll();
		failed(scan);
		// Nothing was started after the failure.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(View.GONE, shutter(scan).getVisibility());
		// The "not found" answer is logged under an empty tag.
		assertTrue(ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.endsWith(": not found")));
	}

	@Test
	public void uploadToABackendOutOfReachIsAnError() {
		ScanCloudsightActivity scan = scanFromTheMainScreen();
		Screens.outOfReach(() -> {
			// With the backend out of reach, the upload fails and the failure dialog follows
			// without any poll.
			shoot(scan);
			failed(scan);
		});
	}
}
