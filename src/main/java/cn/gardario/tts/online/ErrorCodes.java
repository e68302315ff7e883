package cn.gardario.tts.online;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.common.USCError;

/**
 * The synthesis engine's end codes as errors; hands on to the SDK's one code table.
 */
public class ErrorCodes {

	public static USCError getError(int code) {
		// Synthesis codes go through the same table as the recognizer's, so a code means the same
		// everywhere.
		return ErrorFactory.create(code);
	}
}
