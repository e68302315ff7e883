/*
 * Passes recognizer results to an optional listener. Every other callback has an empty body, so
 * onRecognizerResult is the only one that ever reaches the listener.
 */
package cn.gardario.nlu;

import cn.gardario.common.USCError;
import cn.gardario.understander.USCUnderstanderResult;

public class USCSpeechUnderstanderBasicHandle {
	private USCSpeechUnderstanderBasicListener listener;

	/**
	 * Counts as enabled as soon as any listener is set.
	 */
	public boolean isEnabled() {
		return listener != null;
	}

	public void setListener(USCSpeechUnderstanderBasicListener listener) {
		this.listener = listener;
	}

	public void onRecognizerResult(String result, boolean isLast) {
		if (listener != null) {
			listener.onRecognizerResult(result, isLast);
		}
	}

	/**
	 * These hooks ignore their arguments, and the listener is not called from them.
	 */
	public void onUnderstanderResult(USCUnderstanderResult result) {
	}

	public void onEnd(USCError error) {
	}

	public void onRecordingStart() {
	}

	public void onRecordingStop() {
	}

	public void onSpeechStart() {
	}

	public void onUpdateVolume(int data) {
	}

	public void onVADTimeout() {
	}
}
