/*
 * Shows the customer's shopping lists and, from a per-row menu, lets each list be opened, added to
 * the cart, copied or moved into another list, edited or deleted. The lists come from the server
 * through ListAsyncTask when the session is logged in, and from ListDBManager otherwise. They are
 * reloaded on every onResume. The listData field is the one collection the adapter reads: each
 * reload replaces it, calls notifyDataSetChanged and then setUI, which switches the empty-state
 * views. Row actions follow the same split as loading, using ListFunctions when logged in and
 * ListDBManager when not.
 */
package com.jaldenex.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenex.R;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.ListFunctions;
import com.jaldenex.model.ListData;
import com.jaldenex.ui.activity.ListAddActivity;
import com.jaldenex.ui.activity.ListDetailActivity;
import com.jaldenex.ui.activity.ListEditActivity;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.dialog.SSIconMessageDialog;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainListFragment extends BaseFragment {

	private ListView listView;
	/**
	 * Read on every adapter call and by the row menu; reloads swap in a new list object, while the
	 * delete action removes a row from the current one in place.
	 */
	private List<ListData> listData = new ArrayList<ListData>();
	private ListBaseAdapter mAdapter;
	
	private ListFunctions listFunction;
	private ListDBManager listDBM;
	/**
	 * Both fields are static, so every instance shares them; the copy and move actions fill them
	 * while building the chooser and read them when OK is pressed.
	 */
	private static int toListId;
	private static int[] toListIds;
	
	private View empty_img;
	private View empty_description;
	private View btn_start_shopping;
	private View empty_img_back;
	
	public static MainListFragment newInstance() {
		MainListFragment fragment = new MainListFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MainActivity.instance != null){
			MainActivity.instance.setTitle(getString(R.string.MY_LIST_TITLE));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.fragment_main_list, null);
		empty_img = mView.findViewById(R.id.img_checkIcon);
		empty_description = mView.findViewById(R.id.text_emptyDescription);
		btn_start_shopping = mView.findViewById(R.id.btn_start_shopping);
		empty_img_back = mView.findViewById(R.id.img_backgroundimg);
		// The header is inflated without a parent and added below as non-selectable, so only its
		// button reacts to taps, not the header row itself.
		View header = mInflater.inflate(R.layout.cell_list_header, null, false);
		View btn_start_newlist = header.findViewById(R.id.btn_start_newlist);
		btn_start_newlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ListAddActivity.class);
				// Sends the number the new list would have as a String, so with 3 existing lists
				// the extra is "4".
				intent.putExtra("listCounts", String.valueOf(listData.size()+1));
				startActivity(intent);
			}
		});
		
		btn_start_shopping.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.instance.mSlideMenu.open(false, true);;
			}
		});
		
		FontUtil.setFont(btn_start_newlist, FontUtil.RalewayBold);
		listView = (ListView) mView.findViewById(R.id.list_list);
		// Added before setAdapter, which older Android releases require for header views.
		listView.addHeaderView(header, null, false);
		mAdapter = new ListBaseAdapter(getActivity());		
		listView.setAdapter(mAdapter);
		listFunction = new ListFunctions(getActivity());
		// The adapter and both data managers are created here, before onResume runs showData,
		// which depends on them.
		listDBM = new ListDBManager(getActivity());
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes changes made in the add, detail or edit activities
		// visible on return.
		showData();
	}
	
	/**
	 * The four empty-state views are shown exactly when listData is empty, so this must run after
	 * listData has been replaced or changed.
	 */
	private void setUI(){
		if(listData.size() == 0){
			empty_img.setVisibility(View.VISIBLE);
			empty_description.setVisibility(View.VISIBLE);
			btn_start_shopping.setVisibility(View.VISIBLE);
			empty_img_back.setVisibility(View.VISIBLE);
		}else{
			empty_img.setVisibility(View.GONE);
			empty_description.setVisibility(View.GONE);
			btn_start_shopping.setVisibility(View.GONE);
			empty_img_back.setVisibility(View.GONE);
		}
	}

	/**
	 * When logged in with a network, the lists load asynchronously; when logged in without a
	 * network, only a warning appears and listData keeps its old content; when logged out, the
	 * database is read synchronously on the UI thread.
	 */
	private void showData() {
		if(mSessionMgr.isLogged()){
			if(CommonUtil.isNetworkAvailable(getActivity())){
				new ListAsyncTask().execute(HttpConstants.URL_SHOPPING, mSessionMgr.getCustomerId());
			}else{
				CommonUtil.showNetworkWaringDialog(getActivity());
			}
		}else{
			listData = listDBM.getLists(mSessionMgr.getCustomerId());
			mAdapter.notifyDataSetChanged();
			setUI();
		}
	}

	/**
	 * params[0] is the URL and params[1] the customer id; both are turned into strings before the
	 * request.
	 */
	private class ListAsyncTask extends AsyncTask<Object, Void, List<ListData>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected List<ListData> doInBackground(Object... params) {
			List<ListData> list = new ArrayList<ListData>();
			String url = String.valueOf(params[0]);
			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new BasicNameValuePair("customer_id", String.valueOf(params[1])));
			// A null response skips parsing, and an empty list is returned.
			String response = HttpApi.call(url, 4097, pa, null);
			// If a parse fails partway, the rows already added are kept: for example, if the third
			// object lacks "count", the first two rows are returned.
			try {
				if(response != null){
					JSONArray ja = new JSONArray(response);
					for(int i=0; i<ja.length(); i++){
						JSONObject jo = (JSONObject)ja.get(i);
						ListData lpd = new ListData();
						lpd.customer_list_id = jo.getInt("customer_list_id");
						lpd.customer_id = jo.getInt("customer_id");
						lpd.name = jo.getString("name");
						lpd.count = jo.getInt("count");
						list.add(lpd);
					}
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ListData> result) {
			dlg_progress.hide();
			listData = result;
			mAdapter.notifyDataSetChanged();
			setUI();
		}
	}

	/**
	 * Every method reads the fragment's listData field, so replacing that reference and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	public class ListBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ListBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView title;
			public View img_menu;
		}

		/**
		 * Both click listeners are set again on every call, so a recycled row's listeners always
		 * capture the position it now shows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.img_menu = convertView.findViewById(R.id.img_menu);
				FontUtil.setFont(holder.title, FontUtil.RalewayRegular);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ListDetailActivity.class);
					// ListData travels as an Intent extra, so it has to be Serializable or
					// Parcelable for this putExtra call to compile.
					intent.putExtra("listData", listData.get(position));
					startActivity(intent);
				}
			});
			holder.img_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] location = new int[2];
					// The screen y of the tapped icon goes to the dialog along with the list name
					// and five labels; the icons are given in the same order as the labels.
					v.getLocationOnScreen(location);
					SSIconMessageDialog dialog = new SSIconMessageDialog(getActivity(), location[1], listData.get(position).name, new String[] {getString(R.string.Cart), getString(R.string.Copy), getString(R.string.Move), getString(R.string.Rename), getString(R.string.Delete)});
					dialog.setButtonIcons(R.drawable.ic_action_cart_add, R.drawable.ic_action_copy, R.drawable.ic_action_move, R.drawable.ic_action_rename, R.drawable.ic_action_delete);
					dialog.show();
					dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {
						@Override
						public void onButtonClick(int id) {
							// The row is read from listData when the button is clicked, not when
							// the menu is built.
							final ListData lpd = listData.get(position);
							switch (id) {
							case R.id.btn_0://add to cart
								if(mSessionMgr.isLogged()){
									listFunction.addListToCart(lpd.customer_list_id, lpd.customer_id);
								}else{
									listDBM.addListToCart(lpd.customer_list_id);
								}
								Toast.makeText(getActivity(), R.string.msg_list_to_cart, Toast.LENGTH_SHORT).show();
								break;
							case R.id.btn_1://copy
								// Every list except the clicked one becomes a target: with ids 5,
								// 8 and 9 and row 8 clicked, the names of 5 and 9 are shown,
								// toListIds becomes [5, 9] and toListId starts at 5.
								final String showmoveitems[] = new String[mAdapter.getCount() - 1];
								toListIds = new int[mAdapter.getCount() - 1];
								boolean setDefaultToListId = false;
								//every other list is a possible target; the first one is preselected
								for(int i=0, j=0; i<mAdapter.getCount(); i++){
									ListData obj = (ListData)mAdapter.getItem(i);
									if(obj.customer_list_id == lpd.customer_list_id){
										continue;
									}else{
										if(setDefaultToListId == false){
											toListId = obj.customer_list_id;
											setDefaultToListId = true;
										}
										showmoveitems[j] = obj.name;
										toListIds[j] = obj.customer_list_id; 
										j++;
									}
								}
								// Item 0 is pre-checked to match the preset toListId, so pressing
								// OK without choosing copies into the first other list.
								new AlertDialog.Builder(getActivity())
										.setTitle(R.string.msg_copy_list)
										.setSingleChoiceItems(showmoveitems, 0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												toListId = toListIds[which];
											}
										})
										.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The array is empty when only one list exists, and
												// then OK does nothing.
												if(showmoveitems.length == 0){ //no other list to take the products
													return;
												}
												if(mSessionMgr.isLogged()){
													listFunction.copyListTolist(lpd.customer_list_id, toListId);
												}else{
													listDBM.copyListToList(lpd.customer_list_id, toListId);
												}
												Toast.makeText(getActivity(), R.string.msg_list_to_list, Toast.LENGTH_SHORT).show();
												// After the copy, the lists are reloaded along the
												// same paths as showData so the item counts are
												// refreshed.
												if(mSessionMgr.isLogged()){
													if(CommonUtil.isNetworkAvailable(getActivity())){
														new ListAsyncTask().execute(HttpConstants.URL_SHOPPING, mSessionMgr.getCustomerId());
													}else{
														CommonUtil.showNetworkWaringDialog(getActivity());
													}
												}else{
													listData = listDBM.getLists(mSessionMgr.getCustomerId());
													mAdapter.notifyDataSetChanged();
													
												}
											}
										}).setNegativeButton(R.string.Cancel, null).show();
								break;
							case R.id.btn_2://move
								// Builds the targets exactly as the copy case does: every other
								// list, with the first one preselected in toListId.
								final String showitems[] = new String[mAdapter.getCount() - 1];
								toListIds = new int[mAdapter.getCount() - 1];
								boolean setDefaultListId = false;
								//every other list is a possible target; the first one is preselected
								for(int i=0, j=0; i<mAdapter.getCount(); i++){
									ListData obj = (ListData)mAdapter.getItem(i);
									if(obj.customer_list_id == lpd.customer_list_id){
										continue;
									}else{
										if(setDefaultListId == false){
											toListId = obj.customer_list_id;
											setDefaultListId = true;
										}
										showitems[j] = obj.name;
										toListIds[j] = obj.customer_list_id; 
										j++;
									}
								}
								// As with copy, the checked item 0 corresponds to the preset
								// toListId.
								new AlertDialog.Builder(getActivity())
										.setTitle(R.string.msg_move_list)
										.setSingleChoiceItems(showitems, 0, new DialogInterface.OnClickListener() {  
										       public void onClick(DialogInterface dialog, int which) {
												toListId = toListIds[which];
										        }  
										})
										.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												if(showitems.length == 0){ //no other list to take the products
													return;
												}
												if(mSessionMgr.isLogged()){
													listFunction.moveListTolist(lpd.customer_list_id, toListId);
												}else{
													listDBM.moveListToList(lpd.customer_list_id, toListId);
												}
												Toast.makeText(getActivity(), R.string.msg_list_to_list, Toast.LENGTH_SHORT).show();
												if(mSessionMgr.isLogged()){
													if(CommonUtil.isNetworkAvailable(getActivity())){
														new ListAsyncTask().execute(HttpConstants.URL_SHOPPING, mSessionMgr.getCustomerId());
													}else{
														CommonUtil.showNetworkWaringDialog(getActivity());
													}
												}else{
													listData = listDBM.getLists(mSessionMgr.getCustomerId());
													mAdapter.notifyDataSetChanged();
												}
											}
										}).setNegativeButton(R.string.Cancel, null).show();
								break;
							case R.id.btn_3://edit
								Intent intent = new Intent(getActivity(), ListEditActivity.class);
								// The edit screen receives the whole row under the key
								// "listDetailsData".
								intent.putExtra("listDetailsData",lpd);
								startActivity(intent);
								break;
							case R.id.btn_4://delete
								// The button labels are No then Yes, and only the btn_1 click
								// below deletes.
								SSMessageDialog dialog = new SSMessageDialog(getActivity(), getString(R.string.Warning),
										getString(R.string.msg_delete_list), getString(R.string.No), getString(R.string.Yes));
								dialog.show();
								dialog.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
									public void onButtonClick(int id) {
										if (id == R.id.btn_1) {
											if(mSessionMgr.isLogged()){
												listFunction.removeShoppingList(lpd.customer_list_id);
											}else{
												listDBM.removeList(lpd.customer_list_id);
											}
											// The row is removed from the current list by position
											// without a reload, so setUI shows the empty state if
											// it was the last list.
											listData.remove(position);
											mAdapter.notifyDataSetChanged();
											
											setUI();
										}
									}
								});
								break;
							default:
								break;
							}
						}
					});
				}
			});
			// Shows the name followed by the item count, for example "Weekly (12)".
			holder.title.setText(listData.get(position).name + " (" + listData.get(position).count + ")");
			return convertView;
		}
	}
}
