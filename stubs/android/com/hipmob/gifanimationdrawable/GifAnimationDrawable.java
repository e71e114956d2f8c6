/*
 * Stand-in for the outside library com.hipmob.gifanimationdrawable (GifAnimationDrawable), which no
 * Maven registry serves. Written from the app's caller (LogoActivity): an AnimationDrawable built
 * from a GIF stream. It decodes every frame with its own small GIF decoder, adds the frames with
 * their delays, then calls onGotTotalTime with the sum of the delays in milliseconds.
 */
package com.hipmob.gifanimationdrawable;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GifAnimationDrawable extends AnimationDrawable {

	// a frame whose delay is 0 is shown for this long
	private static final int DEFAULT_DELAY = 100;

	private byte[] data;
	private int pos;

	public GifAnimationDrawable(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		data = buffer.toByteArray();
		int totalTime = decode();
		data = null;
		onGotTotalTime(totalTime);
	}

	/** Called once all frames are decoded, with their total time in milliseconds. */
	public void onGotTotalTime(int totalTime) {
	}

	private int decode() throws IOException {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("not a GIF");
		}
		pos = 6;
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		pos += 2; // background colour index, aspect ratio
		int[] globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;

		int[] canvas = new int[width * height];
		int[] saved = null;
		int total = 0;
		int delay = 0;
		int disposal = 0;
		int transparent = -1;
		// the rectangle of the previous frame and how to dispose of it
		int lastDisposal = 0;
		int lx = 0, ly = 0, lw = 0, lh = 0;

		while (pos < data.length) {
			int block = readByte();
			if (block == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					pos++; // block size
					int flags = readByte();
					disposal = (flags >> 2) & 7;
					delay = readShort() * 10;
					int index = readByte();
					transparent = (flags & 1) != 0 ? index : -1;
				}
				skipSubBlocks();
			} else if (block == 0x2C) {
				int fx = readShort();
				int fy = readShort();
				int fw = readShort();
				int fh = readShort();
				int flags = readByte();
				int[] colors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : globalColors;
				boolean interlaced = (flags & 0x40) != 0;
				int minCodeSize = readByte();
				byte[] pixels = lzw(readSubBlocks(), minCodeSize, fw * fh);

				if (lastDisposal == 2) {
					fill(canvas, width, height, lx, ly, lw, lh);
				} else if (lastDisposal == 3 && saved != null) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				saved = disposal == 3 ? canvas.clone() : null;

				for (int i = 0; i < fh; i++) {
					int y = fy + (interlaced ? interlacedRow(i, fh) : i);
					if (y >= height) {
						continue;
					}
					for (int j = 0; j < fw && fx + j < width; j++) {
						int index = pixels[i * fw + j] & 0xFF;
						if (index != transparent && colors != null && index < colors.length) {
							canvas[y * width + fx + j] = colors[index];
						}
					}
				}
				int duration = delay > 0 ? delay : DEFAULT_DELAY;
				addFrame(new BitmapDrawable(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888)), duration);
				total += duration;

				lastDisposal = disposal;
				lx = fx; ly = fy; lw = fw; lh = fh;
				delay = 0;
				disposal = 0;
				transparent = -1;
			} else {
				break; // 0x3B, the trailer
			}
		}
		if (getNumberOfFrames() == 0) {
			throw new IOException("no frame in the GIF");
		}
		return total;
	}

	private static void fill(int[] canvas, int width, int height, int x, int y, int w, int h) {
		for (int row = y; row < y + h && row < height; row++) {
			Arrays.fill(canvas, row * width + x, row * width + Math.min(x + w, width), 0);
		}
	}

	// The row that the i-th stored row of an interlaced image goes to.
	private static int interlacedRow(int i, int h) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (i < rows) {
				return starts[pass] + i * steps[pass];
			}
			i -= rows;
		}
		return 0;
	}

	private static byte[] lzw(byte[] in, int minCodeSize, int count) {
		byte[] out = new byte[count];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int old = -1;
		byte first = 0;
		int bits = 0, datum = 0, p = 0, n = 0;
		while (n < count) {
			while (bits < codeSize) {
				if (p >= in.length) {
					return out;
				}
				datum |= (in[p++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				first = suffix[code];
				out[n++] = first;
				old = code;
				continue;
			}
			int current = code;
			int sp = 0;
			if (code >= next) {
				stack[sp++] = first;
				code = old;
			}
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[sp++] = first;
			if (next < 4096) {
				prefix[next] = old;
				suffix[next] = first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = current;
			while (sp > 0 && n < count) {
				out[n++] = stack[--sp];
			}
		}
		return out;
	}

	private int[] readColors(int count) {
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			colors[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return colors;
	}

	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while (pos < data.length && (size = readByte()) > 0) {
			out.write(data, pos, Math.min(size, data.length - pos));
			pos += size;
		}
		return out.toByteArray();
	}

	private void skipSubBlocks() {
		int size;
		while (pos < data.length && (size = readByte()) > 0) {
			pos += size;
		}
	}

	private int readByte() {
		return pos < data.length ? data[pos++] & 0xFF : 0;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}
}
