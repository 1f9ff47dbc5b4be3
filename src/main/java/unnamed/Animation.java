/*
 * Plays a small frame animation for one board piece, advancing one frame per draw call. The state
 * picks the frame sequence from stateFrames. State 0 plays once and then settles into state 1,
 * which holds a single frame. State 2 loops a raised sprite over "/dong.png". State 3 plays the
 * "/die.png" sheet with a rising "/add.png" number and then becomes state 4, which draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.valroto.line.GameData;

/**
 * 游戏中用于绘制方块、选择框等效果的简单动画控制类。
 */
public final class Animation {
	/** 当前颜色索引 */
	private byte colorIndex = 0;
	/** 当前动画状态 */
	private byte state = 0;
	/** 当前动画状态对应的帧序列 */
	private int[] frames = null;
	/** 动画当前播放的帧下标 */
	private int frameIndex = 0;
	/** 各状态对应的帧序列缓存 */
	private static int[][] stateFrames = new int[][] {{0, 0, 1, 1, 2}, {2}, {1, 1, 1, 2, 2, 2}, {2, 1, 1, 0, 0}};

/**
 * 根据颜色索引创建一个新的动画控制对象。
 */
	public Animation(byte colorIndex) {
		this.colorIndex = colorIndex;
		this.setState((byte)0);
	}

/**
 * 获取动画的颜色索引。
 */
	public final byte getColorIndex() {
		return this.colorIndex;
	}

/**
 * 设置动画的颜色索引。
 */
	public final void setColorIndex(byte colorIndex) {
		this.colorIndex = colorIndex;
	}

/**
 * 根据当前颜色索引播放动画效果。
 */
	public final void draw(Graphics graphics, int x, int y) {
		if (this.state != 4) {
			Image image;
			int frameWidth;
			int frameHeight;
			switch(this.state) {
				case 2:
					GameUtil.loadImage("/fouce1.png");
					int offset = GameUtil.randomInt(0, 1);
					GameUtil.drawImageSafe(graphics, GameUtil.loadImage("/dong.png"), x, y, 3);
					image = GameUtil.loadImage("/color/c" + this.colorIndex + ".png");
					frameWidth = image.getWidth() / 3;
					frameHeight = image.getHeight();
					// Lifts the sprite 10 or 11 pixels above the cell centre, since offset is 0 or
					// 1.
					y -= offset + 10;
					break;
				case 3:
					image = GameUtil.loadImage("/die.png");
					frameWidth = image.getWidth() / 3;
					frameHeight = image.getHeight();
					// The number's y moves up 10 pixels per frame, for example 30 pixels above the
					// centre at frame 3.
					GameData.drawNumber(graphics, 2, GameUtil.loadImage("/add.png"), x, y - this.frameIndex * 10, 3);
					break;
				default:
					image = GameUtil.loadImage("/color/c" + this.colorIndex + ".png");
					frameWidth = image.getWidth() / 3;
					frameHeight = image.getHeight();
			}

			// Each sheet holds three equal-width frames, and frame value f starts at source x f *
			// frameWidth; for a 90-pixel sheet, frame 2 starts at x 60.
			GameUtil.drawRegionAnchored(graphics, image, frameWidth * this.frames[this.frameIndex % this.frames.length], 0, frameWidth, frameHeight, 0, x, y + 1, 3);
			++this.frameIndex;
			if(this.frameIndex == this.frames.length) {
				this.frameIndex = 0;
				switch(this.state) {
					case 0:
						this.setState((byte)1);
						break;
					case 3:
						this.setState((byte)4);
				}
			}

		}
	}

/**
 * 获取动画当前处于哪个状态。
 */
	public final byte getState() {
		return this.state;
	}

/**
 * 设置动画所处的状态。
 */
	public final void setState(byte newState) {
		this.state = newState;
		this.frameIndex = 0;
		if(newState != 4) {
			this.frames = stateFrames[newState];
		}
	}
}
