/*
 * Static data and drawing helpers: a nested byte pattern table, two arrays of display text, an
 * integer renderer that cuts digits from a glyph strip, and a background tiler. Both drawing
 * methods go through GameUtil to load and blit images.
 */
package com.valroto.line;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameCanvas;
import unnamed.GameUtil;

public final class GameData
{
	public static final byte[][][] patterns = new byte[][][] {
		{
			new byte[]{ 0, 1 },
			new byte[]{ 0 , 0},
			new byte[]{ 1, 0 },
		},

		{
			new byte[]{ 0 },
			new byte[]{ 0 },
			new byte[]{ 0 },
			new byte[]{ 0 },	
		},

		{
			new byte[]{ 0, 1 },
			new byte[]{ 0 , 1},
			new byte[]{ 0, 0 },
		},

		{
			new byte[]{ 1, 0, 1 },
			new byte[]{ 0 , 0, 0},
		},

		{
			new byte[]{ 0, 0, 0 },
			new byte[]{ 1 , 1, 0},
		},

		{
			new byte[]{ 0, 0},
			new byte[]{ 0 , 0},
		},  

		{
			new byte[]{ 0, 1 },
			new byte[]{ 0 , 0},
			new byte[]{ 0, 1 },
		},

		{
			new byte[]{ 1, 0, 0 },
			new byte[]{ 0 , 0, 1},
		},

		{
			new byte[]{ 0, 0, 0, 0}
		},
	};

	/** Draws a number using a strip image of 11 equally wide digit glyphs. */
	public static final void drawNumber(Graphics g, int number, Image image, int x, int y, int anchor)
	{
		// Only the magnitude is drawn, so a negative number shows no sign.
		int n = number;
		if (n < 0)
			n = -n;

		// Digits fill the array from the end, so index 0 holds the most significant digit: 305
		// gives {3, 0, 5}.
		int[] str_buff = new int[String.valueOf(n).toCharArray().length];
		for (int j = str_buff.length - 1; j >= 0; j--)
		{
			str_buff[j] = n % 10;
			n /= 10;
		}

		int width = image.getWidth() / 11;
		int height = image.getHeight();

		// Shift the start so the anchor applies to the whole run of glyphs: three digits 8 pixels
		// wide with HCENTER move x left by 24 >> 1 = 12.
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= width * str_buff.length >> 1;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= width * str_buff.length;
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= height;
		}
		else if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= height >> 1;
		}

		for (int i = 0; i < str_buff.length; i++)
		{
			str_buff[i] %= 11;
			GameUtil.drawRegionAnchored(g, image, width * str_buff[i], 0, width, height, Sprite.TRANS_NONE, x, y, 0);
			x += width;
		}
	}
	public static final String[] messages = {
		"很遗憾！被减分了：-20",
		"恭喜您！获得加分：+20",
		"恭喜您！获得油漆，下一轮连珠换成一色",
		"恭喜您！获得炸弹！将清除一组连珠",
		"很遗憾！您什么都没转到。"
	};
	public static final String[] story = {
		"传说每逢农历的兔年，兔子们都将有机会跳到月亮上去，修为正果...",
		"然而能顺利见到嫦娥姐姐的兔子却是寥寥无几...",
		"它们只有吃了能量萝卜，才能一跃跳到月亮上去...",
		"于是一场抢夺萝卜的战争，一触即发..."
	};
	public static void drawBackground(Graphics g)
	{
		Image bg = GameUtil.loadImage("/tmbg.png");
		// Draws the image at x 0 again and again, one image height apart, until the screen height
		// is covered.
		for (int y = 0; y < GameCanvas.getInstance().getScreenHeight(); y += bg.getHeight())
		{
			GameUtil.drawImageSafe(g, bg, 0, y, 0);
		}
	}
}
