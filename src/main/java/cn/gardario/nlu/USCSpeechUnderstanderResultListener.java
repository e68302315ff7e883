/*
 * Callbacks for speech understanding: recognition text flagged when it is the last piece, the
 * understanding result, and the end with its error.
 */
package cn.gardario.nlu;

import cn.gardario.common.USCError;
import cn.gardario.understander.USCUnderstanderResult;

public interface USCSpeechUnderstanderResultListener {
	
    public void onRecognizerResult(String result, boolean isLast);  //识别过程中间结果
    
    public void onUnderstanderResult(USCUnderstanderResult result); //语义理解结果
    
    public void onEnd(USCError error);                              //识别过程结束
	
}
