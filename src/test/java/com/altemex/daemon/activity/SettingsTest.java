/*
 * Exercises the settings screens under Robolectric, checking their effects through the
 * "shared_daemon" preferences, the intents they start and whether they finish. The toggle test
 * stores values with one activity instance and reads them back with a second one, so it depends on
 * each new instance loading its toggle state from those preferences. The web page test drives the
 * page-finished callback by hand, because the test WebView loads nothing, and then checks which
 * views are shown.
 */
package com.altemex.daemon.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altemex.daemon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, about, feedback and the web page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Opened again in every test so that it belongs to the application of the current test.
		prefs = app.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
	}

	/**
	 * Clicks the view with id row and returns the class name of the activity that the click
	 * started. Each call takes the oldest queued intent off the queue, so a click that starts
	 * nothing returns no intent and fails here with a NullPointerException.
	 */
	private String opens(Activity activity, int row) {
		activity.findViewById(row).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void switchesAreStoredAndShownAgain() {
		// Nothing has been stored on this first launch, so both toggles being checked shows that
		// they default to on.
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		ToggleButton bubble = (ToggleButton) set.findViewById(R.id.pop_toggle_switch);
		ToggleButton tts = (ToggleButton) set.findViewById(R.id.tts_toggle_switch);
		assertTrue(bubble.isChecked() && tts.isChecked());

		bubble.setChecked(false);
		tts.setChecked(false);
		// The listener runs inside setChecked, so the store is already done. Reading with a
		// default of true means only a stored false can pass.
		assertFalse(prefs.getBoolean("shared_widget_switch", true));
		assertFalse(prefs.getBoolean("shared_tts_switch", true));

		// A fresh instance has to show the stored false, so its state comes from the preferences
		// and not from the earlier views.
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
		bubble = (ToggleButton) set.findViewById(R.id.pop_toggle_switch);
		tts = (ToggleButton) set.findViewById(R.id.tts_toggle_switch);
		assertFalse(bubble.isChecked() || tts.isChecked());
		bubble.setChecked(true);
		tts.setChecked(true);
		// The default here is false, so only a stored true passes.
		assertTrue(prefs.getBoolean("shared_widget_switch", false));
		assertTrue(prefs.getBoolean("shared_tts_switch", false));
	}

	@Test
	public void rowsOpenTheirScreensAndAboutAndFeedbackOpenAndClose() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// All four rows are clicked on the same instance. Each opens() call takes only its own
		// intent off the queue.
		assertEquals(MyAlarmActivity.class.getName(), opens(set, R.id.re_alarm));
		assertEquals(WakeUpSettingActivity.class.getName(), opens(set, R.id.re_wakeup));
		assertEquals(AboutActivity.class.getName(), opens(set, R.id.re_about));
		assertEquals(RetroactionActivity.class.getName(), opens(set, R.id.re_retroaction));

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
		about.findViewById(R.id.ima_about_back).performClick();
		assertTrue(about.isFinishing());

		RetroactionActivity feedback = Robolectric.buildActivity(RetroactionActivity.class).setup().get();
		feedback.findViewById(R.id.ima_retro_back).performClick();
		assertTrue(feedback.isFinishing());

		// Back is checked last, after the row clicks, because a finishing activity would make
		// those clicks meaningless.
		set.findViewById(R.id.ima_set_back).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void theWebPageLoadsItsUrlThenShowsIt() {
		String url = "http://m.sm.cn/s?from=600000&q=天气";
		// The address to load arrives in the "url" extra.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_out);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The view stays hidden until the page has finished loading.
		assertEquals(View.GONE, web.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.fl_main_voice).getVisibility());
		page.findViewById(R.id.ima_web_back).performClick();
		assertTrue(page.isFinishing());

		// A place with no link opens an empty page.
		page = Robolectric.buildActivity(WebActivity.class).setup().get();
		// Without the extra, no load is ever requested.
		assertNull(shadowOf((WebView) page.findViewById(R.id.web_out)).getLastLoadedUrl());
	}
}
