/*
 * Both methods hand the code to ErrorFactory.create, so each answers null for code 0.
 */
package cn.gardario.asr;

import cn.gardario.common.USCError;

/**
 * Hands on to ErrorFactory's table.
 */
public class ErrorCreator {

	public USCError createProfessionError(int code) {
		return ErrorFactory.create(code);
	}

	public USCError createBasicError(int code) {
		return ErrorFactory.create(code);
	}
}
