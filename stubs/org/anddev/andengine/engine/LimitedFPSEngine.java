// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: an Engine whose frames come at most
// pFramesPerSecond times a second.
package org.anddev.andengine.engine;

import org.anddev.andengine.engine.options.EngineOptions;

public class LimitedFPSEngine extends Engine {

	private final long mFrameLengthMillis;

	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions);
		mFrameLengthMillis = 1000 / pFramesPerSecond;
	}

	@Override
	protected long getFrameLengthMillis() {
		return mFrameLengthMillis;
	}
}
