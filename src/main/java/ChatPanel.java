/*
 * Keeps the game's move log in four parallel views, coordinate and descriptive notation each as a
 * graphic LogPanel and as a plain JTextArea in a scroll pane. Every append method writes to the
 * views of its kind at once. Two radio buttons pick which one of the four is added to the panel,
 * and their states are copied into owner.settings. The text areas get everything, including
 * result, date and message lines. The graphic logs get only moves, wrapped and coloured by player.
 */
import com.playray.client.SPanel;
import com.playray.colorgui.RadioButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

class ChatPanel extends SPanel implements ActionListener {
	
	/**
	 * Text keys looked up through owner.textManager or prefixed to other keys; code refers to them
	 * only by index.
	 */
	private static final String[] messageKeys;
	/**
	 * Indexed by piece type; entry 0 is null, so type 0 gets no piece prefix in formatMove.
	 */
	private static final String[] pieceNames;
	
	private GameContext owner;
	private int width, height;
	
	private RadioButton graphicLogRadio;
	private RadioButton shortNotationRadio;
	
	private LogPanel primaryLog;
	private LogPanel secondaryLog;
	private JTextArea primaryText;
	private JTextArea secondaryText;
	private JScrollPane primaryScroll;
	private JScrollPane secondaryScroll;
	
	/**
	 * Half-moves appended since the last reset; odd values are the first player's moves and even
	 * values the second player's.
	 */
	private int moveCount;
	
