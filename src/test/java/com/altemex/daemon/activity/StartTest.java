/*
 * Runs the start-up flow against a local stub server. The splash fades on a real thread and posts
 * work to the main looper, so every wait both sleeps in real time and advances that looper. The
 * first run must reach the guide and store the fetched hot words. A run where the first-run flag
 * is already set must reach the main screen, and pressing back during the fade must start nothing.
 */
package com.altemex.daemon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.altemex.daemon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash fades, fetches the hot words, then opens the guide or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// The server is started before any splash is built, so the hot-word request made at
		// start-up gets an answer.
		StubServer.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastButtonOpensMain() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = awaitNextActivity(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Waits at most 200 rounds of 50 ms each for the hot words to be stored.
		for (int i = 0; i < 200 && !prefs.contains("shared_hot_spurs_key"); i++) {
			idle();
		}
		// Strips quotes and brackets from the stored list. For example, ["a","b"] becomes a,b,
		// which splits into 2 words, while this test requires at least 5.
		String words = prefs.getString("shared_hot_spurs_key", "").replaceAll("[\"\\[\\]]", "");
		assertTrue(words, words.split(",").length >= 5);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(prefs.getBoolean("shared_firist_init", false));
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll);
		// The disabled dot marks the current page. Clicking the third dot moves that mark from dot
		// 0 to dot 2.
		assertFalse(dots.getChildAt(0).isEnabled());
		dots.getChildAt(2).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());
		pager.findViewById(R.id.button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunsOpenMain() throws Exception {
		// The write uses commit, not apply, so it is on disk before the splash reads the flag.
		prefs.edit().putBoolean("shared_firist_init", true).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
	}

	@Test
	public void backDuringTheFadeOpensNothing() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// 70 rounds of 50 ms take about 3.5 s, which covers the whole fade.
		for (int i = 0; i < 70; i++) { // the fade takes 2.6 s
			idle();
		}
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	/** Lets the splash's fade thread run in real time, the main looper along with it. */
	private static Intent awaitNextActivity(Activity activity) throws InterruptedException {
		// After the 10 s deadline the method returns null, and the caller then fails at
		// getComponent().
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle();
		}
		return next;
	}

	private static void idle() throws InterruptedException {
		// The sleep gives the background thread real time to run. idleFor then advances the paused
		// main looper's clock by the same 50 ms, so delayed messages that have come due are run.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}
}
