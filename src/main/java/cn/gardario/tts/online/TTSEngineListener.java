package cn.gardario.tts.online;

/**
 * The synthesis engine's events, all called on the main thread. onEnd closes every session but a
 * cancelled one, with 0 for no error.
 */
public interface TTSEngineListener {

	void onBuffer();

	/**
	 * When playback began, this comes after onPlayEnd.
	 */
	void onEnd(int code);

	void onPaused();

	void onPlayBegin();

	void onPlayEnd();

	void onResumed();

	void onTtsData(TTSAudioData audioData);
}
