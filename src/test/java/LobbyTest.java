/*
 * Opens applets against a server started by Page and waits for the screens they reach. The tests
 * check the end state printed when nothing listens, the piece images and their variants and edge
 * alpha, dropping a refused session, the welcome message shown once, quitting, and the site check
 * that guards screen changes.
 */
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Start, log in, lobby and quit, and the site check. */
class LobbyTest {

	@Test
	void startWithoutServerShowsEndState2() throws Exception {
		// Page(null) closes its socket, so the connection fails and end state 2 is printed.
		int before = Page.printedCount("end state 2");
		new Page(null).open();
		Page.await("end state 2", () -> Page.printedCount("end state 2") == before + 1);
	}

	@Test
	void startLoadsPiecesAndGuestReachesLobby() throws Exception {
		AChess applet = new Page(600).open();
		Page.await("the lobby", () -> Page.content(applet, LobbyPanel.class) != null
			&& Page.content(applet, LobbyPanel.class).players.getModel().getSize() == 1);
		BufferedImage pawn = (BufferedImage) applet.getPieceImage(0, 0, 0);
		// A pawn image is a sixth of 240 wide and half of 80 high.
		assertEquals(240 / 6, pawn.getWidth());
		assertEquals(80 / 2, pawn.getHeight());
		assertNotNull(applet.getPieceImageVariant(1, 1, 5, true));
		// Only the mated king has a variant, matching GamePanel, which asks for a variant only for
		// the mated king.
		assertNull(applet.getPieceImageVariant(1, 1, 4, true));
		// The fourth set is shaded at its edges, the others are not.
		assertEquals(255, pawn.getRGB(0, 0) >>> 24);
		assertTrue(((BufferedImage) applet.getPieceImage(3, 0, 0)).getRGB(0, 0) >>> 24 < 255);
		assertEquals(255, ((BufferedImage) applet.getPieceImage(3, 0, 0)).getRGB(20, 20) >>> 24);
	}

	@Test
	void refusedSessionIsDroppedForGuestLogin() throws Exception {
		AChess applet = new Page(600).open("session=s3cret");
		Page.await("the lobby", () -> Page.content(applet, LobbyPanel.class) != null);
		// After the server refuses the session, the applet clears it and logs in as a guest.
		assertNull(applet.param.getSession());
	}

	@Test
	void lobbyShowsWelcomeOnceAndQuits() throws Exception {
		Page page = new Page(600);
		AChess applet = page.open("welcome=Hello there");
		Page.await("the lobby", () -> Page.content(applet, LobbyPanel.class) != null);
		LobbyPanel lobby = Page.content(applet, LobbyPanel.class);
		assertEquals("Hello there", lobby.welcomeLabel.getText());
		// The welcome message was popped when the lobby was built, so a second pop gives null.
		assertNull(applet.popWelcomeMessage());

		int quitPages = Page.printedCount("page: quit page");
		Page.onEventThread(() -> { lobby.quitButton.doClick(); return null; });
		assertEquals(5, applet.getScreenState());
		assertEquals(quitPages + 1, Page.printedCount("page: quit page"));
		// The server took the quit: a new player waits alone instead of being paired with it.
		AChess next = page.open();
		Page.await("the lobby", () -> Page.content(next, LobbyPanel.class) != null
			&& Page.content(next, LobbyPanel.class).players.getModel().getSize() == 1);
		// The pause gives the server time to pair the new player before the check that no game
		// panel appeared.
		Thread.sleep(300);
		assertNull(Page.content(next, GamePanel.class));
	}

	@Test
	void siteCheckLetsThePageThroughAndGuardsScreenChanges() throws Exception {
		AChess applet = new Page(600).open();
		Page.await("the lobby", () -> Page.content(applet, LobbyPanel.class) != null);
		assertTrue(applet.settings.isAllowed());
		// Swapping in settings that fail the site check makes the screen change to 5 refused, so
		// the state stays 3.
		applet.settings = new Settings(false);
		Page.onEventThread(() -> { applet.setScreenState(5); return null; });
		assertEquals(3, applet.getScreenState());
	}
}
