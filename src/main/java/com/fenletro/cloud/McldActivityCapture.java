/*
 * Opens the camera once the preview surface exists, streams frames to onPreviewFrame, and tries
 * each whole frame as a QR code. The first successful decode sets the result and finishes the
 * activity. surfaceDestroyed stops the preview and releases the camera, so the camera is held only
 * while the surface lives. If the camera cannot be opened, the activity finishes without setting a
 * result.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner: decodes the camera's preview frames until one holds a QR code, then returns
 * RESULT_OK with the code's text in the "result" extra.
 */
public class McldActivityCapture extends McldActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	Camera                   mCamera;
	/**
	 * One reader is reused for every frame.
	 */
	private QRCodeReader     mReader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_capture"));
		((SurfaceView)findViewById(MResource.getViewIdByName(this, "surfaceview_preview"))).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		}
		catch(Exception e)
		{
			MLog.e(mClassName, "camera: " + e);
			// Returns so that no parameters are read from a camera that failed to open.
			finish();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		// Continuous focus is set only where it is supported; otherwise the default mode stays.
		if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
		{
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if(mCamera != null)
		{
			// The callback is cleared before stop and release, so no frame is delivered for a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * A preview frame (NV21: its first width*height bytes are the luminance). A frame without a
	 * readable code is dropped and the next one is tried.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		try
		{
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		}
		catch(ReaderException e)
		{
		}
	}
}
