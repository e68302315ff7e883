package cn.gardario.asr.mix.pro;

import android.content.Context;

import cn.gardario.asr.mix.MixEngine;

import java.util.List;
import java.util.Map;

/**
 * Specialises MixEngine for a USCRecognizerListener. Fixed-engine results, recording stop,
 * user-data upload errors and cancel are passed on to that listener, and the finished callback is
 * ignored. Option 0x014B is handled here only after MixEngine declines it, and it switches
 * far-field mode on the base and on the engine. start uses the configured start option.
 */
public class USCMixRecognizer extends MixEngine{

	/**
	 * This option is tried only after super.setOption returns false.
	 */
	public static final int OPTION_SET_FAR_FEILD = 0x014B;
	
	private USCRecognizerListener listener;
	
	public USCMixRecognizer(Context context, String coreDir) {
		super(context, coreDir);
	}
	
	@Override
	protected void onRecordingStopped() {
		if(listener != null){
			listener.onRecordingStop();
		}
	}
	
	@Override
	protected void onFixResult(String result, boolean isLast) {
		// Fixed-engine results go to onFixResult, and only when parsing succeeds.
		if(listener != null&&fixResultHolder.parse(result)){
			listener.onFixResult(fixResultHolder.results, fixResultHolder.confidence);
		}
	}
	
	@Override
	protected void onUploadUserData(int errorCode) {
		if(listener != null){
			// Upload error codes are wrapped with createProfessionError before the listener gets
			// them.
			listener.onUploadUserData(errorFactory.createProfessionError(errorCode));
		}
	}
	
	@Override
	protected void onRecognitionFinished() {
	}
	
	@Override
	protected void onCancelled() {
		if(listener != null){
			listener.onCancel();
		}
	}
	
	@Override
	public Object getOption(int option) {
		return super.getOption(option);
	}
	
	@Override
	public boolean loadModel(String recogDir) {
		return super.loadModel(recogDir);
	}
	
	@Override
	public boolean setFarFeild(boolean isFarFeild) {
		// The engine's far-field mode changes only when the base accepts the change. After a
		// refusal, nothing changes and false is returned.
		if(!super.setFarFeild(isFarFeild)){
			return false;
		}
		engine.setFarFeild(isFarFeild);
		return true;
	}
	
	public void setListener(USCRecognizerListener listener) {
		// The listener is registered with MixEngine before this class keeps its own reference.
		super.setListener(listener);
		this.listener = listener;
	}
	
	@Override
	public void setNetUserData(Map<Integer, List<String>> userData) {
		super.setNetUserData(userData);
	}
	
	@Override
	public boolean setOption(int option, Object value) {
		// Options that MixEngine accepts return at once. Every option other than the far-field one
		// gives false here.
		if(super.setOption(option, value)){
			return true;
		}
		if (OPTION_SET_FAR_FEILD==option) {
			// The value must be a non-null Boolean, or the cast or unboxing throws. The answer is
			// setFarFeild's, which refuses while a session is listening.
			return setFarFeild((Boolean)value);
		}
		return false;
	}
	
	@Override
	public void start() {
		super.start(fixConfig.startOption);
	}
}
