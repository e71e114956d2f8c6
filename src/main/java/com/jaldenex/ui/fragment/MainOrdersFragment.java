/*
 * Shows the signed-in user's order history in a grid, with a label for an empty history. When no
 * session is logged in, onCreateView posts a launch of the sign-in screen. onResume then either
 * loads the orders for the session email through OrderListAsyncTask, or, once that sign-in screen
 * has been started and the user is still signed out, switches the main activity to the marketplace
 * pager. The task fills mOrdersList, which OrderItemListAdapter reads on every bind, and tapping a
 * cell opens the detail screen for that order.
 */
package com.jaldenex.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldenex.AppConstant;
import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.OrderHistoryModel;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.UserOrderDetailActivity;
import com.jaldenex.ui.activity.UserSignInActivity;
import com.jaldenex.ui.view.ExpandableGridView;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainOrdersFragment extends BaseFragment {

	private ExpandableGridView              grid_order;
    private TextView                        txt_empty;
    /**
     * Stays null until the first response carrying an "orders" key. The adapter is attached only
     * after this list is filled.
     */
    private List<OrderHistoryModel>            mOrdersList;
    /**
     * Stays false until the posted sign-in launch actually runs. Until then, a signed-out onResume
     * does nothing and does not leave this screen.
     */
    private boolean isSignDlgCalled = false;

	public MainOrdersFragment() {
		// Empty constructor required for fragment subclasses
	}

	public static MainOrdersFragment newInstance() {
		MainOrdersFragment fragment = new MainOrdersFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (MainActivity.instance != null) {
			// The title is set once, at creation, and not on each resume.
			MainActivity.instance.setTitle(getActivity().getString(R.string.MY_ORDERS_TITLE));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;

		mView = mInflater.inflate(R.layout.fragment_main_orders, null);
        grid_order  =(ExpandableGridView)mView.findViewById(R.id.grid_order);
        txt_empty = (TextView)mView.findViewById(R.id.txt_empty);
        FontUtil.setFont(txt_empty, FontUtil.RalewayRegular);

        if ( !mSessionMgr.isLogged() ) {
            // Posting defers starting the sign-in activity until after the view has been created
            // and returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    isSignDlgCalled = true;
                    Intent intent = new Intent(getActivity(), UserSignInActivity.class);
                    startActivity(intent);
                }
            });
		}

		return mView;

	}

    @Override
    public void onResume() {
        super.onResume();
        if ( mSessionMgr.isLogged() ) {
            if( CommonUtil.isNetworkAvailable(getActivity()) ) {
                // The session email is the task's only argument. The task runs on every resume, so
                // coming back from a detail screen reloads the list.
                new OrderListAsyncTask().execute(mSessionMgr.getCustomerEmail());
            } else{
                CommonUtil.showNetworkWaringDialog(getActivity());
            }
        } else {
            if (isSignDlgCalled)
                MainActivity.instance.SwitchContent( AppConstant.SW_FRAGMENT_MARKET_VIEWPAGER, null );
        }
    }
    /**
     * Reads mOrdersList directly, so its size and rows are those of the list at bind time. Each
     * successful load attaches a new instance.
     */
    public class OrderItemListAdapter extends BaseAdapter {

         public OrderItemListAdapter(){

        }

        @Override
        public int getCount() {
            return mOrdersList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrdersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled cell reuses the holder stored in its tag, so the findViewById lookups and
            // font setup run once per cell view.
            if ( convertView == null ) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.cell_order, null);
                holder.img_logo         = (SSImageView)convertView.findViewById(R.id.img_logo);

                holder.orderId         = (TextView)convertView.findViewById(R.id.order_id);
                holder.status          = (TextView)convertView.findViewById(R.id.status);
                holder.dateAdded       = (TextView)convertView.findViewById(R.id.date_added);
                holder.customer        = (TextView)convertView.findViewById(R.id.customer);
                holder.products        = (TextView)convertView.findViewById(R.id.products);
                holder.total           = (TextView)convertView.findViewById(R.id.total);
                holder.shippingMethod = (TextView)convertView.findViewById(R.id.shipping_method);

                FontUtil.setFont(convertView, FontUtil.RalewayRegular);
                FontUtil.setFont((View)convertView.findViewById(R.id.txt_see_more), FontUtil.RalewayBold);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Example: order_id 1042 is shown as "#1042".
            holder.orderId.setText("#" + mOrdersList.get(position).order_id);

            holder.img_logo.showImage(mOrdersList.get(position).store_logo);
            final ViewHolder holderRef = holder;
            // The listener is replaced on every bind, because a recycled holder may still carry
            // one from an earlier row. Once the image loads, the logo box becomes a square one
            // sixth of the screen width, e.g. 180 by 180 on a 1080-pixel-wide screen.
            holder.img_logo.setSSImageViewListener(new SSImageView.SSImageViewListener() {
                @Override
                public void onImageLoaded(int img_width, int img_height) {
                int scale_height = (int)(img_height * AppGlobals.SCREEN_WIDTH / 2.0F / img_width);
                ViewGroup.LayoutParams param = holderRef.img_logo.getLayoutParams();

               param.width  = (int)AppGlobals.SCREEN_WIDTH / 6;
               param.height = (int)AppGlobals.SCREEN_WIDTH / 6;
                }

            });

            holder.status.setText(mOrdersList.get(position).status);
            holder.dateAdded.setText(mOrdersList.get(position).date_added);
            holder.customer.setText(mOrdersList.get(position).customer_name);
            holder.products.setText(String.valueOf(mOrdersList.get(position).products));
            holder.total.setText(mOrdersList.get(position).total);
            // A null shipping method is written as empty text, so a recycled cell does not keep
            // the previous order's value.
            if (mOrdersList.get(position).shipping_method != null)
                holder.shippingMethod.setText(mOrdersList.get(position).shipping_method);
            else
                holder.shippingMethod.setText("");

            return convertView;
        }

        class ViewHolder{
            public SSImageView img_logo;
            public TextView orderId;
            public TextView status;
            public TextView dateAdded;
            public TextView customer;
            public TextView total;
            public TextView products;
            public TextView shippingMethod;
        }
    }

    /**
     * parent.getItemAtPosition returns the adapter's getItem, which is the OrderHistoryModel
     * itself. Only its order_id is passed on to the detail screen.
     */
    private AdapterView.OnItemClickListener myOrderItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderHistoryModel ohipd = (OrderHistoryModel) parent.getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), UserOrderDetailActivity.class);
            intent.putExtra("order_id", ohipd.order_id);
            startActivity(intent);

        }
    };

    /**
     * The request runs off the UI thread. The progress dialog is shown before it starts and hidden
     * on the UI thread once the result arrives.
     */
    public class OrderListAsyncTask extends AsyncTask<String, String, JSONObject>{

        private String email;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dlg_progress.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            email = args[0];

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));

            // Returns the parsed JSON object, or null when there is no usable response.
            return HttpApi.callToJson(HttpConstants.URL_ORDER_HISTORY, 4097, params, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            dlg_progress.hide();

            // A null result or a missing "orders" key leaves the list, the grid and the empty label
            // as they were, since the grid's adapter reads the list.
            if( result != null && result.has("orders")){
                // A new list is built for each response, and the adapter set below reads it.
                mOrdersList = new ArrayList<OrderHistoryModel>();
                try {
                    JSONArray orders = result.getJSONArray("orders");
                    for(int i = 0; i < orders.length(); i++){
                        JSONObject object = (JSONObject)orders.get(i);
                        OrderHistoryModel item = new OrderHistoryModel();
                        item.parse(object);
                        mOrdersList.add(item);
                    }
                    // An empty "orders" array hides the grid and shows the label. A non-empty one
                    // swaps the two and attaches a fresh adapter and click listener.
                    if (orders.length() > 0) {
                        txt_empty.setVisibility(View.GONE);
                        grid_order.setAdapter(new OrderItemListAdapter());
                        grid_order.setVisibility(View.VISIBLE);
                        grid_order.setOnItemClickListener(myOrderItemClick);
                    }
                    else {
                        grid_order.setVisibility(View.GONE);
                        txt_empty.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    // A parse error leaves the grid and label untouched, while mOrdersList keeps
                    // the entries parsed before the error.
                    e.printStackTrace();
                }
            }
        }
    }
}
