/*
 * Runs a product search screen. A query can come from intent extras, typed text, a picked
 * suggestion or speech recognition. Each search is sent to the search endpoint on a background
 * task, and each returned store is drawn as a header plus product cells appended to
 * layout_products. Typing starts a suggestion task that refills the shared mSuggestList and
 * attaches a new adapter over it. Tapping a product opens a dialog that either adds it to the cart
 * (server cart when logged in, local database otherwise) or opens its details.
 */
package com.jaldenex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.ScanShopApp;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.http.CartFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.CategoryModel;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.dialog.SSDeliveryLimitDialog;
import com.jaldenex.ui.dialog.SSIconMessageDialog;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.AnimationUtil;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;
import com.jaldenex.util.StringFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields such as atc_key, actionBar, img_back, dlg_progress, mSessionMgr and instance are not
 * declared here, so they come from the superclass and must be set up by its onCreate before this
 * one uses them.
 */
public class SearchActivity extends BaseRightMenuActivity {
	
	private LayoutInflater m_inflater;
	/**
	 * Starts true, but is overwritten from extras. It decides whether store headers are added and
	 * whether products go in one long row or in rows of mProductSizeInRow.
	 */
	private boolean m_isGlobalSearch = true;
	
	/**
	 * Row width for non-global results. For example, 7 products give rows of 3, 3 and 1.
	 */
	private static final int mProductSizeInRow = 3;
	private String mSearchQuery;
	/**
	 * Shared by the suggestion task, the suggestion adapter and the item-click handler. The click
	 * handler indexes it by drop-down position, so it must hold exactly what the drop-down shows.
	 */
	private ArrayList<String> mSuggestList = new ArrayList<String>();
	
	private LinearLayout layout_products;
	private CartDBManager cart_dbm;
	private CartFunctions cartFunction;
	/**
	 * Holds the one pending suggestion request. It is cancelled and nulled before a new one
	 * starts, and on the back image and the search key.
	 */
	private SearchAutoCompletedAsyncTask autoTask;
	private View txt_add_item;
	
	public final static int REQ_VOICE_RECOG = 340;
	
