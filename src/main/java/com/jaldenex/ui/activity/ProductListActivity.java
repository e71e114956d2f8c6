/*
 * Shows one category's products in a pull-to-refresh grid, loads them page by page from the
 * server, and lets the user sort or filter them and add a product to the cart. onCreate reads the
 * ids from the launching intent, wires the grid, filter button and title listeners, and starts the
 * first ProductListAsyncTask. Pull gestures and a filter result change page_index or filter_url
 * and start another task. Its onPostExecute replaces or extends mProductList, refills the filter
 * option lists and refreshes the adapter. The adapter and the filter launcher both read those
 * lists, so every fetch changes what they show or send.
 */
package com.jaldenex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jaldenex.AppConstant;
import com.jaldenex.R;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.http.CartFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.FilterCountryModel;
import com.jaldenex.model.FilterManufacturerModel;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.dialog.SSDeliveryLimitDialog;
import com.jaldenex.ui.dialog.SSIconMessageDialog;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.AnimationUtil;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends BaseRightMenuActivity {
	
	/**
	 * Request code used by onActivityResult to recognise a result coming back from FilterActivity.
	 */
	private final static int REQ_FILTER = 1000;
	
	/**
	 * These ids come from the launching intent; only mCategoryId goes into the list URL, while all
	 * three are forwarded to the search screen.
	 */
	private int mMainCategoryId;
	private int mStoreId;
	private int mCategoryId;
	
	private PullToRefreshGridView grid_product;
	private GridView mGridView;
	private View txt_add_item;
	private View layout_filter;
	/**
	 * First visible grid position at the previous scroll callback, compared with the current one
	 * to tell scroll direction.
	 */
	private int mLastVisiblePos;
	
    /**
     * One-based page to request. It is set to 1 on creation, pull-down and a filter result, raised
     * on pull-up, and lowered again when a load fails; page_count is sent as the per-page limit.
     */
    private int page_index = 1;
    private int page_count = 1000;
    /**
     * Backing data for the adapter; a page-1 response replaces it and any later page is appended.
     */
    private ArrayList<ProductModel> mProductList = new ArrayList<ProductModel>();
	
	/**
	 * Query suffix built in onActivityResult and appended by getProductListUrl; it stays empty
	 * until a filter result arrives, so earlier requests carry no sort or filter.
	 */
	private String filter_url = "";
	/**
	 * Option lists rebuilt from the "filter" object of each response and handed to FilterActivity.
	 */
	private ArrayList<FilterCountryModel> mFilterCountryList = new ArrayList<FilterCountryModel>();
	private ArrayList<FilterManufacturerModel> mFilterManufacturerList = new ArrayList<FilterManufacturerModel>();
	/**
	 * Only values 0 to 5 add a sort parameter, so -1 requests the default order.
	 */
	private int mSortIndex = -1;
	private int mSelectedCategory;
	/**
	 * Ids chosen in the last filter result, re-applied as checked flags before the filter screen
	 * is reopened.
	 */
	private ArrayList<Integer> mSelectedCountryInFilter;
	private ArrayList<Integer> mSelectedManufacturerInFilter;
	
    private LasyAdapter productAdapter;
    
    private CartDBManager cart_dbm;
    private CartFunctions cartFunction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras; categoryName is also required whenever the
		// action bar exists, because it is upper-cased there.
		mMainCategoryId = getIntent().getExtras().getInt("main_category_id");
		mStoreId = getIntent().getExtras().getInt("store_id");
		mCategoryId = getIntent().getExtras().getInt("category_id");
		String category_name = getIntent().getExtras().getString("categoryName");
		
		instance = this;
		
		if(actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
			titlebar_txt_title.setText(category_name.toUpperCase(Locale.getDefault()));
			titlebar_txt_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGridView.smoothScrollToPosition(0);
				}
			});
			
			img_search.setVisibility(View.VISIBLE);
			img_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(instance, SearchActivity.class);
					intent.putExtra("main_category_id", mMainCategoryId);
					intent.putExtra("store_id", mStoreId);
					intent.putExtra("category_id", mCategoryId);
					startActivity(intent);
				}
			});
		}
		
		txt_add_item = findViewById(R.id.txt_add_item);
		// After the first layout the banner is moved to sit just above its own top edge, e.g. a
		// height of 40 places it from -40 to 0, so it starts out of sight. The listener removes
		// itself so this runs once.
		txt_add_item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	txt_add_item.layout(0, -txt_add_item.getHeight(), txt_add_item.getWidth(), 0);
            	txt_add_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
		});
		
		grid_product = (PullToRefreshGridView)findViewById(R.id.grid_product);
		mGridView = grid_product.getRefreshableView();
		grid_product.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Restarting at page 1 makes onPostExecute clear the list before adding the fresh
				// results.
				page_index = 1;
				if(CommonUtil.isNetworkAvailable(instance)) {
					new ProductListAsyncTask().execute(getProductListUrl());
		        } else {
		        	CommonUtil.showNetworkWaringDialog(instance);
		        }
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is raised before the request; a failed request lowers it again in
				// onPostExecute.
				page_index++;
				if(CommonUtil.isNetworkAvailable(instance)) {
					new ProductListAsyncTask().execute(getProductListUrl());
		        } else {
		        	CommonUtil.showNetworkWaringDialog(instance);
		        }
			}
			
		});
		
		grid_product.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, a visible filter button waits 1000 ms, fades out over 1000
				// ms, then becomes GONE.
				if(scrollState == SCROLL_STATE_IDLE) {
					if(layout_filter.isShown()) {
						AlphaAnimation animation = new AlphaAnimation(1, 0);
						animation.setDuration(1000);
						animation.setStartOffset(1000);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								layout_filter.setVisibility(View.GONE);
							}
						});
						layout_filter.startAnimation(animation);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// A smaller first position than last time means the grid is moving back toward the
				// top, so the filter button fades in. A larger one hides it at once and cancels
				// any running fade.
				final int currentFirstVisPos = view.getFirstVisiblePosition();
				if(currentFirstVisPos < mLastVisiblePos) {
					if(!layout_filter.isShown()) {
						// to show
						AlphaAnimation animation = new AlphaAnimation(0, 1);
						animation.setDuration(1000);
						animation.setStartOffset(0);
						layout_filter.setVisibility(View.VISIBLE);
						layout_filter.startAnimation(animation);
					}
				}
				
				if(currentFirstVisPos > mLastVisiblePos) {
					layout_filter.clearAnimation();
					layout_filter.setVisibility(View.GONE);
				}
				mLastVisiblePos = currentFirstVisPos;
			}
		});
		// The adapter reads mProductList directly, so it must be notified after each change to the
		// list.
		productAdapter = new LasyAdapter(instance);
		mGridView.setAdapter(productAdapter);
		// Seeds the direction comparison so the first scroll callback compares against the initial
		// position.
		mLastVisiblePos = mGridView.getFirstVisiblePosition();
		
		cart_dbm = new CartDBManager(instance);
		cartFunction = new CartFunctions(getApplicationContext());
		
		layout_filter = findViewById(R.id.layout_filter);
		// Hidden at start; it first appears when the user scrolls back up.
		layout_filter.setVisibility(View.GONE);
		layout_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each response builds new option objects, so the ids from the previous selection
				// are matched again and their options checked before FilterActivity shows them.
				// The first option with a matching id is checked.
				if(mSelectedCountryInFilter != null && mSelectedCountryInFilter.size() > 0) {
					for(int i = 0; i < mSelectedCountryInFilter.size(); i++) {
						for(int j = 0; j < mFilterCountryList.size(); j++) {
							if(mFilterCountryList.get(j).id == mSelectedCountryInFilter.get(i)) {
								mFilterCountryList.get(j).checked = true;
								break;
							}
						}
					}
				}
				
				if(mSelectedManufacturerInFilter != null && mSelectedManufacturerInFilter.size() > 0) {
					for(int i = 0; i < mSelectedManufacturerInFilter.size(); i++) {
						for(int j = 0; j < mFilterManufacturerList.size(); j++) {
							if(mFilterManufacturerList.get(j).id == mSelectedManufacturerInFilter.get(i)) {
								mFilterManufacturerList.get(j).checked = true;
								break;
							}
						}
					}
				}
				
				Intent intent = new Intent(instance, FilterActivity.class);
				intent.putExtra("sort_index", mSortIndex);
				intent.putParcelableArrayListExtra("country", mFilterCountryList);
				intent.putParcelableArrayListExtra("manufacturer", mFilterManufacturerList);
				intent.putExtra("filter_category", mSelectedCategory);
				// The choice comes back through onActivityResult under REQ_FILTER.
				startActivityForResult(intent, REQ_FILTER);
				overridePendingTransition(R.anim.in_up, R.anim.none);
			}
		});
		
		layout_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				grid_product.setScrollX(0);
			}
		});
		
		// Initial load; without a network only the warning dialog appears and the grid stays
		// empty.
		page_index = 1;
		if(CommonUtil.isNetworkAvailable(instance)) {
			new ProductListAsyncTask().execute(getProductListUrl());
        } else {
        	CommonUtil.showNetworkWaringDialog(instance);
        }
		
		FontUtil.setFont(txt_add_item, FontUtil.RalewayBold);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_product_list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data leave the current filter untouched.
		if(requestCode == REQ_FILTER && resultCode == RESULT_OK) {
			if(data != null) {
				mSortIndex = data.getExtras().getInt("sort_index");
				mSelectedCountryInFilter = data.getExtras().getIntegerArrayList("country");
				mSelectedManufacturerInFilter = data.getExtras().getIntegerArrayList("manufacturer");
				mSelectedCategory = data.getExtras().getInt("filter_category");
				
				// Builds the suffix from scratch each time, so an earlier filter never lingers.
				// For example, sort 2, same-day category and countries [3, 7] give
				// "&sort=p.price&order=ASC&same_day=1&filter_country_id=3|7".
				String url = "";
				if(mSortIndex == 0)
					url += "&sort=pd.name&order=ASC";
				else if(mSortIndex == 1)
					url += "&sort=pd.name&order=DESC";
				else if(mSortIndex == 2)
					url += "&sort=p.price&order=ASC";
				else if(mSortIndex == 3)
					url += "&sort=p.price&order=DESC";
				else if(mSortIndex == 4)
					url += "&sort=rating&order=ASC";
				else if(mSortIndex == 5)
					url += "&sort=rating&order=DESC";
				
				if(mSelectedCategory == AppConstant.FILTER_CATEGORY_NEW) {				// New Item
					url += "&filter_type=new";
				} else if(mSelectedCategory == AppConstant.FILTER_CATEGORY_SALE) {		// Sales Item
					url += "&filter_type=sale";
				} else if(mSelectedCategory == AppConstant.FILTER_CATEGORY_SAME_DAY) {		// Same Day Delivery
					url += "&same_day=1";
				}
				
				if(mSelectedCountryInFilter != null && mSelectedCountryInFilter.size() > 0) {
					// Ids are joined with "|" and the last one is added without a separator, so
					// [3, 7] becomes "3|7".
					url += "&filter_country_id=";
					for(int i = 0; i < mSelectedCountryInFilter.size() - 1; i++)
						url += mSelectedCountryInFilter.get(i) + "|";
					url += mSelectedCountryInFilter.get(mSelectedCountryInFilter.size() - 1);
				}
				
				if(mSelectedManufacturerInFilter != null && mSelectedManufacturerInFilter.size() > 0) {
					url += "&filter_manufacturer_id=";
					for(int i = 0; i < mSelectedManufacturerInFilter.size() - 1; i++)
						url += mSelectedManufacturerInFilter.get(i) + "|";
					url += mSelectedManufacturerInFilter.get(mSelectedManufacturerInFilter.size() - 1);
				}
				
				// The separator is percent-encoded, turning "3|7" into "3%7C7".
				filter_url = url.replace("|", "%7C");
				
				// Restarting at page 1 makes the filtered results replace the old list instead of
				// being appended.
				page_index = 1;
				if(CommonUtil.isNetworkAvailable(instance)) {
					new ProductListAsyncTask().execute(getProductListUrl());
				} else {
		        	CommonUtil.showNetworkWaringDialog(instance);
		        }
			}
		}
	}
	
	private String getProductListUrl() {
		// Fills the URL pattern in order with category id, limit, page and filter suffix, e.g.
		// "&limit=1000", "&page=2"; the argument order must match the pattern's placeholders.
		return String.format(HttpConstants.URL_PRODUCT_LIST,
				mCategoryId, "&limit=" + page_count, "&page=" + page_index, filter_url);
	}
	
	/**
	 * Binds each grid cell to the product at the same position in mProductList.
	 */
	private class LasyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public LasyAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}
		
		@Override
		public int getCount() {
			return mProductList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the product; callers needing the model read
			// mProductList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new cell is inflated and its child views looked up once; recycled cells get them
			// back from the tag.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_product, null);
				holder = new ViewHolder();
				holder.container = convertView.findViewById(R.id.layout_container);
				holder.img_avatar = (SSImageView)convertView.findViewById(R.id.img_avatar);
				holder.img_avatar.setSquared(true);
				holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
				holder.rating_bar = (RatingBar)convertView.findViewById(R.id.rating_bar);
				holder.txt_special = (TextView)convertView.findViewById(R.id.txt_special);
				holder.txt_price = (TextView)convertView.findViewById(R.id.txt_price);
				holder.txt_model = (TextView)convertView.findViewById(R.id.txt_model);
				holder.img_deliver_icon_1 = (ImageView)convertView.findViewById(R.id.img_delivery_icon_1);
				holder.img_deliver_icon_2 = (ImageView)convertView.findViewById(R.id.img_delivery_icon_2);
				
				FontUtil.setFont(holder.txt_title, FontUtil.RalewayRegular);
				FontUtil.setFont(holder.txt_special, FontUtil.RalewayBold);
				FontUtil.setFont(holder.txt_price, FontUtil.RalewayBold);
				FontUtil.setFont(holder.txt_title, FontUtil.RalewayRegular);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The click listener is set on every bind so a recycled cell acts on the product now
			// at its position.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dialog showing name and model with two buttons: btn_0 adds the product to
					// the cart and btn_1 opens its details.
					SSIconMessageDialog dialog = new SSIconMessageDialog(instance, SSIconMessageDialog.UNDIFINED_POS, SSIconMessageDialog.BACKGROUND.BLACK, true, mProductList.get(position).name + "\n" + mProductList.get(position).model, 
							new String[]{getString(R.string.Cart), getString(R.string.Details)});
					dialog.setButtonIcons(R.drawable.ic_action_cart_add, R.drawable.ic_action_detail);
					dialog.show();
					dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {
						@Override
						public void onButtonClick(int id) {
							final ProductModel product_data = mProductList.get(position);
							switch (id) {
							case R.id.btn_0:
								// The item is added at once when perishable is non-zero and
								// delivery_queue is at most 0, or when the delivery-limit dialog
								// was already shown this session. Otherwise that dialog is shown
								// first, the session flag is set so later adds skip it, and its
								// btn_add performs the same add.
								if((mProductList.get(position).perishable != 0 && mProductList.get(position).delivery_queue <= 0) || SessionManager.getInstance().getDlgShowed()) {
									CartProductModel cart_item = new CartProductModel();
									cart_item.parse(product_data);
									cart_item.quantity = 1;
									
									// A special below 1E-8 counts as none. With quantity 1, price
									// 5.00 and special 0 give a total of 5.00, and special 3.50
									// gives 3.50.
									if(cart_item.special < 1E-8)				// no special price
										cart_item.total = cart_item.price * cart_item.quantity;
									else
										cart_item.total = cart_item.special * cart_item.quantity;
									
									// Logged-in users' items go to the server cart through
									// CartFunctions; otherwise they are stored in the local cart
									// database.
									if(mSessionMgr.isLogged()) {				// online
										cartFunction.addItemToCart(cart_item, mSessionMgr.getCustomerId());
									} else {	// offline mode
										cart_dbm.addItem(cart_item);
									}
									
									// The banner slides in over 500 ms and, 2000 ms later, slides
									// out over 500 ms.
									AnimationUtil.downIn(500, txt_add_item);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											AnimationUtil.upOut(500, txt_add_item);
										}
									}, 2000);
								} else {
									SessionManager.getInstance().setDlgShowed(true);
									SSDeliveryLimitDialog delivery = new SSDeliveryLimitDialog(instance);
									delivery.show();
									delivery.setDeliveryDialogListener(new SSDeliveryLimitDialog.DeliveryDialogListener() {
										@Override
										public void onButtonClick(int id) {
											switch (id) {
											case R.id.btn_add:
												CartProductModel cart_item = new CartProductModel();
												cart_item.parse(product_data);
												cart_item.quantity = 1;
												
												if(cart_item.special < 1E-8)				// no special price
													cart_item.total = cart_item.price * cart_item.quantity;
												else
													cart_item.total = cart_item.special * cart_item.quantity;
												
												if(mSessionMgr.isLogged()) {				// online
													cartFunction.addItemToCart(cart_item, mSessionMgr.getCustomerId());
												} else {	// offline mode
													cart_dbm.addItem(cart_item);
												}
												
												AnimationUtil.downIn(500, txt_add_item);
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														AnimationUtil.upOut(500, txt_add_item);
													}
												}, 2000);
												break;
											default:
												break;
											}
										}
									});
								}
								break;
							case R.id.btn_1:
								// Details passes the whole product model to ProductDetailActivity.
								Intent intent = new Intent(instance, ProductDetailActivity.class);
								intent.putExtra("product", product_data);
								startActivity(intent);
								break;
							default:	// cancel
								break;
							}
						}
					});
				}
			});
			
			holder.img_avatar.showImage(mProductList.get(position).thumb_img);
			holder.txt_title.setText(mProductList.get(position).name);
			holder.rating_bar.setRating(mProductList.get(position).rating);
			
			// special arrives as text and is shown only when non-empty and at least 1E-8. For
			// example "12.50" shows "$12.50" and strikes through the price, while "0.00" hides it.
			String specialStr = mProductList.get(position).special;
			if(!TextUtils.isEmpty(specialStr) && !(Double.parseDouble(specialStr) < 1E-8)) {
				holder.txt_special.setVisibility(View.VISIBLE);
				holder.txt_special.setText("$" + mProductList.get(position).special);
				holder.txt_price.setText("$" + mProductList.get(position).price);
				holder.txt_price.setPaintFlags(holder.txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.txt_special.setVisibility(View.GONE);
				holder.txt_price.setText("$" + mProductList.get(position).price);
				// recycled cells may still carry the strike-through from a special price
				holder.txt_price.setPaintFlags(holder.txt_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			// With both flags, the grid shows two icons. When only one applies, the second icon is
			// hidden, and with neither a recycled cell drops the icons of its previous product.
			if(mProductList.get(position).perishable == 1 && mProductList.get(position).delivery_queue == 0) {
				holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
				holder.img_deliver_icon_2.setVisibility(View.VISIBLE);
				holder.img_deliver_icon_2.setImageResource(R.drawable.delivery_queue);
			} else if(mProductList.get(position).perishable == 1) {
				holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
				holder.img_deliver_icon_2.setVisibility(View.GONE);
			} else if(mProductList.get(position).delivery_queue == 0) {
				holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_queue);
				holder.img_deliver_icon_2.setVisibility(View.GONE);
			} else {
				holder.img_deliver_icon_1.setImageDrawable(null);
				holder.img_deliver_icon_2.setVisibility(View.GONE);
			}
				
			holder.txt_model.setText(mProductList.get(position).model);
			
			return convertView;
		}
		
		/**
		 * Child views of one cell, kept in the cell's tag so recycling skips the lookups.
		 */
		class ViewHolder {
			View container;
			SSImageView img_avatar;
			TextView txt_title;
			RatingBar rating_bar;
			TextView txt_special;
			TextView txt_price;
			TextView txt_model;
			ImageView img_deliver_icon_1;	// perishable or delivery queue icon
			ImageView img_deliver_icon_2;
		}
	}
	
    /**
     * Fetches one page of products and filter options, with a progress dialog on screen while it
     * runs.
     */
    public class ProductListAsyncTask extends AsyncTask<Object, Void, String> {
 		@Override
 		protected void onPreExecute() {
 			dlg_progress.show();
 			super.onPreExecute();
 		}
 		
		@Override
 		protected String doInBackground(Object... params) {
 			String url = String.valueOf(params[0]);
 			// A null result is treated in onPostExecute as a failed request.
 			return HttpApi.call(url, 4096, null, null);
 		}
 		
 		@Override
 		protected void onPostExecute(String result) {
 			// The progress dialog and the pull indicator are closed before checking the result, so
 			// they also close on failure.
 			dlg_progress.hide();
 			grid_product.onRefreshComplete();
 			// A failed request keeps the list shown and steps back to the page it was on.
 			if(result == null) {
 				if(page_index > 1) page_index--;
 				return;
 			}
 			
 			// Only page 1 clears the products, but the filter option lists are always replaced by
 			// the latest response.
 			if(page_index == 1) mProductList.clear();
 			mFilterCountryList.clear();
 			mFilterManufacturerList.clear();
 			
 			// Any parse error is only logged; products parsed before it stay in the list, and the
 			// adapter is still notified below.
 			try {
 				JSONArray ja; int i;
				JSONObject object = new JSONObject(result);
				
				// Without an "items" key nothing is added, so page 1 ends up empty and later pages
				// leave the list as it was.
				if(object.has("items")) {
					ja = object.getJSONArray("items");
					for(i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject)ja.get(i);
						ProductModel ppd = new ProductModel();
						ppd.parseInNormal(jo);
						mProductList.add(ppd);
					}
				}
				
				if(object.has("filter")) {
					JSONObject filter = object.getJSONObject("filter");
					if(filter.has("countries")) {
						ja = filter.getJSONArray("countries");
						for(i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject)ja.get(i);
							FilterCountryModel fcm = new FilterCountryModel();
							fcm.parse(jo);
							mFilterCountryList.add(fcm);
						}
					}
					
					if(filter.has("manufacturers")) {
						ja = filter.getJSONArray("manufacturers");
						for(i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject)ja.get(i);
							FilterManufacturerModel fmm = new FilterManufacturerModel();
							fmm.parse(jo);
							mFilterManufacturerList.add(fmm);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 			
			// Runs after both success and a parse error, so the grid always reflects what was
			// added.
			productAdapter.notifyDataSetChanged();
 		}
    }
	
}
