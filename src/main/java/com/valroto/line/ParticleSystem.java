/*
 * Keeps a Vector of Cell particles: populate fills it with two, and render draws, animates and
 * moves each one per frame, replacing any that leaves the screen with a new one.
 */
package com.valroto.line;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameCanvas;
import unnamed.GameUtil;

/**
 * Animated sprites drifting across the screen; each one that leaves the
 * screen is replaced by a new one.
 */
public final class ParticleSystem
{
	private Vector sprites;
	private int tick = 0;
	private int count = 0;

	public final void populate(int particle) 
	{
		count = 2;
		if (sprites == null) {			
			sprites = new Vector(count);
		} 
		else {
			sprites.removeAllElements();
		}


		for (int i = 0; i < count; i++) {			
			sprites.addElement(createParticle());
		}

	}

	private Cell createParticle(){
		return (	new Cell(this, 0, 0, GameUtil.randomInt(30, GameCanvas.getInstance().getScreenHeight() - 80), GameUtil.randomInt(2, 5), GameUtil.randomInt(-2,2)));
	}


	public final void render(Graphics g) 
	{
		int i = 0;
		Image img = null;
		for (int n = sprites.size(); i < n; i++) {
			// 输出
			Cell sprite = (Cell)sprites.elementAt(i);
			{
				img = GameUtil.loadImage("/hudie.png");
				int width = img.getWidth() / 2;
				int height = img.getHeight();
				// The frame index (offset / 2) % 2 switches between the two image halves every two
				// ticks: offsets 2 and 3 pick the right half.
				GameUtil.drawRegionAnchored(g, img, width * ((sprite.offset / 2) % 2), 0, width, 
						height, Sprite.TRANS_NONE, sprite.x, sprite.y, Graphics.HCENTER | Graphics.VCENTER);
			}

			// 100 is a multiple of 4, so wrapping here keeps the frame cycle unbroken.
			if (++sprite.offset == 100) {
				sprite.offset = 0;
			}
			sprite.x += sprite.dx;
			sprite.y += sprite.dy;

			if (sprite.y < -20 || sprite.x > GameCanvas.getInstance().getScreenWidth() + 20
					|| sprite.y > GameCanvas.getInstance().getScreenHeight() + 20) {
				sprites.removeElement(sprite);
				// Stepping i back revisits the element that shifted into this slot. The appended
				// replacement keeps the size at n, so it is also drawn and moved in this pass.
				i--;
				sprites.addElement(createParticle());
			}
		}	
	}

}
