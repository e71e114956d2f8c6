/*
 * Renames the shopping list received as "listDetailsData". The text field is filled with the
 * current name. Done writes the typed text back into the ListData and saves it through
 * ListFunctions when logged in, or through ListDBManager otherwise, then closes the screen.
 */
package com.jaldenex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jaldenex.R;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.ListFunctions;
import com.jaldenex.model.ListData;
import com.jaldenex.util.FontUtil;

import java.util.Locale;

public class ListEditActivity extends BaseActivity {

	private ListData listDetailsData;
	private EditText edt_name;
	private ListFunctions listFunction;
	private ListDBManager listDBM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_item_edit);
		ListData extras = (ListData) getIntent().getSerializableExtra("listDetailsData");
		if (extras != null) {
			listDetailsData = extras;

			instance = this;

			// initialize titlebar
			if (actionBar != null) {
				titlebar_txt_title.setText(listDetailsData.name.toUpperCase(Locale.getDefault()));
			}
			edt_name = (EditText) findViewById(R.id.edt_name);
			edt_name.setText(listDetailsData.name);
			final View btn_done = findViewById(R.id.btn_done);
			btn_done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Takes the text exactly as typed; there is no check here, so an empty name is
					// saved too.
					listDetailsData.name = edt_name.getText().toString();
					if (mSessionMgr.isLogged()) {
						listFunction.updateShoppingList(listDetailsData);
					} else {
						listDBM.updateList(listDetailsData);
					}
					finish();
				}
			});
			// These are assigned after the listener is set up. That works because the listener
			// reads them only on click, after onCreate has returned.
			listFunction = new ListFunctions(this);
			listDBM = new ListDBManager(this);
			FontUtil.setFont(edt_name, FontUtil.RalewayRegular);
			FontUtil.setFont(btn_done, FontUtil.RalewayBold);
		}
	}
}
