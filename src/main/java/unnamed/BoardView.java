/*
 * Pre-renders the board background once into a screen-sized image and blits it on each draw, so
 * build must run before draw. Tile size comes from "/qiubg/1.png", and the grid starts at pixel
 * (12, 55), matching getTileX and getTileY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制棋盘背景的视图类。
 */
public final class BoardView {
	public static final int tileWidth = GameUtil.loadImage("/qiubg/1.png").getWidth();
	public static final int tileHeight = GameUtil.loadImage("/qiubg/1.png").getHeight();
	private int boardWidth = GameCanvas.getInstance().getScreenWidth();
	private int boardHeight = GameCanvas.getInstance().getScreenHeight();
	/** 预先绘制好的棋盘背景 */
	private Image boardImage = null;

/**
 * 把背景和有效格子的底图预先绘制到离屏图像。
 */
	public final void build(BoardCell[][] boardCells) {
		this.boardImage = Image.createImage(this.boardWidth, this.boardHeight);
		Graphics graphics;
		GameUtil.drawImageSafe(graphics = this.boardImage.getGraphics(), GameUtil.loadImage("/gamebg.png"), 0, 0, 0);
		int tileX = 12;
		int tileY = 55;

		for(int row = 0; row < 9; ++row) {
			for(int col = 0; col < 9; ++col) {
				// Null entries get no tile backdrop, leaving the game background visible there.
				if(boardCells[row][col] != null) {
					GameUtil.drawImageSafe(graphics, GameUtil.loadImage("/qiubg/0.png"), tileX, tileY, 0);
				}

				tileX += tileWidth;
			}

			tileY += tileHeight;
			tileX = 12;
		}
	}

/**
 * 绘制预先生成的棋盘背景。
 */
	public final void draw(Graphics graphics) {
		GameUtil.drawImageSafe(graphics, this.boardImage, 0, 0, 0);
	}

/**
 * 根据列号计算格子中心的像素横坐标。
 */
	public static int getTileX(int col) {
		// For example, with 30-pixel tiles, column 2 gives 12 + 60 + 15 = 87.
		return 12 + col * tileWidth + tileWidth / 2;
	}

/**
 * 根据行号计算格子中心的像素纵坐标。
 */
	public static int getTileY(int row) {
		return 55 + row * tileHeight + tileHeight / 2;
	}

}
