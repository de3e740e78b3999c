import com.playray.client.ImageManager;
import com.playray.client.Parameters;
import com.playray.client.SoundManager;
import com.playray.client.TextManager;

import java.io.IOException;

/** What the applet's parts share: the applet, its settings, managers, connection and results. */
class GameContext {

	static int counter;

	final ChessBaseApplet client;
	final Settings settings;
	TextManager textManager;
	SoundManager soundManager;
	ImageManager imageManager;
	Connection connection;
	ResultQueue results;
	int width, height;

	private final Parameters param;

	/**
	 * Settings are read once here, so a later replacement of client.settings is not seen through
	 * this context.
	 */
	GameContext(ChessBaseApplet client, Parameters param) {
		this.client = client;
		this.param = param;
		settings = client.settings;
	}

	/** Connects to the server that the page names; false when it can't be reached. */
	boolean connect() {
		try {
			// On failure, connection stays null, which is why destroy checks it.
			connection = new Connection(this, param.getServerHost(), param.getServerPort());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts handing the server's lines on. */
	void start() {
		// Only valid after connect returned true.
		connection.start();
	}

	/** Drops the pending results. */
	void reset() {
		// A fresh queue: any result still waiting in the old one is dropped.
		results = new ResultQueue();
	}

	void destroy() {
		if (connection != null) connection.close();
	}
}
