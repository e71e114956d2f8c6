/*
 * A text view that acts as a drop-down selector: it shows the string at mSelection, or
 * mDefaultString when mSelection is -1, and on each click builds a fresh PopupWnd below itself
 * that lists mStrings. A row click goes from ListAdapter.onClick to the popup's listener, which
 * switchPopup sets to mSelectListener. That listener stores the index, updates the text, dismisses
 * and drops the popup, then calls the listener set with setOnItemSelectListener, passing this
 * spinner as sender. setSelection moves the choice without calling any listener.
 */
package com.jaldenex.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;

public class SimpleSpinner extends TextView implements View.OnClickListener
{
	
	public interface OnItemSelectListener
	{
		void onItemSelected(SimpleSpinner sender, int index);
	}
	
	class PopupWnd extends PopupWindow
	{
		public OnItemSelectListener		mListener;
		
		private ListView				mListView;
		private ListAdapter				mListAdapter;
		
		public PopupWnd(Context context, int width, ArrayList<String> data) 
		{
			super(context);
			
			final int MAXIMUM_VISIBLE_ITEM_ROWS = 10;
			this.setOutsideTouchable(true);
			this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_spinner_list));
			
			mListAdapter = new ListAdapter(data);
			mListView = new ListView(context);
			mListView.setAdapter(mListAdapter);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView.setBackgroundColor(Color.TRANSPARENT);
			mListView.setVerticalFadingEdgeEnabled(false);
			mListView.setCacheColorHint(0);
			setContentView(mListView);
			// Focusable, so the popup list receives key events such as the back key handled below.
			setFocusable(true); 
			
			mListView.setOnKeyListener(new View.OnKeyListener() 
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					boolean handled = false;
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) 
					{
						// The popup is dismissed, but handled stays false, so the event is not
						// reported as consumed.
						dismiss();
					}
					
					return handled;
				}
			});
			
			setWidth(width);
			if(data.size() > 0)
			{
				// The first row is measured with unbounded specs and its height is used for every
				// row: with 48 px rows, four items give 4 × 48 = 192 px, and fifteen items are
				// capped at ten rows, 480 px, with the list scrolling. With no data the height is
				// 0.
				View view = mListAdapter.getView(0, null, mListView);
				int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				view.measure(widthSpec, heightSpec);
				
				int itemHeight = view.getMeasuredHeight();
				int maxHeightPx = (MAXIMUM_VISIBLE_ITEM_ROWS * itemHeight);
				
				if(data.size() <= MAXIMUM_VISIBLE_ITEM_ROWS)
				{
					maxHeightPx = data.size() * itemHeight;
				}
				
				setHeight(maxHeightPx);
			}
			else
			{
				setHeight(0);
			}
		}
		
		private class ListAdapter extends BaseAdapter implements OnClickListener
		{
			private ArrayList<String>  mData;
			
			public ListAdapter(ArrayList<String> data)
			{
				super();
				mData = data;
			}

			class ViewHolder
			{
				TextView txt_content;
			};

			public int getCount() 
			{
				return mData.size();
			}

			public Object getItem(int position) 
			{
				return mData.get(position);
			}

			public long getItemId(int position) 
			{
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolder holder;

				if (convertView == null) 
				{
					// mContext is the field of the spinner that built this popup, so rows inflate
					// with that spinner's context.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_simple_spinner, null);
					holder = new ViewHolder();
					holder.txt_content = (TextView)convertView.findViewById(R.id.txt_content);
					convertView.setTag(holder);

				} 
				else 
				{
					holder = (ViewHolder)convertView.getTag();
				}

				holder.txt_content.setText(mData.get(position));
				// The row's id is set to its position so onClick can read the chosen index back
				// from the clicked view.
				holder.txt_content.setId(position);
				holder.txt_content.setOnClickListener(this);
				FontUtil.setFont(holder.txt_content, FontUtil.RalewayRegular);
				
				return convertView;
			}

			public void onClick(View v) 
			{
				// The sender is null here; mSelectListener ignores it and passes this spinner on
				// to the outside listener.
				mListener.onItemSelected(null, v.getId());
			}
		}
	}
	
	/**
	 * The context this spinner was initialised with.
	 */
	private Context			mContext;
	private int				mSelection = -1;
	private OnItemSelectListener
							mListener;
	private String			mDefaultString = "";
	private ArrayList<String>
							mStrings = new ArrayList<String>();
	private PopupWnd		mPopupWnd = null;

	private OnItemSelectListener mSelectListener = new OnItemSelectListener()
	{
		public void onItemSelected(SimpleSpinner sender, int index)
		{
			mSelection = index;
			showData();
			
			// The popup is dropped after each choice, so the next click builds a new one.
			mPopupWnd.dismiss();
			mPopupWnd = null;
			
			if(mListener != null)
			{
				mListener.onItemSelected(SimpleSpinner.this, index);
			}
		}
	};

	public int getSelIndex() 
	{
		return mSelection;
	}	
	
	public void setOnItemSelectListener(OnItemSelectListener listener)
	{
		mListener = listener;
	}
	
	public SimpleSpinner(Context context)
	{
		super(context);
		init(context);
	}
	
	public SimpleSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SimpleSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context context)
	{
		mContext = context;
		
		setSingleLine(true);
		setTextColor(Color.WHITE);
		setOnClickListener(this);
		FontUtil.setFont(this, FontUtil.RalewayBold);
		
	}

	public void onClick(View v)
	{
		// Any popup still open is closed first, so switchPopup always builds a new one sized to
		// the spinner's current width and list.
		if(mPopupWnd != null)
		{
			mPopupWnd.dismiss();
			mPopupWnd = null;
		}
		
		switchPopup();
	}
	
	public void setDefaultString(String defaultString)
	{
		mDefaultString = defaultString;
	}
	
	
	public void setData(int selIndex, ArrayList<String> strings)
	{
		if(mStrings != null)
		{
			mStrings.clear();
			// mStrings is cleared first. A null or empty list leaves the selection at -1 without
			// redrawing, so the old text stays. Otherwise the list is a shallow copy, so later
			// changes to the caller's list do not reach the spinner.
			if(strings != null && (strings.size() >= 1))
			{
				mSelection = selIndex;
				mStrings = (ArrayList<String>) strings.clone();
				showData();
			}
			else
				mSelection = -1;
		}
	}	
	

	public void setData(ArrayList<String> strings)
	{
		setData(0, strings);
	}	
	
	public void addData(String string)
	{
		// Appends without redrawing the text; a popup built after this call lists the new item.
		if(mStrings == null )
			mStrings = new ArrayList<String>();
		mStrings.add(string);
	}
	
	public void setSelection(int selection)
	{
		mSelection = selection;
		showData();
	}
	
	public int getSelection()
	{
		return mSelection;
	}
	
	private void showData()
	{
		// An index at or past the end of the list changes nothing: index 3 with three strings
		// keeps the current text.
		if(mStrings!=null && mStrings.size() > mSelection)
		{
			if(mSelection == -1)
			{
				if(mDefaultString != null)
				{
					this.setText(mDefaultString);
				}
			}
			else
			{
				this.setText(mStrings.get(mSelection));
			}
		}
	}		
	
	private void switchPopup()
	{
		if(mPopupWnd == null)
		{
			mPopupWnd = new PopupWnd(getContext(), getWidth(), mStrings);
			mPopupWnd.mListener = mSelectListener;
		}
		
		// Drops the popup 2 pixels below the spinner's bottom edge, aligned with its left edge.
		mPopupWnd.showAsDropDown(this, 0, 2);
	}
}
