/*
 * Drives the OnlineTTS instance against StubServer while recording listener events and every byte
 * written to any AudioTrack. setUp registers the recorder and a non-blocking audio listener before
 * each test. tearDown removes that listener and puts the default server address back in TTSConfig,
 * so an address set in one test does not carry into the next. awaitEnd pumps the main looper until
 * onEnd has been recorded. The stop test blocks the audio thread inside a write to act between
 * writes.
 */
package cn.gardario.tts.online.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.common.USCError;
import cn.gardario.tts.online.TTSConfig;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTTSTest {

	/**
	 * Collects the audio from every AudioTrack write; the tests compare it with the UTF-8 bytes of
	 * the text.
	 */
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private final Recorder recorder = new Recorder();
	private ShadowAudioTrack.OnAudioDataWrittenListener audioListener;
	private OnlineTTS tts;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		tts = OnlineTTS.getInstance(RuntimeEnvironment.getApplication(), "key");
		tts.setTTSListener(recorder);
		// Without latches the listener only records bytes and never blocks.
		listenToAudio(null, null);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(audioListener);
		TTSConfig.getInstance().setServerAddress(TTSConfig.DEFAULT_SERVER);
	}

	@Test
	public void playSaysTheServersAudio() throws Exception {
		tts.play("你好");
		awaitEnd();

		assertEquals("[begin, playEnd, end]", recorder.events.toString());
		assertNull(recorder.error);
		// The played audio must be exactly the UTF-8 bytes of the text.
		assertArrayEquals("你好".getBytes("UTF-8"), written.toByteArray());
		assertFalse(tts.isPlaying());
	}

	@Test
	public void stopWhilePlayingEndsIt() throws Exception {
		CountDownLatch writing = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		listenToAudio(writing, release);
		StringBuilder text = new StringBuilder();
		// 3000 repetitions make 18000 UTF-8 bytes, long enough that stop comes before all of it is
		// written.
		for (int i = 0; i < 3000; i++) {
			text.append("你好");
		}
		tts.play(text.toString());
		// The listener holds the playing thread inside its first write until release opens, so
		// isPlaying and stop are checked mid-playback.
		assertTrue(writing.await(10, TimeUnit.SECONDS));
		assertTrue(tts.isPlaying());

		tts.stop();
		// Stop must report not playing at once, while the write is still held.
		assertFalse(tts.isPlaying());
		release.countDown();
		awaitEnd();

		assertEquals("[begin, playEnd, end]", recorder.events.toString());
		assertNull(recorder.error);
		// Fewer bytes than the full text shows that playback stopped early, yet begin, playEnd and
		// end were all still reported.
		assertTrue(written.size() < text.toString().getBytes("UTF-8").length);
	}

	@Test
	public void failuresEndWithAnErrorAndNoPlayback() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		// The address of a closed free port, so connecting fails; setOption must return true when
		// it accepts the address.
		assertTrue(tts.setOption(OnlineTTS.OPT_SET_SERVER_ADDRESS, "127.0.0.1:" + closedPort));
		tts.play("你好");
		awaitEnd();
		// A failure reports only end, with no begin or playEnd.
		assertEquals("[end]", recorder.events.toString());
		assertEquals(ErrorFactory.SERVER_CONNECT_ERROR, recorder.error.code);

		recorder.events.clear();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the error must be NETWORK_UNAVAILABLE rather than the connect
		// error.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tts.play("你好");
		awaitEnd();
		assertEquals("[end]", recorder.events.toString());
		assertEquals(ErrorFactory.NETWORK_UNAVAILABLE, recorder.error.code);
		// Neither failure wrote any audio.
		assertEquals(0, written.size());
	}

	private void listenToAudio(final CountDownLatch writing, final CountDownLatch release) {
		// Replaces the listener registered earlier, so each write is recorded once.
		ShadowAudioTrack.removeAudioDataListener(audioListener);
		audioListener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				written.write(data, 0, data.length);
				if (writing != null) {
					writing.countDown();
					try {
						// Bounded at ten seconds so a release that never comes does not hold the
						// audio thread for good.
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		ShadowAudioTrack.addAudioDataListener(audioListener);
	}

	private void awaitEnd() throws InterruptedException {
		// About ten seconds of 10 ms rounds, ending as soon as "end" is recorded.
		for (int i = 0; i < 1000 && !recorder.events.contains("end"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(recorder.events.contains("end"));
	}

	/**
	 * Records begin, playEnd and end as strings in order and keeps the error of the last end; the
	 * other callbacks are ignored.
	 */
	private static class Recorder implements TTSPlayerListener {
		final List<String> events = new ArrayList<String>();
		USCError error;

		public void onBuffer() {
		}

		public void onEnd(USCError error) {
			this.error = error;
			events.add("end");
		}

		public void onPaused() {
		}

		public void onPlayBegin() {
			events.add("begin");
		}

		public void onPlayEnd() {
			events.add("playEnd");
		}

		public void onResumed() {
		}
	}
}
