/*
 * Shows a channel's description in a text view. The text comes from the "channelDescription"
 * argument when one is given; otherwise GetDescriptionTask fetches it in the background through
 * the REST service manager and renders it as HTML. onCreateView must run before onActivityCreated,
 * because both text paths write to the view it finds. A layout listener keeps the view's height in
 * step with its text.
 */
package pl.evderex.player.activities.details.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import pl.evderex.player.R;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.CategoryMessages;
import pl.evderex.player.rest.RestServiceManager;

public class ChannelDescriptionFragment extends Fragment {

	/**
	 * Assigned in onCreateView; the argument path and the task's result both write to it, so both
	 * rely on the view having been created first.
	 */
	private TextView channelDescription = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	/**
	 * Stays -1 until onActivityCreated reads "serviceId"; it is read only when no description
	 * argument exists, and the background task reads it from there.
	 */
	private int serviceId = -1;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A non-null description argument wins: it is shown as plain text and no request is made.
		String description = getArguments().getString("channelDescription");
		
		if (description != null)
			channelDescription.setText(description);
		else
		{
			serviceId = getArguments().getInt("serviceId");
			new GetDescriptionTask(getActivity()).secureExecute();
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_channel_description, container, false);
		
		channelDescription = (TextView)view.findViewById(R.id.channelDescription);
		
		// The listener is never removed, so it runs on every layout pass; the height is set again
		// only when it changes, as each new height asks for another layout pass.
		channelDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
            public void onGlobalLayout() {
                // after layout, size the description to its line count plus one extra line
                int lineCount = channelDescription.getLineCount() + 1;
                ViewGroup.LayoutParams params = channelDescription.getLayoutParams();
                // For example, a text of 4 lines at 20 px per line gives (4 + 1) * 20 = 100 px.
                int height = channelDescription.getLineHeight() * lineCount;
                if (params.height != height) {
                    params.height = height;
                    channelDescription.setLayoutParams(params);
                }
            }

        });
		
		return view;
	}
		
	/**
	 * Asks the service manager for audycja items of serviceId, passing -1 as the last argument,
	 * then writes the result into channelDescription.
	 */
	class GetDescriptionTask extends SecureAsyncTask<Void, Void, CategoryMessages> {

		public GetDescriptionTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() { }

		@Override
		public CategoryMessages backgroundWork(Void... params) throws Exception {
			return serviceManager.getMessagesForTypeItems(NewsType.audycja, serviceId, -1);
		}

		@Override
		public void postExecuteWork(CategoryMessages result) {
			
			// Each missing level (null result, null typeInfo or null desc) falls back to the
			// desc_unavailable string; only a present desc is parsed as HTML.
			if (result !=  null) {
				
				if (result.typeInfo != null) {
					
					if (result.typeInfo.desc != null)
						channelDescription.setText(Html.fromHtml(result.typeInfo.desc));
					else
						channelDescription.setText(context.getString(R.string.desc_unavailable));
				}
				else
					channelDescription.setText(context.getString(R.string.desc_unavailable));
			}
			else
				channelDescription.setText(context.getString(R.string.desc_unavailable));
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}
}
