/*
 * Configures the inherited online recognizer for the "oral" language and routes its errors and
 * finish events to an OralRecognizerListener. setListener registers the listener with the
 * superclass and also keeps it here, so the two callbacks below can reach it. onError turns the
 * numeric code into a USCError through errorHelper. onFinish runs the superclass step before it
 * notifies the listener. Most other overrides only delegate to the superclass.
 */
package cn.gardario.asr.oral;

import android.content.Context;

import cn.gardario.asr.OnlineRecognizer;

import java.util.List;
import java.util.Map;

/**
 * 口语专业版听写
 * 
 */
public final class OralRecognizer extends OnlineRecognizer {
	private OralRecognizerListener listener;
	
	public OralRecognizer(Context context, String appKey) {
		super(context, appKey);
		// Selects the oral language on the inherited config once the base constructor has run.
		config.setLanguage("oral");
	}

	@Override
	protected void onError(int error) {
		// With no listener set, the error is dropped.
		if (listener != null)
			listener.onError(errorHelper.createProfessionError(error));
	}

	public void setListener(OralRecognizerListener listener) {
		super.setListener(listener);
		this.listener = listener;
	}

	@Override
	public void setVadEnabled(boolean enable) {
		super.setVadEnabled(enable);
	}

	@Override
	protected void onAudioData(boolean bLastData, byte[] pAudioData,
			int nDataLen, int nSampleRate) {
		super.onAudioData(bLastData, pAudioData, nDataLen, nSampleRate);
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		if(listener != null)
			listener.onFinish();
	}

	@Override
	public Object getOption(int option) {
		return super.getOption(option);
	}

	@Override
	public boolean setOption(int option, Object value) {
		return super.setOption(option, value);
	}

	@Override
	public void setUserData(Map<Integer, List<String>> ud) {
		// Goes to userDataHelper directly instead of through the superclass method.
		userDataHelper.setUserData(ud);
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void writePcmData(byte[] pData, int nDataLen, int nSampleRate) {
		super.writePcmData(pData, nDataLen, nSampleRate);
	}
}
