/*
 * Account screen that shows the signed-in email and switches one button between Sign In and Sign
 * Out. When signed out, the button opens the sign-in activity. When signed in, it asks for
 * confirmation, then a background task posts the stored access token to the logout endpoint. On
 * success the session is cleared, the main activity's user name is refreshed, and an OAuth request
 * fetches a new access token before the screen switches back to Sign In. onResume redraws the
 * label and button from the session each time the screen returns.
 */
package com.jaldenex.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenex.AppConstant;
import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.OAuth;
import com.jaldenex.ui.activity.BaseRightMenuActivity;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.UserAccountActivity;
import com.jaldenex.ui.activity.UserSignInActivity;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainAccountFragment extends BaseFragment{

	public static MainAccountFragment newInstance() {
		MainAccountFragment fragment = new MainAccountFragment();
		return fragment;
	}

	private TextView txt_account;
	private Button btn_sign;
	private boolean isSignOut_Success;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set only when MainActivity.instance is non-null.
		if (MainActivity.instance != null)
			MainActivity.instance.setTitle(getActivity().getString(R.string.MY_ACCOUNT_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		mView = mInflater.inflate(R.layout.fragment_main_account, null);
		txt_account = (TextView) mView.findViewById(R.id.txt_account);
		btn_sign = (Button) mView.findViewById(R.id.btn_sign);
		btn_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is read at click time rather than when the view is built, so the
				// same button signs in or out depending on the current state.
				if (mSessionMgr.isLogged()) {
					final SSMessageDialog dlg_Logout = new SSMessageDialog(
							getActivity(), getString(R.string.Sign_Out), 
							getString(R.string.Sign_Out_Warning), getString(R.string.Cancel), getString(R.string.Sign_Out));
					dlg_Logout.show();
					dlg_Logout.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
						@Override
						public void onButtonClick(int id) {
							switch (id) {
							// btn_1 is the Sign Out choice; any other id, such as Cancel, does
							// nothing here.
							case R.id.btn_1: // Sign Out
								if (CommonUtil.isNetworkAvailable(getActivity())) {
									// The selected store is reset before the request starts, so it
									// is cleared even if the logout later fails.
									BaseRightMenuActivity.selected_store = AppConstant.NO_SPN_MERCHANT_SELECTED;
									LogoutAsyncTask logoutTask = new LogoutAsyncTask();
									logoutTask.execute();
								} else 	
									CommonUtil.showNetworkWaringDialog(getActivity());
								break;
							}
						}
					});
				} else {
					Intent intent = new Intent(getActivity(),
							UserSignInActivity.class);
					startActivity(intent);
				}
			}
		});
		
		Button btn_account = (Button) mView.findViewById(R.id.btn_account);
		btn_account.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserAccountActivity.class);
				startActivity(intent);
			}
		});

		FontUtil.setFont(txt_account, FontUtil.NunitoBold);
		FontUtil.setFont(btn_sign, FontUtil.RalewayBold);
		FontUtil.setFont(btn_account, FontUtil.RalewayBold);
		
        return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example after the sign-in activity closes, so
		// the label and button follow the session without other callbacks.
		if (mSessionMgr.isLogged()) {// show Sign Out
			txt_account.setVisibility(View.VISIBLE);
			txt_account.setText(mSessionMgr.getCustomerEmail());
			btn_sign.setText(R.string.Sign_Out);
			MainActivity.instance.setUserName(mSessionMgr);
		} else {// show Sign In
			txt_account.setVisibility(View.GONE);
			btn_sign.setText(R.string.Sign_In);
		}
	}

	/**
	 * Runs the logout request off the main thread; onPreExecute and onPostExecute run on the UI
	 * thread and show and hide the shared progress dialog.
	 */
	class LogoutAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new BasicNameValuePair(
					"access_token",
					mSessionMgr.getAccessToken()));

			// A null result is treated below as a failed request.
			return HttpApi.callToJson(HttpConstants.URL_USER_LOGOUT, 4097,
					pa, null);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);			
			dlg_progress.hide();
			
			try {
				if (result == null) {// request failed
					Toast.makeText(getActivity(), "LogOut Failed",
							Toast.LENGTH_LONG).show();
				} else {// request succeeded
					// Only the presence of a success key counts and its value is never read, so
					// any other body is reported as a failure.
					if (result.has("success")) {
						mSessionMgr.clearSession();
						MainActivity.instance.setUserName(mSessionMgr);	
						
						// A fresh access token is requested with the same progress dialog after
						// the session is cleared; the button returns to Sign In only if that
						// request reports no error.
						OAuth oAuth = new OAuth(getActivity(), dlg_progress);
						oAuth.getAccessToken();
						oAuth.setOAuthListener(new OAuth.OAuthListener() {
							
							@Override
							public void done(String error_msg) {
								if (error_msg == null) {
									txt_account.setVisibility(View.GONE);
									btn_sign.setText(R.string.Sign_In);
								} else {
									Toast.makeText(getActivity(), error_msg,
											Toast.LENGTH_LONG).show();
								} 
							}
						});
					} else {
						Toast.makeText(getActivity(), "LogOut Failed",
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
