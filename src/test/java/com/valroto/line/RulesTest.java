/*
 * Drives the board rules case by case: each test lays balls on the 9 by 9 board, sends keys or a
 * move, then reads the screen's fields back to check paths, selection, cleared lines, scores, the
 * preview, the cursor and the wheel, plus the score store and number drawing. Cells are numbered
 * row * 9 + column, which is how path and selectedIndex values are split apart here.
 */
package com.valroto.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Animation;
import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.Phone;

/**
 * The rules under the jobs, on a classic board laid out for each case. The loop is held and the
 * test drives the screen frame by frame.
 */
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		Phone.start();
		Phone.hold();
		Board.game().setMode(0);
		Board.screen().setState((byte) 13);
		// Eleven frames take the screen from state 13 to 14, so every test starts from that same
		// state with the loop held.
		Board.frames(11);
		assertEquals(14, Board.screen().state);
	}

	private static int selected() throws Exception {
		// -1 means nothing is selected; any other value is row * 9 + column.
		return ((Integer) Board.get("selectedIndex")).intValue();
	}

	@Test
	public void thePathIsTheShortestThroughEmptyCellsAroundBallsAndHoles() throws Exception {
		// (4,5) holds a -2 cell and (3,5) and (5,5) hold balls, so the shortest way from (4,4) to
		// (4,6) bends through row 2 or row 6 in six steps.
		Board.lay(Board.with(new int[][] {{4, 4, 0}, {3, 5, 1}, {4, 5, -2}, {5, 5, 2}}), 0, 0, 0);
		Board.key(Phone.F_SELECT);
		Board.cursorTo(4, 6);
		int[] path = (int[]) Board.get("path");
		assertEquals(6, path.length);
		int from = 4 * 9 + 4;
		for (int i = 0; i < path.length; i++) {
			// The path leaves out the start and ends on the target; each entry is one orthogonal
			// step on from the last and must be empty (-1).
			int step = Math.abs(path[i] / 9 - from / 9) + Math.abs(path[i] % 9 - from % 9);
			assertEquals(1, step);
			assertEquals(-1, Board.at(path[i] / 9, path[i] % 9));
			from = path[i];
		}
		assertEquals(4 * 9 + 6, from);
		Board.cursorTo(4, 5);
		assertNull(Board.get("path"));
	}

	@Test
	public void harmlessMistakesChangeNothingOrDropTheSelection() throws Exception {
		Board.lay(Board.with(new int[][] {{4, 5, 0}, {0, 7, 1}, {1, 8, 2}}), 0, 0, 0);
		Board.key(Phone.F_SELECT);
		assertEquals(-1, selected());
		assertEquals(3, Board.balls());
		Board.cursorTo(4, 5);
		Board.key(Phone.F_SELECT);
		assertEquals(4 * 9 + 5, selected());
		// (0,8) is boxed in by balls at (0,7) and (1,8), so it has no path, and select there only
		// drops the selection.
		Board.cursorTo(0, 8);
		assertNull(Board.get("path"));
		Board.key(Phone.F_SELECT);
		assertEquals(-1, selected());
		assertEquals(0, Board.at(4, 5));
	}

	@Test
	public void linesOnAllFourAxesClearAndACrossingScoresEachCellOnce() throws Exception {
		int[][] axes = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
		for (int a = 0; a < axes.length; a++) {
			int[][] marks = {{0, 0, 2}, {8, 8, 3}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
			int[] offsets = {-2, -1, 1, 2};
			for (int k = 0; k < 4; k++) {
				// Two colour-3 balls sit on each side of (4,4) along the axis, so moving the (8,8)
				// ball there makes five in a line worth 10, leaving only the (0,0) ball.
				marks[2 + k] = new int[] {4 + offsets[k] * axes[a][0], 4 + offsets[k] * axes[a][1], 3};
			}
			Board.lay(Board.with(marks), 0, 0, 0);
			Board.move(8, 8, 4, 4);
			assertEquals(10, Board.game().getScore());
			assertEquals(1, Board.balls());
		}
		// A row arm and a column arm meet at (4,4), so nine cells clear, each counted once, for
		// 26.
		Board.lay(Board.with(new int[][] {{0, 0, 2}, {0, 8, 3}, {4, 5, 3}, {4, 6, 3}, {4, 7, 3}, {4, 8, 3},
				{5, 4, 3}, {6, 4, 3}, {7, 4, 3}, {8, 4, 3}}), 0, 0, 0);
		Board.move(0, 8, 4, 4);
		assertEquals(26, Board.game().getScore());
		assertEquals(1, Board.balls());
	}

	@Test
	public void movingTheOnlyBallDropsThePreviewOnce() throws Exception {
		Board.lay(Board.with(new int[][] {{8, 8, 0}}), 1, 2, 3);
		Board.move(8, 8, 8, 6);
		// No line forms, so the three preview balls drop beside the moved one, four in all.
		assertEquals(4, Board.balls());
		assertEquals(0, Board.at(8, 6));
	}

	@Test
	public void aNewGameStartsWithNoBallInFlight() throws Exception {
		Board.lay(Board.with(new int[][] {{0, 0, 0}}), 1, 2, 3);
		Board.cursorTo(0, 0);
		Board.key(Phone.F_SELECT);
		Board.cursorTo(8, 8);
		Board.key(Phone.F_SELECT);
		// The ball is still mid-flight when setUp starts a new game; the new board must hold seven
		// balls and the cursor must still answer keys.
		Board.frames(2);
		setUp();
		Board.frames(20);
		assertEquals(7, Board.balls());
		Board.key(Phone.F_RIGHT);
		assertEquals(new Integer(5), Board.get("cursorCol"));
	}

	@Test
	public void theCursorWrapsAtEachEdge() throws Exception {
		Board.lay(Board.with(new int[0][]), 0, 0, 0);
		Board.cursorTo(0, 0);
		Board.key(Phone.F_LEFT);
		Board.key(Phone.F_UP);
		assertEquals(new Integer(8), Board.get("cursorCol"));
		assertEquals(new Integer(8), Board.get("cursorRow"));
		Board.key(Phone.F_RIGHT);
		Board.key(Phone.F_DOWN);
		assertEquals(new Integer(0), Board.get("cursorCol"));
		assertEquals(new Integer(0), Board.get("cursorRow"));
	}

	/** Opens the wheel on a result and applies it. */
	private static void wheel(int choice) throws Exception {
		Board.set("menuOpen", Boolean.TRUE);
		Board.set("menuChoice", new Integer(choice));
		Board.key(Phone.F_SELECT);
		assertFalse(Board.game().isMenuOpen());
	}

	@Test
	public void theWheelResultsChangeScorePreviewOrBoard() throws Exception {
		Board.lay(Board.with(new int[][] {{0, 0, 2}, {1, 1, 1}, {0, 2, 2}, {8, 8, 2}}), 0, 1, 2);
		Board.set("score", new Integer(15));
		// From 15, result 1 zeroes the score, 3 sets each preview ball to colour 0, 4 clears the
		// three colour-2 balls for 6 and leaves (1,1), and 5 keeps the score at 6.
		wheel(1);
		assertEquals(0, Board.game().getScore());
		wheel(3);
		Animation[] preview = (Animation[]) Board.get("nextBalls");
		for (int i = 0; i < preview.length; i++) {
			assertEquals(0, preview[i].getColorIndex());
		}
		wheel(4);
		assertEquals(6, Board.game().getScore());
		assertEquals(1, Board.balls());
		assertEquals(1, Board.at(1, 1));
		wheel(5);
		assertEquals(6, Board.game().getScore());
	}

	@Test
	public void scoreStoreKeepsTheHigherScoreAndRefusesAShortName() throws Exception {
		ScoreStore.getInstance().recordScore(5, 300);
		ScoreStore.getInstance().recordScore(5, 200);
		assertEquals(300, ScoreStore.getInstance().getScore(5));
		// The store and its name are restored in finally, so the rebuilt one-letter store, which
		// must throw, does not reach later tests.
		Object store = Phone.get(ScoreStore.class, null, "instance");
		String name = GameCanvas.getInstance().getStoreName();
		GameCanvas.getInstance().setStoreName("a");
		Phone.set(ScoreStore.class, null, "instance", null);
		try {
			ScoreStore.getInstance();
			fail("a one-letter store name was taken");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().length() > 0);
		} finally {
			GameCanvas.getInstance().setStoreName(name);
			Phone.set(ScoreStore.class, null, "instance", store);
		}
	}

	@Test
	public void aNumberIsDrawnAtTheRowItIsGiven() throws Exception {
		// A new mutable image is white and its Graphics starts in black, so after fillRect any
		// white pixel is ink from the number.
		Image image = Image.createImage(40, 120);
		image.getGraphics().fillRect(0, 0, 40, 120);
		GameUtil.drawNumber(image.getGraphics(), GameUtil.loadImage("/add.png"), true, 7, 20, 100, 17);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 20, 105, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
		image.getRGB(pixel, 0, 1, 20, 78, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
	}
}
