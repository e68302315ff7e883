package cn.gardario.asr;

/**
 * Callbacks of an online recognizer's session, on the main thread: the recording, its voice
 * activity, and the text recognized.
 */
public interface OnlineRecognizerListener {

	void onRecordingStart();

	void onSpeechStart();

	void onUpdateVolume(int volume);

	void onVADTimeout();

	void onRecordingStop();

	/**
	 * The net recognizer sends the server's answer as one piece, with isLast true.
	 */
	void onResult(String result, boolean isLast);
}
