package cn.gardario.nlu;

import cn.gardario.common.USCError;
import cn.gardario.understander.USCUnderstanderResult;

/**
 * 语音理解结果监听器，回调语音识别的结果、语义理解的结果以及识别和理解的错误信息
 */
public interface USCSpeechUnderstanderBasicListener {
	/**
	 * 语音识别结果回调
	 * 
	 * @param result
	 *            最新的识别结果
	 * @param isLast
	 *            识别结束标志
	 */
	void onRecognizerResult(String result, boolean isLast);

	/**
	 * 语义理解结果回调
	 * 
	 * @param result
	 *            解析结果
	 */
	void onUnderstanderResult(USCUnderstanderResult result);

	/**
	 * 出错回调，当识别和理解任意一步发生错误，都将回调该方法
	 * 
	 * @param error
	 *            错误信息，包括识别/理解错误以及识别和理解共有错误
	 */
	void onEnd(USCError error);

	/**
	 * 录音开始回调
	 */
	void onRecordingStart();

	/**
	 * 录音停止回调
	 */
	void onRecordingStop();

	/**
	 * 录音音量更新回调。
	 * 
	 * @param data
	 *            当前音量
	 */
	void onUpdateVolume(int data);

	/**
	 * VAD超时回调
	 */
	void onVADTimeout();

	/**
	 * 语音开始事件回调
	 */
	void onSpeechStart();
}
