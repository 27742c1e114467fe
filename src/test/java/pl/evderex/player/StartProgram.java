/*
 * Launches the app the way Android would for its launcher icon and drives it until the main screen
 * has loaded. The launcher activity is resolved from the manifest and built in Robolectric. A loop
 * then runs the app's loopers in 200 ms slices and builds each activity the app asks to start,
 * until an EvdeRexActivity holds a grid with items. The ContentServer runs for the whole test and
 * is stopped in the finally block even when a step throws. Text and PNG output come only after the
 * loop, so they show the state in which the loop ended.
 */
package pl.evderex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.evderex.player.activities.main.EvdeRexActivity;
import standin.server.ContentServer;

/**
 * The start command (see README): starts the stand-in server, launches the manifest's launcher activity in
 * Robolectric, runs the loopers and background tasks, follows the activities the program starts until the
 * main screen shows its content, prints the text on the screen and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.startAsProxy();
		try {
			// Limiting the intent to the app's own package means only the app's own launcher
			// activity is resolved, not one from another installed package.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
			List<Activity> shown = new ArrayList<>();
			shown.add(launch(launcher.activityInfo.name, launch));
			EvdeRexActivity main = null;
			// The deadline is wall-clock time, not looper time, so a slow machine gets fewer 200
			// ms passes. If content never appears, the loop simply ends and output still runs,
			// possibly with main null.
			for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
				AppLoopers.runFor(200);
				// Drains every activity started since the last pass, so a chain such as splash
				// then main is followed within one pass. main keeps the last EvdeRexActivity
				// built.
				for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
					Activity started = launch(next.getComponent().getClassName(), next);
					shown.add(started);
					if (started instanceof EvdeRexActivity) main = (EvdeRexActivity) started;
				}
				if (main != null && hasGridContent(main)) {
					// After content appears, one more second of looper time runs before the loop
					// exits.
					AppLoopers.runFor(1000);
					break;
				}
			}
			for (Activity activity : shown) {
				System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
				// Finished activities print only their name line; their views are skipped.
				if (!activity.isFinishing()) printTexts(activity.getWindow().getDecorView(), "  ");
			}
			if (main != null) {
				writePng(main, "target/main-screen.png");
				DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
				// Passing false opens the drawer without animation, so the short looper run that
				// follows is enough before reading and drawing it.
				drawer.openDrawer(GravityCompat.START, false);
				AppLoopers.runFor(200);
				System.out.println("== Drawer");
				// Prints only the drawer's second child, the panel opened above, not the main
				// content at index 0.
				printTexts(drawer.getChildAt(1), "  ");
				writePng(main, "target/main-screen-drawer.png");
			}
		} finally {
			server.stop();
		}
	}

	private static Activity launch(String className, Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
		// setup takes the activity through create, start, resume and visible, so it is laid out
		// when returned. A class that is not on the classpath throws ClassNotFoundException here.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * False when the window has no GridView, or when every GridView has no adapter or an empty
	 * one.
	 */
	private static boolean hasGridContent(Activity main) {
		return AppLoopers.findAll(main.getWindow().getDecorView(), android.widget.GridView.class).stream()
				.anyMatch(g -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
	}

	/**
	 * A view that is not VISIBLE hides its whole subtree. The indent is passed unchanged, so
	 * nested text prints flat.
	 */
	static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
		}
	}

	private static void writePng(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of 0, so an unlaid-out 0x0 decor gives a
		// 1x1 image instead of an exception.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target/ is missing, FileOutputStream
		// throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
