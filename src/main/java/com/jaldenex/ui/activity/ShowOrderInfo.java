/*
 * Shows one button that opens UserOrderDetailActivity for the order whose id came with the
 * launching intent.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldenex.R;

import java.util.Locale;

public class ShowOrderInfo extends BaseActivity {

	private Button btn_show_order_info;
	private String orderId = "";
	/**
	 * Set in onCreate and used as the context for starting the detail screen.
	 */
	public static ShowOrderInfo instance = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_order_info);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (actionBar != null) {
        	titlebar_txt_title.setText(getString(R.string.Delivery_Method).toUpperCase(Locale.getDefault()));
        }
		instance = this;
		btn_show_order_info = (Button)findViewById(R.id.btn_show_order);
		btn_show_order_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id arrives as the string extra "orderId" and is passed on as the Integer
				// extra "order_id". Integer.valueOf needs a decimal number string here.
				orderId = getIntent().getStringExtra("orderId");
				Intent showOrderInfo = new Intent(instance, UserOrderDetailActivity.class);
				showOrderInfo.putExtra("order_id", Integer.valueOf(orderId));
				instance.startActivity(showOrderInfo);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
