/*
 * Shows a fixed notifications message from its layout, sets the main activity's title when created
 * and the message font when its view is built; it loads nothing.
 */
package com.jaldenex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenex.R;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.util.FontUtil;

/**
 * Notifications screen. The app receives no notifications, so it says there are none.
 */
public class MainNotificationFragment extends BaseFragment {

	public static MainNotificationFragment newInstance() {
		MainNotificationFragment fragment = new MainNotificationFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainActivity.instance != null)
			MainActivity.instance.setTitle(getActivity().getString(R.string.NOTIFICATION_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflated with a null parent, so the layout root's layout parameters are not applied
		// here; the fragment manager attaches the returned view.
		mView = mInflater.inflate(R.layout.fragment_main_notification, null);

		View txt_notification = mView.findViewById(R.id.txt_notification);
		FontUtil.setFont(txt_notification, FontUtil.RalewayRegular);

		return mView;
	}
}
