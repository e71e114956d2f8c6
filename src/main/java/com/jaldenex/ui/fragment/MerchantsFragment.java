/*
 * Lists the child categories of one parent category as a page in the marketplace pager.
 * newInstance stores the parent id and a store id in the arguments, and onCreate reads them back.
 * onCreateView binds LasyAdapter over mMerchantList. Each onResume, when the network is up, runs
 * MerchantsAsyncTask, which fetches by parent_id and parses off the UI thread, then on success
 * swaps its rows into mMerchantList and AppGlobals.gCategoryList. Tapping a row opens
 * CategoryActivity with the parent id and that row's ids.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.ScanShopApp;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CategoryModel;
import com.jaldenex.ui.activity.CategoryActivity;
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

public class MerchantsFragment extends BaseFragment {

	private ListView                lst_merchants;
	/**
	 * The list the adapter shows. It is refilled in place with clear and addAll, so the adapter
	 * always holds the same list object.
	 */
	private ArrayList<CategoryModel>      mMerchantList = new ArrayList<CategoryModel>();

	private LasyAdapter     adapter;
    /**
     * Read from the "id" argument. It is sent as parent_id in the request and as main_category_id
     * on a row tap.
     */
    private int             mMainCategoryId;
    private int             mShareStoreId;

    /**
     * id is the parent whose children are requested, and it is forwarded as main_category_id when
     * a row is tapped. Both values go in the arguments bundle, so a recreated fragment keeps them.
     */
    public static MerchantsFragment newInstance(int id, int store_id) {
        MerchantsFragment fragment = new MerchantsFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("store_id", store_id);
        fragment.setArguments(args);

        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle is read without a null check, so the fragment has to be created
		// through newInstance.
		mMainCategoryId = getArguments().getInt("id");
		mShareStoreId = getArguments().getInt("store_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;

		View view = mInflater.inflate(R.layout.fragment_merchants, null);

		lst_merchants   = (ListView)view.findViewById(R.id.list);
		adapter         = new LasyAdapter(getActivity());
		lst_merchants.setAdapter(adapter);

		lst_merchants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("main_category_id", mMainCategoryId);
                // The "store_id" extra gets the row's id, while the row's store_id goes out as
                // "search_store_id".
                intent.putExtra("store_id", mMerchantList.get(position).id );
                intent.putExtra("search_store_id", mMerchantList.get(position).store_id);
                startActivity(intent);
			}
		});

		// The list is a field, so a recreated view first shows the rows already held, until the
		// task on resume refreshes them.
		showData();
		return view;
	}

    @Override
    public void onResume() {
        // The list reloads on every resume, including after returning from CategoryActivity.
        if( CommonUtil.isNetworkAvailable(getActivity()) ){
            new MerchantsAsyncTask().execute();
        }else{
            CommonUtil.showNetworkWaringDialog(getActivity());
        }

        super.onResume();

    }

    private void showData(){
		adapter.notifyDataSetChanged();
	}

	private class LasyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LasyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMerchantList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's model.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_merchant, null);

				holder = new ViewHolder();
				holder.img_avatar = (SSImageView) convertView.findViewById(R.id.img_avatar);
                holder.img_avatar.setSquared(false);
                // The avatar stays hidden until its image has loaded.
                holder.img_avatar.setVisibility(View.GONE);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_disc = (TextView) convertView.findViewById(R.id.txt_disc);
                holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
                holder.img_plus19 = (ImageView) convertView.findViewById(R.id.img_plus19);
                holder.img_plus21 = (ImageView) convertView.findViewById(R.id.img_plus21);
                holder.img_disclaimer = (ImageView) convertView.findViewById(R.id.img_disclaimer);

                FontUtil.setFont(holder.txt_name , FontUtil.RalewayBold);
                FontUtil.setFont(holder.txt_disc, FontUtil.RalewayRegular);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.img_avatar.showImage(mMerchantList.get(position).image);
	        holder.txt_address.setText(mMerchantList.get(position).address);

            final ViewHolder holderRef = holder;
            // The listener is replaced on every bind, since holders are reused. Once the image
            // loads, the avatar is shown as a square a quarter of the screen width, e.g. 270 by
            // 270 on a 1080-pixel-wide screen.
            holder.img_avatar.setSSImageViewListener(new SSImageView.SSImageViewListener() {
                @Override
                public void onImageLoaded(int img_width, int img_height) {
                    holderRef.img_avatar.setVisibility(View.VISIBLE);
                    int scale_height = (int)(img_height * AppGlobals.SCREEN_WIDTH / 2.0F / img_width);
                    ViewGroup.LayoutParams param = holderRef.img_avatar.getLayoutParams();

                    param.width  = (int)AppGlobals.SCREEN_WIDTH / 4;
                    param.height = (int)AppGlobals.SCREEN_WIDTH / 4;
                }
            });

	        // The name is upper-cased in the default locale.
	        holder.txt_name.setText(mMerchantList.get(position).name.toUpperCase(Locale.getDefault()));
            holder.txt_disc.setText(mMerchantList.get(position).disclaimer);

            // Both age badges are set on every bind, so a recycled row does not keep the previous
            // row's badges.
            if (mMerchantList.get(position).age_19)
                holder.img_plus19.setVisibility(View.VISIBLE);
            else
                holder.img_plus19.setVisibility(View.GONE);

            if (mMerchantList.get(position).age_21)
                holder.img_plus21.setVisibility(View.VISIBLE);
            else
                holder.img_plus21.setVisibility(View.GONE);

            // An empty disclaimer hides the icon. A non-empty one shows the icon and makes it open
            // the text in a dialog.
            if (!mMerchantList.get(position).disclaimer.equals("")) {
                holder.img_disclaimer.setVisibility(View.VISIBLE);
                holder.img_disclaimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog shows the disclaimer of the row at the position captured at
                        // bind time, provided the list is non-empty when the icon is tapped.
                        if (mMerchantList.size() >= 1) {
                        SSMessageDialog dlg = new SSMessageDialog(getActivity(), "Disclaimer", mMerchantList.get(position).disclaimer, getString(R.string.OK) );
                        dlg.show();
                        }
                    }
                });
            } else {
                holder.img_disclaimer.setVisibility(View.GONE);
            }
			return convertView;
		} 

		class ViewHolder{
			SSImageView img_avatar;
			TextView txt_name;
            TextView txt_disc;
			TextView txt_address;
            ImageView img_plus19;
            ImageView img_plus21;
            ImageView img_disclaimer;
		}
	}

    private class MerchantsAsyncTask extends AsyncTask<Void, Void, String> {

        // Filled off the UI thread; onPostExecute puts it in mMerchantList.
        private ArrayList<CategoryModel> newMerchantList = new ArrayList<CategoryModel>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dlg_progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String error = null;

           List<NameValuePair> pa = new ArrayList<NameValuePair>();
            // The parent id is sent as decimal text, e.g. 7 becomes "7".
            pa.add(new BasicNameValuePair("parent_id", ""+mMainCategoryId));
            // A null response leaves the list untouched and returns the network error.
            String response = HttpApi.call(HttpConstants.URL_CATEGORY_MERCHANTS_DATA, 4096, pa, null);

            try {
                if (response != null) {
                    // A parse error part way keeps the previous rows, and the exception message is
                    // returned.
                    JSONArray jarray = new JSONArray(response);

                    for (int n = 0; n < jarray.length(); n++) {
                        CategoryModel mer = new CategoryModel();
                        // Each array element becomes one CategoryModel, in response order.
                        mer.parse(jarray.getJSONObject(n), 0);
                        newMerchantList.add(mer);
                    }
                } else {
                    // The network error text comes from the app's string resources.
                    error = ScanShopApp.getContext().getString(R.string.msg_network_error);
                }
            } catch (Exception e) {

                // An exception with a null message also returns null, which onPostExecute reads as
                // success and then applies the rows parsed so far.
                error = e.getMessage();
            }

            return error;
        }

        @Override
        protected void onPostExecute(String result) {
            dlg_progress.hide();

            // Null means success: the new rows replace this page's earlier ones, in the global list
            // too. Any other value is an error message shown in a dialog, if the page is still shown.
            if( result == null ){
                // The old rows are removed from the global list first, matched by equals, so
                // repeated loads do not pile up copies of this page's rows there.
                AppGlobals.gCategoryList.removeAll(mMerchantList);
                mMerchantList.clear();
                mMerchantList.addAll(newMerchantList);
                AppGlobals.gCategoryList.addAll(mMerchantList);
                adapter.notifyDataSetChanged();
            }else if( isAdded() ){
                SSMessageDialog dlg = new SSMessageDialog(getActivity(), getString(R.string.Error), result, getString(R.string.OK) );
                dlg.show();
            }
        }
    }

}
