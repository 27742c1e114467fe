/*
 * Fills a grid with one image per element, loading each element's image URL through a shared image
 * loader and showing a progress bar in place of the image until loading finishes. getView reuses
 * recycled cells through a ViewHolder and puts the cell into its loading state. The loader's
 * callbacks then switch visibility between the image and the progress bar. setElements replaces
 * the whole element list and refreshes the grid.
 */
package pl.mivelio.evderex.adapters;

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
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.data.IGridDataProvider;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class ImageWithTitleGridAdapter<T extends IGridDataProvider> extends BaseAdapter {

	private static final String TAG = ImageWithTitleGridAdapter.class.getSimpleName();
	
	private static class ViewHolder {
		ImageView elementIcon;
		ProgressBar progressBar;
	}

	private Context context = null;
	private List<T> elements = new ArrayList<T>();
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public ImageWithTitleGridAdapter(Context context) {
		this.context = context;
		this.imageLoader = ImageLoaderHelper.getImageLoaderInstance(context.getApplicationContext());
		this.options = ImageLoaderHelper.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return this.elements.size();
	}

	@Override
	public T getItem(int index) {
		return this.elements.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Precondition: elements must be non-null, because getCount calls size on it; the list is kept
	 * by reference.
	 */
	public void setElements(List<T> elements) {
		this.elements = elements;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_service_grid_item, null);
			holder = new ViewHolder();
			holder.elementIcon = (ImageView) convertView.findViewById(R.id.gridImage);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gridImageProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled cell may still show a previous element's image, so it is hidden behind the
		// progress bar before the new load starts.
		setImageProgress(holder);

		final T elementInfo = this.getItem(position);

		// A final copy of the holder lets the anonymous listener reach the cell's views when the
		// load later completes or fails.
		final ViewHolder loadingHolder = holder;
		imageLoader.displayImage(elementInfo.getImageUrl(), holder.elementIcon, this.options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted() {
				loadingHolder.elementIcon.setVisibility(View.INVISIBLE);
				loadingHolder.progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(FailReason failReason) {
				loadingHolder.elementIcon.setImageDrawable(null);
				loadingHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				loadingHolder.elementIcon.setVisibility(View.VISIBLE);
				loadingHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onLoadingCancelled() {
				
			}
		});

		return convertView;
	}
	
	private void setImageProgress(ViewHolder holder) {
		holder.elementIcon.setVisibility(View.INVISIBLE);
		holder.progressBar.setVisibility(View.VISIBLE);
	}

}
