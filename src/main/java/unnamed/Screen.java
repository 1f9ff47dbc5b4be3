/*
 * Base for scenes: it stores the exit and quit dialog flags, draws those dialogs and the exit
 * screen, counts splash frames and opens links. The flags are only kept here; callers set them and
 * test them to decide which dialog to draw and how keys act. prepareExitScreen must run before
 * drawExitScreen, or no link line is drawn. drawSplash advances splashFrame on each call, and
 * handleSplashKey moves it to the limit so the next draw ends the splash.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * 场景的基类：退出与返回的询问框、退出画面、闪屏和打开链接。
 */
public abstract class Screen {
	/** 闪屏图片，套件中没有时不显示闪屏 */
	static final String SPLASH_IMAGE = "/logo.png";
	/** 闪屏显示的帧数 */
	private static final int SPLASH_FRAMES = 15;

	private boolean exitDialogShown = false;
	private boolean quitDialogShown = false;
	private int splashFrame = 0;
	/** 退出画面上显示的链接 */
	private String exitUrl = null;

	public final boolean isExitDialogShown() {
		return exitDialogShown;
	}

	public final void setExitDialogShown(boolean shown) {
		exitDialogShown = shown;
	}

/**
 * 询问是否退出游戏。
 */
	public final void drawExitDialog(Graphics g) {
		drawDialog(g, "确定退出游戏吗？", "确定", "取消");
	}

	public final boolean isQuitDialogShown() {
		return quitDialogShown;
	}

	public final void setQuitDialogShown(boolean shown) {
		quitDialogShown = shown;
	}

/**
 * 询问是否返回主菜单。
 */
	public final void drawQuitDialog(Graphics g) {
		drawDialog(g, "返回主菜单吗？", "确定", "取消");
	}

/**
 * 准备退出画面要显示的链接。
 */
	public final void prepareExitScreen() {
		// May store null when the descriptor has no info URL; drawExitScreen then skips the link.
		exitUrl = GameCanvas.getInstance().getLinkUrl();
	}

/**
 * 退出前的最后画面：左软键访问链接，右软键退出。
 */
	public final void drawExitScreen(Graphics g) {
		drawDialog(g, "更多精彩游戏", "访问", "退出");
		if (exitUrl != null) {
			g.drawString(exitUrl, GameCanvas.getInstance().getScreenWidth() >> 1,
					GameCanvas.getInstance().getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
		}
	}

/**
 * 在黑底上居中绘制问题，屏幕底部两侧绘制两个软键的文字。
 */
	private static void drawDialog(Graphics g, String text, String left, String right) {
		int width = GameCanvas.getInstance().getScreenWidth();
		int height = GameCanvas.getInstance().getScreenHeight();
		GameUtil.clearScreen(g, 0);
		g.setColor(0xFFFFFF);
		g.setFont(GameCanvas.getInstance().getFont());
		// The question is anchored by its bottom at the screen centre. drawExitScreen anchors the
		// link by its top at the same point, so the two stack without overlapping.
		g.drawString(text, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString(left, 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(right, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

/**
 * 把链接交给手机打开；手机要求先退出且允许时结束主循环。
 */
	public final void openLink(String url, boolean mayExit) {
		try {
			if (url == null) {
				// A missing URL is turned into the same exception a failing platformRequest
				// throws, so both are only logged.
				throw new ConnectionNotFoundException("MIDlet-Info-URL");
			}
			// In MIDP, platformRequest returns true when the MIDlet must exit before the request
			// can be served. Only then, and only if mayExit, is the main loop told to stop.
			if (GameCanvas.getInstance().getMidlet().platformRequest(url) && mayExit) {
				MainCanvas.requestExit();
			}
		} catch (ConnectionNotFoundException e) {
			Log.error("openLink", e);
		}
	}

/**
 * 绘制闪屏，显示满固定帧数后返回 true。
 */
	public final boolean drawSplash(Graphics g, boolean clear) {
		if (clear) {
			GameUtil.clearScreen(g, 0);
		}
		GameUtil.drawImageSafe(g, GameUtil.loadImage(SPLASH_IMAGE), GameCanvas.getInstance().getScreenWidth() >> 1,
				GameCanvas.getInstance().getScreenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
		// Pre-increment from 0: the 15th call gives 15 > 15, false, and the 16th gives true.
		return ++splashFrame > SPLASH_FRAMES;
	}

/**
 * 任意键提前结束闪屏。
 */
	public final void handleSplashKey(int key) {
		if (key != 0) {
			// Setting the count to the limit makes the next drawSplash reach 16 and return true. A
			// key value of 0 leaves the count alone.
			splashFrame = SPLASH_FRAMES;
		}
	}
}
