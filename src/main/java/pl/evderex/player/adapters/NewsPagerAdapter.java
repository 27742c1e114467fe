/*
 * Pages a fixed set of NEWS_COUNT news cards, each with a wide picture and a headline, and opens
 * the article screen when a card is tapped. instantiateItem inflates each page and records a
 * NewsWrapper for it. addNews later fills those wrappers with messages by index. Tapping a card
 * passes the message's fields to ArticleActivity in a Bundle.
 */
package pl.evderex.player.adapters;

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

import pl.evderex.player.R;
import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.data.Const;
import pl.evderex.player.data.json.Message;
import pl.evderex.player.utils.ImageLoaderHelper;

public class NewsPagerAdapter extends PagerAdapter
{
	public static final int NEWS_COUNT = 5;

	/**
	 * Holds one page's views and the message it shows; setMessage can be called again to show a
	 * different message.
	 */
	class NewsWrapper
	{
		private ImageView newsImage;
		private TextView newsHeadline;
		private View newsView;
		private Message news;
		
		public NewsWrapper(View newsView)
		{
			newsImage = (ImageView)newsView.findViewById(R.id.newsImage);
			newsHeadline = (TextView)newsView.findViewById(R.id.newsHeadline);
			this.newsView = newsView;
		}
		
		public void setMessage(Message message)
		{
			imageLoader.displayImage(message.widePictureUrl, newsImage, options);
			newsHeadline.setText(message.title);
			newsHeadline.getBackground().setAlpha(Const.ALPHA_VALUE);
			this.news = message;
			
			// The listener reads the news field at click time, so it opens whichever message was
			// set last.
			newsView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startArticleActivity(news);
				}
			});
		}
	}
	
	/**
	 * One wrapper per instantiateItem call, appended in call order; destroyItem leaves this list
	 * unchanged.
	 */
	private List<NewsWrapper> newsWrappers = new ArrayList<NewsWrapper>(NEWS_COUNT);
	private ImageLoader imageLoader        = null;
	private DisplayImageOptions options    = null;
	private Activity activity              = null;
	
	public NewsPagerAdapter(Activity activity)
	{	
		this.activity = activity;
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(activity.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
	}

	/**
	 * An empty list is ignored. Otherwise the first news.size() pages (at most NEWS_COUNT) show the
	 * messages; those pages must be instantiated, or get throws.
	 */
	public void addNews(List<Message> news)
	{
		if (news.size() == 0)
			return;
		
		for (int i = 0; i < news.size(); i++)
		{
			NewsWrapper wrapper = newsWrappers.get(i);
			wrapper.setMessage(news.get(i));
		}
	}
	
	@Override
	public int getCount()
	{
		// The page count is fixed, however many messages arrive.
		return NEWS_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The key object returned by instantiateItem is the page view itself.
		return view == ((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		LayoutInflater inflater = (LayoutInflater)collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_news_gallery, null);
		collection.addView(view);
		newsWrappers.add(new NewsWrapper(view));
		
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	@Override
	public Parcelable saveState() 
	{
		// No state is kept, so nothing is restored when the pager is recreated.
		return null;
	}
	
	private void startArticleActivity(final Message news)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("articleId", news.articleId);
		bundle.putInt("audioId", news.audioId);
		bundle.putString("articleHeader", news.title);
		bundle.putString("articleImgWide", news.widePictureUrl);
		bundle.putString("articleImge", news.pictureUrl);
		bundle.putString("videoUrl", news.videoUrl);
		bundle.putString("audioUrl", news.audioUrl);
		bundle.putString("articleUrl", news.articleUrl);
		Intent i = new Intent(activity, ArticleActivity.class);
		// Sets the bundle as the intent's only extras.
		i.replaceExtras(bundle);
		activity.startActivity(i);
        // Slide animation for the transition, applied right after startActivity.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
