/**
 * The player's settings: whether the site check let the applet's hosts through,
 * and how the move log and the pieces are shown.
 */
class Settings {

	/**
	 * Fixed when constructed; another check result needs a new Settings.
	 */
	private final boolean allowed;

	boolean graphicLog = true;
	boolean shortNotation = true;
	int pieceSet;

	Settings(boolean allowed) {
		this.allowed = allowed;
	}

	boolean isAllowed() {
		return allowed;
	}
}
