// Stand-in for the framework's page parameters (com.playray.client.Parameters), which can't be had:
// it reads the page's parameters from the applet and prints what the page would show.
package com.playray.client;

import java.applet.Applet;
import java.util.Arrays;

public class Parameters {

	private String session;
	private String welcomeMessage;
	private final String serverHost;
	private final int serverPort;

	public Parameters(Applet applet) {
		session = applet.getParameter("session");
		welcomeMessage = applet.getParameter("welcome");
		serverHost = applet.getParameter("host");
		serverPort = Integer.parseInt(applet.getParameter("port"));
	}

	public String getSession() { return session; }
	public void removeSession() { session = null; }
	/** The page stand-in has no guest auto-login to turn off. */
	public void noGuestAutoLogin() { }

	public String getWelcomeMessage() { return welcomeMessage; }
	public void removeWelcomeMessage() { welcomeMessage = null; }

	public String getServerHost() { return serverHost; }
	public int getServerPort() { return serverPort; }

	public void showQuitPage() {
		System.out.println("page: quit page");
	}

	public boolean showPlayerCard(String playerName) {
		System.out.println("page: player card " + playerName);
		return true;
	}

	public void showPlayerList(String[] names) {
		System.out.println("page: player list " + String.join(" ", names));
	}

	public void showPlayerListWinners(boolean[] winners) {
		System.out.println("page: player list winners " + Arrays.toString(winners));
	}

	public void removePlayerList() {
		System.out.println("page: player list removed");
	}
}
