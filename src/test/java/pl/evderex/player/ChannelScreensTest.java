/*
 * Exercises the channel, programme, programme-details and schedule screens and
 * ProgramPlaylistAdapter against a local ContentServer, with MediaPlayer faked so every data
 * source reports a duration and is recorded in played. Screens are built from intents shaped like
 * those the app's lists send, through station and open. runServices plays Android's part for
 * MusicService: it passes each queued start to one service instance kept for the whole test, which
 * stopServer destroys. Each test starts on Wi-Fi with no favourite programmes and no saved playing
 * item, so the outcome of one test does not shape the screens of the next.
 */
package pl.evderex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.evderex.player.AppLoopers.shows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.devsmart.android.ui.HorizontalListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import pl.evderex.player.activities.ScheduleActivity;
import pl.evderex.player.activities.details.ChannelFragmentActivity;
import pl.evderex.player.activities.details.ProgramDetailsFragmentActivity;
import pl.evderex.player.activities.details.ProgramFragmentActivity;
import pl.evderex.player.activities.details.RecordChartActivity;
import pl.evderex.player.activities.details.fragments.ChannelNowPlayingFragment2;
import pl.evderex.player.adapters.ProgramPlaylistAdapter;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedFavouritesProgramsData;
import pl.evderex.player.data.json.ScheduleItem;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.views.ShowAllListView;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
	/**
	 * Base addresses for station pictures and audio; station builds its extras from them and
	 * assertions rebuild expected URLs the same way.
	 */
	private static final String IMG = "http://static.broadcaster.example/img/", MEDIA = "http://media.broadcaster.example/";
	private ContentServer server;
	/**
	 * Created at the first MusicService start runServices sees, then reused for every later start
	 * in the same test.
	 */
	private MusicService service;
	/**
	 * Each data source the faked MediaPlayer is given, in order; tests check it to prove a stream
	 * actually reached playback.
	 */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		AppLoopers.setNetwork(ConnectivityManager.TYPE_WIFI);
		// Clears favourite programmes and the saved playing item so state kept by earlier tests
		// does not change what the screens show.
		SharedFavouritesProgramsData.getInstance(app()).replaceFavourites(new ArrayList<>());
		SharedBackgroundAudioData.getInstance(app()).savePlaylistItem(null);
	}

	@After
	public void stopServer() {
		// Destroyed only if a test started it through runServices.
		if (service != null) service.onDestroy();
		server.stop();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The extras CategoryFragment / SimmilarChannelsFragment put for a station of the seeded grid. */
	private static Intent station(Class<? extends Activity> screen, int id, int serviceId, String title) {
		// Picture, live stream and description are all derived from the id and title, so tests can
		// predict them; for id 4 the stream is the MEDIA base plus audio/live4.wav.
		Intent i = new Intent(app(), screen).putExtra("title", title).putExtra("programId", id)
				.putExtra("image", IMG + "station" + id + ".png").putExtra("streamUrl", MEDIA + "audio/live" + id + ".wav")
				.putExtra("channelDescription", "Opis " + title).putExtra("languageId", 1);
		// A negative serviceId gives a plain channel intent; otherwise the service id and the
		// program news type are added, as programme screens use.
		return serviceId < 0 ? i : i.putExtra("serviceId", serviceId).putExtra("newsType", NewsType.program);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Resource id the play indicator's drawable was created from, which tells play from pause.
	 */
	private static int indicator(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.playIndicator)).getDrawable()).getCreatedFromResId();
	}

	/** Hands every MusicService start the screen asked for to the running service, as Android would. */
	private void runServices(Activity a) {
		// Starts for other services are taken off the queue and dropped.
		for (Intent s; (s = shadowOf(a).getNextStartedService()) != null; ) {
			if (s.getComponent().getClassName().equals(MusicService.class.getName())) {
				if (service == null) service = Robolectric.buildService(MusicService.class, s).create().get();
				service.onStartCommand(s, 0, 1);
			}
		}
		// Lets the service's work and the screen's reaction run for 200 ms.
		AppLoopers.runFor(200);
	}

	/**
	 * True once the list has any child views; the cast throws if the id is not a ViewGroup.
	 */
	private static boolean listed(Activity a, int listId) {
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		return list.getChildCount() > 0;
	}

	@Test
	public void channelPlayStartsLiveStreamAndHeaderShowsPlaying() {
		ChannelFragmentActivity a = open(ChannelFragmentActivity.class, station(ChannelFragmentActivity.class, 4, -1, "Jazz bez przerwy"));
		// Waits for both the schedule rows and the duration line of the current broadcast.
		assertTrue(AppLoopers.runUntil(() -> listed(a, R.id.channelPlayList) && shows(a, "Czas trwania"), 20000));
		assertTrue(shows(a, "Opis Jazz bez przerwy"));
		// the header picture lies under the action bar, which starts transparent
		int[] header = new int[2];
		a.findViewById(R.id.detailsScrollView).getLocationInWindow(header);
		// A window y of 0 means the scroll view begins at the very top of the window.
		assertEquals(0, header[1]);
		// Drains starts made while opening, so the next queued start is the one the tap makes.
		runServices(a);
		a.findViewById(R.id.clickArea).performClick();
		// Peeked, not taken, so runServices below still hands it to the service.
		Intent play = shadowOf(a).peekNextStartedService();
		assertEquals(MusicService.ACTION_URL, play.getAction());
		PlaylistItem item = (PlaylistItem) play.getSerializableExtra("playlistItem");
		assertEquals(MEDIA + "audio/live4.wav", item.audioUrl);
		assertEquals(4, item.id);
		runServices(a);
		// The live stream of station 4 reached MediaPlayer.
		assertTrue(played.contains(DataSource.toDataSource(MEDIA + "audio/live4.wav")));
		assertEquals(R.drawable.ic_av_pause, indicator(a));
		// A second tap on the same area pauses, switching the indicator back to play.
		a.findViewById(R.id.clickArea).performClick();
		runServices(a);
		assertEquals(R.drawable.ic_av_play_arrow, indicator(a));

		// a refresh with no current track hides the line, the next one with a track shows it again
		a.setHeaderData(IMG + "station4.png", "Jazz bez przerwy", "", "Czas trwania: 03:00");
		assertFalse(a.findViewById(R.id.currently_online).isShown());
		a.setHeaderData(IMG + "station4.png", "Jazz bez przerwy", "Blue in Green", "Czas trwania: 03:00");
		assertTrue(shows(a, "Blue in Green"));
	}

	@Test
	public void channelPlayOnMobileDataWithoutPermissionStartsNothing() {
		// Mobile data is active before the screen opens.
		AppLoopers.setNetwork(ConnectivityManager.TYPE_MOBILE);
		ChannelFragmentActivity a = open(ChannelFragmentActivity.class, station(ChannelFragmentActivity.class, 4, -1, "Jazz bez przerwy"));
		assertTrue(AppLoopers.runUntil(() -> shows(a, "Czas trwania"), 20000));
		runServices(a);
		a.findViewById(R.id.clickArea).performClick();
		// The tap starts no service at all and the indicator stays on play.
		assertNull(shadowOf(a).getNextStartedService());
		assertEquals(R.drawable.ic_av_play_arrow, indicator(a));
	}

	@Test
	public void channelWithNothingOnAirShowsItsEmptySchedule() {
		ChannelFragmentActivity a = open(ChannelFragmentActivity.class, station(ChannelFragmentActivity.class, 123, -1, "Studio wideo"));
		assertTrue(AppLoopers.runUntil(() -> a.findViewById(R.id.channelPlayList).isShown(), 20000));
		// Another 500 ms after the list shows gives a late duration line time to appear; it must
		// not.
		AppLoopers.runFor(500);
		assertFalse(shows(a, "Czas trwania"));
	}

	/** Adds the older now-playing panel for a station of the seeded grid to the screen. */
	private static ChannelNowPlayingFragment2 nowPlaying(ChannelFragmentActivity a, int id) {
		ChannelNowPlayingFragment2 panel = new ChannelNowPlayingFragment2();
		// The title extra is empty, so any title shown must come from the loaded channel data.
		panel.setArguments(station(ChannelFragmentActivity.class, id, -1, "").getExtras());
		// commitNow adds the fragment synchronously, so its view exists when the method returns.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
		return panel;
	}

	@Test
	public void nowPlayingPanelShowsTheChannelAndPlaysItsStream() {
		ChannelFragmentActivity a = open(ChannelFragmentActivity.class, station(ChannelFragmentActivity.class, 4, -1, "Jazz bez przerwy"));
		View jazz = nowPlaying(a, 4).getView(), video = nowPlaying(a, 123).getView();
		TextView title = (TextView) jazz.findViewById(R.id.channelTitle);
		// Waits for both panels: the jazz panel's title and the video panel's content.
		assertTrue(AppLoopers.runUntil(() -> title.length() > 0 && video.findViewById(R.id.content).getVisibility() == View.VISIBLE, 20000));
		assertEquals("Jazz bez przerwy", title.getText().toString());
		runServices(a);
		((ToggleButton) jazz.findViewById(R.id.playToggleBtn)).performClick();
		// runServices drained the queue, so the first start now is the toggle's.
		Intent play = shadowOf(a).getNextStartedService();
		assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
		assertEquals("Jazz bez przerwy", ((PlaylistItem) play.getSerializableExtra("playlistItem")).title);
	}

	@Test
	public void channelStarAddsAndRemovesFavouriteStation() {
		ChannelFragmentActivity a = open(ChannelFragmentActivity.class, station(ChannelFragmentActivity.class, 4, -1, "Jazz bez przerwy"));
		SharedFavouritesProgramsData favourites = SharedFavouritesProgramsData.getInstance(app());
		// clickMenuItem returns whether the item was handled; the first tap adds station 4 as a
		// Program favourite, the second removes it.
		assertTrue(shadowOf(a).clickMenuItem(R.string.ic_action_add));
		assertEquals(1, favourites.getFavourites().size());
		assertEquals(4, favourites.getFavourites().get(0).id);
		assertEquals(FavouriteType.Program, favourites.getFavourites().get(0).type);
		assertTrue(shadowOf(a).clickMenuItem(R.string.ic_action_add));
		assertTrue(favourites.getFavourites().isEmpty());
	}

	@Test
	public void programScreenShowsNewsSurveyAndScheduleAndOpensChart() {
		ProgramFragmentActivity a = open(ProgramFragmentActivity.class, station(ProgramFragmentActivity.class, 1, 1, "Program Pierwszy"));
		// Waits for the news, the schedule and the chart button together.
		assertTrue(AppLoopers.runUntil(() -> shows(a, "Nowy most otwarty") && listed(a, R.id.channelPlayList)
				&& a.findViewById(R.id.chartButton).isShown(), 20000));
		assertTrue(shows(a, "Poranek"));
		// Programme 1 has neither the record-chart button nor its menu item; programme 3 has both,
		// and each starts RecordChartActivity.
		assertEquals(View.GONE, a.findViewById(R.id.lp3button).getVisibility());
		assertNull(optionsMenu(a).findItem(R.string.lp3title));

		ProgramFragmentActivity lp3 = open(ProgramFragmentActivity.class, station(ProgramFragmentActivity.class, 3, 3, "Program Trzeci"));
		assertTrue(lp3.findViewById(R.id.lp3button).isShown());
		lp3.findViewById(R.id.lp3button).performClick();
		assertEquals(RecordChartActivity.class.getName(), shadowOf(lp3).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(optionsMenu(lp3).findItem(R.string.lp3title));
		shadowOf(lp3).clickMenuItem(R.string.lp3title);
		assertEquals(RecordChartActivity.class.getName(), shadowOf(lp3).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Fills a fresh RoboMenu through onCreateOptionsMenu and returns it, so findItem shows which
	 * items the screen adds.
	 */
	private static Menu optionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void similarChannelTapOpensThatChannelOrProgramme() {
		// Station 5's similar grid lists two entries: a programme with id and service 1, and
		// channel 6.
		ChannelFragmentActivity a = open(ChannelFragmentActivity.class, station(ChannelFragmentActivity.class, 5, -1, "Reportaż i słowo"));
		GridView grid = (GridView) a.findViewById(R.id.servicesGridView);
		assertTrue(AppLoopers.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 20000));
		// Clicks go by position; the intent each click starts tells which screen that entry opens.
		grid.performItemClick(null, 0, 0);
		Intent programme = shadowOf(a).getNextStartedActivity();
		assertEquals(ProgramFragmentActivity.class.getName(), programme.getComponent().getClassName());
		assertEquals(1, programme.getIntExtra("programId", -1));
		assertEquals(1, programme.getIntExtra("serviceId", -1));
		// The programme intent is opened as well to check that it loads its news.
		ProgramFragmentActivity opened = open(ProgramFragmentActivity.class, programme);
		assertTrue(AppLoopers.runUntil(() -> shows(opened, "Nowy most otwarty"), 20000));
		grid.performItemClick(null, 1, 1);
		Intent channel = shadowOf(a).getNextStartedActivity();
		assertEquals(ChannelFragmentActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals(6, channel.getIntExtra("programId", -1));
		assertEquals(MEDIA + "audio/live6.wav", channel.getStringExtra("streamUrl"));
	}

	@Test
	public void scheduleRowOpensBroadcastDetailsWithPreviousEpisodesAndDescription() {
		ProgramFragmentActivity p = open(ProgramFragmentActivity.class, station(ProgramFragmentActivity.class, 1, 1, "Program Pierwszy"));
		ShowAllListView schedule = (ShowAllListView) p.findViewById(R.id.channelPlayList);
		// Four schedule rows are expected; the second one is tapped.
		assertTrue(AppLoopers.runUntil(() -> schedule.getChildCount() == 4, 20000));
		schedule.getChildAt(1).performClick();
		Intent details = shadowOf(p).getNextStartedActivity();
		assertEquals(ProgramDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(7166, details.getIntExtra("serviceId", -1));
		ProgramDetailsFragmentActivity a = open(ProgramDetailsFragmentActivity.class, details);
		assertTrue(AppLoopers.runUntil(() -> shows(a, "Relacja z budowy mostu") && shows(a, "Poranny magazyn"), 20000));
		// Another 500 ms lets the pager and the empty view settle before they are checked.
		AppLoopers.runFor(500);
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		assertFalse(a.findViewById(R.id.emptyView).isShown());
		assertTrue(shows(a, "Prognoza pogody na weekend"));
	}

	@Test
	public void broadcastWithoutPreviousEpisodesShowsOnlyItsDescription() {
		// Broadcast 7168 has no previous episodes, so the pager holds a single page with its
		// description.
		Intent details = new Intent(app(), ProgramDetailsFragmentActivity.class).putExtra("title", "Popołudnie z Jedynką")
				.putExtra("serviceId", 7168).putExtra("newsType", NewsType.audycja).putExtra("languageId", 1);
		ProgramDetailsFragmentActivity a = open(ProgramDetailsFragmentActivity.class, details);
		assertTrue(AppLoopers.runUntil(() -> shows(a, "Muzyka i rozmowy do północy"), 20000));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void scheduleMarksTheBroadcastOnAirThatEndsAtMidnight() {
		// the schedule server sends a stop at midnight on the next day
		ScheduleItem onAir = new ScheduleItem();
		// Today's midnight and the next day's, written as ISO date-time strings from LocalDate's
		// toString.
		onAir.startHour = LocalDate.now() + "T00:00:00";
		onAir.stopHour = LocalDate.now().plusDays(1) + "T00:00:00";
		ProgramPlaylistAdapter adapter = new ProgramPlaylistAdapter(app(), true);
		adapter.setItems(List.of(onAir));
		// setPlayedItem marks the broadcast on air from the current time, which lies between the
		// two midnights.
		adapter.setPlayedItem();
		assertTrue(onAir.isPlayed);
	}

	@Test
	public void speakerOfABroadcastWithoutRecordingsSaysItCannotPlay() {
		ScheduleItem noRecording = new ScheduleItem();
		noRecording.title = "Audycja";
		noRecording.startHour = LocalDate.now() + "T10:00:00";
		// An empty sounds list leaves the speaker nothing to play, so it shows cannot_play_sound.
		noRecording.sounds = new ArrayList<>();
		ProgramPlaylistAdapter adapter = new ProgramPlaylistAdapter(app(), true);
		adapter.setItems(List.of(noRecording));
		// A bare ListView is enough as parent for getView.
		adapter.getView(0, null, new ListView(app())).findViewById(R.id.soundButton).performClick();
		assertEquals(app().getString(R.string.cannot_play_sound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scheduleListsFourteenDaysAndPlaysAnArchivedBroadcast() {
		Intent intent = new Intent(app(), ScheduleActivity.class).putExtra("programId", 1).putExtra("newsType", NewsType.audycja)
				.putExtra("title", "Program Pierwszy").putExtra("languageId", 1);
		ScheduleActivity a = open(ScheduleActivity.class, intent);
		// The horizontal day list's first child holds one view per day.
		ViewGroup days = (ViewGroup) ((HorizontalListView) a.findViewById(R.id.hlistview)).getChildAt(0);
		assertEquals(14, days.getChildCount());
		ListView list = (ListView) a.findViewById(R.id.schedule_channelPlayList);
		assertTrue(AppLoopers.runUntil(() -> list.getAdapter().getCount() == 4, 20000));
		// Tapping the fifth day loads that day's schedule; the wait also needs the last row's
		// sounds, which today's load does not have.
		days.getChildAt(4).performClick();
		// three days ago: every broadcast of that day has its recording
		assertTrue(AppLoopers.runUntil(() -> list.getAdapter().getCount() == 4 && ((ScheduleItem) list.getAdapter().getItem(3)).sounds != null, 20000));
		// Lays out the rows so getChildAt returns views that can be clicked.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(ProgramDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(7166, details.getIntExtra("serviceId", -1));

		// Drains starts made so far, so the peek below sees the speaker's start.
		runServices(a);
		list.getChildAt(1).findViewById(R.id.soundButton).performClick();
		PlaylistItem item = (PlaylistItem) shadowOf(a).peekNextStartedService().getSerializableExtra("playlistItem");
		// An archived broadcast plays as an Article item whose stream URL is the streams path
		// followed by its id; MediaPlayer must then be given the audio file with that id.
		assertEquals(FavouriteType.Article, item.type);
		assertEquals(MEDIA + "streams/" + item.id, item.audioStreamUrl);
		runServices(a);
		assertTrue(AppLoopers.runUntil(() -> played.contains(DataSource.toDataSource(MEDIA + "audio/" + item.id + ".wav")), 20000));
	}
}
