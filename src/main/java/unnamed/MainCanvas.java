/*
 * Provides a full-screen canvas whose run method drives the game loop. Each frame it snapshots key
 * input, repaints, updates the current scene and passes that frame's presses to it, then sleeps
 * out the rest of the frame time. Key callbacks only OR bit flags into shared fields under the
 * canvas lock, and the loop consumes them. Hiding the canvas pauses it: a prompt replaces the
 * scene until a key or touch resumes play. requestExit ends the loop, after which resources are
 * released and the MIDlet is destroyed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.valroto.line.BaseScreen;

/**
 * 管理游戏画面绘制与输入处理的画布封装类。
 */
public final class MainCanvas extends Canvas implements Runnable {
	private static int prevKeys = 0;
	private static int heldKeys = 0;
	private int pressedKeys = 0;
	private int releasedKeys = 0;
	private static BaseScreen currentScene;
	private static boolean exitRequested = false;
	private MIDlet midlet = null;
	private Image backBuffer = null;
	private boolean started = false;
	private static int promptTimer = 0;
	private static int lastPromptIndex = 0;
	private static long lastPromptTime = 0L;
	private boolean paused = false;
	private Graphics bufferGraphics = null;
	private static boolean frameKeyHandled;
	private static boolean framePointerHandled;
	private int[][] touchAreas = null;
	private int touchedArea = -1;

/**
 * 初始化游戏画布并准备缓冲资源。
 */
	public MainCanvas(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		if(this.hasPointerEvents()) {
			this.touchAreas = new int[5][5];
		}

		// A back buffer is made only when the configuration asks for one and isDoubleBuffered
		// reports true; otherwise paint draws straight to the screen.
		if(GameCanvas.getInstance().useBackBuffer() && this.isDoubleBuffered()) {
			this.backBuffer = Image.createImage(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight());
			this.bufferGraphics = this.backBuffer.getGraphics();
		}

	}

/**
 * 运行游戏主循环，驱动场景更新与按键分发。
 */
	public final void run() {
		try {
			while(!exitRequested) {
				long frameStart = System.currentTimeMillis();
				frameKeyHandled = false;
				framePointerHandled = false;
				// This runs under the same lock as the key callbacks, so each event lands wholly
				// in one frame. prevKeys takes this frame's presses, and heldKeys adds them and
				// drops released keys: held 4, pressed 16 and released 4 give 16.
				synchronized(this) {
					prevKeys = pressedKeys;
					heldKeys = (heldKeys | pressedKeys) & ~releasedKeys;
					//　更新键状态
					pressedKeys = 0;
					releasedKeys = 0;
				}
				if(currentScene != null) {
					repaint();
					// serviceRepaints waits for the pending paint, so the scene is drawn before it
					// is updated in the same frame.
					serviceRepaints();
					if(!this.paused && currentScene != null) {
						currentScene.update();
					}

					if(this.paused) {
						// While paused, the scene gets neither updates nor keys, and any held key
						// resumes play.
						if(heldKeys != 0) {
							this.setPaused(false);
						}
					} else if(prevKeys != 0) {
						currentScene.handleKey(prevKeys);
					}
				}

				// 本帧处理期间没有新的按键输入时才休眠
				if(this.pressedKeys == 0 && this.releasedKeys == 0) {
					// Garbage collection is forced only when a positive threshold is set and the
					// used heap exceeds it.
					if(GameCanvas.getInstance().getMemoryThreshold() > 0L && Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > GameCanvas.getInstance().getMemoryThreshold()) {
						System.gc();
					}

					// For example, a 100 ms frame that took 30 ms sleeps 70 ms; an overrun still
					// sleeps 1 ms.
					long sleepTime = GameCanvas.getInstance().getFrameTimeMillis() - (System.currentTimeMillis() - frameStart);
					if(sleepTime > 0L) {
						Thread.sleep(sleepTime);
					} else {
						Thread.sleep(1L);
					}
				}
			}

			Thread.sleep(500L);
			GameCanvas.getResources().release();
			this.midlet.notifyDestroyed();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

/**
 * 当按键按下时记录输入状态。
 */
	protected final synchronized void keyPressed(int keyCode) {
		pressedKeys |= keyCodeToFlag(keyCode);
	}

/**
 * 当按键持续按住时更新重复输入状态。
 */
	protected final synchronized void keyRepeated(int keyCode) {
		heldKeys |= keyCodeToFlag(keyCode);
	}

/**
 * 当按键释放时清理输入状态。
 */
	protected final synchronized void keyReleased(int keyCode) {
		releasedKeys |= keyCodeToFlag(keyCode);
		// Any release clears every held key, not only the released one.
		if(heldKeys != 0) {
			heldKeys = 0;
		}

	}

/**
 * 将当前游戏场景绘制到画面上。
 */
	public final void paint(Graphics graphics) {
		if(this.backBuffer != null) {
			this.bufferGraphics.setColor(0);
			this.bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			this.bufferGraphics.setFont(GameCanvas.getInstance().getFont());
			if(this.paused) {
				this.drawPausePrompt(this.bufferGraphics);
			} else if(currentScene != null) {
				currentScene.render(this.bufferGraphics);
			}

			// promptTimer drops by one for each second that passes between paints, while the
			// buffer is blitted in both branches.
			if(promptTimer <= 0) {
				graphics.drawImage(this.backBuffer, 0, 0, 0);
			} else {
				if(System.currentTimeMillis() - lastPromptTime > 1000L) {
					--promptTimer;
					lastPromptTime = System.currentTimeMillis();
				}

				GameUtil.randomInt(0, 1);
				graphics.drawImage(this.backBuffer, 0, 0, 0);
			}
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			graphics.setFont(GameCanvas.getInstance().getFont());
			if(this.paused) {
				this.drawPausePrompt(graphics);
			} else if(currentScene != null) {
				currentScene.render(graphics);
			}

			if(promptTimer > 0) {
				if(System.currentTimeMillis() - lastPromptTime > 1000L) {
					--promptTimer;
					lastPromptTime = System.currentTimeMillis();
				}

				GameUtil.randomInt(0, 1);
				graphics.translate(0, 0);
			} else {
				graphics.translate(0, 0);
			}
		}

	}

/**
 * 在暂停状态下绘制提示文本。
 */
	private void drawPausePrompt(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight());
		graphics.setColor(16711680);
		graphics.setFont(GameCanvas.getInstance().getFont());
		if(this.hasPointerEvents()) {
			graphics.drawString("点击屏幕继续", GameCanvas.getInstance().getScreenWidth() >> 1, GameCanvas.getInstance().getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
		} else {
			graphics.drawString("按任意键继续", GameCanvas.getInstance().getScreenWidth() >> 1, GameCanvas.getInstance().getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
		}

	}

/**
 * 设置当前显示的游戏场景。
 */
	public static void setCurrentScene(BaseScreen scene) {
		currentScene = scene;
	}

/**
 * 处理屏幕指针抬起事件。
 */
	protected final void pointerReleased(int x, int y) {
		if(this.paused) {
			this.setPaused(false);
		} else {
			this.hasPointerEvents();
		}

	}

/**
 * 请求停止游戏主循环。
 */
	public static void requestExit() {
		exitRequested = true;
	}

/**
 * 处理屏幕指针按下事件，记录命中的触摸区域。
 */
	protected final void pointerPressed(int x, int y) {
		if(this.paused) {
			this.setPaused(false);
		} else {
			if(this.hasPointerEvents() && this.touchAreas != null) {
				if(this.touchAreas != null) {
					// 每个区域为 {按键标志, x, y, 宽, 高}
					for(int area = this.touchAreas.length - 1; area >= 0; --area) {
						// Edges are inclusive, and the scan runs from the last area down, so the
						// later area wins where areas overlap.
						if(x >= this.touchAreas[area][1] && y >= this.touchAreas[area][2] && x <= this.touchAreas[area][1] + this.touchAreas[area][3] && y <= this.touchAreas[area][2] + this.touchAreas[area][4]) {
							this.touchedArea = area;
							break;
						}
					}
				}

				if(this.touchedArea != -1) {
					prevKeys = 0;
				}
			}

		}
	}

/**
 * 将按键编码映射为游戏内部的按钮标识。
 */
	private static int keyCodeToFlag(int keyCode) {
		switch(keyCode) {
			// Digit keys and their letter aliases map to bits 0 to 9, and '*' and '#' with their
			// aliases map to bits 18 and 19.
			case '0':
			case 'm':
				return 1;
			case '1':
				return 2;
			case '2':
			case 't':
				return 4;
			case '3':
				return 8;
			case '4':
			case 'f':
				return 16;
			case '5':
			case 'g':
				return 32;
			case '6':
			case 'h':
				return 64;
			case '7':
				return 128;
			case '8':
			case 'b':
				return 256;
			case '9':
				return 512;
			case '*':
			case 'u':
				return 262144;
			case '#':
			case 'j':
				return 524288;
			default:
				// Device keys map to bits 10 to 16, 20 and 21. The character cases above are
				// checked first, so a device code equal to one of those characters gets that
				// character's flag. Unmapped keys give 0 and are ignored.
				if(keyCode == KeyCodes.keyCode0) {
					return 1024;
				} else if(keyCode == KeyCodes.keyCode1) {
					return 2048;
				} else if(keyCode == KeyCodes.keyCode2) {
					return 4096;
				} else if(keyCode == KeyCodes.keyCode3) {
					return 8192;
				} else if(keyCode == KeyCodes.keyCode4) {
					return 16384;
				} else if(keyCode == KeyCodes.keyCode5) {
					return 32768;
				} else if(keyCode == KeyCodes.keyCode6) {
					return 65536;
				} else if(keyCode == KeyCodes.keyCode7) {
					return 1048576;
				} else {
					return keyCode == KeyCodes.keyCode8 ? 2097152 : 0;
				}
		}
	}

/**
 * 显示画布时的回调。
 */
	protected final void showNotify() {
		super.showNotify();
	}

/**
 * 隐藏画布时的回调。
 */
	protected final void hideNotify() {
		super.hideNotify();
		// Hiding always pauses, and showNotify does not resume, so play waits for a key or tap.
		this.setPaused(true);
	}

/**
 * 判断设备是否支持指针输入事件。
 */
	public final boolean hasPointerEvents() {
		// Touch is used only when the configuration enables it and the device reports pointer
		// support.
		return GameCanvas.getInstance().isTouchEnabled() && super.hasPointerEvents();
	}

/**
 * 切换游戏的暂停状态。
 */
	public final void setPaused(boolean paused) {
		// Scene music is toggled only when the paused flag actually changes.
		if(this.paused != paused) {
			this.paused = paused;
			if(currentScene != null) {
				currentScene.setMusicEnabled(!paused);
			}
		}

		// The chained assignments zero all four key sets, so input from before the change is not
		// replayed afterwards.
		heldKeys = 0;
		releasedKeys = heldKeys;
		pressedKeys = releasedKeys;
		prevKeys = pressedKeys;
		heldKeys = prevKeys;
	}
}
