/*
 * Lets the user pick a sort option, one category chip and any number of country and manufacturer
 * entries, then returns those choices to the calling activity in a result Intent. The starting
 * choices arrive as Intent extras and are edited in place: the sort index and category are kept in
 * fields, and the check marks in the checked flags of the passed model objects. One layout
 * switches between a summary screen and three list screens. mMode names the visible screen,
 * onClick and the list listeners change it, and showUI redraws the views to match. The two header
 * buttons act differently on each screen, and Apply on the summary screen packs the selections and
 * finishes.
 */
package com.jaldenex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenex.AppConstant;
import com.jaldenex.R;
import com.jaldenex.model.FilterCountryModel;
import com.jaldenex.model.FilterManufacturerModel;
import com.jaldenex.ui.view.ExpandedListView;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every view registered with setOnClickListener(this) is handled in onClick by its id, so each
 * such view needs a case there; the three lists use their own item listeners instead.
 */
public class FilterActivity extends Activity implements View.OnClickListener {
	/**
	 * Screen identifiers stored in mMode: MODE_FIRST is the summary with the three entry rows and
	 * the category chips, and each of the others shows one list.
	 */
	public final static int MODE_FIRST = 0;
	public final static int MODE_SORT = 1;
	public final static int MODE_FILTER_COUNTRY = 2;
	public final static int MODE_FILTER_MANUFACTURER = 3;
	/**
	 * Current screen; set it before calling showUI, which reads it to decide which views to show.
	 */
	int mMode = MODE_FIRST;
	/**
	 * btn_1 and btn_2 are the header buttons, whose labels and actions depend on mMode; txt_title
	 * is the header caption.
	 */
	private TextView btn_1, btn_2, txt_title;
	private ExpandedListView lst_sort;
	private ListView lst_country, lst_manufacturer;
	private SortAdapter sortAdapter;
	private CountryAdapter countryAdapter;
	private ManufacturerAdapter manufacturerAdapter;
	View layout_first;
	TextView txt_sort, txt_country, txt_manufacturer, category_all, category_new, category_sale, category_sameday;
	/**
	 * Category code returned as "filter_category": 0 for All, 100 for New, 101 for Sale, 102 for
	 * SameDay and -1 for none.
	 */
	private int selected_category;
	/**
	 * Position in mSortOptionList of the chosen sort, or -1 for none; it is used directly as a
	 * list index, so any other value must be in range.
	 */
	int mSortIndex = -1;
	private ArrayList<String> mSortOptionList;
	/**
	 * Both lists come from the starting Intent and their checked flags are toggled in place; most
	 * methods call size() on them directly, so both extras must be present.
	 */
	private ArrayList<FilterCountryModel> mCountryList;
	private ArrayList<FilterManufacturerModel> mManufacturerList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		// Sort labels come from the string array; a row's position in this list is the sort index
		// that is returned.
		mSortOptionList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.product_list_options)));
		// Starting selections from the caller: a missing sort index means none, and a missing
		// category means All.
		mSortIndex = getIntent().getIntExtra("sort_index", -1);
		mCountryList = getIntent().getParcelableArrayListExtra("country");
		mManufacturerList = getIntent().getParcelableArrayListExtra("manufacturer");
		selected_category = getIntent().getIntExtra("filter_category", AppConstant.FILTER_CATEGORY_ALL);

		btn_1 = (TextView) findViewById(R.id.btn_1);
		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_2 = (TextView) findViewById(R.id.btn_2);
		layout_first = findViewById(R.id.layout_first);

		txt_sort = (TextView) findViewById(R.id.txt_sort);
		txt_country = (TextView) findViewById(R.id.txt_country);
		txt_manufacturer = (TextView) findViewById(R.id.txt_manufacturer);

		lst_sort = (ExpandedListView) findViewById(R.id.lst_sort);
		lst_country = (ListView) findViewById(R.id.lst_country);
		lst_manufacturer = (ListView) findViewById(R.id.lst_manufacturer);
		// Only the summary screen starts visible; showUI shows the three lists one at a time.
		lst_sort.setVisibility(View.GONE);
		lst_country.setVisibility(View.GONE);
		lst_manufacturer.setVisibility(View.GONE);

		// sort categories
		category_all = (TextView) findViewById(R.id.sortcategory_All);
		category_new = (TextView) findViewById(R.id.sortcategory_New);
		category_sale = (TextView) findViewById(R.id.sortcategory_Sale);
		category_sameday = (TextView) findViewById(R.id.sortcategory_SameDay);

		category_all.setOnClickListener(this);
		category_new.setOnClickListener(this);
		category_sale.setOnClickListener(this);
		category_sameday.setOnClickListener(this);

		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);

		findViewById(R.id.layout_sort).setOnClickListener(this);
		findViewById(R.id.layout_country).setOnClickListener(this);
		findViewById(R.id.layout_manufacturer).setOnClickListener(this);

		sortAdapter = new SortAdapter(this);
		lst_sort.setAdapter(sortAdapter);
		// Picking a sort option goes straight back to the summary: mMode is set first, then the
		// mode being left is passed so showUI rebuilds txt_sort. For example, row 2 shows
		// mSortOptionList.get(2).
		lst_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				mMode = MODE_FIRST;
				mSortIndex = position;
				showUI(MODE_SORT);
			}
		});
		countryAdapter = new CountryAdapter(this);
		lst_country.setAdapter(countryAdapter);
		// Tapping a row flips that model's checked flag, and notifyDataSetChanged redraws the rows
		// so the check image and background follow it; the summary text is updated only when the
		// screen is left.
		lst_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				mCountryList.get(position).checked = !mCountryList.get(position).checked;
				countryAdapter.notifyDataSetChanged();
			}
		});

		manufacturerAdapter = new ManufacturerAdapter(this);
		lst_manufacturer.setAdapter(manufacturerAdapter);
		// Same toggle as the country list, on the manufacturer models.
		lst_manufacturer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				mManufacturerList.get(position).checked = !mManufacturerList.get(position).checked;
				manufacturerAdapter.notifyDataSetChanged();
			}
		});

		// setup fonts
		FontUtil.setFont((View) findViewById(R.id.layout_container), FontUtil.RalewayRegular);
		FontUtil.setFont(txt_title, FontUtil.RalewayBold);
		// Fills the summary rows and chips from the starting selections.
		showSortAndFilterUI();
	}

	/**
	 * Leaving by Back sets no result, so the caller receives RESULT_CANCELED with no data; the
	 * exit uses the same slide-down transition as Apply.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.out_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			// On the summary screen btn_1 resets: the sort choice and all check marks are cleared
			// and the summary is redrawn. selected_category is not changed, and its chip is drawn
			// again.
			if (mMode == MODE_FIRST) {
				mSortIndex = -1;

				for (int i = 0; i < mCountryList.size(); i++) {
					mCountryList.get(i).checked = false;
				}
				for (int i = 0; i < mManufacturerList.size(); i++) {
					mManufacturerList.get(i).checked = false;
				}
				showSortAndFilterUI();

			} else if (mMode == MODE_SORT) {
				mMode = MODE_FIRST;
				showUI(MODE_SORT);
			} else if (mMode == MODE_FILTER_COUNTRY) {
				mMode = MODE_FIRST;
				showUI(MODE_FILTER_COUNTRY);
			} else if (mMode == MODE_FILTER_MANUFACTURER) {
				mMode = MODE_FIRST;
				showUI(MODE_FILTER_MANUFACTURER);
			}
			break;
		case R.id.btn_2:
			// btn_2 applies the selections on the summary and clears every check mark on a list
			// screen; on the sort screen showUI hides it, and there is no case for it here.
			if (mMode == MODE_FIRST) {
				applySortAndFilter();
			} else if (mMode == MODE_FILTER_COUNTRY) {
				if (mCountryList.size() > 0) {
					for (int i = 0; i < mCountryList.size(); i++) {
						mCountryList.get(i).checked = false;
					}
					countryAdapter.notifyDataSetChanged();
				}
			} else if (mMode == MODE_FILTER_MANUFACTURER) {
				if (mManufacturerList.size() > 0) {
					for (int i = 0; i < mManufacturerList.size(); i++) {
						mManufacturerList.get(i).checked = false;
					}
					manufacturerAdapter.notifyDataSetChanged();
				}
			}
			break;

		// Opens a list screen: mMode becomes the target, and MODE_FIRST is passed as the mode
		// being left, so no summary text is rebuilt.
		case R.id.layout_sort:
			mMode = MODE_SORT;
			showUI(MODE_FIRST);
			break;

		case R.id.layout_country:
			// The country screen opens only when the list has at least one entry; an empty list
			// just shows a toast and stays on the summary.
			if (mCountryList.size() > 0) {
				mMode = MODE_FILTER_COUNTRY;
				showUI(MODE_FIRST);
			} else {
				Toast.makeText(FilterActivity.this, "No filters available", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.layout_manufacturer:
			if (mManufacturerList.size() > 0) {
				mMode = MODE_FILTER_MANUFACTURER;
				showUI(MODE_FIRST);
			} else {
				Toast.makeText(FilterActivity.this, "No filters available", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.sortcategory_All:
			// The text colour shows the selection: grey_light means not selected. Selecting one chip
			// greys out the other three; tapping the selected one again leaves none selected (-1).
			if (category_all.getTextColors().getDefaultColor() == getResources().getColor(R.color.grey_light)) {
				category_all.setTextColor(getResources().getColor(R.color.white));
				category_all.setBackgroundResource(R.drawable.bg_round_blue);
				category_new.setBackgroundColor(getResources().getColor(R.color.white));
				category_sale.setBackgroundColor(getResources().getColor(R.color.white));
				category_sameday.setBackgroundColor(getResources().getColor(R.color.white));
				category_new.setTextColor(getResources().getColor(R.color.grey_light));
				category_sale.setTextColor(getResources().getColor(R.color.grey_light));
				category_sameday.setTextColor(getResources().getColor(R.color.grey_light));
				selected_category = AppConstant.FILTER_CATEGORY_ALL;
			} else {
				category_all.setTextColor(getResources().getColor(R.color.grey_light));
				category_all.setBackgroundColor(getResources().getColor(R.color.white));
				selected_category = -1;
			}
			break;
		// Same toggle for the New chip; the four chip cases differ only in which chip is
		// highlighted and which category code is stored.
		case R.id.sortcategory_New:
			if (category_new.getTextColors().getDefaultColor() == getResources().getColor(R.color.grey_light)) {
				category_new.setTextColor(getResources().getColor(R.color.white));
				category_new.setBackgroundResource(R.drawable.bg_round_blue);
				category_all.setBackgroundColor(getResources().getColor(R.color.white));
				category_sale.setBackgroundColor(getResources().getColor(R.color.white));
				category_sameday.setBackgroundColor(getResources().getColor(R.color.white));
				category_all.setTextColor(getResources().getColor(R.color.grey_light));
				category_sale.setTextColor(getResources().getColor(R.color.grey_light));
				category_sameday.setTextColor(getResources().getColor(R.color.grey_light));
				selected_category = AppConstant.FILTER_CATEGORY_NEW;
			} else {
				category_new.setTextColor(getResources().getColor(R.color.grey_light));
				category_new.setBackgroundColor(getResources().getColor(R.color.white));
				selected_category = -1;
			}
			break;
		case R.id.sortcategory_Sale:
			if (category_sale.getTextColors().getDefaultColor() == getResources().getColor(R.color.grey_light)) {
				category_sale.setTextColor(getResources().getColor(R.color.white));
				category_sale.setBackgroundResource(R.drawable.bg_round_blue);
				category_all.setBackgroundColor(getResources().getColor(R.color.white));
				category_new.setBackgroundColor(getResources().getColor(R.color.white));
				category_sameday.setBackgroundColor(getResources().getColor(R.color.white));
				category_all.setTextColor(getResources().getColor(R.color.grey_light));
				category_new.setTextColor(getResources().getColor(R.color.grey_light));
				category_sameday.setTextColor(getResources().getColor(R.color.grey_light));
				selected_category = AppConstant.FILTER_CATEGORY_SALE;
			} else {
				category_sale.setTextColor(getResources().getColor(R.color.grey_light));
				category_sale.setBackgroundColor(getResources().getColor(R.color.white));
				selected_category = -1;
			}
			break;
		case R.id.sortcategory_SameDay:
			if (category_sameday.getTextColors().getDefaultColor() == getResources().getColor(R.color.grey_light)) {
				category_sameday.setTextColor(getResources().getColor(R.color.white));
				category_sameday.setBackgroundResource(R.drawable.bg_round_blue);
				category_sale.setBackgroundColor(getResources().getColor(R.color.white));
				category_all.setBackgroundColor(getResources().getColor(R.color.white));
				category_new.setBackgroundColor(getResources().getColor(R.color.white));
				category_sale.setTextColor(getResources().getColor(R.color.grey_light));
				category_all.setTextColor(getResources().getColor(R.color.grey_light));
				category_new.setTextColor(getResources().getColor(R.color.grey_light));
				selected_category = AppConstant.FILTER_CATEGORY_SAME_DAY;
			} else {
				category_sameday.setTextColor(getResources().getColor(R.color.grey_light));
				category_sameday.setBackgroundColor(getResources().getColor(R.color.white));
				selected_category = -1;
			}
			break;
		}
	}

	/**
	 * Redraws the whole summary from state: the sort label, both check-mark summaries and the
	 * chips. All chip text is greyed first, then the chip matching selected_category gets white
	 * text and the blue background, so with -1 none is highlighted. The chip click handlers rely
	 * on that grey text to read a chip as unselected.
	 */
	private void showSortAndFilterUI() {
		// set text
		if (mSortIndex == -1) {
			txt_sort.setText("");
		} else {
			txt_sort.setText(mSortOptionList.get(mSortIndex));
		}

		// The adapters are refreshed as well, so after a reset the lists show the cleared flags
		// when they are next opened.
		countryAdapter.notifyDataSetChanged();
		showCountryText();

		manufacturerAdapter.notifyDataSetChanged();
		showManufactuerText();
		category_all.setTextColor(getResources().getColor(R.color.grey_light));
		category_sameday.setTextColor(getResources().getColor(R.color.grey_light));
		category_new.setTextColor(getResources().getColor(R.color.grey_light));
		category_sale.setTextColor(getResources().getColor(R.color.grey_light));

		if (selected_category == AppConstant.FILTER_CATEGORY_ALL) {
			category_all.setTextColor(getResources().getColor(R.color.white));
			category_all.setBackgroundResource(R.drawable.bg_round_blue);
		} else if (selected_category == AppConstant.FILTER_CATEGORY_NEW) {
			category_new.setTextColor(getResources().getColor(R.color.white));
			category_new.setBackgroundResource(R.drawable.bg_round_blue);
		} else if (selected_category == AppConstant.FILTER_CATEGORY_SALE) {
			category_sale.setTextColor(getResources().getColor(R.color.white));
			category_sale.setBackgroundResource(R.drawable.bg_round_blue);
		} else if (selected_category == AppConstant.FILTER_CATEGORY_SAME_DAY) {
			category_sameday.setTextColor(getResources().getColor(R.color.white));
			category_sameday.setBackgroundResource(R.drawable.bg_round_blue);
		}
	}

	/**
	 * Collects the ids of the checked countries and manufacturers in list order, puts them into
	 * the result Intent with the sort index and category, and closes. With nothing checked the id
	 * lists are empty rather than absent, and a -1 sort index or category is passed through
	 * unchanged.
	 */
	private void applySortAndFilter() {
		ArrayList<Integer> countries = new ArrayList<Integer>();
		if (mCountryList != null && mCountryList.size() > 0) {
			for (int i = 0; i < mCountryList.size(); i++) {
				if (mCountryList.get(i).checked) {
					countries.add(mCountryList.get(i).id);
				}
			}
		}

		ArrayList<Integer> manufacturers = new ArrayList<Integer>();
		if (mManufacturerList != null && mManufacturerList.size() > 0) {
			for (int i = 0; i < mManufacturerList.size(); i++) {
				if (mManufacturerList.get(i).checked) {
					manufacturers.add(mManufacturerList.get(i).id);
				}
			}

		}

		// The result uses the same keys as the starting extras, but country and manufacturer now
		// hold Integer id lists instead of the model objects.
		Intent data = new Intent();
		data.putExtra("sort_index", mSortIndex);
		data.putIntegerArrayListExtra("country", countries);
		data.putIntegerArrayListExtra("manufacturer", manufacturers);
		data.putExtra("filter_category", selected_category);

		// setResult comes before finish so the result reaches the caller; the transition set after
		// finish plays the slide-down exit.
		setResult(RESULT_OK, data);

		finish();
		overridePendingTransition(R.anim.none, R.anim.out_down);
	}

	/**
	 * Shows the views and header labels for mMode, then refreshes the summary text for oldMode,
	 * the screen being left. Callers set mMode first: for example, Done on the country screen sets
	 * mMode to MODE_FIRST and passes MODE_FILTER_COUNTRY, which rebuilds txt_country from the new
	 * check marks.
	 */
	public void showUI(int oldMode) {
		switch (mMode) {
		case MODE_FIRST:
			// first screen
			layout_first.setVisibility(View.VISIBLE);
			lst_sort.setVisibility(View.GONE);
			lst_country.setVisibility(View.GONE);
			lst_manufacturer.setVisibility(View.GONE);

			btn_1.setText(R.string.Reset);
			txt_title.setText(R.string.Filter_Sort);
			btn_2.setVisibility(View.VISIBLE);
			btn_2.setText(R.string.Apply);

			break;
		case MODE_SORT:
			// sort screen
			layout_first.setVisibility(View.GONE);
			lst_sort.setVisibility(View.VISIBLE);
			lst_country.setVisibility(View.GONE);
			lst_manufacturer.setVisibility(View.GONE);

			btn_1.setText(R.string.Back);
			txt_title.setText(R.string.Sort_by);
			// INVISIBLE hides the second button but keeps its space in the header.
			btn_2.setVisibility(View.INVISIBLE);

			break;
		case MODE_FILTER_COUNTRY:
			// filter by country screen
			layout_first.setVisibility(View.GONE);
			lst_sort.setVisibility(View.GONE);
			lst_country.setVisibility(View.VISIBLE);
			lst_manufacturer.setVisibility(View.GONE);

			btn_1.setText(R.string.Done);
			txt_title.setText(R.string.Filter_by_Country);
			btn_2.setVisibility(View.VISIBLE);
			btn_2.setText(R.string.Clear);
			break;
		case MODE_FILTER_MANUFACTURER:
			// filter by manufacturer screen
			layout_first.setVisibility(View.GONE);
			lst_sort.setVisibility(View.GONE);
			lst_country.setVisibility(View.GONE);
			lst_manufacturer.setVisibility(View.VISIBLE);

			btn_1.setText(R.string.Done);
			txt_title.setText(R.string.Filter_by_Manufacturer);
			btn_2.setVisibility(View.VISIBLE);
			btn_2.setText(R.string.Clear);
			break;
		}

		// Only the summary row for the screen just left is rebuilt; with MODE_FIRST as oldMode,
		// none is rebuilt.
		if (oldMode == MODE_SORT) {
			if (mSortIndex != -1) {
				txt_sort.setText(mSortOptionList.get(mSortIndex));
			} else {
				txt_sort.setText("");
			}
		} else if (oldMode == MODE_FILTER_COUNTRY) {
			showCountryText();
		}

		if (oldMode == MODE_FILTER_MANUFACTURER) {
			showManufactuerText();
		}

	}

	/**
	 * Joins the checked entries as name(count) separated by ", ", or shows the Country label when
	 * none is checked. For example, A with 3 and B with 5 give "A(3), B(5), ", and dropping the
	 * last two characters leaves "A(3), B(5)".
	 */
	private void showCountryText() {
		String strCountry = "";
		for (int i = 0; i < mCountryList.size(); i++) {
			if (mCountryList.get(i).checked) {
				strCountry += (mCountryList.get(i).name + "(" + mCountryList.get(i).count + "), ");
			}
		}
		// The guard keeps substring from getting a negative end index when nothing was appended.
		if (strCountry.length() >= 2) {
			strCountry = strCountry.substring(0, strCountry.length() - 2);
		}
		if (TextUtils.isEmpty(strCountry)) {
			txt_country.setText(R.string.Country);
		} else {
			txt_country.setText(strCountry);
		}
	}

	/**
	 * Same joining as showCountryText, on the manufacturer models, with the Manufacturer label
	 * shown when none is checked.
	 */
	private void showManufactuerText() {
		String strManufacturer = "";
		for (int i = 0; i < mManufacturerList.size(); i++) {
			if (mManufacturerList.get(i).checked) {
				strManufacturer += (mManufacturerList.get(i).name + "(" + mManufacturerList.get(i).count + "), ");
			}
		}
		if (strManufacturer.length() >= 2) {
			strManufacturer = strManufacturer.substring(0, strManufacturer.length() - 2);
		}
		if (TextUtils.isEmpty(strManufacturer)) {
			txt_manufacturer.setText(R.string.Manufacturer);
		} else {
			txt_manufacturer.setText(strManufacturer);
		}
	}

	/**
	 * Rows are the sort labels, and a row's position is the sort index stored on click; getItem
	 * and getItemId both return the position.
	 */
	private class SortAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SortAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSortOptionList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_filter_sort, null);
				holder = new ViewHolder();
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// set text
			holder.txt_title.setText(mSortOptionList.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView txt_title;
		}

	}

	/**
	 * Reads mCountryList directly, so after the activity changes any checked flag it must call
	 * notifyDataSetChanged for the rows to update.
	 */
	private class CountryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CountryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCountryList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_filter_country, null);
				holder = new ViewHolder();
				holder.layout_container = convertView.findViewById(R.id.layout_container);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// set check state and text
			if (mCountryList.get(position).checked) {
				holder.layout_container.setBackgroundColor(getResources().getColor(R.color.grey_light_more));
				holder.img_check.setImageResource(R.drawable.check_blue_thin);
			} else {
				holder.layout_container.setBackgroundColor(getResources().getColor(R.color.transparent));
				holder.img_check.setImageResource(R.drawable.check_grey_thin);
			}
			holder.txt_title.setText(mCountryList.get(position).name + "(" + mCountryList.get(position).count + ")");
			return convertView;
		}

		class ViewHolder {
			View layout_container;
			TextView txt_title;
			ImageView img_check;
		}

	}

	/**
	 * Same as CountryAdapter, over mManufacturerList and its row layout.
	 */
	private class ManufacturerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ManufacturerAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mManufacturerList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_filter_manufacturer, null);
				holder = new ViewHolder();
				holder.layout_container = convertView.findViewById(R.id.layout_container);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// set check state and text
			if (mManufacturerList.get(position).checked) {
				holder.layout_container.setBackgroundColor(getResources().getColor(R.color.grey_light_more));
				holder.img_check.setImageResource(R.drawable.check_blue_thin);
			} else {
				holder.layout_container.setBackgroundColor(getResources().getColor(R.color.transparent));
				holder.img_check.setImageResource(R.drawable.check_grey_thin);
			}
			holder.txt_title.setText(mManufacturerList.get(position).name + "(" + mManufacturerList.get(position).count + ")");
			return convertView;
		}

		class ViewHolder {
			View layout_container;
			TextView txt_title;
			ImageView img_check;
		}
	}
}
