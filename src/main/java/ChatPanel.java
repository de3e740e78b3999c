import com.playray.client.SPanel;
import com.playray.colorgui.RadioButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

class ChatPanel extends SPanel implements ActionListener {
	
	private static final String[] messageKeys;
	private static final String[] pieceNames;
	
	private GameContext owner;
	private int width, height;
	
	private RadioButton firstRadio;
	private RadioButton secondRadio;
	
	private LogPanel primaryLog;
	private LogPanel secondaryLog;
	private JTextArea primaryText;
	private JTextArea secondaryText;
	private JScrollPane primaryScroll;
	private JScrollPane secondaryScroll;
	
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
	
	public void updateUI(Object arg) {
		boolean usePrimary = firstRadio.getState();
		boolean useAlternate = secondRadio.getState();
		remove(primaryLog); remove(primaryScroll);
		remove(secondaryLog); remove(secondaryScroll);
		if (usePrimary && useAlternate) add(primaryLog);
		if (!usePrimary && useAlternate) { add(primaryScroll); primaryText.setSize(primaryText.getPreferredSize()); }
		if (usePrimary && !useAlternate) add(secondaryLog);
		if (!usePrimary && !useAlternate) { add(secondaryScroll); secondaryText.setSize(secondaryText.getPreferredSize()); }
		repaint();
	}
	
	public void actionPerformed(ActionEvent ae) {
		refreshLayout();
		owner.settings.shortNotation = secondRadio.getState();
		owner.settings.graphicLog = firstRadio.getState();
	}
	
	protected void reset() {
		moveCount = 0;
		primaryLog.clear(); secondaryLog.clear(); primaryText.append("\n"); secondaryText.append("\n");
	}
	
	protected void appendResult(
			String resultCodeAsString, int resultType
		) {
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
			int type, int takenType, int column, boolean relativeNumbering, int
			promotionType, int result, boolean check
		) {
		moveCount++;
		String s = owner.textManager.get(messageKeys[3], ((moveCount + 1) / 2) + "") + " ";
		String spaces = moveCount % 2 == 1 ? s : padText(s, true);
		String s2 = moveCount % 2 == 1 ? s : padText(s, false);
		String relativeSquares = formatSquares(sourceColumn, sourceRow, destinationColumn, destinationRow, relativeNumbering, promotionType);
		String verboseDescription = formatMove(sourceColumn, sourceRow, destinationColumn, destinationRow, type, takenType, column, relativeNumbering, promotionType, result, check);
		String description = messageKeys[2] + owner.textManager.get(messageKeys[4], playerName);
		final Color color = playerNumber == 0 ?
			ChessBaseApplet.firstPlayerColor :
			ChessBaseApplet.secondPlayerColor;
		primaryLog.addWrappedLine(color, spaces + relativeSquares + description);
		primaryText.append(s2 + relativeSquares + description + "\n");
		secondaryLog.addWrappedLine(color, spaces + verboseDescription + description);
		secondaryText.append(s2 + verboseDescription + description + "\n");
		if (ChessBaseApplet.stopLoops) GameContext.counter++;
	}
	protected void appendLineText(String text) {
		primaryText.append(text + "\n"); secondaryText.append(text + "\n");
	}
	
	private void createControls() {
		firstRadio = new RadioButton();
		firstRadio.setBounds(12, 0, 20, 15);
		firstRadio.setForegroundImage(owner.client.getToggleImage(0, 0), owner.client.getToggleImage(1, 0));
		firstRadio.setBorderType(0);
		firstRadio.setState(owner.settings.graphicLog);
		firstRadio.addActionListener(this);
		firstRadio.setToolTipText(owner.textManager.get(messageKeys[0]));
		add(firstRadio);
		secondRadio = new RadioButton();
		secondRadio.setBounds(32, 0, 20, 15);
		secondRadio.setForegroundImage(owner.client.getNotationImage(0), owner.client.getNotationImage(1));
		secondRadio.setBorderType(0);
		secondRadio.setState(owner.settings.shortNotation);
		secondRadio.addActionListener(this);
		secondRadio.setToolTipText(owner.textManager.get(messageKeys[1]));
		add(secondRadio);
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
		refreshLayout();
		repaint();
	}
	
	private void refreshLayout() {
	    callUpdateUI(null, true);
	}
	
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
			boolean relativeNumbering, int promotionType
		) {
		String s1 = "" + (char) (65 + sourceColumn) + (sourceRow + 1);
		String space = relativeNumbering ? "" : "";
		String s2 = "" + (char) (65 + destinationColumn) + (destinationRow + 1);
		String s3 = promotionType != -1 ? "" + owner.textManager.get(messageKeys[13] + pieceNames[promotionType]) : "";
		return s1 + space + s2 + s3;
	}
	
	private String formatMove(
			int sourceColumn, int sourceRow,
			int destinationColumn, int destinationRow,
			int type, int takenType, int column, boolean relativeNumbering, int
			promotionType, int result, boolean check
		) {
		String checkSuffixCode = result == 1 ? messageKeys[9] : (result == 0 ? "" : "");
		if (type == 2) return messageKeys[6] + checkSuffixCode;
		if (type == 3) return messageKeys[8] + checkSuffixCode;
		String s = pieceNames[takenType] != null ? owner.textManager.get(messageKeys[7] + pieceNames[takenType]) : "";
		String t1 = (column % 2 == 1 ? "" + (char) (97 + sourceColumn) : "")
				+ (column >= 2 ? "" + (sourceRow + 1) : "");
		String separator = relativeNumbering ? "" : "";
		String t2 = "" + (char) (97 + destinationColumn) + (destinationRow + 1);
		String p = promotionType != -1 ? owner.textManager.get(messageKeys[7] + pieceNames[promotionType]) : "";
		String c = check ? " " + owner.textManager.get(messageKeys[5]) : "";
		return s + t1 + separator + t2 + p + checkSuffixCode + c;
	}
	
	private static char[] decryptChars(String xor) {
		char[] cs = xor.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x34;
        }
        return cs;
	}
	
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
