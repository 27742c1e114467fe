/*
 * Binds news messages to the rows of an endless-scrolling list, with doGetView supplying each
 * row's view to the EndlessListAdapter base class. Each row shows the title and description, audio
 * and video marker icons according to which URLs the message carries, and a picture. The picture
 * loads asynchronously, with a progress bar while it loads.
 */
package pl.evderex.player.adapters;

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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.evderex.player.R;
import pl.evderex.player.data.json.Message;
import pl.evderex.player.utils.ImageLoaderHelper;

public class NewsAdapter extends EndlessListAdapter<Message>
{
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	/**
	 * Row views cached on the row's tag so recycled rows reuse them.
	 */
	private static class ViewHolder
	{
		ImageView newsIcon;
		ImageView soundView;
		ImageView cameraView;
		ProgressBar progressBar;
		TextView newsTitle;
		TextView newsDesc;
	}
	
	public NewsAdapter(Activity activity, ListView list, int progressLayoutId)
	{
		super(activity, list, progressLayoutId);
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(activity.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
	}

	@Override
	public View doGetView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getListView().getContext()).inflate(R.layout.item_news_message, null);
			holder = new ViewHolder();
			holder.newsIcon = (ImageView)convertView.findViewById(R.id.newsImage);
			holder.newsTitle = (TextView)convertView.findViewById(R.id.newsTitle);
			holder.newsDesc = (TextView)convertView.findViewById(R.id.newsDesc);
			holder.cameraView = (ImageView)convertView.findViewById(R.id.cameraView);
			holder.soundView = (ImageView)convertView.findViewById(R.id.soundView);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.newsImageProgress);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		final Message elementInfo = getItem(position);
		
		// Markers use GONE, so an absent one takes no space in the row.
		if (elementInfo.audioUrl != null)
			holder.soundView.setVisibility(View.VISIBLE);
		else
			holder.soundView.setVisibility(View.GONE);
		
		if (elementInfo.videoUrl != null)
			holder.cameraView.setVisibility(View.VISIBLE);
		else
			holder.cameraView.setVisibility(View.GONE);
		
		// Only a non-null URL that does not end in "/" is loaded.
		if (elementInfo.pictureUrl != null && !elementInfo.pictureUrl.endsWith("/"))
		{
			// Clears the recycled row's old picture and shows the spinner before the load begins.
			setImageProgress(holder);
			// Final copy so the loader callbacks can reach this row's views.
			final ViewHolder capturedHolder = holder;
			
			imageLoader.displayImage(elementInfo.pictureUrl, holder.newsIcon, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					capturedHolder.newsIcon.setVisibility(View.INVISIBLE);
					capturedHolder.progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					capturedHolder.newsIcon.setImageDrawable(null);
					capturedHolder.progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Brings back the icon that onLoadingStarted made invisible.
					capturedHolder.newsIcon.setVisibility(View.VISIBLE);
					capturedHolder.progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// Hides the spinner, so a cancelled load leaves none behind.
					capturedHolder.progressBar.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			// Cancels any load still running for this recycled ImageView, so it cannot later
			// overwrite the placeholder.
			imageLoader.cancelDisplayTask(holder.newsIcon);
			holder.newsIcon.setImageResource(R.drawable.empty);
			holder.progressBar.setVisibility(View.GONE);
		}
		
		holder.newsTitle.setText(elementInfo.title);
		holder.newsDesc.setText(elementInfo.description);
		
		return convertView;
	}
	
	/**
	 * Blanks the icon and shows the spinner.
	 */
	private void setImageProgress(ViewHolder holder)
	{
		holder.newsIcon.setImageDrawable(null);
		holder.progressBar.setVisibility(View.VISIBLE);
	}
}
