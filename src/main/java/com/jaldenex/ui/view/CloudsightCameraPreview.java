package com.jaldenex.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview of the scan screen. It shows the camera given to setCamera in the SurfaceView of
 * the layout, through that view's SurfaceHolder, at the supported preview size whose shape is
 * nearest to the surface. The view itself draws nothing and lies over the surface.
 */
public class CloudsightCameraPreview extends ViewGroup implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	// size of the surface while it exists, 0 otherwise
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;

	public CloudsightCameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * null detaches the camera. A camera set while the surface already exists (back on the screen)
	 * is shown at once, since no surface callback follows then.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mCamera != null && mSurfaceWidth > 0)
			startPreview(mSurfaceWidth, mSurfaceHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceChanged follows at once with the size
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		if (mCamera != null)
			startPreview(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
		if (mCamera != null)
			mCamera.stopPreview();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// no children: the surface shown is a sibling in the layout
	}

	private void startPreview(int width, int height) {
		mCamera.stopPreview();
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size size = getOptimalPreviewSize(params.getSupportedPreviewSizes(), width, height);
		if (size != null) {
			params.setPreviewSize(size.width, size.height);
			mCamera.setParameters(params);
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	/**
	 * Preview sizes are landscape while the screen may be portrait (the display is turned by 90
	 * degrees), so the shapes are compared as long side over short side; the larger of equal
	 * shapes wins.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
		if (sizes == null || width == 0 || height == 0)
			return null;

		double targetRatio = (double) Math.max(width, height) / Math.min(width, height);
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
			double diff = Math.abs(ratio - targetRatio);
			if (optimalSize == null || diff < minDiff
					|| (diff == minDiff && size.width * size.height > optimalSize.width * optimalSize.height)) {
				optimalSize = size;
				minDiff = diff;
			}
		}
		return optimalSize;
	}
}
