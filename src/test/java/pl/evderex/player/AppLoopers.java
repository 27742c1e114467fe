package pl.evderex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.evderex.player.data.SharedAppData;

/** Runs the main looper with its clock while the app's background threads (tasks, HTTP) do their work. */
public final class AppLoopers {

	private AppLoopers() {
	}

	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the loopers until the condition holds, at most the given time; returns whether it holds. */
	public static boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			runFor(50);
		}
		return true;
	}

	/** Makes the given connection type (ConnectivityManager.TYPE_*) the active network. */
	public static void setNetwork(int type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/**
	 * Taps the play button of a list row on mobile data that the settings don't allow, then returns whether
	 * the row, drawn again, shows as playing.
	 */
	public static boolean refusedRowShowsPlaying(ListView list, int position) {
		SharedAppData.getInstance(list.getContext()).saveIs3gPlayEnabled(false);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		list.getAdapter().getView(position, null, list).findViewById(R.id.playToggleBtn).performClick();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		return ((ToggleButton) list.getAdapter().getView(position, null, list).findViewById(R.id.playToggleBtn)).isChecked();
	}

	/** Whether a shown text view of the screen contains the text. */
	public static boolean shows(Activity a, String text) {
		return findAll(a.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(t -> t.getText().toString().contains(text) && t.isShown());
	}

	public static <T extends View> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) found.addAll(findAll(group.getChildAt(i), type));
		}
		return found;
	}
}
