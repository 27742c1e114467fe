/*
 * Robolectric tests that drive the chart, voting and survey screens against a ContentServer
 * started as a proxy before each test and stopped after it. Each test builds activities, clicks
 * their views and polls with AppLoopers.runUntil until the server's answers have filled the
 * screen. Started services and activity results are not run or delivered for the test: it takes
 * their intents from the shadows and builds the service or hands back the result itself. Votes and
 * seeded survey answers live in the server, which tests reconfigure or read back.
 */
package pl.evderex.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import pl.evderex.player.activities.details.LP3Activity;
import pl.evderex.player.activities.details.ProgramFragmentActivity;
import pl.evderex.player.activities.details.RecordChartActivity;
import pl.evderex.player.activities.details.SurveyResultsActivity;
import pl.evderex.player.activities.login.LoginActivity;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.adapters.RecordsAdapter;
import pl.evderex.player.data.LoginType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.views.PieChartView;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ChartAndSurveyTest {
	/**
	 * One server per test, created in startServer and stopped in stopServer; tests change its
	 * chart years and read back the votes it recorded.
	 */
	private ContentServer server;

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
		// MediaInfo(3000, 0) gives every data source a 3000 ms duration and no preparation delay,
		// so a MusicService player prepares at once and can report playing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Buttons, check boxes and radio buttons are TextViews too, so their labels are included.
	 */
	static List<String> texts(View root) {
		List<String> list = new ArrayList<>();
		for (TextView t : AppLoopers.findAll(root, TextView.class)) list.add(t.getText().toString());
		return list;
	}

	/**
	 * Looked up anew on each call; it is null until the chart's views exist, which is why the
	 * first waits test for null before counting.
	 */
	static ListView tracks(Activity a) {
		return (ListView) a.findViewById(R.id.recordsListView);
	}

	@Test
	public void chartFromDrawerBrowsesYearsAndPlaysPreview() {
		EvdeRexActivity main = Robolectric.buildActivity(EvdeRexActivity.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		main.findViewById(R.id.item4b).performClick();
		// no frames are drawn here: the drawer's closing slide is stepped as drawing would
		assertTrue(AppLoopers.runUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); }, 3000));
		// The chart opens with five songs, two year labels, 2024 and 2025, and two entries in its
		// records container.
		assertTrue(AppLoopers.runUntil(() -> tracks(main) != null && tracks(main).getCount() == 5, 10000));
		assertEquals(List.of("2024", "2025"), texts(main.findViewById(R.id.yearsContainer)));
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.recordsContainer)).getChildCount());
		((ViewGroup) main.findViewById(R.id.yearsContainer)).getChildAt(0).performClick();
		// Tapping the first year label, 2024, reloads the list with that year's four songs.
		assertTrue(AppLoopers.runUntil(() -> tracks(main).getCount() == 4, 10000));
		// getView with a null convertView builds a fresh row outside the list, so its views can be
		// read and clicked directly.
		View row = tracks(main).getAdapter().getView(0, null, tracks(main));
		assertEquals("1.", ((TextView) row.findViewById(R.id.songNumber)).getText().toString());
		assertEquals("Szklane miasto", ((TextView) row.findViewById(R.id.songTitle)).getText().toString());
		assertFalse(AppLoopers.refusedRowShowsPlaying(tracks(main), 0));
		while (shadowOf(main).getNextStartedService() != null) ;
		// The loop above drains every service intent queued so far, so the next one taken is the
		// one the toggle starts; Wi-Fi is set first so the click may play.
		AppLoopers.setNetwork(ConnectivityManager.TYPE_WIFI);
		ToggleButton toggle = (ToggleButton) row.findViewById(R.id.playToggleBtn);
		toggle.performClick();
		Intent play = shadowOf(main).getNextStartedService();
		assertEquals(MusicService.ACTION_URL, play.getAction());
		// Robolectric does not run started services, so the test builds MusicService from the
		// intent and calls onStartCommand itself.
		Robolectric.buildService(MusicService.class, play).create().get().onStartCommand(play, 0, 1);
		// Playing is detected as a "BackgroundAudioService.PLAYING" broadcast among those the
		// application sent.
		assertTrue(AppLoopers.runUntil(() -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "BackgroundAudioService.PLAYING".equals(i.getAction())), 5000));
		assertTrue(SharedBackgroundAudioData.getInstance(main).getPlaylistItem().audioUrl.endsWith("lp3track2.wav"));
		assertTrue(toggle.isChecked());

		// the main screen reuses the chart: it opens again after another screen
		for (int item : new int[] { R.id.item_settings, R.id.item4b }) {
			drawer.openDrawer(GravityCompat.START, false);
			main.findViewById(item).performClick();
			assertTrue(AppLoopers.runUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); }, 3000));
		}
		// After settings and back, the chart shows its first five songs again, not the year picked
		// earlier.
		assertTrue(AppLoopers.runUntil(() -> tracks(main) != null && tracks(main).getCount() == 5, 10000));
	}

	@Test
	public void chartYearWithoutListsShowsNoSongsAndNoYearsShowEmptyView() {
		// With years 2023 and 2024 the first label is 2023; tapping it empties the records
		// container and hides the song list.
		server.setLp3Years(2023, 2024);
		RecordChartActivity chart = Robolectric.buildActivity(RecordChartActivity.class).setup().get();
		assertTrue(AppLoopers.runUntil(() -> tracks(chart).getCount() == 4, 10000));
		((ViewGroup) chart.findViewById(R.id.yearsContainer)).getChildAt(0).performClick();
		assertTrue(AppLoopers.runUntil(() -> ((ViewGroup) chart.findViewById(R.id.recordsContainer)).getChildCount() == 0, 10000));
		assertFalse(tracks(chart).isShown());

		// With no years at all, a new chart screen shows its empty view instead.
		server.setLp3Years();
		RecordChartActivity empty = Robolectric.buildActivity(RecordChartActivity.class).setup().get();
		assertTrue(AppLoopers.runUntil(() -> empty.findViewById(R.id.emptyView).isShown(), 10000));
	}

	@Test
	public void chartClosedWhileSongsLoadLeavesNoReceiver() {
		// The controller is kept so the test can end the screen's lifecycle later.
		ActivityController<RecordChartActivity> screen = Robolectric.buildActivity(RecordChartActivity.class).setup();
		RecordChartActivity chart = screen.get();
		// Kept before the screen is destroyed, so the late answer can still be seen reaching the
		// list.
		ListView songs = tracks(chart);
		assertTrue(AppLoopers.runUntil(() -> songs.getCount() == 5, 10000));
		// the server answers the songs of the first list only after the screen is gone
		synchronized (server) {
			((ViewGroup) chart.findViewById(R.id.recordsContainer)).getChildAt(0).performClick();
			// The click and the whole teardown run while the test holds the server's lock, so both
			// finish before the block releases it.
			screen.pause().stop().destroy();
		}
		// Once the four songs have arrived, no RecordsAdapter.MusicServiceActionsReceiver may
		// remain registered with the application.
		assertTrue(AppLoopers.runUntil(() -> songs.getCount() == 4, 10000));
		assertTrue(shadowOf(chart.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getBroadcastReceiver() instanceof RecordsAdapter.MusicServiceActionsReceiver));
	}

	/**
	 * Builds the login screen from the given intent, types the credentials, presses the button and
	 * waits up to 10 s for the screen to finish; the wait's result is not checked, so callers
	 * judge the outcome by the result code.
	 */
	static LoginActivity logIn(Intent intent, String login, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.login)).setText(login);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		// Robolectric's getCurrentFocus() reports only what the test sets
		shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.password));
		activity.findViewById(R.id.loginButton).performClick();
		AppLoopers.runUntil(activity::isFinishing, 10000);
		return activity;
	}

	@Test
	public void voteFromChartIsCountedOnce() {
		RecordChartActivity chart = Robolectric.buildActivity(RecordChartActivity.class).setup().get();
		// Voting first asks for a chart login: the menu item starts the login screen with
		// LoginType.LP3.
		shadowOf(chart).clickMenuItem(R.id.action_vote);
		Intent login = shadowOf(chart).getNextStartedActivity();
		assertEquals(LoginType.LP3, login.getSerializableExtra("loginType"));
		LoginActivity loginActivity = logIn(login, "anna", "anna123");
		assertEquals(LoginActivity.LOGGED, shadowOf(loginActivity).getResultCode());
		// Results between separately built activities are not delivered, so the LOGGED code is
		// handed to the chart by hand, which then starts the voting screen.
		shadowOf(chart).receiveResult(login, LoginActivity.LOGGED, null);
		LP3Activity voting = Robolectric.buildActivity(LP3Activity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
		ListView songs = (ListView) voting.findViewById(R.id.categoriesListView);
		assertTrue(AppLoopers.runUntil(() -> songs.getCount() == 5, 10000));
		assertFalse(AppLoopers.refusedRowShowsPlaying(songs, 1));
		// Rows 0 and 2 are ticked through fresh row views before the vote is sent.
		for (int i : new int[] { 0, 2 }) songs.getAdapter().getView(i, null, songs).findViewById(R.id.checkBox).performClick();
		voting.findViewById(R.id.voteBtn).performClick();
		assertTrue(AppLoopers.runUntil(voting::isFinishing, 10000));
		// The server counted exactly one vote for each of keys 1 and 3, one per ticked row.
		assertEquals(Map.of(1, 1, 3, 1), server.getLp3Votes());
		// Logging in again with the same request is refused: NOT_LOGGED and the already-voted
		// toast.
		LoginActivity again = logIn(login, "anna", "anna123");
		assertEquals(LoginActivity.NOT_LOGGED, shadowOf(again).getResultCode());
		assertEquals(again.getString(R.string.login_already_voted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void surveyAnswersAreCountedInResults() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramFragmentActivity.class)
				.putExtra("title", "Program Pierwszy").putExtra("serviceId", 1).putExtra("newsType", NewsType.program)
				.putExtra("programId", 1).putExtra("image", "http://static.broadcaster.example/img/station1.png")
				.putExtra("streamUrl", "http://media.broadcaster.example/audio/live1.wav");
		ProgramFragmentActivity programme = Robolectric.buildActivity(ProgramFragmentActivity.class, intent).setup().get();
		View chartButton = programme.findViewById(R.id.chartButton);
		assertTrue(AppLoopers.runUntil(() -> chartButton.getVisibility() == View.VISIBLE, 10000));
		chartButton.performClick();
		// Idling the main looper runs the pending fragment transaction, so the survey dialog's
		// view exists.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = programme.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof android.support.v4.app.DialogFragment).findFirst().get().getView();
		List<RadioButton> radios = AppLoopers.findAll(dialog, RadioButton.class);
		List<CheckBox> boxes = AppLoopers.findAll(dialog, CheckBox.class);
		assertEquals(List.of("Tak", "Nie"), radios.stream().map(b -> b.getText().toString()).toList());
		assertEquals(3, boxes.size());
		// Answers: "Nie", plus the first and third check boxes.
		radios.get(1).performClick();
		boxes.get(0).performClick();
		boxes.get(2).performClick();
		dialog.findViewById(R.id.positiveBtn).performClick();
		// peekNextStartedActivity leaves the intent queued, so the results screen is built from it
		// below.
		assertTrue(AppLoopers.runUntil(() -> shadowOf(programme).peekNextStartedActivity() != null, 10000));
		assertEquals("G\u0142os zosta\u0142 oddany.", ShadowToast.getTextOfLatestToast());
		SurveyResultsActivity results = Robolectric.buildActivity(SurveyResultsActivity.class, shadowOf(programme).getNextStartedActivity()).setup().get();
		// The results screen draws one PieChartView per question, two in all.
		assertTrue(AppLoopers.runUntil(() -> AppLoopers.findAll(results.getWindow().getDecorView(), PieChartView.class).size() == 2, 10000));
		// The expected strings keep one rounded decimal followed by a zero: 4/9 = 44.44 gives
		// 44.40%, 5/14 = 35.71 gives 35.70%, and 3/14 = 21.43 gives 21.40%.
		List<String> shown = texts(results.getWindow().getDecorView());
		// seeded votes plus ours: Nie 4 of 9; Informacje 5 of 14, Reportaze 3 of 14
		assertTrue(shown.toString(), shown.containsAll(List.of("44.40%", "35.70%", "21.40%")));
	}
}
