package cn.gardario.asr;

/**
 * What a recognition engine reports of a session: the recording and its voice activity, the
 * results, the end code (0 for no error) and the user-data upload.
 */
public interface RecognizerCallback {

	void onRecognizerStart();

	void onRecordingStart();

	void onSpeechStart();

	void onUpdateVolume(int volume);

	/**
	 * Called on the thread that reads or writes the audio. The session's last call has isLast true
	 * and carries no data.
	 */
	void onRecordingData(boolean isLast, byte[] data, int length, int sampleRate);

	void onVADTimeout();

	void onSpeechEnd();

	void onRecordingStop();

	void onResult(String result, boolean isLast);

	void onEnd(int error);

	void onEvent(int type, int value, Object data);

	void onUploadUserData(int error);
}
