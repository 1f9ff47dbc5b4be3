/*
 * MIDlet entry point: the constructor fills the GameCanvas settings singleton (screen size, flags,
 * record-store name, help and about text, start scene, font) before the platform calls startApp,
 * which builds one MainCanvas, sets a GameScreen as the current scene, starts its thread and shows
 * it.
 */
package com.valroto.line;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.Log;
import unnamed.MainCanvas;

public class GameMidlet extends MIDlet {
	private static MainCanvas gameCanvas;

	private static GameMidlet instance;

	private GameCanvas settings = null;

	public GameMidlet() {
		Log.setLevel(1);
		instance = this;
		settings = GameCanvas.getInstance();
		settings.setMidlet(instance); //设置Midlet
		settings.setWidth(240);
		settings.setHeight(320);
		settings.setFullScreen(false); //设置是否全屏
		settings.setSoundEnabled(false); //设置是否开启音效
		settings.setTopMargin(80); //设置顶部留白高度
		settings.setShowFps(false); //设置是否显示fps
		settings.setSpeed(200); //设置速度
		settings.setStoreName("awinlinensss091"); //设置RecordStore名称
		settings.setLocked(true); //设置是否锁定
		settings.setHelpText("游戏规则:\n当纵向、横向或斜向的相同植物连成五个以上，这些植物将自动消除并获得分数，你可以移动不同的植物穿越空白的土地而排列成行.\n游戏操作:\n2键或向上键:上\n8键或向下键:下\n6键或向右键:右\n4键或向左键:左\n5键或中键:确定\n左软键:菜单\n右软键:返回/退出"); //设置帮助文本
		settings.setAboutText("游戏名称：农场植物大作战\n运营公司：示例运营方\n客服电话：000-00000000\n客服邮箱：support@publisher.example"); //设置关于文本
		settings.setStartScene(0); //设置入口场景
		settings.setFont(GameUtil.smallFont); //设置使用字体的类型

	}

	protected void pauseApp() {
		Display localDisplay = Display.getDisplay(this);
		localDisplay.getCurrent();
		// Only flags the canvas paused, and only if startApp has already created it.
		if (gameCanvas != null) {
			gameCanvas.setPaused(true);
		}
	}

	public void startApp() {
		// The canvas is built only on the first start; a resume after pauseApp reuses it and just
		// shows it again, so no second game thread is started.
		if (gameCanvas == null) {
			gameCanvas = new MainCanvas(this);
			MainCanvas.setCurrentScene(new GameScreen());
			new Thread(gameCanvas).start();
		}
		try {
			Display.getDisplay(this).setCurrent(gameCanvas);
		} catch (Exception ex) {
			System.out.println("Exception " + ex);
		}
	}

	public void destroyApp(boolean unconditional) {

	}

	public static MainCanvas getGameCanvas() {
		return gameCanvas;
	}
}
