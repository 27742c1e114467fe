// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (not served). The video renderer is not
// rebuilt: a plain view that reports "prepared" for a URI it was given, then plays on a clock for
// a fixed stand-in duration and reports completion. A live stream (rtsp or .m3u8) has no duration
// (-1) and never completes.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	/** Length of every clip played by the stand-in, in ms. */
	public static final long STAND_IN_DURATION = 3000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaController mMediaController;
	private Uri mUri;
	private boolean mPrepared;
	private boolean mPlaying;
	private long mDuration = -1;
	private long mStartedAt;
	private long mPosition;

	private final Runnable mPrepare = new Runnable() {
		@Override
		public void run() {
			if (mUri.getScheme() == null) {
				if (mOnErrorListener != null)
					mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			}
			String path = mUri.getPath() == null ? "" : mUri.getPath();
			boolean live = "rtsp".equals(mUri.getScheme()) || path.endsWith(".m3u8");
			mDuration = live ? -1 : STAND_IN_DURATION;
			mPrepared = true;
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mMediaPlayer);
		}
	};

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mPosition = mDuration;
			if (mMediaController != null)
				mMediaController.hide();
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mMediaPlayer);
		}
	};

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		mHandler.removeCallbacks(mPrepare);
		mHandler.removeCallbacks(mComplete);
		mUri = uri;
		mPrepared = false;
		mPlaying = false;
		mDuration = -1;
		mPosition = 0;
		mHandler.post(mPrepare);
	}

	/** Puts the controller over this view, at the bottom of the view's parent. */
	public void setMediaController(MediaController controller) {
		if (mMediaController != null)
			mMediaController.hide();
		mMediaController = controller;
		controller.setVideoView(this);
		if (controller.getParent() == null && getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).addView(controller, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.Gravity.BOTTOM));
		}
		controller.hide();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void start() {
		if (!mPrepared || mPlaying)
			return;
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis() - mPosition;
		if (mMediaController != null)
			mMediaController.show();
		if (mDuration > 0)
			mHandler.postDelayed(mComplete, mDuration - mPosition);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** The clip's length in ms, -1 before it is prepared and for a live stream. */
	public long getDuration() {
		return mDuration;
	}

	public long getCurrentPosition() {
		if (!mPlaying)
			return mPosition;
		long position = SystemClock.uptimeMillis() - mStartedAt;
		return mDuration > 0 ? Math.min(position, mDuration) : position;
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mPrepare);
		mHandler.removeCallbacks(mComplete);
		mPosition = getCurrentPosition();
		mPlaying = false;
		super.onDetachedFromWindow();
	}
}
