// Stand-in for the game server, which can't be had: plain line-based TCP on the loopback address.
// It holds no accounts, so it refuses every session and asks again; an empty login line is a guest,
// whom it names. It pairs two players waiting in the lobby (the first to wait plays white), relays
// their moves, prints the results they send, and puts a player who leaves a game back in the lobby.
// Usage: java GameServer PORT [SECONDS]   (the seconds each player has; 600 when not given)
//
// To a client: "login", "lobby NAME...", "start WHITE BLACK SIDE SECONDS", "move SC SR DC DR", "left".
// From a client: the login line, "move SC SR DC DR", "leave", "result ...", and an empty line to quit.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class GameServer implements Runnable {

	private static int guests;

	private final List<GameServer> lobby;
	private final Socket socket;
	private final int seconds;
	private PrintWriter out;
	private String name;
	private boolean playing;
	private GameServer opponent;

	private GameServer(List<GameServer> lobby, Socket socket, int seconds) {
		this.lobby = lobby;
		this.socket = socket;
		this.seconds = seconds;
	}

	public static void main(String[] args) throws IOException {
		serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()),
			args.length > 1 ? Integer.parseInt(args[1]) : 600);
	}

	static void serve(ServerSocket server, int seconds) {
		List<GameServer> lobby = new ArrayList<>();
		try {
			while (true) {
				new Thread(new GameServer(lobby, server.accept(), seconds)).start();
			}
		} catch (IOException e) {
			// The server socket was closed.
		}
	}

	public void run() {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			out = new PrintWriter(s.getOutputStream(), true);
			send("login");
			for (String line; (line = in.readLine()) != null && handle(line); ) { }
		} catch (IOException e) {
			// The client went away.
		} finally {
			synchronized (lobby) {
				leaveGame();
				lobby.remove(this);
				sendLobby();
			}
		}
	}

	/** Handles a line from the client; false when the client quits. */
	private boolean handle(String line) {
		synchronized (lobby) {
			if (name == null) {
				if (!line.isEmpty()) {
					send("login");
					return true;
				}
				name = "Guest" + ++guests;
				enterLobby();
			} else if (line.isEmpty()) {
				return false;
			} else if (line.startsWith("move ") && opponent != null) {
				opponent.send(line);
			} else if (line.equals("leave") && playing) {
				leaveGame();
				enterLobby();
			} else if (line.startsWith("result ")) {
				System.out.println("server: " + name + " " + line);
			}
			return true;
		}
	}

	private void enterLobby() {
		lobby.add(this);
		sendLobby();
		if (lobby.size() > 1) {
			GameServer white = lobby.remove(0), black = lobby.remove(0);
			white.opponent = black;
			black.opponent = white;
			for (GameServer player : new GameServer[] { white, black }) {
				player.playing = true;
				player.send("start " + white.name + " " + black.name + " " + (player == white ? 0 : 1) + " " + seconds);
			}
			sendLobby();
		}
	}

	private void leaveGame() {
		if (opponent != null) {
			opponent.send("left");
			opponent.opponent = null;
		}
		opponent = null;
		playing = false;
	}

	private void sendLobby() {
		StringBuilder line = new StringBuilder("lobby");
		for (GameServer player : lobby) line.append(' ').append(player.name);
		for (GameServer player : lobby) player.send(line.toString());
	}

	private void send(String line) {
		out.println(line);
	}
}
