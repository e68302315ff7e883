package cn.gardario.nlu;

import cn.gardario.common.USCError;
import cn.gardario.understander.USCUnderstanderResult;

/**
 * 文字理解回调监听器。
 */
public interface USCTextUnderstanderListener {
	
	/**
	 * 语义理解结果回调接口。
	 * @param understanderResult 返回的语义理解结果。
	 */
	public void onTextUnderstanderResult(USCUnderstanderResult understanderResult); //语义理解结果
	
	/**
	 * 语义理解结束时回调接口。
	 * @param error 过程中的错误信息。
	 */
	public void onTextUnderstanderEnd(USCError error);                              //语义理解过程结束
	
}
