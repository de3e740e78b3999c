import java.awt.Component;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.fail;

/** Test helper: a game server of its own, applets opened in the page stand-in, and what the page prints. */
class Page {

	/**
	 * Everything written to System.out is kept here for counting, and still passes to the real
	 * stream. Several threads print, hence the lock.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (printed) { printed.write(b); }
			}
		}, true));
	}

	final int port;

	/** Starts a game server on a free loopback port; with no seconds, nothing listens there. */
	Page(Integer seconds) throws Exception {
		// Port 0 picks a free port. The socket binds to the loopback address only.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = server.getLocalPort();
		// Closed at once, the port is left with nothing listening, for the start without a server.
		if (seconds == null) server.close();
		else new Thread(() -> GameServer.serve(server, seconds)).start();
	}

	AChess open(String... parameters) throws Exception {
		// The applet's name, host and port come first, then any extra key=value parameters.
		String[] args = new String[parameters.length + 3];
		args[0] = "AChess";
		args[1] = "host=localhost";
		args[2] = "port=" + port;
		System.arraycopy(parameters, 0, args, 3, parameters.length);
		return (AChess) AppletPage.open(args);
	}

	static int printedCount(String text) {
		String all;
		synchronized (printed) { all = printed.toString(); }
		// Counts literal occurrences. The -1 limit keeps trailing empty parts, so a match at the
		// very end counts: "aXbX" split on "X" gives 3 parts, so 2 matches.
		return all.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		// 200 tries 50 ms apart give about 10 seconds.
		for (int i = 0; i < 200; i++) {
			if (onEventThread(condition)) return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Runs the call on the event thread and rethrows its exception on the caller's thread.
	 */
	static <T> T onEventThread(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try { result[0] = call.call(); } catch (Exception e) { error[0] = e; }
		});
		if (error[0] != null) throw error[0];
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	/** Opens two applets that the server pairs, the first white; gives their game panels. */
	GamePanel[] game() throws Exception {
		AChess white = open();
		// White must reach the lobby first so that the server pairs it as white.
		await("the lobby", () -> content(white, LobbyPanel.class) != null);
		AChess black = open();
		await("the game", () -> started(white) && started(black));
		return new GamePanel[] { content(white, GamePanel.class), content(black, GamePanel.class) };
	}

	private static boolean started(AChess applet) {
		GamePanel panel = content(applet, GamePanel.class);
		// A game counts as started once startGame has set the second player's name.
		return panel != null && panel.players[1].getCharacterName() != null;
	}

	/** A private field of the applet's classes. */
	static Object field(Object object, String name) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** The applet's content of the given class, or null. */
	static <T> T content(AChess applet, Class<T> type) {
		for (Component c : applet.getComponents()) if (type.isInstance(c)) return type.cast(c);
		return null;
	}
}
