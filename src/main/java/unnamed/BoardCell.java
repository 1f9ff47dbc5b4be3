/*
 * Holds one cell of a board nine columns wide: its position, the piece animation on it and a path
 * of cell indices used for route search. setPathFrom extends a neighbour's path and keeps the
 * shortest one found. getAnimation also releases an animation that has reached state 4 and reports
 * the cell through addFreeCell, so any call through isEmpty or draw can free the cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.valroto.line.GameScreen;

/**
 * 游戏棋盘中每个格子的数据结构。
 */
public final class BoardCell {
	/** 当前格子上的动画 */
	private Animation animation;
	/** 当前格子在棋盘数组中的索引 */
	private int index = -1;
	/** 到达本格的路径（格子索引序列） */
	private int[] path;
	/** 当前格子所在的行 */
	private byte row = 0;
	/** 当前格子所在的列 */
	private byte col = 0;

/**
 * 创建指定位置的棋盘格子。
 */
	public BoardCell(byte row, byte col) {
		this.row = row;
		this.col = col;
		// 棋盘每行9格
		this.index = row * 9 + col;
	}

/**
 * 以相邻格子的路径为基础记录到达本格的路径。
 */
	public final void setPathFrom(BoardCell boardCell) {
		// An empty cell takes the neighbour's path plus its own index, so {10, 11} becomes {10,
		// 11, 12} at index 12; with no neighbour path it starts a new path holding only itself.
		if (isEmpty()) {
			if (boardCell != null && boardCell.path != null) {
				path = new int[boardCell.pathLength() + 1];
				System.arraycopy(boardCell.path, 0, path, 0, pathLength() - 1);
				path[pathLength() - 1] = index;
			} else {
				path = new int[1];
				path[0] = index;
			}
		} else {
			// A cell that already has a path is replaced only by a strictly shorter one; an
			// occupied cell with no path has length 0, so it is never given one.
			if (pathLength() > boardCell.pathLength() + 1) {
				path = new int[boardCell.pathLength() + 1];
				System.arraycopy(boardCell.path, 0, path, 0, pathLength() - 1);
				path[pathLength() - 1] = index;
			}
		}
	}

/**
 * 获取当前格子的一维索引。
 */
	public final int getIndex() {
		return index;
	}

/**
 * 获取该格子对应的路径序列。
 */
	public final int[] getPath() {
		return path;
	}

/**
 * 清空格子绑定的路径记录。
 */
	public final void clearPath(int[] values) {
		path = null;
	}

/**
 * 返回当前路径的长度。
 */
	private int pathLength() {
		return path == null ? 0 : path.length;
	}

/**
 * 判断当前格子是否为空。
 */
	public final boolean isEmpty() {
		return path == null && getAnimation() == null;
	}

/**
 * 获取格子上当前播放的动画。
 */
	public final Animation getAnimation() {
		if (animation != null && animation.getState() == 4) {
			GameScreen.getGame().addFreeCell(index);
			animation = null;
		}

		return animation;
	}

/**
 * 设置格子上的动画效果。
 */
	public final void setAnimation(Animation animation) {
		this.animation = animation;
		// An animation already in state 4 is dropped at once by getAnimation, so only a live
		// animation is restarted at state 0.
		if (getAnimation() != null) {
			animation.setState((byte)0);
		}

	}

/**
 * 在屏幕上绘制当前格子的内容。
 */
	public final void draw(Graphics graphics) {
		if (getAnimation() != null && getAnimation().getState() != 2) {
			getAnimation().draw(graphics, BoardView.getTileX(col), BoardView.getTileY(row));
		}

	}

/**
 * 获取格子所在的行号。
 */
	public final byte getRow() {
		return row;
	}

/**
 * 获取格子所在的列号。
 */
	public final byte getCol() {
		return col;
	}
}
