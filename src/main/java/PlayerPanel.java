/*
 * Shows one side's player card: portrait, name, remaining time, and captured pieces in a 2 by 8
 * grid. A ClockThread started by startTimer holds the running clock, and setTime and setTotalTime
 * stop it before setting the time. The time turns to warning and then blinking alert colours as it
 * runs low. reset clears the name, time and grid, while setCharacter sets the portrait and enables
 * double-click handling.
 */
import com.playray.client.CharacterImage;
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class PlayerPanel extends SPanel implements MouseListener {

	/**
	 * A -1 entry accepts any piece type in that slot. Every entry is -1, so no slot restricts
	 * type.
	 */
	private static final int[][] allowedTypes = new int[][] {
		{ -1, -1, -1, -1, -1, -1, -1, -1 },
		{ -1, -1, -1, -1, -1, -1, -1, -1 }
	};

	private GameContext owner;
	private int width, height;
	private int side;
	
	private String characterName;
	private CharacterImage portrait;
	
	/**
	 * Starting time used for the warning limits; -1 until setTotalTime is called.
	 */
	private int totalTime;
	/**
	 * Seconds shown on the clock; -1 hides the clock entirely.
	 */
	private int remaining;
	private int[][] slots;
	private ClockThread timer;
	
	protected PlayerPanel(GameContext owner, int side, int width, int height) {
		this.owner = owner;
		this.side = side;
		this.width = width;
		this.height = height;
		setSize(width, height);
		totalTime = -1;
		reset();
	}
	
	public void paintContent(Graphics2D g) {
		
		// Portret
		if (portrait != null) {
			portrait.draw(g, 5, 9, this);
		}
				
		// Naam
		g.setColor(side == 0 ? ChessBaseApplet.firstPlayerColor : ChessBaseApplet.secondPlayerColor);
		if (characterName != null) {
			// The name is drawn in the active font only while a clock thread is running.
			g.setFont(timer != null ? ChessBaseApplet.activeNameFont : ChessBaseApplet.nameFont);
			StringDraw.drawString(g, characterName, 34 + (width - 35) / 2, 20, 0);
		}
		
		// Tijd
		if (remaining > - 1) {
			g.setFont(ChessBaseApplet.smallFont);
			if (totalTime > 0 && timer != null) {
				// Warning limit is a tenth of the total, clamped to 10..600, and the alert limit
				// is a 25th, clamped to 5..60. With a total of 300 these are 30 and 12; at 11
				// seconds the text uses the alert colour on even seconds and the warning colour on
				// odd ones, so it blinks.
				int warnLimit = Math.min(Math.max(10, totalTime / 10), 10 * 60);
				int alertLimit = Math.min(Math.max(5, totalTime / 25), 60);
				if (remaining <= warnLimit || remaining <= alertLimit) {
					g.setFont(ChessBaseApplet.warningFont);
					g.setColor(ChessBaseApplet.warningColor);
					if (remaining <= alertLimit) {
						if (remaining % 2 == 0) {
							g.setColor(ChessBaseApplet.alertColor);
						}
					}
				}
			}
			StringDraw.drawString(g, owner.textManager.getTime(remaining), 34 + (width - 35) / 2, 40, 0);
		}
		
		// Gevangen stukken
		int pieceSet = owner.settings.pieceSet == 1 ? 0 : owner.settings.pieceSet;
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 8; x++) {
				int type = slots[y][x];
				if (type != -1) {
					// Eight 16-pixel steps span 128 pixels and are centred. The 20-pixel images
					// overlap their neighbours, and the two rows sit in the bottom 44 pixels.
					int startX = (width - 128) / 2;
					int startY = height - 44;
					g.drawImage(owner.client.getPieceImage(pieceSet, side, type).getScaledInstance(20, 22, Image.SCALE_AREA_AVERAGING), startX + x * 16, startY + y * 22, this);
				}
				if (ChessBaseApplet.stopLoops) break;
			}
			if (ChessBaseApplet.stopLoops) return;
		}
		
	}
	
	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) { }
	public void mousePressed(MouseEvent me) {
		// Only a double press reports the player's name to the client.
		if (me.getClickCount() == 2) owner.client.handlePlayerClick(characterName);
	}
	public void mouseClicked(MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
	
	protected void reset() {
		characterName = null;
		remaining = -1;
		slots = new int[2][8];
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 8; x++) {
				slots[y][x] = -1;
				if (ChessBaseApplet.stopLoops) break;
			}
			if (ChessBaseApplet.stopLoops) break;
		}
		repaint();
	}
	
	protected void setCharacter(String characterName, String imageName) {
		this.characterName = characterName;
		portrait = new CharacterImage(this.owner.imageManager, imageName, 0);
		repaint();
		// Removing first keeps repeated setCharacter calls from registering this listener more
		// than once.
		removeMouseListener(this);
		addMouseListener(this);
	}
	
	protected void setTotalTime(int time) {
		this.totalTime = time;
		// Stops any running clock and shows the full time.
		setTime(time);
	}
	
	protected void setTime(int time) {
		stopTimer();
		this.remaining = time;
		repaint();
	}
	
	protected void startTimer(int delay) {
		// Only one clock thread may run; a second call is ignored, and the thread starts from the
		// current remaining value.
		if (timer == null) {
			timer = new ClockThread(this, remaining, delay);
			timer.setDaemon(true);
			timer.start();
		}
	}
	
	protected void stopTimer() {
		if (timer != null) {
			timer.stopClock();
			timer = null;
		}
	}
	
	protected String getCharacterName() {
		return this.characterName;
	}
	
	protected String getTimeText() {
		return owner.textManager.getTime(remaining);
	}
	
	/**
	 * Type 0 fills the top row from the left and, with stopLoops unset, goes nowhere else. Other
	 * types fill the bottom row from the left, then the top row from the right.
	 */
	protected void placePiece(int type) {
		if (type == 0) {
			for (int x = 0; x < 8; x++) {
				if (tryPlace(type, x, 0)) return;
				if (ChessBaseApplet.stopLoops) break;
			}
			if (!ChessBaseApplet.stopLoops) return;
		}
		for (int x = 0; x < 8; x++) {
			if (tryPlace(type, x, 1)) return;
			if (ChessBaseApplet.stopLoops) break;
		}
		for (int x = 7; x >= 0; x--) {
			if (tryPlace(type, x, 0)) return;
			if (ChessBaseApplet.stopLoops) return;
		}
	}
	
	private boolean tryPlace(int type, int x, int y) {
		// A slot takes a piece only when empty and when its allowedTypes entry is -1 or matches
		// the type.
		if (slots[y][x] == -1 && (allowedTypes[y][x] == type || allowedTypes[y][x] == -1)) {
			slots[y][x] = type;
			repaint();
			return true;
		}
		return false;
	}
	
	protected void setRemaining(int remaining) {
		this.remaining = remaining;
		repaint();
	}

}
