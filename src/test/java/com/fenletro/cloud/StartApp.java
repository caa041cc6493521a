/*
 * Runs the app's launcher activity under Robolectric against the server in mServer, with one more
 * device registered, and reports its first screen. start resolves the launch intent to the
 * activity class and runs setup, so the activity is created, started and resumed before print
 * walks its view tree. The same decor view is then drawn into a bitmap of its width and height and
 * saved as a PNG named after the activity.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts the stand-in cloud server, launches the app as the
 * launcher does, prints the texts its screen shows and writes a screenshot.
 */
public class StartApp extends CloudTestBase {

	@Test
	public void start() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		System.out.println("Stand-in cloud server: " + mServer.address() + " (account alice / secret1)");
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Skips an invisible or gone view together with its whole subtree; a TextView with empty text
	 * prints its hint in brackets instead, or "(null)" when it has no hint.
	 */
	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  [" + text.getClass().getSimpleName() + "] "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
