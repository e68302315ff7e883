/*
 * Speaks one text at a time: play cancels the session under way, then starts a Session thread that
 * posts the text, streams the PCM answer into an AudioTrack and reports each step through a
 * main-thread handler. pause, resume, stop and cancel act on whichever session the shared field
 * holds. Once a session is cancelled, none of its events reach the listener. run passes the
 * context from init to the network check.
 */
package cn.gardario.tts.online;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.asr.NetRecognizer;
import cn.gardario.base.BaseHandler;
import cn.gardario.log.UscLogger;

/**
 * The online synthesis engine: asks the synthesis server (TTSConfig's address) to say a text with
 * the voice TTSConfig holds and plays the audio it answers (16 kHz, 16-bit mono) through an
 * AudioTrack, on a worker thread. The listener hears of it on the main thread.
 */
public class TTSEngine {

	private static final int SAMPLE_RATE = 16000;
	/**
	 * 16000 samples a second times 2 bytes each is 32000 bytes a second, 32 per millisecond.
	 */
	private static final int BYTES_PER_MS = 32;
	private static final int TIMEOUT_MS = 10000;

	private static final int MSG_BUFFER = 1;
	private static final int MSG_PLAY_BEGIN = 2;
	private static final int MSG_PLAY_END = 3;
	private static final int MSG_END = 4;
	private static final int MSG_PAUSED = 5;
	private static final int MSG_RESUMED = 6;
	private static final int MSG_DATA = 7;

	private final TTSConfig config = TTSConfig.getInstance();
	private Context context;
	private TTSEngineListener listener;
	private String appKey;
	private boolean debug;
	private String debugDir;
	private int playStartBufferTime;
	private int streamType = AudioManager.STREAM_MUSIC;
	private volatile Session session;

