import java.util.Arrays;

/**
 * A game's position and the rules of chess. A square holds -1 when empty, else side * 6 + type,
 * side 0 white and 1 black, type 0 pawn, 1 knight, 2 bishop, 3 rook, 4 queen and 5 king.
 * Squares are [column][row], row 0 white's first rank.
 */
class ChessBoard {

	/**
	 * Indexed [column][row]; every square holds -1 or a value from 0 to 11, and the move code
	 * reads type as value % 6 and side as value / 6.
	 */
	private final int[][] squares = new int[8][8];
	// A piece left or entered the square: castling needs the king's and rook's squares untouched.
	private final boolean[][] touched = new boolean[8][8];
	// The column of a pawn's double step on the last move, which en passant may take; else -1.
	private int passedColumn = -1;
	int turn;

	// The last move, as ChatPanel.appendMove takes it: the moving piece's type, the captured type
	// or -1, castling 2 (king side) or 3 (queen side) else 0, the disambiguation (1 the source file,
	// 2 the source rank), the promotion type or -1, the result (1 mate, 2 stalemate) and check.
	int movedType, captured, castling, disambiguation, promotion, result;
	boolean check;

	ChessBoard() {
		int[] firstRank = { 3, 1, 2, 4, 5, 2, 1, 3 };
		for (int c = 0; c < 8; c++) {
			Arrays.fill(squares[c], -1);
			squares[c][0] = firstRank[c];
			squares[c][1] = 0;
			squares[c][6] = 6;
			squares[c][7] = 6 + firstRank[c];
		}
	}

	/**
	 * A copy for trying a move. Only squares, passedColumn and turn are carried over, which is all
	 * that place and isInCheck read. touched stays all false and the last-move record is left
	 * unset.
	 */
	private ChessBoard(ChessBoard board) {
		for (int c = 0; c < 8; c++) squares[c] = board.squares[c].clone();
		passedColumn = board.passedColumn;
		turn = board.turn;
	}

	int piece(int column, int row) {
		return squares[column][row];
	}

	/** Whether the side to move may move the piece on the source square to the destination. */
	boolean isLegal(int sc, int sr, int dc, int dr) {
		int p = squares[sc][sr], q = squares[dc][dr];
		if (p == -1 || p / 6 != turn || q != -1 && q / 6 == turn) return false;
		// Castling is a king moving two columns along its row. Neither the king nor that side's
		// rook may have been touched, the squares between them must be empty, and the king may not
		// stand in check or pass over an attacked square. For e1 to g1, (4 + 6) / 2 = 5 is the
		// square passed over. The landing square is checked by the trial move below.
		if (p % 6 == 5 && dr == sr && Math.abs(dc - sc) == 2) {
			int rookColumn = dc > sc ? 7 : 0;
			if (touched[sc][sr] || touched[rookColumn][sr] || !isClear(sc, sr, rookColumn, sr)
					|| isAttacked(sc, sr, 1 - turn) || isAttacked((sc + dc) / 2, sr, 1 - turn)) return false;
		} else if (!reaches(sc, sr, dc, dr, false)) {
			return false;
		}
		// Every move, castling included, is tried on a copy and is legal only if the mover's own
		// king is not attacked afterwards.
		ChessBoard after = new ChessBoard(this);
		after.place(sc, sr, dc, dr);
		return !after.isInCheck(turn);
	}

