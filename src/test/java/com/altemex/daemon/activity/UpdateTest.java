package com.altemex.daemon.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.altemex.daemon.R;
import com.altemex.daemon.service.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily update check: a newer version is offered; now downloads and installs it, later waits a day.
 * The update server holds the version of type 2 only, so an offer also tells that the request named its type.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The download needs mounted external storage to write the package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = app.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
	}

	/** Opens the main screen and lets it run for up to tries times 20 ms, until the update dialog shows. */
	private Dialog startMain(int tries) throws InterruptedException {
		// Remembers the dialog already showing, so one left over from an earlier start is not
		// taken as new.
		Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		// tries of 20 ms each: 750 gives 15 s, 150 gives 3 s. Returns null if no new update dialog
		// shows in that time.
		for (int i = 0; i < tries; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != before && dialog instanceof UpdateDialog && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalledNow() throws Exception {
		Dialog dialog = startMain(750);
		assertNotNull(dialog);
		dialog.findViewById(R.id.tv_now).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(app.getString(R.string.string_new_update_toast), ShadowToast.getTextOfLatestToast());
		// Other services may have been started first; they are skipped until the download service
		// appears.
		Intent download = shadowOf(app).getNextStartedService();
		while (!DownLoadService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService();
		}
		// A started service is not run by Robolectric, so the test builds it from the captured
		// intent.
		Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
		Intent install = null;
		for (int i = 0; i < 750 && install == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		FileInputStream apk = new FileInputStream(new File(install.getData().getPath()));
		// An APK is a zip archive, and zip files begin with "PK".
		assertEquals('P', apk.read());
		assertEquals('K', apk.read());
		apk.close();
	}

	@Test
	public void laterWaitsADay() throws Exception {
		startMain(750).findViewById(R.id.tv_after).performClick();
		long asked = prefs.getLong("shares_up_time", 0);
		// "shares_up_time" holds when the user was last asked; tapping later stamps it with the
		// current time.
		assertTrue(System.currentTimeMillis() - asked < 5000);
		assertEquals(null, startMain(150)); // asked today: no request, so a short wait
		// Moving the stamp back one day makes the check due again.
		prefs.edit().putLong("shares_up_time", asked - DAY).commit();
		assertNotNull(startMain(750));
	}

	@Test
	public void aDownloadWhoseInstallerCannotOpenSaysItIsDoneThenStops() throws Exception {
		shadowOf(app).checkActivities(true); // nothing here opens the package: starting the installer throws
		Intent download = new Intent(app, DownLoadService.class).setAction(DownLoadService.UPDATE_APK_ACTION)
				.putExtra("app_download_url", "http://update-server.example:8080/update/apk/altemex_daemon-1.1.apk");
		DownLoadService service = Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1).get();
		// Waits up to 15 s for the service to post something to the main looper.
		for (int i = 0; i < 750 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200); // the error follows the success at once; both are queued before the looper runs
		shadowOf(Looper.getMainLooper()).idle();
		// The success message still shows although the installer cannot start, and the service
		// then stops itself.
		assertEquals("下载成功，准备安装", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
