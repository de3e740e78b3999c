/*
 * Each test starts a server that gives both sides the same number of seconds, then opens two
 * applets that the server pairs into a game. The helpers press the mouse on board squares as each
 * player sees them, and they poll on the event thread until the other screen shows the result.
 * Private fields are read through reflection, and the page's printed lines are counted before and
 * after an action to check what it printed. The tests cover the board, the move log, the capture
 * trays, the clocks, the end of a game and leaving.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Games: two applets play through the game server stand-in. */
class GameTest {

	/** Clicks the square, e.g. "e2", on the panel's board as its player sees it. */
	private static void click(GamePanel panel, String square) throws Exception {
		int column = square.charAt(0) - 'a', row = square.charAt(1) - '1';
		// startGame places a player's own panel at the bottom, so white's screen has players[0]
		// lower than players[1].
		boolean white = panel.players[0].getY() > panel.players[1].getY();
		// The extra 20 pixels land inside the 56-pixel square; for example, e2 on white's board
		// gives x = 20 + 224 + 20 = 264 and y = 20 + 336 + 20 = 376.
		int x = GamePanel.boardLeft + GamePanel.squareSize * (white ? column : 7 - column) + 20;
		int y = GamePanel.boardTop + GamePanel.squareSize * (white ? 7 - row : row) + 20;
		Page.onEventThread(() -> {
			// A MOUSE_PRESSED event reaches GamePanel's mouse listener, which calls click with
			// these coordinates.
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
			return null;
		});
	}

	/** Plays the moves, e.g. "e2e4", from the white and the black screen in turn. */
	private static void play(GamePanel[] game, String... moves) throws Exception {
		for (int i = 0; i < moves.length; i++) {
			// Even indexes are white's moves, made on game[0]; odd indexes are black's, on
			// game[1].
			GamePanel mover = game[i % 2], other = game[1 - i % 2];
			int count = i + 1;
			click(mover, moves[i].substring(0, 2));
			click(mover, moves[i].substring(2));
			// After the game starts, the log splits into three pieces, and each move adds a line;
			// this waits until the other screen has logged move i + 1.
			Page.await(moves[i] + " on the other board", () -> logText(other).split("\n").length >= count + 3);
		}
	}

	private static String logText(GamePanel panel) throws Exception {
		// primaryText is ChatPanel's private text area for the log.
		return ((JTextArea) Page.field(panel.chat, "primaryText")).getText();
	}

	@Test
	void gameStartShowsBoardPlayersAndLog() throws Exception {
		int lists = Page.printedCount("page: player list Guest");
		GamePanel[] game = new Page(600).game();
		for (GamePanel panel : game) {
			List<Component> parts = Arrays.asList(panel.getComponents());
			assertTrue(parts.containsAll(List.of(panel.players[0], panel.players[1], panel.chat, panel.leaveButton)));
			// The server was started with 600 seconds, which shows as 10:00.
			assertEquals("10:00", panel.players[1].getTimeText());
			assertEquals(2, logText(panel).split("\n").length - 1);
		}
		assertEquals(game[0].players[0].getCharacterName(), game[1].players[0].getCharacterName());
		// Each of the two applets prints the player list once.
		assertEquals(lists + 2, Page.printedCount("page: player list Guest"));
	}

	@Test
	void clicksMakeLegalMovesOnBothBoards() throws Exception {
		GamePanel[] game = new Page(600).game();
		click(game[1], "e7");
		// It is white's turn, so black's clicks are ignored.
		click(game[1], "e5");
		click(game[0], "e2");
		click(game[0], "e5");
		// e2e5 is illegal, so e5 (column 4, row 4) stays empty.
		assertEquals(-1, game[0].board.piece(4, 4));
		// The knight takes the pawn on d4 and the queen takes the knight, so a white queen, 4,
		// ends on d4 (3, 3); the log holds two start lines and five moves.
		play(game, "e2e4", "b8c6", "d2d4", "c6d4", "d1d4");
		for (GamePanel panel : game) {
			assertEquals(4, panel.board.piece(3, 3));
			assertEquals(7, logText(panel).split("\n").length - 1);
			// The pawn goes to the first row of black's tray, the knight to the second of white's.
			assertEquals(0, ((int[][]) Page.field(panel.players[1], "slots"))[0][0]);
			assertEquals(1, ((int[][]) Page.field(panel.players[0], "slots"))[1][0]);
			// White's clock stopped after d1d4 and black's started.
			assertNull(Page.field(panel.players[0], "timer"));
			assertNotNull(Page.field(panel.players[1], "timer"));
		}
	}

