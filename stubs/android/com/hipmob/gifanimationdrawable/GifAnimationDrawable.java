/*
 * Stand-in for the outside library com.hipmob.gifanimationdrawable (GifAnimationDrawable), which no
 * Maven registry serves. Written from the app's caller (LogoActivity): an AnimationDrawable built
 * from a GIF stream. It hands the decoding to glide's gifdecoder (StandardGifDecoder), adds the
 * frames with their delays, then calls onGotTotalTime with the sum of the delays in milliseconds.
 */
package com.hipmob.gifanimationdrawable;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {

	public GifAnimationDrawable(InputStream in) throws IOException {
		GifDecoder decoder = new StandardGifDecoder(new BitmapProvider());
		if (decoder.read(in, 0) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
			throw new IOException("not a GIF, or no frame in it");
		}
		int totalTime = 0;
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			decoder.advance();
			// glide shows a frame whose delay is under 20 ms for 100 ms
			int delay = decoder.getNextDelay();
			addFrame(new BitmapDrawable(decoder.getNextFrame()), delay);
			totalTime += delay;
		}
		onGotTotalTime(totalTime);
	}

	/** Called once all frames are decoded, with their total time in milliseconds. */
	public void onGotTotalTime(int totalTime) {
	}

	// New bitmaps and arrays for the decoder; the frames it returns are kept, so nothing is released.
	private static class BitmapProvider implements GifDecoder.BitmapProvider {

		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		public void release(Bitmap bitmap) {
		}

		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		public void release(byte[] bytes) {
		}

		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		public void release(int[] ints) {
		}
	}
}
