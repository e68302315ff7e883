/*
 * Listener for the oral recognizer, adding errors reported as USCError and a finish notification.
 */
package cn.gardario.asr.oral;

import cn.gardario.asr.OnlineRecognizerListener;
import cn.gardario.common.USCError;

public interface OralRecognizerListener extends OnlineRecognizerListener {

	public abstract void onError(USCError error);
	
	public abstract void onFinish();
}
