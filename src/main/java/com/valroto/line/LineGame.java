/*
 * Runs one 9x9 board of a colour-ball line game: the player selects a ball, moves the cursor, and
 * a breadth-first search over empty cells supplies the route it follows. paint advances a moving
 * ball one cell per call, and moveBall then lands it, checks for lines of five or more and either
 * scores them or drops the three preview balls. A cleared line starts a countdown that tick turns
 * into an open wheel menu, which keyPressed spins, stops and applies. The cells grid, the static
 * freeSlots list and the selection fields are shared by all of these, and setState(STATE_RUNNING)
 * must run before any ball is placed because it creates freeSlots.
 */
package com.valroto.line;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.BoardCell;
import unnamed.BoardView;
import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.TextBox;

public final class LineGame {
	/**
	 * Cell count of the full board; STATE_RUNNING starts emptyLimit from it before a stage map
	 * removes cells.
	 */
	private static final int EMPTY_CELL_COUNT = 9 * 9;

	/**
	 * addScore treats runs shorter than this as bonus counts and longer ones as cleared lines.
	 */
	private static final int LINE_LENGTH = 5;

	private static final int BALL_COUNT = 3;

	/**
	 * Number of random balls STATE_INIT scatters on a new board.
	 */
	private static final int BALL_COUNT_INIT = 7;

	/**
	 * Values accepted by setState; any other value matches no case and changes nothing.
	 */
	private static final int STATE_RUNNING = 30;

	private static final int STATE_VIEW = 10;

	private static final int STATE_LOAD = 40;

	private static final int STATE_INIT = 50;

	private static final int MODE_CLASSIC = 0;

	private static final int MODE_STAGE = 1;

	private TextBox textBox = null;

	private BoardView layout = null;

	private ScoreStore session = ScoreStore.getInstance();

	private final GameScreen screen;

