package com.jaldenex.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldenex.R;
import com.jaldenex.util.SSImageLoader;

/**
 * One page of the home banner pager: the banner image at the path set before the page is shown.
 */
public class BannerFragment extends Fragment {

	private String mImagePath;

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_banner, container, false);
		ImageView img_banner = (ImageView) view.findViewById(R.id.img_banner);
		SSImageLoader.showImage(img_banner, mImagePath, null);
		return view;
	}
}
