/*
 * Creates one new shopping list from a name field and closes. An empty field falls back to the
 * field's hint with a number appended. The list is saved through ListFunctions for logged-in
 * sessions or ListDBManager otherwise, and finish then returns to the previous screen.
 */
package com.jaldenex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaldenex.R;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.ListFunctions;
import com.jaldenex.model.ListData;
import com.jaldenex.util.FontUtil;

import java.util.Locale;

public class ListAddActivity extends BaseActivity {
	private ListDBManager listDBM;
	private ListFunctions listFunction;
	private ListData lpd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    instance = this;							    // this Context 객체 등록
	    if (actionBar != null) {
	    	titlebar_txt_title.setText(getString(R.string.Add_new_list).toUpperCase(Locale.getDefault()));
	    }
	    
	    setContentView(R.layout.activity_list_add);
	    View btn_done = findViewById(R.id.btn_done);
		EditText name = (EditText) findViewById(R.id.list_add_name);
		
		// Without this extra, as when opened from ListActivity's header button, or when it holds
		// the text "null", the suffix becomes "1".
		String listCount = getIntent().getStringExtra("listCounts");
		if (listCount == null || listCount.equals("null")) {
			listCount = "1";
		}
		name.setHint(name.getHint() + listCount);
		
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText name = (EditText) findViewById(R.id.list_add_name);
				
				lpd = new ListData();
				lpd.customer_id = mSessionMgr.getCustomerId();
				// An empty field uses the hint, suffix included, as the name. Both branches save
				// the same way and then close.
				if (TextUtils.isEmpty(name.getText().toString())) {
					lpd.name = name.getHint().toString();
					if (mSessionMgr.isLogged()) {
						listFunction.addShoppingList(lpd);
					} else {
						listDBM.addList(lpd);
					}
					finish();
				} else {
					lpd.name = name.getText().toString();
					if (mSessionMgr.isLogged()) {
						listFunction.addShoppingList(lpd);
					} else {
						listDBM.addList(lpd);
					}
					finish();
				}
			}
		});
		
	    // These are created after the listener is attached, but clicks are only delivered after
	    // onCreate returns, so both exist by the time onClick runs.
	    listFunction = new ListFunctions(this);
	    listDBM = new ListDBManager(this);
	    
	    FontUtil.setFont(findViewById(R.id.list_add_name), FontUtil.RalewayRegular);
	    FontUtil.setFont(btn_done, FontUtil.RalewayBold);
	}
}
