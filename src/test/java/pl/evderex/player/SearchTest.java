/*
 * Robolectric tests of SearchActivity against a ContentServer: they type queries into its
 * SearchView, read each pager tab's results through the list adapter, click rows and check which
 * activity or service start each click produced. Tabs are found by the pager fragment tag
 * "android:switcher:<pager id>:<index>", and each list read skips header views. Page requests are
 * checked in log lines tagged "url". Every test gets a fresh server and activity from startServer,
 * and stopServer stops the server.
 */
package pl.evderex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import pl.evderex.player.activities.details.ProgramDetailsFragmentActivity;
import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.activities.search.AdvancedSearch;
import pl.evderex.player.activities.search.SearchActivity;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.json.SearchResultItem;
import pl.evderex.player.music.MusicService;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private ContentServer server;
	private SearchActivity search;

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
		// setup runs create, start and resume, so the menu and the pager fragments exist before
		// queries are typed.
		search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class))
				.setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void queryThenSortPagesAdvancedCriteriaAndOpensArticle() {
		query("jazz");
		assertTitles(0, "Festiwal jazzowy w Gdyni", "Zapowiedź festiwalu jazzowego");
		assertEquals("Liczba wyników: 2", header(0));
		// After the first page, the activity must request the next one; the log holds the
		// URL-encoded limit 20 and offset 20.
		assertTrue(AppLoopers.runUntil(() -> requested("jazz%26limit%3D20%26offset%3D20"), 10000));

		// Ascending date order reverses the two results, and the next page request must carry that
		// sort order.
		shadowOf(search).clickMenuItem(R.id.dateAsc);
		assertTitles(0, "Zapowiedź festiwalu jazzowego", "Festiwal jazzowy w Gdyni");
		assertTrue(AppLoopers.runUntil(() -> requested("sort_order%3Dasc%26limit%3D20%26offset%3D20"), 10000));

		shadowOf(search).clickMenuItem(R.id.advancedSearch);
		Intent request = shadowOf(search).getNextStartedActivity();
		// AdvancedSearch is built from the intent search started, and its result intent is
		// returned through receiveResult.
		AdvancedSearch advanced = Robolectric.buildActivity(AdvancedSearch.class, request).setup().get();
		((EditText) advanced.findViewById(R.id.query)).setText("koncert");
		// an end-date picker cancelled first leaves the start date to the start-date field
		advanced.findViewById(R.id.dateTo).performClick();
		AppLoopers.runFor(100);
		ShadowDialog.getLatestDialog().cancel();
		advanced.findViewById(R.id.dateFrom).performClick();
		AppLoopers.runFor(100);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate's month is zero-based, so 4 is May and the field reads "10.05.2025", while
		// the cancelled end date stays empty.
		picker.updateDate(2025, 4, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppLoopers.runFor(100);
		assertEquals("10.05.2025", ((TextView) advanced.findViewById(R.id.dateFrom)).getText().toString());
		assertEquals("", ((TextView) advanced.findViewById(R.id.dateTo)).getText().toString());
		shadowOf(advanced).clickMenuItem(R.id.advancedSearch);
		assertEquals(Activity.RESULT_OK, shadowOf(advanced).getResultCode());
		shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(advanced).getResultIntent());
		assertTitles(0, "Festiwal jazzowy w Gdyni");
		assertTitles(1, "Festiwal jazzowy w Gdyni");
		// Row 0 of tab 1 must open ArticleActivity with article id 2 and the result's audio URL.
		click(1, 0);
		Intent article = shadowOf(search).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(2, article.getIntExtra("articleId", 0));
		assertTrue(article.getStringExtra("audioUrl").endsWith("file505.wav"));
	}

	@Test
	public void misspellingLinkSearchesAgainAndEachTabOpensItsKind() {
		query("koncret");
		assertTrue(AppLoopers.runUntil(() -> header(0).contains("koncert"), 10000));
		TextView link = (TextView) fragmentList(0).findViewById(R.id.searchResultText);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		assertTitles(0, "Koncert w studiu wideo", "Festiwal jazzowy w Gdyni", "Zapowiedź festiwalu jazzowego");
		// a result with no lead, drawn in a recycled row, shows none
		View row = row(0, null);
		assertTrue(lead(row).length() > 0);
		query("archiwum");
		assertTitles(0, "Archiwum nagrań nocnych");
		// The same row view is handed back as recycled; an empty lead proves the adapter clears
		// the text left by the earlier result.
		assertEquals("", lead(row(0, row)));

		query("poranek");
		assertTitles(4, "Anna Nowak");
		click(4, 0);
		// A tap on the tab 4 row starts no activity, while the tab 5 row opens programme details
		// with that programme's serviceId.
		assertNull(shadowOf(search).getNextStartedActivity());
		click(5, 0);
		Intent programme = shadowOf(search).getNextStartedActivity();
		assertEquals(ProgramDetailsFragmentActivity.class.getName(), programme.getComponent().getClassName());
		assertEquals(7166, programme.getIntExtra("serviceId", -1));
		query("przeboje");
		assertTitles(5, "Lista przebojów");
		click(5, 0);
		programme = shadowOf(search).getNextStartedActivity();
		assertEquals(7172, programme.getIntExtra("serviceId", -1));
		ProgramDetailsFragmentActivity opened = Robolectric.buildActivity(ProgramDetailsFragmentActivity.class, programme).setup().get();
		assertTrue(AppLoopers.runUntil(() -> AppLoopers.shows(opened, "Lista przebojów: nowości"), 10000));

		query("festiwal");
		assertTitles(2, "Zapowiedź festiwalu jazzowego");
		click(2, 0);
		// one tap plays the result once and opens nothing
		List<PlaylistItem> plays = new ArrayList<>();
		// Only ACTION_URL starts count, so exactly one play of item 505 must follow the tap.
		for (Intent s; (s = shadowOf(search).getNextStartedService()) != null; ) {
			if (MusicService.ACTION_URL.equals(s.getAction())) plays.add((PlaylistItem) s.getSerializableExtra("playlistItem"));
		}
		assertEquals(1, plays.size());
		assertEquals(505, plays.get(0).id);
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTitles(3, "Festiwal jazzowy 2025 - płyta");
		click(3, 0);
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// The tab 3 row opens a view intent for the result's web address.
		assertEquals("http://www.broadcaster.example/sklep/8001", shop.getDataString());
	}

	private void query(String text) {
		// The first SearchView in the decor view is used; passing true submits the query.
		AppLoopers.findAll(search.getWindow().getDecorView(), SearchView.class).get(0).setQuery(text, true);
	}

	private ListView fragmentList(int tab) {
		return (ListView) search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
				.getView().findViewById(R.id.newsListView);
	}

	private String header(int tab) {
		return ((TextView) fragmentList(tab).findViewById(R.id.searchResultText)).getText().toString();
	}

	private static boolean requested(String params) {
		return ShadowLog.getLogsForTag("url").stream().anyMatch(l -> l.msg.contains(params));
	}

	private void assertTitles(int tab, String... expected) {
		// runUntil's result is ignored, so a timeout falls through to assertEquals, which then
		// reports the actual titles.
		AppLoopers.runUntil(() -> titles(tab).equals(List.of(expected)), 10000);
		assertEquals(List.of(expected), titles(tab));
	}

	private List<String> titles(int tab) {
		ListView list = fragmentList(tab);
		List<String> titles = new ArrayList<>();
		// Starts after the header views, because the adapter counts them, and null items are
		// skipped.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) titles.add(((SearchResultItem) item).getTitle());
		}
		return titles;
	}

	/** The row the tab's list draws for its first result, given a row to recycle or null. */
	private View row(int tab, View recycled) {
		ListView list = fragmentList(tab);
		// The header count is added because the adapter's positions include the header views.
		return list.getAdapter().getView(list.getHeaderViewsCount(), recycled, list);
	}

	private static String lead(View row) {
		return ((TextView) row.findViewById(R.id.newsDesc)).getText().toString();
	}

	private void click(int tab, int position) {
		ListView list = fragmentList(tab);
		// performItemClick takes positions that include header views, so position 0 is the first
		// result.
		list.performItemClick(list, position + list.getHeaderViewsCount(), 0);
	}
}
