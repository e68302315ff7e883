package cn.gardario.util;

/**
 * Hands on to cn.gardario.log.UscLogger.
 */
public class UscLogger {

	public static void log(String msg) {
		// Logged at debug level, under the base logger's tag.
		cn.gardario.log.UscLogger.d(msg);
	}
}
