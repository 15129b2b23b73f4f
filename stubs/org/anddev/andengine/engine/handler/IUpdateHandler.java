// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: the engine's update callback.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
