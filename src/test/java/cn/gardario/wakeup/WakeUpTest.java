/*
 * Checks both wake-up recognizers, each test first calling Microphone.say with a phrase and then
 * starting a recognizer. Events is itself the listener and turns each callback into a string such
 * as "result 小白同学 0.0", so a whole run can be compared as a list. loaded() gives the pro
 * recognizer two words, runs initModel and then loadModel on a worker thread, and waits for
 * initDone before any start. The basic recognizer instead reads a JSGF grammar file from the
 * wakeup folder of the files directory. The last test covers a model that cannot be loaded.
 */
package cn.gardario.wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.gardario.common.USCError;
import cn.gardario.wakeup.pro.WakeUpRecognizer;
import cn.gardario.wakeup.pro.WakeUpRecognizerListener;

import org.junit.Test;
import cn.gardario.asr.Microphone;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final Context context = RuntimeEnvironment.getApplication();
	private final Events events = new Events();

	private void await(String event) throws InterruptedException {
		// Up to 1500 rounds of idling with a 10 ms sleep, about fifteen seconds; the assert
		// message lists the events seen so far.
		for (int i = 0; i < 1500 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(event + " in " + events, events.contains(event));
	}

	/**
	 * A fixed 30 rounds, about 300 ms, for when there is no event to wait for but callbacks must
	 * get a chance to arrive.
	 */
	private void idle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Set up as USCUnderstanderService does: two words, then the model loaded on a worker thread. */
	private WakeUpRecognizer loaded() throws Exception {
		final WakeUpRecognizer wakeUp = new WakeUpRecognizer(context, "key");
		wakeUp.setListener(events);
		wakeUp.setCommandData(Arrays.asList("你好小白", "小白同学"));
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// loadModel runs only if initModel succeeded.
				if (wakeUp.initModel()) {
					wakeUp.loadModel();
				}
			}
		});
		worker.start();
		// join waits at most 15 seconds; the await below still requires initDone.
		worker.join(15000);
		await("initDone");
		return wakeUp;
	}

	@Test
	public void proWakesUpOnOneOfItsWordsOnly() throws Exception {
		WakeUpRecognizer wakeUp = loaded();
		Microphone.say("今天天气怎么样");
		wakeUp.start();
		await("start");
		// Gives a false wake-up time to show before stopping; the list must then hold no result.
		idle();
		wakeUp.stop();
		await("stop");
		assertEquals(Arrays.asList("initDone", "start", "stop"), events);

		events.clear();
		// The word sits inside longer speech; the run must end by itself with a single result and
		// then stop.
		Microphone.say("嗯小白同学在吗");
		wakeUp.start();
		await("stop");
		assertEquals(Arrays.asList("start", "result 小白同学 0.0", "stop"), events);
	}

	@Test
	public void updatedWordsWakeUpFromTheNextStart() throws Exception {
		WakeUpRecognizer wakeUp = loaded();
		// Returns 0 here; the new list takes over from the next start, so 你好小白 in the phrase no
		// longer wakes it.
		assertEquals(0, wakeUp.updateCommandData(Arrays.asList("芝麻开门")));
		Microphone.say("你好小白芝麻开门");
		wakeUp.start();
		await("stop");
		assertTrue(events.toString(), events.contains("result 芝麻开门 0.0"));
		assertFalse(events.toString(), events.contains("result 你好小白 0.0"));
	}

	@Test
	public void basicSpotsTheWordsOfTheWakeupModelInItsDirectory() throws Exception {
		File dir = new File(context.getFilesDir(), "wakeup");
		assertTrue(dir.mkdirs());
		FileOutputStream out = new FileOutputStream(new File(dir, "wakeup.dat"));
		// A JSGF grammar whose command rule holds the one word the basic recognizer should spot.
		out.write("#JSGF V1.0;\ngrammar wakeup;\npublic <wakeup> = <command>;\n<command>小白小白\n".getBytes(UTF8));
		out.close();
		cn.gardario.wakeup.basic.WakeUpRecognizer wakeUp = new cn.gardario.wakeup.basic.WakeUpRecognizer(context, "key");
		wakeUp.setListener(events);
		Microphone.say("小白小白");
		wakeUp.start();
		await("stop");
		assertEquals(Arrays.asList("start", "result 小白小白 0.0", "stop"), events);
	}

	@Test
	public void aModelThatCannotBeLoadedIsAnError() throws Exception {
		cn.gardario.wakeup.basic.WakeUpRecognizer basic = new cn.gardario.wakeup.basic.WakeUpRecognizer(context, "key");
		basic.setListener(events);
		// No wakeup folder is made in this test, so loading fails and the error event carries code
		// -63504.
		assertFalse(basic.loadModel());
		await("error -63504");

		events.clear();
		WakeUpRecognizer pro = new WakeUpRecognizer(context, "key");
		pro.setListener(events);
		// With no command data set, initModel still succeeds but loadModel fails with the same
		// code and no initDone.
		assertTrue(pro.initModel());
		assertFalse(pro.loadModel());
		await("error -63504");
		assertFalse(events.contains("initDone"));
	}

	/**
	 * Extends ArrayList so assertEquals can compare it directly with a list of expected strings;
	 * the word is trimmed before it is recorded.
	 */
	private static class Events extends ArrayList<String> implements WakeUpRecognizerListener {
		@Override
		public void onWakeUpResult(boolean isLast, String word, float score) {
			add("result " + word.trim() + " " + score);
		}

		@Override
		public void onWakeUpRecognizerStart() {
			add("start");
		}

		@Override
		public void onWakeUpRecognizerStop() {
			add("stop");
		}

		@Override
		public void onWakeUpError(USCError error) {
			add("error " + error.code);
		}

		@Override
		public void onWakeUpInitDone() {
			add("initDone");
		}
	}
}