	private final BaseHandler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Events delivered while no listener is set are dropped, not held.
			if (listener == null) {
				return;
			}
			switch (msg.what) {
			case MSG_BUFFER:
				listener.onBuffer();
				break;
			case MSG_PLAY_BEGIN:
				listener.onPlayBegin();
				break;
			case MSG_PLAY_END:
				listener.onPlayEnd();
				break;
			case MSG_END:
				listener.onEnd((Integer) msg.obj);
				break;
			case MSG_PAUSED:
				listener.onPaused();
				break;
			case MSG_RESUMED:
				listener.onResumed();
				break;
			case MSG_DATA:
				listener.onTtsData((TTSAudioData) msg.obj);
				break;
			}
		}
	};

	public void init(Context context) {
		this.context = context;
	}

	public void setListener(TTSEngineListener listener) {
		this.listener = listener;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setDebugDir(String debugDir) {
		this.debugDir = debugDir;
	}

	/** With chunks on, play begins once this many ms of audio have come. */
	public void setPlayStartBufferTime(int ms) {
		this.playStartBufferTime = ms;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	/** Ends any text under way without a word, then says this one. */
	public void play(String text) {
		// Cancelling first removes the old session's queued events and silences it before the new
		// thread starts.
		cancel();
		Session s = new Session(text);
		session = s;
		new Thread(s, "TTSEngine").start();
	}

	public void pause() {
		Session s = session;
		if (s != null && s.setPaused(true)) {
			report(s, MSG_PAUSED, null);
		}
	}

	public void resume() {
		Session s = session;
		if (s != null && s.setPaused(false)) {
			report(s, MSG_RESUMED, null);
		}
	}

	/** Ends the playback; the listener hears onPlayEnd (if it had begun) and onEnd(0). */
	public void stop() {
		Session s = session;
		if (s != null) {
			s.end();
		}
	}

	/** Ends the playback and drops every event of it not yet delivered. */
	public int cancel() {
		// The flag makes report drop the session's later events; clearing the handler drops those
		// already queued.
		synchronized (this) {
			if (session != null) {
				session.cancelled = true;
			}
			handler.removeCallbacksAndMessages(null);
		}
		stop();
		return 0;
	}

	public boolean isPlaying() {
		Session s = session;
		return s != null && s.isPlaying();
	}

	/**
	 * Shares the engine lock with cancel, so no event can be queued between the flag being set and
	 * the queue being cleared.
	 */
	private synchronized void report(Session s, int what, Object obj) {
		if (!s.cancelled) {
			handler.sendMessage(what, obj);
		}
	}

	/** One text: its request, and its playback, which is the AudioSink the answer goes to. */
	private class Session implements Runnable, AudioSink {
		private final String text;
		private AudioTrack track;
		private HttpURLConnection connection;
		private boolean paused;
		private volatile boolean stopped;
		volatile boolean cancelled;

		Session(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			report(this, MSG_BUFFER, null);
			// Without a network no request is made, and the end code is the unavailable error.
			int code = NetRecognizer.isConnected(context) ? synthesize() : ErrorFactory.NETWORK_UNAVAILABLE;
			// A track exists only if playOut opened one and sent onPlayBegin; this is read before
			// setState releases it.
			boolean began = track != null;
			setState(AudioTrack.PLAYSTATE_STOPPED);
			// Once stopped, later pause or resume calls return false and report nothing.
			stopped = true;
			if (debug) {
				UscLogger.d("tts end " + code);
			}
			if (began) {
				report(this, MSG_PLAY_END, null);
			}
			report(this, MSG_END, code);
		}

		private int synthesize() {
			try {
				synchronized (this) {
					// Set under the session lock because end reads it from the caller's thread to
					// break off the request.
					connection = (HttpURLConnection) new URL(config.getUrl()).openConnection();
				}
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(config.toQuery(appKey, text).getBytes("UTF-8"));
				out.close();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return ErrorFactory.TTS_SERVER_ERROR;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream pending = new ByteArrayOutputStream();
				// With chunks off the threshold is never reached, so all audio waits for the final
				// playOut; with a 500 ms start buffer, play begins at 16000 bytes.
				int startBytes = config.chunkEnabled ? playStartBufferTime * BYTES_PER_MS : Integer.MAX_VALUE;
				byte[] buffer = new byte[4096];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					// Each piece is copied because the next read reuses the buffer; listeners get
					// the audio even before it is played.
					report(this, MSG_DATA, new TTSAudioData(Arrays.copyOf(buffer, n)));
					pending.write(buffer, 0, n);
					// Audio is written in batches of at least startBytes; with a start buffer of
					// 0, each read is written at once.
					if (pending.size() >= startBytes && !playOut(pending)) {
						return ErrorFactory.TTS_PLAYER_ERROR;
					}
				}
				in.close();
				return playOut(pending) ? 0 : ErrorFactory.TTS_PLAYER_ERROR;
			} catch (IOException e) {
				// An IO error once the session is stopped ends with 0, as a stop does.
				return stopped ? 0 : ErrorFactory.SERVER_CONNECT_ERROR;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		/** Opens the track at the first audio, then writes what is pending; false when no track can be had. */
		private boolean playOut(ByteArrayOutputStream pending) {
			// After a stop nothing more is written, and an empty pending opens no track, so an
			// empty answer never begins play.
			if (stopped || pending.size() == 0) {
				return true;
			}
			if (track == null) {
				// The buffer holds at least one second of audio: 16000 samples times 2 bytes is
				// 32000 bytes.
				int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2);
				AudioTrack t = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
				if (t.getState() != AudioTrack.STATE_INITIALIZED) {
					t.release();
					return false;
				}
				// Under the lock, a pause that comes now either finds the track or keeps it from
				// starting; a later resume plays it.
				synchronized (this) {
					track = t;
					if (!paused) {
						track.play();
					}
				}
				report(this, MSG_PLAY_BEGIN, null);
			}
			writeAudio(pending.toByteArray(), 0, pending.size());
			pending.reset();
			return true;
		}

		@Override
		public synchronized void setState(int stateId) {
			if (track == null) {
				return;
			}
			if (stateId == AudioTrack.PLAYSTATE_PLAYING) {
				track.play();
			} else if (stateId == AudioTrack.PLAYSTATE_PAUSED) {
				track.pause();
			} else {
				track.stop();
				track.release();
				track = null;
			}
		}

		/** Writes all of it, waiting while paused; a stop ends it. */
		@Override
		public void writeAudio(byte[] buffer, int offset, int length) {
			int end = offset + length;
			// awaitPlaying blocks while paused and is false once stopped, so a stop cuts off the
			// rest of the buffer.
			while (offset < end && awaitPlaying()) {
				// In stream mode a write may take fewer bytes than asked, so the loop moves on by
				// n.
				int n = track.write(buffer, offset, end - offset);
				if (n < 0) {
					return;
				}
				offset += n;
			}
		}

		@Override
		public synchronized void reset() {
			if (track != null) {
				track.flush();
			}
		}

		private synchronized boolean awaitPlaying() {
			while (paused && !stopped) {
				try {
					wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			return !stopped;
		}

		synchronized boolean setPaused(boolean pause) {
			// No change returns false, so pausing twice reports onPaused once, and after a stop
			// nothing is reported.
			if (stopped || paused == pause) {
				return false;
			}
			paused = pause;
			setState(pause ? AudioTrack.PLAYSTATE_PAUSED : AudioTrack.PLAYSTATE_PLAYING);
			notifyAll();
			return true;
		}

		synchronized boolean isPlaying() {
			return !stopped && !paused;
		}

		/** Silences the track at once and breaks off the request. */
		synchronized void end() {
			if (stopped) {
				return;
			}
			stopped = true;
			// Pausing and flushing silence the track at once without releasing it; run releases it
			// after the worker leaves synthesis.
			setState(AudioTrack.PLAYSTATE_PAUSED);
			reset();
			// This is null before the request is opened; then the read loop's stopped check ends
			// the request.
			if (connection != null) {
				connection.disconnect();
			}
			notifyAll();
		}
	}
}