	static {
		messageKeys = new String[] {
				decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),		// 0-4
				decryptString(decryptChars("")),  decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),	// 5-10
				decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),	decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),										// 11-17
		};
		pieceNames = new String[] {
				null,
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars(""))
		};
	}

	protected ChatPanel(GameContext owner, int left, int top, int width, int height) {
		super(false);
		this.owner = owner;
		this.width = width;
		this.height = height;
		setBounds(left, top, width, height);
		createControls();
		moveCount = 0;
	}
	
	/**
	 * Exactly one of the four views is shown, chosen by the two radio states: graphic and short
	 * shows primaryLog, text and short shows primaryScroll, graphic and long shows secondaryLog,
	 * text and long shows secondaryScroll. All four are removed first so a switch never leaves two
	 * views stacked.
	 */
	public void updateUI(Object arg) {
		boolean graphicLog = graphicLogRadio.getState();
		boolean shortNotation = shortNotationRadio.getState();
		remove(primaryLog); remove(primaryScroll);
		remove(secondaryLog); remove(secondaryScroll);
		if (graphicLog && shortNotation) add(primaryLog);
		// Sizing the text area to its preferred size lets the scroll pane reach the full log.
		if (!graphicLog && shortNotation) { add(primaryScroll); primaryText.setSize(primaryText.getPreferredSize()); }
		if (graphicLog && !shortNotation) add(secondaryLog);
		if (!graphicLog && !shortNotation) { add(secondaryScroll); secondaryText.setSize(secondaryText.getPreferredSize()); }
		repaint();
	}
	
	public void actionPerformed(ActionEvent ae) {
		refreshLayout();
		// Persists the new choices so a later panel starts with the same view.
		owner.settings.shortNotation = shortNotationRadio.getState();
		owner.settings.graphicLog = graphicLogRadio.getState();
	}
	
	protected void reset() {
		moveCount = 0;
		// The graphic logs are emptied, but the text areas keep their history and only get a
		// newline, so earlier games stay readable above the new one.
		primaryLog.clear(); secondaryLog.clear(); primaryText.append("\n"); secondaryText.append("\n");
	}
	
	/**
	 * Writes only to the text areas: a result line, then a line stamped with the current date and
	 * clock via messageKeys[10].
	 */
	protected void appendResult(
			String resultCodeAsString, int resultType
		) {
		// resultType 0 uses key 12 with just the code; any other type uses key 11 and passes the
		// type as a second argument, so 3 becomes "3".
		String message = resultType == 0 && !ChessBaseApplet.stopLoops ?
			owner.textManager.get(messageKeys[12], resultCodeAsString) :
			owner.textManager.get(messageKeys[11], resultCodeAsString, resultType + "");
		primaryText.append(message + "\n"); secondaryText.append(message + "\n");
		message = owner.textManager.get(messageKeys[10], owner.textManager.getCurrentDateAndClock(true)) + "\n";
		primaryText.append(message); secondaryText.append(message);
	}
	
	protected void appendMessage(
			int playerNumber, String playerName
		) {
		// The lookup key is assembled from three entries, with the middle one chosen by player:
		// key 14 for player 0 and key 17 otherwise.
		String message = owner.textManager.get(messageKeys[15] +
				(playerNumber == 0 ? messageKeys[14] : messageKeys[17]) + messageKeys[16],
				playerName) + "\n";
		primaryText.append(message); secondaryText.append(message);
	}
	
	protected void appendMove(
			int playerNumber,
			int sourceColumn, int sourceRow,
			int destinationColumn, int destinationRow,
			String playerName,
			int moveType, int pieceType, int disambiguation, boolean capture, int
			promotionType, int result, boolean check
		) {
		moveCount++;
		// Move number is (moveCount + 1) / 2 in integer division, so half-moves 1 and 2 both print
		// 1 and half-move 3 prints 2.
		String moveNumber = owner.textManager.get(messageKeys[3], ((moveCount + 1) / 2) + "") + " ";
		// Only the first player's half-move shows the number. The second player's gets blanks of
		// matching width, wider for the graphic log (see padText).
		String logPrefix = moveCount % 2 == 1 ? moveNumber : padText(moveNumber, true);
		String textPrefix = moveCount % 2 == 1 ? moveNumber : padText(moveNumber, false);
		// Each move is formatted twice: as bare coordinates for the primary views and in
		// descriptive notation for the secondary views.
		String squares = formatSquares(sourceColumn, sourceRow, destinationColumn, destinationRow, capture, promotionType);
		String verboseDescription = formatMove(sourceColumn, sourceRow, destinationColumn, destinationRow, moveType, pieceType, disambiguation, capture, promotionType, result, check);
		String description = messageKeys[2] + owner.textManager.get(messageKeys[4], playerName);
		final Color color = playerNumber == 0 ?
			ChessBaseApplet.firstPlayerColor :
			ChessBaseApplet.secondPlayerColor;
		primaryLog.addWrappedLine(color, logPrefix + squares + description);
		primaryText.append(textPrefix + squares + description + "\n");
		secondaryLog.addWrappedLine(color, logPrefix + verboseDescription + description);
		secondaryText.append(textPrefix + verboseDescription + description + "\n");
		if (ChessBaseApplet.stopLoops) GameContext.counter++;
	}
	protected void appendLineText(String text) {
		primaryText.append(text + "\n"); secondaryText.append(text + "\n");
	}
	
	/**
	 * The top 15 pixels hold the two 20-pixel-wide radios at x 12 and 32. Every view fills the
	 * area below, leaving one pixel spare at the bottom.
	 */
	private void createControls() {
		graphicLogRadio = new RadioButton();
		graphicLogRadio.setBounds(12, 0, 20, 15);
		graphicLogRadio.setForegroundImage(owner.client.getToggleImage(0, 0), owner.client.getToggleImage(1, 0));
		graphicLogRadio.setBorderType(0);
		graphicLogRadio.setState(owner.settings.graphicLog);
		graphicLogRadio.addActionListener(this);
		graphicLogRadio.setToolTipText(owner.textManager.get(messageKeys[0]));
		add(graphicLogRadio);
		shortNotationRadio = new RadioButton();
		shortNotationRadio.setBounds(32, 0, 20, 15);
		shortNotationRadio.setForegroundImage(owner.client.getNotationImage(0), owner.client.getNotationImage(1));
		shortNotationRadio.setBorderType(0);
		shortNotationRadio.setState(owner.settings.shortNotation);
		shortNotationRadio.addActionListener(this);
		shortNotationRadio.setToolTipText(owner.textManager.get(messageKeys[1]));
		add(shortNotationRadio);
		primaryLog = new LogPanel(width, height - 15 - 1,
				owner.client.getScrollImage(0, 0), owner.client.getScrollImage(0, 1), owner.client.getScrollImage(1, 0), owner.client.getScrollImage(1, 1));
		primaryLog.setLocation(0, 15);
		primaryText = new JTextArea();
		primaryText.setEditable(false);
		primaryScroll = new JScrollPane(primaryText, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		primaryScroll.setBounds(0, 15, width, height - 15 - 1);
		secondaryLog = new LogPanel(width, height - 15 - 1,
				owner.client.getScrollImage(0, 0), owner.client.getScrollImage(0, 1), owner.client.getScrollImage(1, 0), owner.client.getScrollImage(1, 1));
		secondaryLog.setLocation(0, 15);
		secondaryText = new JTextArea();
		secondaryText.setEditable(false);
		secondaryScroll = new JScrollPane(secondaryText, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		secondaryScroll.setBounds(0, 15, width, height - 15 - 1);
		// Builds the initial layout from the radio states just loaded from settings.
		refreshLayout();
		repaint();
	}
	
	private void refreshLayout() {
	    callUpdateUI(null, true);
	}
	
	/**
	 * Returns only spaces. With alternate set, the count grows by half rounded up: length 4 gives
	 * 4 + 2 + 0 = 6 and length 5 gives 5 + 2 + 1 = 8.
	 */
	private String padText(String text, boolean alternate)
	{
		int length = text.length();
		if (alternate) length = length + length / 2 + length % 2;
		StringBuffer result = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			result.append(' ');
			if (ChessBaseApplet.stopLoops) break;
		}
		return result.toString();
	}
	
	private String formatSquares(
			int sourceColumn, int sourceRow,
			int destinationColumn, int destinationRow,
			boolean capture, int promotionType
		) {
		// Columns map from 0 to letters starting at 'A' and rows from 0 to numbers starting at 1,
		// so column 4, row 1 becomes "E2".
		String source = "" + (char) ('A' + sourceColumn) + (sourceRow + 1);
		String separator = capture ? "" : "";
		String destination = "" + (char) ('A' + destinationColumn) + (destinationRow + 1);
		// promotionType -1 means no promotion; any other value indexes pieceNames, so it must lie
		// in 1..5 to give a non-null name.
		String promotion = promotionType != -1 ? owner.textManager.get(messageKeys[13] + pieceNames[promotionType]) : "";
		return source + separator + destination + promotion;
	}
	
	private String formatMove(
			int sourceColumn, int sourceRow,
			int destinationColumn, int destinationRow,
			int moveType, int pieceType, int disambiguation, boolean capture, int
			promotionType, int result, boolean check
		) {
		// A result of 1 appends key 9 after the move.
		String resultSuffix = result == 1 ? messageKeys[9] : (result == 0 ? "" : "");
		// Move types 2 and 3 skip squares and pieces and print a fixed key, keeping the result
		// suffix.
		if (moveType == 2) return messageKeys[6] + resultSuffix;
		if (moveType == 3) return messageKeys[8] + resultSuffix;
		String piece = pieceNames[pieceType] != null ? owner.textManager.get(messageKeys[7] + pieceNames[pieceType]) : "";
		// disambiguation works as two bits: odd values add the source file letter and values of 2
		// or more add the source rank. So 3 with column 6, row 0 gives "g1", and 0 gives nothing.
		String source = (disambiguation % 2 == 1 ? "" + (char) ('a' + sourceColumn) : "")
				+ (disambiguation >= 2 ? "" + (sourceRow + 1) : "");
		String separator = capture ? "" : "";
		// Unlike formatSquares, files here are lower-case letters from 'a'.
		String destination = "" + (char) ('a' + destinationColumn) + (destinationRow + 1);
		String promotion = promotionType != -1 ? owner.textManager.get(messageKeys[7] + pieceNames[promotionType]) : "";
		String checkSuffix = check ? " " + owner.textManager.get(messageKeys[5]) : "";
		return piece + source + separator + destination + promotion + resultSuffix + checkSuffix;
	}
	
	/**
	 * A one-character input gets an extra XOR with 0x34 before the positional pass in
	 * decryptString.
	 */
	private static char[] decryptChars(String xor) {
		char[] cs = xor.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x34;
        }
        return cs;
	}
	
	/**
	 * XORs each character with a key picked by its position modulo 5, then interns the result.
	 */
	private static String decryptString(char[] cs) {
        int key;
        for (int i = 0; i < cs.length; i++) {
            switch (i % 5) {
                case 0:	key = 0x43; break;
                case 1:	key = 0x1B; break;
                case 2:	key = 0x71; break;
                case 3:	key = 0x4C; break;
                default:key = 0x34; break;
            }
            cs[i] ^= key;
        }
        return (new String(cs)).intern();
	}
	
}
