package cn.gardario.asr.fix.basic;

import cn.gardario.asrfix.FixRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

/**
 * Listener of the offline recognizer: the results as a list with a confidence, then the end.
 */
public interface USCRecognizerListener extends FixRecognizerListener {

	void onRecordingStop();

	/**
	 * The offline results, with one confidence for the whole list.
	 */
	void onResult(List<String> results, float confidence);

	void onEnd(USCError error);
}
