/*
 * Lists marketplace categories fetched from the server and opens MerchantsActivity for the tapped
 * category, passing its id and store id. Each onResume starts CategoriesAsyncTask when the network
 * is available. The task parses into its own list and copies into mCategoryModelList, which
 * LasyAdapter reads, only when no error occurred. MainActivity's search icon is shown and pointed
 * at SearchActivity in onCreate and onResume, and hidden in onStop.
 */
package com.jaldenex.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.ScanShopApp;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CategoryModel;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.MerchantsActivity;
import com.jaldenex.ui.activity.SearchActivity;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMarketPlaceFragment extends BaseFragment {

	private ListView lst_category;
	/**
	 * Read by the adapter and the item click handler, and changed only on the UI thread in
	 * onPostExecute.
	 */
	private ArrayList<CategoryModel> mCategoryModelList = new ArrayList<CategoryModel>();
	private LasyAdapter adapter;
	
	public static MainMarketPlaceFragment newInstance() {
		MainMarketPlaceFragment fragment = new MainMarketPlaceFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MainActivity.instance != null){
			MainActivity.instance.setTitle(R.string.MARKETPLACE_TITLE);
			// The search icon is touched only when MainActivity has an action bar.
			if(MainActivity.instance.actionBar != null){
				MainActivity.instance.img_search.setVisibility(View.VISIBLE);
				MainActivity.instance.img_search.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SearchActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.fragment_main_marketplace, null);
		lst_category = (ListView) mView.findViewById(R.id.list);
		adapter = new LasyAdapter(mView.getContext());
		lst_category.setAdapter(adapter);
		lst_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
				Intent intent = new Intent(getActivity(), MerchantsActivity.class);
				// The position is used directly as an index, which works because this list has no
				// header view.
				intent.putExtra("id", mCategoryModelList.get(position).id);
				intent.putExtra("search_store_id", mCategoryModelList.get(position).store_id);
				startActivity(intent);
			}
		});
		return mView;
	}
	
	@Override
	public void onResume() {
		// Refetches on each resume; without a network the categories already shown stay in place.
		if(CommonUtil.isNetworkAvailable(getActivity())){
			new CategoriesAsyncTask().execute();
		}else{
			CommonUtil.showNetworkWaringDialog(getActivity());
		}
		// Set up again here because onStop hides the icon, for example when SearchActivity is
		// opened.
		if(MainActivity.instance != null && MainActivity.instance.img_search != null){
			MainActivity.instance.img_search.setVisibility(View.VISIBLE);
			MainActivity.instance.img_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					startActivity(intent);
				}
			});
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		if(MainActivity.instance != null){
			if(MainActivity.instance.actionBar != null){
				MainActivity.instance.img_search.setVisibility(View.GONE);
			}
		}
		super.onStop();
	}

	private class CategoriesAsyncTask extends AsyncTask<Void, Void, String> {
		// Filled off the UI thread; onPostExecute puts it in mCategoryModelList.
		private ArrayList<CategoryModel> newCategoryModelList = new ArrayList<CategoryModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null return means success; any string is an error message for onPostExecute to
			// show.
			String errorMsg = null;
			String response = HttpApi.call(HttpConstants.URL_CATEGORY_MARKETPLACE_DATA, 4096, null, null);
			if(response != null){
				try {
					JSONArray jsonArr = new JSONArray(response);
					for (int i = 0; i < jsonArr.length(); i++) {
						CategoryModel model = new CategoryModel();
						JSONObject obj = jsonArr.getJSONObject(i);
						model.parse(obj, 0);
						newCategoryModelList.add(model);
					}
				} catch (Exception e) {
					// On a parse error, the partly filled list is discarded, since onPostExecute
					// copies it only when the message is null.
					errorMsg = e.getMessage();
				}
			}else{
				// The application context supplies the string, so the lookup does not depend on
				// the fragment being attached.
				errorMsg = ScanShopApp.getContext().getString(R.string.msg_network_error);
			}
			return errorMsg;
		}

		@Override
		protected void onPostExecute(String msg) {
			dlg_progress.hide();
			if(msg == null){
				// Clears and refills the same list object rather than replacing it, so the adapter
				// keeps reading the live data.
				mCategoryModelList.clear();
				mCategoryModelList.addAll(newCategoryModelList);
				adapter.notifyDataSetChanged();
			}else if(isAdded()){
				SSMessageDialog dialog = new SSMessageDialog(getActivity(), getString(R.string.Error), msg, getString(R.string.OK));
				dialog.show();
			}
		}
	}
	
	private class LasyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LasyAdapter(Context context) {
			// Falls back to the application context when the given context is null.
			Context ctx = context==null?ScanShopApp.getContext():context;
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return mCategoryModelList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the CategoryModel, so callers index
			// mCategoryModelList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			SSImageView img_avatar;
			TextView txt_name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_main_category, null);
				holder = new ViewHolder();
				holder.img_avatar = (SSImageView) convertView.findViewById(R.id.img_avatar);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				FontUtil.setFont(holder.txt_name, FontUtil.RalewayBold);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img_avatar.showImage(mCategoryModelList.get(position).image);
			// The category name is shown in upper case using the device's default locale.
			holder.txt_name.setText(mCategoryModelList.get(position).name.toUpperCase(Locale.getDefault()));
			return convertView;
		}
	}
}
