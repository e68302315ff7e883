package cn.gardario.common;

import cn.gardario.understander.USCUnderstanderResult;

/**
 * 语义理解结果监听器,理解模块处理完后，会将理解结果通过该接口回调给调用者。
 */
public interface UnderstanderResultListener {
	/**
	 * 理解结果回调
	 * 
	 * @param result
	 *            理解结果
	 */
	void onUnderstanderResult(USCUnderstanderResult result);
}
