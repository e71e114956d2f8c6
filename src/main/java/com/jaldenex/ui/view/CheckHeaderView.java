/*
 * A header row with a text label and a check image that is shown only while the row is checked;
 * setChecked keeps the flag and the image's visibility in step, and isChecked reads the flag back.
 */
package com.jaldenex.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldenex.R;

public class CheckHeaderView extends LinearLayout 
{
	private Context 	mContext;
	private TextView	headerText;
	private ImageView	imgChecked;
	private boolean		isChecked;
	
	public CheckHeaderView(Context context)
	{
		super(context);
		init(context);
	}
	
	public CheckHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		
		// The layout is inflated with no parent, so its layout params are set by hand to fill the
		// width and wrap the height.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_check_header_view, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		headerText = (TextView)view.findViewById(R.id.txt_header);		
		imgChecked = (ImageView)view.findViewById(R.id.img_checked);
		
		// Starts unchecked, so the check image stays gone until setChecked(true).
		setChecked(false);
		
		addView(view);
	}

	public void setChecked(boolean is)
	{
		isChecked = is;
		if(isChecked)
		{
			imgChecked.setVisibility(View.VISIBLE);
		}
		else
		{
			imgChecked.setVisibility(View.GONE);
		}
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setText(String text)
	{
		// Null or empty text clears the label instead of being passed on.
		if(!TextUtils.isEmpty(text))
			headerText.setText(text);
		else
			headerText.setText("");
	}
	
	public void setText(int stringId)
	{
		setText(mContext.getString(stringId));
	}
}
