/*
 * Forwards speech-understanding events to one replaceable listener and drops them while no
 * listener is set. isEnabled reports whether a listener is present.
 */
package cn.gardario.nlu;

import cn.gardario.common.USCError;
import cn.gardario.understander.USCUnderstanderResult;

public class USCSpeechUnderstanderResultHandle {
	private USCSpeechUnderstanderResultListener listener;
	
	public boolean isEnabled() {
        return listener != null;
    }
	
	public void onEnd(USCError error) {
        // Copying the field to a local keeps the null check and the call on the same listener,
        // even if setListener runs in between.
        USCSpeechUnderstanderResultListener listener = this.listener;
        if (listener != null) {
            listener.onEnd(error);
        }
    }
	
	public void onRecognizerResult(String result, boolean isLast) {
        USCSpeechUnderstanderResultListener listener = this.listener;
        if (listener != null) {
            listener.onRecognizerResult(result, isLast);
        }
    }
	
	public void onUnderstanderResult(USCUnderstanderResult result) {
        USCSpeechUnderstanderResultListener listener = this.listener;
        if (listener != null) {
            listener.onUnderstanderResult(result);
        }
    }
	
	public void setListener(USCSpeechUnderstanderResultListener listener) {
		this.listener = listener;
	}
	
}
