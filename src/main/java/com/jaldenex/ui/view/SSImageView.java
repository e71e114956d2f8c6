/*
 * A frame, square by default, that shows an image in img_content and uses btn_get_image as a
 * rotating busy indicator. showImage and showImageByCrop hand a URL to SSImageLoader with a
 * listener that shows and spins the indicator when loading starts, then stops and hides it when
 * loading ends or fails. On success the optional SSImageViewListener gets the width and height of
 * the bitmap shown; showImageByCrop first cuts a 150-pixel band from images 200 pixels or taller.
 * While squared, measuring sets the layout params to width by width.
 */
package com.jaldenex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.jaldenex.R;
import com.jaldenex.util.SSImageLoader;

public class SSImageView extends RelativeLayout
{
	/**
	 * Called once per successful load with the pixel size of the bitmap placed in the view.
	 */
	public interface SSImageViewListener
	{
		public void onImageLoaded(int width, int height);
	}
	
	Context			mContext;
	ImageView		img_content;
	ImageButton		btn_get_image;	
	/**
	 * Defaults to true, so a new view squares itself unless setSquared(false) is called before
	 * layout.
	 */
	boolean			mIsSquared = true;
	
	private SSImageViewListener mSSImageViewListener;
	
	public SSImageView(Context context) 
	{
		super(context);
		init(context);
	}

	public SSImageView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        init(context);
	}

	public SSImageView(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context, attrs, defStyle);
        init(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
        if(mIsSquared)
        {
        	// Only a width and height that differ trigger the change: a 320 by 480 spec sets the
        	// measured size and the layout params to 320 by 320. super.onMeasure still runs with
        	// the incoming specs and sets the final measured size for this pass, so the square
        	// params take effect on the parent's next measure pass.
        	if (View.MeasureSpec.getSize(widthMeasureSpec) != View.MeasureSpec.getSize(heightMeasureSpec))
        	{
        		int widthvalue = View.MeasureSpec.getSize(widthMeasureSpec);
    			this.setMeasuredDimension(widthvalue, widthvalue);
    			ViewGroup.LayoutParams lp = this.getLayoutParams();
    			lp.width = widthvalue;
    			lp.height = widthvalue;
            }
        }           
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void init(Context mContext) 
	{
		this.mContext = mContext;
		
		View view = View.inflate(this.mContext, R.layout.layout_imageview, null);
		
		// The button serves only as a loading indicator, so it is not clickable and stays hidden
		// until a load starts.
		btn_get_image = (ImageButton)view.findViewById(R.id.btn_get_image);
		btn_get_image.setClickable(false);
		btn_get_image.setVisibility(View.GONE);
		
		img_content = (ImageView)view.findViewById(R.id.img_content);
		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio, so in
		// a square view any image is drawn square.
		img_content.setScaleType(ImageView.ScaleType.FIT_XY);
		
		addView(view);
	}
	
	
	public void setImageResource(int resId)
	{
		if(img_content != null)
		{
			img_content.setImageResource(resId);
		}
	}

	
	/**
	 * Each call starts a new load with its own listener; the indicator stays visible from the
	 * start of loading until completion or failure.
	 */
	public void showImage(String strUrl)
	{
		SSImageLoader.showImage(img_content, strUrl, new SimpleImageLoadingListener()
		{
            @Override
            public void onLoadingStarted(String imageUri, View view) 
            {
            	super.onLoadingStarted(imageUri, view);
            	
            	btn_get_image.setVisibility(View.VISIBLE);
            	Animation rotateAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.rotate);
            	btn_get_image.startAnimation(rotateAnim);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
            {
            	super.onLoadingComplete(imageUri, view, loadedImage);
            	
            	btn_get_image.clearAnimation();
            	btn_get_image.setVisibility(View.GONE);
            	
            	if(mSSImageViewListener != null)
            	{
            		// Reports the size of the full loaded bitmap.
            		mSSImageViewListener.onImageLoaded(loadedImage.getWidth(), loadedImage.getHeight());
            	}
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
            {
            	super.onLoadingFailed(imageUri, view, failReason);
            	btn_get_image.clearAnimation();
            	btn_get_image.setVisibility(View.GONE);
            }
		});		
	}
	
	
	public void showImageByCrop(String strUrl)
	{
		SSImageLoader.showImage(img_content, strUrl, new SimpleImageLoadingListener()
		{
			@Override
            public void onLoadingStarted(String imageUri, View view) 
            {
            	super.onLoadingStarted(imageUri, view);
            	
            	btn_get_image.setVisibility(View.VISIBLE);
            	Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            	btn_get_image.startAnimation(rotateAnim);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
            {
            	super.onLoadingComplete(imageUri, view, loadedImage);
            	
            	btn_get_image.clearAnimation();
            	btn_get_image.setVisibility(View.GONE);
            	
            	// Keeps rows 50 to 199 at full width; an image shorter than 200 px has no such band
            	// and is shown whole.
            	Bitmap bitmap = loadedImage.getHeight() < 200 ? loadedImage : Bitmap.createBitmap(loadedImage , 0,50, loadedImage.getWidth(), 150);
            	img_content.setImageBitmap(bitmap);
            	if(mSSImageViewListener != null)
            	{
            		// Reports the cropped size, for example 640 by 150, not the size of the source
            		// image (unless it was shown whole).
            		mSSImageViewListener.onImageLoaded(bitmap.getWidth(), bitmap.getHeight());
            	}
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
            {
            	super.onLoadingFailed(imageUri, view, failReason);
            	
            	btn_get_image.clearAnimation();
            	btn_get_image.setVisibility(View.GONE);
            }
		});	
	}
	
	
	/**
	 * Takes effect at the next measure; layout params that were already squared keep their values
	 * when squaring is turned off.
	 */
	public void setSquared( boolean flag ){
		mIsSquared = flag;
	}
	
	/**
	 * Only one listener is kept; a later call replaces it, and null stops the callbacks.
	 */
	public void setSSImageViewListener(SSImageViewListener listener)
	{
		mSSImageViewListener = listener;
	}
}
