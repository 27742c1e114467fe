/*
 * Shows one article: it fills in the header and media buttons from the fragment arguments, loads
 * the full article in the background, and then refreshes the body, header image, related-article
 * pager and media URLs from the server result. The options menu offers sharing and, when the
 * arguments carry a nonzero audioId, a star item that adds the article to or removes it from the
 * shared favourites list. Tapping the audio button starts the music service and disables the
 * button. Two broadcast receivers, registered in onActivityCreated and unregistered in onDestroy,
 * drive the action-bar spinner and re-enable the button as the service reports its state.
 */
package pl.evderex.player.activities.main.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.LinePageIndicator;

import pl.evderex.player.R;
import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.adapters.RelatedArticlesAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.Const;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedFavouritesContentData;
import pl.evderex.player.data.json.ArticleDetailed;
import pl.evderex.player.data.json.ArticleFile;
import pl.evderex.player.data.json.FileType;
import pl.evderex.player.data.json.Language;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.AdHelper;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.utils.LolipopUtils;
import pl.evderex.player.utils.PartialLocalizeHelper;
import pl.evderex.player.views.NotifyingScrollView;

public class ArticleFragment extends Fragment {
	private static final String TAG = ArticleFragment.class.getSimpleName();

	private static final String SHARE_INTENT_TYPE = "text/plain";

	/**
	 * Both ids start at -1 but are overwritten from the arguments in onActivityCreated.
	 * Bundle.getInt yields 0 for a missing key, so 0 is what onCreateOptionsMenu treats as having
	 * no audio.
	 */
	private int articleId = -1;

	private int audioId = -1;

	private String articleHeader = null;
	private String articleUrl = null;
	private String imageUrlWide = null;
	private String imageUrl = null;
	
	private String videoUrl = null;
	private String videoStreamUrl = null;

	private String audioUrl = null;
	private String audioStreamUrl = null;

	private ImageLoader imageLoader = null;

	private DisplayImageOptions options = null;

	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private WebView articleText = null;
	private TextView newsHeadline = null;
	private ImageView newsImage = null;
	private Button videoBtn = null;
	private Button audioBtn = null;

	/**
	 * The action strings in these filters must match the ones the receivers compare against in
	 * onReceive.
	 */
	private IntentFilter filter = new IntentFilter(
			"BackgroundAudioService.PLAYING");
	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();

	private IntentFilter stateFilter = new IntentFilter(
			"BackgroundAudioService.IS_PLAYING");
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();

	private SharedFavouritesContentData favouritesData = null;

	private View content = null;
	private View progressView = null;

	private ShareActionProvider actionProvider = null;

	private RelatedArticlesAdapter mAdapter = null;
	private ViewPager mPager = null;
	private LinePageIndicator mIndicator = null;

	private View relatedArticlesText = null;

	private View relatedArticlesFrame = null;

	private View buttonsControl = null;
	
	protected FrameLayout adContainer = null;
	
	private NotifyingScrollView detailsScrollView = null;

	private Language language = null;
	
