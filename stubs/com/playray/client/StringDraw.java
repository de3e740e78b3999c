// Stand-in for the framework's text drawing (com.playray.client.StringDraw), which can't be had:
// alignment 0 centres the text on x, a negative one starts it there, a positive one ends it there.
package com.playray.client;

import java.awt.Graphics;

public class StringDraw {

	public static void drawString(Graphics g, String text, int x, int y, int alignment) {
		int width = g.getFontMetrics().stringWidth(text);
		g.drawString(text, alignment == 0 ? x - width / 2 : alignment > 0 ? x - width : x, y);
	}
}
