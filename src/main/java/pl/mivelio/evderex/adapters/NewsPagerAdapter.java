/*
 * Drives a fixed five-page news pager. instantiateItem inflates a gallery page and appends a
 * NewsWrapper for it in creation order. addNews later fills the wrappers by list index with each
 * message's wide image and headline. Tapping a filled page opens ArticleActivity with the
 * message's fields as extras and a slide transition. Because wrappers are indexed by creation
 * order rather than by page position, addNews must run after the pages it targets have been
 * instantiated.
 */
package pl.mivelio.evderex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.activities.main.ArticleActivity;
import pl.mivelio.evderex.data.Const;
import pl.mivelio.evderex.data.json.Message;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class NewsPagerAdapter extends PagerAdapter {

	/**
	 * Page count returned by getCount, also used as the initial capacity of the wrapper list.
	 */
	public static final int NEWS_COUNT = 5;

	/**
	 * One wrapper per instantiated page, in creation order. It only grows, because destroyItem
	 * never removes entries, so a page that is re-created after being destroyed gets a new wrapper
	 * at a higher index.
	 */
	private List<NewsWrapper> newsWrappers = new ArrayList<NewsPagerAdapter.NewsWrapper>(
			NEWS_COUNT);

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private Activity activity = null;

	public NewsPagerAdapter(Activity activity) {
		this.activity = activity;
		imageLoader = ImageLoaderHelper
				.getImageLoaderInstance(activity.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
	}

	/**
	 * An empty list leaves the pages as they are. Otherwise the first newsList.size() pages (at most
	 * NEWS_COUNT) show the messages; those pages must already be instantiated, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void addNews(List<Message> newsList) {
		if (newsList.size() == 0) {
			return;
		}
		for (int index = 0; index < newsList.size(); index++) {
			newsWrappers.get(index).setMessage(newsList.get(index));
		}
	}

	@Override
	public int getCount() {
		// Always five pages, whether or not addNews has supplied that many messages. A page with
		// no message keeps the layout's defaults and has no click listener.
		return NEWS_COUNT;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the layout's root params are not resolved against the pager.
		// The view is then attached by hand, as instantiateItem must do.
		View view = inflater.inflate(R.layout.item_news_gallery, null);
		collection.addView(view);
		// The wrapper is appended rather than stored at position. For example, if pages 0, 1 and 2
		// are created, then page 0 is destroyed and re-created, the new page 0 sits at index 3
		// while addNews still writes to index 0.
		newsWrappers.add(new NewsWrapper(view));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, which is the object instantiateItem returns.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so the pager restores nothing when it is re-created.
		return null;
	}

	/**
	 * A non-static inner class, so setMessage can use the adapter's imageLoader and options, and
	 * its click handler can call startArticleActivity.
	 */
	class NewsWrapper {

		private ImageView newsImage;

		private TextView newsHeadline;

		private View newsView;

		/**
		 * The message shown last; the click listener reads it at tap time.
		 */
		private Message news;

		public NewsWrapper(View newsView) {
			newsImage = (ImageView) newsView.findViewById(R.id.newsImage);
			newsHeadline = (TextView) newsView.findViewById(R.id.newsHeadline);
			this.newsView = newsView;
		}

		public void setMessage(Message news) {
			imageLoader.displayImage(news.widePictureUrl, newsImage, options);
			newsHeadline.setText(news.title);
			// Sets the headline background's translucency from Const.ALPHA_VALUE, on the 0–255
			// scale of Drawable.setAlpha.
			newsHeadline.getBackground().setAlpha(Const.ALPHA_VALUE);
			this.news = news;
			// Each call installs a new listener, replacing the previous one. The listener reads
			// the news field through NewsWrapper.this, so it opens whatever message is stored when
			// the tap happens.
			newsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startArticleActivity(NewsWrapper.this.news);
				}
			});
		}
	}

	/**
	 * Packs the message's ids, title, both picture URLs and the video, audio and article URLs into
	 * a Bundle under the exact key strings below.
	 */
	private void startArticleActivity(Message news) {
		Bundle arguments = new Bundle();
		arguments.putInt("articleId", news.articleId);
		arguments.putInt("audioId", news.audioId);
		arguments.putString("articleHeader", news.title);
		arguments.putString("articleImgWide",
				news.widePictureUrl);
		arguments.putString("articleImge",
				news.pictureUrl);
		arguments.putString("videoUrl", news.videoUrl);
		arguments.putString("audioUrl", news.audioUrl);
		arguments.putString("articleUrl", news.articleUrl);
		Intent intent = new Intent(activity, ArticleActivity.class);
		// replaceExtras makes this bundle the intent's entire set of extras.
		intent.replaceExtras(arguments);
		activity.startActivity(intent);
		// Applies the slide_in_left / slide_out_left animations to this transition. It must come
		// right after startActivity to take effect.
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}
}
