/*
 * Base activity that gives its subclasses a right-hand slide-out shopping cart panel next to their
 * own layout. Opening the right menu starts a chain: StoresAsyncTask loads the store list, and
 * then the cart is read from the server for a logged-in user or from the local CartDBManager for a
 * guest. showCartData then groups the items by store behind a spinner. allCartListData holds all
 * loaded cart items, while cartListData holds only the items of the store chosen in the spinner
 * and backs the list adapter. The row listeners write each change to the server or the database,
 * then to both lists, and then redraw the panel, and closing the menu resets the panel to its
 * empty look.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.jaldenex.AppConstant;
import com.jaldenex.R;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.http.CartFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.ProductModel;
import com.jaldenex.model.StoreModel;
import com.jaldenex.ui.dialog.SSInputDialog;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.view.NumberPicker;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.ui.view.SimpleSpinner;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;
import com.jaldenex.util.MyMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.tangke.slidemenu.SlideMenu;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseRightMenuActivity extends BaseActivity implements SlideMenu.OnSlideStateChangeListener {

	/**
	 * Supplies the layout set in onCreate. It must contain a SlideMenu with id slideMenu, because
	 * initMenu looks that view up and inflates the cart panel into it.
	 */
	protected abstract int getLayoutResourceId();
	/**
	 * Spinner index of the store the user last picked. Because it is static, it outlives one
	 * activity instance and is shared by every subclass. While it equals NO_SPN_MERCHANT_SELECTED,
	 * showCartData picks the store of the last cart item instead.
	 */
	public static int selected_store=AppConstant.NO_SPN_MERCHANT_SELECTED;
	// /////////////////////////////////////////////////////
	public SlideMenu mSlideMenu;
	/**
	 * Bundle keys for the slide offset and slide state, written in onSaveInstanceState and read
	 * back in onRestoreInstanceState.
	 */
	public static final String OFFSET_PERCENT = "OffsetPercent";
	public static final String SLIDE_STATE = "SlideState";
	public float mOffsetPercent;
	public int mSlideState;
	private CartItemListBaseAdapter adapter;
	/**
	 * Items of the currently selected store only; the adapter, checkout and the running total all
	 * read this list.
	 */
	private List<CartProductModel> cartListData = new ArrayList<CartProductModel>();
	/**
	 * Cart items across all stores, as loaded from the server or from the local database.
	 */
	private List<CartProductModel> allCartListData = new ArrayList<CartProductModel>();
	/**
	 * Sum of the item totals in cartListData, recomputed by showCouponAndtotal.
	 */
	private double cartTotal = 0;
	private View layout_merchant;
	private SimpleSpinner spn_merchant;
	private ListView lst_cart;
	private View layout_empty;
	private TextView txt_total;
	private View layout_sub_total;
	private View layout_promo_code;
	private TextView txt_promo;
	private ShowcaseView showCaseView;
	private View btn_checkout;
	private View layout_progress;

	/**
	 * Stores returned by StoresAsyncTask; this is set before any cart is shown.
	 */
	private List<StoreModel> allStoresListData;
	/**
	 * Subset of allStoresListData that has at least one cart item, kept in the same order. Spinner
	 * positions index into this list, and it stays null until showCartData first runs.
	 */
	private List<StoreModel> currentStoreListData;

	private CartDBManager cartDBM;
	private CartFunctions cartFunction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listeners and tasks below use instance as the context for dialogs and intents, so it
		// is set before the menu is built.
		instance = this;
		setContentView(getLayoutResourceId());
		initMenu();
	}

	protected void initMenu() {
		// The cart panel layout is inflated straight into the SlideMenu. That is why later
		// lookups, such as the one for the progress view, go through getSecondaryMenu.
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		getLayoutInflater().inflate(R.layout.slidemenu_main_right, mSlideMenu,
				true);
		mSlideMenu.setSlideMode(1);
		mSlideMenu.setOnSlideStateChangeListener(this);

		// The cart icon opens or closes the panel, and it is only wired when the base class has an
		// action bar.
		if (actionBar != null) {
			img_cart.setVisibility(View.VISIBLE);
			img_cart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSlideMenu.isOpen()) {
						mSlideMenu.close(true);
					} else {
						mSlideMenu.open(true, true);
					}

				}
			});
		}
		
		layout_merchant = findViewById(R.id.layout_merchant);
		layout_merchant.setVisibility(View.GONE);
		spn_merchant = (SimpleSpinner) findViewById(R.id.spn_merchant);
		lst_cart = (ListView) findViewById(R.id.lst_cart);
		// Tapping a cart row opens its product details. The product is built from the cart item,
		// and its description is blanked before it goes into the intent.
		lst_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent intent=new Intent(instance, ProductDetailActivity.class);
				ProductModel product=new ProductModel();
				product.parse(cartListData.get(position));
				product.description="";
				intent.putExtra("product", product);
				startActivity(intent);
			}
		});
		layout_empty = findViewById(R.id.layout_empty);
		txt_total = (TextView) findViewById(R.id.txt_total);
		layout_promo_code = findViewById(R.id.layout_promo_code);
		layout_sub_total = findViewById(R.id.layout_sub_total);
		txt_promo = (TextView) findViewById(R.id.txt_promo);
		// The promo field opens an input dialog. The code entered there is checked on the server
		// together with the customer's email, but only when a network is available.
		txt_promo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SSInputDialog dialog = new SSInputDialog(instance,R.string.msg_enter_promotinal);
				dialog.show();
				dialog.setInputDilogListener(new SSInputDialog.InputDilogListener() {
					@Override
					public void onButtonClick(String text) {
						if (CommonUtil.isNetworkAvailable(instance)) {
							String email = mSessionMgr.getCustomerEmail();
							new CouponValidationAsyncTask(email, text).execute(HttpConstants.URL_COUPON_VALIDATION);
						} else {
							CommonUtil.showNetworkWaringDialog(instance);
						}
					}
				});
			}
		});
		btn_checkout = findViewById(R.id.btn_checkout);
		// Checkout needs a logged-in user, a non-empty list for the selected store and a loaded
		// store list; otherwise it shows a toast, a network warning or the sign-in page. The store
		// id comes from the spinner position, which indexes currentStoreListData.
		btn_checkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSessionMgr.isLogged()){
				if( cartListData.size() == 0){
					Toast.makeText(instance, R.string.empty_shopping_cart, Toast.LENGTH_LONG).show();	
				}else if(currentStoreListData.size() == 0){
					CommonUtil.showNetworkWaringDialog(instance);
				}else{
				Intent intent = new Intent(instance, CheckoutActivity.class);
				intent.putExtra("cartTotal", MyMath.doubleFormat(cartTotal));
				intent.putExtra("cartListData", (Serializable)cartListData);
				intent.putExtra("coupon", mSessionMgr.getCouponCode());
				intent.putExtra("store_id",currentStoreListData.get(spn_merchant.getSelection()).store_id);
				startActivity(intent);
				}
				}else{
					gotoSignInPage();	
				}
			}
		});
		// initLayout runs before the cart helpers exist, so the panel starts in its empty state.
		initLayout();
		cartFunction = new CartFunctions(this);
		cartDBM = new CartDBManager(this);
		
		FontUtil.setFont(findViewById(R.id.txt_empty), FontUtil.RalewayRegular);
		FontUtil.setFont(findViewById(R.id.txt_promo_code), FontUtil.RalewayRegular);
		FontUtil.setFont(txt_promo, FontUtil.RalewayRegular);
		FontUtil.setFont(findViewById(R.id.btn_checkout), FontUtil.RalewayBold);
		FontUtil.setFont(txt_total, FontUtil.RalewayBold);
	}
	
	/**
	 * Hides the spinner, list, promo and subtotal rows, then shows the empty message, a zero total
	 * and no progress view. It runs at start and whenever the menu closes.
	 */
	private void initLayout(){
		layout_merchant.setVisibility(View.GONE);
		lst_cart.setVisibility(View.GONE);
		layout_promo_code.setVisibility(View.GONE);
		layout_sub_total.setVisibility(View.GONE);
		
		layout_empty.setVisibility(View.VISIBLE);
		txt_total.setText("$0.00");
		
		layout_progress = mSlideMenu.getSecondaryMenu().findViewById(R.id.layout_progress);
		layout_progress.setVisibility(View.GONE);
	}

	@Override
	public void onSlideStateChange(int slideState) {
		mSlideState = slideState;
		// 4: right menu open, 2: left menu open, 1: closed
		if (slideState == 4) {
			// Each opening of the cart panel starts the load chain again: stores first, then the
			// cart from StoresAsyncTask.onPostExecute.
			new StoresAsyncTask().execute(HttpConstants.URL_MERCHANTS);
		} else if (slideState == 2) {
			onLeftMenuOpened();
		} else if (slideState == 1) {
			onMenuClosed();
		}
		// Subclasses get updateWithSlidingMenu after every state change and every offset change.
		updateWithSlidingMenu();
	}

	@Override
	public void onSlideOffsetChange(float percent) {
		mOffsetPercent = percent;
		updateWithSlidingMenu();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mOffsetPercent = savedInstanceState.getFloat(OFFSET_PERCENT);
		mSlideState = savedInstanceState.getInt(SLIDE_STATE);
		updateWithSlidingMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putFloat(OFFSET_PERCENT, mOffsetPercent);
		outState.putInt(SLIDE_STATE, mSlideState);
	}

	/**
	 * Empty hooks for subclasses: updateWithSlidingMenu follows any slide change, and
	 * onLeftMenuOpened follows the left menu opening.
	 */
	protected void updateWithSlidingMenu() {
	}

	protected void onLeftMenuOpened() {

	}

	/**
	 * Closing the menu resets the cart panel; the next opening loads it again.
	 */
	protected void onMenuClosed() {
		initLayout();
	}

	/**
	 * Rebuilds the panel from allStoresListData and allCartListData. It needs both lists set, so
	 * it is only called once StoresAsyncTask has finished. With an empty cart the store list stays
	 * empty and the empty view is shown.
	 */
	private void showCartData() {
		
		currentStoreListData = new ArrayList<StoreModel>();
		// A store is added once, on its first matching cart item, so it never appears twice and
		// the order follows the server's store list. For example, stores 7, 9 and 12 with cart
		// items from stores 12 and 7 give [7, 12].
		if(allStoresListData.size()>0 && allCartListData.size()>0) {
			for (StoreModel store : allStoresListData) {
				for (CartProductModel cart : allCartListData) {
					if(cart.store_id==store.store_id) {
						currentStoreListData.add(store);
						break;
					}
				}
			}
		}
		
		int store_index = 0;
		if (currentStoreListData.size()>0) {
			// The default selection is the store of the last item in the cart. In the example
			// above, if the last item comes from store 12, store_index becomes 1.
			int store_id = allCartListData.get(allCartListData.size()-1).store_id;
			ArrayList<String> storesName = new ArrayList<String>();
			for (int i=0; i<currentStoreListData.size(); i++) {
				StoreModel store = currentStoreListData.get(i);
				storesName.add(store.store_name);
				if(store.store_id == store_id){
					store_index = i;
				}												
			}
			spn_merchant.setData(storesName);
			// A user pick filters the list and is remembered in selected_store.
			spn_merchant.setOnItemSelectListener(new SimpleSpinner.OnItemSelectListener() {	
				@Override
				public void onItemSelected(SimpleSpinner simpleSpinner, int selection) {
					showCurrentStoresProduct(selection);
					selected_store=selection;
				}
			});
			
			// A remembered index wins over the default. If that index is past the end,
			// showCurrentStoresProduct clamps it.
			if(selected_store==AppConstant.NO_SPN_MERCHANT_SELECTED) {
				spn_merchant.setSelection(store_index);
				showCurrentStoresProduct(store_index);
			}else {
				spn_merchant.setSelection(selected_store);
				showCurrentStoresProduct(selected_store);
			}
		}
		
		// The promo row only appears for logged-in users, and it shows either the saved coupon or
		// the Redeem label.
		if (allCartListData.size() > 0) {
			layout_merchant.setVisibility(View.VISIBLE);
			lst_cart.setVisibility(View.VISIBLE);
			if(mSessionMgr.isLogged()){
				layout_promo_code.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(mSessionMgr.getCouponCode())){
				txt_promo.setText(getString(R.string.Redeem));
			}else{
				txt_promo.setText(mSessionMgr.getCouponCode());
			}
			layout_sub_total.setVisibility(View.VISIBLE);
			
			layout_empty.setVisibility(View.GONE);
			
			// A new adapter is set rather than notified, so the list always reflects the current
			// cartListData.
			adapter = new CartItemListBaseAdapter(this);
			lst_cart.setAdapter(adapter);
		} else {
			layout_merchant.setVisibility(View.GONE);
			lst_cart.setVisibility(View.GONE);
			layout_promo_code.setVisibility(View.GONE);
			layout_sub_total.setVisibility(View.GONE);
			
			layout_empty.setVisibility(View.VISIBLE);
		}
		
		// The total is recomputed last, once the list for the selected store is in place.
		showCouponAndtotal();
	}
	
	/**
	 * Refills cartListData with the items of the store at the given spinner position, then redraws
	 * the list and total. A position past the end is clamped to the last store. For example, with
	 * selected_store 2 and two stores left after a removal, selection becomes 1, and the spinner
	 * and selected_store are updated to match.
	 */
	private void showCurrentStoresProduct(int selection) {
		if(allCartListData.size()>0) {
			cartListData = new ArrayList<CartProductModel>();
			if (selection>=currentStoreListData.size()) {
				int i=currentStoreListData.size()-1;
				spn_merchant.setSelection(i);
				selected_store=i;
				selection=i;
			}
			StoreModel store = currentStoreListData.get(selection);
			for (CartProductModel cart : allCartListData) {
				if(cart.store_id==store.store_id) {
					cartListData.add(cart);
				}
			}
			adapter = new CartItemListBaseAdapter(this);
			lst_cart.setAdapter(adapter);
			showCouponAndtotal();
		}
	}
	
	/**
	 * Sums the item totals with MyMath.doubleAdd and shows the result. Below 40, a logged-in
	 * user's coupon is cleared, so items of 25 and 10 make 35, which drops any saved code and
	 * brings the Redeem label back.
	 */
	private void showCouponAndtotal(){
		cartTotal = 0;
		for (CartProductModel cartModel : cartListData) {
			cartTotal = MyMath.doubleAdd(cartTotal, cartModel.total);
		}
		txt_total.setText("$" + MyMath.doubleFormat(cartTotal));
		if(cartTotal<40){
			if (mSessionMgr.isLogged()){
				mSessionMgr.setCouponCode("");
				txt_promo.setText(R.string.Redeem);
			}
		}
	}
 
	/**
	 * Reads cartListData directly on every call, so it always shows the field's current list.
	 */
	public class CartItemListBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CartItemListBaseAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return cartListData.size();
		}

		@Override
		public Object getItem(int index) {
			return cartListData.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply list positions.
			return position;
		}
		
		class ViewHolder {

			public SSImageView img_avatar;
			public NumberPicker number_picker;
			public TextView txt_title;
			public TextView txt_model;
			public TextView txt_quality;
			public TextView txt_total;
			public View img_delete;
			public ImageView img_deliver_icon_1, img_deliver_icon_2;
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and their fonts set only for a new row; recycled rows reuse the
			// ViewHolder stored in the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_cart_home_item, null);
				holder = new ViewHolder();
				holder.img_avatar = (SSImageView) convertView.findViewById(R.id.img_avatar);
				holder.number_picker = (NumberPicker) convertView.findViewById(R.id.number_picker);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_model = (TextView) convertView.findViewById(R.id.txt_model);
				holder.txt_quality = (TextView) convertView.findViewById(R.id.txt_quality);
				holder.txt_total = (TextView) convertView.findViewById(R.id.txt_total);
				holder.img_delete = convertView.findViewById(R.id.img_delete);
				holder.img_deliver_icon_1 = (ImageView) convertView.findViewById(R.id.img_delivery_icon_1);
				holder.img_deliver_icon_2 = (ImageView) convertView.findViewById(R.id.img_delivery_icon_2);
				
				FontUtil.setFont(holder.txt_title, FontUtil.RalewayRegular);
				FontUtil.setFont(holder.txt_model, FontUtil.RalewayRegular);
				FontUtil.setFont(holder.txt_quality, FontUtil.RalewayRegular);
				FontUtil.setFont(holder.txt_total, FontUtil.RalewayBold);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind data
			if (cartListData.size()>0) {
				// cartItem is a fresh model filled by parse from this row's entry. It is handed to
				// the quantity and delete listeners together with the row position.
				final CartProductModel cartItem = new CartProductModel();
				cartItem.parse(cartListData.get(position));
				holder.img_avatar.showImage(cartListData.get(position).image);
				
				holder.img_avatar.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(instance, ProductDetailActivity.class);
						ProductModel product=new ProductModel();
						product.parse(cartListData.get(position));
						product.description="";
						intent.putExtra("product", product);
						startActivity(intent);
					}
				});
				
				// The picker starts at the stored quantity, and its changes go through
				// changeClickListener.
				holder.number_picker.setCurrentValue(cartListData.get(position).quantity);
				holder.number_picker.setNumberPickerListener(new changeClickListener(cartItem,position));
				
				holder.txt_title.setText(cartListData.get(position).name);
				holder.txt_model.setText(cartListData.get(position).model);
				// A special price below 0.00000001 counts as none, so the regular price is shown;
				// otherwise the special price is shown. For example, quantity 2 with price 5 and
				// special 0 shows 2 x $ followed by the formatted 5.
				if(cartListData.get(position).special<0.00000001){
					holder.txt_quality.setText(cartListData.get(position).quantity+ " x $" + MyMath.doubleFormat(cartListData.get(position).price));
				}else{
					holder.txt_quality.setText(cartListData.get(position).quantity+ " x $" + MyMath.doubleFormat(cartListData.get(position).special));
				}
				holder.txt_total.setText("$" + MyMath.doubleFormat(cartListData.get(position).total));		
				holder.img_delete.setOnClickListener(new removeClickListener(cartItem,position));
				
				// Perishable together with delivery_queue 0 shows both icons. Either one alone
				// shows a single icon in the first slot, and otherwise the first slot is cleared
				// and the second is hidden.
				if(cartListData.get(position).perishable==1 && cartListData.get(position).delivery_queue==0){
					holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
					holder.img_deliver_icon_2.setVisibility(View.VISIBLE);
					holder.img_deliver_icon_2.setImageResource(R.drawable.delivery_queue);
				}else if(cartListData.get(position).perishable==1){
					holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_perishable);
					holder.img_deliver_icon_2.setVisibility(View.GONE);
				}else if(cartListData.get(position).delivery_queue==0){
					holder.img_deliver_icon_1.setImageResource(R.drawable.delivery_queue);
					holder.img_deliver_icon_2.setVisibility(View.GONE);
				}else{
					holder.img_deliver_icon_1.setImageDrawable(null);
					holder.img_deliver_icon_2.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Deletes one cart row after a confirmation dialog. The item is removed on the server for a
	 * logged-in user or from the local database for a guest, then from both in-memory lists, and
	 * showCartData rebuilds the panel.
	 */
	class removeClickListener implements View.OnClickListener{
    	private CartProductModel cartItem;
    	private int position;
    	private int position_in_all;
         public removeClickListener(CartProductModel item,int position){
         	this.cartItem=item;
         	this.position=position;
         }
		@Override
		public void onClick(View v) {
			final SSMessageDialog dialog = new SSMessageDialog(instance, getString(R.string.Warning), getString(R.string.msg_delete_item), getString(R.string.No),getString(R.string.Yes) );
			dialog.show();
			dialog.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
				@Override
				public void onButtonClick(int dialogId) {
					if (dialogId == R.id.btn_1) {
						if(mSessionMgr.isLogged()){
							cartFunction.removeItem(cartItem.product_id, mSessionMgr.getCustomerId());
						}else{
							cartDBM.removeItem(cartItem.product_id);
						}
						// The item's index in allCartListData is found by product_id, because row
						// positions only index the filtered list.
						for (int i=0;i<allCartListData.size();i++){
							CartProductModel cart_item= allCartListData.get(i);
							if(cart_item.product_id==cartItem.product_id){
								position_in_all=i;
								break;
							}
						}
						cartListData.remove(position);
						allCartListData.remove(position_in_all);
						showCartData();
					}
				}
			});
		}
    }
	
	/**
	 * Applies a new quantity from a row's picker, first to the server or local database and then
	 * to both lists. A value of 0 removes the item, just as delete does. Otherwise the line total
	 * is recomputed from the special price, or from the regular price when there is none, and
	 * rounded to 2 decimals: for example, 3 at a price of 2.5 gives 7.5.
	 */
	class changeClickListener implements NumberPicker.NumberPickerListener{
    	private CartProductModel cartItem;
    	private int position;
    	private int position_in_all;
         public changeClickListener(CartProductModel item,int position){
        	this.cartItem=item;
         	this.position=position;
         }
		@Override
		public void onValueChanged(int value) {
			if(mSessionMgr.isLogged()){
				cartFunction.updateQuantity(cartItem.product_id, mSessionMgr.getCustomerId(), value);
			}else{
				cartDBM.updateQuantity(cartItem, value);
			}
			for (int i=0;i<allCartListData.size();i++){
				CartProductModel cart_item= allCartListData.get(i);
				if(cart_item.product_id==cartItem.product_id){
					position_in_all=i;
					break;
				}
			}
			if(value==0){
				cartListData.remove(position);
				allCartListData.remove(position_in_all);
			}else{
				cartItem.quantity=value;
				if(cartItem.special<0.00000001){
					cartItem.total = MyMath.doubleRound(MyMath.doubleMul(value, cartItem.price), 2);
				}else{
					cartItem.total = MyMath.doubleRound(MyMath.doubleMul(value, cartItem.special), 2);
				}				
				// The same model replaces the entry in both lists, and then showCartData rebuilds
				// the store filter and the total.
				cartListData.set(position, cartItem);
				allCartListData.set(position_in_all, cartItem);
			}
			showCartData();	
			
		}
	}

    /**
     *  Cart list
     */
	public class CartAsyncTask extends AsyncTask<Object, Void, List<CartProductModel>> {

		/**
		 * Shows the panel's progress view while the cart loads; onPostExecute hides it again.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<CartProductModel> doInBackground(Object... params) {
			List<CartProductModel> cartListData = new ArrayList<CartProductModel>();
			String url = String.valueOf(params[0]);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("customer_id", mSessionMgr.getCustomerId() + ""));
			String result = HttpApi.call(url, 4097, pairs, null);
			try {
				if (result != null) {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						final CartProductModel cartItem=new CartProductModel();
						cartItem.parse(jsonObject);
						cartListData.add(cartItem);
					}
					return cartListData;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cartListData;
		}

		@Override
		protected void onPostExecute(List<CartProductModel> result) {
			// The result replaces both lists, and showCartData then narrows cartListData to the
			// selected store.
			cartListData.clear();
			cartListData.addAll(result);
			allCartListData.clear();
			allCartListData.addAll(result);
			showCartData();
			layout_progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the store list and then starts the cart load that matches the session.
	 */
	public class StoresAsyncTask extends AsyncTask<Object, Void, List<StoreModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<StoreModel> doInBackground(Object... params) {
			// Each JSON entry gives a store_id and a name. A null response yields an empty list,
			// and a bad entry stops parsing but keeps the stores read before it.
			List<StoreModel> stores = new ArrayList<StoreModel>();
			String url = String.valueOf(params[0]);
			String result = HttpApi.call(url, 4097, null, null);
			try {
				if (result != null) {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						final StoreModel model = new StoreModel();
						model.store_id = jsonObject.getInt("store_id");
						model.store_name = jsonObject.getString("name");
						stores.add(model);
					}
					return stores;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return stores;
		}

		@Override
		protected void onPostExecute(List<StoreModel> result) {
			layout_progress.setVisibility(View.GONE);
			allStoresListData = result;
			// Logged-in users get the server cart only when a network is available; otherwise they
			// see a warning. Guests read the local database cart, and an empty one sends them to
			// sign in.
			if (mSessionMgr.isLogged()) {
				if (CommonUtil.isNetworkAvailable(instance)) {
					new CartAsyncTask().execute(HttpConstants.URL_CART);
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			} else {
				allCartListData = cartDBM.getCartItems();
				if (allCartListData.size() == 0) {
					gotoSignInPage();
				} else {
					showCartData();
				}
			}
		}
	}
	
	/**
	 * After 300 ms the menu closes and sign-in starts with REQ_SIGN. A successful result reopens
	 * the menu in onActivityResult.
	 */
	private void gotoSignInPage() {	
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSlideMenu.close(true);
				Intent intent=new Intent(instance, UserSignInActivity.class);
				startActivityForResult(intent, REQ_SIGN);
			}
		}, 300);		
	}
	
	/**
	 * Request code checked in onActivityResult; other request codes get no handling there.
	 */
	public static final int REQ_SIGN = 1000; 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQ_SIGN){
			if(resultCode==RESULT_OK){
				mSlideMenu.open(true, true);
			}
		}
	}
	
	 /**
	  * Posts the email and coupon, and the response counts as valid only when it contains the text
	  * success. A valid code is shown in the promo field and saved in the session for checkout,
	  * while a null or any other response shows an error dialog. A saved code can still be cleared
	  * by showCouponAndtotal when the total falls below 40.
	  */
	 public class CouponValidationAsyncTask extends AsyncTask<Object, String, String> {
			
			private String email;
			private String coupon;
				
			CouponValidationAsyncTask(String email, String coupon){
				this.email = email;
				this.coupon = coupon;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				layout_progress.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String doInBackground(Object... params) {
				String url = String.valueOf(params[0]);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("email", this.email));
				pairs.add(new BasicNameValuePair("coupon", this.coupon));
				String textResult = HttpApi.call(url, 4097, pairs, null);
				return textResult;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				layout_progress.setVisibility(View.GONE);
				if(result!=null && result.contains("success")){
					txt_promo.setText(coupon);
					mSessionMgr.setCouponCode(coupon);
				}else{
					final SSMessageDialog dialog = new SSMessageDialog(instance, getString(R.string.Error), getString(R.string.msg_invalide_promotional), getString(R.string.OK));
					dialog.show();
				}
			}
		}
	
	private void showCheckoutTutorial() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.btn_checkout, instance);
			    showCaseView = new ShowcaseView.Builder(instance, true)
			    .setTarget(target)
			    .setContentTitle(R.string.tutorial_checkout_title)
			    .setContentText(R.string.tutorial_checkout_desc)
			    .setStyle(R.style.TutorialTheme)
			    .singleShot(AppConstant.TUTORIAL_CHECKOUT)
			    .setShowcaseEventListener(null)
			    .build();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				showCaseView.setButtonPosition(layoutParams);
			}
		}, 1000);		
	}

}
