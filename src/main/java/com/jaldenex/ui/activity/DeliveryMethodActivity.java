/*
 * Lets the user choose a shipping method for the current checkout. Each time the screen resumes,
 * it asks the server for methods for the intent's shipping address and store through
 * getDeliveryMethodAsyncTask. That task flattens each carrier's quotes into DeliveryMethodModel
 * rows. onPostExecute stores the rows in deliveryMethodsList, which DeliveryMethodAdapter and the
 * item click listener both read by position. A zero shipping address id closes the screen at once,
 * and an empty result shows a warning whose button closes it.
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

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.DeliveryMethodModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryMethodActivity extends BaseActivity {
    /**
     * Set in onCreate to the newest screen; the task, the dialogs and the click handler use it as
     * their context and to finish the screen.
     */
    public static DeliveryMethodActivity instance = null;

    /**
     * 0 means no address was passed; onResume then finishes the screen without loading.
     */
    private int mShippingAddressId = 0;
    private int m_store_id = 0;

    /**
     * Null until the first non-empty result arrives; before then the list has no adapter, so there
     * are no rows to click.
     */
    private List<DeliveryMethodModel> deliveryMethodsList;
    private ListView lst_method;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setting activity layout file
        setContentView(R.layout.activity_delivery_method);

        instance = this;

        // setting titlebar parameters.
        if (actionBar != null) {
            titlebar_txt_title.setText(getString(R.string.Delivery_Method).toUpperCase(Locale.getDefault()));
        }

        mShippingAddressId = getIntent().getIntExtra("shipping_address_id", 0);
        m_store_id = getIntent().getIntExtra("store_id", 0);

        lst_method = (ListView) findViewById(R.id.lst_method);

        lst_method.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DeliveryMethodModel model = deliveryMethodsList.get(position);
                // Three outcomes. A price text beginning with "warning", in any case, only shows a
                // dialog, as does the server's error row, which has no title. Any title other than
                // "Local Delivery" is handed to checkout and closes this screen. "Local Delivery"
                // goes on to pick a time.
                if (model.title == null || model.price_text.toLowerCase(Locale.getDefault()).startsWith("warning")) {
                    SSMessageDialog dialog = new SSMessageDialog(instance, getString(R.string.Warning), model.price_text, getString(R.string.OK));
                    dialog.show();
                } else if(!model.title.equals("Local Delivery")) // Others
                {
                    // If checkout is no longer alive the choice is dropped, but this screen still
                    // closes.
                    if (CheckoutActivity.instance != null) {
                        CheckoutActivity.instance.setDeliveryMethodInfo("0", deliveryMethodsList.get(position));
                    }
                    instance.finish();
                }else // Local Delivery
                {
                    Intent intent = new Intent(instance, DeliveryTimeSelectActivity.class);
                    intent.putExtra("shipping_address_id", mShippingAddressId);
                    // The model travels as an intent extra, which needs DeliveryMethodModel to be
                    // Serializable or Parcelable.
                    intent.putExtra("delivery_method",deliveryMethodsList.get(position));
                    startActivity(intent);
                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from time selection reloads the list and replaces
        // the adapter.
        if (mShippingAddressId != 0) {
            if (CommonUtil.isNetworkAvailable(instance)) {
                // Get delivery methods
                new getDeliveryMethodAsyncTask().execute(String.valueOf(mSessionMgr.getCustomerId()), String.valueOf(mShippingAddressId), mSessionMgr.getCustomerEmail(), String.valueOf(m_store_id));

            } else {
                CommonUtil.showNetworkWaringDialog(instance);
            }
        } else {
            finish();
        }
    }

    /**
     * Takes four string arguments in this order: customer id, shipping address id, email, store
     * id.
     */
    public class getDeliveryMethodAsyncTask extends AsyncTask<String, String, List<DeliveryMethodModel>> {
        private String customer_id;
        private String shipping_address_id;
        private String email;
        private String store_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog stays up until onPostExecute hides it.
            dlg_progress.show();
        }

        @Override
        protected List<DeliveryMethodModel> doInBackground(String... arg0) {
            customer_id = arg0[0];
            shipping_address_id = arg0[1];
            email = arg0[2];
            store_id = arg0[3];

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("customer_id", customer_id));
            params.add(new BasicNameValuePair("shipping_address_id", shipping_address_id));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("store_id", store_id));

            // A null response returns the empty list, which onPostExecute reports as no shipping
            // options.
            JSONObject json = HttpApi.callToJson(HttpConstants.URL_DELIVERY_METHOD, 4097, params, null);

            List<DeliveryMethodModel> dmlist = new ArrayList<DeliveryMethodModel>();

            // These two lists run in parallel: each quote put into the array gets its carrier's
            // image URL at the same index in img_list, so the build loop can pair them by i.
            JSONArray deliveryMethodsJSONArray = new JSONArray();
            ArrayList<String> img_list = new ArrayList<String>();
            try {
                if (json == null) {
                    return dmlist;
                }
                if (json.has("success")) {

                    JSONObject success = json.getJSONObject("success");
                    // Local Delivery
                    if (success.has("local_delivery")) {
                        JSONObject local = success.getJSONObject("local_delivery");
                        // The image is read before the error check, so a carrier block without
                        // "image" throws. Any JSONException ends parsing, and the rows already in
                        // dmlist are returned; during carrier parsing that list is still empty.
                        String url_image = local.getString("image");
                        if (local.has("error")) {
                            String error = local.getString("error");
                            // A carrier's quotes count only when its "error" is the text "false"
                            // or a single space. Local delivery contributes exactly one quote,
                            // nested under quote.local_delivery.
                            if (error.equals("false") || error.equals(" ")) {
                                JSONObject jQuote = local.getJSONObject("quote");
                                JSONObject jo1 = jQuote.getJSONObject("local_delivery");
                                img_list.add(url_image);
                                deliveryMethodsJSONArray.put(jo1);
                            }
                        }
                    }
                    // Canada Post
                    if (success.has("canada_post_ws_rest")) {
                        JSONObject canadaPost = success.getJSONObject("canada_post_ws_rest");
                        String url_image = canadaPost.getString("image");
                        if (canadaPost.has("error")) {
                            String error = canadaPost.getString("error");
                            if (error.equals("false") || error.equals(" ")) {
                                JSONObject quote = canadaPost.getJSONObject("quote");
                                List<String> list = new ArrayList<String>();
                                // Every key of the quote object is one service, in the
                                // JSONObject's key order. For example, a quote with keys "a" and
                                // "b" adds two rows, both carrying the Canada Post image.
                                Iterator<?> ite = quote.keys();
                                while (ite.hasNext()) {
                                    String str = (String) ite.next();
                                    list.add(str);
                                }

                                for (int i = 0; i < list.size(); i++) {
                                    deliveryMethodsJSONArray.put(quote.get(list.get(i)));
                                    img_list.add(url_image);
                                }
                            }
                        }
                    }
                    // Fedex
                    if (success.has("fedex_wsdl")) {
                        JSONObject fedex = success.getJSONObject("fedex_wsdl");
                        String url_image = fedex.getString("image");
                        if (fedex.has("error")) {
                            String error = fedex.getString("error");
                            if (error.equals("false") || error.equals(" ")) {
                                JSONObject quote = fedex.getJSONObject("quote");
                                List<String> list = new ArrayList<String>();
                                Iterator<?> ite = quote.keys();
                                while (ite.hasNext()) {
                                    String str = (String) ite.next();
                                    list.add(str);
                                }

                                for (int i = 0; i < list.size(); i++) {
                                    deliveryMethodsJSONArray.put(quote.get(list.get(i)));
                                    img_list.add(url_image);
                                }

                            }
                        }
                    }
                    // UPS
                    if (success.has("ups")) {
                        JSONObject ups = success.getJSONObject("ups");


                        String url_image = ups.getString("image");
                        if (ups.has("error")) {
                            String error = ups.getString("error");
                            // Unlike the other carriers, UPS is accepted on an empty string rather
                            // than a single space.
                            if (error.equals("false") || error.equals("")) {
                                JSONObject quote = ups.getJSONObject("quote");
                                List<String> list = new ArrayList<String>();
                                Iterator<?> ite = quote.keys();
                                while (ite.hasNext()) {
                                    String str = (String) ite.next();
                                    list.add(str);
                                }

                                for (int i = 0; i < list.size(); i++) {
                                    deliveryMethodsJSONArray.put(quote.get(list.get(i)));
                                    img_list.add(url_image);
                                }

                            }
                        }
                    }

                    // Each accumulated quote must hold code, title, cost, tax_class_id and text,
                    // or parsing stops there. "text" becomes price_text, which the click handler
                    // checks for a leading "warning".
                    for (int i = 0; i < deliveryMethodsJSONArray.length(); i++) {
                        DeliveryMethodModel dm = new DeliveryMethodModel();
                        dm.image = img_list.get(i);
                        dm.code = ((JSONObject) deliveryMethodsJSONArray.get(i)).getString("code");
                        dm.title = ((JSONObject) deliveryMethodsJSONArray.get(i)).getString("title");
                        dm.cost = ((JSONObject) deliveryMethodsJSONArray.get(i)).getString("cost");
                        dm.tax_class_id = ((JSONObject) deliveryMethodsJSONArray.get(i)).getString("tax_class_id");
                        dm.price_text = ((JSONObject) deliveryMethodsJSONArray.get(i)).getString("text");
                        dmlist.add(dm);
                    }

                } else if (json.has("error")) {
                    DeliveryMethodModel dm = new DeliveryMethodModel();
                    dm.title = null;
                    dm.price_text = json.getString("error");
                    dmlist.add(dm);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return dmlist;
        }

        @Override
        protected void onPostExecute(List<DeliveryMethodModel> result) {
            dlg_progress.hide();

            // An empty list covers a null response, a failed parse and carriers that all reported
            // errors alike.
            if (result == null || result.size() == 0) {
                SSMessageDialog alert = new SSMessageDialog(instance, getString(R.string.Warning), getString(R.string.msg_no_shipping_option), getString(R.string.OK));
                alert.show();
                // The listener is attached after show(); tapping the dialog's button closes the
                // delivery screen.
                alert.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
                    @Override
                    public void onButtonClick(int selectedIndex) {
                        instance.finish();
                    }
                });
            } else {
                deliveryMethodsList = result;
                // The adapter reads deliveryMethodsList directly rather than holding its own copy,
                // so it depends on this assignment happening first.
                DeliveryMethodAdapter adapter = new DeliveryMethodAdapter(instance);
                lst_method.setAdapter(adapter);

            }


        }
    }

    /**
     * Row count, items and ids all come from the activity's current deliveryMethodsList, with the
     * position used as the id.
     */
    public class DeliveryMethodAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public DeliveryMethodAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return deliveryMethodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return deliveryMethodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a new row is inflated and its views are cached in a ViewHolder tag.
         * Fonts are set only at inflation because recycled rows keep them, while image, title and
         * price are set on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cell_delivery_methods_item, null);
                holder.img_icon = (SSImageView) convertView.findViewById(R.id.img_icon);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);

                FontUtil.setFont(holder.txt_name, FontUtil.RalewayRegular);
                FontUtil.setFont(holder.txt_price, FontUtil.RalewayBold);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.img_icon.showImage(deliveryMethodsList.get(position).image);
            holder.txt_name.setText(deliveryMethodsList.get(position).title);
            holder.txt_price.setText(deliveryMethodsList.get(position).price_text);

            return convertView;
        }

    }

    /**
     * Caches the three child views of one list row so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public SSImageView img_icon;
        public TextView txt_name;
        public TextView txt_price;
    }
}
