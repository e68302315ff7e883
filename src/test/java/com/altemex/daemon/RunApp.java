/*
 * main stores the run length and screenshot path as system properties, because run() is called by
 * a test runner inside the Robolectric sandbox and takes no arguments. Runner makes run() the
 * single test method of RunApp, both in the outer runner and in the helper runner used inside the
 * sandbox. Failures come back through the RunNotifier and set the exit code. run() keeps one
 * current ActivityController and, on each 50 ms step, moves to the last activity the app started
 * in its own package. It then prints the view tree of the top activity's decor view and, if a path
 * was given, draws that view into a PNG.
 */
package com.altemex.daemon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.SandboxTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its user starts it, from its launcher activity, under Robolectric.
 * It does the host's part only: starts the stand-in server (which points the http proxy at
 * itself), launches the MAIN/LAUNCHER activity, opens each activity the app starts as the system
 * would, lets the main looper run, then prints the screen as a view tree and saves a screenshot.
 *
 * <pre>mvn -q test-compile exec:exec@run-app [-Dapp.seconds=6] [-Dapp.screenshot=target/screen.png]</pre>
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	public static void main(String[] args) throws Exception {
		// Defaults are six seconds and an empty screenshot path, which run() reads as no
		// screenshot.
		System.setProperty("app.seconds", args.length > 0 ? args[0] : "6");
		System.setProperty("app.screenshot", args.length > 1 ? args[1] : "");
		StubServer.start();
		// A one-element array so the anonymous listener can set the flag that main reads
		// afterwards.
		final boolean[] failed = new boolean[1];
		RunNotifier notifier = new RunNotifier();
		notifier.addListener(new RunListener() {
			@Override
			public void testFailure(Failure failure) {
				failed[0] = true;
				failure.getException().printStackTrace();
			}
		});
		new Runner().run(notifier);
		System.exit(failed[0] ? 1 : 0); // the app's request queues keep threads alive
	}

	/** Runs inside the Robolectric sandbox. */
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolves the launcher activity within the app's own package; the next line needs a
		// match.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		// NEW_TASK, as when an activity is started from outside any activity.
		launch.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<? extends Activity> current = open(launch);
		// app.seconds may be fractional: "1.5" gives 1500 ms.
		long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("app.seconds")) * 1000);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// The sleep gives background threads real time to work; idleFor then moves the looper
			// clock by the same 50 ms so timed messages become due.
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Intent next = null;
			// Drains every started intent, so none of them is opened on a later step.
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
				next = started; // the last one started is the one on top
			}
			// Only explicit intents into the app's own package are opened; all others are drained
			// and skipped.
			if (next != null && next.getComponent() != null
					&& app.getPackageName().equals(next.getComponent().getPackageName())) {
				ActivityController<? extends Activity> previous = current;
				// As when one activity starts another, the new one is set up before the old one is
				// paused and stopped, and the old one is destroyed only if it called finish.
				current = open(next);
				previous.pause().stop();
				if (previous.get().isFinishing()) {
					previous.destroy();
				}
			}
		}
		// Only the activity on top at the end is printed.
		View decor = current.get().getWindow().getDecorView();
		StringBuilder tree = new StringBuilder(current.get().getClass().getName()).append('\n');
		printTree(decor, "  ", tree);
		System.out.print(tree);
		String screenshot = System.getProperty("app.screenshot");
		if (screenshot.length() > 0) {
			// The bitmap has the decor view's laid-out size; GraphicsMode NATIVE makes draw()
			// render real pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File file = new File(screenshot).getAbsoluteFile();
			// Creates any missing folders on the path.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file);
		}
	}

	private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
		System.out.println("open " + intent.getComponent().getClassName());
		// Loads the class the intent names; asSubclass throws ClassCastException if it is not an
		// Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, as a launch would.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Appends one line per view: class name, id entry name or number, visibility, the text of a
	 * non-empty TextView and [left,top widthxheight], e.g. "  TextView #title "Hi" [0,16 200x40]";
	 * each level indents two more spaces.
	 */
	private static void printTree(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// An id with no resource entry falls back to its number.
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				out.append(" #").append(view.getId());
			}
		}
		if (view.getVisibility() != View.VISIBLE) {
			out.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
				.append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
		// Children of a GONE group are skipped; an invisible group is still walked.
		if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTree(group.getChildAt(i), indent + "  ", out);
			}
		}
	}

	/** Robolectric's runner with run() as its one method (it has no @Test). */
	public static class Runner extends RobolectricTestRunner {
		public Runner() throws InitializationError {
			super(RunApp.class);
		}

		/**
		 * The outer runner and the sandbox's helper runner each compute the method list, so both
		 * are overridden to return run(); the helper sees the class as loaded inside the sandbox.
		 */
		@Override
		protected List<FrameworkMethod> computeTestMethods() {
			return runMethod(getTestClass().getJavaClass());
		}

		@Override
		protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
				throws InitializationError {
			return new HelperTestRunner(bootstrappedTestClass) {
				@Override
				protected List<FrameworkMethod> computeTestMethods() {
					return runMethod(getTestClass().getJavaClass());
				}
			};
		}

		private static List<FrameworkMethod> runMethod(Class<?> cls) {
			try {
				// getMethod finds public methods only, so run must stay public and take no
				// arguments.
				return Collections.singletonList(new FrameworkMethod(cls.getMethod("run")));
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
