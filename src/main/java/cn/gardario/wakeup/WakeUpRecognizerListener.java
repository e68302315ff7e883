package cn.gardario.wakeup;

import cn.gardario.common.USCError;

/**
 * What a wake-up recognizer tells its listener, on the main thread.
 */
public interface WakeUpRecognizerListener {

	/** A wake-up word was heard, with its score (0 is the best). */
	void onWakeUpResult(boolean isLast, String word, float score);

	/**
	 * Listening has begun; onWakeUpRecognizerStop follows it.
	 */
	void onWakeUpRecognizerStart();

	/** The listening has ended, after every start. */
	void onWakeUpRecognizerStop();

	/**
	 * Reports a failure of the recognizer; the error carries its code.
	 */
	void onWakeUpError(USCError error);
}
