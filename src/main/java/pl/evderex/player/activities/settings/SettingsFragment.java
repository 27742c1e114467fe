/*
 * Shows one settings screen: a single checkbox that reads and writes the stored on/off flag for
 * playing over a 3G connection through the shared app data object, and sets the host's action bar
 * title to the settings string.
 */
package pl.evderex.player.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import pl.evderex.player.R;
import pl.evderex.player.data.SharedAppData;

public class SettingsFragment extends Fragment {

    private SharedAppData appData = null;
    private CheckBox connCheckBox = null;

	public SettingsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_settings,
				container, false);

		setTitle(getActivity().getString(R.string.settings));
		
		// The shared data must be fetched before the checkbox is filled from it below.
		appData = SharedAppData.getInstance(getActivity().getApplicationContext());

		connCheckBox = (CheckBox) view.findViewById(R.id.connCheckBox);
		// The box is checked before the listener is attached, because setChecked on a listening
		// box would fire the listener and save the value it just read.
		connCheckBox.setChecked(appData.getIs3gPlayEnabled());
		
        connCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appData.saveIs3gPlayEnabled(isChecked);
			}
		});
		
		return view;
	}
	
	/**
	 * The host activity must be an ActionBarActivity, or this cast throws a ClassCastException.
	 */
	private void setTitle(String title)
	{
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(title);
	}

}
