/*
 * Shows the scan introduction with a button; each click starts ScanCloudsightActivity from the
 * hosting activity, and the fragment sets the main title when created.
 */
package com.jaldenex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenex.R;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.ScanCloudsightActivity;
import com.jaldenex.util.FontUtil;

/**
 * Scan tab: tells what the scan does and opens the camera scan screen, the same screen the scan
 * icon of the left menu opens.
 */
public class MainScanFragment extends BaseFragment {

	public static MainScanFragment newInstance() {
		MainScanFragment fragment = new MainScanFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set only while MainActivity.instance exists.
		if (MainActivity.instance != null)
			MainActivity.instance.setTitle(getActivity().getString(R.string.SCAN_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.fragment_main_scan, null);

		View btn_scan = mView.findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so the scan screen gets no data from this tab.
				Intent intent = new Intent(getActivity(), ScanCloudsightActivity.class);
				startActivity(intent);
			}
		});

		View txt_scan = mView.findViewById(R.id.txt_scan);
		FontUtil.setFont(txt_scan, FontUtil.RalewayRegular);
		// The button gets the bold font and the explanation the regular one.
		FontUtil.setFont(btn_scan, FontUtil.RalewayBold);

		return mView;
	}
}
