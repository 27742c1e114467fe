/*
 * Shows one article: its fields come from the fragment arguments, the wide image and headline
 * background are set at once, and GetArticleTask then fetches the full article and fills in the
 * text, related articles and attachment URLs. The media URLs, audioId, imageUrlWide and articleUrl
 * are shared by the click listeners, the menu and the task, and the task can overwrite them. After
 * it does, the media buttons and the options menu are rebuilt. The audio button starts playback
 * through a service and stays disabled until the two broadcast receivers report the player state.
 * setupViews runs in onCreateView, which comes before onActivityCreated, so the views and image
 * loader already exist when onActivityCreated uses them.
 */
package pl.mivelio.evderex.activities.main.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.LinePageIndicator;

import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.adapters.RelatedArticlesAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.Const;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.SharedFavouritesContentData;
import pl.mivelio.evderex.data.json.ArticleDetailed;
import pl.mivelio.evderex.data.json.ArticleFile;
import pl.mivelio.evderex.data.json.FileType;
import pl.mivelio.evderex.music.MusicService;
import pl.evderex.player.network.NetworkUtils;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class ArticleFragment extends SherlockFragment {
    private static final String TAG = ArticleFragment.class.getSimpleName();
    private static final String SHARE_INTENT_TYPE = "text/plain";

	private int articleId = -1;
	/**
	 * Starts at -1, which is not 0, so the favourites item is shown if the menu is built before
	 * the arguments are read.
	 */
	private int audioId = -1;
	private String articleHeader = null;
	private String articleUrl = null;
	private String imageUrlWide = null, imageUrl = null;
	private String videoUrl = null;
	private String audioUrl = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private TextView articleText = null;
	private TextView newsHeadline = null;
	private ImageView newsImage = null;
	private Button videoBtn = null;
	private Button audioBtn = null;
	/**
	 * Each filter matches exactly one action string, and each receiver is registered with its own
	 * filter in onActivityCreated.
	 */
	private IntentFilter filter = new IntentFilter("BackgroundAudioService.PLAYING");
	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
	private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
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

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this flag the fragment never gets onCreateOptionsMenu, so neither the share
		// provider nor the favourites item would appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.fragment_layout_article, container, false);
		setupViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		favouritesData = SharedFavouritesContentData.getInstance(getActivity()
						.getApplicationContext());
		final Bundle arguments = getArguments();
		// Bundle.getInt returns 0 for a missing key and getString returns null, so absent media
		// URLs hide their buttons and an absent audioId hides the favourites item.
		articleId = arguments.getInt("articleId");
		articleHeader = arguments.getString("articleHeader");
		articleUrl = arguments.getString("articleUrl");
		imageUrlWide = arguments.getString("articleImgWide");
		audioId = arguments.getInt("audioId");
		videoUrl = arguments.getString("videoUrl");
		audioUrl = arguments.getString("audioUrl");
		imageUrl = arguments.getString("articleImge");

		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(),
						GamificationInfoBuilder.buildArticleInfo(getActivity()
										.getApplicationContext(), articleId));
		// Rebuilds the menu so onCreateOptionsMenu reads the audioId just loaded from the
		// arguments.
		getSherlockActivity().invalidateOptionsMenu();

		setupMediaControlButtons();

		// Shows the wide image from the arguments straight away; a picture attachment in the
		// fetched article can replace it later.
		imageLoader.displayImage(imageUrlWide, newsImage, options);
		newsHeadline.getBackground().setAlpha(Const.ALPHA_VALUE);
		getArticle();

		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onActivityCreated; a receiver that is still registered
		// would keep a reference to this fragment.
		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(musicStateReceiver);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.share_action_provider, menu);
		final MenuItem actionItem = menu
						.findItem(R.id.menu_item_share_action_provider_action_bar);
		actionProvider = (ShareActionProvider) actionItem.getActionProvider();
		actionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		// The intent copies articleHeader and articleUrl as they are now, so a URL fetched later
		// only reaches the share provider when the menu is built again.
		actionProvider.setShareIntent(createShareIntent());

		if (audioId != 0) {
			// The string resource id doubles as the item id, and onOptionsItemSelected matches on
			// that same id.
			menu.add(0, R.string.ic_action_add, 0, R.string.ic_action_add)
							.setIcon(R.drawable.add_to_fav)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returning false for any other item lets other handlers, such as the share provider,
		// process it.
		boolean ret = false;

		switch (item.getItemId()) {
		case R.string.ic_action_add:
			// Builds the favourite from the current fields, so after the fetch it carries the
			// attachment URLs rather than the argument values.
			final PlaylistItem favItem = new PlaylistItem(videoUrl, audioUrl, articleHeader,
							audioId, imageUrl, imageUrlWide, FavouriteType.Article);
			favouritesData.addToFavourites(favItem);
			Toast.makeText(getActivity(), R.string.add_to_fav_done, Toast.LENGTH_SHORT).show();
			ret = true;
			break;
		}

		return ret;
	}

	private Intent createShareIntent() {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(SHARE_INTENT_TYPE);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, articleHeader);
		shareIntent.putExtra(Intent.EXTRA_TEXT, articleUrl);
		return shareIntent;
	}

	private void setupViews(final View view) {
		articleText = (TextView) view.findViewById(R.id.articleText);
		newsHeadline = (TextView) view.findViewById(R.id.newsHeadline);
		newsImage = (ImageView) view.findViewById(R.id.newsImage);
		videoBtn = (Button) view.findViewById(R.id.videoBtn);
		audioBtn = (Button) view.findViewById(R.id.audioBtn);
		content = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		relatedArticlesFrame = view.findViewById(R.id.relatedArticlesFrame);
		relatedArticlesText = view.findViewById(R.id.relatedArticlesCategory);
		// Makes links in the HTML article text respond to taps.
		articleText.setMovementMethod(LinkMovementMethod.getInstance());

		imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity()
						.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();

		// ViewPager
		mAdapter = new RelatedArticlesAdapter(getActivity());
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Viewpager Indicator
		mIndicator = (LinePageIndicator) view.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setSelectedColor(0xFFBD1400);
		mIndicator.setUnselectedColor(0xFFFFFFFF);
		mIndicator.setStrokeWidth(3 * density);
		mIndicator.setLineWidth(23 * density);

		buttonsControl = view.findViewById(R.id.buttonsControl);

	}

	private void getArticle() {
		// Runs asynchronously, and the views are filled in later by postExecuteWork.
		new GetArticleTask(getActivity()).execute();
	}

	/**
	 * Called once with the argument values and again after the fetched attachments are applied.
	 * Each call sets visibility and replaces the click listeners. INVISIBLE keeps a hidden
	 * button's space in the row.
	 */
	private void setupMediaControlButtons() {
		if (videoUrl == null) {
			videoBtn.setVisibility(View.INVISIBLE);
		} else {
			videoBtn.setVisibility(View.VISIBLE);
			videoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (NetworkUtils.canPlay(getActivity())) {
						// Pauses any audio the music service is playing before the video screen
						// opens.
						final Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.PAUSE");
						getActivity().startService(i);

						final Intent intent = new Intent(getActivity(), VideoActivity.class);
						intent.putExtra("videoId", articleId);
						intent.putExtra("videoUrl", videoUrl);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), R.string.edge_disabled, Toast.LENGTH_SHORT)
										.show();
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
				public void onClick(final View view) {
					if (NetworkUtils.canPlay(getActivity())) {
						// Hands the item to the music service, then shows the action bar spinner
						// and disables the clicked button; the receivers re-enable it and hide the
						// spinner once the player reports its state.
						final Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
						i.putExtra("playlistItem", new PlaylistItem(videoUrl, audioUrl,
										articleHeader, audioId, imageUrl, imageUrlWide,
										FavouriteType.Article));
						getActivity().startService(i);
						getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
										true);
						view.setEnabled(false);
					} else {
						Toast.makeText(getActivity(), R.string.edge_disabled, Toast.LENGTH_SHORT)
										.show();
					}
				}
			});
		}

		// Removes the whole button row only when neither URL exists; if one exists, the row stays
		// and only the missing button is hidden.
		if (audioUrl == null && videoUrl == null) {
			buttonsControl.setVisibility(View.GONE);
		} else {
			buttonsControl.setVisibility(View.VISIBLE);
		}
	}

	private void hideRelatedArticlesViews() {
		relatedArticlesFrame.setVisibility(View.GONE);
		relatedArticlesText.setVisibility(View.GONE);
	}

	class GetArticleTask extends SecureAsyncTask<Void, Void, ArticleDetailed> {

		public GetArticleTask(final Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public ArticleDetailed backgroundWork(final Void... params) throws Exception {
			// Runs off the UI thread and reads articleId, which onActivityCreated sets before
			// getArticle is called.
			return serviceManager.getArticle(articleId);
		}

		@Override
		public void postExecuteWork(final ArticleDetailed result) {
			// Posts the view updates as a Runnable to a Handler on the current thread's Looper, so
			// they run after the current message finishes.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// A null result leaves the progress view showing and the content hidden.
					if (result != null) {
						progressView.setVisibility(View.GONE);
						content.setVisibility(View.VISIBLE);

						// Null content becomes an empty string, because Html.fromHtml is given
						// text.
						articleText
										.setText(Html.fromHtml(result.content != null ? result.content
														: ""));
						articleUrl = result.articleUrl;

						// set related articles
						if (result.relatedArticles != null && result.relatedArticles.size() > 0) {
							mAdapter.setElements(result.relatedArticles);
						} else {
							hideRelatedArticlesViews();
						}

						newsHeadline.setText(result.title);

						// Later attachments of the same type overwrite earlier ones; with two
						// audio files, the second file's id and path are kept. Buttons and menu
						// are refreshed only when attachments is non-null.
						if (result.attachments != null) {
							for (final ArticleFile file : result.attachments) {
								if (file.type == FileType.Audio.id) {
									audioId = file.id;
									audioUrl = file.filePath;
								}

								if (file.type == FileType.Video.id) {
									videoUrl = file.filePath;
								}

								if (file.type == FileType.Picture.id) {
									imageUrlWide = file.filePath;
									imageLoader.displayImage(imageUrlWide, newsImage, options);
								}
							}

							setupMediaControlButtons();
							// The activity can be null if the fragment was detached while the
							// request ran.
							if (getSherlockActivity() != null) {
								getSherlockActivity().invalidateOptionsMenu();
							}
						}
					}
				}
			});
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}

	/**
	 * Paused only re-enables the audio button. Retrieving and Stopped also hide the action bar
	 * spinner. Any other state is ignored.
	 */
	class MusicStateActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (action.equals("BackgroundAudioService.IS_PLAYING")) {
				final MusicService.PlayerState playerState = (MusicService.PlayerState) intent.getSerializableExtra("isPlaying");
				switch (playerState) {
				case Paused:
					audioBtn.setEnabled(true);
					break;
				case Retrieving:
				case Stopped:
					audioBtn.setEnabled(true);

					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
									false);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * PLAYING hides the action bar spinner and BUFFERING shows it; other actions are ignored.
	 */
	class MusicServiceActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (action.equals("BackgroundAudioService.PLAYING")) {
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			} else if (action.equals("BackgroundAudioService.BUFFERING")) {
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}
}
