/*
 * Shows the About page: onCreateView fills in the installed version and sets the fonts, and the
 * main activity's title is set when the fragment is created.
 */
package com.jaldenex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

/**
 * About screen: the app name and the installed version.
 */
public class MainAboutFragment extends BaseFragment {

	public static MainAboutFragment newInstance() {
		MainAboutFragment fragment = new MainAboutFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set only while MainActivity.instance exists; otherwise the title is left as
		// it is.
		if (MainActivity.instance != null)
			MainActivity.instance.setTitle(getActivity().getString(R.string.ABOUT_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.fragment_main_about, null);

		TextView txt_app_name = (TextView) mView.findViewById(R.id.txt_app_name);
		TextView txt_version = (TextView) mView.findViewById(R.id.txt_version);
		// The Version string is formatted with CommonUtil.getAppVersion() as its argument.
		txt_version.setText(getString(R.string.Version, CommonUtil.getAppVersion()));

		FontUtil.setFont(txt_app_name, FontUtil.NunitoBold);
		FontUtil.setFont(txt_version, FontUtil.RalewayRegular);

		return mView;
	}
}
