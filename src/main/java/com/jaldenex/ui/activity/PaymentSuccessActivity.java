/*
 * Confirms a finished payment and offers two ways on: the order's details, or a return to the
 * market view. Continue, the back key and the home button all go through doBack. doBack closes
 * this screen and, when MainActivity has a live instance, closes its slide menu and switches it to
 * the market view pager.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.jaldenex.AppConstant;
import com.jaldenex.R;
import com.jaldenex.util.FontUtil;

import java.util.Locale;

/**
 * Payment Success
 */
public class PaymentSuccessActivity extends BaseActivity {
	private int mOrderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_success);
		instance = this;
		
		if (actionBar != null) {
			titlebar_txt_title.setText(getString(R.string.Order_Confirmation).toUpperCase(Locale.getDefault()));
		}
		// Read as an int with 0 as the default, and passed unchanged to the order detail screen.
		mOrderId = getIntent().getIntExtra("order_id", 0);
		
		findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, UserOrderDetailActivity.class);
				intent.putExtra("order_id", mOrderId);
				startActivityForResult(intent, 1);
			}
		});
		
		findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();				
			}
		});
		
		// Set custom Font
		FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayBold);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			doBack();
			result = false;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}	
	
	@Override
	public void onBackPressed() {
		doBack();
	}
	
	private void doBack() {
		// finish runs first, and MainActivity is reached only through its static instance, so
		// nothing more happens when that is null.
		finish();
		if(MainActivity.instance != null) {
			MainActivity.instance.mSlideMenu.close(true);
			MainActivity.instance.SwitchContent(AppConstant.SW_FRAGMENT_MARKET_VIEWPAGER, null);
		}				
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
