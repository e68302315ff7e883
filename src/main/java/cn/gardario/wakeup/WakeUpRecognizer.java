package cn.gardario.wakeup;

import android.content.Context;
import android.os.Message;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.asr.RecognizerCallback;
import cn.gardario.asr.SpeechRecorder;
import cn.gardario.base.BaseHandler;
import cn.gardario.common.USCError;
import cn.gardario.jni.NativeEngine;

import java.io.File;
import java.util.List;

/**
 * Wake-up: listens to the microphone until the native engine spots one of the words of the models
 * loaded, or until stop. The command words are compiled into the model file of wakeupData; the
 * models live in the app's files directory, under "wakeup". The listener hears the start, the word
 * (score 0), the stop after every start and the errors, all on the main thread.
 */
public abstract class WakeUpRecognizer {

	private static final int MSG_RESULT = 1;
	private static final int MSG_ERROR = 2;

	public final ErrorFactory errorFactory = new ErrorFactory();
	protected final WakeUpParams params;
	protected final WakeupData wakeupData;
	/** Hands every message to handleMessage on the main thread. */
	protected final MessageHandler messageHandler = new MessageHandler();
	private final NativeEngine engine = new NativeEngine();
	private final SpeechRecorder recorder;
	private WakeUpRecognizerListener listener;
	/**
	 * Set once a word is heard; cleared by each start.
	 */
	private boolean heard;

	public WakeUpRecognizer(Context ctx, String appKey) {
		// modelDir becomes the files directory's "wakeup" with a trailing separator.
		params = new WakeUpParams(new File(ctx.getFilesDir(), "wakeup").getPath());
		// With the default name this is "<files>/wakeup/wakeup_ext.dat".
		wakeupData = new WakeupData(params.modelDir + params.extensionModelName + ".dat");
		recorder = new SpeechRecorder(params, new RecognizerCallback() {
			@Override
			public void onRecognizerStart() {
				if (listener != null) {
					listener.onWakeUpRecognizerStart();
				}
			}

			@Override
			public void onRecordingData(boolean isLast, byte[] data, int length, int sampleRate) {
				// Every piece is fed to the engine, even after a word was heard, until the
				// recorder stops.
				engine.feed(data, 0, length);
				// After the first word the engine is no longer asked, so one session reports one
				// word while the recorder stops.
				String word = heard ? null : engine.spotWord();
				if (word != null) {
					heard = true;
					// The word is queued for the main thread before the recorder is told to stop.
					messageHandler.sendMessage(MSG_RESULT, word);
					recorder.stop();
				}
			}

			@Override
			public void onRecordingStop() {
				if (listener != null) {
					listener.onWakeUpRecognizerStop();
				}
			}

			@Override
			public void onEnd(int error) {
				// notifyError drops a null error, so only an actual error reaches the listener.
				notifyError(errorFactory.createPremiumError(error));
			}

			@Override
			public void onRecordingStart() {
			}

			@Override
			public void onSpeechStart() {
			}

			@Override
			public void onUpdateVolume(int volume) {
			}

			@Override
			public void onVADTimeout() {
			}

			@Override
			public void onSpeechEnd() {
			}

			@Override
			public void onResult(String result, boolean isLast) {
			}

			@Override
			public void onEvent(int type, int value, Object data) {
			}

			@Override
			public void onUploadUserData(int error) {
			}
		});
	}

	/** Makes sure the model directory is there. */
	public boolean initModel() {
		File dir = new File(params.modelDir);
		// A directory already there counts as initialized; otherwise it is made with its parents.
		// A file of that name makes this false.
		params.initialized = dir.isDirectory() || dir.mkdirs();
		return params.initialized;
	}

	public abstract boolean loadModel();

	/** Compiles the changed command words; 0 when it went well. */
	protected abstract int refreshUserData();

	protected void notifyError(USCError error) {
		// Null stands for no error and is dropped.
		if (error != null) {
			messageHandler.sendMessage(MSG_ERROR, error);
		}
	}

	/** Loads the comma-separated model files, in place of those loaded or beside them. */
	protected boolean loadModelFiles(String modelFiles, boolean replace) {
		// Only 0 from the engine counts as loaded.
		return engine.loadModel(modelFiles, replace) == 0;
	}

	/** Compiles the grammar and vocabulary into the model file; 0 when it went well. */
	protected int setUserData(String jsgf, String vocab, String modelFile) {
		return engine.setUserData(jsgf, vocab, modelFile);
	}

	/** Reloads the model file and begins listening anew with the grammar tag; 0 when it went well. */
	protected int reset(String modelFile, String tag) {
		// The model is loaded beside those already loaded; a failed load gives -1 and the engine
		// is not reset.
		return engine.loadModel(modelFile, false) == 0 ? engine.reset(tag) : -1;
	}

	/** The base's messages; false for any other. */
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_RESULT:
			if (listener != null) {
				// A wake-up always reports success with score 0.
				listener.onWakeUpResult(true, (String) msg.obj, 0f);
			}
			// Taken as handled even with no listener.
			return true;
		case MSG_ERROR:
			if (listener != null) {
				listener.onWakeUpError((USCError) msg.obj);
			}
			return true;
		default:
			// Lets a subclass handle codes of its own; 1 and 2 are this class's.
			return false;
		}
	}

	/** The microphone is the only source of audio here, so there is no other mode to switch to. */
	public void setWakeupRecordingModel(boolean isRecordingModel) {
	}

	/** Takes the words to wake up on; they are compiled at the next load, start or update. */
	public void setCommandData(List<String> data) {
		wakeupData.setCommands(data);
		// The flag makes the next refresh compile the words.
		wakeupData.setChangedFlag(true);
	}

	/** Takes the words and compiles them now; 0 when it went well. */
	public int updateCommandData(List<String> userData) {
		setCommandData(userData);
		// refresh also reports a failure to the listener, besides returning it.
		return refresh();
	}

	public List<String> getCommandData() {
		return wakeupData.getCommands();
	}

	public void setListener(WakeUpRecognizerListener listener) {
		this.listener = listener;
	}

	/** Starts listening, unless it is; the changed command words are compiled first. */
	public void start() {
		// A running recorder makes start do nothing, with no compile. A failed compile stops the
		// start after its error is reported.
		if (recorder.isRunning() || refresh() != 0) {
			return;
		}
		// Cleared before the recorder starts, so the new session can report a word.
		heard = false;
		// Reset after the words are compiled and before any audio is fed.
		engine.reset("");
		recorder.start();
	}

	public void stop() {
		recorder.stop();
	}

	private int refresh() {
		// Compiles only when the words changed; otherwise 0 at once.
		int res = wakeupData.isChanged() ? refreshUserData() : 0;
		// Called on every refresh, from start and updateCommandData alike.
		notifyError(errorFactory.createPremiumError(res));
		return res;
	}

	protected class MessageHandler extends BaseHandler {

		/**
		 * A message with only its code and no object.
		 */
		public void sendMessage(int what) {
			sendEmptyMessage(what);
		}

		@Override
		public void handleMessage(Message msg) {
			// The return value is not used here; codes no one handles are dropped.
			WakeUpRecognizer.this.handleMessage(msg);
		}
	}
}
