/*
 * Renders search results as list rows through doGetView of EndlessListAdapter: a thumbnail, a
 * title, an HTML lead, and audio/video badges. The constructor configures the ImageLoader
 * singleton with a frequency-limited memory cache and builds display options. Rows cache their
 * child views in a ViewHolder stored as the view tag. Thumbnails load asynchronously, and a
 * listener toggles the icon and the progress bar. setShowImage turns thumbnails off for rows bound
 * after the call.
 */
package pl.mivelio.evderex.adapters;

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
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import pl.mivelio.evderex.data.json.SearchFile;
import pl.evderex.player.data.json.SearchResultItem;
import pl.evderex.player.R;

public class SearchAdapter extends EndlessListAdapter<SearchResultItem> {

	/**
	 * 2 × 1024 × 1024 = 2,097,152 bytes, the cap for the in-memory image cache.
	 */
	private static final int CACHE_SIZE = 2 * 1024 * 1024; // 2 MB

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private boolean showImage = true;

	public SearchAdapter(Activity activity, ListView listView,
			int progressLayoutId) {
		super(activity, listView, progressLayoutId);
		// Decoded images held in memory are limited to 100×100, and
		// denyCacheImageMultipleSizesInMemory keeps one size per URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity.getApplicationContext())
				.memoryCacheExtraOptions(100, 100)
				.denyCacheImageMultipleSizesInMemory()
				.offOutOfMemoryHandling()
				.memoryCache(new UsingFreqLimitedMemoryCache(CACHE_SIZE))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// Null or empty URIs show R.drawable.empty. Decoding downscales by powers of two, and
		// results go into the memory cache configured above.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty)
				.imageScaleType(ImageScaleType.POWER_OF_2).cacheInMemory()
				.build();
	}

	@Override
	public View doGetView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A ViewHolder is created only when a row is inflated. Recycled rows read it back from the
		// tag instead of repeating findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getListView().getContext())
					.inflate(R.layout.item_news_message, null);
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
		SearchResultItem elementInfo = getItem(position);
		// A URL ending in "/" is treated the same as a missing URL.
		if (elementInfo.getThumbnailUrl() == null
				|| elementInfo.getThumbnailUrl().endsWith("/")) {
			if (showImage){
				holder.newsIcon.setImageResource(R.drawable.empty);
				holder.progressBar.setVisibility(View.GONE);
			}
			else{
				holder.newsIcon.setVisibility(View.GONE);
			}
		} else {
			if (showImage){
				holder.newsIcon.setVisibility(View.VISIBLE);
				// The anonymous listener can only capture a final local.
				final ViewHolder finalHolder = holder;
				// Clears the icon and shows the spinner before the asynchronous load, so a
				// recycled row does not keep the previous row's picture.
				setImageProgress(holder);
				// Each callback hides the progress bar. Completion shows the icon, failure clears
				// its drawable, and cancellation leaves the icon as it is.
				imageLoader.displayImage(elementInfo.getThumbnailUrl(),
						holder.newsIcon, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted() {
								finalHolder.newsIcon.setVisibility(View.INVISIBLE);
								finalHolder.progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(FailReason reason) {
								finalHolder.newsIcon.setImageDrawable(null);
								finalHolder.progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(Bitmap bitmap) {
								finalHolder.newsIcon.setVisibility(View.VISIBLE);
								finalHolder.progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled() {
								finalHolder.progressBar.setVisibility(View.GONE);
							}
						});
			}
			else{
				holder.newsIcon.setVisibility(View.GONE);
			}
		}

		holder.newsTitle.setText(elementInfo.getTitle());
		if (elementInfo.getLead() != null) {
			// The lead is HTML markup, rendered as styled text.
			holder.newsDesc.setText(Html.fromHtml(elementInfo.getLead()));
		}
		// Both badges start hidden on every bind because rows are recycled. They are then shown
		// per file whose type matches one of the exact labels below.
		holder.soundView.setVisibility(View.GONE);
		holder.cameraView.setVisibility(View.GONE);
		if (elementInfo.getFiles() != null) {
			for (SearchFile file : elementInfo.getFiles()) {
				if (file.getM_Type().equals("Plik dźwiękowy")) {
					holder.soundView.setVisibility(View.VISIBLE);
					// Once a file matches the audio label, the video check for that file is
					// skipped.
					continue;
				}
				if (file.getM_Type().equals("MP4 wideo")) {
					holder.cameraView.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	private void setImageProgress(ViewHolder holder) {
		holder.newsIcon.setImageDrawable(null);
		holder.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * A static nested class, so holders keep no reference to the adapter.
	 */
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
	 * Rows already bound keep their current look; this method does not request a redraw.
	 */
	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}
}
