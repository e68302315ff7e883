package cn.gardario.asrfix;

import cn.gardario.jni.NativeEngine;

/**
 * The offline side of a listening session: the native engine decodes its audio with the session's
 * grammar tag. Disabled before the session's answer is taken, it gives none.
 */
public class FixSession {

	private final NativeEngine engine;
	private volatile boolean enabled;

	FixSession(NativeEngine engine) {
		this.engine = engine;
	}

	void start(String tag) {
		enabled = true;
		engine.reset(tag);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void feed(byte[] data, int length) {
		engine.feed(data, 0, length);
	}

	/** The engine's answer, or null when disabled. */
	String result() {
		return enabled ? engine.getResult() : null;
	}
}
