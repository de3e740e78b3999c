// Stand-in for the framework's image button (com.playray.colorgui.ColorButton), which can't be had.
package com.playray.colorgui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ColorButton extends JButton {

	public void setForegroundImage(Image image) {
		setIcon(new ImageIcon(image));
	}

	/** Border type 0 draws no border. */
	public void setBorderType(int type) {
		setBorderPainted(type != 0);
	}
}
