/*
 * Pages through related articles, one page per item in the list given to setElements. Each page is
 * built in instantiateItem with the title, lead, audio/video icons and an optional thumbnail.
 * Tapping a page opens ArticleActivity with just the article id. destroyItem drops the view, and
 * instantiateItem rebuilds it from the list when needed.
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
import pl.mivelio.evderex.data.json.ArticleRelated;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class RelatedArticlesAdapter extends PagerAdapter {

	/**
	 * Empty until setElements is called; getCount reads its size. The caller's list is kept by
	 * reference.
	 */
	private List<ArticleRelated> relatedArticles = new ArrayList<ArticleRelated>();

	private Activity activity = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public RelatedArticlesAdapter(Activity activity) {
		this.activity = activity;
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(activity
				.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
	}

	public void setElements(List<ArticleRelated> items) {
		relatedArticles = items;
		// With PagerAdapter's default getItemPosition, pages already built keep their content;
		// only the count and pages built later reflect the new list.
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		final LayoutInflater inflater = (LayoutInflater) collection
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view for every page, inflated without a parent and added to the collection only
		// after it is bound.
		final View view = inflater.inflate(R.layout.item_news_message, null);
		final ArticleRelated article = relatedArticles.get(position);
		ImageView newsIcon = (ImageView) view.findViewById(R.id.newsImage);
		TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
		TextView newsDesc = (TextView) view.findViewById(R.id.newsDesc);
		ImageView cameraView = (ImageView) view.findViewById(R.id.cameraView);
		ImageView soundView = (ImageView) view.findViewById(R.id.soundView);
		View indicators = view.findViewById(R.id.indicators);


		newsTitle.setText(article.title);
		newsDesc.setText(article.lead);
		if (article.hasAudio) {
			soundView.setVisibility(View.VISIBLE);
		} else {
			soundView.setVisibility(View.GONE);
		}
		if (article.hasVideo) {
			cameraView.setVisibility(View.VISIBLE);
		} else {
			cameraView.setVisibility(View.GONE);
		}
		// No branch is needed to show the container, because every page is a freshly inflated
		// layout; it is hidden only when neither media flag is set.
		if (!article.hasAudio && !article.hasVideo) {
			indicators.setVisibility(View.GONE);
		}
		// The thumbnail is optional; without one the image view keeps its layout default.
		if (article.thumbNail != null) {
			imageLoader.displayImage(article.thumbNail.filePath, newsIcon,
					options);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Only articleId is passed; the activity receives no other fields from this
				// adapter.
				Bundle arguments = new Bundle();
				arguments.putInt("articleId", article.articleId);
				Intent intent = new Intent(activity, ArticleActivity.class);
				intent.replaceExtras(arguments);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);

			}
		});
		// Attached here and returned as the key that isViewFromObject compares against.
		collection.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return relatedArticles.size();
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved.
		return null;
	}
}
