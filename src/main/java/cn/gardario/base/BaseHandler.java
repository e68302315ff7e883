package cn.gardario.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler on the main thread: what is sent from any thread reaches handleMessage there.
 */
public class BaseHandler extends Handler {

	public BaseHandler() {
		// Bound to the main looper rather than the creating thread's, so it can be built on any
		// thread, even one with no looper.
		super(Looper.getMainLooper());
	}

	public void sendMessage(int what, Object obj) {
		sendMessage(obtainMessage(what, obj));
	}

	/**
	 * Drops every message; a subclass overrides this to act on them.
	 */
	@Override
	public void handleMessage(Message msg) {
	}
}
