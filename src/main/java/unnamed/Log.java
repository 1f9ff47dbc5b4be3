/*
 * Prints errors to standard output as "[tag] exception", gated by a static level that starts at 0.
 */
package unnamed;

/**
 * 简单的日志输出，级别为 0 时不输出。
 */
public final class Log {
	private static int level = 0;

/**
 * 设置日志级别，1 及以上输出错误。
 */
	public static void setLevel(int newLevel) {
		level = newLevel;
	}

/**
 * 输出错误的标签和异常。
 */
	public static void error(String tag, Exception e) {
		if (level >= 1) {
			System.out.println("[" + tag + "] " + e);
		}
	}
}
