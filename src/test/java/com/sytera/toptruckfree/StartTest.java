/*
 * Finds the launcher activity through the package manager rather than by class name, starts it in
 * Robolectric with native graphics so the drawing is rendered, then checks the dump of visible
 * views for the play button's id and its text.
 */
package com.sytera.toptruckfree;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: the manifest's launcher activity on a landscape phone. It writes a screenshot to
 * target/start.png and prints the ids and texts of the visible views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsTheTitleScreen() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.sytera.toptruckfree");
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Takes the first matching activity; an empty list throws here, before anything starts.
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// One second on the main looper's clock lets work posted during setup run before the
		// screenshot.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out decor size; a zero width or height would make createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Relative to the working directory; the target directory must exist or the stream throws.
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + ", screenshot " + file.getAbsolutePath());
		StringBuilder views = new StringBuilder();
		describe(root, views);
		System.out.print(views);
		// The whole dump is the failure message, so a failure shows what was on screen.
		assertTrue(views.toString(), views.indexOf("playBtn") >= 0 && views.indexOf("Play") >= 0);
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not visible is skipped with all its children, even ones set visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		// Only views with an id or text are listed, one line each, as class, id entry name and
		// quoted text.
		if (!id.isEmpty() || view instanceof TextView) {
			out.append(view.getClass().getSimpleName()).append(' ').append(id);
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
