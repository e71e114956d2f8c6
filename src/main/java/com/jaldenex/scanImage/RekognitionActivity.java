/*
 * Takes a camera photo, sends it for recognition, and lists the possible matches the server
 * returns for it. Control runs as a chain: onCreate opens the camera, onActivityResult hands the
 * bitmap to rekognizeDetection, and its RekoSDK callback starts SearchAsyncTask to post the
 * recognition response to the search URL. That task's JSON result goes to
 * RekognitionListAsyncTask, which parses the rows into allData and attaches
 * ProductItemListAdapter. One progress dialog, mDialog, is shown before the recognition call and
 * closed wherever the chain stops, and tapping a row opens SearchActivity with that match's name
 * as the query.
 */
package com.jaldenex.scanImage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.jaldenex.model.PossibleMatchModel;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.SearchActivity;
import com.jaldenex.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RekognitionActivity extends Activity {
	/**
	 * Ties the camera result seen in onActivityResult back to the request made in takePhoto.
	 */
	private static final int PICK_PHOTO_REQUEST_CODE = 1;
	private ProgressDialog mDialog = null;
	/**
	 * Assigned only in RekognitionListAsyncTask.onPostExecute, just before the adapter that reads
	 * it is created.
	 */
	private List<PossibleMatchModel> allData;
	private ListView lv;
	private ProductItemListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rekognition_list);
		lv = (ListView) findViewById(R.id.rekognition_listview);
		lv.setOnItemClickListener(itemClick);
		// The camera opens as soon as the screen is built, so the list stays empty until a photo
		// is taken and both lookups finish.
		takePhoto();
	}

	private void takePhoto() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takePhotoIntent, PICK_PHOTO_REQUEST_CODE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The intent sets no output URI, so the camera returns its picture as a small
				// Bitmap in the "data" extra.
				Bitmap capturedImage = (Bitmap) data.getExtras().get("data");
				rekognizeDetection(capturedImage);
			} else {
				// Any other result code, such as a cancelled capture, opens MainActivity instead
				// of running the lookup.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * PNG is lossless, so the quality argument of 100 does not change the bytes produced.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private void rekognizeDetection(Bitmap mbitmap) {
		RekoSDK.APICallback callback = new RekoSDK.APICallback() {
			@Override
			public void gotResponse(final String sResponse) {
				// Moved to the UI thread because the dialog is a view and the AsyncTask is started
				// from there.
				RekognitionActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (CommonUtil.isNetworkAvailable(RekognitionActivity.this)) {
							new SearchAsyncTask().execute(new String[] { sResponse, HttpConstants.URL_SEARCH_POSSIBLE_MATCH });
						} else {
							// Without a network the chain ends here, so the progress dialog is
							// closed before the warning appears.
							mDialog.dismiss();
							CommonUtil.showNetworkWaringDialog(RekognitionActivity.this);
						}
					}
				});
			}
		};
		// Shown before the recognition call, and each later branch that ends the chain dismisses
		// it.
		mDialog = ProgressDialog.show(this, "", "Searching...");
		// The photo goes out as PNG bytes with fixed arguments, and the callback above receives
		// the reply as a string.
		RekoSDK.face_recognize_jaldenex(Bitmap2Bytes(mbitmap), "produce","YOUR_REKO_USER_ID", callback);
	}

	/**
	 * Call SearchAysncTask to get JSON response from Internet
	 */
	public class SearchAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String s_response;
		private String search_url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// The order matches what gotResponse passes: the recognition response first, then the
			// URL.
			s_response = args[0];
			search_url = args[1];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The recognition response is posted unchanged, next to a format=json field.
			params.add(new BasicNameValuePair("recongnize_result", s_response));
			params.add(new BasicNameValuePair("format", "json"));
			// May return null, which onPostExecute treats as a failed search and only closes the
			// dialog.
			return HttpApi.callToJson(search_url, 4097, params, null);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A non-null result is parsed only if the network is still up, and each path that
			// stops here dismisses the dialog.
			if (result != null) {
				if (CommonUtil.isNetworkAvailable(RekognitionActivity.this)) {
					new RekognitionListAsyncTask().execute(result);
				} else {
					mDialog.dismiss();
					CommonUtil.showNetworkWaringDialog(RekognitionActivity.this);
				}
			} else {
				mDialog.dismiss();
			}
		}
	}
	/**
	 * Parsing JSON response into PossibleMatchModel items
	 */
	public class RekognitionListAsyncTask extends AsyncTask<Object, Void, List<PossibleMatchModel>> {
		private JSONObject result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PossibleMatchModel> doInBackground(Object... params) {
			result = (JSONObject) params[0];
			List<PossibleMatchModel> list = new ArrayList<PossibleMatchModel>();
			PossibleMatchModel ppd = new PossibleMatchModel();
			try {
				// If "result" is missing or not an array, the catch below leaves the list empty.
				// If a later entry fails, the matches parsed before it are kept.
				JSONArray ja = result.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.get(i);
					ppd = new PossibleMatchModel();
					// Each field is copied only when its key is present, so a missing key leaves
					// that field as a new PossibleMatchModel has it.
					if (jo.has("name"))
						ppd.name = jo.getString("name");
					if (jo.has("tag"))
						ppd.tag = jo.getString("tag");
					if (jo.has("score"))
						ppd.score = jo.getString("score");
					if (jo.has("img_index"))
						ppd.img_index = jo.getString("img_index");
					list.add(ppd);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<PossibleMatchModel> result) {
			// allData has to be set before the adapter is attached, because getCount reads it as
			// soon as the list lays out.
			mDialog.dismiss();
			allData = result;
			adapter = new ProductItemListAdapter(RekognitionActivity.this);
			lv.setAdapter(adapter);
		}
	}
	
	/**
	 * Render cell_rekognition_list rows
	 */

	public class ProductItemListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ProductItemListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allData.size();
		}

		@Override
		public Object getItem(int position) {
			return allData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its holder, and all four texts are set again below so no old
			// values remain.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_rekognition_list, null);
				holder.name = (TextView) convertView.findViewById(R.id.product_name);
				holder.score = (TextView) convertView.findViewById(R.id.product_score);
				holder.tag = (TextView) convertView.findViewById(R.id.product_tag);
				holder.imgIndex = (TextView) convertView.findViewById(R.id.product_imgIndex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(allData.get(position).name);
			// The score is shown as text with a percent sign: a score of "87" appears as "score:
			// 87%".
			holder.score.setText("score: " + allData.get(position).score+"%");
			holder.tag.setText(allData.get(position).tag);
			holder.imgIndex.setText("imgIndex: " + allData.get(position).img_index);

			return convertView;

		}
	}

	public final class ViewHolder {
		public TextView name;
		public TextView score;
		public TextView tag;
		public TextView imgIndex;
	}
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Returns the adapter's getItem for that row, which is the parsed match.
			PossibleMatchModel ppd = (PossibleMatchModel) parent.getItemAtPosition(position);
			ArrayList<String> stringList = new ArrayList<String>();
			stringList.add(ppd.name);
			Intent intent = new Intent(RekognitionActivity.this, SearchActivity.class);
			// SearchActivity receives a one-element list under "query" holding the match's name.
			intent.putStringArrayListExtra("query", stringList);
			startActivity(intent);
		}
	};
}
