/*
 * Plays the logo GIF from a raw resource, then fetches an OAuth access token and moves on. When
 * the drawable reports its total time, a thread sleeps until 500 ms before the end. It then
 * switches to the UI thread, hides the image and requests the token. On success the first run
 * opens SplashActivity and clears the "is_running_first" flag, while later runs open MainActivity.
 * On error a toast is shown. Both outcomes finish this activity.
 */
package com.jaldenex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.jaldenex.AppPreference;
import com.jaldenex.R;
import com.jaldenex.http.OAuth;
import com.jaldenex.ui.dialog.SSProgressDilog;

import java.io.IOException;

public class LogoActivity extends Activity {

	SSProgressDilog dlg_progress;
	GifAnimationDrawable gifDrawable;
	private ImageView img_gif;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		img_gif = (ImageView) findViewById(R.id.img_gif);

		try {
			gifDrawable = new GifAnimationDrawable(getResources().openRawResource(R.raw.logo)) {
				// totalTime is in milliseconds, since it goes to Thread.sleep. For example, a 3000
				// ms logo sleeps 2500 ms, so the token request starts half a second before the
				// end.
				public void onGotTotalTime(int totalTime) {
					Thread thread = new Thread() {
						public void run() {
							try {
								Thread.sleep(totalTime - 500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Views and the OAuth request are handled on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									// Left before the logo ended: no token and no next screen.
									if (isFinishing())
										return;
									img_gif.setImageDrawable(new ColorDrawable(R.color.transparent));
									img_gif.setVisibility(View.GONE);
									OAuth oAuth = new OAuth(LogoActivity.this, dlg_progress);
									oAuth.getAccessToken();
									oAuth.setOAuthListener(new OAuth.OAuthListener() {

										@Override
										public void done(String error) {
											if (error == null) {
												finish();
												// Defaults to true, so the splash screen appears
												// only until the flag is stored as false.
												if (AppPreference.getBool("is_running_first", true)) {
													Intent intent = new Intent(LogoActivity.this, SplashActivity.class);
													startActivity(intent);
													AppPreference.setBool("is_running_first", false);
												} else {
													Intent intent = new Intent(LogoActivity.this, MainActivity.class);
													startActivity(intent);
												}
											} else {
												finish();
												Toast.makeText(LogoActivity.this, error, Toast.LENGTH_LONG).show();
											}
										}
									});
								}
							});
						}
					};
					thread.start();
				}
			};
			// Loops the animation until the image is hidden.
			gifDrawable.setOneShot(false);
			img_gif.setImageDrawable(gifDrawable);
			gifDrawable.setVisible(true, true);
			// Starting is posted to the view's queue so it runs after onCreate has attached the
			// drawable.
			img_gif.post(new Runnable() {
				@Override
				public void run() {
					gifDrawable.start();
				}
			});
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Created after the GIF setup; the OAuth object reads it only when the delayed callback
		// runs.
		dlg_progress = new SSProgressDilog(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the progress dialog from outliving the activity's window after it
		// finishes or moves to the next screen.
		if (dlg_progress != null) {
			dlg_progress.dismiss();
		}
	}

}
