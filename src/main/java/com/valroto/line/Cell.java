package com.valroto.line;

import unnamed.GameUtil;

/**
 * 每个格子的数据
 */
final class Cell {

	int status = 0;

	int kind = 0;

	int column = 0;

	int row = 0;

	int offset = 0;

	/**
	 * Only pk, pc and pr are stored. offset comes from GameUtil.randomInt(0, 10).
	 */
	Cell(ParticleSystem px, int k,int p,int pk, int pc, int pr) {
		status = 0;
		kind = pk;
		column = pc;
		row = pr;
		offset = GameUtil.randomInt(0, 10);
	}

}
