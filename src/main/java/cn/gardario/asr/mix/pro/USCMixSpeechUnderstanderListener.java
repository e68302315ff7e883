/*
 * Adds a callback for understander results to the recognizer listener callbacks.
 */
package cn.gardario.asr.mix.pro;

import cn.gardario.understander.USCUnderstanderResult;

public interface USCMixSpeechUnderstanderListener extends USCRecognizerListener{
	public void onUnderstanderResult(USCUnderstanderResult result);
}
