/*
 * Renders search results for an endless list, each row showing a title, an HTML lead, an optional
 * thumbnail and markers for sound and video files. The superclass supplies items through getItem
 * and the list through getListView, and doGetView builds the row for a position. The constructor
 * configures the ImageLoader with a frequency-limited memory cache, and setShowImage decides
 * whether rows show an image at all.
 */
package pl.evderex.player.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.evderex.player.R;
import pl.evderex.player.data.json.SearchFile;
import pl.evderex.player.data.json.SearchResultItem;

public class SearchAdapter extends EndlessListAdapter<SearchResultItem> {

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, the size limit given to the memory cache.
     */
    private static final int CACHE_SIZE = 2 * 1024 * 1024;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    /**
     * When false, rows hide the icon entirely instead of loading an image or showing the
     * placeholder.
     */
    private boolean showImage = true;

    public SearchAdapter(Activity a, ListView lv, int layoutProgress) {
        super(a, lv, layoutProgress);

        // Bitmaps held in memory are decoded to at most 100 by 100 pixels, and only one size per
        // image is kept in the cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                a.getApplicationContext())
                .memoryCacheExtraOptions(100, 100)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(CACHE_SIZE))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // ImageLoader.getInstance() returns a process-wide singleton, so this configuration is
        // applied to a loader this adapter does not own.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        // Items with an empty URI show the empty drawable; images are downsampled by powers of two
        // and cached in memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory().build();
    }

    @Override
    public View doGetView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getListView().getContext()).inflate(
                    R.layout.item_news_message, null);
            holder = new ViewHolder();
            holder.imageHolder = convertView.findViewById(R.id.imageHolder);
            holder.newsIcon = (ImageView) convertView
                    .findViewById(R.id.newsImage);
            holder.newsTitle = (TextView) convertView
                    .findViewById(R.id.newsTitle);
            holder.newsDesc = (TextView) convertView
                    .findViewById(R.id.newsDesc);
            holder.cameraView = (ImageView) convertView
                    .findViewById(R.id.cameraView);
            holder.soundView = (ImageView) convertView
                    .findViewById(R.id.soundView);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.newsImageProgress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchResultItem item = getItem(position);

        // The loader is used only for a non-null thumbnail URL that does not end in "/"; anything
        // else is treated as having no image.
        if (!(item.getThumbnailUrl() == null || item.getThumbnailUrl().endsWith("/"))) {
            if (showImage) {
                holder.newsIcon.setVisibility(View.VISIBLE);
                setImageProgress(holder);

                final ViewHolder itemHolder = holder;

                imageLoader.displayImage(
                        item.getThumbnailUrl(),
                        holder.newsIcon, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                itemHolder.newsIcon
                                        .setVisibility(View.INVISIBLE);
                                itemHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                itemHolder.newsIcon.setImageDrawable(null);
                                itemHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                itemHolder.newsIcon
                                        .setVisibility(View.VISIBLE);
                                itemHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                                itemHolder.progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                holder.newsIcon.setVisibility(View.GONE);
            }
        } else {
            // With no usable URL the placeholder is shown directly and no load request is made.
            if (showImage) {
                holder.newsIcon.setImageResource(R.drawable.empty);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.newsIcon.setVisibility(View.GONE);
            }
        }

        holder.newsTitle.setText(item.getTitle());
        // A null lead clears the previous row's text in a recycled view.
        if (item.getLead() != null)
        holder.newsDesc.setText(Html.fromHtml(item.getLead()));
        else holder.newsDesc.setText(null);

        // Both markers are reset first so a recycled row shows only the ones its own files
        // justify; a null file list leaves both hidden.
        holder.soundView.setVisibility(View.GONE);
        holder.cameraView.setVisibility(View.GONE);
        if (item.getFiles() != null) {
            for (SearchFile file : item.getFiles()) {
                // A file whose M_Type equals the first string turns on the sound marker, one equal
                // to the second turns on the camera marker, and other types turn on neither.
                if (file.getM_Type().equals("Plik d\u017awi\u0119kowy")) {
                    holder.soundView.setVisibility(View.VISIBLE);
                } else if (file.getM_Type().equals("MP4 wideo")) {
                    holder.cameraView.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        View imageHolder;
        ImageView newsIcon;
        TextView newsTitle;
        TextView newsDesc;
        ImageView cameraView;
        ImageView soundView;
        ProgressBar progressBar;

    }

    /**
     * Called before each load so the row drops the previous row's image while the new request
     * runs.
     */
    private void setImageProgress(ViewHolder holder) {
        holder.newsIcon.setImageDrawable(null);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Read on each doGetView call, so it affects rows as they are rebound; no refresh is triggered
     * here.
     */
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

}
