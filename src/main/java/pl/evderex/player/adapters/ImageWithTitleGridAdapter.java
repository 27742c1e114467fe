/*
 * Fills a grid with images loaded from each element's image URL. The element's title is used only
 * as the cell's content description. Each cell holds an image and a progress bar: getView first
 * shows the spinner, then the loader's callbacks show the image when loading completes or clear it
 * on failure. Elements are supplied through setElements, and any IGridDataProvider type can be
 * shown.
 */
package pl.evderex.player.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.data.IGridDataProvider;
import pl.evderex.player.utils.ImageLoaderHelper;

public class ImageWithTitleGridAdapter<T extends IGridDataProvider> extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = ImageWithTitleGridAdapter.class.getSimpleName();

	private Context context = null;

	/**
	 * Starts empty so getCount returns 0 before setElements is called.
	 */
	private List<T> elements = new ArrayList<T>();

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private static class ViewHolder {
		ImageView elementIcon;
		ProgressBar progressBar;
	}

	public ImageWithTitleGridAdapter(Context context) {
		this.context = context;

		imageLoader = ImageLoaderHelper.getImageLoaderInstance(context.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public T getItem(int index) {
		return elements.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Held by reference with no null check. A null list is stored as given, and getCount then
	 * throws on the next redraw.
	 */
	public void setElements(List<T> elements) {
		this.elements = elements;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_service_grid_item, null);

			holder = new ViewHolder();
			holder.elementIcon = (ImageView) convertView.findViewById(R.id.gridImage);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gridImageProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Puts the cell into its loading state before every bind, since a recycled cell may still
		// show a previous image.
		setImageProgress(holder);

		T elementInfo = getItem(position);

		convertView.setContentDescription(elementInfo.getTitle());

		// The listener captures this call's holder, and its callbacks switch visibility between
		// the image and the spinner.
		imageLoader.displayImage(elementInfo.getImageUrl(), holder.elementIcon, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.elementIcon.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure the image stays hidden and empty and the spinner is hidden too,
				// leaving a blank cell.
				holder.elementIcon.setImageDrawable(null);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.elementIcon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}

			// Cancellation changes nothing, so the cell keeps whatever loading state it had, with
			// the spinner shown.
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		return convertView;
	}

	/**
	 * Sets the same visibility as onLoadingStarted: image hidden, spinner shown.
	 */
	private void setImageProgress(ViewHolder holder) {
		holder.elementIcon.setVisibility(View.INVISIBLE);
		holder.progressBar.setVisibility(View.VISIBLE);
	}
}
