// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves. An entity keeps its place, scale,
// rotation, colour, visibility, parent and children; nothing is drawn. Each frame it runs its update handlers, then
// its children. Local and scene coordinates follow the parent chain.
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;

import java.util.ArrayList;

public class Entity implements IUpdateHandler {

	private float mX, mY;
	private float mScaleX = 1, mScaleY = 1;
	protected float mScaleCenterX, mScaleCenterY;
	private float mRotation;
	protected float mRotationCenterX, mRotationCenterY;
	private float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private boolean mVisible = true;
	private Entity mParent;
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public void setScale(final float pScale) {
		setScale(pScale, pScale);
	}

	public void setScale(final float pScaleX, final float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	public float getRotation() {
		return mRotation;
	}

	/**
	 * Rotation is in degrees, as toParent and fromParent show by passing it through
	 * Math.toRadians.
	 */
	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		setColor(pRed, pGreen, pBlue, mAlpha);
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public Entity getParent() {
		return mParent;
	}

	public void attachChild(final Entity pEntity) {
		if (pEntity.mParent != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		mChildren.add(pEntity);
		pEntity.mParent = this;
	}

	public boolean detachChild(final Entity pEntity) {
		if (pEntity != null && mChildren.remove(pEntity)) {
			pEntity.mParent = null;
			return true;
		}
		return false;
	}

	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	public void detachChildren() {
		for (Entity child : mChildren) {
			child.mParent = null;
		}
		mChildren.clear();
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public Entity getChild(final int pIndex) {
		return mChildren.get(pIndex);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public final void onUpdate(final float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	/** Handlers and children may be added or removed while a frame runs, so both lists are copied first. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			handler.onUpdate(pSecondsElapsed);
		}
		for (Entity child : new ArrayList<Entity>(mChildren)) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Empty in this stub, so nothing is restored; AndEngine's Entity.reset() puts the position
	 * back to the one it was made with, sets scale, rotation, colour and visibility back to their
	 * defaults and resets its children.
	 */
	public void reset() {
	}

	/** Local to parent: scale about the scale centre, rotate about the rotation centre, then move by x and y. */
	private float[] toParent(final float pX, final float pY) {
		float x = (pX - mScaleCenterX) * mScaleX + mScaleCenterX - mRotationCenterX;
		float y = (pY - mScaleCenterY) * mScaleY + mScaleCenterY - mRotationCenterY;
		final double angle = Math.toRadians(mRotation);
		final float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		return new float[] { x * cos - y * sin + mRotationCenterX + mX, x * sin + y * cos + mRotationCenterY + mY };
	}

	private float[] fromParent(final float pX, final float pY) {
		final float x = pX - mX - mRotationCenterX, y = pY - mY - mRotationCenterY;
		final double angle = Math.toRadians(-mRotation);
		final float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		final float rx = x * cos - y * sin + mRotationCenterX, ry = x * sin + y * cos + mRotationCenterY;
		return new float[] { (rx - mScaleCenterX) / mScaleX + mScaleCenterX, (ry - mScaleCenterY) / mScaleY + mScaleCenterY };
	}

	/**
	 * Returns a new array on each call; AndEngine's Entity fills and returns one shared array, so
	 * a caller there must copy the result before the next conversion.
	 */
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float[] parentCoordinates = toParent(pX, pY);
		return mParent == null ? parentCoordinates : mParent.convertLocalToSceneCoordinates(parentCoordinates[0], parentCoordinates[1]);
	}

	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] parentCoordinates = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		return fromParent(parentCoordinates[0], parentCoordinates[1]);
	}
}
