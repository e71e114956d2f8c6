/*
 * Shows one image in a zoomable view that starts fitted to the screen, with the title bar text
 * taken from the starting Intent.
 */
package com.jaldenex.ui.activity;

import android.os.Bundle;

import com.jaldenex.R;
import com.jaldenex.util.SSImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.Locale;

public class ImageViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		instance = this;
		if (actionBar != null) {
			String title = getIntent().getStringExtra("title");
			// The title extra is upper-cased with the default locale, so it must be present
			// whenever actionBar is set.
			titlebar_txt_title.setText(title.toUpperCase(Locale.getDefault()));
		}

		ImageViewTouch img_content = (ImageViewTouch) findViewById(R.id.img_content);
		img_content.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

		String imgPath = getIntent().getStringExtra("path");

		SSImageLoader.showImage(img_content, imgPath, null);
	}

}
