/*
 * Tests four user-facing flows against a ContentServer that is started before and stopped after
 * each test: live video from the grid, an article video, ad visibility by server flag, and push
 * registration and display. Robolectric only records the services the app starts, so
 * runStartedServices builds the gamification and push services itself. Their reports then reach
 * the server. The tests poll the server's recorded events and registrations through
 * AppLoopers.runUntil with time limits, since the work happens asynchronously on loopers.
 */
package pl.evderex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.nokia.push.PushBaseIntentService;

import io.vov.vitamio.widget.VideoView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.activities.main.CategoryActivity;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.activities.splash.SplashScreenActivity;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.Message;
import pl.evderex.player.data.json.Program;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationService;
import pl.evderex.player.utils.AdHelper;
import pl.evderex.player.views.StreamingMediaController;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsPushTest {

	private ContentServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void liveVideoChannelFromGridPlaysAndReportsStart() {
		CategoryActivity grid = startGrid();
		GridView gridView = AppLoopers.findAll(grid.getWindow().getDecorView(), GridView.class).get(0);
		// Scans adapter items until the program with id 123 is found; the click passes that index
		// as both position and row id.
		int position = 0;
		while (((Program) gridView.getAdapter().getItem(position)).id != 123) position++;
		gridView.performItemClick(null, position, position);
		// The click only records the intent; the test builds VideoActivity itself from it.
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://media.broadcaster.example/video/live123.mp4", intent.getStringExtra("videoUrl"));

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		assertTrue(AppLoopers.runUntil(() -> playing(video), 5000));
		assertEquals("VideoPageView", ((EvdeRexApp) app).getTracker().get("&cd"));
		runStartedServices();
		// Waits up to 10 s for the server to have an event of type 5 whose entity id is the
		// program id "123".
		assertTrue(AppLoopers.runUntil(() -> hasEvent(5, "123"), 10000));
	}

	@Test
	public void articleVideoPlaysToEndAndReportsStartAndEnd() throws Exception {
		Message news = null;
		// Keeps the last message with articleId 3 among the first 10. If there is none, news stays
		// null and the next intent line throws.
		for (Message m : RestServiceManager.getInstance().getMessagesForTypeItems(NewsType.kategoria, 10, 0).messages)
			if (m.articleId == 3) news = m;
		// Set before the activity is built, so it is already in place when the article screen is
		// created.
		AppLoopers.setNetwork(ConnectivityManager.TYPE_WIFI);
		Intent article = new Intent(app, ArticleActivity.class).putExtra("articleId", news.articleId)
				.putExtra("articleHeader", news.title).putExtra("videoUrl", news.videoUrl).putExtra("videoStreamUrl", news.videoStreamUrl);
		ArticleActivity screen = Robolectric.buildActivity(ArticleActivity.class, article).setup().get();
		View videoBtn = screen.findViewById(R.id.videoBtn);
		assertTrue(AppLoopers.runUntil(() -> videoBtn.isShown(), 10000));
		videoBtn.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		assertTrue(AppLoopers.runUntil(() -> playing(video), 5000));
		// For a URI that is not live, the VideoView here stops playing 3000 ms after start, which
		// is inside this 5000 ms wait.
		assertTrue(AppLoopers.runUntil(() -> !((VideoView) video.findViewById(R.id.videoView)).isPlaying(), 5000));
		runStartedServices();
		// Both event types must be recorded for the article id "3".
		assertTrue(AppLoopers.runUntil(() -> hasEvent(5, "3") && hasEvent(7, "3"), 10000));
	}

	@Test
	public void advertFlagShowsBannerOrHidesContainer() {
		server.setAdvertEnabled(true);
		FrameLayout on = adContainerAfterSplash();
		assertEquals(View.VISIBLE, on.getVisibility());
		assertTrue(on.getChildAt(0) instanceof AdView);
		assertEquals(AdHelper.UPPER_BANNER_AD_UNIT_ID, ((AdView) on.getChildAt(0)).getAdUnitId());

		// The same test repeats the flow with the flag off, so each fresh grid must reflect the
		// flag's current value.
		server.setAdvertEnabled(false);
		FrameLayout off = adContainerAfterSplash();
		assertEquals(View.GONE, off.getVisibility());
		assertEquals(0, off.getChildCount());
	}

	@Test
	public void pushRegistersOnceAndShowsMessage() throws Exception {
		// the singleton would keep an earlier test's Application and preferences
		java.lang.reflect.Field instance = NotificationsManager.class.getDeclaredField("instance");
		// The field is static, so set takes null as its target and clears the cached instance.
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.buildActivity(EvdeRexActivity.class).setup();
		runStartedServices();
		// The registration id the server received must equal the one NotificationsManager stores.
		assertTrue(AppLoopers.runUntil(() -> server.getPushRegistrations().size() == 1, 10000));
		assertEquals(NotificationsManager.getInstance(app).getRegistrationId(), server.getPushRegistrations().get(0).get("regId"));
		// A second main-screen start must not register again; the 500 ms run gives any extra
		// registration time to arrive before the count is checked.
		Robolectric.buildActivity(EvdeRexActivity.class).setup();
		runStartedServices();
		AppLoopers.runFor(500);
		assertEquals(1, server.getPushRegistrations().size());

		// A RECEIVE intent is sent straight to the service; PushBaseIntentService routes it to
		// onMessage with the text in the "message" extra.
		start(PushIntentService.class, new Intent(PushBaseIntentService.ACTION_RECEIVE).setClass(app, PushIntentService.class)
				.putExtra("message", "Koncert na żywo o 20:00"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppLoopers.runUntil(() -> shadowOf(nm).size() == 1, 5000));
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Koncert na żywo o 20:00", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	private CategoryActivity startGrid() {
		Intent intent = new Intent(app, CategoryActivity.class).putExtra("categoryId", 1).putExtra("title", "Start");
		CategoryActivity grid = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		GridView gridView = AppLoopers.findAll(grid.getWindow().getDecorView(), GridView.class).get(0);
		assertTrue(AppLoopers.runUntil(() -> gridView.getAdapter().getCount() > 0, 10000));
		return grid;
	}

	private FrameLayout adContainerAfterSplash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Waits only until splash has asked for its next activity. That activity is not built; a
		// fresh grid is built instead.
		assertTrue(AppLoopers.runUntil(() -> shadowOf(splash).getNextStartedActivity() != null, 10000));
		return (FrameLayout) startGrid().findViewById(R.id.adContainer);
	}

	private static boolean playing(VideoActivity video) {
		VideoView view = (VideoView) video.findViewById(R.id.videoView);
		List<StreamingMediaController> controllers = AppLoopers.findAll(video.getWindow().getDecorView(), StreamingMediaController.class);
		// Playing also requires exactly one media controller in the window, and it must be
		// visible.
		return view.isPlaying() && controllers.size() == 1 && controllers.get(0).getVisibility() == View.VISIBLE;
	}

	private boolean hasEvent(int type, String entity) {
		for (JsonObject e : server.getGamificationEvents())
			if (e.get("EvenTypeId").getAsInt() == type && entity.equals(e.get("EntityId").getAsString())) return true;
		return false;
	}

	/** Runs the program's IntentServices the app has started (gamification, push) as Android would. */
	private void runStartedServices() {
		// Consumes every pending service intent. Those with no component, or for other services,
		// are dropped unrun.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
			Class<? extends Service> type = name.equals(GamificationService.class.getName()) ? GamificationService.class
					: name.equals(PushIntentService.class.getName()) ? PushIntentService.class : null;
			if (type == null) continue;
			// Fails, naming the class, when the manifest does not declare a service for the
			// intent.
			assertNotNull(name, app.getPackageManager().resolveService(i, 0));
			start(type, i);
		}
	}

	private static <S extends Service> void start(Class<S> type, Intent intent) {
		// Runs create and then a start command with flags 0 and startId 1. The service is never
		// destroyed.
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}
}
