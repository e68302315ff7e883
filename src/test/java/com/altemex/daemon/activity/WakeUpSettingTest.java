/*
 * Tests the wake-up settings screen, the wake sound screen and the service's wake-up handling, all
 * of which read and write the "shared_daemon" preferences. setUp registers media info for the
 * default wake sound and records each MediaPlayer created, so tests can check which player plays
 * and which was released. The settings tests pull recorded service intents to see which action
 * each change sends. The last test drives the service directly, feeding a fake microphone and
 * calling startCommand again and again until the wake-up reacts.
 */
package com.altemex.daemon.activity;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altemex.daemon.R;
import com.altemex.daemon.service.USCUnderstanderService;

import cn.gardario.asr.Microphone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wake-up: its settings, its sound, and the service waking on the words said. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpSettingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created during a test, in creation order, so index 0 is the first player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = app.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
		// ShadowMediaPlayer needs media info registered for a data source before it can be used;
		// the default wake sound is given 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.wakeup_default),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	/**
	 * Removes the oldest recorded service start, checks that it targets the understanding service
	 * and returns its action.
	 */
	private String nextServiceAction() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(USCUnderstanderService.class.getName(), intent.getComponent().getClassName());
		return intent.getAction();
	}

	/**
	 * Validation happens on back: this sets the device word, presses back and checks the toast
	 * that was shown.
	 */
	private void back(WakeUpSettingActivity activity, String word, String toast) {
		((EditText) activity.findViewById(R.id.edit_wakeup_device)).setText(word);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchesStartAndStopWakeUpAndWordsAreCheckedThenSaved() {
		WakeUpSettingActivity activity = Robolectric.buildActivity(WakeUpSettingActivity.class).setup().get();
		assertEquals("小精灵", ((EditText) activity.findViewById(R.id.edit_wakeup_device)).getText().toString());
		((ToggleButton) activity.findViewById(R.id.wakeup_device_switch)).setChecked(true);
		assertEquals("action_start_wakeup", nextServiceAction());
		assertTrue(prefs.getBoolean("shared_wakeup_device_switch", false));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_wakeup_device).getVisibility());

		// A blank word, a non-Chinese word and a one-character word are each refused with their
		// own toast, and the screen stays open.
		back(activity, " ", app.getString(R.string.wakeup_device_commond_empty));
		back(activity, "hello", app.getString(R.string.wakeup_device_commond_unlegal));
		back(activity, "你", app.getString(R.string.wakeup_device_commond_length));
		assertFalse(activity.isFinishing());
		// No refused word sends anything to the service.
		assertEquals(null, shadowOf(app).getNextStartedService());

		((ToggleButton) activity.findViewById(R.id.wakeup_app_switch)).setChecked(true);
		assertTrue(prefs.getBoolean("shared_wakeupA_app_switch", false));
		((EditText) activity.findViewById(R.id.edit_wakeup_app)).setText("abc");
		// A valid device word is saved even though the app word in the same back press is refused,
		// and the screen stays open.
		back(activity, "一二三四五六七八九十", app.getString(R.string.wakeup_app_commond_unlegal));
		assertEquals("一二三四五六七八九十", prefs.getString("shared_wakeup_device_commond", null));
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.edit_wakeup_app)).setText("打开助手");
		// Once both words pass, back saves the app word, closes the screen and sends
		// action_set_commond among the service starts.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("打开助手", prefs.getString("shared_wakeup_app_commond", null));
		assertTrue(activity.isFinishing());
		List<String> actions = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			actions.add(intent.getAction());
		}
		assertTrue(actions.toString(), actions.contains("action_set_commond"));

		activity = Robolectric.buildActivity(WakeUpSettingActivity.class).setup().get();
		assertEquals("打开助手", ((EditText) activity.findViewById(R.id.edit_wakeup_app)).getText().toString());
		// Earlier starts are cleared, so the next pulls see only the actions sent by the switches.
		shadowOf(app).clearStartedServices();
		((ToggleButton) activity.findViewById(R.id.wakeup_device_switch)).setChecked(false);
		// With the app switch still on, turning the device switch off still sends start; stop is
		// sent only when both are off.
		assertEquals("action_start_wakeup", nextServiceAction());
		((ToggleButton) activity.findViewById(R.id.wakeup_app_switch)).setChecked(false);
		assertEquals("action_stop_wakeup", nextServiceAction());
		assertFalse(prefs.getBoolean("shared_wakeupA_app_switch", true));
	}

	@Test
	public void theWakeSoundIsChosenAndPlayed() {
		WakeUpSettingActivity settings = Robolectric.buildActivity(WakeUpSettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_edit_wakeup_ring).performClick();
		// The ring screen is opened for a result, and that result is handed back by hand further
		// on.
		Intent ring = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(WakeRingActivity.class.getName(), ring.getComponent().getClassName());

		ActivityController<WakeRingActivity> screen = Robolectric.buildActivity(WakeRingActivity.class, ring).setup();
		WakeRingActivity activity = screen.get();
		ListView list = (ListView) activity.findViewById(R.id.list_ring);
		// populateItems builds the row views, so performItemClick reaches the list's item
		// listener.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// The second tap creates a new player, so players.get(1) is the one expected to be
		// playing.
		shadowOf(list).performItemClick(0); // tapped again: the first player is let go
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(0, prefs.getInt("shared_music_position", -1));
		assertTrue(players.get(1).isPlaying());
		activity.findViewById(R.id.ima_back).performClick();
		assertTrue(activity.isFinishing());
		// Passes the ring screen's result to the settings screen, as the system would when it
		// closes.
		shadowOf(settings).receiveResult(ring, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		// Position 0 is shown under the app's default name, and 0 is the position saved in the
		// preferences.
		assertEquals(app.getString(R.string.app_default), ((TextView) settings.findViewById(R.id.edit_wakeup_ring)).getText().toString());
		screen.pause().stop().destroy();
		// Destroying the ring screen releases the player still playing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	/** The device's notification sounds. */
	public static class NotificationRows extends AlarmTest.MediaRows {

		@Override
		protected String[] tables() {
			// The audio table holds the columns the ring screen's query and these inserts use.
			return new String[] { "create table audio(_id integer primary key, volume text, title text, title_key text, is_notification integer, mime_type text)" };
		}
	}

	@Test
	public void theFirstNotificationSoundIsListedChosenShownAndPlayedForTheDeviceWord() {
		Robolectric.setupContentProvider(NotificationRows.class, MediaStore.AUTHORITY);
		List<Uri> sounds = new ArrayList<Uri>();
		for (String title : new String[] {"Ding", "Dong"}) {
			ContentValues sound = new ContentValues();
			sound.put("title", title);
			sound.put("title_key", title);
			sound.put("is_notification", 1);
			sound.put("mime_type", "audio/ogg");
			// Both sounds go to the internal audio URI; their returned URIs are kept in insert
			// order.
			sounds.add(app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound));
		}
		// Every data source gets 1000 ms, so any sound URI can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		WakeRingActivity activity = Robolectric.buildActivity(WakeRingActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_ring);
		// Three rows: the two inserted sounds plus one entry in front of them, so Ding is at
		// position 1.
		assertEquals(3, list.getCount());
		assertEquals("Ding", list.getItemAtPosition(1));
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		// List position 1 is ringtones index 0, and that ringtone plays once it is tapped.
		assertEquals("Ding", activity.ringtones.get(0).getTitle(activity));
		assertTrue(activity.ringtones.get(0).isPlaying());

		WakeUpSettingActivity settings = Robolectric.buildActivity(WakeUpSettingActivity.class).setup().get();
		assertEquals("Ding", ((TextView) settings.findViewById(R.id.edit_wakeup_ring)).getText().toString());
		// The service plays whatever position the ring screen saved; the newest player must play
		// the first inserted sound's URI.
		Robolectric.buildService(USCUnderstanderService.class).get().playWakeupSound(prefs.getInt("shared_music_position", 0));
		MediaPlayer woken = players.get(players.size() - 1);
		assertTrue(woken.isPlaying());
		assertEquals(DataSource.toDataSource(sounds.get(0).toString()), shadowOf(woken).getDataSource());
	}

	@Test
	public void theAppWordOpensMainAndTheDeviceWordOnALockedScreenPlaysTheSound() throws Exception {
		// Both wake-ups are switched on, and the device word is set to one that differs from the
		// app word.
		prefs.edit().putBoolean("shared_wakeupA_app_switch", true).putBoolean("shared_wakeup_device_switch", true)
				.putString("shared_wakeup_device_commond", "你好手机").commit();
		ServiceController<USCUnderstanderService> service = Robolectric.buildService(USCUnderstanderService.class,
				new Intent(app, USCUnderstanderService.class).setAction("action_start_wakeup")).create();

		// Asked again and again, as the monitor does every two seconds, until the model is loaded.
		Microphone.say("嗯小精灵");
		Intent opened = null;
		for (int i = 0; i < 1500 && opened == null; i++) {
			service.startCommand(0, i);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			opened = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// The app word only opens the main screen; no sound is played.
		assertTrue(players.isEmpty());

		// Restricted input mode is how the keyguard shadow reports a locked screen.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		Microphone.say("嗯你好手机");
		for (int i = 0; i < 1500 && players.isEmpty(); i++) {
			service.startCommand(0, i);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(players.get(0).isPlaying());
		// On a locked screen the device word plays the wake sound and opens no activity.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