	/**
	 * A value of 0 means "not given", because Bundle.getInt returns 0 for a missing key. mStoreId
	 * only feeds the hint, while mSearchStoreId is what the search request sends as store_id.
	 */
	private int mMainCategoryId = 0;
	private int mStoreId = 0;
	private int mCategoryId = 0;
	private int mSearchStoreId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assigned first so that the listeners and tasks created below can use it as their
		// Context.
		instance = this;
		//======= init search toolbar=========================
		if(actionBar != null) {
			titlebar_txt_title.setText("");
			layout_title.setVisibility(View.GONE);
			layout_search.setVisibility(View.VISIBLE);
	    	
	    	// Clears the search instead of leaving the screen. The setText("") call itself fires
	    	// the TextWatcher, which starts a fresh suggestion request for the empty text.
	    	img_back.setOnClickListener( new OnClickListener() {
	    		public void onClick(View v) {
	    			if(autoTask != null) {
	    				autoTask.cancel(true);
	    				autoTask = null;
	    			}
		    		atc_key.setText("");
	    			if(atc_key.isPopupShowing()) {
	    				atc_key.dismissDropDown();	    				
					}	    			
	    			mSuggestList.clear();
	    		}
	    	});	  
	    	
			img_mic.setOnClickListener( new OnClickListener() {
				public void onClick(View v) {
					// Asks the platform recognizer for at most two free-form results. They come
					// back in onActivityResult under REQ_VOICE_RECOG.
					Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
							"voice.recognition.test");
					i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);
					startActivityForResult(i, REQ_VOICE_RECOG);
				}
			});	
	        
	        //============ list view=================
			m_inflater = (LayoutInflater) instance.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);		
		}
		
		Bundle extra = getIntent().getExtras();
		// If there are no extras at all, m_isGlobalSearch stays true. If extras exist but lack
		// is_global_search, getBoolean returns false and the screen switches to row layout.
		if(extra != null) {
			mMainCategoryId = getIntent().getExtras().getInt("main_category_id");
			mStoreId = getIntent().getExtras().getInt("store_id");
			mCategoryId = getIntent().getExtras().getInt("category_id");
			mSearchStoreId = getIntent().getExtras().getInt("search_store_id");
			m_isGlobalSearch = getIntent().getExtras().getBoolean("is_global_search");	
		}
		txt_add_item = findViewById(R.id.txt_add_item);
		/*
		 * Append the name of the category, store or main category to the search hint
		 * */
		String hintString = this.getString(R.string.Search);
		// The first non-zero id wins, in the order category, store, main category. For example,
		// category 0 and store 12 gives "Search - " plus the name of store 12. If the lookup
		// returns null, no suffix is added.
		if(mCategoryId != 0){
			CategoryModel category = AppGlobals.getCategoryModel(mCategoryId, AppGlobals.gCategoryList);
			if(category != null)
				hintString  += " - " + category.name ;
		} 
		else{
			if(mStoreId != 0){
				CategoryModel category = AppGlobals.getCategoryModel(mStoreId, AppGlobals.gCategoryList);
				if(category != null)
					hintString  +=" - " + category.name ;
				
			} else {	
				if(mMainCategoryId != 0){
					CategoryModel category = AppGlobals.getCategoryModel(mMainCategoryId, AppGlobals.gCategoryList);
					if(category != null)
						hintString  +=" - " + category.name ;
				}			
			}
		}
		atc_key.setHint(hintString);
		
		//----------- add edit text change event listener----------------------------------	
		atc_key.addTextChangedListener(new TextWatcher() {						
			@Override
			public void afterTextChanged(Editable s) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke cancels the previous request, so only the newest text can fill
				// the list. A cancelled AsyncTask does not run onPostExecute.
				if(autoTask != null) {
					autoTask.cancel(true);
					autoTask = null;
				}
				
				// isPerformingCompletion is true while the field is filled from a picked drop-down
				// item. Skipping that case avoids fetching suggestions for the chosen text. When
				// offline, a warning dialog is shown on each keystroke.
				if(!atc_key.isPerformingCompletion()){				
					if(CommonUtil.isNetworkAvailable(instance)) {							
						autoTask = new SearchAutoCompletedAsyncTask();
						autoTask.execute(s);
					} else {
						CommonUtil.showNetworkWaringDialog(instance);						
					}						
				}
			}
		});
		
		atc_key.setOnItemClickListener(new OnItemClickListener() {					
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Reads by position from mSuggestList, which relies on the suggestion adapter
				// serving items from that same list.
				mSearchQuery = mSuggestList.get(position);
				doSearch();
			}
		}); 
		
		atc_key.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean handled = false;
			    // Only the IME search action is handled. Any other action returns false so default
			    // handling goes on. The drop-down is only dismissed when a suggestion request was
			    // pending. The raw field text, even empty, becomes the query.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	
			    	if(autoTask != null) {
						autoTask.cancel(true);
						autoTask = null;
						
	    				if(atc_key.isPopupShowing())
		    				atc_key.dismissDropDown();	    				
					}	    				
			    	    	
			    	mSearchQuery = atc_key.getText().toString();        	                    	
			    	doSearch();
			    	handled = true;
			    }
			    return handled;
			}
		});
		
		//---------------set search result list ------------------------------------------
		layout_products = (LinearLayout) findViewById(R.id.layout_products);
		
		// The "query" extra may hold a single String or a String list. When it holds a list,
		// getStringExtra gives null, so the first list element is used instead.
		mSearchQuery = getIntent().getStringExtra("query");
		if(TextUtils.isEmpty(mSearchQuery)) {
			ArrayList<String> arr = getIntent().getStringArrayListExtra("query");
			
			if(arr != null) {				
				if(arr.size() > 0)
					mSearchQuery = arr.get(0);
				
				
			}
		}
		cart_dbm = new CartDBManager(this);
		cartFunction = new CartFunctions(getApplicationContext());
		
		// Starts a search at launch. setText also fires the TextWatcher, so a suggestion request
		// starts alongside it.
		if(!TextUtils.isEmpty(mSearchQuery)){
			atc_key.setText(mSearchQuery);
			doSearch();
		}
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_search;
	}
	
	//--------------------------- Show the store ---------------------------------
	private void showStore(String storeName, ArrayList<ProductModel> productList){
		
		View titleView = m_inflater.inflate (R.layout.cell_home_merchant_header, layout_products, false);
		TextView txt_title = (TextView) titleView.findViewById(R.id.txt_title);
		txt_title.setText(storeName);
		FontUtil.setFont(txt_title, FontUtil.RalewayBold);
		if(m_isGlobalSearch)
			layout_products.addView(titleView);	
		
		HorizontalScrollView horiView = new HorizontalScrollView(instance);
		horiView.setVerticalScrollBarEnabled(false);
		horiView.setHorizontalScrollBarEnabled(false);
		
		// Add Linearlayout to ScrollView
		LinearLayout container = new LinearLayout(instance);
		container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		horiView.addView(container);
		
		//============= add scrollView to the results layout in order to scroll products list
		layout_products.addView(horiView);
		
		showProductList(container, productList);	
	}
	
	/**
	 * Inflates one product cell, fills it from model, wires its tap dialog and appends it to
	 * container.
	 */
	private void showProduct(LinearLayout container, final ProductModel model){
		
		View productView = m_inflater.inflate (R.layout.cell_home_product, container, false);		
		SSImageView img_avatar = (SSImageView)productView.findViewById(R.id.img_avatar);
		TextView txt_title = (TextView)productView.findViewById(R.id.txt_title);
		RatingBar rating_bar = (RatingBar)productView.findViewById(R.id.rating_bar);
		TextView txt_special = (TextView)productView.findViewById(R.id.txt_special);
		TextView txt_price = (TextView)productView.findViewById(R.id.txt_price);
		TextView txt_model = (TextView)productView.findViewById(R.id.txt_model);	
		ImageView img_deliver_icon_1 = (ImageView)productView.findViewById(R.id.img_delivery_icon_1);
		ImageView img_deliver_icon_2 = (ImageView)productView.findViewById(R.id.img_delivery_icon_2);
		
		FontUtil.setFont(txt_title, FontUtil.RalewayRegular);
		FontUtil.setFont(txt_special, FontUtil.RalewayBold);
		FontUtil.setFont(txt_price, FontUtil.RalewayBold);
		FontUtil.setFont(txt_model, FontUtil.RalewayRegular);
		
		img_avatar.setSquared(true);
		img_avatar.showImage(model.thumb_img);		
		txt_title.setText(model.name);		
		rating_bar.setRating(model.rating);		
		
		// A special price shows only when it is non-empty and at least 1e-8. For example, "0.00"
		// hides it, while "4.99" shows "$4.99" and strikes through the regular price. A
		// non-numeric special makes parseDouble throw, and that ends rendering in the caller's
		// catch.
		if(!TextUtils.isEmpty(model.special) && !(Double.parseDouble(model.special) < 0.00000001)){					
			txt_special.setVisibility(View.VISIBLE);			
			txt_special.setText("$" + model.special);
			txt_price.setText("$" + model.price);
			txt_price.setPaintFlags(txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			txt_special.setVisibility(View.GONE);			
			txt_price.setText("$" + model.price);
		}		
		txt_model.setText(model.model);				
		
		// Perishable with queue 0 shows both icons. Perishable alone shows the perishable icon,
		// and queue 0 alone shows the queue icon. A non-perishable product with a non-zero queue
		// leaves both icons as the layout sets them.
		if(model.perishable == 1 && model.delivery_queue == 0){
			img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
			img_deliver_icon_2.setVisibility(View.VISIBLE);
			img_deliver_icon_2.setImageResource(R.drawable.delivery_queue);
		} else if(model.perishable == 1) {
			img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
			img_deliver_icon_2.setVisibility(View.GONE);
		} else if (model.delivery_queue == 0){
			img_deliver_icon_1.setImageResource(R.drawable.delivery_queue);
			img_deliver_icon_2.setVisibility(View.GONE);
		}
		productView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The switch below treats btn_0 as the add-to-cart action and btn_1 as the details
				// action.
				SSIconMessageDialog dialog = new SSIconMessageDialog(instance, SSIconMessageDialog.UNDIFINED_POS
						, SSIconMessageDialog.BACKGROUND.BLACK, true
						, model.name + "\n" + model.model
						, new String[]{getString(R.string.Cart), getString(R.string.Details)});
				dialog.setButtonIcons(R.drawable.ic_action_cart_add, R.drawable.ic_action_detail);
				dialog.show();
				dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {
					public void onButtonClick(int id) {
						
						switch(id){
						case R.id.btn_0:{
								// the delivery limit dialog is shown only the first time, afterwards items are added directly
								if((model.perishable == 0 || model.delivery_queue > 0)
										&&(SessionManager.getInstance().getDlgShowed() == false)){
									SessionManager.getInstance().setDlgShowed(true);
									SSDeliveryLimitDialog delivery = new SSDeliveryLimitDialog(instance);
									delivery.show();
									delivery.setDeliveryDialogListener(new SSDeliveryLimitDialog.DeliveryDialogListener() {										
										@Override
										public void onButtonClick(int id) { 
											switch (id) {
											case R.id.btn_add: {
												CartProductModel cart_item = new CartProductModel();
												cart_item.parse(model);
												cart_item.quantity = 1;
												
												// Uses the special price when it is at least 1e-8,
												// else the regular price, times the quantity of 1.
												// For example, price 10 and special 0 give total 10,
												// while special 8 gives 8.
												if(cart_item.special < 0.00000001){ 
													cart_item.total = cart_item.price * cart_item.quantity;
												} else {
													cart_item.total = cart_item.special * cart_item.quantity;
												}									
												
												// A logged-in user's item goes to the server cart
												// under their customer id. Otherwise it goes to the
												// local cart database.
												if(mSessionMgr.isLogged()) {
													cartFunction.addItemToCart(cart_item, mSessionMgr.getCustomerId());
												}
												else{
													cart_dbm.addItem(cart_item);
												}
												
												// Slides the confirmation banner in over 500 ms,
												// then slides it out after a 2000 ms delay.
												AnimationUtil.downIn(500, txt_add_item);
												new Handler().postDelayed(new Runnable() {
												    public void run() { AnimationUtil.upOut(500, txt_add_item); }
												}, 2000);
											}
												break;
											default:
												break;
											}										
										}
									});
								}
								else{
								CartProductModel cart_item = new CartProductModel();
								cart_item.parse(model);
								cart_item.quantity = 1;
								
								if(cart_item.special < 0.00000001){ 
									cart_item.total = cart_item.price * cart_item.quantity;
								} else {
									cart_item.total = cart_item.special * cart_item.quantity;
								}									
								
								if(mSessionMgr.isLogged()) {
									cartFunction.addItemToCart(cart_item, mSessionMgr.getCustomerId());
								}
								else{
									cart_dbm.addItem(cart_item);
								}
								
								AnimationUtil.downIn(500, txt_add_item);
								new Handler().postDelayed(new Runnable() {
								    public void run() { AnimationUtil.upOut(500, txt_add_item); }
								}, 2000);}

								}
								break;
							
						case R.id.btn_1:{
							Intent intent = new Intent(instance, ProductDetailActivity.class);
							// Passes the whole model under "product" for ProductDetailActivity to
							// read.
							intent.putExtra("product", model);
							startActivity(intent);
						}
						break;
						default:
							break;
						}   						
					}   					
				});			
			}
		});			
		container.addView(productView);
		
	}
	/**
	 * An empty list adds nothing. In global mode every product goes into one row. Otherwise
	 * products are chunked: with 5 products, i=0 fills a row of 3, and i=3 fills a row of 2
	 * because i+j=5 fails the bound check.
	 */
	private void showProductList(LinearLayout container, ArrayList<ProductModel> productList){
		
		if(productList.size() > 0){
			if(m_isGlobalSearch){//global search
				LinearLayout line_Layout_global = new LinearLayout(instance);

				for(int i = 0; i < productList.size(); i++){
					ProductModel model = productList.get(i);
					showProduct(line_Layout_global, model);
				}

				container.addView(line_Layout_global);
				
				return;
			}
			for(int i = 0; i < productList.size(); i += mProductSizeInRow) {
				LinearLayout line_Layout = new LinearLayout(instance);

				for(int j = 0; j < mProductSizeInRow; j++){
					if(i + j < productList.size()) {
						ProductModel model = productList.get(i + j);
						showProduct(line_Layout, model);
					}
				}
				container.addView(line_Layout);
			}
		}		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TextUtils.isEmpty(mSearchQuery);
	}
	
	@Override public void onBackPressed() {
		// A first back press closes an open suggestion drop-down, and only a later press leaves
		// the screen.
		if(atc_key.isPopupShowing())
			atc_key.dismissDropDown();
		else
			super.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Joins at most the first two results with spaces, then trims. For example, ["red
        // apples","red apple"] becomes "red apples red apple". An empty join starts no search.
        if(requestCode == REQ_VOICE_RECOG && resultCode == Activity.RESULT_OK) {
			if(data != null) {				
				
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);				
				String allKeys = "";
				
				for(int i = 0; i < (results.size() > 2? 2: results.size()); i++) {
					allKeys += results.get(i) + " ";
				}
				allKeys = allKeys.trim();
				if(!TextUtils.isEmpty(allKeys)) {
					mSearchQuery = allKeys;
					atc_key.setText(mSearchQuery);
					doSearch();
				}
								
			}
		}
    }
	
	/**
	 * Clears the old results before starting the task, so each search replaces them. When offline,
	 * the old results stay and a warning dialog is shown.
	 */
	private void doSearch(){
		if(CommonUtil.isNetworkAvailable(instance)){
			LinearLayout contentView = (LinearLayout)findViewById(R.id.layout_products);
			contentView.removeAllViews();
			
			new SearchAsyncTask().execute();	 		
		}
		else{
        	CommonUtil.showNetworkWaringDialog(instance);
		}
	}
	
	//====================== Adapter for Search result products ==============================
	
	private class LasyAdapter extends BaseAdapter{

		private LayoutInflater Inflater;		
		private ArrayList<ProductModel> mdata;
		
		public LasyAdapter(Context ctx, ArrayList<ProductModel> data) {
			// Falls back to the application context when ctx is null.
			Inflater = LayoutInflater.from(ctx == null?ScanShopApp.getContext():ctx);
			mdata = data;
		}
		
		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			View container;
			SSImageView img_avatar;
			TextView txt_title;
			RatingBar rating_bar;
			TextView txt_special;
			TextView txt_price;
			TextView txt_model;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Inflating and view lookup happen only for a new cell. A recycled cell reuses the
			// holder from its tag, and its click listener is replaced on each bind so that it
			// captures the current position.
			if(convertView == null){	
				
				convertView = Inflater.inflate(R.layout.cell_product, null);
				holder = new ViewHolder();
				holder.container = convertView.findViewById(R.id.layout_container);
				
				holder.img_avatar = (SSImageView)convertView.findViewById(R.id.img_avatar);
				holder.img_avatar.setSquared(true);
				
				holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
				holder.rating_bar = (RatingBar)convertView.findViewById(R.id.rating_bar);
				holder.txt_special = (TextView)convertView.findViewById(R.id.txt_special);
				holder.txt_price = (TextView)convertView.findViewById(R.id.txt_price);
				holder.txt_model = (TextView)convertView.findViewById(R.id.txt_model);				
				
				FontUtil.setFont(holder.txt_title, FontUtil.RalewayRegular);
				FontUtil.setFont(holder.txt_special, FontUtil.RalewayBold);
				FontUtil.setFont(holder.txt_price, FontUtil.RalewayBold);
				FontUtil.setFont(holder.txt_model, FontUtil.RalewayRegular);
				
				convertView.setTag(holder);				
			} else {				
				holder = (ViewHolder) convertView.getTag();				
			}			
			
			holder.container.setOnClickListener(new OnClickListener() {				
				
				@Override
				public void onClick(View v) {
					
					SSIconMessageDialog dialog = new SSIconMessageDialog(instance, SSIconMessageDialog.UNDIFINED_POS
							, SSIconMessageDialog.BACKGROUND.BLACK
							, mdata.get(position).name
							, new String[]{getString(R.string.Cart), getString(R.string.Details)});
					dialog.setButtonIcons(R.drawable.ic_action_cart_add, R.drawable.ic_action_detail);
					dialog.show();
					dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {
						
						@Override
						public void onButtonClick(int id) {
							
							final ProductModel product_data = mdata.get(position); 
									
							switch(id){
							
							case R.id.btn_0:{
									CartProductModel cart_item = new CartProductModel();
									cart_item.parse(product_data);								
									
									if(mSessionMgr.isLogged()) {
										cartFunction.addItemToCart(cart_item, mSessionMgr.getCustomerId());
									}
									else{
										cart_dbm.addItem(cart_item);
									}							
									
									AnimationUtil.downIn(500, txt_add_item);
									new Handler().postDelayed(new Runnable() {
									    public void run() { AnimationUtil.upOut(500, txt_add_item); }
									}, 2000);
								}
								break;
							
							case R.id.btn_1:{
								Intent intent = new Intent(instance, ProductDetailActivity.class);
								intent.putExtra("product", product_data);
								startActivity(intent);
							}
							break;
							default:
								break;
							}
						}
					});
				}
			});			
			
			holder.img_avatar.showImage(mdata.get(position).thumb_img);					
			
			holder.txt_title.setText(mdata.get(position).name);
			holder.rating_bar.setRating(mdata.get(position).rating);
			
			String specialStr = mdata.get(position).special;			
			
			if(!TextUtils.isEmpty(specialStr) && !(Double.parseDouble(specialStr) < 0.00000001d)){
				holder.txt_special.setVisibility(View.VISIBLE);
				
				holder.txt_special.setText("$" + mdata.get(position).special);
				holder.txt_price.setText("$" + mdata.get(position).price);
				holder.txt_price.setPaintFlags(holder.txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.txt_special.setVisibility(View.GONE);
				
				holder.txt_price.setText("$" + mdata.get(position).price);
			}
			holder.txt_model.setText(mdata.get(position).model);
			
			return convertView;
		}
		
	}
	
	//================= Search Auto Complete Suggestion Adapter================================
	
	private class LasySuggestionAdapter extends ArrayAdapter<String> implements Filterable{
		
		private LayoutInflater mInflater;
		
		public LasySuggestionAdapter(Context context, int resource) {
			super(context, resource);
			
			mInflater = LayoutInflater.from(context);
			 
		}
		
		@Override
		public int getCount() {
			return mSuggestList.size();
		}
		@Override
		public String getItem(int position) {
			
			return mSuggestList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder{
			TextView txt_name;	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.cell_search_suggestion, null);
				holder = new ViewHolder();
				holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
				FontUtil.setFont(holder.txt_name, FontUtil.RalewayRegular);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			holder.txt_name.setText(mSuggestList.get(position));		
			return convertView;
		}
		
		@Override
		public Filter getFilter() {			
			// Makes a new StringFilter over the shared list on each call.
			return new StringFilter(this, mSuggestList);
		}
	}
	
	//============================ Async Task for SearchActivity=============================
	public class SearchAsyncTask extends AsyncTask<Object, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dlg_progress.show();
		}
		
		@Override
		protected String doInBackground(Object... params) {
		
			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			// filter_name is always sent. The two ids are added only when they are non-zero.
			pa.add(new BasicNameValuePair("filter_name" , mSearchQuery));
			
			if(mMainCategoryId != 0){
				pa.add(new BasicNameValuePair("main_category_id", mMainCategoryId + ""));
			}
			if(mSearchStoreId != 0){
				pa.add(new BasicNameValuePair("store_id", mSearchStoreId + ""));
			}
			return HttpApi.call(HttpConstants.URL_SEARCH, 4096, pa, null);				
			
		}		
		
		@Override
		protected void onPostExecute(String result) {
			
			dlg_progress.hide();
			
			try {
				// A null response renders nothing, so the results area stays empty after doSearch
				// cleared it.
				if(result == null)
					return;
				
				// Expects an array of stores, each with a "name" and a "products" object holding
				// "items". items is re-parsed from its string form, which accepts either a JSON
				// array or a string that holds one.
				JSONArray ja = new JSONArray(result);
				
				for(int i = 0; i < ja.length(); i++){
					
					JSONObject jo = (JSONObject) ja.get(i);
					
					ArrayList<ProductModel> list = new ArrayList<ProductModel>();
					String store_name = jo.getString("name");
					
					JSONObject products = jo.getJSONObject("products");
					JSONArray items = new JSONArray(products.get("items").toString());
					
					for(int j = 0; j < items.length(); j++){
						
						JSONObject item = (JSONObject)items.get(j);
						
						final ProductModel ppd = new ProductModel();
						
						// ========================== Parsing JSON ==========================
						ppd.parseInNormal(item);
						
						list.add(ppd);						
					}
					showStore(store_name, list);
				}
				
			} catch (Exception e) {
				// A parse error stops the loop, and stores already drawn stay on screen.
				e.printStackTrace();
			}
			
		}
	}
	
	//============================ Async Task for SearchAutoCompletedAsyncTask=============================
	public class SearchAutoCompletedAsyncTask extends AsyncTask<Object, Void, ArrayList<String> >{
		
		@Override
		protected ArrayList<String> doInBackground(Object... params) {
			
			ArrayList<String> list = new ArrayList<String>();
			// params[0] is the CharSequence passed by the TextWatcher, converted to a String here.
			String key = String.valueOf(params[0]);
			
			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new BasicNameValuePair("qfull", key));
			pa.add(new BasicNameValuePair("q", key));
			pa.add(new BasicNameValuePair("multiple", "true"));
			
			String response = HttpApi.call(HttpConstants.URL_SEARCH_SUGGESTION, 4097, pa, null);
			
			if(response == null)
				return list;
			
			try {
				
				JSONArray array = new JSONArray(response);
				
				if(array.length() > 0){
					
					// Each element must be an array of at least two strings. Only the second is
					// kept, and empty ones are skipped. For example, [["a","apple"],["b",""]]
					// yields ["apple"].
					for(int i = 0; i < array.length(); i++){
						JSONArray subArray = (JSONArray)array.get(i);
						
						String[] temp = new String[2]; 
						
						temp[0] = subArray.getString(0);
						temp[1] = subArray.getString(1);
						
						if(!TextUtils.isEmpty(temp[1]))
							list.add(temp[1]);
					}
				}
				
				
			} catch (Exception e) {
				// On a parse error, suggestions collected so far are still returned.
				e.printStackTrace();
			}
			
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {			
			// This runs on the UI thread and only for a task that was not cancelled, so a stale
			// request never replaces the list.
			super.onPostExecute(result);
			
			mSuggestList.clear();
			mSuggestList.addAll(result);
			
			LasySuggestionAdapter suggestionAdapter = new LasySuggestionAdapter(instance, R.layout.cell_search_suggestion);				
			atc_key.setAdapter(suggestionAdapter);
			
			// The drop-down is opened here only for two or more suggestions, so a single
			// suggestion does not pop it up.
			if(mSuggestList.size() > 1)
				atc_key.showDropDown();		
		}
	}
	
	public final class ViewHolder{
        public ImageView img;
        public TextView title;
        public TextView price;
        public TextView model;        
	}

}
