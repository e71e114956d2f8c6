/*
 * Builds one page of a paged intro: newInstance stores a page index, title, description and image
 * resource in public fields, and onCreateView picks a layout by that index and fills whichever of
 * the title, description, image and two buttons that layout contains. The sign-in button finishes
 * the hosting activity and opens MainActivity with UserSignInActivity above it. The shopping
 * button finishes it and opens MainActivity alone. The fields must be set before the view is
 * created, as newInstance does.
 */
package com.jaldenex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.UserSignInActivity;
import com.jaldenex.util.FontUtil;

public class SplashFragment extends Fragment
{
    public int		    	mPageIndex = 0;
    public String			mTitle;
    public String			mDesc;
    public int				mImageResId;
    
	public SplashFragment()
    {

    }
    
    /**
     * Sets the four fields directly on the new instance; nothing is put in the fragment's
     * arguments.
     */
    public static SplashFragment newInstance(int pageIndex, String strTitle, String strDesc, int imageResId)
    {
    	SplashFragment	fragment = new SplashFragment();
    	
    	fragment.mPageIndex		= pageIndex;
    	fragment.mTitle			= strTitle;
    	fragment.mDesc			= strDesc;
    	fragment.mImageResId	= imageResId;
    	
    	return fragment;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	View view;
    	
    	// Indices 0 to 3 all inflate fragment_splash0; any other index, such as 4 or -1, inflates
    	// fragment_splash1.
    	switch(mPageIndex)
    	{
    	case 0:
    		view = inflater.inflate(R.layout.fragment_splash0, null);
    		break;
    		
    	case 1:
    		view = inflater.inflate(R.layout.fragment_splash0, null);
    		break;
    		
    	case 2:
    		view = inflater.inflate(R.layout.fragment_splash0, null);
    		break;
    		
    	case 3:
    		view = inflater.inflate(R.layout.fragment_splash0, null);
    		break;
    		
		default:
			view = inflater.inflate(R.layout.fragment_splash1, null);
			break;
    	}
    	
    	// Each view is looked up and skipped when absent, so the same code fills both layouts
    	// whatever subset of these ids each one has.
    	TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
    	if(txt_title != null)
    	{
    		txt_title.setText(mTitle);
    		FontUtil.setFont(txt_title, FontUtil.NunitoBold);
    	}
    	
    	TextView txt_desc = (TextView)view.findViewById(R.id.txt_desc);
    	if(txt_desc != null)
    	{
    		txt_desc.setText(mDesc);
    		FontUtil.setFont(txt_desc, FontUtil.NunitoRegular);
    	}
    	
    	ImageView img_content = (ImageView)view.findViewById(R.id.img_content);
    	if(img_content != null)
    	{
    		img_content.setImageResource(mImageResId);
    	}
    	
    	Button btn_sign = (Button)view.findViewById(R.id.btn_sign);
    	if(btn_sign != null)
    	{
    		btn_sign.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{					
					// The host is finished before MainActivity starts, so going back from
					// MainActivity does not return to the intro.
					getActivity().finish();
					
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
					
					// Posting defers the sign-in start to a later message on this thread's queue,
					// so it is requested after MainActivity and opens on top of it.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() 
						{

							Intent intent = new Intent(getActivity(), UserSignInActivity.class);
							startActivity(intent);
						}
					});
				}
			});
    		
    		FontUtil.setFont(btn_sign, FontUtil.RalewayBold);
    	}
    	
    	Button btn_shopping = (Button)view.findViewById(R.id.btn_shopping);
    	if(btn_shopping != null)
    	{
    		btn_shopping.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// The same exit as the sign-in button, but without opening the sign-in screen.
					getActivity().finish();
					
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
				}
			});
    		
    		FontUtil.setFont(btn_shopping, FontUtil.RalewayBold);
    	}
    	
		return view;
	}
    
}
