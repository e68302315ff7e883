/*
 * Checks AsyncTaskRunner with a callback that records each result delivered to the main thread and
 * can be held on a latch, so a test can catch a task while it runs. A test starts a task and waits
 * on started, which shows that doInBackground has begun on another thread. It then opens gate and
 * pumps the main looper until the expected number of results has arrived. The last test swaps in
 * new latches between runs to check that a replaced or cancelled task never posts.
 */
package cn.gardario.asr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskRunnerTest {

	/**
	 * Results in arrival order; the last test compares the whole list, so any extra or missing
	 * post fails it.
	 */
	private final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());
	/**
	 * Both latches are reassigned on the test thread and read on the background thread, so they
	 * are volatile rather than final.
	 */
	private volatile CountDownLatch started = new CountDownLatch(1);
	private volatile CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Set by doInBackground so the first test can show the work did not run on the main looper's
	 * thread.
	 */
	private volatile Thread background;

	/** Returns its first argument ("none" without one); the argument "wait" holds it until the gate opens. */
	private final AsyncTaskRunner runner = new AsyncTaskRunner(new TaskCallback() {
		@Override
		public Object doInBackground(Object... arguments) {
			background = Thread.currentThread();
			started.countDown();
			// Only the argument "wait" blocks; the five-second bound keeps a gate that is never
			// opened from hanging the background thread.
			if (arguments.length > 0 && "wait".equals(arguments[0])) {
				try {
					gate.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// With no arguments the result is "none", which executeWithoutArgumentsRuns expects.
			return arguments.length > 0 ? arguments[0] : "none";
		}

		@Override
		public void onPostExecute(Object result) {
			// Fails if a result is delivered on any thread other than the main looper's.
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			posted.add(result);
		}
	});

	private void idleUntilPosted(int count) throws InterruptedException {
		// Polls up to 500 times with a 10 ms sleep, about five seconds, because the background
		// thread finishes at an unknown moment; the assert then also rejects extra results.
		for (int i = 0; i < 500 && posted.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, posted.size());
	}

	@Test
	public void runsInTheBackgroundAndPostsOnTheMainThreadThenIsDone() throws Exception {
		runner.setArguments("wait");
		runner.execute();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), background);
		// The task is still parked on gate here, so the runner must not report done.
		assertFalse(runner.isDone());
		gate.countDown();
		idleUntilPosted(1);
		assertEquals("wait", posted.get(0));
		assertTrue(runner.isDone());
	}

	@Test
	public void executeWithoutArgumentsRuns() throws Exception {
		runner.execute();
		idleUntilPosted(1);
		assertEquals("none", posted.get(0));
	}

	@Test
	public void executeOrCancelWhileRunningDropsTheRunningTaskWithoutACrash() throws Exception {
		runner.setArguments("wait");
		runner.execute();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		runner.setArguments("second");
		// A second execute while the first task still waits on gate; only "second" is expected in
		// posted, so the waiting task's result never arrives.
		runner.execute();
		gate.countDown();
		idleUntilPosted(1);

		// Fresh latches, because both earlier ones are already counted down.
		started = new CountDownLatch(1);
		gate = new CountDownLatch(1);
		runner.setArguments("wait");
		runner.execute();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// Cancelled while blocked: the final list of "second" and "third" shows the released
		// "wait" result is dropped.
		runner.cancel();
		gate.countDown();
		runner.setArguments("third");
		runner.execute();
		idleUntilPosted(2);
		assertEquals(Arrays.<Object>asList("second", "third"), posted);
	}
}
