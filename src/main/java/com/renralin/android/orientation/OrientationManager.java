/*
 * Reads the accelerometer and the magnetic field sensor and turns each pair of readings into an
 * Orientation (SensorManager.getRotationMatrix then getOrientation), handed to the listener. In
 * axis mode 1 the axes are first remapped for a phone held upright with the camera looking ahead,
 * so the azimuth and pitch are those of the camera's viewing axis; any other mode keeps the device
 * axes (phone lying flat). startSensor registers once; stopSensor unregisters.
 */
package com.renralin.android.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

public class OrientationManager implements SensorEventListener {

	public interface OnOrientationChangedListener {
		void onOrientationChanged(Orientation orientation);
	}

	private SensorManager sensorManager;
	private OnOrientationChangedListener listener;
	private int axisMode;
	private boolean started = false;

	private float[] gravity, geomagnetic;
	private final float[] rotation = new float[9];
	private final float[] remapped = new float[9];
	private final float[] values = new float[3];

	public OrientationManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setAxisMode(int axisMode) {
		this.axisMode = axisMode;
	}

	public void setOnOrientationChangeListener(OnOrientationChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Registers for the accelerometer and the magnetic field; a second call while started does
	 * nothing, so the listener is never registered twice.
	 */
	public void startSensor(Context context) {
		if (started) {
			return;
		}
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
		started = true;
	}

	public void stopSensor() {
		sensorManager.unregisterListener(this);
		started = false;
		// Readings taken before the pause are stale once the sensors start again.
		gravity = null;
		geomagnetic = null;
	}

	/**
	 * The display rotation: Surface.ROTATION_0, _90, _180 or _270 (0 to 3).
	 */
	public static int getPhoneRotation(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		// An orientation needs one reading of each sensor; free fall gives no rotation matrix.
		if (gravity == null || geomagnetic == null
				|| !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			return;
		}
		if (axisMode == 1) {
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X,
					SensorManager.AXIS_Z, remapped);
			SensorManager.getOrientation(remapped, values);
		} else {
			SensorManager.getOrientation(rotation, values);
		}
		// getOrientation gives radians, the azimuth in -180..180 degrees; it becomes 0..360.
		float azimuth = (float) Math.toDegrees(values[0]);
		if (azimuth < 0) {
			azimuth += 360;
		}
		if (listener != null) {
			listener.onOrientationChanged(new Orientation(azimuth,
					(float) Math.toDegrees(values[1]), (float) Math.toDegrees(values[2])));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
