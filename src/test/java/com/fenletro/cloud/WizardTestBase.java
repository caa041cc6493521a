package com.fenletro.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenletro.stubs.CloudServer;

import java.time.Duration;

import org.json.JSONObject;

/** Helpers of the add-device wizard tests. */
public abstract class WizardTestBase extends CloudTestBase {

	/** Waits for the screen that activity opens. */
	protected Intent next(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Lets ms of main-looper time pass (the screens' own delays). */
	protected void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** The device's Wi-Fi ("ra0") is enabled but not connected. */
	protected void wifiDown(CloudServer.Device device) throws Exception {
		JSONObject net = mServer.settings(device, "net");
		net.getJSONArray("networks").getJSONObject(1).put("use_wifi_status", "fail");
		device.settings.put("net", net);
	}
}