	@Test
	void moveLogTogglesItsFourViewsAndScrolls() throws Exception {
		GamePanel panel = new Page(600).game()[0];
		Settings settings = ((GameContext) Page.field(panel.chat, "owner")).settings;
		// graphicLog and shortNotation both start true: the first click turns graphicLog off, the
		// second turns shortNotation off and the third turns graphicLog back on, with views[i]
		// shown after each.
		String[] toggles = { "graphicLogRadio", "shortNotationRadio", "graphicLogRadio" };
		String[] views = { "primaryScroll", "secondaryScroll", "secondaryLog" };
		for (int i = 0; i < 3; i++) {
			javax.swing.AbstractButton toggle = (javax.swing.AbstractButton) Page.field(panel.chat, toggles[i]);
			Page.onEventThread(() -> { toggle.doClick(); return null; });
			assertTrue(Arrays.asList(panel.chat.getComponents()).contains(Page.field(panel.chat, views[i])), views[i]);
			assertEquals(i == 2, settings.graphicLog);
			assertEquals(i == 0, settings.shortNotation);
		}
		LogPanel log = (LogPanel) Page.field(panel.chat, "secondaryLog");
		List<?> lines = (List<?>) Page.field(log, "lines");
		Page.onEventThread(() -> {
			log.addWrappedLine(Color.BLACK, "a long line of the move log that is wider than the log panel is");
			for (int i = 0; i < 20; i++) log.addWrappedLine(Color.BLACK, "line " + i);
			return null;
		});
		// Twenty-one calls give 22 lines, so the long line wrapped into two.
		assertEquals(22, lines.size());
		int end = (int) Page.field(log, "scrollOffset");
		// Twenty-two lines overflow the panel, so the offset rests above zero at the end.
		assertTrue(end > 0);
		Component[] buttons = log.getComponents();
		// Home, down, up, end.
		for (int[] click : new int[][] { { 0, 0 }, { 2, 1 }, { 1, 0 }, { 3, end } }) {
			// The expected offsets after the clicks are 0, 1, 0 and the end offset.
			Page.onEventThread(() -> { ((javax.swing.AbstractButton) buttons[click[0]]).doClick(); return null; });
			assertEquals(click[1], Page.field(log, "scrollOffset"));
		}
	}

	private static boolean painted(PlayerPanel panel, Color color) throws Exception {
		// Paints the panel into an image and looks for a pixel of exactly that colour.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Page.onEventThread(() -> { panel.paint(image.getGraphics()); return null; });
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == color.getRGB()) return true;
		return false;
	}

	@Test
	void clocksCountDownWithWarningAndAlertColours() throws Exception {
		// With 12 seconds a side, white's clock starts one second after the game starts.
		PlayerPanel white = new Page(12).game()[0].players[0];
		assertFalse(painted(white, ChessBaseApplet.warningColor));
		Page.await("the warning", () -> white.getTimeText().equals("0:10"));
		assertTrue(painted(white, ChessBaseApplet.warningColor));
		// Four seconds left is enough for the alert colour.
		Page.onEventThread(() -> { white.setTime(4); white.startTimer(1000); return null; });
		assertTrue(painted(white, ChessBaseApplet.alertColor));
	}

	@Test
	void mateEndsTheGameAndLeavingSendsTheResult() throws Exception {
		// [false, true] is the winners line for a black win.
		int winners = Page.printedCount("page: player list winners [false, true]");
		GamePanel[] game = new Page(600).game();
		// Fool's mate: black mates on the fourth move.
		play(game, "f2f3", "e7e5", "g2g4", "d8h4");
		for (GamePanel panel : game) {
			assertEquals(1, panel.board.result);
			assertTrue(logText(panel).contains("0-1"));
			assertNull(Page.field(panel.players[0], "timer"));
			assertNull(Page.field(panel.players[1], "timer"));
		}
		// Each applet prints the winners line once.
		Page.await("the winners", () -> Page.printedCount("page: player list winners [false, true]") == winners + 2);

		int removed = Page.printedCount("page: player list removed");
		String white = game[0].players[0].getCharacterName(), black = game[0].players[1].getCharacterName();
		// The expected server line is black's name, then the result message that endGame queued.
		String result = "server: " + black + " result " + white + " " + black + " 0-1";
		Page.onEventThread(() -> { game[1].leaveButton.doClick(); return null; });
		Page.await("the result at the server", () -> Page.printedCount(result) == 1);
		assertEquals(removed + 1, Page.printedCount("page: player list removed"));
		// Leaving takes the game panel off the applet.
		assertNull(game[1].getParent());
	}

	@Test
	void opponentLeavingIsLoggedAndEndsTheGame() throws Exception {
		GamePanel[] game = new Page(600).game();
		String black = game[0].players[1].getCharacterName();
		Page.onEventThread(() -> { game[1].leaveButton.doClick(); return null; });
		// The start logged white's and black's names; opponentLeft logs black's name again, so the
		// log ends with black's name on two lines.
		Page.await("the opponent leaving", () -> logText(game[0]).endsWith(black + "\n" + black + "\n"));
		click(game[0], "e2");
		click(game[0], "e4");
		// The game is over, so the click is ignored and the pawn stays on e2.
		assertEquals(0, game[0].board.piece(4, 1));
	}

	@Test
	void doubleClickOnPlayerNameShowsTheCard() throws Exception {
		PlayerPanel black = new Page(600).game()[0].players[1];
		String card = "page: player card " + black.getCharacterName();
		int cards = Page.printedCount(card);
		Page.onEventThread(() -> {
			// A press with a click count of 2 at (50, 20) counts as a double click on the name.
			black.dispatchEvent(new MouseEvent(black, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 20, 2, false));
			return null;
		});
		assertEquals(cards + 1, Page.printedCount(card));
	}
}
