// Stand-in for the framework's panel (com.playray.client.SPanel), which can't be had: a Swing panel
// with a null layout that paints through paintContent.
package com.playray.client;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class SPanel extends JPanel {

	public SPanel() {
		this(true);
	}

	public SPanel(boolean doubleBuffered) {
		super(null, doubleBuffered);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintContent((Graphics2D) g);
	}

	public void paintContent(Graphics2D g) { }

	public void updateUI(Object arg) { }

	/** Runs updateUI(arg) on the event thread: at once when asked to and already on it, else later. */
	public void callUpdateUI(Object arg, boolean immediately) {
		if (immediately && EventQueue.isDispatchThread()) updateUI(arg);
		else EventQueue.invokeLater(() -> updateUI(arg));
	}
}
