/*
 * Shows a channel's description in one text view. If the "channelDescription" argument is present,
 * that text is shown as it is. Otherwise the "serviceId" argument is read and a background task
 * fetches the audycja messages for that service, then renders their HTML description. The fragment
 * lifecycle calls onCreateView before onActivityCreated, so the text view is already bound when
 * either branch writes to it.
 */
package pl.mivelio.evderex.activities.details.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.json.CategoryMessages;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

public class ChannelDescriptionFragment extends Fragment {

	/**
	 * Bound in onCreateView. Both the direct-text path and GetDescriptionTask write to it.
	 */
	private TextView channelDescription = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	/**
	 * Stays -1 unless the description argument is absent. In that case it holds the id that
	 * GetDescriptionTask sends to the service.
	 */
	private int serviceId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A non-null argument skips the network call entirely. Note that only null triggers a
		// fetch, so an empty string is shown as-is.
		String description = getArguments().getString("channelDescription");
		if(description != null)
			channelDescription.setText(description);
		else{
			serviceId = getArguments().getInt("serviceId");
			new GetDescriptionTask(getActivity()).execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_layout_channel_description, container, false);
		channelDescription = (TextView)view.findViewById(R.id.channelDescription);
		return view;
	}

	
	class GetDescriptionTask extends SecureAsyncTask<Void, Void, CategoryMessages>{

		public GetDescriptionTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {

		}

		@Override
		public CategoryMessages backgroundWork(Void... params) throws Exception {
			// Runs off the UI thread and reads serviceId. That field is set in onActivityCreated
			// before execute, so the fetch sees the argument's value.
			return serviceManager.getMessagesForTypeItems(NewsType.audycja, serviceId, -1);
		}

		@Override
		public void postExecuteWork(CategoryMessages result) {
			// Html.fromHtml turns the service's markup into styled text. The argument path above
			// sets plain text instead.
			channelDescription.setText(Html.fromHtml(result.typeInfo.desc));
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
