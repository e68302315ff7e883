package cn.gardario.asr.mix;

import android.content.Context;

import cn.gardario.asr.NetRecognizer;
import cn.gardario.asrfix.FixRecognizerBase;

import java.util.List;
import java.util.Map;

/**
 * Online and offline recognition of one listening session. The recognition server answers first
 * (through NetResultListener); then the offline side gives its result, unless a net error turned it
 * off, and ends. The listener hears both sides' results and ends, on the main thread. A new start
 * drops what the previous session has still to report; a recording error ends the net side too.
 */
public abstract class MixEngine extends FixRecognizerBase {

	/**
	 * Built with the offline parameters, so the VAD and server options apply to both sides.
	 */
	final NetRecognizer netRecognizer;
	int netStatus;
	int recognitionMode;
	boolean stopFixOnNetError;
	boolean netEnded;
	MixRecognizerListener mixListener;
	/** Whether the server is asked to understand the text as well. */
	protected boolean understand;

	public MixEngine(Context context, String coreDir) {
		super(context, coreDir);
		netRecognizer = new NetRecognizer(context, fixConfig, new NetResultListener(this));
	}

	/** Loads a compiled user-data model beside the models loaded. */
	public boolean loadModel(String modelFile) {
		return loadModelFiles(modelFile, false);
	}

	/** Far-field mode changes only while no session is listening. */
	public boolean setFarFeild(boolean isFarFeild) {
		return !recorder.isRunning();
	}

	public void setListener(MixRecognizerListener listener) {
		mixListener = listener;
		setRecognizerListener(listener);
	}

	public void setNetUserData(Map<Integer, List<String>> userData) {
		netRecognizer.setUserData(userData);
	}

	@Override
	public void start(String startOption) {
		if (!recorder.isRunning()) {
			// Reset before the recorder starts, so the new session waits for its own net end.
			netEnded = false;
			// Drops any answer of the previous session still on its way.
			netRecognizer.cancel();
			super.start(startOption);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		// Both sides are dropped before onCancelled runs.
		netRecognizer.cancel();
		onCancelled();
	}

	@Override
	protected void onSpeechStart() {
		if (mixListener != null) {
			mixListener.onSpeechStart();
		}
	}

	@Override
	protected void onAudio(boolean isLast, byte[] data, int length) {
		// Every chunk goes to the server's buffer before it reaches the offline engine.
		netRecognizer.write(data, length);
		super.onAudio(isLast, data, length);
	}

	@Override
	protected void endSession(Runnable fixEnd) {
		// The offline end runs only after the server's answer is reported. A cancelled net session
		// never runs it.
		netRecognizer.recognize(understand, fixEnd);
	}

	@Override
	protected void onRecognitionEnd(int errorCode) {
		super.onRecognitionEnd(errorCode);
		// An error means no last chunk, so the audio is never sent; the net side is ended here
		// instead.
		if (errorCode != 0) {
			netRecognizer.cancel();
			netEnded = true;
		}
		if (mixListener != null) {
			// createPremiumError gives null for code 0.
			mixListener.onFixEnd(errorFactory.createPremiumError(errorCode));
		}
		// The session finishes here only when the net side has ended as well.
		if (netEnded) {
			onRecognitionFinished();
		}
	}

	protected void onUploadUserData(int errorCode) {
	}

	protected void onRecognitionFinished() {
	}

	protected void onCancelled() {
	}
}
