/*
 * Callbacks that a mixed session reports beyond the FixRecognizerListener ones: speech start,
 * network result and end, fixed-engine end, and cancel.
 */
package cn.gardario.asr.mix;

import cn.gardario.asrfix.FixRecognizerListener;
import cn.gardario.common.USCError;

public interface MixRecognizerListener extends FixRecognizerListener{
	public void onSpeechStart();
	public void onNetResult(String result, boolean isLast);
	public void onNetEnd(USCError error);
	public void onFixEnd(USCError error);
	public void onCancel();
}
