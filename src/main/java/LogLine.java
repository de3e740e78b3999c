import java.awt.Color;

/** A line of a LogPanel: its text and colour, both null for a blank line. */
class LogLine {

	private final Color color;
	private final String text;

	LogLine(LogPanel panel, Color color, String text) {
		this.color = color;
		this.text = text;
	}

	/**
	 * Null for a blank line, as the colour is.
	 */
	String getText() {
		return text;
	}

	Color getColor() {
		return color;
	}
}