	/** Makes a legal move and records what it was. */
	void move(int sc, int sr, int dc, int dr) {
		int p = squares[sc][sr];
		movedType = p % 6;
		castling = movedType == 5 && Math.abs(dc - sc) == 2 ? (dc > sc ? 2 : 3) : 0;
		// Promotion is always to a queen, the same rule as place's p + 4.
		promotion = movedType == 0 && (dr == 0 || dr == 7) ? 4 : -1;
		boolean other = false, sameColumn = false, sameRow = false;
		// This must run before place changes the board. It looks for another piece of the same
		// side and type that could legally reach the same square, and records whether one shares
		// the mover's column or row.
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 8; r++) {
				if ((c != sc || r != sr) && squares[c][r] == p && isLegal(c, r, dc, dr)) {
					other = true;
					sameColumn |= c == sc;
					sameRow |= r == sr;
				}
			}
		}
		// 0 means none is needed, 1 the source column, 2 the source row, and 3 both.
		disambiguation = !other ? 0 : !sameColumn ? 1 : !sameRow ? 2 : 3;
		int taken = place(sc, sr, dc, dr);
		captured = taken == -1 ? -1 : taken % 6;
		// Pawns ignore the search: the source column is given only on a capture, as in e5d6
		// written with its file.
		if (movedType == 0) disambiguation = captured == -1 ? 0 : 1;
		// A captured rook's square also becomes touched, so no later castling can use it.
		touched[sc][sr] = touched[dc][dr] = true;
		// This is set after place, so this move's own en passant test used the previous column.
		passedColumn = movedType == 0 && Math.abs(dr - sr) == 2 ? sc : -1;
		// The turn flips first, so check and mate are judged for the side now to move. At mate,
		// check stays false.
		turn = 1 - turn;
		boolean inCheck = isInCheck(turn), canMove = hasLegalMove();
		check = inCheck && canMove;
		result = canMove ? 0 : inCheck ? 1 : 2;
	}

	/** Moves the piece, with en passant's capture, castling's rook and promotion; gives the piece taken or -1. */
	private int place(int sc, int sr, int dc, int dr) {
		int p = squares[sc][sr], taken = squares[dc][dr];
		// A pawn moving sideways onto an empty square is capturing en passant. The pawn taken
		// stands on the source row in the destination column.
		if (p % 6 == 0 && dc != sc && taken == -1) {
			taken = squares[dc][sr];
			squares[dc][sr] = -1;
		}
		if (p % 6 == 5 && Math.abs(dc - sc) == 2) {
			int rookColumn = dc > sc ? 7 : 0;
			// The rook lands on the square the king passed over.
			squares[(sc + dc) / 2][sr] = squares[rookColumn][sr];
			squares[rookColumn][sr] = -1;
		}
		squares[sc][sr] = -1;
		// p + 4 keeps the side: a white pawn 0 becomes 4, a black pawn 6 becomes 10.
		squares[dc][dr] = p % 6 == 0 && (dr == 0 || dr == 7) ? p + 4 : p;
		return taken;
	}

	/** Whether the piece could go there by its own way of moving, or, in attack, take there. */
	private boolean reaches(int sc, int sr, int dc, int dr, boolean attack) {
		int p = squares[sc][sr], dx = Math.abs(dc - sc), dy = Math.abs(dr - sr);
		switch (p % 6) {
			case 0:
				int forward = p < 6 ? 1 : -1;
				if (dx == 1 && dr - sr == forward) {
					// In attack mode the diagonal always counts. As a move, it needs a piece there
					// (isLegal has already refused one's own) or en passant: the passed column on
					// row 5 for white, row 2 for black.
					return attack || squares[dc][dr] != -1 || dc == passedColumn && dr == (p < 6 ? 5 : 2);
				}
				// A straight step needs empty squares: one row, or two from row 1 (white) or row 6
				// (black) with the square between also empty.
				return !attack && dx == 0 && squares[dc][dr] == -1 && (dr - sr == forward
					|| dr - sr == 2 * forward && sr == (p < 6 ? 1 : 6) && squares[sc][sr + forward] == -1);
			case 1:
				// The product is 2 only for a 1-by-2 or 2-by-1 jump.
				return dx * dy == 2;
			case 2:
				return dx == dy && isClear(sc, sr, dc, dr);
			case 3:
				return (dx == 0 || dy == 0) && isClear(sc, sr, dc, dr);
			case 4:
				return (dx == dy || dx == 0 || dy == 0) && isClear(sc, sr, dc, dr);
			default:
				// One step in any direction. Castling is handled only in isLegal, so it never
				// counts as an attack.
				return Math.max(dx, dy) == 1;
		}
	}

	/** Whether the squares between the two, on a line, are empty. */
	private boolean isClear(int sc, int sr, int dc, int dr) {
		// Callers pass only squares on a shared row, column or diagonal, so the walk meets the
		// destination. The end squares themselves are not tested.
		int stepX = Integer.signum(dc - sc), stepY = Integer.signum(dr - sr);
		for (int c = sc + stepX, r = sr + stepY; c != dc || r != dr; c += stepX, r += stepY) {
			if (squares[c][r] != -1) return false;
		}
		return true;
	}

	private boolean isAttacked(int column, int row, int side) {
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 8; r++) {
				// The target square itself is skipped. Pawns count their diagonals whether or not
				// the target is occupied.
				if (squares[c][r] != -1 && squares[c][r] / 6 == side && (c != column || r != row)
						&& reaches(c, r, column, row, true)) return true;
			}
		}
		return false;
	}

	private boolean isInCheck(int side) {
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 8; r++) {
				// The first king found decides the answer. With no king of that side, the side is
				// never in check.
				if (squares[c][r] == side * 6 + 5) return isAttacked(c, r, 1 - side);
			}
		}
		return false;
	}

	private boolean hasLegalMove() {
		// Squares are numbered column * 8 + row, 0 to 63. The search stops at the first legal move
		// and tries at most 4096 pairs.
		for (int from = 0; from < 64; from++) {
			for (int to = 0; to < 64; to++) {
				if (isLegal(from / 8, from % 8, to / 8, to % 8)) return true;
			}
		}
		return false;
	}
}
