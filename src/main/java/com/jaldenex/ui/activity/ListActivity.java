/*
 * Shows the customer's shopping lists. A header button opens ListAddActivity, and each row has a
 * menu to add the list to the cart, copy or move its contents to another list, rename it or delete
 * it. Every action branches on the session: logged-in customers go through ListFunctions and have
 * their lists reloaded from the server by ListAsyncTask, while others use the local ListDBManager.
 * The listData field is shared by the adapter and all click handlers, and each change to it is
 * followed by notifyDataSetChanged on the UI thread. Lists reload on every onResume, so coming
 * back from the add, edit or detail screens refreshes the view.
 */
package com.jaldenex.ui.activity;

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

public class ListActivity extends BaseRightMenuActivity {
	
	private ListView listView;
	/**
	 * Starts empty, so getCount is zero before the first load. Reloads replace it as a whole; only
	 * the delete action edits it in place.
	 */
	private List<ListData> listData = new ArrayList<ListData>();
	private ListBaseAdapter mAdapter;
	private ListFunctions listFunction;
	private ListDBManager listDBM;
	/**
	 * The target list id for the copy or move dialog. It is static, so it is shared across
	 * instances of this activity and overwritten each time a dialog opens.
	 */
	private static int toListId;
	/**
	 * Holds list ids in the same order as the names shown in the copy or move dialog, so the
	 * chosen index maps straight to an id.
	 */
	private static int[] toListIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Set before anything else because the inflater, click handlers and helpers below all take
	    // instance as their context.
	    instance = this;								// this Context 객체 등록
	    if (actionBar != null) {
	    	titlebar_txt_title.setText(getString(R.string.MY_LIST));
	    }
	    
