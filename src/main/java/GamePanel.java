import com.playray.client.SPanel;

/** The game screen. */
class GamePanel extends SPanel {

	GamePanel(GameContext owner) {
		setSize(owner.width, owner.height);
	}

	void close() {
	}
}
