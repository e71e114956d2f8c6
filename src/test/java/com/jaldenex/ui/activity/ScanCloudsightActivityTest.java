package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenex.AppPreference;
import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.http.HttpConstants;

import java.io.InputStream;
import java.net.URL;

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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanCloudsightActivityTest.PhotoCamera.class)
public class ScanCloudsightActivityTest {

	/** Robolectric's camera, focused at once, whose picture is the photo the test hands it. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		static byte[] photo;
		@RealObject Camera real;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			callback.onAutoFocus(true, real);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(photo, real);
		}
	}

	@Before
	public void setUp() {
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
		ScanCloudsightActivity scan = Screens.started(ScanCloudsightActivity.class);
		shutter(scan).performClick();
		return scan;
	}

	private static View shutter(ScanCloudsightActivity scan) {
		ViewGroup container = (ViewGroup) scan.findViewById(R.id.layout_container);
		return container.getChildAt(container.getChildCount() - 1);
	}

	@Test
	public void photoOfAProductSearchesForIt() throws Exception {
		try (InputStream in = new URL(HttpConstants.HOST_IMAGE + "catalog/brie.png").openStream()) {
			PhotoCamera.photo = in.readAllBytes();
		}
		ScanCloudsightActivity scan = scanFromTheMainScreen();
		SearchActivity search = Screens.started(SearchActivity.class);
		assertTrue(scan.isFinishing());
		assertEquals("Brie", search.getIntent().getStringExtra("query"));
		Wait.until(() -> Screens.texts(search.findViewById(R.id.layout_products)).contains("Brie"));
	}

	@Test
	public void emptyPhotoIsNotFoundAndOpensNoSearch() {
		ScanCloudsightActivity scan = scanFromTheMainScreen();
		// the first poll answers "not completed", the second "not found": the screen stays, the shutter hidden
		Wait.settled();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(scan.isFinishing());
		assertEquals(View.GONE, shutter(scan).getVisibility());
		assertTrue(ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.endsWith(": not found")));
	}
}
