/*
 * Takes one photo with the back camera, uploads it to an image recognition web service and opens
 * the search screen with the name the service returns. A shutter tap autofocuses and takes a JPEG.
 * SaveImageTask writes it to a temp file, SendImageAsyncTask posts that file and gets a token, and
 * recongnizeImageAsyncTask polls with that token until an answer arrives. The camera is opened in
 * onResume and released in onStop or once the photo is saved. The camera field, the temp file path
 * and the progress dialog are shared by every step. Errors after the upload show a dialog whose
 * button closes the activity, while a failed save only shows a toast and lets the user shoot
 * again.
 */
package com.jaldenex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.model.ApiKeyModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.dialog.SSProgressDilog;
import com.jaldenex.ui.view.CloudsightCameraPreview;
import com.jaldenex.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCloudsightActivity extends Activity {
	/**
	 * Null whenever the camera is not held: before onResume opens it, after onStop, and once a
	 * photo has been saved. The click handler, the save task and onStop check it for null before
	 * use.
	 */
	private Camera camera;
	private CloudsightCameraPreview preview;
	/**
	 * Set at the end of onCreate to temp.jpg in the external storage root. SaveImageTask writes
	 * this file, and SendImageAsyncTask uploads it and then deletes it.
	 */
	private String mTempFilePath;
	private ImageView imgCamera;
	/**
	 * Shown and hidden by the upload and polling tasks. myFinish dismisses it and sets the field
	 * to null.
	 */
	private SSProgressDilog dlg_progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_cloudsight);
		
		dlg_progress = new SSProgressDilog(this, R.style.AppTheme);
		RelativeLayout container = (RelativeLayout)findViewById(R.id.layout_container); 
		
		// Wraps the layout's SurfaceView, fills the container, and is handed the opened camera in
		// onResume.
		preview = new CloudsightCameraPreview(this, (SurfaceView)findViewById(R.id.surfaceView));
		preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(preview);
		preview.setKeepScreenOn(true);
		
		// The shutter button sits centred at the bottom of the container, 50 px above its edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		params.setMargins(0, 0, 0, 50);

		imgCamera = new ImageView(this);
		imgCamera.setImageResource(R.drawable.camera_ss);
		container.addView(imgCamera, params);
		imgCamera.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(camera != null){
					// one picture at a time: the shutter takes no tap until this one is saved or fails
					imgCamera.setEnabled(false);
					camera.autoFocus(new Camera.AutoFocusCallback(){
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// A failed focus takes no picture and only re-enables the shutter so
							// the user can tap again.
							if(success == true){
								// Only the last callback, which receives the JPEG, uses its data;
								// the shutter and raw callbacks do nothing.
								camera.takePicture(new Camera.ShutterCallback() {
									@Override
									public void onShutter() {
									}
								}, new Camera.PictureCallback() {
									@Override
									public void onPictureTaken(byte[] data, Camera camera) {}
								}, new Camera.PictureCallback() {
									@Override
									public void onPictureTaken(byte[] data, Camera camera) {
										// The JPEG bytes are handed to a background task instead
										// of being written inside the callback.
										new SaveImageTask().execute(data);
									}
								});
							}else{
								imgCamera.setEnabled(true);
							}
						}
					});
				}
			}
		});
		mTempFilePath = Environment.getExternalStorageDirectory() + "/temp.jpg";
	}

	/**
	 * An empty name ends in the error dialog, which closes the screen. Otherwise this activity
	 * finishes first and SearchActivity opens with the name under the extra "query".
	 */
	private void gotoSearchPage(String result){
		if (TextUtils.isEmpty(result)) {
			showErrorMessage(String.format(getString(R.string.msg_no_find_product), result));
		} else {
			myFinish();
			Intent i = new Intent(this, SearchActivity.class);
			i.putExtra("query", result);
			startActivity(i);
		}
	}
	/**
	 * Dismisses the progress dialog rather than hiding it before finishing, so its window does not
	 * outlive the activity; the null field marks it as gone.
	 */
	private void myFinish(){
		if(dlg_progress != null) {
			dlg_progress.dismiss();
			dlg_progress = null;
		}
		finish();		
	}
	/**
	 * The dialog's only button closes the activity, so each error ends the scan instead of
	 * offering a retry.
	 */
	private void showErrorMessage(String msg){
		SSMessageDialog dlg = new SSMessageDialog(this, getString(R.string.Error), msg, getString(R.string.OK));
		dlg.show();
		dlg.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
			@Override
			public void onButtonClick(int button) {
				myFinish();
			}
		});
	}
	/**
	 * Returns null when the bytes were written and the stream closed, or an exception message
	 * otherwise; onPostExecute branches on that value.
	 */
	private class SaveImageTask extends AsyncTask<byte[], Void, String> {
		protected String doInBackground(byte[]... data) {
			String errMsg = null;
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(mTempFilePath);
				outStream.write(data[0]);
				outStream.flush();
			} catch (Exception e) {
				errMsg = e.getMessage();
			} finally {
				try {
					if(outStream != null) outStream.close();
				} catch (IOException e) {
					// A close failure replaces any message left by an earlier write failure.
					errMsg = e.getMessage();
				}
			}
			return errMsg;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-empty result means the save failed, so the camera is kept for another try.
			if(!TextUtils.isEmpty(result)){
				Toast.makeText(ScanCloudsightActivity.this, result, Toast.LENGTH_LONG).show();
				// the picture stopped the preview: start it again for the next one
				if(camera != null) camera.startPreview();
				imgCamera.setEnabled(true);
			}else{
				// Once the photo is saved, the camera is released at once and the shutter is
				// hidden, since this screen takes no more pictures.
				if(camera != null){
					camera.stopPreview();
					preview.setCamera(null);
					camera.release();
					camera = null;
				}
				imgCamera.setVisibility(View.GONE);
				// Without a network the upload never starts and only a warning dialog appears.
				if (CommonUtil.isNetworkAvailable(ScanCloudsightActivity.this)) {
					new SendImageAsyncTask().execute();
				} else {
					CommonUtil.showNetworkWaringDialog(ScanCloudsightActivity.this);
				}
			}
		}
	}
	
	/********************* Camera Preview Lifecycle ************************ */
	@Override
	protected void onResume() {
		super.onResume();
		// a picture cut short by onStop never reports back
		imgCamera.setEnabled(true);
		
		int camId = -1;
		int numCams = Camera.getNumberOfCameras();
		try{
			if(numCams > 0){
				camId = Camera.CameraInfo.CAMERA_FACING_BACK;
				camera = Camera.open(camId);
				Camera.Parameters params = camera.getParameters();
				List<String> lstFlashMode = params.getSupportedFlashModes();
				List<String> lstFocusModes = params.getSupportedFocusModes();
				// Continuous-picture focus is preferred; otherwise the first focus mode the device
				// lists is used.
				if (lstFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}else{
					params.setFocusMode(lstFocusModes.get(0));
				}
				// devices without a flash report no flash modes
				if (lstFlashMode != null) {
					// Auto flash is preferred; otherwise the first mode the device reports is
					// used.
					if (lstFlashMode.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					}else{
						params.setFlashMode(lstFlashMode.get(0));
					}
				}
				camera.setParameters(params);
				
				// Rotates only the on-screen preview by 90 degrees for portrait display; the saved
				// JPEG is not rotated by this call.
				camera.setDisplayOrientation(90);
				camera.startPreview();
				// The preview receives the camera only after the preview has started. onStop and
				// the save path set it back to null before releasing the camera.
				preview.setCamera(camera);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// Releasing here frees the camera while the screen is not visible; onResume opens it again
		// on return.
		if(camera != null){
			camera.stopPreview();
			preview.setCamera(null);
			camera.release();
			camera = null;
		}
		super.onStop();
	}
	/********************* Camera Preview Lifecycle ************************ */
	

	/******************* AsyncTask For CloudSight api ************************/
	
	public class SendImageAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Uploads the saved JPEG as a multipart form with a locale field and an Authorization
		 * header built from the stored key. onPostExecute treats a null response as a failed scan.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}
		@Override
		protected String doInBackground(String... input) {
			String cloudSightApi = "https://api.cloudsightapi.com/image_requests";
			Map<String, String> inputData = new HashMap<String, String>();
			inputData.put("image_request[locale]", "en-US");

			Map<String, String> headerData = new HashMap<String, String>();
			headerData.put("Authorization", "CloudSight " + ApiKeyModel.cloudSight.key);

			return HttpApi.callWithMultipart(cloudSightApi, headerData, inputData, "image_request[image]", mTempFilePath);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dlg_progress.hide();
			// The temp file is deleted before the response is checked, so it is removed on success
			// and failure alike.
			File tempFile = new File(mTempFilePath);
			if(tempFile.exists()) tempFile.delete();
			
			if (result != null) {
				JSONObject jsonRequest;
				try {
					jsonRequest = new JSONObject(result);
					// getString throws when token or url is missing; the catch below then shows
					// the error dialog.
					String token =  jsonRequest.getString("token");
					String image_url = jsonRequest.getString("url");
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(image_url)) {
						if (CommonUtil.isNetworkAvailable(ScanCloudsightActivity.this)) {
							// Only the token is passed on. The url is checked for presence but not
							// used further.
							new recongnizeImageAsyncTask().execute(token);
						} else {
							CommonUtil.showNetworkWaringDialog(ScanCloudsightActivity.this);
						}
					} else {
						// image uploading failed!
						Log.e("", "####### Image Uploading failed");
						showErrorMessage(getString(R.string.msg_scan_failed));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMessage(getString(R.string.msg_scan_failed));
				}
			} else {
				showErrorMessage(getString(R.string.msg_scan_failed));
			}
		}
	}
	
	
	/**
	 * Fetches the recognition status for one token. Each poll is a new instance because an
	 * AsyncTask can be executed only once.
	 */
	public class recongnizeImageAsyncTask extends AsyncTask<String, String, JSONObject> {
	    /**
	     * Saved in doInBackground so the delayed retry in onPostExecute can reuse it.
	     */
	    private String token;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}
		@Override
		protected JSONObject doInBackground(String... input) {
			JSONObject jsonResult = null;
			// With no token no request is made and the result is null, which onPostExecute reports
			// as a network error.
			if (input != null && input.length >= 1) {
			    token = input[0];
			    Map<String, String> headerData = new HashMap<String, String>();
				headerData.put("Authorization", "CloudSight " + ApiKeyModel.cloudSight.key);
				String recongnizeImageURL = "https://api.cloudsightapi.com/image_responses/" + token;
				 jsonResult = HttpApi.callToJson(recongnizeImageURL, 4096, null, headerData);
			}
	        return jsonResult;	
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			dlg_progress.hide();
			if (jsonResult != null) {
				try {
					String status = jsonResult.getString("status");
					if (!TextUtils.isEmpty(status)) {
						// A completed answer carries the recognised text under "name".
						if (status.equalsIgnoreCase("completed")) {
							String scannedKeyword = jsonResult.getString("name");
							gotoSearchPage(scannedKeyword);
						} else if (status.equalsIgnoreCase("not completed")) {
							// ask again in 4 s, the spinner up meanwhile, without holding the main thread
							dlg_progress.show();
							// The Handler is created on the main thread in onPostExecute, so the
							// retry runs there. The cycle repeats every 4000 ms while the status
							// stays "not completed" and the network is up.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									  // Get Reconized Keyword
									if (CommonUtil.isNetworkAvailable(ScanCloudsightActivity.this)) {
										new recongnizeImageAsyncTask().execute(token);
									} else {
										dlg_progress.hide();
										CommonUtil.showNetworkWaringDialog(ScanCloudsightActivity.this);
									}
								}
							}, 4000);
						} else if (status.equalsIgnoreCase("timeout")) {
							Log.e("", "##### Recongizing Image Failed! : timeout");
							showErrorMessage(getString(R.string.msg_scan_failed));
						} else if (status.equalsIgnoreCase("not found")) {
							Log.e("", "##### Recongizing Image Failed! : not found");					           
							showErrorMessage(getString(R.string.msg_scan_failed));
						} else if (status.equalsIgnoreCase("skipped")) {
							// A missing reason throws and lands in the catch below, which also
							// shows the error dialog.
							String reason = jsonResult.getString("reason");
							Log.e("", "##### Recongizing Image Failed! : skipped : " + reason);					            
							showErrorMessage(getString(R.string.msg_scan_failed));
						}
					}
				} catch (Exception e) {
					// A missing status or name key also ends here in the error dialog.
					e.printStackTrace();
					showErrorMessage(getString(R.string.msg_scan_failed));
				}
			} else {
				Log.e("", "##### Recongizing Image Failed!: net work error");
				showErrorMessage(getString(R.string.msg_scan_failed));
			}
		}
	}	
}
