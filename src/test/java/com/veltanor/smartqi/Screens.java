/*
 * Helpers shared by the Robolectric tests: they start the stub server, poll the main looper until
 * a condition holds, and follow the screen an activity starts. login() chains them. It types the
 * credentials and clicks, then waits in next() for each started intent and builds that screen with
 * open(). Waiting in next() gives the app's background threads time to finish their HTTP calls
 * before the following screen is built.
 */
package com.veltanor.smartqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.Server;

/** What the tests share: the stand-in server, waiting on the app's own threads, and screen hops. */
final class Screens {

	/**
	 * Checked start-up failures become an AssertionError, so the test fails at once and callers
	 * declare no exceptions.
	 */
	static Server server() {
		try {
			return Server.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds, while the app's threads do their HTTP. */
	static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 20 seconds of wall-clock time, and the loop checks against it on every
		// round.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// The looper is idled before each check, so callbacks that the background threads
			// posted to the main thread run before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				// The 20 ms pause gives the app's own threads time to make progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// fail throws, so a caller only carries on once the condition has held.
		fail("timed out waiting for " + what);
	}

	/** Waits for the activity to start the next screen, checks its class and returns the intent. */
	static Intent next(Activity from, Class<? extends Activity> expected) {
		// A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
		// removes the intent it returns, so the intent must be captured in the same call that
		// tests it.
		Intent[] started = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/**
	 * Logs in as a new user would: ID and password on LoginActivity, then IntroActivity's login
	 * path (database install, version check, hospitals, colleagues, notices) to MainActivity,
	 * which is returned on screen.
	 */
	static MainActivity login(String id, String password) {
		// The returned server is not used; only starting it before the screens send requests
		// matters.
		server();
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.LoginIDEditText)).setText(id);
		((EditText) login.findViewById(R.id.LoginPWEditText)).setText(password);
		login.findViewById(R.id.LoginButton).performClick();
		IntroActivity intro = open(IntroActivity.class, next(login, IntroActivity.class));
		return open(MainActivity.class, next(intro, MainActivity.class));
	}

	/** Builds and shows the screen that an intent starts, as Android would. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible. The
		// idle then runs whatever those steps posted to the main looper.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