	private TextView relatedArticlesCategory = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		favouritesData = SharedFavouritesContentData.getInstance(getActivity()
				.getApplicationContext());

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_article,
				container, false);
		setupViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The view-bound fields used below already exist here because onCreateView ran setupViews
		// before this callback.
		favouritesData = SharedFavouritesContentData.getInstance(getActivity().getApplicationContext());
        
		Bundle readArguments = getArguments();
		articleId = readArguments.getInt("articleId");

		articleHeader = readArguments.getString("articleHeader");

		articleUrl = readArguments.getString("articleUrl");

		imageUrlWide = readArguments.getString("articleImgWide");

		audioId = readArguments.getInt("audioId");

		videoUrl = readArguments.getString("videoUrl");
		videoStreamUrl = readArguments.getString("videoStreamUrl");

		audioUrl = readArguments.getString("audioUrl");
		audioStreamUrl = readArguments.getString("audioStreamUrl");

		// The key is read exactly as written; it differs from "articleImgWide" above.
		imageUrl = readArguments.getString("articleImge");

		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), 
				GamificationInfoBuilder.buildArticleInfo(getActivity().getApplicationContext(), articleId));
		
		// refresh items in menu
		((ActionBarActivity) getActivity()).invalidateOptionsMenu();

		// This first pass uses only the argument URLs; postExecuteWork runs it again once the
		// server attachments have replaced them.
		setupMediaControlButtons();

		imageLoader.displayImage(imageUrlWide, newsImage, options);
		
		newsHeadline.getBackground().setAlpha(Const.ALPHA_VALUE);

		getArticle();
		// Registered here and removed in onDestroy; the pairing must stay, or the activity leaks
		// the receivers or unregistering throws.
		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(musicStateReceiver);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_action_provider, menu);
		MenuItem actionItem = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);

		// Fetch and store ShareActionProvider
		actionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(actionItem);

		// The share intent is built from articleUrl as it stands when the menu is inflated, so the
		// menu must be invalidated after the article loads for the server URL to be shared.
		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent());

		// The favourite item exists only when audio is known. Its icon is chosen by looking for a
		// favourites entry whose id equals audioId, and the list is reloaded each time so the star
		// matches the stored state.
		if (audioId != 0) {
			favouritesData = SharedFavouritesContentData.getInstance(getActivity()
					.getApplicationContext());

			// The item id is a string resource id, and onOptionsItemSelected matches on that same
			// value.
			MenuItem add = menu.add(Menu.NONE, R.string.ic_action_add,
					Menu.NONE, R.string.ic_action_add);

			boolean found = false;
			favouritesData.playlist = favouritesData.getFavourites();

			if (favouritesData.playlist != null) {
				for (PlaylistItem item : favouritesData.playlist) {
					if (item.id == audioId) {
						found = true;
						break;
					}
				}
			}

			add.setIcon(found ? R.drawable.navbar_star
					: R.drawable.navbar_star_not);
			MenuItemCompat.setShowAsAction(add,
					MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.string.ic_action_add:
			// The position of the entry with this audioId stays -1 when none exists or the list is
			// null, and that makes the tap add rather than remove.
			int index = -1;
			favouritesData.playlist = favouritesData.getFavourites();
			if (favouritesData.playlist != null) {
				for (int i = 0; i < favouritesData.playlist.size(); i++) {
					if (favouritesData.playlist.get(i).id == audioId) {
						index = i;
						break;
					}
				}
			}

			if (index == -1) {
				// add
				PlaylistItem favItem = new PlaylistItem(videoUrl,
						videoStreamUrl, audioUrl, audioStreamUrl, articleHeader,
						audioId, imageUrl, imageUrlWide, FavouriteType.Article, true);
				// The stored item is built from the current field values, which include any URLs
				// updated from the loaded attachments.
				favouritesData.addToFavourites(favItem);

				Toast.makeText(getActivity(), "Dodano do ulubionych.",
						Toast.LENGTH_SHORT).show();
			} else {
				favouritesData.removeFromFavourites(index);

				Toast.makeText(getActivity(), "Usunięto z ulubionych.",
						Toast.LENGTH_SHORT).show();
			}

			// refresh items in menu
			getActivity().supportInvalidateOptionsMenu();
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(SHARE_INTENT_TYPE);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, articleHeader);
		shareIntent.putExtra(Intent.EXTRA_TEXT, articleUrl);
		return shareIntent;
	}

	private void setupViews(View view) {
		articleText = (WebView) view.findViewById(R.id.articleText);

		newsHeadline = (TextView) view.findViewById(R.id.newsHeadline);

		newsImage = (ImageView) view.findViewById(R.id.newsImage);

		videoBtn = (Button) view.findViewById(R.id.videoBtn);
		audioBtn = (Button) view.findViewById(R.id.audioBtn);

		content = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);

		relatedArticlesFrame = view.findViewById(R.id.relatedArticlesFrame);

		relatedArticlesText = view.findViewById(R.id.relatedArticlesCategory);
		
		detailsScrollView = (NotifyingScrollView) view.findViewById(R.id.notifyingScrollView);

		relatedArticlesCategory = (TextView) view.findViewById(R.id.relatedArticlesCategory);
		
		detailsScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
				// The fade runs over the part of the header image not covered by the action bar.
				// With an image height of 400 and a bar height of 100, headerHeight is 300. A
				// scroll of t=150 gives a ratio of 0.5 and an alpha of 127, negative t clamps to
				// 0, and any t of 300 or more gives 255.
				final int headerHeight = newsImage.getHeight() - ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
				final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
				final int newAlpha = (int) (ratio * 255);
				
				((ArticleActivity) getActivity()).setNewAlpha(newAlpha);
			}
		});
		
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity()
				.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
		

		mAdapter = new RelatedArticlesAdapter(getActivity());
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (LinePageIndicator) view.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		final float density = getResources().getDisplayMetrics().density;

		mIndicator.setSelectedColor(0xFFBD1400);
		mIndicator.setUnselectedColor(0xFFFFFFFF);
		mIndicator.setStrokeWidth(3 * density);
		mIndicator.setLineWidth(23 * density);
		
		buttonsControl = view.findViewById(R.id.buttonsControl);
		
		adContainer = (FrameLayout) view.findViewById(R.id.adContainer);
		AdHelper.addStandardBanner(adContainer, getActivity());
	}

	private void getArticle() {
		new GetArticleTask(getActivity()).secureExecute();
	}

	private void setupMediaControlButtons() {
		// A missing URL makes a button INVISIBLE, so it keeps its layout space. The whole button
		// row collapses only when both URLs are null.
		if (videoUrl == null) {
			videoBtn.setVisibility(View.INVISIBLE);
		} else {
			videoBtn.setVisibility(View.VISIBLE);
			videoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops the music service before opening the video player, so audio and video
					// do not play together.
					if (NetworkUtils.canPlay(getActivity())) {
						Intent i = new Intent(
								"pl.evderex.player.music.musicplayer.action.STOP");
						getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
				
						Intent intent = new Intent(getActivity(),
								VideoActivity.class);
				
						intent.putExtra("videoId", articleId);
						intent.putExtra("videoUrl", videoUrl);
						intent.putExtra("videoStreamUrl", videoStreamUrl);
						startActivity(intent);
					}
				}
			});
		}

		if (audioUrl == null) {
			audioBtn.setVisibility(View.INVISIBLE);
		} else {
			audioBtn.setVisibility(View.VISIBLE);
			audioBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (NetworkUtils.canPlay(getActivity())) {
						Intent i = new Intent(
								"pl.evderex.player.music.musicplayer.action.URL");
						PlaylistItem newsItem = new PlaylistItem(videoUrl,
								videoStreamUrl, audioUrl, audioStreamUrl,
								articleHeader, audioId, imageUrl, imageUrlWide,
								FavouriteType.Article, true);
						i.putExtra("playlistItem", newsItem);
						getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
				
						((ActionBarActivity) getActivity())
								.setSupportProgressBarIndeterminateVisibility(true);
				
						// The button stays disabled until MusicStateActionsReceiver reports a
						// Retrieving, Stopped or Paused state.
						view.setEnabled(false);
					}
				}
			});
		}
		
		if(audioUrl == null && videoUrl == null)
		{
			buttonsControl.setVisibility(View.GONE);
		} else {
			buttonsControl.setVisibility(View.VISIBLE);
		}
	}

	private void hideRelatedArticlesViews() {
		relatedArticlesFrame.setVisibility(View.GONE);
		relatedArticlesText.setVisibility(View.GONE);
	}

	/**
	 * Fetches the detailed article by articleId off the main thread. Failures show no toast, and
	 * when the result is null the progress view stays visible.
	 */
	class GetArticleTask extends SecureAsyncTask<Void, Void, ArticleDetailed> {

		public GetArticleTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public ArticleDetailed backgroundWork(Void... params) throws Exception {
			return serviceManager.getArticle(articleId);
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}

		@Override
		public void postExecuteWork(final ArticleDetailed result) {
			// The Handler is bound to the looper of the thread calling postExecuteWork, so the
			// view updates run as a later message on that thread rather than inline.
			new Handler().post(new Runnable() {
			    @Override
			    public void run() {
			        if(result != null){

						progressView.setVisibility(View.GONE);
			   			 content.setVisibility(View.VISIBLE);
			
						articleText.getSettings().setDefaultTextEncodingName("utf-8");
						// The content is loaded as an HTML string with no base URL, so any
						// relative links in it have nothing to resolve against.
						articleText.loadDataWithBaseURL(null, result.content, "text/html", "utf-8", null);
						
						// This replaces the argument URL used for sharing; the share intent only
						// picks it up when the menu is rebuilt below.
						articleUrl = result.articleUrl;
			
						if (result.relatedArticles != null
								&& result.relatedArticles.size() > 0) {
							mAdapter.setElements(result.relatedArticles);
						} else {
							hideRelatedArticlesViews();
						}
						
						// header
						newsHeadline.setText(result.title);
			
						if (result.attachments != null) {
							// No loop breaks, so for each file type the last matching attachment
							// wins. A picture attachment also reloads the header image.
							for (ArticleFile file : result.attachments) {
								if (file.type == FileType.Audio.id) {
									audioId = file.id;
									audioUrl = file.filePath;
									audioStreamUrl = file.streamFilePath;
								}
							
								if (file.type == FileType.Video.id) {
									videoUrl = file.filePath;
								}
							
								if (file.type == FileType.Picture.id) {
									imageUrlWide = file.filePath;
									imageLoader.displayImage(imageUrlWide, newsImage, options);
								}
							}
						
							// Button and section labels come from the language matching the
							// article's languageId. This happens only when attachments are
							// present.
							language = PartialLocalizeHelper.getInstance(getActivity()).getLanguage(result.languageId);
							videoBtn.setText(language.getLabels().getWatch());
							audioBtn.setText(language.getLabels().getListen());
							relatedArticlesCategory.setText(language.getLabels().getSeeMore());
							
							// Re-evaluates button visibility and click handlers with the URLs just
							// taken from the attachments.
							setupMediaControlButtons();
						
							// refresh items in menu
							if (getActivity() != null)
								((ActionBarActivity) getActivity()).invalidateOptionsMenu();
						}
        			}
			    }
			});	        
		}
	}

	class MusicServiceActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Playing hides the indeterminate spinner that the audio button turned on, and
			// buffering shows it again.
			if (action.equals("BackgroundAudioService.PLAYING")) {
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(false);
			} else if (action.equals("BackgroundAudioService.BUFFERING")) {
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}

	class MusicStateActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("BackgroundAudioService.IS_PLAYING")) {
				// The service sends its state as a serializable enum under the "isPlaying" extra.
				// Playing and any other unlisted states leave the button as it is.
				final MusicService.PlayerState playerState = (MusicService.PlayerState) intent
						.getSerializableExtra("isPlaying");

				switch (playerState) {
				case Retrieving:
				case Stopped:
					audioBtn.setEnabled(true);
					((ActionBarActivity) getActivity())
							.setSupportProgressBarIndeterminateVisibility(false);
					break;

				case Paused:
					audioBtn.setEnabled(true);
					break;

				default:
					break;
				}
			}
		}
	}
}
