package cn.gardario.common;

/**
 * VAD超时监听器 , 当VAD超过设置的时间没有检测到语音事件发生时，通过该接口将超时信息回调给调用者。
 * 
 */
public interface VADTimeoutListener {
	/**
	 * VAD超时通知
	 */
	void onVADTimeout();
}
