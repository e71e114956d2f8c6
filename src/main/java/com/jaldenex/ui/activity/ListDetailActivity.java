/*
 * Shows the products of one shopping list, received in the intent as "listData". On each resume
 * the list is reloaded: from the server through ListDetailAsyncTask when a session is logged in,
 * otherwise from the local database. Both paths replace the shared listProductsData field and then
 * notify the adapter, which reads that field for every row. Each row's menu offers adding the
 * product to the cart or deleting it from the list. Both actions go through ListFunctions when
 * logged in and through ListDBManager otherwise. onCreate must have built the adapter,
 * listFunction and listDBM before onResume uses them.
 */
package com.jaldenex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.ListFunctions;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.ListData;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.dialog.SSDeliveryLimitDialog;
import com.jaldenex.ui.dialog.SSIconMessageDialog;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.AnimationUtil;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListDetailActivity extends BaseActivity {

	/**
	 * Its customer_list_id keys the server request, the local queries and the delete calls.
	 */
	private ListData listDetailsData;
	/**
	 * Backing data for the adapter. Reloads swap in a new list, while a delete removes an item
	 * from the current one.
	 */
	private List<ProductModel> listProductsData = new ArrayList<ProductModel>();
	private ListView lst_product;
	private ListProductsBaseAdapter adapter;
	private ListFunctions listFunction;
	private ListDBManager listDBM;
	/**
	 * Banner that slides in for a short time after a product is added to the cart.
	 */
	private View txt_add_item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_detail);
		ListData extras = (ListData) getIntent().getSerializableExtra("listData");
		if (extras != null) {
			listDetailsData = extras;

			// Stores this activity in the inherited instance field, which the network check, the
			// dialogs and the intents below use as their context.
			instance = this;

			// initialize titlebar
			if (actionBar != null) {
				titlebar_txt_title.setText(listDetailsData.name.toUpperCase(Locale.getDefault()));
			}

			txt_add_item = findViewById(R.id.txt_add_item);
			// Runs only once, after the first layout. It moves the banner to the band just above
			// its own top edge (top is minus its height, bottom is 0), so it stays out of view
			// until AnimationUtil.downIn slides it in.
			txt_add_item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					txt_add_item.layout(0, -txt_add_item.getHeight(), txt_add_item.getWidth(), 0);
					txt_add_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			FontUtil.setFont(txt_add_item, FontUtil.RalewayBold);
			// initialize components
			lst_product = (ListView) findViewById(R.id.lst_product);
			// The adapter holds no data of its own; it reads listProductsData from this activity.
			adapter = new ListProductsBaseAdapter(ListDetailActivity.this);
			lst_product.setAdapter(adapter);
			listFunction = new ListFunctions(this);
			listDBM = new ListDBManager(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that changes made in ProductDetailActivity show up when
		// the user comes back.
		if (mSessionMgr.isLogged()) {
			if (CommonUtil.isNetworkAvailable(instance)) {
				// doInBackground reads the URL as params[0] and the list id as params[1].
				new ListDetailAsyncTask().execute(HttpConstants.URL_SHOPPING_LIST_DETAIL,
						listDetailsData.customer_list_id);
			} else {
				CommonUtil.showNetworkWaringDialog(instance);
			}
		} else {
			// The logged-out path reads synchronously on the UI thread, with no progress dialog.
			listProductsData = listDBM.getListProducts(listDetailsData.customer_list_id);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * AsyncTask class for list detail
	 * */
	private class ListDetailAsyncTask extends AsyncTask<Object, Void, List<ProductModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected List<ProductModel> doInBackground(Object... params) {
			// Starts empty, so a null response or a parse failure yields an empty list rather than
			// null, and getCount keeps working.
			List<ProductModel> list = new ArrayList<ProductModel>();
			String url = String.valueOf(params[0]);
			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new BasicNameValuePair("customer_list_id", String.valueOf(params[1])));
			String response;
			// Blocking request that posts customer_list_id. It is allowed here because this method
			// runs on the worker thread.
			response = HttpApi.call(url, 4097, pa, null);
			// Check for response
			try {
				if (response != null) {
					// The response must be a JSON array of product objects. If parsing fails
					// partway, the products already added remain in list and are returned at the
					// end.
					JSONArray ja = new JSONArray(response);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						ProductModel ppd = new ProductModel();
						ppd.parseInNormal(jo);
						list.add(ppd);
					}
					return list;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<ProductModel> result) {
			// Runs on the UI thread and hides the dialog shown in onPreExecute.
			dlg_progress.hide();
			listProductsData = result;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter for the products of a shopping list
	 * */
	public class ListProductsBaseAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ListProductsBaseAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listProductsData.size();
		}

		@Override
		public Object getItem(int position) {
			return listProductsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change after a delete.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_list_product_item, null);

				holder.container = convertView.findViewById(R.id.layout_container);
				holder.img_avatar = (SSImageView) convertView.findViewById(R.id.img_avatar);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_model = (TextView) convertView.findViewById(R.id.txt_model);
				holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				holder.img_deliver_icon_1 = (ImageView) convertView.findViewById(R.id.img_delivery_icon_1);
				holder.img_deliver_icon_2 = (ImageView) convertView.findViewById(R.id.img_delivery_icon_2);
				holder.img_menu = convertView.findViewById(R.id.img_menu);
				// Set the fonts.
				FontUtil.setFont(holder.txt_title, FontUtil.RalewayBold);
				FontUtil.setFont(holder.txt_model, FontUtil.RalewayRegular);
				FontUtil.setFont(holder.txt_price, FontUtil.RalewayBold);
				// Save the ViewHolder
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// The click listeners are set again on every bind because a recycled row may have
			// shown another position. Each closure captures this call's position.
			holder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(instance, ProductDetailActivity.class);
					intent.putExtra("product", listProductsData.get(position));
					startActivity(intent);
				}
			});
			holder.img_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int[] location = new int[2];
					// The screen y of the menu icon sets where the dialog is placed.
					v.getLocationOnScreen(location);

					SSIconMessageDialog dialog = new SSIconMessageDialog(instance, location[1],
							listProductsData.get(position).name, new String[] { getString(R.string.Cart),
									getString(R.string.Delete) });
					dialog.setButtonIcons(R.drawable.ic_action_cart_add, R.drawable.ic_action_delete);
					dialog.show();
					dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {

						@Override
						public void onButtonClick(int id) {
							// btn_0 and btn_1 follow the order of the labels, Cart then Delete.
							final ProductModel ppd = listProductsData.get(position);
							switch (id) {
							case R.id.btn_0:
								// Adds at once for a perishable product whose delivery_queue is at
								// most 0, or once the delivery-limit dialog has been shown.
								// Example: perishable 0, delivery_queue 3 and no flag set shows
								// the dialog; the next add goes straight through.
								if ((ppd.perishable != 0 && ppd.delivery_queue <= 0)
										|| SessionManager.getInstance().getDlgShowed()) {
									if (mSessionMgr.isLogged()) {
										listFunction.addProductToCart(ppd.id, mSessionMgr.getCustomerId());
									} else {
										listDBM.addProductToCart(ppd);
									}
									// The banner slides in over 500 ms, then slides back out 2000
									// ms later.
									AnimationUtil.downIn(500, txt_add_item);
									new Handler().postDelayed(new Runnable() {
										public void run() {
											AnimationUtil.upOut(500, txt_add_item);
										}
									}, 2000);
								} else {
									// The flag is set before the dialog appears, so later adds
									// skip the dialog while it stays set.
									SessionManager.getInstance().setDlgShowed(true);
									SSDeliveryLimitDialog delivery = new SSDeliveryLimitDialog(instance);
									delivery.show();
									delivery.setDeliveryDialogListener(new SSDeliveryLimitDialog.DeliveryDialogListener() {

										@Override
										public void onButtonClick(int id) {
											switch (id) {
											// Only btn_add adds the product; other button ids do
											// nothing here.
											case R.id.btn_add:

												if (mSessionMgr.isLogged()) {
													listFunction.addProductToCart(ppd.id, mSessionMgr.getCustomerId());
												} else {
													listDBM.addProductToCart(ppd);
												}
												AnimationUtil.downIn(500, txt_add_item);
												new Handler().postDelayed(new Runnable() {
													public void run() {
														AnimationUtil.upOut(500, txt_add_item);
													}
												}, 2000);
												break;
											}
										}
									});
								}
								break;
							case R.id.btn_1:
								SSMessageDialog dialog = new SSMessageDialog(instance, getString(R.string.Warning),
										getString(R.string.delete_list_product_msg), getString(R.string.No),
										getString(R.string.Yes));
								dialog.show();
								dialog.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {

									@Override
									public void onButtonClick(int id) {
										switch (id) {
										// Only btn_1 deletes; other ids leave the list unchanged.
										case R.id.btn_1:
											if (mSessionMgr.isLogged()) {
												listFunction.removeProductFromList(ppd.id,
														listDetailsData.customer_list_id);
											} else {
												listDBM.removeProductFromList(ppd.id, listDetailsData.customer_list_id);
											}
											// Removes the row locally so the list updates without
											// a reload.
											listProductsData.remove(position);
											adapter.notifyDataSetChanged();
											break;
										}
									}
								});
								break;
							}
						}
					});
				}
			});
			// Bind the data efficiently with the holder.
			holder.img_avatar.showImage(listProductsData.get(position).thumb_img);
			holder.txt_title.setText(listProductsData.get(position).name);
			holder.txt_model.setText(listProductsData.get(position).model);
			String specialStr = listProductsData.get(position).special;
			// Shows the special price only when it is non-empty and at least 1e-8. For example,
			// "0.00" parses to 0, so the regular price is shown, while "4.99" is shown as "$4.99".
			if (!TextUtils.isEmpty(specialStr) && !(Double.parseDouble(specialStr) < 1e-8)) {

				holder.txt_price.setText("$" + listProductsData.get(position).special);
			} else {
				holder.txt_price.setText("$" + listProductsData.get(position).price);
			}
			// Perishable with delivery_queue 0 shows both icons; perishable alone shows the
			// perishable icon; delivery_queue 0 alone shows the queue icon; neither shows none.
			if (listProductsData.get(position).perishable == 1
					&& listProductsData.get(position).delivery_queue == 0) {
				holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
				holder.img_deliver_icon_2.setVisibility(View.VISIBLE);
				holder.img_deliver_icon_2.setImageResource(R.drawable.delivery_queue);
			} else if (listProductsData.get(position).perishable == 1) {
				holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
				holder.img_deliver_icon_2.setVisibility(View.GONE);
			} else if (listProductsData.get(position).delivery_queue == 0) {
				holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_queue);
				holder.img_deliver_icon_2.setVisibility(View.GONE);
			} else {
				// Clears the image so a recycled row does not keep an icon from another product.
				holder.img_deliver_icon_1.setImageDrawable(null);
				holder.img_deliver_icon_2.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds a row's child views and is stored as the row's tag.
		 */
		public final class ViewHolder {

			public View container;
			public SSImageView img_avatar;
			public TextView txt_title;
			public TextView txt_model;
			public TextView txt_price;
			public ImageView img_deliver_icon_1;
			public ImageView img_deliver_icon_2;
			public View img_menu;
		}
	}
}
