/*
 * Breaks text into lines that fit a pixel width, then draws a window of those lines starting at
 * scrollLine. setContent must come before paint or any scroll check, because visibleLines divides
 * by the font's height. Scrolling moves one line at a time and keeps scrollLine between 0 and the
 * line count minus the lines that fit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 按宽度自动换行、可逐行滚动的文本层。
 */
public final class TextBox {
	/** 折行后的各行文本 */
	private Vector lines = new Vector();
	private Font font = null;
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private int color = 0;
	/** 0 每行左对齐，2 每行在框内居中 */
	private int mode = 0;
	/** 框内第一行的行号 */
	private int scrollLine = 0;

/**
 * 设置文本和文本框；文本在换行符处以及下一个字超出宽度处折行。
 */
	public final void setContent(String text, Font font, int x, int y, int width, int height, int color) {
		this.font = font;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
		// scrollLine is not reset here, so new text keeps the old offset unless setScrollLine or
		// close is called.
		lines.removeAllElements();
		int start = 0;
		// The i > start guard ensures each line holds at least one character, even when a single
		// character is wider than the box.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				// start becomes i, not i + 1, so the character that overflowed begins the next
				// line. If three characters fit, "abcde" becomes "abc" and "de".
				start = i;
			}
		}
		// The tail is always added, so empty text yields one empty line and a trailing newline
		// yields a final empty line.
		lines.addElement(text.substring(start));
	}

	public final void setScrollLine(int line) {
		scrollLine = line;
	}

/**
 * 框内能容纳的行数。
 */
	private int visibleLines() {
		// Integer division drops a partial line: a height of 50 with a 16-pixel font fits 3 lines.
		return height / font.getHeight();
	}

	public final boolean canScrollUp() {
		return scrollLine > 0;
	}

	public final boolean canScrollDown() {
		// With 10 lines and 3 visible, scrolling stops at scrollLine 7, since 7 + 3 is not below
		// 10.
		return scrollLine + visibleLines() < lines.size();
	}

	public final void scrollUp() {
		if (canScrollUp()) {
			scrollLine--;
		}
	}

	public final void scrollDown() {
		if (canScrollDown()) {
			scrollLine++;
		}
	}

/**
 * 从滚动行起绘制框内放得下的各行。
 */
	public final void paint(Graphics g) {
		g.setColor(color);
		g.setFont(font);
		// Any mode other than 2 draws left-aligned at x.
		int lineX = mode == 2 ? x + width / 2 : x;
		int anchor = (mode == 2 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP;
		// Capping at the line count means short text, or a window near the end, draws fewer lines
		// than fit.
		int last = Math.min(lines.size(), scrollLine + visibleLines());
		for (int i = scrollLine; i < last; i++) {
			g.drawString((String) lines.elementAt(i), lineX, y + (i - scrollLine) * font.getHeight(), anchor);
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

/**
 * 丢弃文本。
 */
	public final void close() {
		// The font, box and colour are kept, so setContent can reuse them.
		lines.removeAllElements();
		scrollLine = 0;
	}
}
