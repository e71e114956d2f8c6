/*
 * Shows the signed-in customer's first name, last name and email from the session, with buttons to
 * change the password or the details. Each button clears any pending notice and starts a child
 * screen for a result. onActivityResult stores the child's message, and the next onResume refills
 * the fields and then shows that message in a dialog. With no login, onCreate starts the sign-in
 * screen and onResume closes this one.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.FontUtil;

import java.util.Locale;

public class UserAccountActivity extends BaseRightMenuActivity {
	private TextView accountFirstName;
    private TextView accountLastName;
    private TextView accountEmail;
    private Button btnChangeAccountPassword;
    private Button btnChangeAccountInfo;
    /**
     * Message returned by a child screen and shown on the next resume; null means there is nothing
     * to show.
     */
    private String successChange;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        
        if (actionBar != null) {
        	titlebar_txt_title.setText(getString(R.string.My_Details).toUpperCase(Locale.getDefault()));
        }
        accountFirstName = (TextView)findViewById(R.id.account_firstname);
        accountLastName = (TextView)findViewById(R.id.account_lastname);
        accountEmail = (TextView)findViewById(R.id.account_email);
        btnChangeAccountPassword = (Button)findViewById(R.id.btn_changeAccountPassword);
        btnChangeAccountPassword.setOnClickListener(changeAccountPasswordClick);
        btnChangeAccountInfo = (Button)findViewById(R.id.btn_changeAccountInformation);
        btnChangeAccountInfo.setOnClickListener(changeAccountInfoClick);

        if (!mSessionMgr.isLogged()) {
			 Intent signInActivity = new Intent(this, UserSignInActivity.class);
		     startActivity(signInActivity);
		}
        FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayRegular);
        FontUtil.setFont(btnChangeAccountPassword, FontUtil.RalewayBold);
        FontUtil.setFont(btnChangeAccountInfo, FontUtil.RalewayBold);
    }

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_user_account;
	}

    @Override
	protected void onResume() {
    	super.onResume();
    	 // The session is checked on each resume, and the fields are read again so they pick up
    	 // edits saved by UserChangeInfoActivity.
    	 if (!mSessionMgr.isLogged()) {
    		finish();
		} else {
    	    accountFirstName.setText(mSessionMgr.getCustomerFirstname());
	        accountLastName.setText(mSessionMgr.getCustomerLastname());
	        accountEmail.setText(mSessionMgr.getCustomerEmail());
	        
	        if (successChange != null) {
		        SSMessageDialog alert = new SSMessageDialog(instance, "", successChange, getString(R.string.OK));
		        alert.show();
	        }
		}
    	    	
    }	

	public View.OnClickListener changeAccountPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	successChange = null;
			Intent changeAccountPasswordIntent = new Intent(instance, UserChangePasswordActivity.class);
			startActivityForResult(changeAccountPasswordIntent, 1);
        }
    };
    
    public View.OnClickListener changeAccountInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	successChange = null;
			Intent changeAccountInfoIntent = new Intent(UserAccountActivity.this, UserChangeInfoActivity.class);
			startActivityForResult(changeAccountInfoIntent, 2);
        }
    };
	
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
    	// Branches on the result code the child sets, not on the request code.
    	// UserChangeInfoActivity finishes with 2 and the matching extra key. A cancelled child
    	// returns 0 and matches neither case, so data is not read.
    	switch(resultCode){
    	case 1:
          	   successChange = data.getExtras().getString("successChangePassword");
          	   break;
    	case 2:
          	   successChange = data.getExtras().getString("successChangeInformatioin");
          	   break;
    	}
    }
    
}
