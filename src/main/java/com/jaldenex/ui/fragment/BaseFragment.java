/*
 * Base for the app's fragments, holding the session singleton, the inflated root view and a
 * progress dialog.
 */
package com.jaldenex.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.jaldenex.http.SessionManager;
import com.jaldenex.ui.dialog.SSProgressDilog;

public class BaseFragment extends Fragment {
	protected SessionManager mSessionMgr = SessionManager.getInstance();
	protected LayoutInflater mInflater;
	protected View mView;
	protected SSProgressDilog dlg_progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so subclasses must call super.onCreate before any task shows it; onStop
		// dismisses it.
		dlg_progress = new SSProgressDilog(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (dlg_progress != null)
			dlg_progress.dismiss();
	}
}
