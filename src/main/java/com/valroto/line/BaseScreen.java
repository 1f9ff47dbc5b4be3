/*
 * Abstract base for game screens: subclasses supply key handling, per-tick update and drawing,
 * while this class takes the screen size from the GameCanvas singleton and offers shared helpers
 * for sound, music, full-screen images, clip reset and soft-key arrows.
 */
package com.valroto.line;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.Screen;
import unnamed.TextBox;

public abstract class BaseScreen extends Screen

{

	protected int screenWidth = GameCanvas.getInstance().getScreenWidth();

	protected int screenHeight = GameCanvas.getInstance().getScreenHeight();

	protected GameCanvas engine = GameCanvas.getInstance();

	public TextBox layer = new TextBox();

	protected byte state = 0;

	private int selection = -1;//选择值 -1 = 无选择

	/**
	 * Any shared bit is enough: flags 6 with mask 2 gives true, with mask 1 gives false.
	 */
	public static boolean hasFlag(int flags,
								  int mask)

	{
		//AND操作 1&1 == 1 1&0 == 0 0&0 == 0

		return (flags & mask) != 0;
	}

	public static void playSound(String path,
								 int loop)

	{

		// Nothing plays when sound is off, and an exception from play is printed, not thrown.
		if (GameCanvas.getSoundManager().isSoundOn())
		{

			try

			{
				GameCanvas.getSoundManager().play(path, loop);
			}
			catch (Exception e)

			{
				e.printStackTrace();
			}

		}

	}

	public abstract void handleKey(int key);

	public abstract void update();

	public abstract void render(Graphics g);

	public final int getSelection()

	{

		return this.selection;

	}

	public final void reset()

	{

		this.selection = -1;

		this.layer.close();

	}

	public final void drawArrows(Graphics g,
								 byte left,
								 byte right)

	{

		Image image = GameUtil.loadImage("/bu.png");

		int frameWidth = image.getWidth();

		// bu.png holds eight equal frames stacked vertically. For example, a height of 160 gives
		// frameHeight = 20, and frame left starts at y = 20 * left.
		int frameHeight = image.getHeight() / 8;

		// On a mirrored canvas the frame indexes swap sides, so the left frame is drawn at the
		// right edge.
		if (GameCanvas.getInstance().isMirrored())

		{

			byte swap = right;

			right = left;

			left = swap;

		}

		// -1 leaves that side blank. The frame sits 15 pixels from the edge and 3 above the
		// bottom: frameHeight 20 on a 320-high screen puts its top at 297.
		if (left != -1)

		{

			GameUtil.drawImageSafe(g, GameUtil
					.loadImage("/an.png"), 0, this.screenHeight,
					36);

			GameUtil.drawRegionAnchored(g,
					image, 0, frameHeight * left, frameWidth, frameHeight,
					0, 15, this.screenHeight - 3 - frameHeight, 20);

		}

		if (right != -1)

		{

			GameUtil.drawImageSafe(g, GameUtil
					.loadImage("/an.png"), this.screenWidth,
					this.screenHeight, 40);

			GameUtil.drawRegionAnchored(g,
					image, 0, frameHeight * right, frameWidth, frameHeight,
					0, this.screenWidth - frameWidth - 15, this.screenHeight - 3 - frameHeight,
					20);

		}

	}

	public final void setMusicEnabled(boolean enabled)

	{

		if (enabled)

		{

			// Loop -1 is passed for the background tune, which still stays silent when sound is
			// off.
			playSound("/bg.mid", -1);

		}

		else

		{

			GameCanvas.getSoundManager().stop();

		}

	}

	public static void drawImage(Graphics g,
								 String path)

	{

		GameUtil.drawImageSafe(g, GameUtil
				.loadImage(path), 0, 0, 0);

	}

	public final void setupClip(Graphics g,
								int color)

	{

		g.setColor(color);

		g.setClip(0, 0, this.screenWidth, this.screenHeight);

	}

}
