/*
 * Hosts the main screen: a slide-out left menu whose rows and icons all route through onClick, and
 * a content area that SwitchContent fills with one fragment at a time. onCreate inflates the menu
 * into mSlideMenu and wires each row to this activity. When the network is up it then starts
 * CategoriesAsyncTask, which refills the shared AppGlobals merchant lists off the UI thread and,
 * on success, switches to the marketplace pager; otherwise it shows a network warning.
 * mCurrentFragmentIndex is the shared state: it stops SwitchContent from rebuilding the fragment
 * already shown, and back-press handling reads it to choose between returning to the marketplace
 * and leaving the app.
 */
package com.jaldenex.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.jaldenex.AppConstant;
import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CategoryModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.fragment.MainAboutFragment;
import com.jaldenex.ui.fragment.MainAccountFragment;
import com.jaldenex.ui.fragment.MainHelpFragment;
import com.jaldenex.ui.fragment.MainHomeFragment;
import com.jaldenex.ui.fragment.MainListFragment;
import com.jaldenex.ui.fragment.MainMarketPlaceFragment;
import com.jaldenex.ui.fragment.MainMarketPlaceViewPager;
import com.jaldenex.ui.fragment.MainNotificationFragment;
import com.jaldenex.ui.fragment.MainOrdersFragment;
import com.jaldenex.ui.fragment.MainScanFragment;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import org.json.JSONArray;

