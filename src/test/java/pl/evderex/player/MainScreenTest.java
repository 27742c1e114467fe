/*
 * Robolectric tests for the main screen: the launcher entry, the start grid, the drawer's news,
 * service, category and settings screens, the toolbar menu and leaving the app. Before each test a
 * ContentServer is started as a proxy and the program's preference singletons are reset, so every
 * test starts like a fresh install. Helpers navigate and wait: pick changes screens through the
 * drawer, drawUntil draws frames while polling, and nextActivity and nextService take intents
 * queued on the application's shadow, discarding those of other classes. gridTitles and newsTitles
 * read the filled adapters that the assertions compare.
 */
package pl.evderex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nokia.push.PushBaseIntentService;

import pl.evderex.player.activities.about.AboutAppActivity;
import pl.evderex.player.activities.details.ChannelFragmentActivity;
import pl.evderex.player.activities.details.ProgramFragmentActivity;
import pl.evderex.player.activities.instructions.BlockAppActivity;
import pl.evderex.player.activities.instructions.InstructionsScreenActivity;
import pl.evderex.player.activities.login.LoginActivity;
import pl.evderex.player.activities.login.LogoutActivity;
import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.activities.main.CategoryActivity;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.activities.main.ServiceActivity;
import pl.evderex.player.activities.main.fragments.menu.NewsFragment;
import pl.evderex.player.activities.search.SearchActivity;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.adapters.ImageWithTitleGridAdapter;
import pl.evderex.player.data.LoginType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.SharedAppData;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.data.json.Message;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.service.GamificationService;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ContentServer server;
	/**
	 * The test application; the singletons, the network state and the started-intent queues are
	 * all reached through it.
	 */
	private Application app;

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
		app = RuntimeEnvironment.getApplication();
		// the program's preference singletons outlive a test's application: start each test as a fresh install
		SharedLoginData.getInstance(app).clearLoginData();
		// The first-run flag set here makes the first start show the instructions screen.
		SharedLoginData.getInstance(app).saveIsFirstRun(true);
		// Starting with 3G play off is what the settings test expects of the unchecked box.
		SharedAppData.getInstance(app).saveIs3gPlayEnabled(false);
		NotificationsManager.getInstance(app).clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherOpensMainScreenWithStartGridTopCategoryAndPushRegistration() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher activity is resolved from the manifest by its intent filter and built, and
		// it must start the main screen in turn.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();
		EvdeRexActivity main = Robolectric.buildActivity(EvdeRexActivity.class, nextActivity(EvdeRexActivity.class)).setup().get();
		assertEquals(Arrays.asList("Program Pierwszy", "Program Drugi", "Program Trzeci", "Jazz bez przerwy", "Studio wideo"),
				gridTitles(main));
		TextView top = (TextView) main.findViewById(R.id.topCategory);
		// The top category is filled in later from the server, with an icon at index 0 of the
		// compound drawables, the left side.
		assertTrue(AppLoopers.runUntil(() -> top.getText().toString().equals("Kraj"), 10000));
		assertNotNull(top.getCompoundDrawables()[0]);

		// Push registration is not run automatically: the queued service intent is run by hand,
		// and the server must receive NotificationsManager's registration id.
		Intent push = nextService(PushIntentService.class, PushBaseIntentService.ACTION_REGISTRATION);
		Robolectric.buildService(PushIntentService.class, push).create().get().onStartCommand(push, 0, 1);
		assertTrue(AppLoopers.runUntil(() -> !server.getPushRegistrations().isEmpty(), 10000));
		assertEquals(NotificationsManager.getInstance(app).getRegistrationId(), server.getPushRegistrations().get(0).get("regId"));
	}

	@Test
	public void startGridTapOpensProgrammeChannelOrVideoScreen() {
		EvdeRexActivity main = startMain();
		// Called only to wait until the grid is filled; the titles are not used.
		gridTitles(main);
		GridView grid = grid(main);
		// Positions follow the start grid: 0 is Program Pierwszy, 3 Jazz bez przerwy and 4 Studio
		// wideo.
		grid.performItemClick(null, 0, 0);
		Intent programme = nextActivity(ProgramFragmentActivity.class);
		assertEquals(1, programme.getIntExtra("serviceId", -1));
		assertEquals(NewsType.program, programme.getSerializableExtra("newsType"));
		assertNotNull(programme.getStringExtra("streamUrl"));
		grid.performItemClick(null, 3, 3);
		Intent channel = nextActivity(ChannelFragmentActivity.class);
		assertEquals(4, channel.getIntExtra("programId", -1));
		assertEquals("Jazz bez przerwy", channel.getStringExtra("title"));
		// Opening the video entry stops MusicService, then starts VideoActivity with video id 123.
		grid.performItemClick(null, 4, 4);
		nextService(MusicService.class, "pl.evderex.player.music.musicplayer.action.STOP");
		Intent video = nextActivity(VideoActivity.class);
		assertEquals(123, video.getIntExtra("videoId", -1));
		assertNotNull(video.getStringExtra("videoUrl"));
	}

	@Test
	public void newerVersionBlocksAppAndOpensStorePage() {
		// With a newest version of 2.0 the main screen finishes and starts the block screen, whose
		// first button opens the store page.
		server.setNewestVersion("2.0");
		EvdeRexActivity main = startMain();
		Intent block = nextActivity(BlockAppActivity.class);
		assertTrue(main.isFinishing());
		BlockAppActivity blocked = Robolectric.buildActivity(BlockAppActivity.class, block).setup().get();
		AppLoopers.findAll(blocked.getWindow().getDecorView(), Button.class).get(0).performClick();
		assertEquals(storePage(), shadowOf(blocked).getNextStartedActivity().getData());
	}

	@Test
	public void topNewsShowsRotatingHeaderLoadsNextPagesAndOpensArticle() {
		EvdeRexActivity main = startMain();
		pick(main, R.id.item2);
		ListView list = (ListView) main.findViewById(R.id.newsListView);
		// The top news list needs at least five messages before the header pager is compared.
		assertTrue(AppLoopers.runUntil(() -> newsTitles(list).size() >= 5, 10000));
		assertEquals("Kraj", main.getSupportActionBar().getTitle());
		ViewPager pager = (ViewPager) main.findViewById(R.id.newsPager);
		List<String> headlines = new ArrayList<>();
		for (TextView t : AppLoopers.findAll(pager, TextView.class)) headlines.add(t.getText().toString());
		// The pager shows the first five messages' titles, in list order.
		assertEquals(newsTitles(list).subList(0, 5), headlines);
		assertEquals(0, pager.getCurrentItem());
		// Each 7 s advance of the main looper's clock moves the header one page on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(2, pager.getCurrentItem());

		// Selecting the last row asks for the next page, which brings the list to seven messages.
		list.setSelection(list.getCount() - 1);
		assertTrue(AppLoopers.runUntil(() -> newsTitles(list).size() == 7, 10000));
		// List position 2 is title index 1 because newsTitles reads the wrapped adapter, past the
		// list's header row.
		list.performItemClick(null, 2, 2);
		Intent article = nextActivity(ArticleActivity.class);
		assertEquals(newsTitles(list).get(1), article.getStringExtra("articleHeader"));

		// left, its header rotates no more; opened again, the list starts from the first page and pages on
		List<String> all = newsTitles(list);
		pick(main, R.id.item3);
		// Once the screen is left, 14 s of idling must not move the header.
		int shown = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertEquals(shown, pager.getCurrentItem());
		pick(main, R.id.item2);
		ListView again = (ListView) main.findViewById(R.id.newsListView);
		assertTrue(AppLoopers.runUntil(() -> newsTitles(again).size() >= 5, 10000));
		// The reopened list starts from the first page, and paging to the end gives back the same
		// seven titles.
		assertEquals(all.subList(0, 5), newsTitles(again).subList(0, 5));
		again.setSelection(again.getCount() - 1);
		assertTrue(AppLoopers.runUntil(() -> newsTitles(again).equals(all), 10000));

		// a later page that fails to load leaves the listed news in view
		pick(main, R.id.item3);
		pick(main, R.id.item2);
		ListView third = (ListView) main.findViewById(R.id.newsListView);
		assertTrue(AppLoopers.runUntil(() -> newsTitles(third).size() >= 5, 10000));
		// With the server stopped the next page fails; after 1 s the empty view stays hidden and
		// the five loaded messages remain.
		server.stop();
		third.setSelection(third.getCount() - 1);
		AppLoopers.runFor(1000);
		View top = main.getSupportFragmentManager().findFragmentByTag("currentFrag").getView();
		assertEquals(View.GONE, top.findViewById(R.id.emptyView).getVisibility());
		assertEquals(5, newsTitles(third).size());
	}

	@Test
	public void servicesOpenServiceNewsList() throws Exception {
		EvdeRexActivity main = startMain();
		pick(main, R.id.item3);
		// The service grid lists four services; position 1, "Świat", opens ServiceActivity with
		// service id 11.
		assertEquals(Arrays.asList("Kraj", "Świat", "Kultura", "Sport"), gridTitles(main));
		grid(main).performItemClick(null, 1, 1);
		Intent open = nextActivity(ServiceActivity.class);
		assertEquals(11, open.getIntExtra("serviceId", -1));
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, open).setup().get();
		ListView list = (ListView) service.findViewById(R.id.newsListView);
		assertTrue(AppLoopers.runUntil(() -> newsTitles(list).size() == 3, 10000));
		assertEquals(Arrays.asList("Szczyt klimatyczny w Genewie", "Wybory w sąsiednim kraju", "Jazz z całej Europy"), newsTitles(list));
		assertEquals("Świat", service.getSupportActionBar().getTitle());
		// the empty second page ends the paging: the idle list asks for no further page
		java.lang.reflect.Field page = NewsFragment.class.getDeclaredField("page");
		// page is private in NewsFragment, so it is read by reflection; the wait ends once the
		// first page is counted.
		page.setAccessible(true);
		Fragment news = service.getSupportFragmentManager().getFragments().get(0);
		assertTrue(AppLoopers.runUntil(() -> {
			try {
				return page.getInt(news) >= 1;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 10000));
		// A further 2 s of idling must leave page at 1, as no request follows the empty second
		// page.
		AppLoopers.runFor(2000);
		assertEquals(1, page.getInt(news));
	}

	@Test
	public void recommendedLeavesOutArticlesThisDeviceOpened() {
		// The device id set here is the DeviceGuid the server must record with the event.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		EvdeRexActivity main = startMain();
		pick(main, R.id.item2);
		ListView top = (ListView) main.findViewById(R.id.newsListView);
		AppLoopers.runUntil(() -> newsTitles(top).size() >= 5, 10000);
		((ViewPager) main.findViewById(R.id.newsPager)).getChildAt(0).performClick();
		Intent article = nextActivity(ArticleActivity.class);
		assertEquals(1, article.getIntExtra("articleId", -1));
		Robolectric.buildActivity(ArticleActivity.class, article).setup();
		// Only GamificationService intents are run by hand; every other queued service intent is
		// discarded.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(GamificationService.class.getName())) {
				Robolectric.buildService(GamificationService.class, i).create().get().onStartCommand(i, 0, 1);
			}
		}
		// EvenTypeId 1 with DeviceGuid device-7 is the event the server must have recorded for
		// this device.
		assertTrue(AppLoopers.runUntil(() -> server.getGamificationEvents().stream()
				.anyMatch(e -> e.get("EvenTypeId").getAsInt() == 1 && "device-7".equals(e.get("DeviceGuid").getAsString())), 10000));
		pick(main, R.id.item4);
		ListView list = (ListView) main.findViewById(R.id.newsListView);
		assertTrue(AppLoopers.runUntil(() -> newsTitles(list).size() == 5, 10000));
		// None of the five recommended messages may be article 1.
		for (int i = 0; i < 5; i++) assertTrue(((Message) list.getAdapter().getItem(i)).articleId != 1);
	}

	@Test
	public void categoriesOpenCategoryGrid() {
		EvdeRexActivity main = startMain();
		pick(main, R.id.item8);
		ListView list = (ListView) main.findViewById(R.id.categoriesListView);
		// The categories list holds three entries; position 1 opens CategoryActivity with category
		// id 2.
		assertTrue(AppLoopers.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
		list.performItemClick(null, 1, 1);
		Intent open = nextActivity(CategoryActivity.class);
		assertEquals(2, open.getIntExtra("categoryId", -1));
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
		assertEquals(Arrays.asList("Program Pierwszy", "Reportaż i słowo", "Radio for Abroad"), gridTitles(category));
		assertEquals("Informacje i słowo", category.getSupportActionBar().getTitle());
	}

	@Test
	public void programmeMusicAndWordGrids() {
		EvdeRexActivity main = startMain();
		pick(main, R.id.item5);
		// Items 5, 6 and 7 each replace the grid; the titles are compared in order.
		assertEquals(Arrays.asList("Program Pierwszy", "Program Drugi", "Program Trzeci", "Studio wideo"), gridTitles(main));
		pick(main, R.id.item6);
		assertEquals(Arrays.asList("Jazz bez przerwy"), gridTitles(main));
		pick(main, R.id.item7);
		assertEquals(Arrays.asList("Reportaż i słowo", "Radio for Abroad"), gridTitles(main));
	}

	@Test
	public void settingsCheckboxDecidesPlayingOnMobileData() {
		EvdeRexActivity main = startMain();
		pick(main, R.id.item_settings);
		CheckBox box = (CheckBox) main.findViewById(R.id.connCheckBox);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// On mobile data, playing depends on the box: unchecked forbids it, checked allows it.
		AppLoopers.setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertFalse(box.isChecked());
		assertFalse(NetworkUtils.canPlay(main));
		box.performClick();
		assertTrue(NetworkUtils.canPlay(main));
		// Bluetooth is refused even with the box checked, Wi-Fi is allowed with it unchecked, and
		// no active network at all is refused.
		AppLoopers.setNetwork(ConnectivityManager.TYPE_BLUETOOTH);
		assertFalse(NetworkUtils.canPlay(main));
		box.performClick();
		AppLoopers.setNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(NetworkUtils.canPlay(main));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtils.canPlay(main));
	}

	@Test
	public void mainMenuSearchLoginAboutOpinion() {
		EvdeRexActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_search);
		nextActivity(SearchActivity.class);
		Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
		// Logged out, the login item reads "Zaloguj" and opens the login screen for favourites.
		assertEquals("Zaloguj", menu.findItem(R.id.action_login).getTitle());
		shadowOf(main).clickMenuItem(R.id.action_login);
		Intent login = nextActivity(LoginActivity.class);
		assertEquals(LoginType.Favourites, login.getSerializableExtra("loginType"));
		// The test saves user id 1 and delivers result code 3 itself; once handled, the item reads
		// "Wyloguj" and opens the logout screen.
		SharedLoginData.getInstance(app).saveUserId(1);
		shadowOf(main).receiveResult(login, 3, null);
		AppLoopers.runFor(100);
		assertEquals("Wyloguj", menu.findItem(R.id.action_login).getTitle());
		shadowOf(main).clickMenuItem(R.id.action_login);
		nextActivity(LogoutActivity.class);

		shadowOf(main).clickMenuItem(R.id.action_send_opinion);
		// Send opinion opens the same store page as the block screen.
		assertEquals(storePage(), shadowOf(main).getNextStartedActivity().getData());
		shadowOf(main).clickMenuItem(R.id.action_about);
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, nextActivity(AboutAppActivity.class)).setup().get();
		// The licences item shows a dialog fragment tagged "dialog".
		shadowOf(about).clickMenuItem(R.id.action_licenses);
		AppLoopers.runFor(100);
		DialogFragment licences = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(licences.getDialog().isShowing());
	}

	@Test
	public void backClosesDrawerThenAsksToExit() {
		EvdeRexActivity main = startMain();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		assertTrue(drawUntil(main, () -> drawer.isDrawerOpen(GravityCompat.START)));
		// The first back press only closes the open drawer; no exit dialog exists yet.
		main.onBackPressed();
		assertTrue(drawUntil(main, () -> !drawer.isDrawerOpen(GravityCompat.START)));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("exit"));
		// The second back press asks to exit; confirming stops MusicService and finishes the main
		// screen.
		main.onBackPressed();
		AppLoopers.runFor(100);
		DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit");
		((android.app.AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppLoopers.runFor(100);
		nextService(MusicService.class, "pl.evderex.player.music.musicplayer.action.STOP");
		assertTrue(main.isFinishing());
	}

	@Test
	public void instructionsShowOnFirstStartOnly() {
		startMain();
		InstructionsScreenActivity instructions = Robolectric
				.buildActivity(InstructionsScreenActivity.class, nextActivity(InstructionsScreenActivity.class)).setup().get();
		// The player label uses the feltmark.ttf font, read back from the typeface's shadow.
		assertEquals("feltmark.ttf", shadowOf(((TextView) instructions.findViewById(R.id.textPlayer)).getTypeface())
				.getFontDescription().getFamilyName());
		instructions.findViewById(R.id.background).performClick();
		assertTrue(instructions.isFinishing());
		// A second start in the same test must start no instructions screen within 1000 ms.
		startMain();
		assertNull(nextActivity(InstructionsScreenActivity.class, 1000));
	}

	@Test
	public void gridsShowEmptyViewWhenServerFails() {
		// The server is stopped before the screen starts, so every load fails: the empty view
		// shows and the grid stays empty.
		server.stop();
		EvdeRexActivity main = startMain();
		assertTrue(AppLoopers.runUntil(() -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE, 10000));
		assertEquals(0, grid(main).getAdapter().getCount());
	}

	private EvdeRexActivity startMain() {
		return Robolectric.buildActivity(EvdeRexActivity.class).setup().get();
	}

	/** Opens the drawer, taps an item and waits until its screen replaced the shown one. */
	private static void pick(EvdeRexActivity main, int itemId) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The shown fragment is kept so the wait can compare by identity: the pick is done only
		// when a different fragment holds the "currentFrag" tag.
		Fragment before = main.getSupportFragmentManager().findFragmentByTag("currentFrag");
		// Unlike the chart test, the drawer opens animated here, so drawUntil's draws move it.
		drawer.openDrawer(GravityCompat.START);
		assertTrue(drawUntil(main, () -> drawer.isDrawerOpen(GravityCompat.START)));
		main.findViewById(itemId).performClick();
		assertTrue(drawUntil(main, () -> main.getSupportFragmentManager().findFragmentByTag("currentFrag") != before));
	}

	/** Runs the loopers and draws the screen each turn, as the display does (the drawer slides on draws). */
	private static boolean drawUntil(Activity activity, BooleanSupplier condition) {
		View root = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's size, which needs the laid-out view of a set-up
		// activity, since createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		return AppLoopers.runUntil(() -> {
			root.draw(canvas);
			return condition.getAsBoolean();
		}, 5000);
	}

	private Intent nextActivity(Class<?> type) {
		// Waits up to 10 s and fails the test with the class name if none was started.
		Intent found = nextActivity(type, 10000);
		assertNotNull(type.getSimpleName() + " not started", found);
		return found;
	}

	/** The next started activity of the given class, skipping others, waiting at most the given time. */
	private Intent nextActivity(Class<?> type, long millis) {
		// A one-element array lets the lambda hand back the intent it found.
		Intent[] found = new Intent[1];
		AppLoopers.runUntil(() -> {
			// Intents of other classes taken from the queue are dropped, so a later search cannot
			// find them.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, millis);
		// null when no match arrived in time; the instructions test relies on that.
		return found[0];
	}

	private Intent nextService(Class<?> type, String action) {
		// Unlike nextActivity it does not wait: only services already queued are searched, and
		// non-matching ones are dropped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) && action.equals(i.getAction())) return i;
		}
		throw new AssertionError(type.getSimpleName() + " " + action + " not started");
	}

	private Uri storePage() {
		// Both the block screen and the opinion item must open exactly this URI.
		return Uri.parse("market://details?id=" + app.getPackageName());
	}


	private static GridView grid(Activity activity) {
		// get(0) throws when the screen shows no grid.
		return AppLoopers.findAll(activity.getWindow().getDecorView(), GridView.class).get(0);
	}

	/** The titles in the screen's grid, once it is filled. */
	private static List<String> gridTitles(Activity activity) {
		// The wait's result is ignored: a grid still empty after 10 s gives an empty list, which
		// the caller's comparison then rejects.
		AppLoopers.runUntil(() -> grid(activity).getAdapter().getCount() > 0, 10000);
		ImageWithTitleGridAdapter<?> adapter = (ImageWithTitleGridAdapter<?>) grid(activity).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i).getTitle());
		return titles;
	}

	private static List<String> newsTitles(ListView list) {
		// Lists with header rows wrap their adapter, so the wrapped one is read to index messages
		// only; null items are skipped.
		Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) titles.add(((Message) adapter.getItem(i)).title);
		}
		return titles;
	}
}
