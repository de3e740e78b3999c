// Stand-in for the framework's player portrait (com.playray.client.CharacterImage), which can't be
// had: it draws the named image at a portrait's size.
package com.playray.client;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class CharacterImage {

	private final Image image;

	public CharacterImage(ImageManager images, String imageName, int variant) {
		image = images.get(imageName);
	}

	public void draw(Graphics g, int x, int y, ImageObserver observer) {
		g.drawImage(image, x, y, 24, 32, observer);
	}
}
