// Stand-in for the framework's images (com.playray.client.ImageManager), which can't be had: a defined
// image is read from the class path, images/NAME.png, when that file is there.
package com.playray.client;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageManager {

	private final Map<String, BufferedImage> images = new HashMap<>();

	public void defineImage(String name) {
		URL url = ImageManager.class.getResource("/images/" + name + ".png");
		if (url == null || images.containsKey(name)) return;
		try {
			images.put(name, ImageIO.read(url));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Image get(String name) {
		return images.get(name);
	}

	/** Cuts the image into rows by columns equal parts, as [row][column]. */
	public Image[][] separateImages(String name, int columns, int rows) {
		BufferedImage image = images.get(name);
		int width = image.getWidth() / columns, height = image.getHeight() / rows;
		Image[][] parts = new Image[rows][columns];
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				parts[row][column] = image.getSubimage(column * width, row * height, width, height);
			}
		}
		return parts;
	}

	/** The image's ARGB pixels, row by row. */
	public int[] getPixels(Image image, int width, int height) {
		return ((BufferedImage) image).getRGB(0, 0, width, height, null, 0, width);
	}

	public Image createImage(int[] pixels, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		return image;
	}

	public int getWidth(Image image) {
		return image.getWidth(null);
	}

	public int getHeight(Image image) {
		return image.getHeight(null);
	}
}
