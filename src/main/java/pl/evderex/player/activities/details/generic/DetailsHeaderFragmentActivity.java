/*
 * Adds a collapsing header to the detail activity, with logo, blurred background, title, online
 * texts and a play indicator, tied to background audio playback. A receiver registered in onCreate
 * and unregistered in onDestroy listens for "BackgroundAudioService.IS_PLAYING" broadcasts. When
 * the current playlist item matches channelId, it switches the indicator icon and the listener's
 * play button state. Scrolling fades the action bar background in over the header height.
 * Scrolling also moves the pager's indicator view between the scrolling content and a fixed
 * overlay below the action bar. Header taps reach the OnPlayClickListener only after setHeaderData
 * has run and a listener is set.
 */
package pl.evderex.player.activities.details.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.evderex.player.R;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.views.NotifyingScrollView;

public abstract class DetailsHeaderFragmentActivity extends DetailFragmentActivity {
        
        private ImageView backgroundIV;
        private ImageView logoIV;
        private TextView titleTV;
        private TextView currentlyOnlineTV;
        private TextView onlineTimeTV;
        private ImageView playIndicatorIV;
        /**
         * Action bar background whose alpha, from 0 to 255, follows the scroll offset.
         */
        private Drawable mActionBarBackgroundDrawable;
        /**
         * False until setHeaderData runs; header taps are ignored before then.
         */
        private boolean headerLoaded;
        /**
         * onReceive calls this for matching broadcasts, so it must be set before playback for this
         * channel can be reported.
         */
        private OnPlayClickListener onPlayClickListener;
        private NotifyingScrollView detailsScrollView;
        private LinearLayout solidScrollContainer;
        private View solidMock;
        private FrameLayout relativeScrollContainer;
        private ImageLoader imageLoader = null;
        private View clickArea;
        private View playerContainer;

        private SharedBackgroundAudioData audioData;
        private IntentFilter filter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
        protected View lp3Button;
        protected View chartButton;
        /**
         * True while the indicator view sits in relativeScrollContainer instead of
         * solidScrollContainer.
         */
        private boolean indicatorInRelative = false;
        protected LinearLayout lp3buttonsContainer;
        
        private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();

