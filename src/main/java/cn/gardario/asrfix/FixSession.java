package cn.gardario.asrfix;

import cn.gardario.jni.NativeEngine;

/**
 * The offline side of a listening session: the native engine decodes its audio with the session's
 * grammar tag; its answer is taken when the audio is in. Disabled before that answer is given, it
 * gives none.
 */
public class FixSession {

	private final NativeEngine engine;
	/**
	 * Volatile, so a change made by setEnabled on one thread is seen by the thread that checks
	 * isEnabled.
	 */
	private volatile boolean enabled;

	FixSession(NativeEngine engine) {
		this.engine = engine;
	}

	void start(String tag) {
		// Every start enables the session again, undoing an earlier setEnabled(false).
		enabled = true;
		engine.reset(tag);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void feed(byte[] data, int length) {
		// Always from offset 0, so only the first length bytes of data are decoded.
		engine.feed(data, 0, length);
	}

	/** The engine's answer to the audio fed since the start. */
	String result() {
		return engine.getResult();
	}

	boolean isEnabled() {
		return enabled;
	}
}
