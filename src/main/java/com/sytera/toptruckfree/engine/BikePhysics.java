package com.sytera.toptruckfree.engine;

import android.content.Context;
import android.util.Xml;

import com.sytera.sound.Sound;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.LevelXMLIndex;
import com.sytera.toptruckfree.Settings;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.ChainShape;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.joints.WheelJoint;
import org.jbox2d.dynamics.joints.WheelJointDef;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The game world on JBox2D: the current level's ground, items and finish, and the truck. Physics is in metres with y
 * up; sprites are in a layer of the scene, y down, PTM pixels a metre at a 480 px screen height. The layers are the
 * scene's first children, so everything the game attaches later lies in front. The view follows the truck by moving
 * the layer; the background moves at a third of its speed.
 * <p>
 * A level file (assets, see LevelXMLIndex) holds, in metres: &lt;level start finish crowdb1 crowdb2 crowdb3 crowdMax
 * crowdRate&gt;, one &lt;ground&gt; per stretch of ground ("x,y x,y ..."), then items &lt;car|hut|ice|good|bad x
 * [y]&gt; standing on the ground at x (pickups float y above it, or over a gap above the edge before it).
 */
public class BikePhysics implements ContactListener {

	/** Pixels a metre, and one physics step. */
	private static final float PTM = 32f, STEP = 1f / 60f;
	/** Wheel speed (rad/s) and torque, lean torque, and the impulse in one step that crushes an item or cheers. */
	private static final float SPEED = 18f, TORQUE = 20f, LEAN = 80f, CRUSH = 1.2f, BIG = 9f;
	/** Item tags, their regions (the crushed look adds " crushed"), crowd change and half sizes in metres. */
	private static final String[] TAGS = { "car", "hut", "ice", "good", "bad" };
	private static final String[] REGIONS = { "car", "hut", "ice", "pickup good", "pickup bad" };
	private static final float[] CROWD = { 25, 20, 15, 15, -20 };
	private static final float[][] HALF = { { 1.5f, 0.55f }, { 1.25f, 1.25f }, { 0.6f, 0.6f }, { 0.5f, 0.5f },
			{ 0.5f, 0.5f } };

	private static class Item {
		int type;
		Body body;
		Sprite whole, crushed;
		/** Impulse the truck gave it in the last step (pickups: touched). */
		float hit;
		boolean done;
	}

	private final Entity back = new Entity(), layer = new Entity();
	private final int screenWidth, screenHeight;
	private final float scale, sensitivity;
	private final Context context;
	private final TextureManager levelTextures, backGroundTextures, commonTexture, truckTextures;
	private Sound sound;

	private World world;
	/** Chassis, back wheel, front wheel. */
	private final Body[] truck = new Body[3];
	private final Sprite[] truckSprites = new Sprite[3];
	private final WheelJoint[] motors = new WheelJoint[2];
	private final ArrayList<Item> items = new ArrayList<Item>();
	private final ArrayList<float[]> grounds = new ArrayList<float[]>();
	private float startX, finishX, bottom, viewX, panStep, lean;

