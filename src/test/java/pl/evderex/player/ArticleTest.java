/*
 * Follows one news item from a category list into its article screen, checking the headline, body
 * text, related-items pager and image, the audio start through MusicService, and the favourite
 * star, all against a local ContentServer started for each test. The star is checked three times:
 * on the first screen, on a second screen built from the same intent after the favourites cache is
 * dropped, and on a related article opened from the pager. favourite searches the stored
 * favourites by audio id, and star finds the star's action-bar view on a screen.
 */
package pl.evderex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.activities.main.ServiceActivity;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedFavouritesContentData;
import pl.evderex.player.music.MusicService;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	/**
	 * Assigned in startServer before the test and stopped in stopServer after it.
	 */
	private ContentServer server;

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newsItemOpensArticleThatPlaysAndStarsItsAudio() {
		// Every media source reports a 3000 ms duration with no preparation delay, so playback can
		// start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Wi-Fi keeps playback clear of any mobile-data restriction.
		AppLoopers.setNetwork(ConnectivityManager.TYPE_WIFI);
		Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)
				.putExtra("serviceId", 10).putExtra("newsType", NewsType.kategoria)
				.putExtra("fragmentResId", R.id.fragmentHolder).putExtra("title", "Kraj");
		ServiceActivity list = Robolectric.buildActivity(ServiceActivity.class, listIntent).setup().get();
		ListView news = (ListView) list.findViewById(R.id.newsListView);
		assertTrue(AppLoopers.runUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0, 10000));
		// The position skips the list's header views, so the first news row is clicked.
		news.performItemClick(news, news.getHeaderViewsCount(), 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());

		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
		View root = article.getWindow().getDecorView();
		// The content view turns visible once the article has loaded.
		assertTrue(AppLoopers.runUntil(() -> root.findViewById(R.id.content).getVisibility() == View.VISIBLE, 10000));
		assertEquals("Nowy most na Wiśle otwarty", ((TextView) root.findViewById(R.id.newsHeadline)).getText().toString());
		assertTrue(shadowOf((WebView) root.findViewById(R.id.articleText)).getLastLoadDataWithBaseURL().data.contains("800 metrów"));
		// The related-items pager holds two pages for this article.
		assertEquals(2, ((ViewPager) root.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(AppLoopers.runUntil(() -> ((ImageView) root.findViewById(R.id.newsImage)).getDrawable() != null, 10000));

		root.findViewById(R.id.audioBtn).performClick();
		Intent play = shadowOf(article).getNextStartedService();
		while (play != null && !MusicService.ACTION_URL.equals(play.getAction())) play = shadowOf(article).getNextStartedService();
		assertEquals(502, ((PlaylistItem) play.getSerializableExtra("playlistItem")).id);
		// Robolectric only records started services, so the service is created and given the start
		// by hand.
		Robolectric.buildService(MusicService.class, play).create().get().onStartCommand(play, 0, 1);
		// Playback is reported as a broadcast with the PLAYING action.
		assertTrue(AppLoopers.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "BackgroundAudioService.PLAYING".equals(i.getAction())), 10000));

		SharedFavouritesContentData favourites = SharedFavouritesContentData.getInstance(article);
		// Emptying the favourites makes the first star tap an add.
		favourites.replaceFavourites(new ArrayList<>());
		star(article).performClick();
		AppLoopers.runFor(200);
		assertNotNull(favourite(favourites, 502));
		// The star's icon is created from navbar_star once the item is a favourite.
		assertEquals(R.drawable.navbar_star, shadowOf(star(article).getItemData().getIcon()).getCreatedFromResId());

		// after a restart nothing has read the favourites yet: the star still shows the stored one and removes it
		favourites.playlist = null;
		// The same intent rebuilt as a new screen, which must find the stored favourite on its
		// own.
		ArticleActivity again = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
		// The star appears in the action bar only after the article loads, so it is polled.
		assertTrue(AppLoopers.runUntil(() -> star(again) != null, 10000));
		assertEquals(R.drawable.navbar_star, shadowOf(star(again).getItemData().getIcon()).getCreatedFromResId());
		star(again).performClick();
		AppLoopers.runFor(200);
		assertNull(favourite(favourites, 502));

		// a related article opens with its title, which its favourite keeps
		ViewPager related = (ViewPager) root.findViewById(R.id.pager);
		// Taps each pager page whose texts include that headline.
		for (int i = 0; i < related.getChildCount(); i++) {
			if (AppLoopers.findAll(related.getChildAt(i), TextView.class).stream()
					.anyMatch(t -> t.getText().toString().equals("Festiwal jazzowy w Gdyni"))) {
				related.getChildAt(i).performClick();
			}
		}
		// The tapped related item started a new article screen, which is built here.
		ArticleActivity festival = Robolectric.buildActivity(ArticleActivity.class, shadowOf(article).getNextStartedActivity()).setup().get();
		assertTrue(AppLoopers.runUntil(() -> star(festival) != null, 10000));
		star(festival).performClick();
		// The favourite added from the related article keeps its headline as title under audio id
		// 505.
		assertEquals("Festiwal jazzowy w Gdyni", favourite(favourites, 505).title);
	}

	/**
	 * Returns null when nothing is stored or no favourite has that id.
	 */
	private static PlaylistItem favourite(SharedFavouritesContentData favourites, int audioId) {
		List<PlaylistItem> stored = favourites.getFavourites();
		return stored == null ? null : stored.stream().filter(p -> p.id == audioId).findFirst().orElse(null);
	}

	/**
	 * Finds the star by its menu item id, which is a string resource id; returns null while the
	 * action bar does not show it.
	 */
	private static ActionMenuItemView star(ArticleActivity article) {
		for (ActionMenuItemView item : AppLoopers.findAll(article.getWindow().getDecorView(), ActionMenuItemView.class)) {
			if (item.getItemData().getItemId() == R.string.ic_action_add) return item;
		}
		return null;
	}
}
