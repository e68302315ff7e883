package cn.gardario.asr;

import android.content.Context;

import cn.gardario.base.BaseHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Speech recognition on the main thread's handler: the engine's callbacks reach the hooks below
 * there, one for one, and every session ends with onError (0 for no error). Understanding is asked
 * of the server while the understanding parameters are enabled.
 */
public class RecognizerInterface extends BaseHandler {

	protected final RecognizerParams params = new RecognizerParams();
	private final SpeechRecorder recorder;
	private final NetRecognizer netRecognizer;

	public RecognizerInterface(Context context, String appKey) {
		params.appKey = appKey;
		// One callback serves both the recorder and the net recognizer.
		RecognizerCallback callback = new RecognizerCallback() {
			@Override
			public void onRecognizerStart() {
			}

			@Override
			public void onRecordingStart() {
				RecognizerInterface.this.onRecordingStart();
			}

			@Override
			public void onSpeechStart() {
				RecognizerInterface.this.onSpeechStart();
			}

			@Override
			public void onUpdateVolume(int volume) {
				onVolumeUpdated(volume);
			}

			@Override
			public void onRecordingData(boolean isLast, byte[] data, int length, int sampleRate) {
				// Runs on the audio thread; every chunk is buffered for the server.
				netRecognizer.write(data, length);
				if (isLast) {
					// Understanding is asked as the parameters stand when the last chunk arrives.
					netRecognizer.recognize(params.getNluParams().isNluEnable(), null);
				}
			}

			@Override
			public void onVADTimeout() {
				RecognizerInterface.this.onVADTimeout();
			}

			@Override
			public void onSpeechEnd() {
			}

			@Override
			public void onRecordingStop() {
				RecognizerInterface.this.onRecordingStop();
			}

			@Override
			public void onResult(String result, boolean isLast) {
				onRecognizerResult(result, isLast);
			}

			@Override
			public void onEnd(int error) {
				if (error == ErrorFactory.RECORDING_ERROR) {
					// The recorder gave no last chunk: the session's audio is not to be recognized.
					netRecognizer.cancel();
				}
				// A good session ends here too, with 0. Recording errors come from the recorder,
				// all other codes from the net recognizer.
				onError(error);
			}

			@Override
			public void onEvent(int type, int value, Object data) {
			}

			@Override
			public void onUploadUserData(int error) {
			}
		};
		recorder = new SpeechRecorder(params, callback);
		netRecognizer = new NetRecognizer(context, params, callback);
	}

	protected void onRecognizerResult(String result, boolean isLast) {
	}

	protected void onVADTimeout() {
	}

	protected void onRecordingStart() {
	}

	protected void onRecordingStop() {
	}

	protected void onError(int error) {
	}

	protected void onSpeechStart() {
	}

	protected void onVolumeUpdated(int volume) {
	}

	public boolean setOption(int option, Object value) {
		return params.setOption(option, value);
	}

	/** Recognizes the 16 kHz 16-bit mono audio of the file as one session. */
	public void recognitionOfSpeechFile(String filePath) {
		// A file that can't be opened or read reports RECORDING_ERROR through post, and no session
		// starts.
		try {
			InputStream in = new FileInputStream(filePath);
			ByteArrayOutputStream audio = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					audio.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// One write: what follows the VAD end is left out, not taken as a new session.
			recorder.write(audio.toByteArray(), audio.size());
			// For a written session, stop ends it at once and sends the last chunk. If VAD already
			// ended it, stop adds nothing.
			recorder.stop();
		} catch (IOException e) {
			post(new Runnable() {
				@Override
				public void run() {
					onError(ErrorFactory.RECORDING_ERROR);
				}
			});
		}
	}

	/**
	 * The recorder goes first, so no last chunk can ask the net recognizer for a new recognition
	 * after its cancel.
	 */
	public void cancel() {
		recorder.cancel();
		netRecognizer.cancel();
	}

	/**
	 * For a written session this ends it at once; for the microphone, after the current read.
	 */
	protected void stop() {
		recorder.stop();
	}
}
