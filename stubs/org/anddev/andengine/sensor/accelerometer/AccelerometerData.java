// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: one accelerometer reading.
package org.anddev.andengine.sensor.accelerometer;

public class AccelerometerData {

	private final float mX, mY, mZ;

	public AccelerometerData(final float[] pValues) {
		mX = pValues[0];
		mY = pValues[1];
		mZ = pValues[2];
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public float getZ() {
		return mZ;
	}
}
