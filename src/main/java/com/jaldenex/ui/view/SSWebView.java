/*
 * A WebView with plugins, JavaScript and script-opened windows enabled and a single-column layout.
 * It tells an optional listener, after each scroll change and once after each page finishes,
 * whether the view is scrolled exactly to the bottom of its content.
 */
package com.jaldenex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SSWebView extends WebView 
{
	public interface OnIBMWebViewListner
	{
		public void onWebViewHitEnd(boolean hitEnd);
	}
	
	private OnIBMWebViewListner mOnIBMWebViewListner;
	
	public SSWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	public SSWebView(Context context) 
	{
		super(context);
		init(context);
	}
	
	public SSWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
	{
        super(context, attrs, defStyle, privateBrowsing);
        init(context);
	}
	
	public SSWebView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
        init(context);
	}
	
	private void init(Context context)
	{
		WebSettings ws = this.getSettings();
		
		ws.getPluginState ();
		ws.setPluginState (WebSettings.PluginState.ON);
		ws.setJavaScriptEnabled (true);
		ws.setJavaScriptCanOpenWindowsAutomatically (true);
		ws.setLayoutAlgorithm (WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished (WebView view, String url)
			{
				super.onPageFinished (view, url);
				// Runs the end check once after loading, even if the user never scrolls.
				onScrollChanged(0, 0, 0, 0);
			}
		});
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		// Content height is in CSS pixels, so it is scaled to screen pixels: 1000 at scale 1.5
		// gives 1500, and with a view 800 high the end is hit only when scrollY is exactly 700.
		int contentHeight = (int) Math.floor(getContentHeight() * getScale());
		boolean hit = false;
		if(contentHeight - getScrollY() == getHeight())
		{
			hit = true;
		}
		// The listener hears every change and gets false whenever the view is not at the end.
		if(mOnIBMWebViewListner!=null)
		{
			mOnIBMWebViewListner.onWebViewHitEnd(hit);
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	
	public void setOnIBMWebViewListner(OnIBMWebViewListner listner)
	{
		mOnIBMWebViewListner = listner;
	}
	
	
	
}
