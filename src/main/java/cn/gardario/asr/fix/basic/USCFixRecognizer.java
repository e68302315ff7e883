/*
 * Wraps FixRecognizerBase for one USCRecognizerListener. The constructor sets option 122 and then
 * loads the models, so the recognizer is ready as soon as it is built. Recording stop, recognition
 * end and parsed results from the base are passed on to the listener when one is set.
 */
package cn.gardario.asr.fix.basic;

import android.content.Context;

import cn.gardario.asrfix.FixRecognizerBase;

import java.io.File;

public final class USCFixRecognizer extends FixRecognizerBase{

	private USCRecognizerListener listener;
	
	public USCFixRecognizer(Context context, String baseDir) {
		super(context, baseDir);
		setOption(122, true);
		loadModel();
	}
	
	@Override
	protected void onRecordingStopped() {
		if(listener!=null){
			listener.onRecordingStop();
		}
	}
	
	@Override
	protected void onRecognitionEnd(int errorCode) {
		super.onRecognitionEnd(errorCode);
		if(listener!=null){
			listener.onEnd(errorFactory.createPremiumError(errorCode));
		}
	}
	
	@Override
	protected void onFixResult(String result, boolean isLast) {
		// A result reaches the listener only when the holder parses it, and it is sent as the
		// holder's list and confidence.
		if(listener != null&&fixResultHolder.parse(result)){
			listener.onResult(fixResultHolder.results, fixResultHolder.confidence);
		}
	}
	
	@Override
	public boolean loadModel() {
		// If initModel fails, no model files are loaded.
		if(!initModel()){
			return false;
		}
		String coreModelPath = fixConfig.getModelPath();
		// modelDir is joined as-is, so it must end with a separator. When wakeup.dat exists, the
		// load string becomes "corePath,modelDir/wakeup.dat".
		String wakeupModel = fixConfig.modelDir+"wakeup.dat";
		File wakeupFile = new File(wakeupModel);
		if(wakeupFile.exists()){
			coreModelPath += ","+wakeupModel;
		}
		return loadModelFiles(coreModelPath, true);
	}
	
	public void setListener(USCRecognizerListener listener) {
		this.listener = listener;
		super.setRecognizerListener(listener);
	}
	
	@Override
	public void start() {
		super.start(fixConfig.startOption);
	}
}
