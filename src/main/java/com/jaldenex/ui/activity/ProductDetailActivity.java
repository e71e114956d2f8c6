/*
 * Shows one product passed in the launching intent, lets the user add it to the cart and change
 * its quantity, and lets the user toggle it in and out of the customer's lists. Each resume and
 * each closing of the right menu refreshes the cart and list state. A logged-in user's state comes
 * from the server through a chain of AsyncTasks (cart, then lists, then the ids of lists holding
 * this product). A guest's state comes straight from the local cart and list database managers.
 * The add-to-cart button and the quantity picker swap visibility depending on whether the product
 * is already in the cart.
 */
package com.jaldenex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.CartFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.ListFunctions;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.ListData;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.dialog.SSDeliveryLimitDialog;
import com.jaldenex.ui.view.ExpandedListView;
import com.jaldenex.ui.view.NumberPicker;
import com.jaldenex.ui.view.SSTextView;
import com.jaldenex.util.AnimationUtil;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;
import com.jaldenex.util.SSImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseRightMenuActivity {
	/**
	 * Read from the "product" intent extra; when null, onCreate stops before any view or helper
	 * below is set up.
	 */
	private ProductModel mProduct;
	/**
	 * Cart form of mProduct, built near the end of onCreate and passed to both the server and the
	 * local add paths.
	 */
	private CartProductModel mCartProduct;
	private View btn_addtocart;
	private NumberPicker number_picker;
	private View txt_add_item;
	
	private ExpandedListView lst_mylist;
	private MyListBaseAdapter adapter;
	private View btn_start_list;
	
	private TextView txt_descTitle;
	private View vi_underLineOfDesc;
	private TextView txt_see_more_desc;
	private SSTextView txt_desc;
	private SSTextView txt_desc_full;
	
	private CartDBManager cartDBM;
	private ListDBManager listDBM;
	
	/**
	 * myListData and selected_list_ids are replaced wholesale by the tasks or the database, and
	 * the adapter reads them directly. allCartListData is refilled in place by CartAsyncTask but
	 * reassigned in the guest path.
	 */
	private List<ListData> myListData = new ArrayList<ListData>();
	private ArrayList<Integer> selected_list_ids = new ArrayList<Integer>();
	private List<CartProductModel> allCartListData = new ArrayList<CartProductModel>();
	
	private CartFunctions cartFunction;
	private ListFunctions listFunction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Used below as the Context for intents, dialogs, network checks and the listeners.
		instance = this;
		if(actionBar != null)
			titlebar_txt_title.setText(getString(R.string.Product_Details).toUpperCase(Locale.getDefault()));
		
		txt_add_item = findViewById(R.id.txt_add_item);
		// Move the "item added" banner above its own area so it starts hidden
		txt_add_item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	txt_add_item.layout(0, -txt_add_item.getHeight(), txt_add_item.getWidth(), 0);
	        	// Removing the listener makes the shift happen once, so later layout passes do not
	        	// push the banner back off screen after it has been animated in.
	        	txt_add_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        }
	    });
		
		ImageView img_product = (ImageView) findViewById(R.id.img_product);
		mProduct = (ProductModel) getIntent().getSerializableExtra("product");
		if(mProduct == null)
			return;
		
		SSImageLoader.showImage(img_product, mProduct.big_img, null);
		img_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ImageViewActivity.class);
				intent.putExtra("title", mProduct.name);
				intent.putExtra("path", mProduct.big_img);
				startActivity(intent);
			}
		});
		
		TextView txt_name = (TextView) findViewById(R.id.txt_name);
		txt_name.setText(mProduct.name);
		
		TextView txt_model = (TextView) findViewById(R.id.txt_model);
		txt_model.setText(mProduct.model);
		
		TextView txt_special = (TextView) findViewById(R.id.txt_special);
		TextView txt_price = (TextView) findViewById(R.id.txt_price);
		
		// A special price counts only if it is non-empty and at least 1e-8. "0.00" parses to 0 and
		// is treated as no special. With special "4.99" and price "6.99", the user sees $4.99 and
		// a struck-through $6.99.
		if(!TextUtils.isEmpty(mProduct.special) && !(Double.parseDouble(mProduct.special) < 0.00000001)) {
			txt_special.setVisibility(View.VISIBLE);
			txt_special.setText("$" + mProduct.special);
			txt_price.setText("$" + mProduct.price);
			txt_price.setPaintFlags(txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			txt_special.setVisibility(View.GONE);
			txt_price.setText("$" + mProduct.price);
		}
		
		RatingBar rating_product = (RatingBar) findViewById(R.id.rate_product);
		// The bar is display-only: it is disabled, and the touch listener returns false so it
		// never consumes a touch.
		rating_product.setEnabled(false);
		rating_product.setRating(mProduct.rating);
		rating_product.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		btn_addtocart = findViewById(R.id.btn_addtocart);
		// The listeners below use cartDBM, cartFunction, mCartProduct and number_picker, which are
		// assigned later in onCreate. This works only because a click cannot arrive before
		// onCreate returns.
		btn_addtocart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delivery limit dialog is shown at most once per session
				if((mProduct.perishable == 0 || mProduct.delivery_queue > 0) && !SessionManager.getInstance().getDlgShowed()) {
					SessionManager.getInstance().setDlgShowed(true);
					
					SSDeliveryLimitDialog delivery = new SSDeliveryLimitDialog(instance);
					delivery.show();
					delivery.setDeliveryDialogListener(new SSDeliveryLimitDialog.DeliveryDialogListener() {
						@Override
						public void onButtonClick(int btnId) {
							// Only the btn_add choice adds the item; any other button id leaves
							// the cart unchanged.
							switch(btnId) {
								case R.id.btn_add: 
								{
									if(mSessionMgr.isLogged()) {
										cartFunction.addItemToCart(mCartProduct, mSessionMgr.getCustomerId());
									} else {
										cartDBM.addItem(mCartProduct);
									}
									btn_addtocart.setVisibility(View.GONE);
									number_picker.setVisibility(View.VISIBLE);
									number_picker.setCurrentValue(1);
									
									// The banner slides down over 500 ms, stays for 2000 ms, then
									// slides back up over 500 ms.
									AnimationUtil.downIn(500, txt_add_item);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											AnimationUtil.upOut(500, txt_add_item);
										}
									}, 2000);
									break;
								}
							}
						}
					});
				} else {
					// Same add path as in the dialog: the server for a logged-in customer,
					// otherwise the local cart database. Afterwards the picker replaces the
					// button, starting at 1.
					if(mSessionMgr.isLogged()) {
						cartFunction.addItemToCart(mCartProduct, mSessionMgr.getCustomerId());
					} else {
						cartDBM.addItem(mCartProduct);
					}
					btn_addtocart.setVisibility(View.GONE);
					number_picker.setVisibility(View.VISIBLE);
					number_picker.setCurrentValue(1);
					
					AnimationUtil.downIn(500, txt_add_item);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							AnimationUtil.upOut(500, txt_add_item);
						}
					}, 2000);
				}
			}
		});
		
		number_picker = (NumberPicker) findViewById(R.id.number_picker);
		number_picker.setCurrentValue(1);
		number_picker.setNumberPickerListener(new NumberPicker.NumberPickerListener() {
			@Override
			public void onValueChanged(int newValue) {
				// Every change is sent on, including 0. At 0 the picker hands back to the add
				// button, so the item can be added again from scratch.
				if(mSessionMgr.isLogged()) {
					cartFunction.updateQuantity(mProduct.id, mSessionMgr.getCustomerId(), newValue);
				} else {
					cartDBM.updateQuantity(mCartProduct, newValue);
				}
				if(newValue == 0) {
					btn_addtocart.setVisibility(View.VISIBLE);
					number_picker.setVisibility(View.GONE);
				}
			}
		});
		
		lst_mylist = (ExpandedListView) findViewById(R.id.lst_mylist);
		adapter = new MyListBaseAdapter(this);
        lst_mylist.setAdapter(adapter);
        lst_mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// getItemAtPosition returns the ListData from MyListBaseAdapter.getItem. Toggling
				// uses customer_list_id, adding the product to the list or removing it.
				ListData lpd = (ListData) adapter.getItemAtPosition(position);
				if(mSessionMgr.isLogged()) {
					listFunction.toggleProductToList(mProduct.id, lpd.customer_list_id);
				} else {
					listDBM.toggleProductToList(mProduct, lpd.customer_list_id);
				}
			}
        });
        
        btn_start_list = findViewById(R.id.btn_start_list);
        btn_start_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ListActivity.class);
				startActivity(intent);
			}
		});
        
        txt_descTitle = (TextView) findViewById(R.id.txt_descTitle);
		vi_underLineOfDesc = findViewById(R.id.view_underLineOfDesc);
		txt_desc = (SSTextView) findViewById(R.id.txt_desc);
		txt_desc_full = (SSTextView) findViewById(R.id.txt_desc_full);
		txt_see_more_desc = (TextView) findViewById(R.id.txt_see_more_desc);
		if(mProduct.description != null) {
			// The description is HTML; both the clamped and the full text views get the same
			// rendered text.
			CharSequence desc = Html.fromHtml(mProduct.description);
			txt_desc.setText(desc);
			txt_desc_full.setText(desc);
		}
		
		if(!TextUtils.isEmpty(mProduct.description)) {
			txt_descTitle.setVisibility(View.VISIBLE);
			vi_underLineOfDesc.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, not GONE, so the title and underline keep their space when there is no
			// description.
			txt_descTitle.setVisibility(View.INVISIBLE);
			vi_underLineOfDesc.setVisibility(View.INVISIBLE);
		}
		
		txt_desc.setOnLayoutListener(new SSTextView.OnLayoutListener() {
			
			@Override
			public void onLayouted(TextView tv) {
				// Runs after layout, when the real line count is known. Five lines, for example,
				// become two with "See More" shown; two or fewer lines hide the toggle.
				int iLineCount = tv.getLineCount();
				if(iLineCount > 2) {
					txt_desc.setMaxLines(2);
					txt_see_more_desc.setVisibility(View.VISIBLE);
					txt_see_more_desc.setText(R.string.See_More);
				} else {
					txt_see_more_desc.setVisibility(View.GONE);
				}
			}
		});
		txt_see_more_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown tells which copy is visible, so each tap swaps the two-line view and the
				// full view and flips the label.
				if(txt_desc.isShown()) {
					txt_desc.setVisibility(View.GONE);
					txt_desc_full.setVisibility(View.VISIBLE);
					txt_see_more_desc.setText(R.string.See_Less);
				} else {
					txt_desc.setVisibility(View.VISIBLE);
					txt_desc_full.setVisibility(View.GONE);
					txt_see_more_desc.setText(R.string.See_More);
				}
			}
		});
		
		mCartProduct = new CartProductModel();
		mCartProduct.parse(mProduct);
		cartDBM = new CartDBManager(this);
		cartFunction = new CartFunctions(getApplicationContext());
        listDBM = new ListDBManager(this);
        listFunction = new ListFunctions(this);

		
		FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayRegular);
		FontUtil.setFont(txt_special, FontUtil.RalewayBold);
		FontUtil.setFont(txt_price, FontUtil.RalewayBold);
		FontUtil.setFont(btn_addtocart, FontUtil.RalewayBold);
		FontUtil.setFont(btn_start_list, FontUtil.RalewayBold);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_product_detail;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Routing resume through onMenuClosed gives one refresh path for both events.
		onMenuClosed();
	}
	
	@Override
	protected void onMenuClosed() {
		super.onMenuClosed();
		// Without a product onCreate stopped early, so there is nothing of it to refresh.
		if(mProduct == null)
			return;
		
		if(mSessionMgr.isLogged()) {
			if(CommonUtil.isNetworkAvailable(instance)){
		      	// Logged-in refresh runs as a chain: cart, then the customer's lists, then the ids
		      	// of lists holding this product, then showCartList. Each task shows the progress
		      	// dialog in onPreExecute and hides it in onPostExecute, so a failed step ends it.
		      	CartAsyncTask task = new CartAsyncTask();
		      	// Logged-in refresh runs as a chain: cart, then the customer's lists, then the ids
		      	// of lists holding this product, then showCartList. Each task shows the progress
		      	// dialog in onPreExecute and hides it in onPostExecute, so a failed step ends it.
		      	task.execute(HttpConstants.URL_CART, mSessionMgr.getCustomerId());
	      }else{
	      	CommonUtil.showNetworkWaringDialog(instance);
	      }
		} else {
			// The guest path is synchronous on the UI thread and passes the session's customer id
			// to getLists even though no one is logged in.
			allCartListData = cartDBM.getCartItems();
        	showAddToCartButton();
        	
        	myListData = listDBM.getLists(mSessionMgr.getCustomerId());
        	selected_list_ids = listDBM.getListIdsByProduct(mProduct.id);
        	showCartList();
		}
	}
	
	/**
	 * Looks for the first cart entry whose product_id matches this product. If one holds quantity
	 * 3, the picker shows 3 in place of the button. With no match, the button returns and the
	 * picker hides.
	 */
	private void showAddToCartButton() {
		for(CartProductModel cpm : allCartListData) {
			if(cpm.product_id == mProduct.id) {
				btn_addtocart.setVisibility(View.GONE);
				number_picker.setVisibility(View.VISIBLE);
				number_picker.setCurrentValue(cpm.quantity);
				return;
			}
		}
		btn_addtocart.setVisibility(View.VISIBLE);
		number_picker.setVisibility(View.GONE);
	}
	
	/**
	 * The adapter is refreshed only when there are lists; with none, the list hides and the
	 * start-list button invites creating one.
	 */
	private void showCartList() {
		if(myListData.size() > 0) {
			lst_mylist.setVisibility(View.VISIBLE);
			btn_start_list.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			lst_mylist.setVisibility(View.GONE);
			btn_start_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes a URL and an optional customer id and produces the parsed cart. Its onPostExecute
	 * starts the list step of the refresh chain.
	 */
	public class CartAsyncTask extends AsyncTask<Object, Void, List<CartProductModel>> {
		
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	dlg_progress.show();
	    }

	    /**
	     * A null response yields an empty list. A parse failure partway returns the entries parsed
	     * so far; if the third element fails, for example, the first two are kept.
	     */
	    protected List<CartProductModel> doInBackground(Object... params) {
	    	List<CartProductModel> list = new ArrayList<>();
	    	String url = String.valueOf(params[0]);
	    	List<NameValuePair> pa = new ArrayList<NameValuePair>();
	    	if(params.length > 1) {
		        pa.add(new BasicNameValuePair("customer_id", String.valueOf(params[1]))); 
	    	}
	    	
	    	String response = HttpApi.call(url, 4097, pa, null);
	    	try {
	    		if(response != null) {
	    			JSONArray ja = new JSONArray(response);
	    			for(int i = 0; i < ja.length(); i ++) {
	        			JSONObject jo = (JSONObject)ja.get(i);
	        			CartProductModel cipd = new CartProductModel();
	        			cipd.parse(jo);
	        			list.add(cipd);
	        		}
	    			return list;
	    		}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return list;
	    }

	    protected void onPostExecute(List<CartProductModel> result) {
	    	dlg_progress.hide();
	    	
	    	// Cleared and refilled in place rather than reassigned, then the button and picker
	    	// state are recomputed from it.
	    	allCartListData.clear();
	    	allCartListData.addAll(result);
	    	showAddToCartButton();
	    	
	    	if(CommonUtil.isNetworkAvailable(instance)){
				new ListAsyncTask("getList").execute(HttpConstants.URL_SHOPPING, mSessionMgr.getCustomerId());
			}else{
				CommonUtil.showNetworkWaringDialog(instance);
			}
	    }

	}
	
	/**
	 * requestType chooses the parameter and the call mode: "getList" sends customer_id and
	 * "getSelectListIds" sends product_id, each with its own HttpApi mode value.
	 */
	private class ListAsyncTask extends AsyncTask<Object, Void, String> {
		private String requestType;
		public ListAsyncTask(String type) {
			requestType = type;
		}

	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	dlg_progress.show();
	    }

	    protected String doInBackground(Object... params) {
	    	String url = String.valueOf(params[0]);
	    	List<NameValuePair> pa = new ArrayList<NameValuePair>();
	    	if(params.length > 1) {
	    		if(requestType == "getList") {	        
					pa.add(new BasicNameValuePair("customer_id", String.valueOf(params[1])));
					return HttpApi.call(url, 4097, pa, null);
	    		} else if(requestType == "getSelectListIds") {  
	    			pa.add(new BasicNameValuePair("product_id", String.valueOf(params[1])));
	    			return HttpApi.call(url, 4096, pa, null);
	    		}
	    	}
	    	// Reached when only a URL is passed; the call is sent with no parameters.
	    	return HttpApi.call(url, 4097, pa, null);
	    }

	    protected void onPostExecute(String result) {
	    	dlg_progress.hide();
	    	// A null result ends the chain here, so neither the next task nor showCartList runs
	    	// and the last list state stays on screen.
	    	if(result != null) {
				if(requestType == "getList") {
					List<ListData> list = new ArrayList<ListData>();
					try {
		    			JSONArray ja = new JSONArray(result);
		        		for(int i = 0; i < ja.length(); i ++) {
		        			JSONObject jo = (JSONObject)ja.get(i);
		        			ListData lpd = new ListData();
		        			lpd.customer_list_id = jo.getInt("customer_list_id");
		        			lpd.customer_id = jo.getInt("customer_id");
		        			lpd.name = jo.getString("name");
		        			list.add(lpd);
		        		}
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					// Replaced even after a parse error, so a partial or empty list can result.
					myListData = list;
					
					if(CommonUtil.isNetworkAvailable(instance)){
						new ListAsyncTask("getSelectListIds").execute(HttpConstants.URL_SHOPPING_SELECTED, String.valueOf(mProduct.id));
					} else {
						CommonUtil.showNetworkWaringDialog(instance);
					}
				} else if(requestType == "getSelectListIds") {
					try {
						ArrayList<Integer> ids = new ArrayList<Integer>();
		    			JSONArray ja = new JSONArray(result);
		        		for(int i = 0; i < ja.length(); i ++) {
		        			ids.add(ja.getInt(i));
		        		}
		        		// Assigned only when the whole array parses; otherwise the previous ids
		        		// remain. showCartList runs either way.
		        		selected_list_ids = ids;
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					showCartList();
				}
			}
	    }

	}
	
	/**
	 * Reads the activity's myListData and selected_list_ids directly, so replacing those fields
	 * and calling notifyDataSetChanged is enough to refresh rows.
	 */
	public class MyListBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyListBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return myListData.size();
		}

		public Object getItem(int position) {
			return myListData.get(position);
		}

		/**
		 * The position doubles as the id; rows are matched to lists by customer_list_id, not by
		 * this value.
		 */
		public long getItemId(int position) {
			return position;
		}
		
	    /**
	     * Cached on each row view as its tag, so a recycled row skips findViewById.
	     */
	    class ViewHolder {
	        public TextView title;
	    }

	    /**
	     * Rebinds recycled rows as well as new ones. The checked state is set on the list view
	     * itself, based on whether the row's customer_list_id appears in selected_list_ids.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	if (convertView == null) {
	    		holder = new ViewHolder();
	    		convertView = mInflater.inflate(R.layout.cell_product_detail_list, null);
	            holder.title = (TextView)convertView.findViewById(R.id.shopping_list_name);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder)convertView.getTag();
	        }
	    	
	    	holder.title.setText(myListData.get(position).name);
	    	if(selected_list_ids.contains(myListData.get(position).customer_list_id)) {
	    		lst_mylist.setItemChecked(position, true);
	    	} else {
	    		lst_mylist.setItemChecked(position, false);
	    	}
	    	return convertView;
	    }

	}


}
