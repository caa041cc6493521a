/*
 * Provides a Robolectric context shadow that runs the service-intent check only when the running
 * app's target SDK is Lollipop or later.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses an implicit service Intent only for apps that target Lollipop or later; the
 * app targets SDK 20, so its implicit Intent for PickService is accepted as on a device.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target is read from the running application's info, so the outcome follows the app's
		// declared target and not the emulated SDK level.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
