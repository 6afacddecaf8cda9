/*
 * The live preview of the back camera, shown beneath the augmented views. The camera is opened
 * when the surface is created and released when it is destroyed. Without a camera (open throws,
 * or returns null when the phone has no back camera) the view simply stays empty.
 */
package com.renralin.android.ui;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renralin.android.orientation.OrientationManager;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.w("CameraView", "No camera", e);
			camera = null;
		}
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.w("CameraView", "No preview", e);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Starts the preview at the supported size nearest to the surface, turned to the display
	 * rotation (the back camera's image is upright in landscape).
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			Camera.Size best = sizes.get(0);
			for (Camera.Size size : sizes) {
				if (Math.abs(size.width * size.height - width * height)
						< Math.abs(best.width * best.height - width * height)) {
					best = size;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
			camera.setParameters(parameters);
		}
		camera.setDisplayOrientation(
				(450 - OrientationManager.getPhoneRotation(getContext()) * 90) % 360);
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
