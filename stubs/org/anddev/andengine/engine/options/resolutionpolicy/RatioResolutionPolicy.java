// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: the surface would keep this aspect
// ratio; nothing is rendered here, so it holds nothing.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
