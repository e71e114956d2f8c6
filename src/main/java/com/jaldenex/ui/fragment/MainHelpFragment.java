/*
 * Help screen that downloads the FAQ text each time its view is created and shows it as HTML in a
 * web view. A background task shows the base progress dialog while loading. Without a network,
 * only a warning dialog appears and the web view stays empty. The task is cancelled when the view
 * is destroyed.
 */
package com.jaldenex.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.view.SSWebView;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.StringUtils;

public class MainHelpFragment extends BaseFragment{

	public static MainHelpFragment newInstance() {
		MainHelpFragment fragment = new MainHelpFragment();
		return fragment;
	}

	private SSWebView web_content;
	private getHelpAsyncTask gethelpTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainActivity.instance != null)
			MainActivity.instance.setTitle(getActivity().getString(R.string.HELP));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.fragment_main_help, null);
		
		web_content = (SSWebView) mView.findViewById(R.id.web_content);
		if (CommonUtil.isNetworkAvailable(getActivity())) {
			gethelpTask = new getHelpAsyncTask();
			gethelpTask.execute();
		} else {
			CommonUtil.showNetworkWaringDialog(getActivity());
		}
		
        return mView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The FAQ is fetched again with the next view; this one's request ends with it.
		if (gethelpTask != null)
			gethelpTask.cancel(true);
	}
	
	private class getHelpAsyncTask extends AsyncTask<String, String, String> {
		@Override  
	    protected void onPreExecute() { 
	        super.onPreExecute();
			dlg_progress.show();
			
	    }
		
		@Override
		protected String doInBackground(String... args) {
			// No parameters are sent; the raw response string is converted to HTML in
			// onPostExecute.
			return HttpApi.call(HttpConstants.URL_FAQ, 4096, null, null);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dlg_progress.hide();
			
			// A null base URL with text/html and utf-8 loads the converted string directly instead
			// of a page address.
			web_content.loadDataWithBaseURL(null, StringUtils.stringToHtml(result), "text/html", "utf-8", null);
		}
	}
}
