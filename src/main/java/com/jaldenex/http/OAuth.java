/*
 * Runs a two-step authorization-code login on background threads and reports the result through
 * one listener. getAccessToken checks connectivity before anything else. OAuthAsyncTask then
 * requests a code, sending the stored email and password when both are present. Its onPostExecute
 * parses the reply, saves the code, client id and secret in SessionManager, and starts
 * GetTokenAsyncTask. That second task trades those three values for access and refresh tokens and
 * stores them. The shared progress dialog is shown before each request and hidden after each one.
 */
package com.jaldenex.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jaldenex.model.OAuthModel;
import com.jaldenex.ui.dialog.SSProgressDilog;
import com.jaldenex.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OAuth {
	
	/**
	 * Called once at the end of the flow: error is null after both tokens have been stored, and
	 * otherwise holds a failure message.
	 */
	public interface OAuthListener {
		void done(String error);
	}

	Context mContext;
	SSProgressDilog dlg_progress;
	/**
	 * Optional: every callback site checks it for null, so with no listener set the flow still
	 * runs but reports nothing.
	 */
	public OAuthListener mOAuthListener;
	
	public OAuth(Context context, SSProgressDilog dlg) {
		mContext = context;
		dlg_progress = dlg;
	}
	
	/**
	 * With no connection no task starts and the listener is never called, so the warning dialog is
	 * the only feedback.
	 */
	public void getAccessToken() {
		if( CommonUtil.isNetworkAvailable(mContext)) {
			new OAuthAsyncTask().execute();
		}
		else {
			CommonUtil.showNetworkWaringDialog(mContext);
		}
	}
	
	public void setOAuthListener(OAuthListener listener) {
		mOAuthListener = listener;
	}
	
    class OAuthAsyncTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			String url = HttpConstants.URL_OAUTH;
			
			// Missing credentials read back as empty strings from preferences, which selects the
			// request without email and password.
			String email = SessionManager.getInstance().getCustomerEmail();
			String password = SessionManager.getInstance().getCustomerPassword();
			
			List<NameValuePair> oauthParams = new ArrayList<NameValuePair>();
	        oauthParams.add(new BasicNameValuePair("response_type", "code"));
	        oauthParams.add(new BasicNameValuePair("state", "xyz"));
			
	        String response = "";
	        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
				 oauthParams.add(new BasicNameValuePair("email", email));
				 oauthParams.add(new BasicNameValuePair("password", password));
		        
		         response = HttpApi.call(url, 4097, oauthParams, null);	
			}
	        else {
	        	response = HttpApi.call(url, 4097, oauthParams, null);	
			}
	        
	        return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dlg_progress.hide();
			try {
        		JSONObject jsonObject = new JSONObject(result);
        		OAuthModel oauth_result = new OAuthModel();
        		oauth_result.parse(jsonObject);
        		
        		SessionManager.getInstance().setCode(oauth_result.code);
    			SessionManager.getInstance().setClient(oauth_result.customer_id);
    			SessionManager.getInstance().setSecret(oauth_result.client_secret);
        		
        		// Starts the token exchange; code, client id and secret are passed in the order
        		// doInBackground reads them as params[0], params[1] and params[2].
        		new GetTokenAsyncTask().execute(oauth_result.code, oauth_result.customer_id ,oauth_result.client_secret);
        	} catch (Exception e) {
				if (mOAuthListener != null) {
					mOAuthListener.done(e.getMessage());
				}
			}
		}
    }
    
    class GetTokenAsyncTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String url = HttpConstants.URL_OAUTH_TOKEN;
	        
			List<NameValuePair> getTokenParams = new ArrayList<NameValuePair>();
			getTokenParams.add(new BasicNameValuePair("grant_type",	"authorization_code"));
			getTokenParams.add(new BasicNameValuePair("code", params[0]));
			getTokenParams.add(new BasicNameValuePair("client_id", params[1]));
			getTokenParams.add(new BasicNameValuePair("client_secret", params[2]));
			
			String json = HttpApi.callForAccessToken(url, getTokenParams);    
	        
			return json;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dlg_progress.hide();

        	try {
        		JSONObject jsonObject = new JSONObject(result);
				// Success depends only on access_token being present; refresh_token is then
				// required as well, or getString throws and the catch reports it.
				if (jsonObject.has("access_token")) {
        			String access_token = jsonObject.getString("access_token");
					String refresh_token = jsonObject.getString("refresh_token");
					SessionManager.getInstance().setAccessToken(access_token);
					SessionManager.getInstance().setRefreshToken(refresh_token);
					
					if (mOAuthListener != null) {
						mOAuthListener.done(null);
					}
				} else if (mOAuthListener != null) {
					// Reports the server's error field, or the whole raw response when that field
					// is absent.
					mOAuthListener.done(jsonObject.optString("error", result));
				}
        	} catch (Exception e) {
				if (mOAuthListener != null) {
					mOAuthListener.done(e.getMessage());
				}
			}
		}
	 }
}
