/*
 * Device-specific key codes 0 to 8, read from the canvas configuration when the interface is first
 * used. keyCodeToFlag compares key events against them, so getKeyCodes must return at least nine
 * entries.
 */
package unnamed;

/**
 * 将不同设备上的按键值抽象为固定的调用名称。
 */
interface KeyCodes {
	int keyCode0 = GameCanvas.getInstance().getKeyCodes()[0];
	int keyCode1 = GameCanvas.getInstance().getKeyCodes()[1];
	int keyCode2 = GameCanvas.getInstance().getKeyCodes()[2];
	int keyCode3 = GameCanvas.getInstance().getKeyCodes()[3];
	int keyCode4 = GameCanvas.getInstance().getKeyCodes()[4];
	int keyCode5 = GameCanvas.getInstance().getKeyCodes()[5];
	int keyCode6 = GameCanvas.getInstance().getKeyCodes()[6];
	int keyCode7 = GameCanvas.getInstance().getKeyCodes()[7];
	int keyCode8 = GameCanvas.getInstance().getKeyCodes()[8];
}
