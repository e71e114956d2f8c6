package com.jaldenex.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Shows an image from a URL in an ImageView through Universal Image Loader, which ScanShopApp
 * sets up. The listener may be null.
 */
public class SSImageLoader {

	public static void showImage(ImageView view, String url, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, view, listener);
	}
}
