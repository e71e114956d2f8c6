/*
 * Lets the shopper pick a delivery day and time slot and book that slot temporarily. On each
 * resume, if the intent carried a non-zero shipping address id, getDayListAsyncTask fetches the
 * days, the slot labels and a status table with one entry per slot per day. It fills parallel
 * string arrays, labels the seven date cells and sixteen radio buttons, and calls selectDate to
 * show the current day's slots. Checking a slot opens a confirmation through selectTime;
 * confirming runs DeliverySlotAsyncTask, which on success closes this screen and the delivery
 * method screen and hands the slot id to the checkout screen. The tasks and dialog reach the
 * activity through the static instance field.
 */
package com.jaldenex.ui.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.DeliveryMethodModel;
import com.jaldenex.model.DeliveryTimeSlotModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.DateTimeUtils;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the date cells and as checked-change listener for the time radio
 * group.
 */
public class DeliveryTimeSelectActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Zero means no address was passed; onResume then finishes the activity instead of loading
	 * slots.
	 */
	private int mShippingAddressId = 0;
	/**
	 * Confirmed date and time indexes, both -1 until the user confirms a slot; selectDate
	 * re-checks the confirmed slot when its date is shown again.
	 */
	private int mSelectedDateIndex = -1;
	private int mSelectedTimeIndex = -1;
	/**
	 * Date column currently displayed; it survives reloads because onPostExecute passes it back to
	 * selectDate.
	 */
	private int mDateIndex = 0;
	
	public static final int DATE_COUNT = 7;
	public static final int TIME_SLOT_COUNT = 16;
	
	private String[] dateYears;
	/**
	 * timeslotIdentifiers, customerDates, customerTimes and timeslotStatuses come from the
	 * "details" array and are flat [timeslot][day] tables: slot t on day d sits at t *
	 * dayslist.length + d.
	 */
	private String[] timeslotIdentifiers;
	private String[] customerDates;
	private String[] customerTimes;
	private String[] timeslotStatuses;
	/**
	 * Start and end timestamps are per slot only, indexed by slot, not by day.
	 */
	private String[] startTimestamps;
	private String[] endTimestamps;
	private String[] timeslots;
	private String[] dayslist;
	private String[] dayAndTimeTableText;	
	
	private TextView txt_date[];
	private View view_divider[];
	
	private RadioGroup radgrp_time;
	private RadioButton rad_time[];

	/**
	 * Raw response arrays: [0] the days, [1] slot labels with timestamps, [2] the per-slot-per-day
	 * details.
	 */
	private JSONArray[] dayAndTimeJsonArrays = null;
	private String zone_id;
	/**
	 * start and end are written by getDayListAsyncTask from its background thread and sent back
	 * unchanged in the booking request.
	 */
	private String start;
	private String end;
	/**
	 * Slot id returned by a successful booking and handed to CheckoutActivity.
	 */
	private String temporarySlotId;
	private DeliveryMethodModel mDeliveryMethod;
	/**
	 * Set in onCreate; used as the Context for network checks, dialogs and toasts, and to finish
	 * this screen after booking.
	 */
	public static DeliveryTimeSelectActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_time_select);

		instance = this;
		// The title is only set when an action bar exists.
		if(actionBar != null){
			titlebar_txt_title.setText(getString(R.string.Delivery_Method).toUpperCase(Locale.getDefault()));
		}
		
		mShippingAddressId = getIntent().getIntExtra("shipping_address_id", 0);
		// Passed on to CheckoutActivity together with the temporary slot id once booking succeeds.
		mDeliveryMethod = (DeliveryMethodModel) getIntent().getSerializableExtra("delivery_method");
		
		txt_date = new TextView[DATE_COUNT];
		txt_date[0] = (TextView) findViewById(R.id.txt_date0);
		txt_date[1] = (TextView) findViewById(R.id.txt_date1);
		txt_date[2] = (TextView) findViewById(R.id.txt_date2);
		txt_date[3] = (TextView) findViewById(R.id.txt_date3);
		txt_date[4] = (TextView) findViewById(R.id.txt_date4);
		txt_date[5] = (TextView) findViewById(R.id.txt_date5);
		txt_date[6] = (TextView) findViewById(R.id.txt_date6);
		
		
		// All date cells share this activity as listener; onClick maps each view id to its column
		// index.
		for (int i = 0; i < DATE_COUNT; i++) {
			txt_date[i].setOnClickListener(this);
		}
		
		radgrp_time = (RadioGroup) findViewById(R.id.radgrp_time);
		rad_time = new RadioButton[TIME_SLOT_COUNT];
		rad_time[0] = (RadioButton) findViewById(R.id.rad_time0);
		rad_time[1] = (RadioButton) findViewById(R.id.rad_time1);
		rad_time[2] = (RadioButton) findViewById(R.id.rad_time2);
		rad_time[3] = (RadioButton) findViewById(R.id.rad_time3);
		rad_time[4] = (RadioButton) findViewById(R.id.rad_time4);
		rad_time[5] = (RadioButton) findViewById(R.id.rad_time5);
		rad_time[6] = (RadioButton) findViewById(R.id.rad_time6);
		rad_time[7] = (RadioButton) findViewById(R.id.rad_time7);
		rad_time[8] = (RadioButton) findViewById(R.id.rad_time8);
		rad_time[9] = (RadioButton) findViewById(R.id.rad_time9);
		rad_time[10] = (RadioButton) findViewById(R.id.rad_time10);
		rad_time[11] = (RadioButton) findViewById(R.id.rad_time11);
		rad_time[12] = (RadioButton) findViewById(R.id.rad_time12);
		rad_time[13] = (RadioButton) findViewById(R.id.rad_time13);
		rad_time[14] = (RadioButton) findViewById(R.id.rad_time14);
		rad_time[15] = (RadioButton) findViewById(R.id.rad_time15);
		radgrp_time.setOnCheckedChangeListener(this);
		
		view_divider = new View[TIME_SLOT_COUNT];
		view_divider[0] = findViewById(R.id.view_divider0);
		view_divider[1] = findViewById(R.id.view_divider1);
		view_divider[2] = findViewById(R.id.view_divider2);
		view_divider[3] = findViewById(R.id.view_divider3);
		view_divider[4] = findViewById(R.id.view_divider4);
		view_divider[5] = findViewById(R.id.view_divider5);
		view_divider[6] = findViewById(R.id.view_divider6);
		view_divider[7] = findViewById(R.id.view_divider7);
		view_divider[8] = findViewById(R.id.view_divider8);
		view_divider[9] = findViewById(R.id.view_divider9);
		view_divider[10] = findViewById(R.id.view_divider10);
		view_divider[11] = findViewById(R.id.view_divider11);
		view_divider[12] = findViewById(R.id.view_divider12);
		view_divider[13] = findViewById(R.id.view_divider13);
		view_divider[14] = findViewById(R.id.view_divider14);
		view_divider[15] = findViewById(R.id.view_divider15);
		
		
		for (int i = 0; i < DATE_COUNT; i++) {
			FontUtil.setFont(txt_date[i], FontUtil.RalewayBold);
		}
		for (int i = 0; i < TIME_SLOT_COUNT; i++) {
			FontUtil.setFont(rad_time[i], FontUtil.RalewayRegular);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads on every resume, so statuses are refreshed each time the screen returns to the
		// foreground.
		if( mShippingAddressId != 0 ) {
			if (CommonUtil.isNetworkAvailable(instance))
		 		 new getDayListAsyncTask().execute(mSessionMgr.getCustomerId()+"",
														mShippingAddressId+"",
														mSessionMgr.getCustomerEmail());
			else
			 	CommonUtil.showNetworkWaringDialog(DeliveryTimeSelectActivity.instance);
		} else
			this.finish();
		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pressing home clears the session's shipping address to 0 before the base class handles
		// the item.
		if( item.getItemId() == android.R.id.home )
			mSessionMgr.setShippingAddress( 0 );

		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_date0: selectDate(0); break;
			case R.id.txt_date1: selectDate(1); break;
			case R.id.txt_date2: selectDate(2); break;
			case R.id.txt_date3: selectDate(3); break;
			case R.id.txt_date4: selectDate(4); break;
			case R.id.txt_date5: selectDate(5); break;
			case R.id.txt_date6: selectDate(6); break;
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checkedId of -1 matches no case below, so a null lookup result is never used.
		RadioButton radioButton = (RadioButton) findViewById(checkedId);
		switch (checkedId) {
			// Each case acts only when the reported button is checked, so callbacks for unchecking
			// a slot open no dialog.
			case R.id.rad_time0: if(radioButton.isChecked()) selectTime(0); break;
			case R.id.rad_time1: if(radioButton.isChecked()) selectTime(1); break;
			case R.id.rad_time2: if(radioButton.isChecked()) selectTime(2); break;
			case R.id.rad_time3: if(radioButton.isChecked()) selectTime(3); break;
			case R.id.rad_time4: if(radioButton.isChecked()) selectTime(4); break;
			case R.id.rad_time5: if(radioButton.isChecked()) selectTime(5); break;
			case R.id.rad_time6: if(radioButton.isChecked()) selectTime(6); break;
			case R.id.rad_time7: if(radioButton.isChecked()) selectTime(7); break;
			case R.id.rad_time8: if(radioButton.isChecked()) selectTime(8); break;
			case R.id.rad_time9: if(radioButton.isChecked()) selectTime(9); break;
			case R.id.rad_time10: if(radioButton.isChecked()) selectTime(10); break;
			case R.id.rad_time11: if(radioButton.isChecked()) selectTime(11); break;
			case R.id.rad_time12: if(radioButton.isChecked()) selectTime(12); break;
			case R.id.rad_time13: if(radioButton.isChecked()) selectTime(13); break;
			case R.id.rad_time14: if(radioButton.isChecked()) selectTime(14); break;
			case R.id.rad_time15: if(radioButton.isChecked()) selectTime(15); break;
		}
	}

	/**
	 * Highlights the date cell at index, then rebuilds the slot list for that day from
	 * timeslotStatuses. It hides unavailable slots, checks server-marked ones and re-checks the
	 * user's confirmed slot.
	 */
	private void selectDate(int index) {
		mDateIndex = index;
		
		for (int i = 0; i < DATE_COUNT; i++) {
			txt_date[i].setBackgroundColor(Color.WHITE);
			txt_date[i].setTextColor(Color.BLACK);
		}
		txt_date[mDateIndex].setBackgroundColor(getResources().getColor(R.color.blue));
		txt_date[mDateIndex].setTextColor(Color.WHITE);
		
		// Before the first load finishes there is no data, so only the cell colours change.
		if (timeslots == null) {
			return;
		}
		// Checking a slot here is no tap: the group's listener, which asks to confirm, is off meanwhile.
		radgrp_time.setOnCheckedChangeListener(null);
		// Labels beyond the sixteen buttons have no view and are skipped.
		int slotCount = Math.min(timeslots.length, TIME_SLOT_COUNT);
		for (int i = 0; i < slotCount; i++) {
			rad_time[i].setChecked(false);
		}
		// Status table is laid out as [timeslot][day]
		for (int i = 0; i < slotCount; i++) {
			// Example: with 7 days, slot 2 on date 3 reads status index 2 * 7 + 3 = 17.
			int statusIndex = i * dayslist.length + mDateIndex;
			// A date column or status index past the table is treated as "unavailable", so that
			// slot is hidden.
			String status = mDateIndex < dayslist.length && statusIndex < timeslotStatuses.length ? timeslotStatuses[statusIndex] : "unavailable";
			if( "unavailable".equals(status) ) {
				rad_time[i].setEnabled(false);
				rad_time[i].setVisibility(View.GONE);
				view_divider[i].setVisibility(View.GONE);
				
			} else {
				rad_time[i].setEnabled(true);
				rad_time[i].setVisibility(View.VISIBLE);
				view_divider[i].setVisibility(View.VISIBLE);
			}
			
			// A slot the server marks "selected" is shown checked without prompting, since the
			// listener is detached.
			if( "selected".equals(status) ) {
				rad_time[i].setChecked(true);
			}
		}

		// The user's confirmed slot is checked last, so it wins within the single-choice group
		// when it is on this date.
		if( mDateIndex == mSelectedDateIndex && mSelectedTimeIndex != -1)
			rad_time[mSelectedTimeIndex].setChecked(true);
		// Reattached only after all programmatic checks, so later checks come from user taps.
		radgrp_time.setOnCheckedChangeListener(this);
	}

	/**
	 * Asks the user to confirm the slot at index on the displayed date. The message uses the day
	 * label with its line breaks turned into ", ". Confirm books the slot and Cancel unchecks it.
	 */
	private void selectTime(final int index) {
		SSMessageDialog msg = new SSMessageDialog(this, "",
				"Select Delivery on "+dayslist[mDateIndex].replaceAll("\n", ", ")+" between "+timeslots[index],
				getString(R.string.Confirm), getString(R.string.Cancel)
		);
		msg.show();
		msg.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
			public void onButtonClick(int buttonID) {
				switch( buttonID ) {
					case R.id.btn_0:
						// The selection is stored before the request starts, so the booking
						// arguments are read with these indexes. Example: slot 1 on date 0 with 7
						// days uses detail index 1 * 7 + 0 = 7.
						mSelectedDateIndex = mDateIndex;
						mSelectedTimeIndex = index;
						if (CommonUtil.isNetworkAvailable(instance))
							new DeliverySlotAsyncTask().execute(timeslotIdentifiers[(mSelectedTimeIndex)*dayslist.length + mSelectedDateIndex],
									customerDates[(mSelectedTimeIndex)*dayslist.length + mSelectedDateIndex],
									customerTimes[(mSelectedTimeIndex)*dayslist.length + mSelectedDateIndex],
									mSessionMgr.getCustomerId()+"",
									zone_id,
									start,
									end,
									startTimestamps[mSelectedTimeIndex],
									endTimestamps[mSelectedTimeIndex],
									" ",
									"book_temporary");
						else
							CommonUtil.showNetworkWaringDialog(DeliveryTimeSelectActivity.instance);
						break;
					// Cancel unchecks the slot; the toast appears only if nothing has been
					// confirmed yet.
					case R.id.btn_1:
						// The group listener is still attached here, but onCheckedChanged skips
						// unchecked buttons, so no new dialog opens.
						rad_time[index].setChecked(false);
						if(mSelectedDateIndex == -1 && mSelectedTimeIndex == -1){
							Toast.makeText(instance,  "The delivery slot has not been booked", Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		});
	}



	/**
	 * Sends a temporary booking for the chosen slot, showing the progress dialog meanwhile. On
	 * success it closes this screen and the delivery method screen and reports the slot to the
	 * checkout screen.
	 */
	public class DeliverySlotAsyncTask extends AsyncTask<String, String, JSONObject> {

		private String identifier;
		private String date;
		private String times;
		private String customer_id;
		private String zone_id;
		private String start;
		private String end;
		private String start_timestamp;
		private String end_timestamp;
		private String order_id;
		private String action;

		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Arguments are positional and must follow the order used in selectTime, from
			// identifier at 0 to action at 10.
			identifier = args[0];
			date = args[1];
			times = args[2];
			customer_id = args[3];
			zone_id = args[4];
			start = args[5];
			end = args[6];
			start_timestamp = args[7];
			end_timestamp = args[8];
			order_id = args[9];
			action = args[10];

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("identifier", identifier));
			params.add(new BasicNameValuePair("date", date));
			params.add(new BasicNameValuePair("times", times));
			params.add(new BasicNameValuePair("customer_id", customer_id));
			params.add(new BasicNameValuePair("zone_id", zone_id));
			params.add(new BasicNameValuePair("start", start));
			params.add(new BasicNameValuePair("end", end));
			params.add(new BasicNameValuePair("start_timestamp", start_timestamp));
			params.add(new BasicNameValuePair("end_timestamp", end_timestamp));
			params.add(new BasicNameValuePair("order_id", order_id));
			params.add(new BasicNameValuePair("action", action));
			params.add(new BasicNameValuePair("format", "json"));
			
			// A null result means the call failed; onPostExecute then shows the network warning.
			return HttpApi.callToJson(HttpConstants.URL_DELIVERY_SLOT, 4097, params, null);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			dlg_progress.hide();
			if (json == null) {
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}

			try {
				// The slot id is read before the result check, so it is already set when
				// CheckoutActivity is notified.
				if (json.has("temporary_slot_id")) {
					temporarySlotId = json.getString("temporary_slot_id");
				}
				if (json.has("result")) {
					String result = json.getString("result");
					// Only these two result strings close the screens; any other result leaves the
					// user here with no message.
					if (result.equals("new temp slot") || result.equals("updated temp slot") ) {
						DeliveryTimeSelectActivity.instance.finish();
						// Each other screen is touched only if its static instance is set.
						if( DeliveryMethodActivity.instance != null ) {
							DeliveryMethodActivity.instance.finish();
						}
						if( CheckoutActivity.instance != null ) {
							CheckoutActivity.instance.setDeliveryMethodInfo(temporarySlotId, mDeliveryMethod);
						}
					}
				}
			} catch (JSONException e) {
				// A malformed response is only logged and the screen stays open.
				e.printStackTrace();
			}
		}
	}
		
		

	/**
	 * Loads the days, slots and statuses for the customer's shipping address, then fills the
	 * activity's arrays and widgets on the UI thread.
	 */
	public class getDayListAsyncTask extends AsyncTask<String, String, DeliveryTimeSlotModel> {
		private String customer_id;
		private String shipping_address_id;
		private String email;
		private DeliveryTimeSlotModel deliverySlotModel = new DeliveryTimeSlotModel();

		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected DeliveryTimeSlotModel doInBackground(String... args) {
			customer_id = args[0];
			shipping_address_id = args[1];
			email = args[2];

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_id", customer_id));
			params.add(new BasicNameValuePair("shipping_address_id", shipping_address_id));
			params.add(new BasicNameValuePair("email", email));

			// The store id comes from the first cart item on the checkout screen; an empty or null
			// cart sends "0".
			String store_id = "0";
			if( CheckoutActivity.instance.cartListData != null &&  CheckoutActivity.instance.cartListData.size() > 0 ) {
				CartProductModel cart_item = CheckoutActivity.instance.cartListData.get(0);
				store_id = cart_item.store_id+"";
			}
			params.add(new BasicNameValuePair("store_id", store_id));

			JSONObject json = HttpApi.callToJson(HttpConstants.URL_DELIVERY_LOCAL_DELIVERY,
					4097, params, null);
			// Returning null makes onPostExecute show the network warning instead of building the
			// table.
			if (json == null) {
				return null;
			}

			if (json.has("dayslist")) {
				try {
					// The day array is nested: the "dayslist" object holds its own "dayslist"
					// array plus optional start and end.
					JSONObject json_inner = json.getJSONObject("dayslist");
					JSONArray dayslist = json_inner.getJSONArray("dayslist");
					deliverySlotModel.dayAndTimeJsonArrays[0] = dayslist;
					if (json_inner.has("start")) {
						// These assign the activity's start and end fields, not fields of the
						// model.
						start = json_inner.getString("start");
					}
					if (json_inner.has("end")) {
						end = json_inner.getString("end");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (json.has("timeslots")) {
				try {
					JSONArray timeslots = json.getJSONArray("timeslots");
					deliverySlotModel.dayAndTimeJsonArrays[1] = timeslots;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (json.has("details")) {
				try {
					JSONArray details = json.getJSONArray("details");
					deliverySlotModel.dayAndTimeJsonArrays[2] = details;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Each section is parsed separately, so one bad field is logged without dropping the
			// others.
			if (json.has("zone_id")) {
				try {
					deliverySlotModel.zone_id = (json.getString("zone_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			return deliverySlotModel;
		}
		@Override 
		protected void onPostExecute(DeliveryTimeSlotModel deliverySlotModel) {
			dlg_progress.hide();
			if (deliverySlotModel == null) {
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}
			// Process delivery slot 
			DeliveryTimeSelectActivity.this.dayAndTimeJsonArrays = deliverySlotModel.dayAndTimeJsonArrays;

			// Day arrays are sized from [0], slot arrays from [1], and detail arrays from [2],
			// matching the flat index used in selectDate.
			dayslist = new String[dayAndTimeJsonArrays[0].length()];
			dateYears = new String[dayAndTimeJsonArrays[0].length()];
			timeslots = new String[dayAndTimeJsonArrays[1].length()];
			startTimestamps = new String[dayAndTimeJsonArrays[1].length()];
			endTimestamps = new String[dayAndTimeJsonArrays[1].length()];
			timeslotIdentifiers = new String[dayAndTimeJsonArrays[2].length()];
			timeslotStatuses = new String[dayAndTimeJsonArrays[2].length()];
			customerDates = new String[dayAndTimeJsonArrays[2].length()];
			customerTimes = new String[dayAndTimeJsonArrays[2].length()];
			zone_id = deliverySlotModel.zone_id;
			dayAndTimeTableText = new String[(dayslist.length + 1) * timeslots.length];
			dayAndTimeTableText[0] = "";


			try {
				// Each day label is up to three lines: weekday, then month and day number, then
				// year, each part added only when its key is present.
				for (int i = 0; i < dayAndTimeJsonArrays[0].length(); i++) {
					StringBuilder dayString = new StringBuilder();
					JSONObject jo = (JSONObject) dayAndTimeJsonArrays[0].get(i);
					if (jo.has("day_string")) {
						dayString.append(DateTimeUtils.get3LetterWeekday(jo.getString("day_string")));
					}
					if (jo.has("date_string")) {
						// The date string is split on spaces: the second token goes to the month
						// helper and the first is appended after it.
						String[] splits = jo.getString("date_string").split(" ");
						dayString.append("\n");
						dayString.append(DateTimeUtils.get3LetterMonth(splits[1]));
						dayString.append(" "+splits[0]);
					}
					if (jo.has("date_year")) {
						dateYears[i] = jo.getString("date_year");
						dayString.append("\n");
						dayString.append(dateYears[i]);
					}
					dayslist[i] = dayString.toString();
				}


				// Slot entries give the button label and the two timestamps sent when booking.
				for (int i = 0; i < dayAndTimeJsonArrays[1].length(); i++) {
					JSONObject jo = (JSONObject) dayAndTimeJsonArrays[1].get(i);
					if (jo.has("string"))
						timeslots[i] = jo.getString("string");
					if (jo.has("start_timestamp"))
						startTimestamps[i] = jo.getString("start_timestamp");
					if (jo.has("end_timestamp"))
						endTimestamps[i] = jo.getString("end_timestamp");
				}

				// Detail entries are stored in response order, which selectDate and selectTime
				// read as [timeslot][day].
				for (int i = 0; i < dayAndTimeJsonArrays[2].length(); i++) {
					JSONObject jo = (JSONObject) dayAndTimeJsonArrays[2].get(i);
					if (jo.has("timeslot_identifier"))
						timeslotIdentifiers[i] = jo.getString("timeslot_identifier");
					if (jo.has("status"))
						timeslotStatuses[i] = jo.getString("status");

					if (jo.has("customer_date"))
						customerDates[i] = jo.getString("customer_date");
					if (jo.has("customer_times"))
						customerTimes[i] = jo.getString("customer_times");
				}
			} catch (JSONException e) {
				// On a parse error the remaining entries stay null; the widgets are still filled
				// from what was read.
				e.printStackTrace();
			}

			// Days beyond the seven cells get no label.
			for (int i = 0; i < dayslist.length && i < DATE_COUNT; i++) {
				txt_date[i].setText(dayslist[i]);
			}

			for (int i = 0; i < timeslots.length && i < TIME_SLOT_COUNT; i++) {
				rad_time[i].setText(timeslots[i]);
			}

			// Buttons past the last slot label are hidden along with their dividers.
			for (int i = timeslots.length; i < TIME_SLOT_COUNT; i++) {
				rad_time[i].setVisibility(View.GONE);
				view_divider[i].setVisibility(View.GONE);
			}

			// Rebuilds the slot list for the current day now that statuses exist.
			selectDate(mDateIndex);
		}
	}

}