	public BikePhysics(Scene scene, int screenWidth, int screenHeight, Context context, TextureManager levelTextures,
			TextureManager backGroundTextures, TextureManager unused, TextureManager commonTexture, float sensitivity,
			Sound sound, String truckString, TextureManager truckTextures) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.context = context;
		this.levelTextures = levelTextures;
		this.backGroundTextures = backGroundTextures;
		this.commonTexture = commonTexture;
		this.sensitivity = sensitivity;
		this.sound = sound;
		this.truckTextures = truckTextures;
		scale = screenHeight / 480f;
		layer.setScale(scale);
		scene.attachChild(back);
		scene.attachChild(layer);
		build(truckString);
	}

	/** Builds Settings.currentLevel of Settings.currentLevelPack from its start with the truck truckString names. */
	private void build(String truckString) {
		layer.detachChildren();
		back.detachChildren();
		items.clear();
		grounds.clear();
		ArrayList<float[]> specs = new ArrayList<float[]>();
		try {
			InputStream in = context.getAssets().open(
					LevelXMLIndex.getLevelFile(Settings.currentLevelPack, Settings.currentLevel));
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = p.getName();
				if (tag.equals("level")) {
					startX = attr(p, "start", 0);
					finishX = attr(p, "finish", 0);
					Settings.crowdb1 = attr(p, "crowdb1", 0);
					Settings.crowdb2 = attr(p, "crowdb2", 0);
					Settings.crowdb3 = attr(p, "crowdb3", 0);
					Settings.crowdMax = attr(p, "crowdMax", 100);
					Settings.crowdRate = attr(p, "crowdRate", 0);
				} else if (tag.equals("ground")) {
					String[] v = p.nextText().trim().split("[\\s,]+");
					float[] g = new float[v.length];
					for (int i = 0; i < v.length; i++) {
						g[i] = Float.parseFloat(v[i]);
					}
					grounds.add(g);
				}
				for (int t = 0; t < TAGS.length; t++) {
					if (TAGS[t].equals(tag)) {
						specs.add(new float[] { t, attr(p, "x", 0), attr(p, "y", 1) });
					}
				}
			}
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("Bad level " + Settings.currentLevelPack + "_" + Settings.currentLevel, e);
		}
		Settings.crowdCurrent = 0;
		lean = 0;
		world = new World(new Vec2(0, -10f));
		world.setAllowSleep(false);
		world.setContactListener(this);

		TextureRegion r = backGroundTextures.getTextureRegion("back");
		float w = r.getWidth() * screenHeight / (float) r.getHeight();
		for (float x = 0; x < (finishX + 40) * PTM * scale / 3 + screenWidth; x += w) {
			back.attachChild(new Sprite(x, 0, w, screenHeight, r));
		}

		// the ground: a chain for each stretch, a strip sprite along each piece
		Body ground = body(0, 0, false, null);
		r = levelTextures.getTextureRegion("ground");
		bottom = Float.MAX_VALUE;
		for (float[] g : grounds) {
			Vec2[] v = new Vec2[g.length / 2];
			for (int i = 0; i < v.length; i++) {
				v[i] = new Vec2(g[2 * i], g[2 * i + 1]);
				bottom = Math.min(bottom, v[i].y - 10);
				if (i > 0) {
					float dx = v[i].x - v[i - 1].x, dy = v[i].y - v[i - 1].y;
					Sprite s = new Sprite(PTM * v[i - 1].x, -PTM * v[i - 1].y, PTM * (float) Math.hypot(dx, dy),
							r.getHeight(), r);
					s.setRotationCenter(0, 0);
					s.setRotation((float) -Math.toDegrees(Math.atan2(dy, dx)));
					layer.attachChild(s);
				}
			}
			ChainShape chain = new ChainShape();
			chain.createChain(v, v.length);
			fixture(ground, chain, 0, 0.9f, false);
		}
		r = levelTextures.getTextureRegion("scenery");
		for (float x = startX + 12; x < finishX; x += 30) {
			layer.attachChild(new Sprite(PTM * x - r.getWidth() / 2f, -PTM * groundAt(x) - r.getHeight(), r));
		}
		r = commonTexture.getTextureRegion("finish flag");
		layer.attachChild(new Sprite(PTM * finishX - r.getWidth() / 2f, -PTM * groundAt(finishX) - r.getHeight(), r));

		for (float[] s : specs) {
			Item it = new Item();
			int t = it.type = (int) s[0];
			float hw = HALF[t][0], hh = HALF[t][1], gy = groundAt(s[1]), y = t > 2 ? groundAt(s[1], true) + s[2] : gy + hh;
			it.body = body(s[1], y, false, it);
			Shape shape;
			if (t > 2) {
				shape = new CircleShape();
				shape.m_radius = hw;
			} else {
				// cars slope at the ends, huts and ice are boxes
				float top = t == 0 ? hw * 0.7f : hw;
				PolygonShape box = new PolygonShape();
				box.set(new Vec2[] { new Vec2(-hw, -hh), new Vec2(hw, -hh), new Vec2(top, hh), new Vec2(-top, hh) }, 4);
				shape = box;
				r = commonTexture.getTextureRegion(REGIONS[t] + " crushed");
				it.crushed = new Sprite(PTM * s[1] - r.getWidth() / 2f, -PTM * gy - r.getHeight(), r);
				it.crushed.setVisible(false);
				layer.attachChild(it.crushed);
			}
			fixture(it.body, shape, 0, 0.8f, t > 2);
			it.whole = sprite(commonTexture.getTextureRegion(REGIONS[t]), s[1], y);
			items.add(it);
		}

		// the truck: a chassis with a cab, and two wheels on sprung axles with motors
		int n = Integer.parseInt(truckString);
		float y = groundAt(startX) + 1.25f;
		Body c = truck[0] = body(startX, y, true, this);
		PolygonShape box = new PolygonShape();
		box.setAsBox(1.6f, 0.4f);
		fixture(c, box, 1, 0.5f, false);
		box.setAsBox(0.7f, 0.3f, new Vec2(-0.4f, 0.65f), 0);
		fixture(c, box, 1, 0.5f, false);
		truckSprites[0] = sprite(truckTextures.getTextureRegion("truck" + n), startX, y);
		CircleShape wheel = new CircleShape();
		wheel.m_radius = 0.6f;
		for (int i = 1; i < 3; i++) {
			float x = startX + (i == 1 ? -1.1f : 1.1f);
			truck[i] = body(x, y - 0.6f, true, this);
			fixture(truck[i], wheel, 1, 1, false);
			WheelJointDef d = new WheelJointDef();
			d.initialize(c, truck[i], truck[i].getPosition(), new Vec2(0, 1));
			d.frequencyHz = 4;
			d.dampingRatio = 0.7f;
			d.maxMotorTorque = TORQUE;
			motors[i - 1] = (WheelJoint) world.createJoint(d);
			truckSprites[i] = sprite(truckTextures.getTextureRegion("wheel" + n), x, y - 0.6f);
		}
	}

	private static float attr(XmlPullParser p, String name, float value) {
		String s = p.getAttributeValue(null, name);
		return s == null ? value : Float.parseFloat(s);
	}

	private Body body(float x, float y, boolean dynamic, Object data) {
		BodyDef d = new BodyDef();
		d.type = dynamic ? BodyType.DYNAMIC : BodyType.STATIC;
		d.position.set(x, y);
		d.userData = data;
		return world.createBody(d);
	}

	private static void fixture(Body b, Shape s, float density, float friction, boolean sensor) {
		FixtureDef d = new FixtureDef();
		d.shape = s;
		d.density = density;
		d.friction = friction;
		d.isSensor = sensor;
		b.createFixture(d);
	}

	/** A sprite of the layer centred on (x, y) in metres. */
	private Sprite sprite(TextureRegion r, float x, float y) {
		Sprite s = new Sprite(PTM * x - r.getWidth() / 2f, -PTM * y - r.getHeight() / 2f, r);
		layer.attachChild(s);
		return s;
	}

	/** The ground's height at x; over a gap the lowest ground. */
	private float groundAt(float x) {
		return groundAt(x, false);
	}

	/** The ground's height at x; over a gap the lowest ground, or with jump the edge before it, where trucks jump from. */
	private float groundAt(float x, boolean jump) {
		float edgeX = -Float.MAX_VALUE, edge = bottom + 10;
		for (float[] g : grounds) {
			for (int i = 0; i + 3 < g.length; i += 2) {
				if (g[i] <= x && x <= g[i + 2] && g[i] < g[i + 2]) {
					return g[i + 1] + (g[i + 3] - g[i + 1]) * (x - g[i]) / (g[i + 2] - g[i]);
				}
				if (jump && g[i] < g[i + 2] && edgeX < g[i + 2] && g[i + 2] < x) {
					edgeX = g[i + 2];
					edge = g[i + 3];
				}
			}
		}
		return edge;
	}

	/** One physics step of 1/60 s, then the crushes and pickups it brought. */
	public void update(float secondsElapsed) {
		truck[0].applyTorque(-lean * LEAN);
		world.step(STEP, 8, 3);
		for (Item it : items) {
			if (!it.done && it.hit > (it.type > 2 ? 0 : CRUSH)) {
				it.done = true;
				boolean big = it.hit > BIG;
				it.whole.setVisible(false);
				if (it.type > 2) {
					sound.playSound(it.type == 3 ? sound.pickup : sound.pickupbad);
				} else {
					it.crushed.setVisible(true);
					it.body.getFixtureList().setSensor(true);
					int[] crush = { sound.crush, sound.crush2, sound.hutcrush, sound.hutcrush2, sound.icecrush,
							sound.icecrush2 };
					sound.playSound(crush[it.type * 2 + (big ? 1 : 0)]);
				}
				Settings.crowdCurrent = Math.max(0, Math.min(Settings.crowdMax, Settings.crowdCurrent
						+ CROWD[it.type] * (big ? 1.5f : 1)));
			}
			it.hit = 0;
		}
	}

	/** -1 reverse, 0 coast, 1 drive. */
	public void setControls(int direction) {
		for (WheelJoint j : motors) {
			j.enableMotor(direction != 0);
			j.setMotorSpeed(-direction * SPEED);
		}
		if (direction > 0) {
			sound.playSound(sound.rev);
		}
	}

	/** -1 to 1: turns the truck back (anticlockwise) or forward, from a quarter to three quarters as hard as sensitivity
	 * goes from 0 to 1. */
	public void setLeanValue(float lean) {
		this.lean = lean * (0.25f + sensitivity / 2);
	}

	public boolean isBikeFinished() {
		return truck[0].getPosition().x >= finishX;
	}

	/** On its roof and nearly still, or fallen out of the level. */
	public boolean getBikeHasDied() {
		Body c = truck[0];
		return c.getPosition().y < bottom || Math.cos(c.getAngle()) < -0.5 && c.getLinearVelocity().length() < 1;
	}

	public void stopBike() {
		for (int i = 0; i < 3; i++) {
			truck[i].setLinearVelocity(new Vec2());
			truck[i].setAngularVelocity(0);
		}
		setControls(0);
	}

	/** Puts the view at the finish, for panLevel to bring back to the truck in 75 steps. */
	public void resetPan() {
		viewX = finishX;
		panStep = (finishX - truck[0].getPosition().x) / 75;
		view(viewX, groundAt(viewX));
	}

	/** Moves the view a step toward the truck; false once it is there. */
	public boolean panLevel() {
		viewX -= panStep;
		if (viewX <= truck[0].getPosition().x) {
			updateGraphics();
			return false;
		}
		view(viewX, groundAt(viewX));
		return true;
	}

	/** The truck's sprites follow its bodies, and the view follows the truck. */
	public void updateGraphics() {
		for (int i = 0; i < 3; i++) {
			Vec2 p = truck[i].getPosition();
			Sprite s = truckSprites[i];
			s.setPosition(PTM * p.x - s.getWidth() / 2, -PTM * p.y - s.getHeight() / 2);
			s.setRotation((float) -Math.toDegrees(truck[i].getAngle()));
		}
		view(truck[0].getPosition().x, truck[0].getPosition().y);
	}

	/** Puts the point (x, y) a third across and a little below the middle of the screen. */
	private void view(float x, float y) {
		float ox = screenWidth * 0.35f - PTM * scale * x;
		layer.setPosition(ox, screenHeight * 0.6f + PTM * scale * y);
		back.setPosition(ox / 3, 0);
	}

	public void resetLevel(String truckString) {
		build(truckString);
	}

	public void loadNewLevel(Sound sound, String truckString) {
		this.sound = sound;
		build(truckString);
	}

	public void beginContact(Contact contact) {
		Item it = item(contact);
		if (it != null && it.type > 2) {
			it.hit = 1;
		}
	}

	public void endContact(Contact contact) {
	}

	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	/** Adds up the truck's push on an item; update acts on it after the step, when the world is unlocked. */
	public void postSolve(Contact contact, ContactImpulse impulse) {
		Item it = item(contact);
		if (it != null) {
			for (int i = 0; i < impulse.count; i++) {
				it.hit += impulse.normalImpulses[i];
			}
		}
	}

	/** The item in a contact between it and the truck, or null. */
	private Item item(Contact contact) {
		Object a = contact.getFixtureA().getBody().getUserData(), b = contact.getFixtureB().getBody().getUserData();
		Object other = a == this ? b : b == this ? a : null;
		return other instanceof Item ? (Item) other : null;
	}
}
