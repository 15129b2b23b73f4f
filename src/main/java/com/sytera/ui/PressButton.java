package com.sytera.ui;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * A sprite button. Registered as a scene touch area, it darkens while held and calls onClick when
 * released over itself. setIsControlSelected shows that the d-pad has picked it.
 */
public abstract class PressButton extends Sprite {

	private final BaseGameActivity activity;
	private Rectangle frame;
	private boolean pressed = false;
	private boolean selected = false;

	public PressButton(float x, float y, TextureRegion region) {
		this(x, y, region, null);
	}

	/**
	 * activity: the screen whose update thread runs onClick, so that a click may change the scene.
	 */
	public PressButton(float x, float y, TextureRegion region, BaseGameActivity activity) {
		this(x, y, region, activity, false);
	}

	/**
	 * frame: the d-pad selection is shown as a white frame around the button instead of a tint.
	 */
	public PressButton(float x, float y, TextureRegion region, BaseGameActivity activity, boolean frame) {
		this(x, y, region, activity, frame, 1, 1, 1, 3);
	}

	/**
	 * red, green, blue (0 or 1) and thickness (pixels) of the selection frame.
	 */
	public PressButton(float x, float y, TextureRegion region, BaseGameActivity activity, boolean frame,
			int red, int green, int blue, int thickness) {
		super(x, y, region);
		this.activity = activity;
		if (frame) {
			this.frame = new Rectangle(-thickness, -thickness, getWidth() + 2 * thickness,
					getHeight() + 2 * thickness);
			this.frame.setColor(red, green, blue, 0.5f);
			this.frame.setVisible(false);
			attachChild(this.frame);
		}
	}

	public abstract void onClick();

	public void setIsControlSelected(boolean selected) {
		this.selected = selected;
		if (frame != null) {
			frame.setVisible(selected);
		}
		showState();
	}

	private void showState() {
		if (pressed) {
			setColor(0.6f, 0.6f, 0.6f);
		} else if (selected && frame == null) {
			setColor(1, 1, 0.5f);
		} else {
			setColor(1, 1, 1);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent event, float localX, float localY) {
		if (event.isActionDown()) {
			pressed = true;
		} else if (event.isActionUp() || event.getAction() == TouchEvent.ACTION_CANCEL) {
			boolean click = pressed && event.isActionUp() && contains(event.getX(), event.getY());
			pressed = false;
			if (click) {
				if (activity != null) {
					activity.runOnUpdateThread(new Runnable() {
						public void run() {
							onClick();
						}
					});
				} else {
					onClick();
				}
			}
		}
		showState();
		return true;
	}
}
