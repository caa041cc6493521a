/*
 * Tests the QR scan path of the add-device wizard. The scan icon appears only when the device has
 * both a camera and autofocus. The capture screen decodes preview frames and returns the raw text
 * in the "result" extra. The wizard turns a recognised code into the serial field, and any other
 * text gives the invalid-code toast.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

public class McldActivityCaptureTest extends WizardTestBase {

	@Test
	public void scannedQrCodeFillsTheSerial() throws Exception {
		// Both camera and autofocus are needed before the scan icon shows, as the second test
		// confirms.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		McldActivityWizardAddDevSn sn = launch(McldActivityWizardAddDevSn.class, new Intent());
		assertEquals(View.VISIBLE, view(sn, "imageview_qrcode").getVisibility());
		click(sn, "imageview_qrcode");
		ShadowActivity.IntentForResult scan = shadowOf(sn).getNextStartedActivityForResult();
		assertEquals(McldActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

		McldActivityCapture capture = launch(McldActivityCapture.class, scan.intent);
		// The surface is made by the window system; under Robolectric the test makes it.
		ShadowSurfaceView surface = Shadow.extract(view(capture, "surfaceview_preview"));
		// Robolectric creates no surface, so the test calls surfaceCreated itself; this opens
		// mCamera and starts the preview.
		for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getFakeSurfaceHolder());
		Camera.Size size = capture.mCamera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame: width*height luma bytes followed by half as many chroma bytes. At
		// 640x480 that is 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-grey frame holds no code, so the screen must keep scanning and not finish.
		Arrays.fill(frame, (byte) 128);
		shadowOf(capture.mCamera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());

		BitMatrix code = new QRCodeWriter().encode("ID:1JFIEGABCDEF1 Password:abc123", BarcodeFormat.QR_CODE, size.width, size.height);
		// Only the luma plane is overwritten, with 0 for dark modules and 255 for light ones;
		// chroma stays at 128, which leaves the picture grey-scale.
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		shadowOf(capture.mCamera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		// The raw scanned text comes back whole, and parsing it is left to the wizard.
		assertEquals("ID:1JFIEGABCDEF1 Password:abc123", result.getStringExtra("result"));

		shadowOf(sn).receiveResult(scan.intent, Activity.RESULT_OK, result);
		// The wizard takes the serial after "ID:" and shows it in lower case.
		assertEquals("1jfiegabcdef1", text(sn, "edittext_sn"));
	}

	@Test
	public void scanNeedsAnAutofocusCameraAndAReadableCode() throws Exception {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		McldActivityWizardAddDevSn sn = launch(McldActivityWizardAddDevSn.class, new Intent());
		// A camera without autofocus hides the icon. Visibility is decided at launch, so the
		// screen is launched again after adding the feature.
		assertEquals(View.GONE, view(sn, "imageview_qrcode").getVisibility());
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		sn = launch(McldActivityWizardAddDevSn.class, new Intent());
		click(sn, "imageview_qrcode");
		Intent capture = shadowOf(sn).getNextStartedActivityForResult().intent;
		// A URL is readable but is not in the device code format, so the wizard only toasts and
		// leaves the serial empty.
		shadowOf(sn).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.com/"));
		assertEquals(string("mcs_invalid_qrcode"), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(sn, "edittext_sn"));
	}
}
