package cn.gardario.asrfix;

/**
 * Callbacks that every offline (and mixed) recognizer gives its listener, on the main thread.
 */
public interface FixRecognizerListener {

	void onRecognizerStart();

	void onUpdateVolume(int volume);

	void onVADTimeout();
}
