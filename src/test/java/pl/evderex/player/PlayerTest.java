/*
 * Robolectric tests that drive MusicService and the screens around it: the mini player, the
 * favourites lists and the login and upload flow. They hand the service intents the way Android
 * would, then check what it stores, broadcasts and starts. startServer gives every test the same
 * starting state: a fresh ContentServer, a media info provider that records each data source and
 * reports a 600000 ms length, a Wi-Fi network, empty favourites, no stored item, user id -1, and a
 * receiver that collects each broadcast PlayerState. run, send and pump stand in for the system's
 * service delivery, and stopServer destroys the service and stops the server afterwards.
 */
package pl.evderex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.evderex.player.AppLoopers.shows;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pl.evderex.player.activities.login.LoginActivity;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.activities.player.PlayerFragment;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedFavouritesContentData;
import pl.evderex.player.data.SharedFavouritesProgramsData;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.data.json.GamificationInfo;
import pl.evderex.player.events.RefreshRemoteControlClientEvent;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.RemoteControlClientCompat;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationService;
import pl.evderex.player.utils.BusProvider;
import pl.evderex.player.utils.LolipopUtils;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Base that item() builds audio URLs from, so tests can check that exactly that URL reached
	 * the media player through played.
	 */
	private static final String MEDIA = "http://media.broadcaster.example/";
	private ContentServer server;
	private MusicService service;
	/**
	 * Filled by the media info provider in startServer, with one entry for each data source the
	 * shadow media player is asked to prepare.
	 */
	private final List<DataSource> played = new ArrayList<>();
	/**
	 * Each PlayerState broadcast on BackgroundAudioService.IS_PLAYING, in arrival order; state()
	 * clears it first, so its last entry answers that query.
	 */
	private final List<MusicService.PlayerState> states = new ArrayList<>();

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
		// Every prepared source gets a 600000 ms (10 minute) length with no delay;
		// miniPlayerShowsFileProgressAndSeeks relies on this for its seek bar maximum and its
		// "10:00" length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
		AppLoopers.setNetwork(ConnectivityManager.TYPE_WIFI);
		// These stores are singletons, so favourites, the stored playing item and the user id are
		// reset before each test.
		SharedFavouritesProgramsData.getInstance(app()).replaceFavourites(new ArrayList<>());
		SharedFavouritesContentData.getInstance(app()).replaceFavourites(new ArrayList<>());
		SharedBackgroundAudioData.getInstance(app()).savePlaylistItem(null);
		SharedLoginData.getInstance(app()).saveUserId(-1);
		// Registered on the application context, so the receiver catches the state broadcasts
		// whatever component sends them.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add((MusicService.PlayerState) intent.getSerializableExtra("isPlaying"));
			}
		}, new IntentFilter("BackgroundAudioService.IS_PLAYING"));
	}

	@After
	public void stopServer() {
		// service stays null when a test never started it; onDestroy is called by hand because the
		// test built the service itself.
		if (service != null) service.onDestroy();
		server.stop();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Program-type item; for example station(4) has audio URL MEDIA + "audio/live4.wav", texts
	 * "Stacja 4" and "Teraz 4", and id 4.
	 */
	private static PlaylistItem station(int id) {
		return item(id, FavouriteType.Program);
	}

	private static PlaylistItem item(int id, FavouriteType type) {
		// Only the audio URL, the two texts, the id and the type depend on the arguments; the
		// other arguments are null or false.
		return new PlaylistItem(null, null, MEDIA + "audio/live" + id + ".wav", null, "Stacja " + id, "Teraz " + id, id,
				null, null, type, false);
	}

	/** Stores the favourites of the given kind, as the favourites screens do. */
	private static void store(FavouriteType type, int... ids) {
		List<PlaylistItem> items = new ArrayList<>();
		for (int id : ids) items.add(item(id, type));
		// Program items go to the programs store and every other type goes to the content store,
		// the same split startServer clears.
		if (type == FavouriteType.Program) SharedFavouritesProgramsData.getInstance(app()).replaceFavourites(items);
		else SharedFavouritesContentData.getInstance(app()).replaceFavourites(items);
	}

	/** The id of the item the player has stored as playing. */
	private static int playing() {
		// Throws NullPointerException while no item is stored, for instance before any ACTION_URL
		// was handled, because startServer saved null.
		return SharedBackgroundAudioData.getInstance(app()).getPlaylistItem().id;
	}

	/** The playback state the service last gave the lock-screen controls. */
	private int lockScreenState() throws Exception {
		// Reads MusicService's private mRemoteControlClientCompat and then the framework client's
		// mPlaybackState by reflection, because no public getter returns the state last pushed to
		// the lock screen.
		java.lang.reflect.Field compat = MusicService.class.getDeclaredField("mRemoteControlClientCompat");
		java.lang.reflect.Field state = RemoteControlClient.class.getDeclaredField("mPlaybackState");
		compat.setAccessible(true);
		state.setAccessible(true);
		return state.getInt(((RemoteControlClientCompat) compat.get(service)).getActualRemoteControlClientObject());
	}

	/** Hands a started intent to the running service (a new one once it stopped), as Android does. */
	private void run(Intent intent) {
		// A live instance receives the intent; once it stopped itself, a new one is built and
		// created, as the system would do.
		if (service == null || shadowOf(service).isStoppedBySelf()) {
			service = Robolectric.buildService(MusicService.class, intent).create().get();
		}
		// create() does not deliver the intent, so onStartCommand is called here with flags 0 and
		// start id 1 each time.
		service.onStartCommand(intent, 0, 1);
	}

	/** Sends an action the way callers do: implicit, made explicit by LolipopUtils. */
	private void send(String action, PlaylistItem item) {
		// Passing the action through LolipopUtils exercises the same resolution callers use; the
		// 200 ms run lets posted work and broadcasts finish before the caller asserts.
		run(LolipopUtils.createExplicitFromImplicitIntent(app(), new Intent(action).putExtra("playlistItem", item)));
		AppLoopers.runFor(200);
	}

	/** Runs every service start the program asked for until none is left. */
	private void pump() {
		// Five rounds, because handling one start can queue another; starts of other services,
		// such as gamification events, are consumed and dropped.
		for (int round = 0; round < 5; round++) {
			AppLoopers.runFor(200);
			for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				if (s.getComponent() != null && s.getComponent().getClassName().equals(MusicService.class.getName())) run(s);
			}
		}
	}

	private MusicService.PlayerState state() {
		states.clear();
		// Throws IndexOutOfBoundsException if the service broadcast no state in reply.
		send("BackgroundAudioService.IS_PLAYING", null);
		return states.get(states.size() - 1);
	}

	/** The next start of MusicService the program asked for. */
	private static Intent nextService() {
		// Consumes queued starts until it reaches one for MusicService, discarding starts of other
		// services on the way; null means none is left.
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (s.getComponent() != null && s.getComponent().getClassName().equals(MusicService.class.getName())) return s;
		}
		return null;
	}

	private static EvdeRexActivity mainScreen() {
		// setup runs create, start and resume; the loop then drains the starts made at launch, so
		// later nextService calls only see starts the test caused.
		EvdeRexActivity main = Robolectric.buildActivity(EvdeRexActivity.class).setup().get();
		AppLoopers.runFor(500);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
		return main;
	}

	private static ListView drawerItem(EvdeRexActivity main, int item) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// false skips the opening animation so the clicked entry is reachable at once.
		drawer.openDrawer(GravityCompat.START, false);
		AppLoopers.runFor(200);
		main.findViewById(item).performClick();
		// the closing slide runs only while the screen is drawn: end it as it would end
		drawer.closeDrawer(GravityCompat.START, false);
		// The clicked entry swaps the content fragment asynchronously, so the test waits up to
		// 20000 ms for a list view to exist.
		assertTrue(AppLoopers.runUntil(() -> main.findViewById(R.id.listView) != null, 20000));
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Nothing is laid out on a real screen, so the rows are created here before getChildAt is
		// used.
		shadowOf(list).populateItems();
		return list;
	}

	/** Long-presses the list's first row and taps the action mode's remove item. */
	private static void removeFirst(EvdeRexActivity main, ListView list) {
		// Calling the long-click listener directly starts the action mode; the remove item is then
		// found by its text among every TextView, and get() fails the test if it is missing.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppLoopers.runFor(200);
		AppLoopers.findAll(main.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> t.getText().toString().equals(main.getString(R.string.actionMode_remove))).findFirst().get().performClick();
	}

	@Test
	public void serviceStreamsAnItemPausesResumesAndStops() throws Exception {
		// Station 4 must be prepared, be reported Playing, be stored as playing, request permanent
		// audio focus and go foreground. Its notification shows the station name, opens the main
		// screen and has a first action that targets the service.
		send(MusicService.ACTION_URL, station(4));
		assertTrue(played.contains(DataSource.toDataSource(MEDIA + "audio/live4.wav")));
		assertEquals(MusicService.PlayerState.Playing, state());
		assertEquals(4, playing());
		ShadowAudioManager audio = shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE));
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Stacja 4", shadowOf(notification).getContentText());
		assertEquals(EvdeRexActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// This saved intent is later replayed with run(stop), as a tap on the notification's
		// button would deliver it.
		Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals(MusicService.class.getName(), stop.getComponent().getClassName());

		send(MusicService.ACTION_PAUSE, null);
		assertEquals(MusicService.PlayerState.Paused, state());
		// a channel screen's schedule refresh leaves the lock screen paused
		BusProvider.getInstance().post(new RefreshRemoteControlClientEvent(station(4)));
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, lockScreenState());
		send(MusicService.ACTION_PLAY, null);
		assertEquals(MusicService.PlayerState.Playing, state());
		// Streaming must hold the Wi-Fi lock again after resuming; the private field is read by
		// reflection.
		java.lang.reflect.Field wifiLock = MusicService.class.getDeclaredField("mWifiLock");
		wifiLock.setAccessible(true);
		assertTrue(((WifiManager.WifiLock) wifiLock.get(service)).isHeld());
		// Stopping must make the service stop itself, broadcast Stopped last, and abandon focus
		// with the same listener that requested it.
		run(stop);
		AppLoopers.runFor(200);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(MusicService.PlayerState.Stopped, states.get(states.size() - 1));
		assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void skipAndRewindStepThroughFavouriteStations() {
		// Skip moves from 1 to 2 and rewind goes back to 1; played is cleared so the second check
		// cannot pass on the earlier preparation of live1.
		SharedFavouritesProgramsData.getInstance(app()).replaceFavourites(Arrays.asList(station(1), station(2)));
		send(MusicService.ACTION_URL, station(1));
		send(MusicService.ACTION_SKIP, null);
		assertEquals(2, playing());
		assertTrue(played.contains(DataSource.toDataSource(MEDIA + "audio/live2.wav")));
		played.clear();
		send(MusicService.ACTION_REWIND, null);
		assertEquals(1, playing());
		assertTrue(played.contains(DataSource.toDataSource(MEDIA + "audio/live1.wav")));

		// favourites removed while the last one plays: previous and next play the one left
		for (FavouriteType type : FavouriteType.values()) {
			for (String step : new String[] { MusicService.ACTION_REWIND, MusicService.ACTION_SKIP }) {
				store(type, 1, 2, 3);
				send(MusicService.ACTION_URL, item(1, type));
				// At most four skips, so the loop ends even if item 3 is never reached; the list
				// then shrinks to item 1, and each of the four type and step cases must land on 1.
				for (int i = 0; i < 4 && playing() != 3; i++) send(MusicService.ACTION_SKIP, null);
				store(type, 1);
				send(step, null);
				assertEquals(1, playing());
			}
		}
	}

	@Test
	public void startAndEndEventsNameTheItemThatPlays() {
		store(FavouriteType.Article, 1, 2);
		// Unlike send, there is no wait here, so item 1 is still preparing when item 2 arrives.
		run(LolipopUtils.createExplicitFromImplicitIntent(app(), new Intent(MusicService.ACTION_URL).putExtra("playlistItem", item(1, FavouriteType.Article))));
		// a second tap while the first item still prepares is dropped
		send(MusicService.ACTION_URL, item(2, FavouriteType.Article));
		// Only one event, "2:1", so the dropped second tap sends nothing.
		assertEquals(Arrays.asList("2:1"), gamification());
		// Completing item 1 plays the next stored article, 2, and adds "4:1" then "2:2" after the
		// first event, in that order.
		service.onCompletion(null);
		AppLoopers.runFor(200);
		assertEquals(2, playing());
		assertEquals(Arrays.asList("2:1", "4:1", "2:2"), gamification());
	}

	/** The gamification events the program sent so far, as "event type:entity id". */
	private static List<String> gamification() {
		List<String> events = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			GamificationInfo info = (GamificationInfo) i.getSerializableExtra(GamificationService.GAMIFICATION_INFO_PARAM);
			// Each started service intent that carries GamificationInfo counts, in start order;
			// other starts are skipped.
			if (info != null) events.add(info.evenType + ":" + info.entityId);
		}
		return events;
	}

	@Test
	public void everyServiceActionResolvesToTheService() {
		// The action name is the failure message, so a failing action is named in the report; this
		// includes the IS_PLAYING query that state() uses.
		for (String action : new String[] { MusicService.ACTION_TOGGLE_PLAYBACK, MusicService.ACTION_PLAY, MusicService.ACTION_PAUSE,
				MusicService.ACTION_STOP, MusicService.ACTION_SKIP, MusicService.ACTION_REWIND, MusicService.ACTION_URL,
				"BackgroundAudioService.IS_PLAYING" }) {
			Intent explicit = LolipopUtils.createExplicitFromImplicitIntent(app(), new Intent(action));
			assertTrue(action, explicit.getComponent() != null
					&& explicit.getComponent().getClassName().equals(MusicService.class.getName()));
		}
	}

	@Test
	public void mediaButtonsAndUnpluggedHeadphonesSendServiceActions() {
		// Unplugged headphones and the press and release of three keys must give exactly four
		// starts, in the order pause, toggle, skip, rewind, and nothing more; so each key acts
		// once.
		app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		for (int key : new int[] { KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS }) {
			app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		AppLoopers.runFor(100);
		for (String action : new String[] { MusicService.ACTION_PAUSE, MusicService.ACTION_TOGGLE_PLAYBACK, MusicService.ACTION_SKIP,
				MusicService.ACTION_REWIND }) {
			Intent sent = nextService();
			assertEquals(action, sent.getAction());
			assertEquals(MusicService.class.getName(), sent.getComponent().getClassName());
		}
		assertNull(nextService());
	}

	@Test
	public void miniPlayerShowsTheStationTogglesAndStepsToTheNextFavourite() throws Exception {
		SharedFavouritesProgramsData.getInstance(app()).replaceFavourites(Arrays.asList(station(4), station(5)));
		EvdeRexActivity main = mainScreen();
		View player = main.getSupportFragmentManager().findFragmentByTag("player").getView();
		send(MusicService.ACTION_URL, station(4));
		pump();
		// The expected title differs from the item's own texts, so it arrives only after playback
		// starts, and the test waits up to 20000 ms for it.
		assertTrue(AppLoopers.runUntil(() -> ((TextView) player.findViewById(R.id.title)).getText().toString().equals("Jazz bez przerwy"), 20000));
		assertTrue(((TextView) player.findViewById(R.id.subtitle)).getText().length() > 0);
		// A tap only queues a service start; the test runs it itself, so the next tap sees the
		// paused state.
		player.findViewById(R.id.playToggleBtn).performClick();
		Intent pause = nextService();
		assertEquals(MusicService.ACTION_PAUSE, pause.getAction());
		run(pause);
		AppLoopers.runFor(200);
		player.findViewById(R.id.playToggleBtn).performClick();
		Intent resume = nextService();
		assertEquals(MusicService.ACTION_PLAY, resume.getAction());
		run(resume);
		assertEquals(MusicService.PlayerState.Playing, state());
		player.findViewById(R.id.nextBtn).performClick();
		// The next favourite is stored as playing before the queued ACTION_URL for item 5 is ever
		// handled.
		assertEquals(5, playing());
		Intent next = nextService();
		assertEquals(MusicService.ACTION_URL, next.getAction());
		assertEquals(5, ((PlaylistItem) next.getSerializableExtra("playlistItem")).id);

		// a media update while the screen is stopped starts no schedule refresh that outlives the screen
		ActivityController<EvdeRexActivity> closed = Robolectric.buildActivity(EvdeRexActivity.class).setup().pause().stop();
		app().sendBroadcast(new Intent("BackgroundAudioService.MEDIA_UPDATE"));
		AppLoopers.runFor(200);
		Fragment mini = closed.get().getSupportFragmentManager().findFragmentByTag("player");
		closed.destroy();
		java.lang.reflect.Field timer = PlayerFragment.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Timer.schedule throws IllegalStateException only on a cancelled timer, so this proves
		// destroying the stopped screen cancelled the fragment's timer.
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(mini)).schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void miniPlayerShowsFileProgressAndSeeks() {
		EvdeRexActivity main = mainScreen();
		View player = main.getSupportFragmentManager().findFragmentByTag("player").getView();
		// A file item with a second stream URL; the provider reports 600000 ms, so the bar's
		// maximum is 600000 and the length reads "10:00".
		send(MusicService.ACTION_URL, new PlaylistItem(null, null, MEDIA + "audio/file502.wav", MEDIA + "streams/502", "Nowy most",
				502, null, null, FavouriteType.Article, true));
		pump();
		SeekBar seek = (SeekBar) player.findViewById(R.id.songProgressBar);
		assertTrue(AppLoopers.runUntil(() -> seek.getMax() == 600000 && seek.isShown(), 20000));
		// the bar has room to be dragged between the two times
		assertTrue(AppLoopers.runUntil(() -> seek.getWidth() > player.getWidth() / 2, 5000));
		assertEquals("10:00", ((TextView) player.findViewById(R.id.lengthTime)).getText().toString());
		assertTrue(seek.getProgress() < 300000);
		// A drag to 300000 ms, halfway, must move the bar to at least that value and make the
		// current time read 05:xx.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 300000, true);
		assertTrue(AppLoopers.runUntil(() -> seek.getProgress() >= 300000, 20000));
		assertTrue(((TextView) player.findViewById(R.id.currentTime)).getText().toString().startsWith("05:"));
	}

	@Test
	public void favouriteStationsPlayStopAndRemoveByLongPress() {
		SharedFavouritesProgramsData favourites = SharedFavouritesProgramsData.getInstance(app());
		favourites.replaceFavourites(Arrays.asList(station(4), station(5)));
		EvdeRexActivity main = mainScreen();
		ListView list = drawerItem(main, R.id.item9);
		assertEquals(2, list.getCount());
		assertTrue(shows(main, "Stacja 5"));
		// The first tap on row 1's toggle must request station 5's URL; the second tap requests a
		// stop.
		list.getChildAt(1).findViewById(R.id.playToggleBtn).performClick();
		Intent play = nextService();
		assertEquals(MusicService.ACTION_URL, play.getAction());
		assertEquals(MEDIA + "audio/live5.wav", ((PlaylistItem) play.getSerializableExtra("playlistItem")).audioUrl);
		list.getChildAt(1).findViewById(R.id.playToggleBtn).performClick();
		assertEquals(MusicService.ACTION_STOP, nextService().getAction());

		// Removing row 0, station 4, leaves only station 5 in the store and in the list.
		removeFirst(main, list);
		assertEquals(1, favourites.getFavourites().size());
		assertEquals(5, favourites.getFavourites().get(0).id);
		assertEquals(1, list.getCount());
	}

	@Test
	public void favouriteContentUploadsAfterLoginAndDownloadsTheServerList() throws Exception {
		SharedFavouritesContentData.getInstance(app()).replaceFavourites(new ArrayList<>(Arrays.asList(new PlaylistItem(null, null,
				MEDIA + "audio/file505.wav", MEDIA + "streams/505", "Korki", 505, null, null, FavouriteType.Article, true))));
		EvdeRexActivity main = mainScreen();
		ListView list = drawerItem(main, R.id.item10);
		assertEquals(1, list.getCount());
		assertFalse(AppLoopers.refusedRowShowsPlaying(list, 0));

		// Upload needs a login: the test builds LoginActivity from the started intent, fills it in
		// and returns its result code to the main screen.
		main.findViewById(R.id.uploadToServerBtn).performClick();
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.login)).setText("anna");
		((EditText) login.findViewById(R.id.password)).setText("anna123");
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.password));
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(AppLoopers.runUntil(login::isFinishing, 20000));
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		// Polls until the server list holds 2 items; the progress dialog must then close at 1 of
		// 1.
		assertTrue(AppLoopers.runUntil(() -> onServer() == 2, 20000));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppLoopers.runUntil(() -> !progress.isShowing(), 20000));
		assertEquals(1, progress.getMax());
		assertEquals(1, progress.getProgress());

		// a favourite kept only on this device stays after a download, after the stored ones
		SharedFavouritesContentData.getInstance(app()).addToFavourites(new PlaylistItem(null, null, MEDIA + "audio/716600001.wav",
				MEDIA + "streams/716600001", "Poranek", 716600001, null, null, FavouriteType.Article, true));
		main.findViewById(R.id.getFromServerBtn).performClick();
		// After the download, the stored 505 and the local-only 716600001 keep their order, and
		// the server's 502 is appended after them.
		assertTrue(AppLoopers.runUntil(() -> list.getCount() == 3, 20000));
		assertEquals(Arrays.asList(505, 716600001, 502), storedIds());

		// removed here, it is removed from the account too and a download does not bring it back
		removeFirst(main, list);
		assertTrue(AppLoopers.runUntil(() -> onServer() == 1, 20000));
		main.findViewById(R.id.getFromServerBtn).performClick();
		AppLoopers.runFor(1000);
		assertEquals(Arrays.asList(716600001, 502), storedIds());
		assertEquals(2, list.getCount());
	}

	private static int onServer() {
		// Any failure returns -1, so runUntil keeps polling instead of the test throwing.
		try {
			return RestServiceManager.getInstance().getUserPlayList(1).size();
		} catch (Exception e) {
			return -1;
		}
	}

	private static List<Integer> storedIds() {
		List<Integer> ids = new ArrayList<>();
		for (PlaylistItem p : SharedFavouritesContentData.getInstance(app()).getFavourites()) ids.add(p.id);
		return ids;
	}
}
