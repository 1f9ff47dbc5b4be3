package com.valroto.line;

import unnamed.GameUtil;

/**
 * 每只蝴蝶的数据
 */
final class Cell {

	int x = 0;

	int y = 0;

	int dx = 0;

	int dy = 0;

	int offset = 0;

	/**
	 * Only y, dx and dy are stored, and x starts at 0. offset comes from GameUtil.randomInt(0, 10).
	 */
	Cell(ParticleSystem system, int k,int p,int y, int dx, int dy) {
		x = 0;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		offset = GameUtil.randomInt(0, 10);
	}

}
