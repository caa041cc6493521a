package com.fenletro.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenletro.stubs.CloudServer;

import java.util.concurrent.Callable;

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
		mServer.pickWaitMs = 200;
		mAccount = mServer.addAccount("alice", "secret1");
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	protected McldApp app() {
		return (McldApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done returns true (the agent answers from other threads). */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	protected void idleFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Signs in through the sign-in screen and returns the screen it opened. */
	protected Intent signIn(String user, String pass) throws Exception {
		final McldActivitySignIn signIn = launch(McldActivitySignIn.class, new Intent());
		type(signIn, "edittext_user", user);
		type(signIn, "edittext_pass", pass);
		type(signIn, "edittext_server", mServer.address());
		int toasts = ShadowToast.shownToastCount();
		click(signIn, "button_signin");
		waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		return shadowOf(signIn).getNextStartedActivity();
	}

	protected View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	protected void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	protected String string(String name) {
		McldApp app = app();
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}
}
