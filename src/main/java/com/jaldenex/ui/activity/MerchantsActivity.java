/*
 * Lists the merchants under one main category. The parent id comes from the launching intent,
 * MerchantsAsyncTask fetches that id's children each time the screen resumes, and LasyAdapter
 * draws mMerchantList into the ListView. The task fills its own list off the UI thread and swaps
 * it into mMerchantList only on success, replacing this screen's earlier entries in
 * AppGlobals.gCategoryList as well. Tapping a row opens CategoryActivity for that merchant; the
 * search icon opens SearchActivity with the same category and is_global_search false.
 */
package com.jaldenex.ui.activity;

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

import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CategoryModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class MerchantsActivity extends BaseRightMenuActivity {

	/**
	 * Parent id sent to the server and passed on to the search and category screens; read from the
	 * "id" extra.
	 */
	private int mMainCategoryId;
	private ListView lst_merchants;
	private ArrayList<CategoryModel> mMerchantList = new ArrayList<CategoryModel>();
	private int mShareStoreId;
	private LasyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		if (actionBar != null) {
			titlebar_txt_title.setText(getString(R.string.Merchants).toUpperCase(Locale.getDefault()));
			
			img_search.setVisibility(View.VISIBLE);
			img_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(instance, SearchActivity.class);
					intent.putExtra("main_category_id", mMainCategoryId);
					intent.putExtra("is_global_search", false);
					startActivity(intent);
				}
			});
		}
		
		// getExtras() is used without a null check, so this activity must be started with an
		// extras bundle; a missing "id" key reads as 0.
		mMainCategoryId = getIntent().getExtras().getInt("id");
		mShareStoreId = getIntent().getExtras().getInt("search_store_id", 0);

		lst_merchants = (ListView) findViewById(R.id.list);

		// The adapter reads mMerchantList directly, so the list is only changed on the UI thread
		// and followed by notifyDataSetChanged.
		adapter = new LasyAdapter(this);
		lst_merchants.setAdapter(adapter);		

		lst_merchants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				Intent intent = new Intent(instance, CategoryActivity.class);
				intent.putExtra("main_category_id", mMainCategoryId);
				// position indexes mMerchantList, the same list getCount reports, so the tapped
				// row and the model match.
				intent.putExtra("store_id", mMerchantList.get(position).id);
				intent.putExtra("search_store_id", mMerchantList.get(position).store_id);
				startActivity(intent);
			}
		});
		
		// get data
		showData();
	}

	/**
	 * Reloads on every resume, including the first one right after onCreate and each return from
	 * CategoryActivity or SearchActivity.
	 */
	@Override
	protected void onResume() {
		// get categories
		if (CommonUtil.isNetworkAvailable(instance))
			new MerchantsAsyncTask().execute();
		else
			CommonUtil.showNetworkWaringDialog(instance);
		
		super.onResume();
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_merchants;
	}

	private void showData() {

		// Only redraws; in onCreate mMerchantList is still empty, so rows appear once the resume
		// load finishes.
		adapter.notifyDataSetChanged();
	}
	
	/*****************************************************
	 * 					ACTIVITY FUNCTION
	 *******************************************************/
	private class LasyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public LasyAdapter( Context context ) {
			mInflater = LayoutInflater.from( context );
		}
		
		@Override
		public int getCount() {
			return mMerchantList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the model; the click listener reads mMerchantList itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a cell is inflated only when convertView is null, and its views
			// are cached in a ViewHolder set as the tag.
			if( convertView == null ) {
				convertView = mInflater.inflate( R.layout.cell_merchant, null );
				holder = new ViewHolder();
				
				holder.img_avatar = (SSImageView) convertView.findViewById( R.id.img_avatar );
				holder.img_avatar.setSquared(false);
				holder.img_avatar.setVisibility(View.GONE);
				holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
				holder.txt_disc = (TextView)convertView.findViewById(R.id.txt_disc);

				FontUtil.setFont(holder.txt_name, FontUtil.RalewayBold);
				FontUtil.setFont(holder.txt_disc, FontUtil.RalewayRegular);
				
				convertView.setTag( holder );
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.img_avatar.showImage(mMerchantList.get(position).image);
			// A final copy, because the anonymous listener can only capture final locals.
			final ViewHolder holderForListener = holder;
			holder.img_avatar.setSSImageViewListener(new SSImageView.SSImageViewListener() {
				
				@Override
				public void onImageLoaded(int img_width, int img_height) {
					holderForListener.img_avatar.setVisibility(View.VISIBLE);
					
					int avatar_height = (int) (img_height * AppGlobals.SCREEN_WIDTH / 2f / img_width) ;

					ViewGroup.LayoutParams imgParams = holderForListener.img_avatar.getLayoutParams();
			        // Both sides are set to a quarter of the screen width whatever the image's own
			        // size, e.g. 270 px on a 1080 px wide screen.
			        imgParams.width = (int) AppGlobals.SCREEN_WIDTH / 4;
			        imgParams.height = (int) AppGlobals.SCREEN_WIDTH / 4;
				}
			});
			
			holder.txt_name.setText(mMerchantList.get(position).name.toUpperCase(Locale.getDefault()));
			holder.txt_disc.setText(mMerchantList.get(position).disclaimer);

        
			return convertView;
		}

		class ViewHolder {
			SSImageView img_avatar;
			TextView txt_name;
			TextView txt_disc;
		}
	}

	/***** Network Work *****/
	private class MerchantsAsyncTask extends AsyncTask<Void, Void, String> {

		// Filled off the UI thread; onPostExecute puts it in mMerchantList.
		private ArrayList<CategoryModel> newMerchantList = new ArrayList<CategoryModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	
			dlg_progress.show();
		}
	
		@Override
		protected String doInBackground(Void... emptyt) {
	
			String strErrMsg = null;
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();				    		
			// The parent id is the only form parameter, turned into text by concatenation.
			paramList.add(new BasicNameValuePair("parent_id", mMainCategoryId+""));
			String response = HttpApi.call(HttpConstants.URL_CATEGORY_MERCHANTS_DATA, 4096, paramList, null);
			
			try {
				if (response != null) {
					
					JSONArray jsonArray = new JSONArray(response);
					for(int i = 0; i < jsonArray.length(); i++) {
						CategoryModel category = new CategoryModel();
						category.parse(jsonArray.getJSONObject(i), 0);
						newMerchantList.add(category);
					}
				} else {
					strErrMsg = getString(R.string.msg_network_error);
				}
			} catch (Exception e) {
				// The message is shown in an error dialog, and mMerchantList keeps its entries.
				strErrMsg = e.getMessage();
			}
	
			return strErrMsg;
		}
	
		@Override
		protected void onPostExecute(String result) {
			
			dlg_progress.hide();
			
			// Reloaded on every resume, so the new entries replace the previous ones, in the global
			// list too.
			if (result == null) {
				// The previous entries are removed from the global list before the new ones are
				// added, so repeated resumes replace them instead of piling up copies. Example:
				// two resumes that each load three merchants leave three of this screen's entries,
				// not six.
				AppGlobals.gCategoryList.removeAll(mMerchantList);
				mMerchantList.clear();
				// newMerchantList belongs to this task run, so the swap copies a complete result
				// and a failed run leaves the shown rows unchanged.
				mMerchantList.addAll(newMerchantList);
				AppGlobals.gCategoryList.addAll(mMerchantList);
				adapter.notifyDataSetChanged();
			} else {
				SSMessageDialog dlg = new SSMessageDialog(instance, 
						getString(R.string.Error), result, getString(R.string.OK));
				dlg.show();
			}
		}
	}

}
