/*
 * Checks TextBox layout in the emulator: wrapping by width and at newlines, the limits of
 * scrolling, and centring in mode 2, reading private fields and painted pixels to see the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextBoxTest {
	@Test
	public void wrapsAtTheWidthAndNewlinesAndScrollsWithinBounds() throws Exception {
		Phone.start();
		Font font = GameUtil.smallFont;
		TextBox box = new TextBox();
		// The box is three characters wide and two lines high, so the text wraps into three lines
		// and can scroll down by exactly one.
		box.setContent("一二三四五六\n七", font, 0, 0, font.stringWidth("一二三"), font.getHeight() * 2, 0);
		Vector lines = (Vector) Phone.get(TextBox.class, box, "lines");
		assertEquals(3, lines.size());
		assertEquals("一二三", lines.elementAt(0));
		assertEquals("四五六", lines.elementAt(1));
		assertEquals("七", lines.elementAt(2));
		assertFalse(box.canScrollUp());
		box.scrollUp();
		assertTrue(box.canScrollDown());
		box.scrollDown();
		assertFalse(box.canScrollDown());
		// A second scrollDown past the end keeps scrollLine at 1.
		box.scrollDown();
		assertTrue(box.canScrollUp());
		assertEquals(new Integer(1), Phone.get(TextBox.class, box, "scrollLine"));
	}

	@Test
	public void modeTwoCentresEachLineInTheBox() throws Exception {
		Phone.start();
		TextBox box = new TextBox();
		box.setContent("一", GameUtil.smallFont, 0, 0, 100, 40, 0);
		box.setMode(2);
		Image image = Image.createImage(100, 40);
		box.paint(image.getGraphics());
		int[] pixels = new int[100 * 40];
		image.getRGB(pixels, 0, 100, 0, 0, 100, 40);
		int left = 100;
		for (int i = 0; i < pixels.length; i++) {
			// The image starts white, so the leftmost non-white column is where the centred
			// character begins.
			if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
				left = Math.min(left, i % 100);
			}
		}
		assertTrue("text starts at " + left, left > 30 && left < 50);
	}
}