        class MusicServiceActionsReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        PlaylistItem currentItem = audioData.getPlaylistItem();
                        // Broadcasts are ignored unless a playlist item exists and its id equals
                        // this screen's channelId.
                        if(currentItem != null && channelId == currentItem.id) {
                                if (action.equals("BackgroundAudioService.IS_PLAYING")) {

                                        MusicService.PlayerState state = (MusicService.PlayerState) intent.getSerializableExtra("isPlaying");
                                        // Preparing and Playing show the pause icon and set the
                                        // button state to true; Stopped, Retrieving and Paused
                                        // show the play icon and set it to false.
                                        switch (state) {
                                        case Preparing:
                                                setPlaying(true);
                                                onPlayClickListener.setPlayButtonState(true);
                                                break;
                                        case Playing:
                                                setPlaying(true);
                                                onPlayClickListener.setPlayButtonState(true);
                                                break;
                                        case Stopped:
                                                setPlaying(false);
                                                onPlayClickListener.setPlayButtonState(false);
                                                break;
                                        case Retrieving:
                                                setPlaying(false);
                                                onPlayClickListener.setPlayButtonState(false);
                                                break;
                                        case Paused:
                                                setPlaying(false);
                                                onPlayClickListener.setPlayButtonState(false);
                                                break;
                                        default:
                                                break;

                                        }
                                }

                        }

                }
        };

        /**
         * Forwards each invalidation to the action bar so alpha changes are redrawn; it is
         * attached only below JELLY_BEAN_MR1.
         */
        private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                        getSupportActionBar().setBackgroundDrawable(who);
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                }
        };

        @Override
        protected int getLayoutResourceId() {
                return R.layout.layout_detail_header_fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.registerReceiver(streamStartedReceiver, filter);
                mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.ab_solid_evderex);
                // The action bar starts fully transparent over the header;
                // adjustActionBarTransparency raises the alpha as the user scrolls.
                mActionBarBackgroundDrawable.setAlpha(0);
                getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

                backgroundIV = (ImageView) findViewById(R.id.imageview__background);
                logoIV = (ImageView) findViewById(R.id.logo);
                titleTV = (TextView) findViewById(R.id.title);
                currentlyOnlineTV = (TextView) findViewById(R.id.currently_online);
                onlineTimeTV = (TextView) findViewById(R.id.online_time);
                clickArea = (FrameLayout) findViewById(R.id.clickArea);
                playIndicatorIV = (ImageView) findViewById(R.id.playIndicator);
                detailsScrollView = (NotifyingScrollView) findViewById(R.id.detailsScrollView);
                solidScrollContainer = (LinearLayout) findViewById(R.id.solidScrollContainer);
                solidMock = findViewById(R.id.solidMock);
                relativeScrollContainer = (FrameLayout) findViewById(R.id.relativeScrollContainer);
                playerContainer = findViewById(R.id.playerContainer);
                lp3buttonsContainer = (LinearLayout)findViewById(R.id.lp3ButtonContainer);
                lp3Button = findViewById(R.id.lp3button);
                chartButton = findViewById(R.id.chartButton);
                imageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());

                // Opens on the middle page: 3 pages gives index 1, and 4 pages gives index 2.
                viewPager.setCurrentItem(sectionsPagerAdapter.getCount() / 2);

                clickArea.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Taps before the header is loaded, or with no listener set, do
                                // nothing.
                                if (onPlayClickListener != null && headerLoaded)
                                        onPlayClickListener.playClicked();

                        }
                });

                clickArea.setContentDescription(language.getLabels().getChannelPlay());

                detailsScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                                // Both the fade and the indicator check run on every scroll event,
                                // before the event is forwarded.
                                adjustActionBarTransparency(t);
                                handleIndicatorMoving();

                                if (detailsFragmentListener != null) {
                                        detailsFragmentListener.onScrollChanged(who, l, t, oldl, oldt);
                                }

                        }

                });

                audioData = SharedBackgroundAudioData.getInstance(getApplicationContext());

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
                }
                
        }

        @Override
        public void onDestroy() {
                this.unregisterReceiver(streamStartedReceiver);
                super.onDestroy();
        }
        
        private void handleIndicatorMoving() {
                runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                                
                                int[] pos = new int[2];
                                
                                // Action bar height in pixels from the theme attribute, or 0 if
                                // the attribute has no value.
                                TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
                                int pxs = (int) styledAttributes.getDimension(0, 0);
                                styledAttributes.recycle();
                                
                                solidScrollContainer.getLocationInWindow(pos);
                                // Distance of the solid container's top below the bottom of the
                                // action bar; it goes negative once scrolled under. Example: top
                                // at 300, bar 168 and status bar 72 give 60, so the container is
                                // still below.
                                int position = pos[1] - pxs - getStatusBarHeight();
                                // The flag makes each move happen once per crossing; a position of
                                // exactly 0 leaves things as they are.
                                if (indicatorInRelative && position > 0) {
                                        solidMock.setVisibility(View.GONE);
                                        View v = relativeScrollContainer.getChildAt(0);
                                        relativeScrollContainer.removeAllViews();
                                        solidScrollContainer.addView(v);
                                        indicatorInRelative = false;
                                } else if (!indicatorInRelative && position < 0) {
                                        solidMock.setVisibility(View.VISIBLE);
                                        // Child 1 of the solid container is the view being moved,
                                        // while solidMock is made visible in its place.
                                        View v = solidScrollContainer.getChildAt(1);
                                        solidScrollContainer.removeView(v);
                                        // Top padding equal to the action bar height keeps the
                                        // moved view just below the bar.
                                        relativeScrollContainer.setPadding(0, pxs, 0, 0);
                                        relativeScrollContainer.addView(v);
                                        indicatorInRelative = true;
                                }
                        }
                });
        }

        private void adjustActionBarTransparency(int scrollY) {
                // Example: container height 600 minus bar 168 gives 432; a scroll of 216 gives a
                // ratio of 0.5 and an alpha of 127. The scroll is clamped to between 0 and
                // headerHeight.
                int headerHeight = playerContainer.getHeight() - getSupportActionBar().getHeight();
                float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
                int newAlpha = (int) (ratio * 255);
                mActionBarBackgroundDrawable.setAlpha(newAlpha);
        }
        
        public int getStatusBarHeight() { 
          int result = 0;
          // Looks up the platform's status bar dimension by name and returns 0 when it is not
          // found.
          int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
          if (resourceId > 0) {
              result = getResources().getDimensionPixelSize(resourceId);
          } 
          return result;
        } 
        
        public void setPlaying(boolean playing) {
                playIndicatorIV.setImageResource(playing ? R.drawable.ic_av_pause : R.drawable.ic_av_play_arrow);
        }

        public void setHeaderData(String imageUrl, String title, String currentlyOnline, String onlineTime) {
                // The same URL feeds both views: the logo uses the normal display options and the
                // background the fade-and-blur options.
                imageLoader.displayImage(imageUrl, logoIV, ImageLoaderHelper.getDisplayImageOptions());
                imageLoader.displayImage(imageUrl, backgroundIV, ImageLoaderHelper.getFadeBlurryOptions());

                // The play indicator only becomes visible once header data has been set.
                playIndicatorIV.setVisibility(View.VISIBLE);

                // Empty or null texts hide their views; a later non-empty text shows its view again.
                if (title != null && !title.equals("")) {
                        titleTV.setText(title);
                        titleTV.setVisibility(View.VISIBLE);
                } else
                        titleTV.setVisibility(View.GONE);

                if (currentlyOnline != null && !currentlyOnline.equals("")) {
                        currentlyOnlineTV.setText(currentlyOnline);
                        currentlyOnlineTV.setVisibility(View.VISIBLE);
                } else
                        currentlyOnlineTV.setVisibility(View.GONE);

                if (onlineTime != null && !onlineTime.equals("")) {
                        onlineTimeTV.setText(onlineTime);
                        onlineTimeTV.setVisibility(View.VISIBLE);
                } else
                        onlineTimeTV.setVisibility(View.GONE);

                // Enables header taps.
                headerLoaded = true;
        }

        public interface OnPlayClickListener {
                public void playClicked();

                public void setPlayButtonState(boolean state);
        }

        public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
                this.onPlayClickListener = onPlayClickListener;
        }

}