public class MainActivity extends BaseRightMenuActivity 
						implements View.OnClickListener  {

	/**
	 * Static handle to the live activity, set in onCreate; onClick and the tutorial runnables use
	 * it as the Context for intents and showcase targets.
	 */
	public static MainActivity instance = null;

	/**
	 * Always the first entry of gMerchantTitleList, added before the loaded category names.
	 */
	private static String FIELD_FEATURE = "Featured";
	
	// index of the fragment currently shown (see SwitchContent)
	private int mCurrentFragmentIndex = AppConstant.SW_FRAGMENT_ABOUT;
	/**
	 * Last title passed to setTitle, kept as a String so it can be copied into the custom title
	 * bar.
	 */
	private String mStrTitle = "";
	
	public static boolean isBackPressed = false;
	private ShowcaseView showCaseView;
	
	/**
	 * True for two seconds after a back press on the marketplace screen; a second press inside
	 * that window finishes the activity.
	 */
	boolean isBackAllowed = false;
	
	/*****************************************************
	 * 					ANDROID EVENTS
	 *******************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mSlideMenu and actionBar are read right after this call, so the base onCreate has to run
        // before the menu inflation below.
        super.onCreate(savedInstanceState);
   
        instance = this;
        super.instance = this;
        // Attaches the inflated left menu to mSlideMenu (third argument true), so the findViewById
        // calls below can find its rows in the primary menu.
        getLayoutInflater().inflate(R.layout.slidemenu_main_left, mSlideMenu, true);
        View img_app_icon = mSlideMenu.getPrimaryMenu().findViewById(R.id.img_app_icon);
        img_app_icon.setOnClickListener(this);
		
        if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
			actionBar.setIcon(getResources().getDrawable(R.drawable.app_navigation_icon));
        }
		
		// left menu view
        View img_search = mSlideMenu.getPrimaryMenu().findViewById(R.id.img_search);
        View img_scan = mSlideMenu.getPrimaryMenu().findViewById(R.id.img_scan);
        View layout_username = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_username);
        View layout_home = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_home);
        View layout_marketplace = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_marketplace);
        View layout_account = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_account);
        View layout_order = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_order);
        View layout_list = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_list);
        View layout_feedback = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_feedback);		 
        View layout_about = mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_about);
        FontUtil.setFont(mSlideMenu.getPrimaryMenu(), FontUtil.NunitoRegular);
        
		img_search.setOnClickListener(this);
		img_scan.setOnClickListener(this);

		layout_username.setOnClickListener(this);
		layout_home.setOnClickListener(this);
		layout_marketplace.setOnClickListener(this);
		layout_account.setOnClickListener(this);
		layout_order.setOnClickListener(this);
		layout_list.setOnClickListener(this);
		layout_feedback.setOnClickListener(this);		
		layout_about.setOnClickListener(this);
		
        // get merchant list
        if (CommonUtil.isNetworkAvailable(this))
        	new CategoriesAsyncTask().execute();
        else
        	CommonUtil.showNetworkWaringDialog(this);
    }

    @Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_main;
	}
	
	@Override
    public void setTitle(CharSequence title) { 
        super.setTitle(title);
        // Concatenating with an empty string turns the CharSequence into a String; a null title
        // becomes the text "null".
        mStrTitle = title+"";
        // set title
        if (titlebar_txt_title != null)
        	titlebar_txt_title.setText(mStrTitle);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
	    
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button toggles the left menu; this branch leaves bRet false and does not
			// pass the item to the base class.
			if (!mSlideMenu.isOpen())
				mSlideMenu.open(false, true);
			else
				mSlideMenu.close(true);
			
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		
		return bRet;
	}

	@Override
	public void onBackPressed() {
		onBackButtonPressed();
	}	

	/**
	 * Back handling in three steps: an open menu is closed first; any other screen goes back to
	 * the marketplace pager; on the marketplace itself the first press shows a toast and opens a
	 * two-second window. Example: presses at 0 s and 1.5 s leave the app, while presses at 0 s and
	 * 2.5 s only show the toast twice.
	 */
	private void onBackButtonPressed() {
		
		if (mSlideMenu.isOpen()) {
			mSlideMenu.close(true);
			return;
		}
		
		if (mCurrentFragmentIndex != AppConstant.SW_FRAGMENT_MARKET_VIEWPAGER) {
			SwitchContent(AppConstant.SW_FRAGMENT_MARKET_VIEWPAGER, null);
		} else {
			if (!isBackAllowed) {
				Toast.makeText(MainActivity.this, R.string.msg_alert_on_back_pressed, Toast.LENGTH_SHORT).show();
				isBackAllowed = true;
				// The Handler is created on the UI thread, so the reset also runs there and
				// isBackAllowed is only touched from that thread.
				new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	isBackAllowed = false;
				    }}, 2000);
			} else {
				finish();
			}
		}
	}
	
	
	/*****************************************************
	 * 					ACTIVITY FUNCTION
	 *******************************************************/
	public void setUserName(final SessionManager mSession) {		
		// Builds the menu header text from the first name, then a space and the last name,
		// skipping each null part; if the result is empty the email is shown, and a signed-out
		// session shows the USERNAME string. Example: first name null and last name "Lee" give "
		// Lee", which is not empty, so the email is not used.
		TextView userName = (TextView)mSlideMenu.getPrimaryMenu().findViewById(R.id.layout_username).
				findViewById(R.id.textview_username);

		if (mSession.isLogged()) {
			String strUserName = "";
			if (mSession.getCustomerFirstname() != null)
				strUserName += mSession.getCustomerFirstname();
			
			if (mSession.getCustomerLastname() != null)
				strUserName += " " + mSession.getCustomerLastname();
			
			if (strUserName.equals(""))
				userName.setText(mSession.getCustomerEmail());
			else
				userName.setText(strUserName);
		} else {
			// display login text
			userName.setText(getResources().getString(R.string.USERNAME));
		}
	}

	// display main content
	public void SwitchContent(int nFragIdx, Bundle extras){
		
		// Replaces main_content with a new fragment for nFragIdx unless that index is already
		// current; then nothing is rebuilt and extras are ignored. The index is stored before the
		// fragment is built, so an index with no matching branch still becomes current while the
		// old fragment stays on screen. In every case the menu is closed and the header name
		// refreshed.
		Fragment fMain = null;
		
        // try to create fragment
		if (mCurrentFragmentIndex != nFragIdx) {
			mCurrentFragmentIndex = nFragIdx;
			
			if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_SCAN) 
				fMain = MainScanFragment.newInstance();
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_HOME) 
				fMain = MainHomeFragment.newInstance();
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_MARKET) 
				fMain = MainMarketPlaceFragment.newInstance();
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_MARKET_VIEWPAGER) 
				fMain = MainMarketPlaceViewPager.newInstance();
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_ACCOUNT) 
				fMain = MainAccountFragment.newInstance(); 
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_ORDERS) 
				fMain = MainOrdersFragment.newInstance(); 
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_LIST) 
				fMain = MainListFragment.newInstance();
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_NOTIFICATION) 
				fMain = MainNotificationFragment.newInstance(); 
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_HELP) 
				fMain = MainHelpFragment.newInstance();
			else if (mCurrentFragmentIndex == AppConstant.SW_FRAGMENT_ABOUT) 
				fMain = MainAboutFragment.newInstance();

			if (fMain != null) {
				try {
					// Arguments have to be set before the transaction adds the fragment; the
					// support library rejects setArguments on a fragment that is already active.
					if (extras != null)
		        		fMain.setArguments(extras);
					
					FragmentManager fragmentManager = getSupportFragmentManager();
			        // Allowing state loss, a switch that comes after the activity saved its state (a
			        // load ending while the app is away) still shows its screen when the app returns.
			        fragmentManager.beginTransaction().replace(R.id.main_content, fMain).commitAllowingStateLoss();
			        
				} catch (Exception e) {
					// A failed transaction is only logged, and mCurrentFragmentIndex already holds
					// the new index.
					e.printStackTrace();
				}
			}
		}
		
		// menu close
		if (mSlideMenu.isOpen())
			mSlideMenu.close(true);

		// Runs even when no fragment was replaced, so the menu header follows the current session
		// on every menu tap.
		setUserName(mSessionMgr);
	}

	/******************************************
	 * TITLEBAR ACTIONS
	 *******************************************/

	@Override
	protected void updateWithSlidingMenu() {
		super.updateWithSlidingMenu();
		
		// Spins the action-bar home icon and the menu's app icon with the slide: mOffsetPercent
		// times 360 degrees about each drawable's centre. Example: an offset of 0.5 turns both
		// icons 180 degrees, and 0 restores them.
		Matrix homeMtx = new Matrix();
	    ImageView img = (ImageView) findViewById(android.R.id.home);
	    // setImageMatrix only takes effect when the scale type is MATRIX.
	    img.setScaleType(ImageView.ScaleType.MATRIX);
	    
	    homeMtx.postRotate(mOffsetPercent * 360, img.getDrawable().getBounds().width()/2, img.getDrawable().getBounds().height() / 2);
	    img.setImageMatrix(homeMtx);
	    
	    // Do the same for the left sliding menu icon
	    Matrix leftMtx = new Matrix();
	    ImageView imgLeft = (ImageView) mSlideMenu.getPrimaryMenu().findViewById(R.id.img_app_icon);
	    imgLeft.setScaleType(ImageView.ScaleType.MATRIX);
	    leftMtx.postRotate(mOffsetPercent * 360, imgLeft.getDrawable().getBounds().width()/2, imgLeft.getDrawable().getBounds().height() / 2);
	    imgLeft.setImageMatrix(leftMtx);
	}
	
	@Override
	protected void onLeftMenuOpened() {
		super.onLeftMenuOpened();
	}

	@Override
	public void onClick(View view) {
		
		Intent intent = null;
		// Menu rows go through SwitchContent, the search and scan icons start their own
		// activities, and the app icon only closes an open menu.
		switch (view.getId()) {
		case R.id.img_search:
			intent = new Intent(instance, SearchActivity.class);
			startActivity(intent);
			break;

		case R.id.img_app_icon:
			if (mSlideMenu.isOpen()) 
				mSlideMenu.close(true);
			break;
	
		case R.id.img_scan:
			intent = new Intent(instance, ScanCloudsightActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_username:
			SwitchContent(AppConstant.SW_FRAGMENT_ACCOUNT, null);
			break;
			
		case R.id.layout_home:
			SwitchContent(AppConstant.SW_FRAGMENT_HOME, null);
			break;

		case R.id.layout_marketplace:
			SwitchContent(AppConstant.SW_FRAGMENT_MARKET_VIEWPAGER, null);
			break;
			
		case R.id.layout_account:
			SwitchContent(AppConstant.SW_FRAGMENT_ACCOUNT, null);
			break;

		case R.id.layout_order:
			SwitchContent(AppConstant.SW_FRAGMENT_ORDERS, null);
			break;
			
		case R.id.layout_list:
			SwitchContent(AppConstant.SW_FRAGMENT_LIST, null);
			break;
			
		case R.id.layout_feedback:
			// ACTION_SENDTO with a mailto: URI makes startActivity throw ActivityNotFoundException
			// when no app can take it, hence the catch below.
			intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:sales@store-service.example"));  // only email apps should handle this
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no mail app on this phone: the row does nothing
			}
			break;
			
		case R.id.layout_about:
			SwitchContent(AppConstant.SW_FRAGMENT_ABOUT, null);
			break;
			
		default:
			break;
		}
	}
	
	/***** Network Work *****/
	private class CategoriesAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	
			// Hidden again in onPostExecute on both success and failure.
			dlg_progress.show();
		}
	
		/**
		 * Returns null on success or an error message. A null response returns the network error,
		 * and the lists from any earlier load are kept.
		 */
		@Override
		protected String doInBackground(Void... emptyt) {
	
			String response = null;
			String strErrMsg = null;
			
			String strApi = HttpConstants.URL_CATEGORY_MARKETPLACE_DATA;
			
			// Runs on the worker thread, so the blocking HTTP call does not hold up the UI.
			response = HttpApi.call(strApi, 4096, null, null);
			if (response != null) {
				// Global category list
	        	AppGlobals.gMerchantList.clear();					
				// Both lists are cleared only after a non-null response, and a parse error partway
				// through keeps the entries added so far. Example: a three-item array whose second
				// item fails leaves gMerchantList with one category and gMerchantTitleList with
				// Featured plus that one name.
				AppGlobals.gMerchantTitleList.clear();
				AppGlobals.gMerchantTitleList.add(FIELD_FEATURE);
				
				try {
					JSONArray jsonArray = new JSONArray(response);
					for(int i = 0; i < jsonArray.length(); i++) {
						CategoryModel category = new CategoryModel();
						category.parse(jsonArray.getJSONObject(i), 0);
						AppGlobals.gMerchantList.add(category);
						// Adding the name in the same loop keeps the title list one entry ahead:
						// title i+1 belongs to merchant i, e.g. title 1 is the name of merchant 0.
						AppGlobals.gMerchantTitleList.add(category.name);
					}
				} catch (Exception e) {
					strErrMsg = e.getMessage();
				}
			} else {
				strErrMsg = getString(R.string.msg_network_error);
			}
	
			return strErrMsg;
		}
	
		@Override
		protected void onPostExecute(String result) {
			
			dlg_progress.hide();
			
			// On success the marketplace pager is shown; SwitchContent skips the rebuild if the
			// pager is already current. On failure the message appears in an error dialog and the
			// current screen stays.
			if (result == null) {
				SwitchContent(AppConstant.SW_FRAGMENT_MARKET_VIEWPAGER, null);
			} else {
				SSMessageDialog dlg = new SSMessageDialog(MainActivity.this, 
						getString(R.string.Error), result, getString(R.string.OK));
				dlg.show();
			}
		}
	}

	/***** Tutorial Work *****/
	private void showMainMenuTutorial() {

		// Waits two seconds before building the showcase around the action-bar home view;
		// singleShot keys it to TUTORIAL_MENU so the library shows it only once for that id.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(android.R.id.home, instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_menu_title)
						.setContentText(R.string.tutorial_menu_desc)
						.setStyle(R.style.TutorialTheme)
						.singleShot(AppConstant.TUTORIAL_MENU)
						.setShowcaseEventListener(new OnShowcaseEventListener(){
							@Override
							public void onShowcaseViewShow(ShowcaseView showcaseView) {
								
							}
							
							@Override
							public void onShowcaseViewHide(ShowcaseView showcaseView) {
							}

							@Override
							public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
							}
							

						})
						.build();
				
				// Moves the showcase's dismiss button to the bottom-right corner, with the same
				// margin on every side.
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				final int margin = (int)(getResources().getDisplayMetrics().density * getResources().getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
			}
		}, 2000);
	}
	
	
	private void showCartTutorial() {

		// Same set-up as the menu tutorial, pointed at img_cart after one second, with the button
		// bottom-left and no event listener.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.img_cart, instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_cart_title)
						.setContentText(R.string.tutorial_cart_desc)
						.setStyle(R.style.TutorialTheme)
						.singleShot(AppConstant.TUTORIAL_CART)
						.setShowcaseEventListener(null)
						.build();
				
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				final int margin = (int)(getResources().getDisplayMetrics().density * getResources().getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
				
			}
		}, 1000);
	}

	private void showAccountTutorial() {

		// Targets the menu's layout_account row after 100 ms, with the button centred along the
		// bottom.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.layout_account, instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_account_title)
						.setContentText(R.string.tutorial_account_desc)
						.setStyle(R.style.TutorialTheme)
						.singleShot(AppConstant.TUTORIAL_ACCOUNT)
						.setShowcaseEventListener(null)
						.build();
				
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lps.addRule(RelativeLayout.CENTER_HORIZONTAL);

				final int margin = (int)(getResources().getDisplayMetrics().density * getResources().getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
				
			}
		}, 100);
	}
}
