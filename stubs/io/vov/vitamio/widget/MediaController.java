// Stand-in for Vitamio's io.vov.vitamio.widget.MediaController (not served): a bar shown over the
// VideoView stand-in while it plays, holding a seek bar (id "mediacontroller_seekbar" of the app's
// resources) that follows the play position once a second.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class MediaController extends FrameLayout {

	private final SeekBar mProgress;
	private VideoView mVideoView;

	private final Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			if (mVideoView == null || getVisibility() != VISIBLE)
				return;
			long duration = mVideoView.getDuration();
			mProgress.setMax(duration > 0 ? (int) duration : 0);
			mProgress.setProgress(duration > 0 ? (int) mVideoView.getCurrentPosition() : 0);
			if (mVideoView.isPlaying())
				postDelayed(this, 1000);
		}
	};

	public MediaController(Context context) {
		this(context, null);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.argb(0xAA, 0, 0, 0));
		mProgress = new SeekBar(context);
		mProgress.setId(getResources().getIdentifier("mediacontroller_seekbar", "id",
				context.getPackageName()));
		addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	void setVideoView(VideoView videoView) {
		mVideoView = videoView;
	}

	public void show() {
		setVisibility(VISIBLE);
		removeCallbacks(mUpdateProgress);
		post(mUpdateProgress);
	}

	public void hide() {
		removeCallbacks(mUpdateProgress);
		setVisibility(GONE);
	}
}
