/*
 * Pages related articles in a ViewPager, one inflated card per article showing title, lead, an
 * optional thumbnail and audio and video markers. Tapping a card opens ArticleActivity for that
 * article. Each page view is also its own key: instantiateItem adds and returns the view,
 * isViewFromObject compares by identity and destroyItem removes it. setElements swaps in a whole
 * new list and tells the pager to refresh.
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
import pl.evderex.player.data.json.ArticleRelated;
import pl.evderex.player.utils.ImageLoaderHelper;

public class RelatedArticlesAdapter extends PagerAdapter {

    private Activity activity = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private List<ArticleRelated> relatedArticles = new ArrayList<ArticleRelated>();

    public RelatedArticlesAdapter(Activity a) {
        activity = a;
        imageLoader = ImageLoaderHelper
                .getImageLoaderInstance(a.getApplicationContext());
        options = ImageLoaderHelper.getDisplayImageOptions();
    }

    /**
     * Keeps the passed list itself; getCount and instantiateItem read it from then on.
     */
    public void setElements(List<ArticleRelated> a) {
        relatedArticles = a;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // A fresh view is inflated for every page the pager creates; page views are not reused.
        View view = ((LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_news_message, null);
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
        // The indicators block is hidden only when the article has neither audio nor video;
        // otherwise it keeps the visibility the layout gives it.
        if (!article.hasAudio && !article.hasVideo) {
            indicators.setVisibility(View.GONE);
        }

        // Without a thumbnail no image load is started and the image view keeps what the layout
        // defines.
        if (article.thumbNail != null) {
            imageLoader.displayImage(article.thumbNail.filePath, newsIcon,
                    options);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putInt("articleId",
                        article.articleId);
                arguments.putString("articleHeader", article.title);
                Intent intent = new Intent(activity,
                        ArticleActivity.class);
                // replaceExtras discards any other extras, so only articleId and articleHeader
                // reach ArticleActivity.
                intent.replaceExtras(arguments);
                activity.startActivity(intent);
                // overridePendingTransition is called right after startActivity so the slide
                // animation applies to that transition.
                activity.overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
            }
        });

        // The pager expects instantiateItem itself to add the page view to the container.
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
        // Returning null means the adapter keeps no state of its own when the pager saves its
        // state.
        return null;
    }
}
