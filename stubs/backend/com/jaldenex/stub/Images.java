/*
 * Part of the stand-in backend: the plain placeholder images under image/, one solid colour each,
 * the colour worked out from the file name so that the same name always shows the same colour.
 */
package com.jaldenex.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class Images {

	/** The placeholder colour of an image path such as "image/catalog/apple.png". */
	public static Color colour(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		float hue = (name.hashCode() & 0xffff) / 65536f;
		return Color.getHSBColor(hue, 0.7f, 0.85f);
	}

	public static Backend.Res png(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = colour(path).getRGB();
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Backend.Res(200, "image/png", out.toByteArray());
	}
}
