package cn.gardario.asrfix;

import cn.gardario.asr.RecognizerParams;

import java.io.File;

/**
 * Model index and continuous-recognition flag for the fix recognizer; both default to off (index
 * 0, false).
 */
public class FixRecognizerParams extends RecognizerParams {
	
	private int modelIndex = 0;
	boolean fixAsrContinuous = false;
	/** The directory of the model files, ending with a separator. */
	public String modelDir;
	/** The grammar tag that start() recognizes with. */
	public String startOption = "main";

	public FixRecognizerParams(String baseDir) {
		modelDir = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
	}

	/** The core model file. */
	public String getModelPath() {
		return modelDir + "core.dat";
	}
	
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
