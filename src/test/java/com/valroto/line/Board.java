package com.valroto.line;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.BoardCell;
import unnamed.Phone;

/**
 * Test helper: lays out the running game's board and drives its screen directly, frame by frame,
 * while the phone's loop is held.
 */
final class Board {
	static GameScreen screen() throws Exception {
		return (GameScreen) Phone.scene();
	}

	static LineGame game() {
		return GameScreen.getGame();
	}

	/**
	 * Nine rows of nine: '.' empty, '#' a hole, '0'-'4' an idle ball of that colour. The preview
	 * balls get the colours given; the cursor goes to the centre, the score to 0.
	 */
	static void lay(String board, int p0, int p1, int p2) throws Exception {
		BoardCell[][] cells = (BoardCell[][]) get("cells");
		Vector free = new Vector();
		int usable = 0;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				char c = board.charAt(row * 9 + col);
				cells[row][col] = c == '#' ? null : new BoardCell((byte) row, (byte) col);
				if (c == '.') {
					free.addElement(cells[row][col].getIndex() + "");
				} else if (c != '#') {
					Animation ball = new Animation((byte) (c - '0'));
					cells[row][col].setAnimation(ball);
					ball.setState((byte) 1);
				}
				usable += c == '#' ? 0 : 1;
			}
		}
		Phone.set(LineGame.class, null, "freeSlots", free);
		Phone.set(LineGame.class, null, "emptyLimit", new Integer(usable));
		set("nextBalls", new Animation[] {new Animation((byte) p0), new Animation((byte) p1), new Animation((byte) p2)});
		set("selectedIndex", new Integer(-1));
		set("path", null);
		set("pathIndex", new Integer(-1));
		set("countdown", new Integer(-1));
		set("menuOpen", Boolean.FALSE);
		set("menuChoice", new Integer(0));
		set("score", new Integer(0));
		set("cursorRow", new Integer(4));
		set("cursorCol", new Integer(4));
	}

	/** A board of empty cells but the marks given: {row, col, colour}, colour -2 for a hole. */
	static String with(int[][] marks) {
		char[] board = new char[81];
		java.util.Arrays.fill(board, '.');
		for (int i = 0; i < marks.length; i++) {
			board[marks[i][0] * 9 + marks[i][1]] = marks[i][2] < 0 ? '#' : (char) ('0' + marks[i][2]);
		}
		return new String(board);
	}

	/** The colour of the ball at a cell; -1 empty or cleared, -2 a hole. */
	static int at(int row, int col) throws Exception {
		BoardCell cell = ((BoardCell[][]) get("cells"))[row][col];
		if (cell == null) {
			return -2;
		}
		return cell.getAnimation() == null || cell.getAnimation().getState() == 3 ? -1
				: cell.getAnimation().getColorIndex();
	}

	static int balls() throws Exception {
		int count = 0;
		for (int i = 0; i < 81; i++) {
			count += at(i / 9, i % 9) >= 0 ? 1 : 0;
		}
		return count;
	}

	/** One frame of the loop: draw, then update. */
	static void frames(int count) throws Exception {
		Graphics g = Image.createImage(240, 320).getGraphics();
		for (int i = 0; i < count; i++) {
			screen().render(g);
			screen().update();
		}
	}

	static void key(int flag) throws Exception {
		screen().handleKey(flag);
	}

	/** Moves the cursor there with the arrow keys. */
	static void cursorTo(int row, int col) throws Exception {
		while (((Integer) get("cursorRow")).intValue() != row) {
			key(((Integer) get("cursorRow")).intValue() < row ? Phone.F_DOWN : Phone.F_UP);
		}
		while (((Integer) get("cursorCol")).intValue() != col) {
			key(((Integer) get("cursorCol")).intValue() < col ? Phone.F_RIGHT : Phone.F_LEFT);
		}
	}

	/** Selects the ball at one cell, sends it to another and lets it fly. */
	static void move(int fromRow, int fromCol, int toRow, int toCol) throws Exception {
		cursorTo(fromRow, fromCol);
		key(Phone.F_SELECT);
		cursorTo(toRow, toCol);
		key(Phone.F_SELECT);
		frames(20);
	}

	static Object get(String name) throws Exception {
		return Phone.get(LineGame.class, game(), name);
	}

	static void set(String name, Object value) throws Exception {
		Phone.set(LineGame.class, game(), name, value);
	}
}
