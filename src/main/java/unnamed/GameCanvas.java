/*
 * Keeps the game's shared settings and services in one lazily created instance: screen size,
 * texts, store name, font, frame budget, fixed platform answers and the background music player.
 * getSoundManager and getResources both return that same instance, so every caller reads and
 * writes one shared state. setMidlet has to run before getLinkUrl, which reads a suite property
 * through the stored MIDlet. play closes any earlier player before it opens a new one. release
 * stops the music and then has GameUtil clear its image cache.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏的共享设置与服务：屏幕尺寸、文本、存储名、按键、声音与资源释放。
 */
public final class GameCanvas {
	/**
	 * Created on the first getInstance call and then reused for as long as the class is loaded.
	 */
	private static GameCanvas instance = null;

	/**
	 * Null until setMidlet runs. getLinkUrl dereferences it, and Screen.openLink reaches the
	 * platform through getMidlet.
	 */
	private MIDlet midlet = null;
	private int width = 0;
	private int height = 0;
	private boolean fullScreen = false;
	private boolean soundOn = false;
	private int topMargin = 0;
	private boolean showFps = false;
	/**
	 * Read by the main loop through getFrameTimeMillis, widened to long. With the default 0, the
	 * sleep time is never positive, so each frame sleeps only 1 ms.
	 */
	private int speed = 0;
	private String storeName = null;
	private boolean locked = false;
	private String helpText = null;
	private String aboutText = null;
	private int startScene = 0;
	private Font font = null;
	/** 正在播放的背景音乐 */
	private Player player = null;

/**
 * 获取共享的设置实例。
 */
	public static GameCanvas getInstance() {
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

/**
 * 声音由共享实例播放。
 */
	public static GameCanvas getSoundManager() {
		return getInstance();
	}

/**
 * 主循环结束时由共享实例释放资源。
 */
	public static GameCanvas getResources() {
		return getInstance();
	}

	public final void setMidlet(MIDlet midlet) {
		this.midlet = midlet;
	}

	public final MIDlet getMidlet() {
		return midlet;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getScreenWidth() {
		return width;
	}

	public final int getScreenHeight() {
		return height;
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public final void setSoundEnabled(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public final boolean isSoundOn() {
		return soundOn;
	}

	public final void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public final void setShowFps(boolean showFps) {
		this.showFps = showFps;
	}

/**
 * 每帧的时间预算（毫秒）。
 */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final long getFrameTimeMillis() {
		return speed;
	}

	public final void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public final String getStoreName() {
		return storeName;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public final String getHelpText() {
		return helpText;
	}

	public final void setAboutText(String aboutText) {
		this.aboutText = aboutText;
	}

	public final String getAboutText() {
		return aboutText;
	}

	public final void setStartScene(int startScene) {
		this.startScene = startScene;
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	public final Font getFont() {
		return font;
	}

/**
 * 套件描述文件中的链接 MIDlet-Info-URL。
 */
	public final String getLinkUrl() {
		// MIDlet.getAppProperty returns null when the descriptor lacks the attribute. Screen then
		// draws no link and logs a failed open.
		return midlet.getAppProperty("MIDlet-Info-URL");
	}

/**
 * 设备按键值：上、下、左、右、确定、左软键、右软键、清除，第九个不与任何按键重合。
 */
	public final int[] getKeyCodes() {
		// A fresh array is built on every call, so a caller that changes it affects no other
		// caller.
		return new int[] {-1, -2, -3, -4, -5, -6, -7, -8, Integer.MIN_VALUE};
	}

/**
 * 套件是否带有闪屏图片。
 */
	public final boolean hasSplash() {
		// A leading slash makes the path absolute within the suite rather than relative to this
		// class's package.
		return getClass().getResourceAsStream(Screen.SPLASH_IMAGE) != null;
	}

	public final boolean useBackBuffer() {
		return true;
	}

/**
 * 0 表示从不强制回收内存。
 */
	public final long getMemoryThreshold() {
		// The main loop checks for a positive threshold before comparing used heap, so returning 0
		// turns that check off.
		return 0L;
	}

	public final boolean isTouchEnabled() {
		return false;
	}

	public final boolean supportsClipping() {
		return true;
	}

/**
 * 资源以明文发布，不需要异或解码。
 */
	public final boolean usesEncodedResources() {
		return false;
	}

	public final boolean isMirrored() {
		return false;
	}

/**
 * 播放资源中的 MIDI，先关闭之前的播放器；loopCount 为 -1 时无限循环。
 */
	public final void play(String path, int loopCount) throws IOException, MediaException {
		// Stopping first means at most one player is held. If creation then throws, player stays
		// null and the exception reaches the caller.
		stop();
		player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
		// MMAPI rejects setLoopCount on a started player, so it must come before start.
		player.setLoopCount(loopCount);
		player.start();
	}

/**
 * 停止并关闭当前的播放器。
 */
	public final void stop() {
		if (player != null) {
			player.close();
			// Clearing the field makes a second stop, such as the one inside release, skip close.
			player = null;
		}
	}

/**
 * 停止声音并清空图像缓存。
 */
	public final void release() {
		// Music is stopped before the image cache is cleared. The main loop calls this after its
		// loop ends and before notifyDestroyed.
		stop();
		GameUtil.clearImageCache();
	}
}
