/*
 * Robolectric tests that drive the dictation, offline, mixed and understanding engines against a
 * stub server, which is started again before each test. Microphone.say feeds the shadowed
 * AudioRecord, and Events records every listener callback as one string. Each test starts an
 * engine, then calls await, which repeatedly drains the main looper until a callback name shows
 * up, and then checks the order and content of the recorded events. Semantic results are compared
 * with SemanticRules.understand for the same words.
 */
package cn.gardario.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.gardario.asr.fix.basic.USCFixRecognizer;
import cn.gardario.asr.mix.pro.USCMixRecognizer;
import cn.gardario.asr.mix.pro.USCMixSpeechUnderstander;
import cn.gardario.asr.mix.pro.USCMixSpeechUnderstanderListener;
import cn.gardario.asr.oral.OralRecognizer;
import cn.gardario.asr.oral.OralRecognizerListener;
import cn.gardario.common.USCError;
import cn.gardario.nlu.USCSpeechUnderstandInterface;
import cn.gardario.nlu.USCSpeechUnderstanderBasicListener;
import cn.gardario.nlu.USCSpeechUnderstanderResultListener;
import cn.gardario.understander.USCUnderstanderResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.SemanticRules;
import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	/**
	 * The same encoding that Microphone.say uses, so words sent through writePcmData or a file are
	 * encoded the same way as spoken ones.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance for each test, so every test starts with an empty list.
	 */
	private final Events events = new Events();

	@Before
	public void setUp() throws Exception {
		// Called again in the finally block of unreachableServerIsAConnectError to restore the
		// server after the proxy port is changed.
		StubServer.start();
	}

	private void noNetwork() {
		// With a null active network, the connectivity manager reports no connection, and the
		// engines answer with NETWORK_UNAVAILABLE.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void await(String event) throws InterruptedException {
		// Up to 1500 rounds of 10 ms, about 15 seconds. Draining the main looper runs the posted
		// callbacks, and the loop stops as soon as an event starting with the given name is
		// recorded.
		for (int i = 0; i < 1500 && events.indexOf(event) < 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The failure message includes every recorded event, so the order can be seen.
		assertTrue(event + " in " + events, events.indexOf(event) >= 0);
	}

	private void idle() throws InterruptedException {
		// A fixed wait of about 300 ms for cases that have no event to wait for, for example after
		// cancel, so that late callbacks would still be recorded.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static String json(String text) throws Exception {
		// Parsing and then reserialising means formatting differences such as whitespace do not
		// affect the comparison.
		return new JSONObject(text).toString();
	}

	@Test
	public void onlineDictationGivesTheTextThenFinishes() throws Exception {
		OralRecognizer oral = new OralRecognizer(context, "key");
		oral.setListener(events);
		// With VAD off, recognition ends only on stop() and not on silence, so
		// await("speechStart") is needed before stop().
		oral.setVadEnabled(false);
		Microphone.say("今天天气怎么样");
		oral.start();
		await("speechStart");
		oral.stop();
		await("finish");
		// The last two events must be the final result, with isLast true, and then finish.
		assertEquals(Arrays.asList("result 今天天气怎么样 true", "finish"), events.subList(events.size() - 2, events.size()));
		assertTrue(events.contains("recordingStart") && events.contains("recordingStop"));
		// volumes() gives the highest volume that was reported, so 0 would mean no audible volume
		// update.
		assertTrue(events.volumes() > 0);

		events.clear();
		byte[] words = "打开WIFI".getBytes(UTF8);
		// Second run without start(): the words and then 3200 zero bytes are written directly, and
		// stop() ends the input.
		oral.writePcmData(words, words.length, 16000);
		oral.writePcmData(new byte[3200], 3200, 16000);
		oral.stop();
		await("finish");
		assertTrue(events.toString(), events.contains("result 打开WIFI true"));
	}

	@Test
	public void onlineDictationWithoutNetworkReportsTheError() throws Exception {
		noNetwork();
		OralRecognizer oral = new OralRecognizer(context, "key");
		oral.setListener(events);
		byte[] words = "打开WIFI".getBytes(UTF8);
		// With no network, writing data and calling stop() must still end with the error code
		// followed by finish.
		oral.writePcmData(words, words.length, 16000);
		oral.stop();
		await("finish");
		assertEquals(Arrays.asList("error " + ErrorFactory.NETWORK_UNAVAILABLE, "finish"),
				events.subList(events.size() - 2, events.size()));
	}

	@Test
	public void unreachableServerIsAConnectError() throws Exception {
		// Binding port 0 gets a free port from the system, and closing it leaves a port that
		// nothing listens on.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		OralRecognizer oral = new OralRecognizer(context, "key");
		oral.setListener(events);
		Microphone.say("打开WIFI");
		// http.proxyPort points at that closed port while start runs. The finally block restarts
		// the stub before the asserts, so later tests are unaffected even if await fails.
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			oral.start();
			await("finish");
		} finally {
			StubServer.start();
		}
		assertTrue(events.toString(), events.contains("error " + ErrorFactory.SERVER_CONNECT_ERROR));
		// indexOf matches by prefix, so -1 means that no result callback of any kind arrived.
		assertEquals(-1, events.indexOf("result"));
	}

	@Test
	public void silenceEndsAtTheFrontTimeoutWithoutResult() throws Exception {
		// Resets the shadow to Robolectric's default source, so no words are fed to the recorder.
		ShadowAudioRecord.clearSource();
		OralRecognizer oral = new OralRecognizer(context, "key");
		// A 500 ms front timeout makes the silent run end quickly with vadTimeout, recordingStop
		// and finish, in that order.
		oral.setOption(RecognizerParams.OPTION_VAD_FRONT_TIMEOUT, 500);
		oral.setListener(events);
		oral.start();
		await("finish");
		assertEquals(Arrays.asList("vadTimeout", "recordingStop", "finish"),
				events.subList(events.size() - 3, events.size()));
		assertEquals(-1, events.indexOf("speechStart"));
		assertEquals(0, events.volumes());
	}

	@Test
	public void offlineRecognitionGivesTheSemanticJson() throws Exception {
		USCFixRecognizer fix = new USCFixRecognizer(context, context.getFilesDir() + "/fix");
		fix.setListener(events);
		Microphone.say("打开WIFI");
		fix.start();
		await("end");
		// The first offline result must equal the stub's semantic JSON for the same words.
		assertEquals(json(SemanticRules.understand("打开WIFI")), json(events.fixResults.get(0)));
		// Confidence 1.0 is expected, and the error in the end event is null.
		assertEquals(Arrays.asList("recordingStop", "result 1.0", "end null"), events.subList(events.size() - 3, events.size()));
		assertTrue(events.contains("recognizerStart") && events.contains("vadTimeout"));
	}

	@Test
	public void mixedRecognitionGivesBothSidesThenUploadsAndCancels() throws Exception {
		USCMixRecognizer mix = new USCMixRecognizer(context, context.getFilesDir() + "/mix");
		mix.setListener(events);
		Microphone.say("给张三打电话");
		mix.start();
		await("fixEnd");
		// The network side finishes first (result, then end), followed by the offline side.
		assertEquals(Arrays.asList("netResult 给张三打电话 true", "netEnd null", "fixResult 1.0", "fixEnd null"),
				events.subList(events.size() - 4, events.size()));
		assertTrue(events.indexOf("recognizerStart") < events.indexOf("speechStart"));

		events.clear();
		Map<Integer, List<String>> userData = new HashMap<Integer, List<String>>();
		userData.put(1, Arrays.asList("张三", "李四"));
		// The map key 1 maps to a list of names. Uploading it must call onUploadUserData with no
		// error.
		mix.setNetUserData(userData);
		await("upload");
		assertEquals("upload null", events.get(0));

		events.clear();
		// A source that never goes silent: every read returns bytes of 1, so recognition keeps
		// running until it is cancelled.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				Arrays.fill(buffer, offset, offset + size, (byte) 1);
				Microphone.pace();
				return size;
			}
		});
		mix.start();
		await("speechStart");
		// The far-field option is refused while recognition is running and accepted once cancel
		// has stopped it.
		assertFalse(mix.setOption(USCMixRecognizer.OPTION_SET_FAR_FEILD, true));
		mix.cancel();
		idle();
		assertEquals("cancel", events.get(events.size() - 1));
		// The prefixes "net" and "fix" cover every network and offline callback, and none may
		// follow a cancel.
		assertEquals(-1, events.indexOf("net"));
		assertEquals(-1, events.indexOf("fix"));
		assertTrue(mix.setOption(USCMixRecognizer.OPTION_SET_FAR_FEILD, true));
	}

	/**
	 * Builds the mixed understander shared by both mixed tests. It applies the same option calls
	 * and timeouts, initialises the model, writes the grammar and vocabulary to the user data
	 * file, loads that file, and fixes the NLU time string so results do not depend on the clock.
	 */
	private USCMixSpeechUnderstander understanderAsTheServiceDrivesIt(File userData) throws Exception {
		USCMixSpeechUnderstander understander = new USCMixSpeechUnderstander(context, "key", "secret");
		understander.setOption(5, true);
		understander.setOption(6, "nlu.conf");
		understander.setOption(1, 0);
		understander.setOption(30, true);
		understander.setVADTimeout(2000, 600);
		understander.setNetGetResultTimeout(10000);
		understander.setUnderstanderListener(events);
		assertTrue(understander.initModel());
		// setUserData returns 0 when it succeeds, and the test at 1128 checks that the file holds
		// the grammar, a newline and the vocabulary.
		assertEquals(0, understander.setUserData("#JSGF V1.0;", "<Contact>\n张三", userData.getPath()));
		understander.loadModel(userData.getPath());
		understander.getParams().getNluParams().setTime("2024-01-01 08-00");
		return understander;
	}

	@Test
	public void mixedUnderstandingGivesTextThenUnderstanding() throws Exception {
		File userData = new File(context.getFilesDir(), "usc.dat");
		USCMixSpeechUnderstander understander = understanderAsTheServiceDrivesIt(userData);
		// The \A delimiter makes the Scanner return the whole file as a single token.
		assertEquals("#JSGF V1.0;\n<Contact>\n张三", new Scanner(userData, "UTF-8").useDelimiter("\\A").next());
		Microphone.say("给张三打电话");
		understander.start("main");
		await("fixEnd");
		String[] order = {"recognizerStart", "speechStart", "vadTimeout", "recordingStop", "netResult 给张三打电话 true", "understander", "netEnd null"};
		// Each name must first appear before the next one. indexOf returns the first event that
		// starts with the name.
		for (int i = 1; i < order.length; i++) {
			assertTrue(events.toString(), events.indexOf(order[i - 1]) < events.indexOf(order[i]));
		}
		assertTrue(events.volumes() > 0);
		assertEquals(json(SemanticRules.understand("给张三打电话")), json(events.understanding));
	}

	@Test
	public void mixedUnderstandingWithoutNetworkGivesTheOfflineResult() throws Exception {
		noNetwork();
		USCMixSpeechUnderstander understander = understanderAsTheServiceDrivesIt(new File(context.getFilesDir(), "usc.dat"));
		Microphone.say("给张三打电话");
		understander.start("main");
		await("fixEnd");
		// Without a network, the network side ends with NETWORK_UNAVAILABLE and no net result, and
		// the offline side still gives the semantic JSON.
		assertTrue(events.toString(), events.contains("netEnd " + ErrorFactory.NETWORK_UNAVAILABLE));
		assertEquals(-1, events.indexOf("netResult"));
		assertEquals(json(SemanticRules.understand("给张三打电话")), json(events.fixResults.get(0)));
	}

	@Test
	public void speechFileUnderstandingGivesTextUnderstandingThenEnd() throws Exception {
		File file = new File(context.getFilesDir(), "speech.pcm");
		FileOutputStream out = new FileOutputStream(file);
		out.write("打开WIFI".getBytes(UTF8));
		// 64000 zero bytes after the words give enough trailing silence for the 500 ms back
		// timeout to fire.
		out.write(new byte[64000]);
		out.close();
		USCSpeechUnderstandInterface understander = new USCSpeechUnderstandInterface(context, "key", "secret");
		understander.setListener(events);
		understander.setNluEnable(true);
		assertTrue(understander.setOption(RecognizerParams.OPTION_VAD_BACK_TIMEOUT, 500));
		// Option 5 is accepted by the mixed understander in the helper but refused by this
		// interface.
		assertFalse(understander.setOption(5, true));
		understander.recognitionOfSpeechFile(file.getPath());
		await("end");
		assertEquals(Arrays.asList("recognizerResult 打开WIFI true", "understander", "end null"),
				events.subList(events.size() - 3, events.size()));
		// The file is read as a single recording, so recordingStart must appear exactly once.
		assertEquals(1, events.count("recordingStart"));
		assertTrue(events.indexOf("speechStart") < events.indexOf("vadTimeout"));
		assertEquals(json(SemanticRules.understand("打开WIFI")), json(events.understanding));

		events.clear();
		Events handled = new Events();
		// A second listener for results only. After text understanding it must see the same events
		// as the main listener.
		understander.setResultListener(handled);
		understander.textUnderstander("给张三打电话");
		await("end");
		assertEquals(Arrays.asList("understander", "end null"), events);
		assertEquals(events, handled);
		// The understanding for the call sentence must name this service.
		assertEquals("cn.gardario.call", new JSONObject(events.understanding).getString("service"));
	}

	/** Every callback, in order, as "name argument". */
	private static class Events extends ArrayList<String> implements OralRecognizerListener,
			cn.gardario.asr.fix.basic.USCRecognizerListener, USCMixSpeechUnderstanderListener,
			USCSpeechUnderstanderBasicListener, USCSpeechUnderstanderResultListener {
		/**
		 * fixResults keeps the latest list from onResult or onFixResult, and understanding keeps
		 * the latest string result.
		 */
		List<String> fixResults;
		String understanding;

		/**
		 * Overloads ArrayList.indexOf(Object). A String argument selects this version, which
		 * matches by prefix instead of by equality.
		 */
		int indexOf(String prefix) {
			for (int i = 0; i < size(); i++) {
				if (get(i).startsWith(prefix)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Counts exact matches only, unlike indexOf.
		 */
		int count(String event) {
			int n = 0;
			for (String e : this) {
				n += e.equals(event) ? 1 : 0;
			}
			return n;
		}

		int volumes() {
			int max = 0;
			for (String e : this) {
				// substring(7) skips the 7 characters of "volume ". The result is 0 when no volume
				// was reported.
				max = e.startsWith("volume ") ? Math.max(max, Integer.parseInt(e.substring(7))) : max;
			}
			return max;
		}

		private static String code(USCError error) {
			// A null error is recorded as "null", so "end null" means the engine ended without
			// error.
			return error == null ? "null" : String.valueOf(error.code);
		}

		@Override public void onRecordingStart() { add("recordingStart"); }
		@Override public void onSpeechStart() { add("speechStart"); }
		@Override public void onUpdateVolume(int volume) { add("volume " + volume); }
		@Override public void onVADTimeout() { add("vadTimeout"); }
		@Override public void onRecordingStop() { add("recordingStop"); }
		@Override public void onResult(String result, boolean isLast) { add("result " + result + " " + isLast); }
		@Override public void onError(USCError error) { add("error " + code(error)); }
		@Override public void onFinish() { add("finish"); }
		@Override public void onRecognizerStart() { add("recognizerStart"); }
		/**
		 * This overload comes from the offline listener and records the confidence rather than the
		 * text.
		 */
		@Override public void onResult(List<String> results, float confidence) { fixResults = results; add("result " + confidence); }
		@Override public void onEnd(USCError error) { add("end " + code(error)); }
		@Override public void onUploadUserData(USCError error) { add("upload " + code(error)); }
		@Override public void onFixResult(List<String> results, float confidence) { fixResults = results; add("fixResult " + confidence); }
		@Override public void onRecordingDataStart() { add("recordingDataStart"); }
		@Override public void onNetResult(String result, boolean isLast) { add("netResult " + result + " " + isLast); }
		@Override public void onNetEnd(USCError error) { add("netEnd " + code(error)); }
		@Override public void onFixEnd(USCError error) { add("fixEnd " + code(error)); }
		@Override public void onCancel() { add("cancel"); }
		@Override public void onUnderstanderResult(USCUnderstanderResult result) { understanding = result.getStringResult(); add("understander"); }
		@Override public void onRecognizerResult(String result, boolean isLast) { add("recognizerResult " + result + " " + isLast); }
	}
}
