/*
 * Shows the about screen and a licenses dialog. onCreate sets the layout and an action bar with an
 * icon and an up arrow. It then reports the view to the app's analytics and to the gamification
 * service, both under the name "AboutPageView". The up arrow acts as back, and the licenses action
 * opens LicensesFragment as a dialog. Finishing the activity plays a right-sliding transition.
 */
package pl.evderex.player.activities.about;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.R;

public class AboutAppActivity extends ActionBarActivity {		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		
		getSupportActionBar().setIcon(R.drawable.about_us);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
		((EvdeRexApp) getApplication()).analyticsScreenSend("AboutPageView");
		
		// Runs on every creation, including recreation after a configuration change, so the same
		// screen can be reported more than once.
		GamificationUtils.sendGamificationInfo(this.getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(this.getApplicationContext(), "AboutPageView"));
	};
	
	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_app, menu);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so that both handled items report the click as consumed; only the default
		// branch takes the superclass's answer.
		boolean res = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			// Up behaves like back, which ends in finish() and so gets the slide animation set
			// there.
			onBackPressed();
			break;
		case R.id.action_licenses:
			showDialog();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;		
		}
		return res;
	}	
	
    void showDialog() {
        // Create and show the dialog.
        DialogFragment newFragment = LicensesFragment.newInstance();
        // The "dialog" tag names the fragment in the support fragment manager; each tap shows a
        // new instance.
        newFragment.show(getSupportFragmentManager(), "dialog");
    }
	
	@Override
	public void finish() {
		super.finish();
		// Must come after super.finish() so these animations replace the default exit transition
		// for this closing.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	public static class LicensesFragment extends DialogFragment {

		static LicensesFragment newInstance() {
            return new LicensesFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, 
                ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.fragment_licenses, container, false);
            // The title goes on the dialog that show() creates; the inflated layout becomes its
            // content.
            getDialog().setTitle("Licencje");
            return v;
        }
    }
	
	 
}
