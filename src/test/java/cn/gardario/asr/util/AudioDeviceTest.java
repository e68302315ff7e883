/*
 * Runs three helpers against Robolectric shadows with the test application as context. AudioPlayer
 * plays a small file whose length comes from the shadow player's media info, and the main looper
 * clock is advanced past that length to trigger completion. BluetoothScoHelper is tried before and
 * after the shadow Bluetooth adapter reports a connected headset profile, and the AudioManager's
 * SCO flag is read after each step. PermissionHelper is checked before and after the shadow
 * application grants the permission.
 */
package cn.gardario.asr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playback, Bluetooth SCO routing and the permission check. */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceTest {

	private Application context = RuntimeEnvironment.getApplication();

	@Test
	public void playsAFileAndReportsCompletion() throws Exception {
		File file = new File(context.getCacheDir(), "tone.wav");
		FileOutputStream out = new FileOutputStream(file);
		// 64 zero bytes are enough, since the shadow player takes its duration from the provider
		// below and not from the file's contents.
		out.write(new byte[64]);
		out.close();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Every data source reports a 100 ms duration and no preparation delay, so
				// playback completes within the 200 ms idled below.
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		final AtomicInteger completions = new AtomicInteger();
		AudioPlayer player = new AudioPlayer(context);
		player.setPath(file.getPath());
		player.setCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				completions.incrementAndGet();
			}
		});
		player.play();
		assertTrue(player.isPlaying());
		// Advances the main looper clock by 200 ms, past the 100 ms duration, so the completion
		// listener runs exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(1, completions.get());
		assertFalse(player.isPlaying());
	}

	@Test
	public void scoStartsOnlyWithAHeadsetConnected() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// With no headset profile connected, starting SCO must return false and leave the audio
		// manager's SCO flag off.
		assertFalse(BluetoothScoHelper.startBluetoothSco(context));
		assertFalse(audioManager.isBluetoothScoOn());

		shadowOf(BluetoothAdapter.getDefaultAdapter())
				.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		assertTrue(BluetoothScoHelper.startBluetoothSco(context));
		assertTrue(audioManager.isBluetoothScoOn());
		// Stopping must turn the SCO flag back off.
		BluetoothScoHelper.stopBluetoothSco(context);
		assertFalse(audioManager.isBluetoothScoOn());
	}

	@Test
	public void permissionCheckFollowsTheGrant() {
		// The test application does not hold the permission until it is granted below.
		assertFalse(PermissionHelper.testPermission(context, PermissionHelper.INTERNET_PERMISSION));
		shadowOf(context).grantPermissions("android.permission.INTERNET");
		assertTrue(PermissionHelper.testPermission(context, PermissionHelper.INTERNET_PERMISSION));
	}
}