	    //Header
	    View header = LayoutInflater.from(instance).inflate(R.layout.cell_list_header, null, false);
	    View btn_start_newlist = header.findViewById(R.id.btn_start_newlist);
	    btn_start_newlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ListAddActivity.class);
				startActivity(intent);
			}
		});
	    
	    FontUtil.setFont(btn_start_newlist, FontUtil.RalewayBold);
	    
	    listView = (ListView) findViewById(R.id.list_list);
	    // Passing false makes the header non-selectable, so only the button inside it reacts to
	    // taps.
	    listView.addHeaderView(header, null, false);
	    mAdapter = new ListBaseAdapter(instance);
	    listView.setAdapter(mAdapter);
	    listFunction = new ListFunctions(instance);
	    listDBM = new ListDBManager(instance);
	}

	@Override
	protected int getLayoutResourceId(){
	    return R.layout.activity_list;	// Gets the layout id to be used in this Activity.
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logged-in customers load lists from the server off the UI thread. Guests read them
		// synchronously from the local database by customer id.
		if (mSessionMgr.isLogged()) {
			if (CommonUtil.isNetworkAvailable(instance)) {
				new ListAsyncTask().execute(HttpConstants.URL_SHOPPING, String.valueOf(mSessionMgr.getCustomerId()));
			} else {
				// Offline, listData keeps whatever was loaded before, so the previous contents
				// stay on screen.
				CommonUtil.showNetworkWaringDialog(instance);
			}
		} else {
			listData = listDBM.getLists(mSessionMgr.getCustomerId());
			mAdapter.notifyDataSetChanged();
		}
		mAdapter.getCount();
	}

	/**
	 * Params are the URL and the customer id, in that order. The parsed list is handed to
	 * onPostExecute, which swaps it in on the UI thread.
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
	        List<NameValuePair> pa = new ArrayList<NameValuePair>();
	        pa.add(new BasicNameValuePair("customer_id", String.valueOf(params[1])));
	        String response = HttpApi.call(String.valueOf(params[0]), 4097, pa, null);
	        try {
	            // A null response skips parsing, so the empty list is returned.
	            if (response != null) {
	                JSONArray ja = new JSONArray(response);
	                for (int i = 0; i < ja.length(); i++) {
	                    JSONObject jo = (JSONObject) ja.get(i);
	                    ListData lpd = new ListData();
	                    // Each element must be an object with all four keys. A missing key throws
	                    // and is caught below, so only the lists parsed before the error come
	                    // back. For example, if the third element lacks "count", the first two are
	                    // returned.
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
	    	// Replaces the shown data even when the result is empty, so a failed or empty response
	    	// clears the screen.
	    	listData = result;
	    	mAdapter.notifyDataSetChanged();
	    }
	} // ListAsyncTask()
	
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
			// Row ids are adapter positions, not customer_list_id values.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are recycled. The holder caches the title and menu views, so findViewById and
			// setFont run once per inflated row.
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
			
			// Listeners are re-attached on every bind so that a recycled row acts on its current
			// position, not the one it was first built for.
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(instance, ListDetailActivity.class);
					intent.putExtra("listData", listData.get(position));
					startActivity(intent);
				}
			});
			
			holder.img_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					// The dialog is placed at the vertical screen position of the tapped icon. The
					// five labels follow the order of the icons set next.
					SSIconMessageDialog dialog = new SSIconMessageDialog(instance, location[1],
							listData.get(position).name, new String[] 
							{getString(R.string.Cart), getString(R.string.Copy),
							getString(R.string.Move), getString(R.string.Rename), getString(R.string.Delete) });
					dialog.setButtonIcons(R.drawable.ic_action_cart_add,
							R.drawable.ic_action_copy,
							R.drawable.ic_action_move,
							R.drawable.ic_action_rename,
							R.drawable.ic_action_delete);
					dialog.show();
					dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {
			    		@Override
						public void onButtonClick(final int id) {
							// Read at click time, after the dialog's button has been chosen.
							final ListData lpd = listData.get(position);
							switch (id) {
							case R.id.btn_0: // Cart
								if (mSessionMgr.isLogged()) {
									listFunction.addListToCart(lpd.customer_list_id, lpd.customer_id);
								} else {
									listDBM.addListToCart(lpd.customer_list_id);
								}
								Toast.makeText(instance, R.string.msg_list_to_cart, Toast.LENGTH_SHORT).show();
								break;
								
							case R.id.btn_1: // Copy
							{
								// The choices are every list except the selected one, so both
								// arrays hold count minus one entries. For example, with lists 7,
								// 9 and 12 and list 9 selected, the names of 7 and 12 are shown,
								// toListIds is {7, 12}, and toListId defaults to 7.
								final String[] showmoveitems = new String[mAdapter.getCount()-1];
								toListIds = new int[mAdapter.getCount()-1];
								
								int j = 0;
								boolean setDefaultToListId = false;
								for (int i = 0; i < mAdapter.getCount(); i++) {
									ListData obj = (ListData) mAdapter.getItem(i);
									if (obj.customer_list_id != lpd.customer_list_id) {
										// The default matches the preselected index 0, so pressing
										// OK without touching the choices copies to the first
										// other list.
										if (!setDefaultToListId) {
											toListId = obj.customer_list_id;
											setDefaultToListId = true;
										}
										showmoveitems[j] = obj.name;
										toListIds[j] = obj.customer_list_id;
										j++;
									}
								}
								new AlertDialog.Builder(instance)
										.setTitle(R.string.msg_copy_list)
										.setSingleChoiceItems(showmoveitems, 0,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														// Maps the tapped row index back to its list id.
														toListId = toListIds[which];
													}
												})
										.setPositiveButton(R.string.OK,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														if (showmoveitems.length == 0) { // no other list to take the products
															return;
														}
														// The copy goes to the server for logged-in sessions
														// and to the local database otherwise, using the
														// source list and the chosen target.
														if (mSessionMgr.isLogged()) {
															listFunction.copyListTolist(lpd.customer_list_id, toListId);
														} else {
															listDBM.copyListToList(lpd.customer_list_id, toListId);
														}
														Toast.makeText(instance, R.string.msg_list_to_list, Toast.LENGTH_SHORT).show();
														// 선택된 리스트 데이터를 갱신하여 표시한다.
														if (mSessionMgr.isLogged()) {
															// Reloads afterwards so the counts shown for the
															// target list reflect the copied items.
															if (CommonUtil.isNetworkAvailable(instance)) {
																new ListAsyncTask().execute(HttpConstants.URL_SHOPPING, String.valueOf(mSessionMgr.getCustomerId()));
															} else {
																CommonUtil.showNetworkWaringDialog(instance);
															}
														} else {
															listData = listDBM.getLists(mSessionMgr.getCustomerId());
															mAdapter.notifyDataSetChanged();
														}
													}
												})
										.setNegativeButton(R.string.Cancel, null).show();
								break;
							}
							
							case R.id.btn_2: // Move
							{
								// Builds the targets in the same way as the copy case above: every
								// list but the selected one, with the first as the default.
								final String[] showitems = new String[mAdapter.getCount()-1];
								toListIds = new int[mAdapter.getCount()-1];
								
								int j = 0;
								boolean setDefaultListId = false;
								for (int i = 0; i < mAdapter.getCount(); i++) {
									ListData obj = (ListData) mAdapter.getItem(i);
									if (obj.customer_list_id != lpd.customer_list_id) {
										if (!setDefaultListId) {
											toListId = obj.customer_list_id;
											setDefaultListId = true;
										}
										showitems[j] = obj.name;
										toListIds[j] = obj.customer_list_id;
										j++;
									}
								}
								new AlertDialog.Builder(instance)
										.setTitle(R.string.msg_move_list)
										.setSingleChoiceItems(showitems, 0,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														toListId = toListIds[which];
													}
												})
										.setPositiveButton(R.string.OK,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														if (showitems.length == 0) { // no other list to take the products
															return;
														}
														if (mSessionMgr.isLogged()) {
															// The move goes through the same session split as
															// the copy, followed by the same reload of every
															// list.
															listFunction.moveListTolist(lpd.customer_list_id, toListId);
														} else {
															listDBM.moveListToList(lpd.customer_list_id, toListId);
														}
														Toast.makeText(instance, R.string.msg_list_to_list, Toast.LENGTH_SHORT).show();
														// 선택된 리스트 데이터를 갱신하여 표시한다.
														if (mSessionMgr.isLogged()) {
															if (CommonUtil.isNetworkAvailable(instance)) {
																new ListAsyncTask().execute(HttpConstants.URL_SHOPPING, String.valueOf(mSessionMgr.getCustomerId()));
															} else {
																CommonUtil.showNetworkWaringDialog(instance);
															}
														} else {
															listData = listDBM.getLists(mSessionMgr.getCustomerId());
															mAdapter.notifyDataSetChanged();
														}
													}
												})
										.setNegativeButton(R.string.Cancel, null).show();
								break;
							}
								
							case R.id.btn_3: // Edit
								// The list is passed under the key "listDetailsData", not the
								// "listData" key the detail screen uses.
								Intent intent = new Intent(instance, ListEditActivity.class);
								intent.putExtra("listDetailsData", lpd);
								startActivity(intent);
								break;
								
							case R.id.btn_4: // Delete(Remove)
								final SSMessageDialog dialog = new SSMessageDialog(instance,
										getString(R.string.Warning), getString(R.string.msg_delete_list),
										getString(R.string.No), getString(R.string.Yes));
								dialog.show();
								dialog.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
									@Override
									public void onButtonClick(int id) {
										// Only btn_1 of the message dialog deletes. Any other
										// button just closes it.
										if (id == R.id.btn_1) {
											if (mSessionMgr.isLogged()) {
												listFunction.removeShoppingList(lpd.customer_list_id);
											} else {
												listDBM.removeList(lpd.customer_list_id);
											}
											// The row is taken out of listData directly instead of
											// reloading. Position is the index captured when this
											// row was bound.
											listData.remove(position);
											mAdapter.notifyDataSetChanged();
										}
									}
								});
								break;
							}
						}
					});
				}
			});
			
			// The row label is the name followed by the item count in parentheses, for example
			// "Groceries (3)".
			holder.title.setText(listData.get(position).name + " (" + listData.get(position).count + ")");
			return convertView;
		}

		class ViewHolder {
			public TextView title;
			public View img_menu;
		}
	}	// ListBaseAdapter()
}
