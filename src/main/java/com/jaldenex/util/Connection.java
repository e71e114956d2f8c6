/*
 * Runs an HTTP call off the UI thread. The key-value map given to the constructor becomes a list
 * of name-value pairs, which is sent with the URL passed to execute, and the response stream is
 * returned as the task result.
 */
package com.jaldenex.util;

import android.os.AsyncTask;

import com.jaldenex.http.HttpApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Connection extends AsyncTask<String, Void, InputStream> {
	
	@Override
	protected InputStream doInBackground(String... params) {
		String serviceUrl = params[0];
		
		List<NameValuePair> kvPairs = new ArrayList<NameValuePair>();
		// Pairs follow HashMap iteration order, which is unspecified. A null map makes this line
		// throw.
		Iterator<String> keyIter = mData.keySet().iterator();
		
		while (keyIter.hasNext()) {
			String key = keyIter.next();
			kvPairs.add(new BasicNameValuePair(key, mData.get(key)));	
			
		}
		
		return HttpApi.callToInputStream(serviceUrl, 4097, kvPairs, null);
	}

	private HashMap<String, String>	mData = null;
	//Connection constructor 
	//data	: request data for key, value
	public Connection(HashMap<String, String> data) {
		mData = data;
	}
	
}
