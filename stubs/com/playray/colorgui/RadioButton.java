// Stand-in for the framework's image toggle (com.playray.colorgui.RadioButton), which can't be had.
package com.playray.colorgui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class RadioButton extends JToggleButton {

	public void setForegroundImage(Image off, Image on) {
		setIcon(new ImageIcon(off));
		setSelectedIcon(new ImageIcon(on));
	}

	/** Border type 0 draws no border. */
	public void setBorderType(int type) {
		setBorderPainted(type != 0);
	}

	public boolean getState() {
		return isSelected();
	}

	public void setState(boolean state) {
		setSelected(state);
	}
}
