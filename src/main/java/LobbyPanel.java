/*
 * Builds the lobby screen at the owner's size, with a scrolled list of waiting players, a welcome
 * label and a quit button that asks for screen state 5. The welcome message is popped once, when
 * the panel is built. close unregisters the panel, so later lobby lines only change the screen.
 */
import com.playray.client.SPanel;
import com.playray.colorgui.ColorButton;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** The lobby: the players waiting, the page's welcome message once, and a button that quits. */
class LobbyPanel extends SPanel {

	private final GameContext owner;
	final JList<String> players = new JList<>();
	final JLabel welcomeLabel = new JLabel();
	final ColorButton quitButton = new ColorButton();

	LobbyPanel(GameContext owner) {
		this.owner = owner;
		setSize(owner.width, owner.height);
		JScrollPane scroll = new JScrollPane(players);
		scroll.setBounds(20, 20, 300, owner.height - 80);
		add(scroll);
		welcomeLabel.setText(owner.client.popWelcomeMessage());
		welcomeLabel.setBounds(340, 20, owner.width - 360, 20);
		add(welcomeLabel);
		quitButton.setText(owner.textManager.get("LobbyPanel_Quit"));
		quitButton.setBounds(20, owner.height - 45, 160, 25);
		quitButton.addActionListener(e -> owner.client.setScreenState(5));
		add(quitButton);
	}

	void setPlayers(String[] names) {
		// Replaces the whole list with the given names.
		players.setListData(names);
	}

	void close() {
		owner.connection.setLobbyPanel(null);
	}
}
