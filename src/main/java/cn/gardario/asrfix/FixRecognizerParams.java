package cn.gardario.asrfix;

import cn.gardario.asr.RecognizerParams;

/**
 * Model index and continuous-recognition flag for the fix recognizer; both default to off (index
 * 0, false).
 */
public class FixRecognizerParams extends RecognizerParams {
	
	private int modelIndex = 0;
	boolean fixAsrContinuous = false;
	
	public int getModelIndex() {
		return modelIndex;
	}
	
	public boolean isFixAsrContinuous() {
		return fixAsrContinuous;
	}

	public void setFixAsrContinuousEnabled(boolean fixAsrContinuousEnabled) {
		this.fixAsrContinuous = fixAsrContinuousEnabled;
	}
	
	public void setModelIndex(int modelIndex) {
		this.modelIndex = modelIndex;
	}
}