	/**
	 * Four orthogonal steps that neighbors uses for path search; diagonal moves are never allowed.
	 */
	private static byte[][] DIRECTIONS = {
			{ 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };

	/** 游戏区域. */
	private BoardCell[][] cells = new BoardCell[9][9];

	/**
	 * Free cell indices (row * 9 + col) kept as decimal strings, so contains and removeElement
	 * match by string equality; it is null until STATE_RUNNING builds it.
	 */
	private static Vector freeSlots = null;

	/** 三个预告的小球. */
	private Animation[] nextBalls;

	/** 被选中的小球索引. */
	private int selectedIndex = -1;

	/** 当前分数. */
	private int score = 0;

	/** 光标的位置. */
	private int cursorCol = 0;
	private int cursorRow = 0;

	/**
	 * Route to the cursor cell found by findPath, ending with the destination index; null means no
	 * route, and FIRE then deselects.
	 */
	private int[] path = null;

	/** 移动时小球的起点索引. */
	private int fromIndex = 0;

	/** 5个小球相同颜色的时候的序列. */
	private int[] lineCells = null;

	/** 地图号. */
	private int stage = 0;

	/** 游戏模式. 0经典，1关卡 */
	private int mode = 0;

	private boolean menuOpen = false;

	/** 倒计时结束后打开菜单. */
	private int countdown = -1;

	/** 菜单中抽到的结果, 0表示还在转动. */
	private int menuChoice = 0;

	/**
	 * Number of playable cells after the stage map is applied; addFreeCell refills the board when
	 * freeSlots grows back to this size.
	 */
	private static int emptyLimit = 0;

	/** 菜单动画的帧. */
	private int animFrame = 0;

	/** 转盘上颜色球的位置. */
	private int[][] colorPoints = { { 44, 44 }, { 29, 84 }, { 44, 122 },
			{ 84, 139 }, { 122, 122 }, { 138, 84 }, { 122, 44 }, { 84, 28 } };

	/**
	 * Step into path while a ball is moving; -1 means no move is running, and keyPressed ignores
	 * board keys until it returns to -1.
	 */
	private int pathIndex = -1;

	/**
	 * Current breadth-first layer of findPath.
	 */
	private Vector openSet = null;

	/** 方向数组. */
	private int[][] moves = {
			{ -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 },
			{ 0, 1 }, { -1, 1 }
	};

	/**
	 * Starts in STATE_VIEW, which only clears the countdown and the menu; the board is built by
	 * later setState calls.
	 */
	public LineGame(GameScreen container) {
		this.screen = container;
		setState(STATE_VIEW);
	}

	/**
	 * Draw order matters: board background, then the moving ball's advance, then cells, cursor,
	 * previews, score and finally the wheel overlay on top.
	 */
	public void paint(Graphics g) {
		layout.draw(g);
		drawFlyingBall(g);
		drawStaticCells(g);
		// The cursor frame is hidden while it sits on the selected ball's cell, and on blocked
		// cells it is always drawn.
		if (cells[cursorRow][cursorCol] == null
				|| cells[cursorRow][cursorCol].getIndex() != selectedIndex) {
			GameUtil.drawImageSafe(g, GameUtil.loadImage("/fouce0.png"),
					BoardView.getTileX(cursorCol), BoardView.getTileY(cursorRow), 33);
		}
		Image wheelImage = null;
		// X轴定位绘制基点.
		int x = 0, zoom = 0;
		// Preview balls are drawn in a row from x = 162, one tile width apart.
		if (nextBalls != null) {
			x = 162;
			zoom = BoardView.tileWidth;
			for (int index = 0; index < nextBalls.length; index++) {
				nextBalls[index].draw(g, x, 15);
				x += zoom;
			}
		}
		GameData.drawNumber(g, score, GameUtil.loadImage("/add.png"), 105, 16, 24);
		if (menuOpen) {
			GameData.drawBackground(g);
			x = screen.screenWidth >> 1;
			int y = screen.screenHeight >> 1;
			int centerX = x;
			wheelImage = GameUtil.loadImage("/pbg.png");
			GameUtil.drawImageSafe(g, wheelImage, x, y, 3);
			// While spinning, animFrame counts 0..7 each paint, so the wheel image cycles p0..p3
			// twice per lap; once stopped, animFrame freezes and the colour ball stays put.
			if (menuChoice == 0) {
				animFrame++;
				if (animFrame == 8) {
					animFrame = 0;
				}
				GameUtil
						.drawImageSafe(g, GameUtil.loadImage("/p"
								+ animFrame % 4 + ".png"), x, y, 3);
			} else if (menuChoice != 5) {
				GameUtil
						.drawImageSafe(g, GameUtil.loadImage("/p"
								+ (menuChoice - 1) + ".png"), x, y, 3);
			}
			// x and y become the wheel's top-left corner, since colorPoints are offsets from that
			// corner.
			x -= wheelImage.getWidth() / 2;
			GameUtil.drawImageSafe(g, GameUtil.loadImage("/zpname.png"),
					centerX, y - wheelImage.getHeight() / 2, 33);
			y -= wheelImage.getHeight() / 2;
			GameUtil.drawImageSafe(g, GameUtil.loadImage("/color/"
					+ animFrame % 5 + ".png"), x + colorPoints[animFrame][0], y
					+ colorPoints[animFrame][1], 3);
			g.setColor(0x8ACB14);
			g.setFont(GameCanvas.getInstance().getFont());
			// Back to the centre; y is now the wheel's top, so the text sits 5 pixels under it,
			// anchored HCENTER|TOP (0x11).
			x += wheelImage.getWidth() / 2;
			if (menuChoice == 0) {
				g.drawString("按确定停止", x, y + wheelImage.getHeight() + 5,
						0x11);
			} else {
				textBox.setPosition(10, y + wheelImage.getHeight() + 5);
				textBox.setColor(0x8ACB14);
				textBox.paint(g);
			}
		}
	}

	/**
	 * 按路径推进移动中的小球, 或在目标格上画出标记.
	 */
	private void drawFlyingBall(Graphics g) {
		// Each paint call moves the ball one cell along the path, so movement speed equals the
		// frame rate; after the last cell moveBall(false) lands it.
		if (path != null) {
			if (pathIndex != -1) {
				if (pathIndex < path.length) {
					selectedIndex = path[pathIndex];
					pathIndex++;
				} else {
					moveBall(false);
				}
			} else {
				// Before FIRE starts the move, only a marker is drawn on the destination cell.
				int target = path[path.length - 1];
				GameUtil.drawImageSafe(g, GameUtil.loadImage("/dong.png"),
						BoardView.getTileX((byte) (target % 9)),
						BoardView.getTileY((byte) (target / 9)), 3);
			}
		}
	}

	/**
	 * 画出所有格子, 以及被选中的小球.
	 */
	private void drawStaticCells(Graphics g) {
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (cells[row][col] != null) {
					cells[row][col].draw(g);
				}
			}
		}
		// The moving ball's animation still belongs to the cell at fromIndex until moveBall lands
		// it, so it is drawn at the current path position.
		if (selectedIndex != -1) {
			cellByIndex(fromIndex).getAnimation().draw(g,
					BoardView.getTileX((byte) (selectedIndex % 9)),
					BoardView.getTileY((byte) (selectedIndex / 9)));
		}
	}

	public void tick() {
		// A countdown of 5 opens the menu on the fifth tick and then stays at 0.
		if (countdown >= 0) {
			countdown--;
			if (countdown == 0) {
				menuOpen = true;
			}
		}
	}

	public void keyPressed(int keys) {
		// In the menu only FIRE counts: the first press picks a result, the second applies it and
		// closes the wheel.
		if (menuOpen) {
			if (BaseScreen.hasFlag(keys, FIRE)) {
				if (menuChoice == 0) {
					// The result indexes GameData.messages with menuChoice - 1.
					menuChoice = GameUtil.randomInt(1, 5);
					if (textBox == null) {
						textBox = new TextBox();
					}
					textBox.setContent(GameData.messages[menuChoice - 1]
							+ "\n按确定返回", GameCanvas.getInstance().getFont(),
							10, 10, GameCanvas.getInstance().getScreenWidth() - 20,
							100, 0);
					textBox.setMode(2);
					return;
				}
				switch (menuChoice) {
				case 1:
					// setScore clamps at zero, so a score of 12 drops to 0.
					setScore(score - 20);
					break;
				case 2:
					setScore(score + 20);
					break;
				case 3:
					// Makes all three previews the colour of the first one.
					nextBalls[1].setColorIndex(nextBalls[0].getColorIndex());
					nextBalls[2].setColorIndex(nextBalls[0].getColorIndex());
					break;
				case 4:
					// Takes the colour of the first idle ball (state 1) in row-major order, marks
					// every idle ball of that colour with state 3 and scores the count, e.g. 4
					// balls give 4 * 2 = 8.
					byte colorIndex = -1;
					int count = 0;
					for (int row = 0; row < cells.length; row++) {
						for (int col = 0; col < cells[row].length; col++) {
							if (cells[row][col] != null
									&& cells[row][col].getAnimation() != null
									&& cells[row][col].getAnimation()
											.getState() == 1) {
								if (colorIndex == -1) {
									colorIndex = cells[row][col]
											.getAnimation()
											.getColorIndex();
									cells[row][col].getAnimation()
											.setState((byte) 3);
									count++;
								} else if (colorIndex == cells[row][col]
										.getAnimation().getColorIndex()) {
									cells[row][col].getAnimation()
											.setState((byte) 3);
									count++;
								}
							}
						}
					}
					addScore(count);
					break;
				}
				// Choice 5 matches no case and closes the wheel without an effect.
				menuChoice = 0;
				menuOpen = false;
				animFrame = 0;
				return;
			}
		} else if (pathIndex == -1 && countdown == -1) {
			// Board input is taken only when no ball is moving and no countdown is pending; one
			// key per press, checked in this order.
			if (BaseScreen.hasFlag(keys, LEFT)) {
				moveCursorCol(-1);
			} else if (BaseScreen.hasFlag(keys, RIGHT)) {
				moveCursorCol(1);
			} else if (BaseScreen.hasFlag(keys, UP)) {
				moveCursorRow(-1);
			} else if (BaseScreen.hasFlag(keys, DOWN)) {
				moveCursorRow(1);
			} else if (BaseScreen.hasFlag(keys, FIRE)) {
				// 选择小球，移动小球，取消选择小球
				BoardCell cursorCell = cellAt(cursorRow, cursorCol);
				// Only an idle ball (state 1) can be selected; state 2 marks the selection.
				if (selectedIndex == -1) {
					// 没有选中小球，就选择一个小球
					if (cursorCell != null && cursorCell.getAnimation() != null
							&& cursorCell.getAnimation().getState() == 1) {
						// 移动的时候起始点的标识
						selectedIndex = cursorCell.getIndex();
						fromIndex = selectedIndex;
						cursorCell.getAnimation().setState((byte) 2);
					}
				} else {
					// A null cell is a blocked stage cell, so pressing there deselects.
					if (cursorCell == null) {
						// 取消选择小球
						cellByIndex(selectedIndex).getAnimation().setState(
								(byte) 1);
						selectedIndex = -1;
					} else if (cursorCell.getAnimation() != null) {
						cellByIndex(selectedIndex).getAnimation().setState(
								(byte) 1);
						selectedIndex = cursorCell.getIndex();
						fromIndex = selectedIndex;
						cursorCell.getAnimation().setState((byte) 2);
					} else {
						// path already targets this cell because every cursor move recomputes it.
						if (path != null) {
							// 启动移动动画
							moveBall(true);
						} else {
							// 取消选择小球
							cellByIndex(selectedIndex).getAnimation().setState(
									(byte) 1);
							selectedIndex = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * Each case sets up one phase; STATE_RUNNING must come before STATE_INIT, whose placeBall
	 * reads freeSlots.
	 */
	public void setState(int state) {
		switch (state) {
		case STATE_INIT:
			if (layout == null) {
				layout = new BoardView();
			}
			layout.build(cells);
			int i = 0;
			// Seven balls with colours 0..4 go to random free cells; a line formed here is scored
			// at once by checkLine.
			while (i < BALL_COUNT_INIT) {
				placeBall(new Animation((byte) GameUtil.randomInt(0, 4)), -1);
				i++;
			}
			break;
		case STATE_RUNNING:
			// Resets selection and puts the cursor on the centre cell (4, 4).
			this.setScore(0);
			this.selectedIndex = -1;
			this.path = null;
			this.pathIndex = -1;
			this.cursorCol = 4;
			this.cursorRow = 4;
			// 重设空位列表
			freeSlots = new Vector(9);
			emptyLimit = EMPTY_CELL_COUNT;
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					cells[row][col] = new BoardCell((byte) row, (byte) col);
					freeSlots.addElement(cells[row][col].getIndex() + "");
				}
			}
			// The stage map is centred on the board: for a 7x7 map top = left = (9 - 7) / 2 = 1;
			// cells where the map holds 0 become null and leave freeSlots.
			if (mode == MODE_STAGE) {
				byte[][] map = GameData.patterns[stage];
				int top = (9 - map.length) / 2;
				int left = (9 - map[0].length) / 2;
				for (int row = 0; row < map.length; row++) {
					for (int col = 0; col < map[0].length; col++) {
						if (map[row][col] == 0) {
							freeSlots.removeElement(cells[top + row][left + col]
									.getIndex() + "");
							cells[top + row][left + col] = null;
						}
					}
				}
			}
			// emptyLimit is the free count after blocked cells are removed, e.g. 81 minus the
			// zeros in the map.
			emptyLimit = freeSlots.size();
			break;
		case STATE_VIEW:
			countdown = -1;
			menuOpen = false;
			break;
		case STATE_LOAD:
			// Creates the first preview balls, which moveBall and addFreeCell need.
			this.spawnBalls();
			session.load();
			break;
		}
	}

	private void setScore(int value) {
		// Negative and zero results both become 0.
		if (value <= 0) {
			value = 0;
		}
		this.score = value;
	}

	public int getScore() {
		return score;
	}

	/** 按键掩码. */
	private static final int FIRE = 16416, LEFT = 4112, UP = 1028, RIGHT = 8256, DOWN = 2304;

	/**
	 * 移动光标列.
	 */
	private void moveCursorCol(int cols) {
		// The cursor wraps: -1 goes to 8 and 9 goes to 0.
		this.cursorCol += cols;
		if (this.cursorCol < 0) {
			this.cursorCol = 8;
		} else if (this.cursorCol >= 9) {
			this.cursorCol = 0;
		}
		// Recomputes the route so the destination marker follows the cursor.
		findPath();
	}

	/**
	 * 移动光标行
	 */
	private void moveCursorRow(int rows) {
		this.cursorRow += rows;
		if (this.cursorRow < 0) {
			this.cursorRow = 8;
		} else if (this.cursorRow >= 9) {
			this.cursorRow = 0;
		}
		findPath();
	}

	/**
	 * 开始移动小球, 或在走完路径后把小球放到目标格.
	 */
	private void moveBall(boolean start) {
		// Starting only arms pathIndex; paint does the stepping.
		if (start) {
			pathIndex = 0;
			fromIndex = selectedIndex;
			return;
		}
		// Colour is read before the animation leaves the source cell.
		byte colorIndex = cellByIndex(fromIndex).getAnimation().getColorIndex();
		cellByIndex(selectedIndex).setAnimation(
				cellByIndex(fromIndex).getAnimation());
		cellByIndex(fromIndex).setAnimation(null);
		// The destination is no longer free and the source cell is returned to the free list.
		freeSlots.removeElement(selectedIndex + "");
		addFreeCell(fromIndex);
		// The cursor cell is the destination, since keys are ignored during the move.
		boolean dropped = checkLine(cursorRow, cursorCol, colorIndex);
		// A cleared line opens the wheel once its removal animation has played.
		if (dropped) {
			countdown = 5;
		}
		path = null;
		fromIndex = selectedIndex = pathIndex = -1;
		// With no line cleared, the three previews drop onto random cells; if any placement fails,
		// the screen gets state 21 and no new previews are made.
		if (!dropped) {
			for (int i = 0; i < nextBalls.length; i++) {
				if (!placeBall(nextBalls[i], -1)) {
					screen.setState((byte) 21);
					return;
				}
			}
			spawnBalls();
		}
	}

	private BoardCell cellAt(int row, int col) {
		return cells[row][col];
	}

	/**
	 * Splits an index back into row and column, e.g. 40 gives row 4, col 4.
	 */
	private BoardCell cellByIndex(int index) {
		return cells[(byte) (index / 9)][(byte) (index % 9)];
	}

	/**
	 * Breadth-first search from the selected ball to the cursor cell over cells that neighbors
	 * reports empty; each cell's path data records its parent, and the first layer that reaches
	 * the destination supplies the route.
	 */
	private synchronized void findPath() {
		path = null;
		if (selectedIndex == -1) {
			return;
		}
		BoardCell destination = cellAt(cursorRow, cursorCol);
		// Blocked or occupied targets leave path null.
		if (destination == null || destination.getAnimation() != null) {
			return;
		}
		openSet = null;
		// reset node cache
		for (int i = 0; i < 9; i++) {
			// Clears the previous search's parent links.
			for (int j = 0; j < 9; j++) {
				if (cells[i][j] != null) {
					cells[i][j].clearPath(null);
				}
			}
		}
		BoardCell source = cellByIndex(selectedIndex);
		source.setPathFrom(source);
		Vector neighbors = neighbors(source);
		BoardCell finish = null;
		// BALL_COUNT is only the initial Vector capacity here.
		openSet = new Vector(BALL_COUNT);
		for (Enumeration enum1 = neighbors.elements(); enum1.hasMoreElements();) {
			finish = (BoardCell) enum1.nextElement();
			finish.setPathFrom(source);
			if (finish.getIndex() == destination.getIndex()) {
				path = finish.getPath();
				return;
			}
			openSet.addElement(finish);
		}
		if (openSet.size() == 0) {
			return;
		}
		// Each pass expands the whole previous layer; the loop ends only when the destination is
		// reached or a layer yields no cells.
		while (path == null) {
			Vector temp = new Vector(BALL_COUNT);
			for (Enumeration enum3 = openSet.elements(); enum3
					.hasMoreElements();) {
				source = (BoardCell) enum3.nextElement();
				Vector ds = neighbors(source);
				for (Enumeration enum2 = ds.elements(); enum2.hasMoreElements();) {
					finish = (BoardCell) enum2.nextElement();
					finish.setPathFrom(source);
					if (finish.getIndex() == destination.getIndex()) {
						path = finish.getPath();
						return;
					}
					temp.addElement(finish);
				}
			}
			openSet = temp;
			if (openSet.size() == 0) {
				return;
			}
		}
	}

	/**
	 * Returns the in-range, non-blocked orthogonal cells that report isEmpty.
	 */
	private Vector neighbors(BoardCell c) {
		Vector result = new Vector(BALL_COUNT);
		BoardCell newCell;
		for (int i = 0; i < DIRECTIONS.length; i++) {
			int row = c.getRow() + DIRECTIONS[i][0];
			int col = c.getCol() + DIRECTIONS[i][1];
			boolean inRange = row >= 0 && row < 9 && col >= 0 && col < 9;
			if (inRange) {
				newCell = cells[c.getRow() + DIRECTIONS[i][0]][c.getCol()
						+ DIRECTIONS[i][1]];
				if (newCell != null && newCell.isEmpty()) {
					result.addElement(newCell);
				}
			}
		}
		return result;
	}

	/**
	 * Puts a ball on a random free cell and scores any line it makes; returns false when no cell
	 * was free or when this ball filled the last one.
	 */
	private boolean placeBall(Animation ball, int duration) {
		if (freeSlots.size() == 0) {
			return false;
		}
		// The random value is used as an index, so it must stay within 0..size-1.
		int rand = GameUtil.randomInt(0, freeSlots.size() - 1);
		int slot = Integer.parseInt((String) freeSlots.elementAt(rand));
		cells[(byte) (slot / 9)][(byte) (slot % 9)].setAnimation(ball);
		freeSlots.removeElementAt(rand);
		checkLine((byte) (slot / 9), (byte) (slot % 9), ball.getColorIndex());
		if (freeSlots.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * The array is reused and refilled with three new balls of colours 0..4.
	 */
	private void spawnBalls() {
		if (nextBalls == null) {
			nextBalls = new Animation[BALL_COUNT];
		}
		for (int i = 0; i < BALL_COUNT; i++) {
			nextBalls[i] = new Animation((byte) GameUtil.randomInt(0, 4));
		}
	}

	/**
	 * Collects same-coloured runs on both sides of the cell along four axes; moves[i] and moves[i
	 * + 4] are opposite, so i % 4 merges both halves of one axis.
	 */
	private boolean checkLine(int row, int col, byte color) {
		lineCells = null;
		// An axis holds at most 8 other cells plus the centre, hence 9 slots.
		int[][] matches = new int[4][9];
		int[] matchCounters = new int[4];
		for (int i = 0; i < moves.length; i++) {
			int tempRow = row + moves[i][0];
			int tempCol = col + moves[i][1];
			// 沿同一方向一直找下去，直到颜色不同
			while (tempRow >= 0 && tempCol >= 0 && tempRow < 9 && tempCol < 9
					&& cellAt(tempRow, tempCol) != null
					&& cellAt(tempRow, tempCol).getAnimation() != null
					&& color == cellAt(tempRow, tempCol).getAnimation()
							.getColorIndex()) {
				matches[i % 4][matchCounters[i % 4]++] = tempRow * 9 + tempCol;
				tempRow += moves[i][0];
				tempCol += moves[i][1];
			}
		}
		for (int i = 0; i < matchCounters.length; i++) {
			// Four matches plus the centre make five in a row.
			if (matchCounters[i] >= 4) {
				matches[i][matchCounters[i]++] = row * 9 + col;
				int[] temp = matches[i];
				int count = matchCounters[i];
				if (lineCells == null) {
					lineCells = new int[count];
					System.arraycopy(temp, 0, lineCells, 0, count);
				} else {
					// The centre sits last in each axis array, so later axes copy count - 1 cells
					// and it is not counted twice: crossing lines of 5 give 5 + 4 = 9 cells.
					int previousLength = lineCells.length;
					int[] tempCells = lineCells;
					lineCells = new int[previousLength + count - 1];
					System.arraycopy(tempCells, 0, lineCells, 0,
							previousLength);
					System.arraycopy(temp, 0, lineCells, previousLength,
							count - 1);
				}
			}
		}
		if (lineCells != null) {
			for (int i = 0; i < lineCells.length; i++) {
				if (cellByIndex(lineCells[i]).getAnimation() != null) {
					cellByIndex(lineCells[i]).getAnimation().setState(
							(byte) 3);
				}
			}
			// State 3 marks every lined-up ball before scoring.
			addScore(lineCells.length);
			lineCells = null;
			return true;// 整条线上存在，就返回正确的
		}
		return false;
	}

	/**
	 * Cleared lines score (2n - 5) * 2: five balls give 10, nine give 26; shorter counts give 2
	 * each.
	 */
	private void addScore(int length) {
		if (length < LINE_LENGTH) {
			score += length * 2;
		} else {
			score += (length * 2 - LINE_LENGTH) << 1;
		}
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int value) {
		this.stage = value;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int value) {
		this.mode = value;
		// Classic mode sets stage 9; STATE_RUNNING reads patterns only in stage mode, so that
		// value is not used as a map index there.
		if (this.mode == MODE_CLASSIC) {
			this.stage = 9;
		}
	}

	/**
	 * 画出关卡的预览: 地图形状和可用的颜色.
	 */
	public void drawStagePreview(Graphics g, byte[][] map, int colorCount,
			int centerX, int anchor) {
		GameUtil.drawImageSafe(g, GameUtil.loadImage("/menubg.png"), centerX,
				90, 17);
		// Outside stage mode only the background is drawn.
		if (mode == MODE_STAGE) {
			// The map is centred in a 4x4 grid that is itself centred on centerX: a 3-wide map
			// gives offsetCol 0, starting two tiles left of centre.
			int offsetCol = (4 - map[0].length) / 2;
			int offsetRow = (4 - map.length) / 2;
			int x = centerX + (offsetCol - 2) * BoardView.tileWidth;
			int y = 130 + offsetRow * BoardView.tileHeight;
			for (int row = 0; row < map.length; row++) {
				for (int col = 0; col < map[row].length; col++) {
					if (map[row][col] == 0) {
						GameUtil.drawImageSafe(g,
								GameUtil.loadImage("/qiubg/0.png"), x, y, 0);
					}
					x += BoardView.tileWidth;
				}
				x = centerX + (offsetCol - 2) * BoardView.tileWidth;
				y += BoardView.tileHeight;
			}
			int ballX = centerX - (BoardView.tileWidth * colorCount / 2 + 10);
			int ballY = 130 + (5 + (BoardView.tileHeight << 2));
			// Draws colorCount + 1 colour balls in a row below the four map rows.
			for (int i = 0; i <= colorCount; i++) {
				GameUtil.drawImageSafe(g, GameUtil.loadImage("/color/" + i
						+ ".png"), ballX, ballY, 0);
				ballX += BoardView.tileWidth;
			}
			return;
		}
	}

	public boolean isMenuOpen() {
		return menuOpen;
	}

	/**
	 * 把格子放回空位列表, 空位全满时放入预告的小球.
	 */
	public void addFreeCell(int index) {
		// The string check keeps each index listed at most once.
		if (!freeSlots.contains(index + "")) {
			freeSlots.addElement(index + "");
		}
		// Reaching emptyLimit means every playable cell is free, so the previews are dropped and
		// replaced; a failed placement sends state 21 to the screen.
		if (freeSlots.size() >= emptyLimit) {
			for (int i = 0; i < nextBalls.length; i++) {
				if (i >= BALL_COUNT) {
					break;
				}
				if (!placeBall(nextBalls[i], -1)) {
					screen.setState((byte) 21);
				}
			}
			spawnBalls();
		}
	}
}
