/*
 * Home screen that, on every resume with a network, fetches one JSON document and builds a banner
 * pager plus one horizontal product row per customer list. The home task clears the product area
 * and collects the banner image paths. For each list it adds a header and a row through showStore
 * and showProduct, then rebuilds the pager adapter in showImage. Tapping a product offers two
 * actions: add it to the cart (on the server when signed in, in the local database otherwise) or
 * open its detail screen. The pending task is cancelled in onPause.
 */
package com.jaldenex.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaldenex.AppConstant;
import com.jaldenex.R;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.http.CartFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.ApiKeyModel;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.ListData;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.activity.ProductDetailActivity;
import com.jaldenex.ui.dialog.SSDeliveryLimitDialog;
import com.jaldenex.ui.dialog.SSIconMessageDialog;
import com.jaldenex.ui.view.CustomDurationViewPager;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.AnimationUtil;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MainHomeFragment extends BaseFragment{
	
	public static MainHomeFragment newInstance() {
		MainHomeFragment fragment = new MainHomeFragment();
		return fragment;
	}
	
	private FragmentStatePagerAdapter adapter;
	private CustomDurationViewPager pager;
	private CirclePageIndicator indicator;
    /**
     * One banner fragment per image path, rebuilt by showImage; the pager adapter reads its pages
     * straight from this list.
     */
    private ArrayList<BannerFragment> mBannerFragmentList = new ArrayList<BannerFragment>();
    /**
     * Image paths from the latest home response; cleared only when a non-null response arrives.
     */
    private ArrayList<String> mImagePathArray = new ArrayList<String>();
	private LinearLayout layout_products;
	private CartDBManager cart_dbm;
	private View txt_add_item;
	private CartFunctions cartFunction;
	private HomeAsyncTask homeTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Each resume issues a fresh request, and the new task replaces the field that onPause
		// cancels.
		if (CommonUtil.isNetworkAvailable(getActivity())) {
			homeTask = new HomeAsyncTask();
			homeTask.execute();
		} else 
			CommonUtil.showNetworkWaringDialog(getActivity());
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume fetches again; a result arriving once the screen is left has no screen to fill.
		if (homeTask != null)
			homeTask.cancel(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.fragment_main_home, null);
		txt_add_item = mView.findViewById(R.id.txt_add_item);
		// move the "item added" notice just above its parent once it has been measured
		txt_add_item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				txt_add_item.layout(0, -txt_add_item.getHeight(), txt_add_item.getWidth(), 0);
				// Removed after the first pass so later layouts don't move the notice again.
				txt_add_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screen_width = displaymetrics.widthPixels;
		// Height follows the screen width by a fixed ratio and is truncated to an int; if the
		// ratio were 2, a 1080-pixel-wide screen would give 540.
		int image_height = (int)(screen_width / AppConstant.IMAGE_RATIO);
		
		pager = (CustomDurationViewPager) mView.findViewById(R.id.pager); 
		ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.width = screen_width;
        params.height = image_height;
        pager.setLayoutParams(params);
        pager.setScrollDurationFactor(2);
		indicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		layout_products = (LinearLayout) mView.findViewById(R.id.layout_products);
		// The local cart store is used when no user is signed in; otherwise CartFunctions, built
		// on the application context, adds the item with the customer id.
		cart_dbm = new CartDBManager(getActivity());
	    cartFunction = new CartFunctions(getActivity().getApplicationContext()); 
		
		return mView;
	}
	
	private void showImage() {
		// With no paths, for example when parsing failed right after the list was cleared, the
		// pager and its dots are hidden.
		if (mImagePathArray.size() > 0) {
			mBannerFragmentList.clear();
			for (int i = 0; i < mImagePathArray.size(); i++) {
				BannerFragment frag = new BannerFragment();
				frag.setImagePath(mImagePathArray.get(i));
				mBannerFragmentList.add(frag);
			}
			
			// A new adapter over the rebuilt list is set on every refresh; the child fragment
			// manager ties the banner pages to this fragment. The indicator shows a dot per page.
			adapter = new LasyAdapter(getChildFragmentManager());
			pager.setAdapter(adapter);
			indicator.setViewPager(pager);
			pager.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
		}
		else {
			pager.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pager adapter backed directly by mBannerFragmentList; restoreState is overridden empty, so
	 * no saved page state is restored into a new adapter.
	 */
	class LasyAdapter extends FragmentStatePagerAdapter {
		
		public LasyAdapter(FragmentManager fm) {
			super(fm);
		}
				
		/**
		 * Returns the prebuilt fragment at that index instead of creating one.
		 */
		public Fragment getItem(int position) {			
			return mBannerFragmentList.get(position);
		}
		
		public CharSequence getPageTitle(int position)
	    {
	        return super.getPageTitle(position);
	    }
		
		public int getCount() {
			return mBannerFragmentList.size();
		}
		
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
	
	class HomeAsyncTask extends AsyncTask<Object, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected String doInBackground(Object... args) {			
			// No parameters are sent; on a null result the rows are already cleared but showImage
			// is not called, so the earlier banners stay.
			return HttpApi.call(HttpConstants.URL_HOME, 4096, null, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);		
			// Rows are cleared and the area is made visible before parsing, so a refresh never
			// duplicates lists and resets a previous network-hidden state.
			layout_products.removeAllViews();
			layout_products.setVisibility(View.VISIBLE);
			dlg_progress.hide();
			
			if (result != null) {// request succeeded
				mImagePathArray.clear();
				try {
					JSONObject json = new JSONObject(result);
					
					// Read with getString and parsed again, which accepts either a nested object
					// or one encoded as a string.
					JSONObject banner = new JSONObject(json.getString("banners"));
					JSONArray image = new JSONArray(banner.getString("android"));	//'android' key name to json string
					for (int i = 0; i < image.length(); i++)
						mImagePathArray.add(image.getString(i));
					
					JSONArray lists = new JSONArray(json.getString("lists"));
					for (int i = 0; i < lists.length(); i++) {
						// Each entry must be an object with these keys; a missing key throws, and
						// the catch ends parsing, leaving lists already drawn on screen and
						// skipping model.parse.
						JSONObject jo = (JSONObject) lists.get(i);
						ListData listItem = new ListData();
						ArrayList<ProductModel> productList = new ArrayList<ProductModel>();
						
						listItem.customer_list_id = jo.getInt("customer_list_id");
						listItem.customer_id = jo.getInt("customer_id");
						listItem.name = jo.getString("name");
						
						JSONArray products = new JSONArray(jo.getString("products"));
						for (int j = 0; j < products.length(); j++) {
							JSONObject product_obj = (JSONObject) products.get(j);
							ProductModel product = new ProductModel();
							product.parseInNormal(product_obj);
							productList.add(product);						
						}
						// Each list is drawn as soon as it is parsed, so the rows appear in
						// response order.
						showStore(listItem, productList);
					}
					
					ApiKeyModel model = new ApiKeyModel();
					model.parse(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing threw, using whatever paths were collected before the
				// failure.
				showImage();
			}
		}
	}
	
	private void showStore(ListData storeList, ArrayList<ProductModel> productList) {
		// If the network is gone when a list is rendered, the whole product area is hidden (with
		// one warning) until the next refresh, and that row is not added.
		if (!CommonUtil.isNetworkAvailable(getActivity())) {
			if (layout_products.getVisibility() == View.VISIBLE)
				CommonUtil.showNetworkWaringDialog(getActivity());
			layout_products.setVisibility(View.GONE);
		} else {
		
		// header
		View titleView = mInflater.inflate(R.layout.cell_home_merchant_header, layout_products, false);
		TextView txt_title = (TextView)titleView.findViewById(R.id.txt_title);
		txt_title.setText(storeList.name);
		FontUtil.setFont(txt_title, FontUtil.RalewayBold);
		layout_products.addView(titleView);
		
		HorizontalScrollView horiView = new HorizontalScrollView(getActivity());
		horiView.setVerticalScrollBarEnabled(false);
		horiView.setHorizontalScrollBarEnabled(false);
		LinearLayout container = new LinearLayout(getActivity());
		// The wrap-content container lets the row grow wider than the screen, so the scroll view
		// can scroll it.
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        horiView.addView(container);
        layout_products.addView(horiView);
        
		showProduct(container, productList);
		}
	}
	
	private void showProduct(LinearLayout container, ArrayList<ProductModel> productList) {
		if (productList.size() > 0) {
			for (int i  = 0 ; i < productList.size() ; i++) {
				final ProductModel model = productList.get(i);
				View productView = mInflater.inflate(R.layout.cell_home_product, container, false);
				SSImageView img_avatar = (SSImageView) productView.findViewById(R.id.img_avatar);
				ImageView img_deliver_icon_1 = (ImageView) productView.findViewById(R.id.img_delivery_icon_1);
				ImageView img_deliver_icon_2 = (ImageView) productView.findViewById(R.id.img_delivery_icon_2);
				TextView txt_title = (TextView) productView.findViewById(R.id.txt_title);
				RatingBar rating_bar = (RatingBar) productView.findViewById(R.id.rating_bar);
				TextView txt_special = (TextView) productView.findViewById(R.id.txt_special);
				TextView txt_price = (TextView) productView.findViewById(R.id.txt_price);
				TextView txt_model = (TextView) productView.findViewById(R.id.txt_model);
				
				FontUtil.setFont(txt_title, FontUtil.RalewayRegular);
				FontUtil.setFont(txt_special, FontUtil.RalewayBold);
				FontUtil.setFont(txt_price, FontUtil.RalewayBold);
				FontUtil.setFont(txt_model, FontUtil.RalewayRegular);

				img_avatar.showImage(model.big_img);
				txt_title.setText(model.name);
				rating_bar.setRating(model.rating);
				// A special price shows only when non-empty and at least 1e-8: "0.00" hides it,
				// while "4.99" shows $4.99 and strikes through the regular price. A non-numeric
				// string throws here, which ends the home task's parse.
				if (!TextUtils.isEmpty(model.special) && !(Double.parseDouble(model.special) < 1e-8)) {
					txt_special.setVisibility(View.VISIBLE);
					txt_special.setText("$" + model.special);
					txt_price.setText("$" + model.price);
					txt_price.setPaintFlags(txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					txt_special.setVisibility(View.GONE);
					txt_price.setText("$" + model.price);
				}
				txt_model.setText(model.model);
				
				// Perishable with delivery_queue 0 shows both icons, and the other matches show
				// one; when no branch matches, both icon views keep their layout defaults.
				if (model.perishable == 1 && model.delivery_queue == 0) {
					img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
					img_deliver_icon_2.setVisibility(View.VISIBLE);
					img_deliver_icon_2.setImageResource(R.drawable.delivery_queue);
				} else if (model.perishable == 1) {
					img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
					img_deliver_icon_2.setVisibility(View.GONE);
				} else if (model.delivery_queue == 0) {
					img_deliver_icon_1.setImageResource(R.drawable.delivery_queue);
					img_deliver_icon_2.setVisibility(View.GONE);
				}
				
				
				productView.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						String message = new StringBuilder().append(model.name).append('\n').append(model.model).toString();
						// Button labels are given in the order Cart, Details.
						SSIconMessageDialog dialog = new SSIconMessageDialog(getActivity(), SSIconMessageDialog.UNDIFINED_POS, SSIconMessageDialog.BACKGROUND.BLACK, true, message, new String[]{getString(R.string.Cart), getString(R.string.Details)});
						dialog.setButtonIcons(R.drawable.ic_action_cart_add, R.drawable.ic_action_detail);
						dialog.show();
						dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {
							@Override
							public void onButtonClick(int id) {
								switch (id) {
								case R.id.btn_0: //Cart
									// The delivery-limit dialog appears for non-perishable items
									// or items with a positive delivery queue, and only while the
									// session flag is false. The flag is set before the dialog
									// shows, so later adds skip it even if this dialog closes
									// without adding.
									if ((model.perishable == 0 || model.delivery_queue > 0) && !(SessionManager.getInstance().getDlgShowed())) {
										SessionManager.getInstance().setDlgShowed(true);
										
										final SSDeliveryLimitDialog delivery_dialog = new SSDeliveryLimitDialog(getActivity());
										delivery_dialog.show();
										delivery_dialog.setDeliveryDialogListener(new SSDeliveryLimitDialog.DeliveryDialogListener() {
											@Override
											public void onButtonClick(int id) {
												switch (id) {
												// Only btn_add adds the item; any other button
												// leaves the cart unchanged.
												case R.id.btn_add:
													CartProductModel cart_item = new CartProductModel();
													cart_item.parse(model);
													cart_item.quantity = 1;
													// Quantity is 1, and the total uses the special
													// price when it is at least 1e-8, else the regular
													// price; for example, price 5.00 with special 3.50
													// gives 3.50.
													if (cart_item.special < 0.00000001d)
														cart_item.total = cart_item.price * cart_item.quantity;
													else
														cart_item.total = cart_item.special * cart_item.quantity;
													
													if (mSessionMgr.isLogged())
														cartFunction.addItemToCart(cart_item, mSessionMgr.getCustomerId());
													else
														cart_dbm.addItem(cart_item);
													
													// The notice slides in over 500 ms and slides out
													// 2000 ms later through a Handler created on the UI
													// thread.
													AnimationUtil.downIn(500, txt_add_item);
													
													new Handler().postDelayed( new Runnable() {
														@Override
														public void run() {
															AnimationUtil.upOut(500, txt_add_item);
														}     
													},2000);
													break;
												}
											}
										});
										
										
									} else {								
										// Same add steps as in the delivery dialog, run at once
										// without asking.
										CartProductModel cart_item = new CartProductModel();
										cart_item.parse(model);
										cart_item.quantity = 1;
										if (cart_item.special < 0.00000001d)
											cart_item.total = cart_item.price * cart_item.quantity;
										else
											cart_item.total = cart_item.special * cart_item.quantity;
										
										if (mSessionMgr.isLogged())
											cartFunction.addItemToCart(cart_item, mSessionMgr.getCustomerId());
										else
											cart_dbm.addItem(cart_item);
											
										AnimationUtil.downIn(500, txt_add_item);
										
										new Handler().postDelayed( new Runnable() {
											@Override
											public void run() {
												AnimationUtil.upOut(500, txt_add_item);
											}     
										},2000);
									}	
									break;
								case R.id.btn_1: //Product Detail
									Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
									// The whole product model goes into the intent as an extra, so
									// ProductModel must be Serializable or Parcelable.
									intent.putExtra("product", model);						
									startActivity(intent);								
									break;
								}
							}
						});

					}
				});					
				container.addView(productView);
			}
		}
	}
}
