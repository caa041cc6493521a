/*
 * Base for Robolectric tests that drive the app's screens against a local CloudServer. Before each
 * test it builds a fresh server holding one account. After each test it stops the server and
 * drains the app's request threads and the main looper. Requests run on the agent's executor
 * threads and their replies come back through the paused main looper. Helpers therefore poll with
 * waitFor, which pumps the looper between checks, instead of asserting straight after a click.
 * View helpers find widgets by resource name, and signIn fills the sign-in form with the server's
 * address and returns the Intent that screen starts.
 */
package com.fenletro.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.pull.library.PullToRefreshGridView;
import com.fenletro.stubs.CloudServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in cloud server on 127.0.0.1 with one account ("alice" / "secret1") and
 * helps drive the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {
	protected CloudServer mServer;
	protected CloudServer.Account mAccount;

	@Before
	public void startServer() throws Exception {
		mServer = new CloudServer();
		// Tests that need pick requests to wait longer set this themselves before signing in, as
		// the device list alarm test does with 30000.
		mServer.pickWaitMs = 200;
		mAccount = mServer.addAccount("alice", "secret1");
	}

	/**
	 * Stops the server, then lets the replies of requests still under way (they fail now) reach
	 * this test's screens: what is left on the main looper would run in the next test. A reply
	 * may be between a thread and the looper at one look, so the agent must be quiet twice.
	 */
	@After
	public void stopServer() throws Exception {
		mServer.stop();
		// Reads the agent's private request executor by reflection; the cast requires that field
		// to hold a ThreadPoolExecutor.
		Field field = McldCallSendMsg.class.getDeclaredField("mExecutorService");
		field.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(app().mAgent.mMcldCallSendMsg);
		// A one-element array because the lambda cannot assign a local. Each look adds 1 when no
		// task runs, none is queued and the looper is idle, and resets to 0 otherwise. Looks of
		// quiet, busy, quiet, quiet give 1, 0, 1, 2, and the wait ends on the second quiet look in
		// a row.
		final int[] quiet = {0};
		waitFor(() -> {
			quiet[0] = requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] == 2;
		});
	}

	protected McldApp app() {
		return (McldApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done returns true (the agent answers from other threads). */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 60 seconds. Each pass first runs everything due on the main looper, then
		// checks done, so the check sees what the replies changed. The 10 ms sleep lets the
		// request threads post their replies.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Lets ms of main-looper time pass (the screens' own delays). */
	protected void later(long ms) {
		// Moves the paused looper's clock forward by ms, running the posts that fall due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist and any
		// first request has gone out.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Signs in through the sign-in screen and returns the screen it opened. */
	protected Intent signIn(String user, String pass) throws Exception {
		final McldActivitySignIn signIn = launch(McldActivitySignIn.class, new Intent());
		type(signIn, "edittext_user", user);
		type(signIn, "edittext_pass", pass);
		type(signIn, "edittext_server", mServer.address());
		// The count is taken before the click so that only a toast raised by this sign-in ends the
		// wait. On failure no screen is started, and the method returns null.
		int toasts = ShadowToast.shownToastCount();
		click(signIn, "button_signin");
		waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		// getNextStartedActivity removes the intent it returns, so a later peek on this screen
		// sees only newer starts.
		return shadowOf(signIn).getNextStartedActivity();
	}

	/** Waits for the screen that activity opens. */
	protected Intent next(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	protected View find(View parent, String id) {
		// Uses the application's resources, so it also works for views outside any activity, such
		// as grid cells and dialog content.
		return parent.findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName()));
	}

	protected String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	protected String text(View parent, String id) {
		return ((TextView) find(parent, id)).getText().toString();
	}

	protected boolean checked(Activity activity, String id) {
		return ((CheckBox) view(activity, id)).isChecked();
	}

	/** The grid of a device list or box screen. */
	protected GridView grid(Activity activity) {
		return ((PullToRefreshGridView) view(activity, "pull_refresh_grid")).getRefreshableView();
	}

	protected void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	/** Presses a button of the dialog; its listener runs from the main looper. */
	protected void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The click posts the listener and the dialog's dismissal to the main looper; idle runs
		// them before the caller checks their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String string(String name) {
		McldApp app = app();
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}
}
