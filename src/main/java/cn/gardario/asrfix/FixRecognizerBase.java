package cn.gardario.asrfix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.asr.RecognizerCallback;
import cn.gardario.asr.SpeechRecorder;
import cn.gardario.jni.NativeEngine;

import java.io.File;

/**
 * Offline recognition: listens to the microphone and has the native engine decode the session
 * with the grammar tag it was started with. The listener hears the recognizer start, the volume and
 * the VAD timeout; the subclass the rest through the hooks, all on the main thread.
 */
public abstract class FixRecognizerBase {

	/**
	 * Gives null for end code 0.
	 */
	public final ErrorFactory errorFactory = new ErrorFactory();
	protected final FixRecognizerParams fixConfig;
	protected final FixResultHolder fixResultHolder = new FixResultHolder();
	protected final NativeEngine engine = new NativeEngine();
	public final FixSession fixSession = new FixSession(engine);
	protected final SpeechRecorder recorder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private FixRecognizerListener recognizerListener;
	/**
	 * Bumped by cancel. An offline end reports only if this still matches the value it captured.
	 */
	private volatile int session;

	public FixRecognizerBase(Context context, String baseDir) {
		fixConfig = new FixRecognizerParams(baseDir);
		// The recorder runs with the offline parameters. Recording start and speech end are not
		// passed on.
		recorder = new SpeechRecorder(fixConfig, new RecognizerCallback() {
			@Override
			public void onRecognizerStart() {
				if (recognizerListener != null) {
					recognizerListener.onRecognizerStart();
				}
			}

			@Override
			public void onRecordingStart() {
			}

			@Override
			public void onSpeechStart() {
				FixRecognizerBase.this.onSpeechStart();
			}

			@Override
			public void onUpdateVolume(int volume) {
				if (recognizerListener != null) {
					recognizerListener.onUpdateVolume(volume);
				}
			}

			@Override
			public void onRecordingData(boolean isLast, byte[] data, int length, int sampleRate) {
				// Runs on the microphone thread, not on the main thread.
				onAudio(isLast, data, length);
			}

			@Override
			public void onVADTimeout() {
				if (recognizerListener != null) {
					recognizerListener.onVADTimeout();
				}
			}

			@Override
			public void onSpeechEnd() {
			}

			@Override
			public void onRecordingStop() {
				onRecordingStopped();
			}

			@Override
			public void onResult(String result, boolean isLast) {
			}

			@Override
			public void onEnd(int error) {
				// Reached only on a recording error; a normal end comes through the offline end
				// instead.
				onRecognitionEnd(error);
			}

			@Override
			public void onEvent(int type, int value, Object data) {
			}

			@Override
			public void onUploadUserData(int error) {
			}
		});
	}

	/** True when the option is one of the session's parameters. */
	public boolean setOption(int option, Object value) {
		return fixConfig.setOption(option, value);
	}

	public Object getOption(int option) {
		return fixConfig.getOption(option);
	}

	/** Makes sure the model directory is there. */
	public boolean initModel() {
		File dir = new File(fixConfig.modelDir);
		// True when the directory exists or was made; a plain file of that name gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Loads the comma-separated model files, in place of those loaded or beside them. */
	protected boolean loadModelFiles(String modelFiles, boolean replace) {
		// The engine answers 0 when the models loaded.
		return engine.loadModel(modelFiles, replace) == 0;
	}

	public boolean loadModel() {
		// Replaces whatever models are loaded with those at the model path.
		return initModel() && loadModelFiles(fixConfig.getModelPath(), true);
	}

	/** Compiles the grammar and vocabulary into the model file; 0 when it went well. */
	public int setUserData(String grammar, String vocabulary, String modelFile) {
		return engine.setUserData(grammar, vocabulary, modelFile);
	}

	public void setRecognizerListener(FixRecognizerListener listener) {
		recognizerListener = listener;
	}

	public void start() {
		start(fixConfig.startOption);
	}

	/** Starts a session with the grammar tag, unless one is listening. */
	public void start(String startOption) {
		// While a session is listening, the call is ignored and the session keeps its grammar tag.
		if (!recorder.isRunning()) {
			// The offline session starts before the recorder, so the first chunk finds it ready.
			fixSession.start(startOption);
			recorder.start();
		}
	}

	public void stop() {
		recorder.stop();
	}

	/** Drops the session: nothing more of it is reported. */
	public void cancel() {
		// The recorder goes first, so no last chunk can build an offline end after the id changes.
		recorder.cancel();
		session++;
	}

	protected void onSpeechStart() {
	}

	/** Each chunk of the session's audio; the last one (empty) ends the listening. */
	protected void onAudio(boolean isLast, byte[] data, int length) {
		// Fed on the audio thread; the last call carries no bytes.
		fixSession.feed(data, length);
		if (isLast) {
			// The result is taken here, on the audio thread, once all the audio is in.
			endSession(fixEnd());
		}
	}

	/** Runs the offline end of the session, given when its audio is in and its answer taken. */
	protected void endSession(Runnable fixEnd) {
		// Subclasses may delay the offline end, but it is what ends the session.
		mainHandler.post(fixEnd);
	}

	private Runnable fixEnd() {
		final int id = session;
		// Read now, on the thread that gave the last chunk, not when the Runnable runs.
		final String result = fixSession.result();
		return new Runnable() {
			@Override
			public void run() {
				// A cancel since the result was taken drops both the result and the end.
				if (id != session) {
					return;
				}
				// A null result or a disabled session gives no result, yet the end still comes,
				// with 0.
				if (result != null && fixSession.isEnabled()) {
					onFixResult(result, true);
				}
				onRecognitionEnd(0);
			}
		};
	}

	protected void onRecordingStopped() {
	}

	/** Once a session, after its result or an error (0 for none). */
	protected void onRecognitionEnd(int errorCode) {
	}

	protected void onFixResult(String result, boolean isLast) {
	}
}
