package cn.gardario.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * Listens, one session at a time: reads 16 kHz 16-bit mono audio from the microphone, or takes what
 * the caller writes. A read whose bytes are all zero is silence; speech starts at the first that is
 * not. Voice-activity time is counted in audio (32 bytes a millisecond), not on the clock. The
 * callback hears onRecognizerStart, onRecordingStart, onSpeechStart, onUpdateVolume (0 for
 * silence), onVADTimeout, onRecordingStop and onEnd (a recording error) on the main thread, and each
 * chunk through onRecordingData on the thread that reads or writes it, the session's last call
 * (with no data) marked last. Nothing is reported of a cancelled session.
 */
public class SpeechRecorder {

	public static final int SAMPLE_RATE = 16000;
	/**
	 * 16000 samples a second at 2 bytes each.
	 */
	private static final int BYTES_PER_MS = 32;
	/** 20 ms. */
	private static final int CHUNK = 640;

	private final RecognizerParams params;
	private final RecognizerCallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Replaced, never cleared, so after the first session stop and cancel always find the latest
	 * one.
	 */
	private volatile Session session;

	public SpeechRecorder(RecognizerParams params, RecognizerCallback callback) {
		this.params = params;
		this.callback = callback;
	}

	/**
	 * A cancelled session is marked ended, so it no longer counts as running.
	 */
	public synchronized boolean isRunning() {
		return session != null && !session.ended;
	}

	/** Starts listening to the microphone, unless a session is running. */
	public synchronized void start() {
		if (!isRunning()) {
			session = new Session(true);
			new Thread(session).start();
		}
	}

	/** Takes the caller's audio; a write while no session runs starts one without the microphone. */
	public void write(byte[] data, int length) {
		Session current;
		synchronized (this) {
			if (!isRunning()) {
				// A written session posts the same start events as one from the microphone.
				session = new Session(false);
			}
			current = session;
		}
		// Fed in 640-byte pieces: 1000 bytes go as 640, then 360. Each piece is a copy of its part
		// of data.
		for (int offset = 0; offset < length; offset += CHUNK) {
			current.process(Arrays.copyOfRange(data, offset, Math.min(offset + CHUNK, length)),
					Math.min(CHUNK, length - offset));
		}
	}

	/**
	 * Ends the listening; the session's audio then goes to recognition. The recorder's lock is not
	 * held while the session's is taken: a callback that stops holds the session's.
	 */
	public void stop() {
		// Read without the recorder's lock, for the reason in the method comment.
		Session current = session;
		if (current != null) {
			// The microphone thread sees this before its next read and ends the session itself.
			current.stopped = true;
			if (!current.fromMicrophone) {
				current.end(0);
			}
		}
	}

	/** Ends the session, between its chunks: nothing more of it is reported. */
	public void cancel() {
		Session current = session;
		if (current != null) {
			// Under the session's lock, so a chunk being processed finishes first and nothing runs
			// after it.
			synchronized (current) {
				current.cancelled = true;
				current.ended = true;
			}
		}
	}

	private class Session implements Runnable {
		final boolean fromMicrophone;
		volatile boolean stopped;
		volatile boolean ended;
		volatile boolean cancelled;
		private boolean speech;
		private long silence;

		Session(boolean fromMicrophone) {
			this.fromMicrophone = fromMicrophone;
			// Posted from the constructor, so the start events are queued ahead of any chunk's.
			post(0, 0);
		}

		@Override
		public void run() {
			AudioRecord record = null;
			int error = 0;
			try {
				// The buffer holds at least four chunks, whatever minimum the device asks for.
				int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), CHUNK * 4);
				record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				record.startRecording();
				byte[] chunk = new byte[CHUNK];
				while (!ended && !stopped) {
					// Zeroed before each read; process looks only at the bytes actually read.
					Arrays.fill(chunk, (byte) 0);
					int read = record.read(chunk, 0, CHUNK);
					// A negative read ends the session with RECORDING_ERROR.
					if (read < 0) {
						throw new IllegalStateException("read " + read);
					}
					process(chunk, read);
				}
			} catch (RuntimeException e) {
				error = ErrorFactory.RECORDING_ERROR;
			} finally {
				if (record != null) {
					record.release();
				}
			}
			// Outside the try, so the session ends after the record is released, on error too.
			end(error);
		}

		synchronized void process(byte[] chunk, int length) {
			// Chunks that arrive after the end, whether by VAD, stop or cancel, are dropped.
			if (ended) {
				return;
			}
			int peak = 0;
			for (int i = 0; i < length; i += 2) {
				// Samples are little-endian 16-bit. An odd last byte is taken as a low byte with
				// no high byte.
				int high = i + 1 < length ? chunk[i + 1] << 8 : 0;
				// The absolute value of -32768 as an int is 32768, so peak runs from 0 to 32768.
				peak = Math.max(peak, Math.abs((short) ((chunk[i] & 0xff) | high)));
			}
			if (peak > 0) {
				silence = 0;
				if (!speech) {
					speech = true;
					post(1, 0);
				}
			} else {
				// Silence is counted in bytes, and compared against the timeouts times 32.
				silence += length;
			}
			// Volume is 0 for silence, otherwise 1 to 100: peak 32768 gives 1 + 99 = 100, and peak
			// 1 gives 1.
			post(2, peak == 0 ? 0 : 1 + peak * 99 / 32768);
			// Passed on while the session's lock is held, on the reading or writing thread.
			callback.onRecordingData(false, chunk, length, SAMPLE_RATE);
			// Before speech the front timeout applies, after it the back one: 1000 ms means 32000
			// bytes of silence.
			if (params.vadEnabled
					&& silence >= (long) (speech ? params.backVadMs : params.frontVadMs) * BYTES_PER_MS) {
				post(3, 0);
				// A VAD end is a normal end, so it sends the last chunk.
				end(0);
			}
		}

		/**
		 * Runs once: the first end of a session wins, whatever its cause.
		 */
		synchronized void end(int error) {
			if (ended) {
				return;
			}
			ended = true;
			post(4, 0);
			// An error ends the session without the last chunk, so its audio is never recognized.
			if (error != 0) {
				post(5, error);
			} else {
				// Sent directly on the ending thread, not posted.
				callback.onRecordingData(true, new byte[0], 0, SAMPLE_RATE);
			}
		}

		private void post(final int event, final int value) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked when the event runs, so events queued before a cancel are dropped
					// too.
					if (cancelled) {
						return;
					}
					switch (event) {
					case 0:
						callback.onRecognizerStart();
						callback.onRecordingStart();
						break;
					case 1:
						callback.onSpeechStart();
						break;
					case 2:
						callback.onUpdateVolume(value);
						break;
					case 3:
						callback.onVADTimeout();
						break;
					case 4:
						callback.onRecordingStop();
						break;
					// Event 5, and any other number, reports onEnd with value as the error.
					default:
						callback.onEnd(value);
						break;
					}
				}
			});
		}
	}
}
