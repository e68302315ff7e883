package cn.gardario.asr;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Online recognition: listens to the microphone (start/stop) or takes the caller's audio
 * (writePcmData), has the recognition server recognize the session, and reports to its listener on
 * the main thread; an error goes to onError, and every session ends with onFinish.
 */
public class OnlineRecognizer {

	/**
	 * Shared by the net recognizer and the recorder, so an option set here applies to both.
	 */
	protected final RecognizerParams config = new RecognizerParams();
	protected final ErrorFactory errorHelper = new ErrorFactory();
	/** The net recognizer, which also uploads the user data. */
	protected final NetRecognizer userDataHelper;
	private final SpeechRecorder recorder;
	private OnlineRecognizerListener listener;

	public OnlineRecognizer(Context context, String appKey) {
		config.appKey = appKey;
		// One callback serves the recorder and the net recognizer. The forwards check listener for
		// null because it may never be set.
		RecognizerCallback callback = new RecognizerCallback() {
			@Override
			public void onRecognizerStart() {
			}

			@Override
			public void onRecordingStart() {
				if (listener != null) {
					listener.onRecordingStart();
				}
			}

			@Override
			public void onSpeechStart() {
				if (listener != null) {
					listener.onSpeechStart();
				}
			}

			@Override
			public void onUpdateVolume(int volume) {
				if (listener != null) {
					listener.onUpdateVolume(volume);
				}
			}

			@Override
			public void onRecordingData(boolean isLast, byte[] data, int length, int sampleRate) {
				// Runs on the thread that reads or writes the audio, not on the main thread.
				onAudioData(isLast, data, length, sampleRate);
			}

			@Override
			public void onVADTimeout() {
				if (listener != null) {
					listener.onVADTimeout();
				}
			}

			@Override
			public void onSpeechEnd() {
			}

			@Override
			public void onRecordingStop() {
				if (listener != null) {
					listener.onRecordingStop();
				}
			}

			@Override
			public void onResult(String result, boolean isLast) {
				if (listener != null) {
					listener.onResult(result, isLast);
				}
			}

			@Override
			public void onEnd(int error) {
				if (error == ErrorFactory.RECORDING_ERROR) {
					// The recorder gave no last chunk: the session's audio is not to be recognized.
					userDataHelper.cancel();
				}
				// Each session reaches this once: from the recorder on a recording error,
				// otherwise from the net recognizer. Only a non-zero code reaches onError;
				// onFinish follows every end.
				if (error != 0) {
					onError(error);
				}
				onFinish();
			}

			@Override
			public void onEvent(int type, int value, Object data) {
			}

			@Override
			public void onUploadUserData(int error) {
			}
		};
		userDataHelper = new NetRecognizer(context, config, callback);
		recorder = new SpeechRecorder(config, callback);
	}

	protected void onError(int error) {
	}

	protected void onFinish() {
	}

	/** Each chunk of the session's audio, the microphone's or the caller's; the last one ends it. */
	protected void onAudioData(boolean bLastData, byte[] pAudioData, int nDataLen, int nSampleRate) {
		// Every chunk is buffered. The last, empty one sends the session off for recognition,
		// without understanding.
		userDataHelper.write(pAudioData, nDataLen);
		if (bLastData) {
			userDataHelper.recognize(false, null);
		}
	}

	public void setListener(OnlineRecognizerListener listener) {
		this.listener = listener;
	}

	/** Without voice activity detection the session lasts until stop(). */
	public void setVadEnabled(boolean enable) {
		config.vadEnabled = enable;
	}

	public Object getOption(int option) {
		return config.getOption(option);
	}

	public boolean setOption(int option, Object value) {
		return config.setOption(option, value);
	}

	public void setUserData(Map<Integer, List<String>> ud) {
		userDataHelper.setUserData(ud);
	}

	/**
	 * Does nothing while a session runs.
	 */
	public void start() {
		recorder.start();
	}

	/**
	 * From the microphone, the session ends after its current read.
	 */
	public void stop() {
		recorder.stop();
	}

	/**
	 * nSampleRate is not used; the audio is taken as 16 kHz 16-bit mono. A write while no session
	 * runs starts one.
	 */
	public void writePcmData(byte[] pData, int nDataLen, int nSampleRate) {
		recorder.write(pData, nDataLen);
	}
}
