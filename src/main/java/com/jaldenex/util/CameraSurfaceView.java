/*
 * Draws a scanning overlay on a transparent surface placed above other windows: a faint black tint
 * outside a central frame, and red rounded brackets at the frame's corners. surfaceCreated starts
 * a background loop; surfaceDestroyed stops it through the volatile drawing flag and waits for it
 * with join. While drawing is true, the loop locks the canvas, redraws the whole overlay and posts
 * it, again and again.
 */
package com.jaldenex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements
SurfaceHolder.Callback {
	/**
	 * Holder, thread and drawing are shared between the UI-thread callbacks and the drawing
	 * thread.
	 */
	SurfaceHolder Holder;
	Thread thread;
	volatile boolean drawing;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor gets the holder and registers the callbacks; the two attribute
	 * constructors do neither.
	 */
	public CameraSurfaceView(Context context) {
		super(context);
		Holder = getHolder();
		Holder.addCallback(this);
		Holder.setFormat(PixelFormat.TRANSPARENT);		
		setZOrderOnTop(true);	//설정을 해줘야 하낟. 이걸 설정해줘야 투명해진다.		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new drawing thread starts each time the surface is created; surfaceDestroyed ends it.
		drawing = true;
		thread = new Thread(new MyThread());
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// the thread must be done with the surface before it goes
		drawing = false;
		try {
			// Blocks the caller until the loop sees drawing set to false and finishes its current
			// frame. An interrupt is ignored.
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	class MyThread implements Runnable {
		@Override
		public void run() {
			Canvas c = null;
			//redraw the scan frame continuously
			while (drawing) {
				try {
					// lockCanvas returns null while the surface cannot be drawn: nothing to draw or unlock.
					c = Holder.lockCanvas();
					if (c == null) {
						continue;
					}

					// The frame spans the middle five sevenths of the width and the middle half of
					// the height. On a 700×1200 canvas it is (100, 300, 600, 900).
					final Rect frame = new Rect(c.getWidth()/7, c.getHeight()/4, c.getWidth()*6/7, c.getHeight()*3/4);

					int width = c.getWidth();
					int height = c.getHeight();

					Paint paint = new Paint();
					//cover the non-frame region with black color
					paint.setColor(Color.BLACK);
					// Alpha 3 out of 255 makes the tint almost invisible.
					paint.setAlpha(3);
					// Four bands cover the area around the frame: top, left, right and bottom. The
					// +1 offsets leave the frame's right and bottom edge pixels untinted.
					c.drawRect(0, 0, width, frame.top, paint);
					c.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
					c.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
					c.drawRect(0, frame.bottom + 1, width, height, paint);

					//draw bracket with red color
					paint.setColor(Color.RED);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(5.0f);

					int arc_margin = 3;
					int arc_len = 30;
					int bracket_gap = 10;
					int bracket_len = 50;
					
					//left top corner
					RectF leftTop = new RectF(width/7-arc_margin, height/4-arc_margin, width/7+arc_len, height/4+arc_len);
					// Each corner is a quarter arc inside a small box that reaches arc_margin
					// outside the frame, plus two straight lines that start bracket_gap from the
					// corner and end bracket_len along the edge. With width 700 and height 1200,
					// the top-left box is (97, 297, 130, 330), and its horizontal line runs from x
					// 113 to 150 at y 297.
					c.drawArc(leftTop, 180.0f, 90.0f, false, paint);
					c.drawLine(width/7+bracket_gap+arc_margin, height/4-arc_margin, width/7+bracket_len, height/4-arc_margin, paint);
					c.drawLine(width/7-arc_margin, height/4+bracket_gap, width/7-arc_margin, height/4+bracket_len, paint);

					//right top corner
					RectF rightTop = new RectF(width*6/7-arc_len+arc_margin, height/4-arc_margin, width*6/7+arc_margin, height/4+arc_len);
					// The start angles 180, 270, 90 and 0 pick the quarter of the arc that faces
					// each corner. Each sweep is 90 degrees clockwise.
					c.drawArc(rightTop, 270.0f, 90.0f, false, paint);
					c.drawLine(width*6/7-bracket_len, height/4-arc_margin, width*6/7-bracket_gap, height/4-arc_margin, paint);
					c.drawLine(width*6/7+arc_margin, height/4+bracket_gap, width*6/7+arc_margin, height/4+bracket_len, paint);

					//left bottom corner
					RectF leftBottom = new RectF(width/7-arc_margin, height*3/4-arc_len+arc_margin, width/7+arc_len, height*3/4+arc_margin);
					c.drawArc(leftBottom, 90.0f, 90.0f, false, paint);
					c.drawLine(width/7+bracket_gap+arc_margin, height*3/4+arc_margin, width/7+bracket_len, height*3/4+arc_margin, paint);
					c.drawLine(width/7-arc_margin, height*3/4-bracket_len, width/7-arc_margin, height*3/4-bracket_gap, paint);

					//right bottom corner
					RectF rightBottom = new RectF(width*6/7-arc_len+arc_margin, height*3/4-arc_len+arc_margin, width*6/7+arc_margin, height*3/4+arc_margin);
					c.drawArc(rightBottom, 0.0f, 90.0f, false, paint);
					c.drawLine(width*6/7-bracket_len, height*3/4+arc_margin, width*6/7-bracket_gap, height*3/4+arc_margin, paint);
					c.drawLine(width*6/7+arc_margin, height*3/4-bracket_len, width*6/7+arc_margin, height*3/4-bracket_gap, paint);

				} catch (Exception e) {
				} finally {
					// Any exception in drawing is dropped, but a canvas that was locked is still
					// unlocked and posted here, so the surface is released before the next
					// lockCanvas.
					if (c != null) {
						Holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
}
