/*
 * Opens a socket to the given host and port, reads its UTF-8 lines on a daemon thread, and splits
 * each line on single spaces into words. Each line's handling is queued on the AWT event thread
 * with invokeLater, so the lines are handled one at a time in arrival order and the panels are
 * touched only on that thread. The first word picks the action: a screen change, a lobby list
 * update, a game start, a move or the opponent leaving. The lobby and game panels register through
 * the setters. A line meant for a panel that is not registered is dropped, but any screen change
 * in it still happens.
 */
import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

/**
 * The line-based connection to the game server. It reads the server's lines on its own
 * thread and hands each, in order, to the applet, the lobby or the game panel on the event thread.
 */
class Connection implements Runnable {

	private final GameContext owner;
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;
	private LobbyPanel lobbyPanel;
	private GamePanel gamePanel;

	Connection(GameContext owner, String host, int port) throws IOException {
		this.owner = owner;
		socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		// The second argument turns on autoflush, so each println in send goes out at once.
		out = new PrintWriter(socket.getOutputStream(), true);
	}

	void start() {
		Thread reader = new Thread(this);
		// As a daemon, the reader thread does not keep the JVM alive once the other threads end.
		reader.setDaemon(true);
		reader.start();
	}

	public void run() {
		try {
			for (String line; (line = in.readLine()) != null; ) {
				// For example, "move 4 1 4 3" gives five words and leads to gamePanel.move(4, 1,
				// 4, 3).
				String[] words = line.split(" ");
				EventQueue.invokeLater(() -> handle(words));
			}
		} catch (IOException e) {
			// Closed.
		}
	}

	private void handle(String[] words) {
		// A first word with no case is ignored; a missing or non-numeric word for start or move
		// throws on the event thread.
		switch (words[0]) {
			case "login":
				owner.client.setScreenState(2);
				break;
			case "lobby":
				owner.client.setScreenState(3);
				// The command word is dropped, so a bare "lobby" gives an empty list.
				if (lobbyPanel != null) lobbyPanel.setPlayers(Arrays.copyOfRange(words, 1, words.length));
				break;
			case "start":
				owner.client.setScreenState(4);
				if (gamePanel != null) gamePanel.startGame(words[1], words[2], Integer.parseInt(words[3]), Integer.parseInt(words[4]));
				break;
			case "move":
				if (gamePanel != null) gamePanel.move(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
				break;
			case "left":
				if (gamePanel != null) gamePanel.opponentLeft();
				break;
		}
	}

	void send(String line) {
		out.println(line);
	}

	void close() {
		try {
			// A readLine blocked in run throws once the socket closes, which ends the reader
			// thread.
			socket.close();
		} catch (IOException e) {
			// Closed already.
		}
	}

	void setLobbyPanel(LobbyPanel lobbyPanel) {
		this.lobbyPanel = lobbyPanel;
	}

	void setGamePanel(GamePanel gamePanel) {
		this.gamePanel = gamePanel;
	}
}
