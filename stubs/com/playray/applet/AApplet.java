// Stand-in for the framework's applet base class (com.playray.applet.AApplet), which can't be had:
// it drives the applet's life cycle in the framework's order and holds its content in a null layout.
package com.playray.applet;

import com.playray.client.ImageManager;
import com.playray.client.Parameters;
import com.playray.client.SoundManager;
import com.playray.client.TextManager;

import java.applet.Applet;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

public abstract class AApplet extends Applet {

	public Parameters param;
	public ImageManager im;
	private Image background;
	private boolean ended;

	public void init() {
		setLayout(null);
		param = new Parameters(this);
		im = new ImageManager();
		initApplet(param);
		textsLoadedNotify(new TextManager());
		defineSounds(new SoundManager());
		defineImages(im, "png");
		createImages();
		defineSecImages(im, "png");
		connectToServer();
		if (!ended) appletReady();
	}

	public void destroy() {
		destroyApplet();
	}

	public abstract void initApplet(Parameters param);
	public abstract void textsLoadedNotify(TextManager texts);
	public abstract void defineSounds(SoundManager sounds);
	public abstract void defineImages(ImageManager images, String fileExt);
	public abstract void createImages();
	public abstract void defineSecImages(ImageManager images, String fileExt);
	public abstract void connectToServer();
	public abstract void appletReady();
	public abstract void destroyApplet();

	public void updateUI(Object arg) { }

	/** Runs updateUI(arg) on the event thread. */
	public void callUpdateUI(Object arg) {
		if (EventQueue.isDispatchThread()) updateUI(arg);
		else EventQueue.invokeLater(() -> updateUI(arg));
	}

	/** Ends the applet: its content gives way to the end state, which is also printed. */
	public void setEndState(int state) {
		ended = true;
		clearContent();
		Label label = new Label("End state " + state);
		label.setBounds(10, 10, 300, 20);
		add(label);
		contentReady();
		System.out.println("end state " + state);
	}

	public void clearContent() {
		removeAll();
	}

	public void addToContent(Component component) {
		add(component);
	}

	public void contentReady() {
		validate();
		repaint();
	}

	public void setBackground(String imageName) {
		background = im.get(imageName);
		repaint();
	}

	public void paint(Graphics g) {
		if (background != null) g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
		super.paint(g);
	}
}
