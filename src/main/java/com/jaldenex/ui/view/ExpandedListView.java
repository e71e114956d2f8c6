package com.jaldenex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView 
{
	
	 private int old_count = 0;
	 private ViewGroup.LayoutParams params;
	 
    public ExpandedListView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        // The height is recomputed only when the item count changes. It is count times (first row
        // height plus divider): 5 rows of 40 px with 1 px dividers give 205 px. With 0 rows it goes
        // back to wrap_content, so rows added later are laid out and measured again.
        if (getCount() != old_count) 
        {
            old_count = getCount();
            params = getLayoutParams();
            params.height = old_count > 0 ? getCount() * (getChildAt(0).getHeight() + getDividerHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
