/*
 * Turns coordinate moves such as "e2e4" into column and row indexes and plays them from the
 * starting position, asserting that each move is legal before making it. Each test then checks the
 * fields that move records, or asks isLegal about one more move.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules' branches: each position is reached by legal moves from the start. */
class ChessBoardTest {

	private static int[] square(String move, int at) {
		// 'a' gives column 0 and '1' gives row 0; for example, "e2e4" at offset 2 gives [4, 3].
		return new int[] { move.charAt(at) - 'a', move.charAt(at + 1) - '1' };
	}

	private static boolean isLegal(ChessBoard board, String move) {
		int[] from = square(move, 0), to = square(move, 2);
		return board.isLegal(from[0], from[1], to[0], to[1]);
	}

	private static ChessBoard play(String moves) {
		ChessBoard board = new ChessBoard();
		for (String move : moves.split(" ")) {
			// A failed assertion reports the move that was refused.
			assertTrue(isLegal(board, move), move);
			int[] from = square(move, 0), to = square(move, 2);
			board.move(from[0], from[1], to[0], to[1]);
		}
		return board;
	}

	@Test
	void illegalMovesAreRefused() {
		ChessBoard board = new ChessBoard();
		assertFalse(isLegal(board, "e2e5"));
		assertFalse(isLegal(board, "e7e5"));
		assertFalse(isLegal(board, "b1d2"));
		assertFalse(isLegal(board, "a1a3"));
		// The knight on c3 is pinned against its king.
		assertFalse(isLegal(play("d2d4 e7e6 b1c3 f8b4"), "c3e4"));
	}

	@Test
	void castling() {
		ChessBoard board = play("e2e4 e7e5 g1f3 b8c6 f1c4 f8c5 e1g1");
		assertEquals(2, board.castling);
		assertEquals(5, board.piece(6, 0));
		assertEquals(3, board.piece(5, 0));
		// After d1d2 the squares b1 to d1 are empty, so the king can castle queen side; castling
		// records 3.
		assertEquals(3, play("d2d4 d7d5 c1f4 c8f5 b1c3 b8c6 d1d2 d8d7 e1c1").castling);
		// Not through an attacked square, nor after the king moved.
		assertFalse(isLegal(play("e2e4 b7b6 g2g3 c8a6 f1h3 e7e6 g1f3 b8c6"), "e1g1"));
		assertFalse(isLegal(play("e2e4 e7e5 g1f3 b8c6 f1c4 f8c5 e1e2 g8f6 e2e1 f6g8"), "e1g1"));
	}

	@Test
	void enPassantOnlyRightAfterTheDoubleStep() {
		ChessBoard board = play("e2e4 a7a6 e4e5 d7d5 e5d6");
		// e5d6 takes the pawn on d5, which isn't on its destination square; a pawn capture records
		// disambiguation 1.
		assertEquals(0, board.captured);
		assertEquals(1, board.disambiguation);
		assertEquals(-1, board.piece(3, 4));
		// The moves a2a3 and a6a5 come between, which resets the double-step column.
		assertFalse(isLegal(play("e2e4 a7a6 e4e5 d7d5 a2a3 a6a5"), "e5d6"));
	}

	@Test
	void promotionToQueen() {
		// a6b7 takes a pawn and b7a8 takes the rook, so 3 is captured and a white queen, 4, stands
		// on a8.
		ChessBoard board = play("a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6 b7a8");
		assertEquals(4, board.promotion);
		assertEquals(3, board.captured);
		assertEquals(4, board.piece(0, 7));
	}

	@Test
	void checkMateAndStalemate() {
		ChessBoard check = play("e2e4 f7f6 d1h5");
		assertTrue(check.check);
		assertEquals(0, check.result);
		ChessBoard mate = play("f2f3 e7e5 g2g4 d8h4");
		assertEquals(1, mate.result);
		// check is false at mate, because move sets it only when the side to move still has a
		// legal move.
		assertFalse(mate.check);
		ChessBoard stalemate = play("e2e3 a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6 c7d7 e8f7"
			+ " d7b7 d8d3 b7b8 d3h7 b8c8 f7g6 c8e6");
		assertEquals(2, stalemate.result);
		assertFalse(stalemate.check);
	}

	@Test
	void disambiguation() {
		// After d2d4, the knights on b1 and f3 both reach d2; they stand on different columns, so
		// the source file is enough.
		ChessBoard board = play("d2d4 a7a6 g1f3 a6a5 b1d2");
		assertEquals(1, board.movedType);
		assertEquals(1, board.disambiguation);
		assertEquals(0, play("g1f3").disambiguation);
		// The knights on b1 and b5 both reach c3 from the same column, so the source rank is
		// needed: 2.
		assertEquals(2, play("g1f3 a7a6 f3d4 a6a5 d4b5 a5a4 b1c3").disambiguation);
	}
}
