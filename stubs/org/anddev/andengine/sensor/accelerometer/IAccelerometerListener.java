// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: told of each accelerometer reading.
package org.anddev.andengine.sensor.accelerometer;

public interface IAccelerometerListener {
	void onAccelerometerChanged(AccelerometerData pAccelerometerData);
}
