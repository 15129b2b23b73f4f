// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: one accelerometer reading.
package org.anddev.andengine.sensor.accelerometer;

public class AccelerometerData {

	private final float mX;

	public AccelerometerData(final float[] pValues) {
		mX = pValues[0];
	}

	public float getX() {
		return mX;
	}
}
