/*
 * Background task that sends one request through HttpApi.call and returns the raw response text.
 * It takes the URL from params[0] and an optional parameter list from params[1].
 */
package com.jaldenex.http;

import android.os.AsyncTask;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

public class RemoteAsyncTask extends AsyncTask<Object, Void, String> {
	static InputStream is = null;
	
	@Override
	protected String doInBackground(Object... params) {
		String url = String.valueOf(params[0]);
		
		List<NameValuePair> pa = null;
		if( params.length > 1 ){
			pa = (List<NameValuePair>)params[1];
		}
		
		String json = HttpApi.call(url, 4097, pa, null);
		return json;
	}
}
