/*
 * Callback interface that passes a recognition request id to a listener.
 */
package cn.gardario.asr;

public interface RequestIdListener {

	public void onRecogintionRequestId(String requestId);

	
}
