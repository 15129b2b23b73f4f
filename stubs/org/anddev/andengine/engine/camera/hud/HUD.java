// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: a scene laid over the camera, which
// is asked about touches first.
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
