/*
 * Shows news messages as rows with a picture, a title, a description and small indicators for
 * attached audio and video. It extends EndlessListAdapter and supplies row views through
 * doGetView, reading each message by position with getItem. Pictures are loaded asynchronously by
 * a shared image loader, with a progress bar shown until loading starts. A placeholder is drawn
 * when a message has no usable picture URL.
 */
package pl.mivelio.evderex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import pl.mivelio.evderex.data.json.Message;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class NewsAdapter extends EndlessListAdapter<Message> {

    private static class ViewHolder {
        ImageView newsIcon;
        TextView newsTitle;
        TextView newsDesc;
        ProgressBar progressBar;
        ImageView cameraView;
        ImageView soundView;
    }

    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    /**
     * The list view and progress layout go to the base class, while the image loader is obtained
     * with the application context.
     */
    public NewsAdapter(Activity activity, ListView listView, int progressLayoutId) {
        super(activity, listView, progressLayoutId);
        this.imageLoader = ImageLoaderHelper.getImageLoaderInstance(activity.getApplicationContext());
        this.options = ImageLoaderHelper.getDisplayImageOptions();
    }

    @Override
    public View doGetView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated from the list view's context, and each new row gets a ViewHolder
            // stored in its tag so recycled rows skip the view lookups.
            convertView = LayoutInflater.from(getListView().getContext()).inflate(R.layout.item_news_message, null);
            holder = new ViewHolder();
            holder.newsIcon = (ImageView) convertView.findViewById(R.id.newsImage);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
            holder.newsDesc = (TextView) convertView.findViewById(R.id.newsDesc);
            holder.cameraView = (ImageView) convertView.findViewById(R.id.cameraView);
            holder.soundView = (ImageView) convertView.findViewById(R.id.soundView);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.newsImageProgress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Message elementInfo = this.getItem(position);

        // Indicators use GONE rather than INVISIBLE, so a message without audio or video takes no
        // space for the missing icon.
        if (elementInfo.audioUrl != null) {
            holder.soundView.setVisibility(View.VISIBLE);
        } else {
            holder.soundView.setVisibility(View.GONE);
        }
        if (elementInfo.videoUrl != null) {
            holder.cameraView.setVisibility(View.VISIBLE);
        } else {
            holder.cameraView.setVisibility(View.GONE);
        }

        // A null picture URL, or one ending in a slash, counts as no picture; such a row shows the
        // empty drawable and no progress bar.
        if (elementInfo.pictureUrl != null && !elementInfo.pictureUrl.endsWith("/")) {
            // Clearing the previous image first keeps a recycled row from showing another
            // message's picture while the new one loads.
            setImageProgress(holder);
            final ViewHolder loadingHolder = holder;
            imageLoader.displayImage(elementInfo.pictureUrl, holder.newsIcon, this.options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted() {
                    loadingHolder.newsIcon.setVisibility(View.INVISIBLE);
                    loadingHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(FailReason failReason) {
                    loadingHolder.newsIcon.setImageDrawable(null);
                    loadingHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    loadingHolder.newsIcon.setVisibility(View.VISIBLE);
                    loadingHolder.progressBar.setVisibility(View.GONE);
                }

                // Cancellation only hides the progress bar and leaves the image view as the
                // earlier callbacks left it.
                @Override
                public void onLoadingCancelled() {
                    loadingHolder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            holder.newsIcon.setImageResource(R.drawable.empty);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.newsTitle.setText(elementInfo.title);
        holder.newsDesc.setText(elementInfo.description);
        return convertView;
    }

    private void setImageProgress(ViewHolder holder) {
        holder.newsIcon.setImageDrawable(null);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

}
