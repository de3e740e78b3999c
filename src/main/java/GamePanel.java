import com.playray.client.SPanel;
import com.playray.colorgui.ColorButton;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The game screen: the board, both players' panels, the move log and a button that leaves the
 * game. A click on an own piece and then on a square makes that move when it is legal and the
 * player's turn; the move goes to the server, which hands it to the opponent's screen.
 */
class GamePanel extends SPanel {

	static final int squareSize = 56, boardLeft = 20, boardTop = 20;
	// Where the column of the player panels and the move log begins, right of the board.
	private static final int sideLeft = 2 * boardLeft + 8 * squareSize;

	private final GameContext owner;
	final ChessBoard board = new ChessBoard();
	final PlayerPanel[] players = new PlayerPanel[2];
	final ChatPanel chat;
	final ColorButton leaveButton = new ColorButton();
	private String[] names;
	private int side;
	private boolean over = true;
	private int selectedColumn = -1, selectedRow;

	GamePanel(GameContext owner) {
		this.owner = owner;
		setSize(owner.width, owner.height);
		// The side column runs from sideLeft to a right margin of boardLeft.
		int width = owner.width - sideLeft - boardLeft;
		for (int i = 0; i < 2; i++) {
			players[i] = new PlayerPanel(owner, i, width, 100);
			add(players[i]);
		}
		// The log sits below the top player panel (100 high plus a 10 gap) and above the bottom
		// one: for a 600-high panel, 600 - 40 - 220 = 340.
		chat = new ChatPanel(owner, sideLeft, boardTop + 110, width, owner.height - 2 * boardTop - 220);
		add(chat);
		leaveButton.setText(owner.textManager.get("GamePanel_Leave"));
		leaveButton.setBounds(boardLeft, boardTop + 8 * squareSize + 12, 200, 25);
		leaveButton.addActionListener(e -> owner.client.setScreenState(3));
		add(leaveButton);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				click(me.getX(), me.getY());
			}
		});
	}

	/** A game starts: the names of white and black, the player's side, and the seconds each has. */
	void startGame(String white, String black, int side, int seconds) {
		this.side = side;
		names = new String[] { white, black };
		// The opponent's panel goes on top and the player's own at the bottom.
		players[1 - side].setLocation(sideLeft, boardTop);
		players[side].setLocation(sideLeft, owner.height - boardTop - 100);
		for (int i = 0; i < 2; i++) {
			// The portraits' image names are hidden, as every image name: all resolve to the one image.
			players[i].setCharacter(names[i], "");
			players[i].setTotalTime(seconds);
		}
		chat.reset();
		chat.appendMessage(0, white);
		chat.appendMessage(1, black);
		owner.client.showPlayerList(names);
		over = false;
		// White moves first, so white's clock starts.
		players[0].startTimer(1000);
		repaint();
	}

	private void click(int x, int y) {
		// For x between 0 and 19, (x - 20) / 56 truncates to 0, so the x and y bounds below are
		// needed as well as the 7 limits.
		int column = (x - boardLeft) / squareSize, row = (y - boardTop) / squareSize;
		// Clicks do nothing while the game is over or the opponent is to move.
		if (over || board.turn != side || x < boardLeft || y < boardTop || column > 7 || row > 7) return;
		// The inverse of paintContent's mapping: white sees row 7 at the top, and black sees
		// column 7 at the left.
		if (side == 0) row = 7 - row;
		else column = 7 - column;
		int piece = board.piece(column, row);
		// A click on another own piece just moves the selection. An illegal target keeps the
		// current one.
		if (piece != -1 && piece / 6 == side) {
			selectedColumn = column;
			selectedRow = row;
		} else if (selectedColumn != -1 && board.isLegal(selectedColumn, selectedRow, column, row)) {
			// The server forwards this to the opponent. It is sent before the local move changes
			// board.turn.
			owner.connection.send("move " + selectedColumn + " " + selectedRow + " " + column + " " + row);
			move(selectedColumn, selectedRow, column, row);
			selectedColumn = -1;
		}
		repaint();
	}

	/** Makes a move, the player's or the opponent's, and logs it. */
	void move(int sc, int sr, int dc, int dr) {
		// The mover is read before board.move flips the turn.
		int mover = board.turn;
		board.move(sc, sr, dc, dr);
		chat.appendMove(mover, sc, sr, dc, dr, names[mover], board.castling, board.movedType,
			board.disambiguation, board.captured != -1, board.promotion, board.result, board.check);
		// The captured piece's type goes into the mover's tray.
		if (board.captured != -1) players[mover].placePiece(board.captured);
		players[mover].stopTimer();
		if (board.result == 0) players[1 - mover].startTimer(1000);
		else endGame();
		repaint();
	}

	/** Mate or stalemate: the result goes into the log, the page and the results. */
	private void endGame() {
		over = true;
		// After mate, board.turn is the mated side, so the winner is the other. Stalemate gives
		// -1, and so "1/2-1/2".
		int winner = board.result == 1 ? 1 - board.turn : -1;
		String score = winner == 0 ? "1-0" : winner == 1 ? "0-1" : "1/2-1/2";
		// 0 means mate, 1 stalemate.
		chat.appendResult(score, board.result - 1);
		owner.client.showPlayerListWinners(new boolean[] { winner == 0, winner == 1 });
		owner.results.addResult("result " + names[0] + " " + names[1] + " " + score);
		owner.client.setResult(true, board.result, false, true);
	}

	void opponentLeft() {
		over = true;
		players[0].stopTimer();
		players[1].stopTimer();
		// Both clocks are stopped and over blocks further clicks.
		chat.appendMessage(1 - side, names[1 - side]);
	}

	public void paintContent(Graphics2D g) {
		int set = owner.settings.pieceSet;
		for (int column = 0; column < 8; column++) {
			for (int row = 0; row < 8; row++) {
				// Must stay the mirror of click's mapping.
				int x = boardLeft + squareSize * (side == 0 ? column : 7 - column);
				int y = boardTop + squareSize * (side == 0 ? 7 - row : row);
				// Squares where column + row is even are tan; a1, at (0, 0), is one.
				g.setColor((column + row) % 2 == 0 ? ChessBaseApplet.tanColor : ChessBaseApplet.paleColor);
				g.fillRect(x, y, squareSize, squareSize);
				int piece = board.piece(column, row);
				if (piece != -1) {
					// Only the king of the side to move is shown as mated, and only on mate.
					boolean mated = board.result == 1 && piece == board.turn * 6 + 5;
					Image image = owner.client.getPieceImageVariant(set, piece / 6, piece % 6, mated);
					// Centres the image: a 40-pixel-wide piece is drawn 8 pixels in.
					g.drawImage(image, x + (squareSize - image.getWidth(this)) / 2, y + (squareSize - image.getHeight(this)) / 2, this);
				}
				if (column == selectedColumn && row == selectedRow) {
					g.setColor(ChessBaseApplet.greenColor);
					g.drawRect(x, y, squareSize - 1, squareSize - 1);
				}
			}
		}
	}

	/** Leaves the game: the clocks stop, the page's player list goes and the server is told. */
	void close() {
		players[0].stopTimer();
		players[1].stopTimer();
		owner.client.removePlayerList();
		// Detached so later server lines are no longer handed to this panel.
		owner.connection.setGamePanel(null);
		owner.connection.send("leave");
	}
}
