/*
 * Settings screen with one checkbox tied to the shared "3G play enabled" flag. The view is built
 * showing the stored value, and each toggle writes the new value straight back. It also sets the
 * host activity's action bar title.
 */
package pl.mivelio.evderex.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;

import pl.mivelio.evderex.data.SharedAppData;
import pl.evderex.player.R;

/**
 * Fragment containing settings menu.
 *
 */
public class SettingsFragment extends SherlockFragment {
    private SharedAppData appData = null;

    private CheckBox connCheckBox = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_layout_settings, container, false);

	setTitle(getSherlockActivity().getString(R.string.settings));

	// The application context is used, so the shared data does not hold a reference to this
	// fragment's activity.
	appData = SharedAppData.getInstance(getActivity().getApplicationContext());

	connCheckBox = (CheckBox) view.findViewById(R.id.connCheckBox);
	// The checkbox is set before the listener is attached, so loading the stored value does not
	// trigger a save.
	connCheckBox.setChecked(appData.getIs3gPlayEnabled());
	connCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The value is saved on every change, with no separate confirm step, so leaving the screen
		// keeps whatever was last toggled.
		appData.saveIs3gPlayEnabled(isChecked);
	    }
	});
	return view;
    }

    private void setTitle(String title) {
	getSherlockActivity().getSupportActionBar().setTitle(title);
    }

}
