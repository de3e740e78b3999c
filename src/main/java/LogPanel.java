/*
 * Draws a scrollable list of coloured text lines in a fixed-size panel, 15 pixels per line, with
 * four buttons down the right edge. Lines come in through addWrappedLine, which splits overlong
 * text by measured width into several entries. Each new entry scrolls the view to the bottom. The
 * buttons move scrollOffset within the range the current line count allows, and paintContent draws
 * from that offset. The line list is locked while it is painted, scrolled or added to.
 */
import com.playray.client.SPanel;
import com.playray.colorgui.ColorButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class LogPanel extends SPanel implements ActionListener {

	private static final Font font = ChessBaseApplet.smallFont;

	private int width, height;
	
	private ColorButton homeButton;
	private ColorButton upButton;
	private ColorButton downButton;
	private ColorButton endButton;
	
	/**
	 * LogLine entries; an entry with null text is a blank line that still takes up a row.
	 */
	private Vector lines;
	/**
	 * Index of the first line drawn; kept between 0 and lines.size() - visibleLines.
	 */
	private int scrollOffset;
	private int visibleLines;
	private int textWidth;
	private FontMetrics metrics;
	
	protected LogPanel(int width, int height, Image homeImage, Image upImage, Image downImage, Image endImage) {
		
		this.width = width;
		this.height = height;
		setSize(width, height);
		createButtons(homeImage, upImage, downImage, endImage);
		visibleLines = height / 15;
		lines = new Vector();
		scrollOffset = 0;
		// Room left for text after the 18-pixel button column and a 2-pixel margin.
		textWidth = width - 18 - 2;
		metrics = getFontMetrics(font);
		
	}
	
	public void paintContent(Graphics2D g) {
		
		g.setFont(font);
		
		synchronized (lines) {
			int numberOfLines = lines.size();
			int y = 10 + 1;
			// Baselines start at 11 and step by 15. Drawing stops once a baseline passes height +
			// 6, so a partly visible last line is still drawn.
			for (int i = scrollOffset; i < numberOfLines && y < height + 15 / 3 + 1; i++) {
				LogLine line = (LogLine) lines.elementAt(i);
				String text = line.getText();
				if (text != null) {
					g.setColor(line.getColor());
					g.drawString(text, 1, y);
				}
				y += 15;
				if (ChessBaseApplet.stopLoops) return;
			}
		}
		
	}

	public void actionPerformed(ActionEvent ae) {
		
		synchronized (lines) {
			// Negative when every line fits, so the clamps below pin the offset to 0. For example,
			// 30 lines with 10 visible gives a maximum of 20.
			int maxScrollOffset = lines.size() - visibleLines;
			int oldScrollOffset = scrollOffset;
			Object source = ae.getSource();
			if (source == homeButton) scrollOffset = 0;
			if (source == upButton) scrollOffset--;
			if (source == downButton) scrollOffset++;
			// Jumps past the end on purpose; the clamp on the next line brings it back to the last
			// full page.
			if (source == endButton) scrollOffset = Integer.MAX_VALUE;
			if (scrollOffset > maxScrollOffset) scrollOffset = maxScrollOffset;
			if (scrollOffset < 0) scrollOffset = 0;
			if (scrollOffset != oldScrollOffset) repaint();
		}
		
	}
	
	protected void clear() {
		lines.removeAllElements();
		scrollOffset = 0;
		repaint();
	}
	
	/**
	 * Recursive: emits the widest prefix that fits, then wraps the rest as a new call until a
	 * piece fits on one line.
	 */
	protected void addWrappedLine(Color color, String text) {
		if (metrics.stringWidth(text) <= textWidth) {
			addEntry(color, text);
		} else {
			// Starts one character short of the full text, since the whole string is already known
			// not to fit.
			int fitAt = text.length() - 1;
			while (metrics.stringWidth(text.substring(0, fitAt)) > textWidth) {
				fitAt--;
				if (ChessBaseApplet.stopLoops) break;
			}
			// Prefer breaking at a space; fall back to the widest fitting prefix
			int breakAt = fitAt;
			while (breakAt > 3 && text.charAt(breakAt) != ' ') {
				breakAt--;
				if (ChessBaseApplet.stopLoops) break;
			}
			// No space was found above index 3, so the break falls at the width limit and may
			// split a word.
			if (breakAt == 3) breakAt = fitAt;
			addEntry(color, text.substring(0, breakAt));
			// A remainder that starts at a space gets one more space in front, indenting it. A
			// remainder split mid-word gets continuationPrefix instead.
			addWrappedLine(color, (text.charAt(breakAt) == ' ' ? " " : continuationPrefix) + text.substring(breakAt));
		}
	}
	protected void addBlankLine() {
		addEntry(null, null);
	}
	
	private void addEntry(Color color, String text) {
		LogLine line = new LogLine(this, color, text);
		synchronized (lines) {
			lines.addElement(line);
			// Every added entry scrolls to the bottom, so new text is visible even after the user
			// has scrolled up.
			scrollOffset = lines.size() - visibleLines;
			if (scrollOffset < 0) scrollOffset = 0;
		}
		repaint();
	}
	
	private static final String continuationPrefix;
	static {
		// Built at class load by XORing each character with a key picked by its position modulo 5.
		String encrypted = "";
		char[] chars = encrypted.toCharArray();
        int key;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:	key = 0x32; break;
                case 1:	key = 0x5F; break;
                case 2:	key = 0x26; break;
                case 3:	key = 0x0C; break;
                default:key = 0x7C; break;
            }
            chars[i] ^= key;
        }
		continuationPrefix = new String(chars).intern();
	}
	
	/**
	 * Home and up sit at the top of the right column and down and end at the bottom, each 18 by 20
	 * pixels.
	 */
	private void createButtons(Image homeImage, Image upImage, Image downImage, Image endImage) {
		
		int buttonWidth = 18;
		int buttonHeight = 20;
		
		homeButton = new ColorButton();
		homeButton.setBounds(width - buttonWidth, 0, buttonWidth, buttonHeight);
		homeButton.setForegroundImage(homeImage);
		homeButton.setBorderType(0);
		homeButton.addActionListener(this);
		add(homeButton);
		
		upButton = new ColorButton();
		upButton.setBounds(width - buttonWidth, buttonHeight, buttonWidth, buttonHeight);
		upButton.setForegroundImage(upImage);
		upButton.setBorderType(0);
		upButton.addActionListener(this);
		add(upButton);
		
		downButton = new ColorButton();
		downButton.setBounds(width - buttonWidth, height - buttonHeight - buttonHeight, buttonWidth, buttonHeight);
		downButton.setForegroundImage(downImage);
		downButton.setBorderType(0);
		downButton.addActionListener(this);
		add(downButton);
		
        endButton = new ColorButton();
		endButton.setBounds(width - buttonWidth, height - buttonHeight, buttonWidth, buttonHeight);
		endButton.setForegroundImage(endImage);
		endButton.setBorderType(0);
		endButton.addActionListener(this);
		add(endButton);
		
	}
	
}
