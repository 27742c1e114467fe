/*
 * Shows which account is signed in and lets the user sign out. setupLoginForm loads
 * SharedLoginData and the Roboto Thin typeface before building LoginForm, which reads both. The
 * logout button clears the stored login data and closes with LOGGED_OUT, while back navigation
 * closes with DEFAULT.
 */
package pl.evderex.player.activities.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.evderex.player.R;
import pl.evderex.player.data.SharedLoginData;

public class LogoutActivity extends ActionBarActivity {

	public final static int REQUEST_LOGOUT = 6;
	public final static int LOGGED_OUT = 8;
	public final static int DEFAULT = 7;

	private LoginForm loginForm = null;
	private static final String ROBOTO_THIN_TTF = "roboto_thin.ttf";
	private SharedLoginData sharedLoginData = null;
	private Typeface robotoThin = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Necessary for progress bar
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_logout);
		// Window features must be requested before content is set, which is why
		// supportRequestWindowFeature precedes setContentView; this call then starts with the
		// spinner hidden.
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().hide();
		setupLoginForm();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation means nothing changed, so the caller receives DEFAULT.
		setResult(DEFAULT);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	private void setupLoginForm() {
		sharedLoginData = SharedLoginData.getInstance(getApplicationContext());
		robotoThin = Typeface.createFromAsset(getAssets(), ROBOTO_THIN_TTF);

		loginForm = new LoginForm();
	}

	/**
	 * The transition set here replaces the slide-right one already set by finish().
	 */
	private void closeActivity(int resultCode) {
		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.scale_up, R.anim.activity_slide_left_exit);
	}

	/**
	 * Displays the stored login and wires the logout button.
	 */
	class LoginForm {
		private TextView login = null;
		private Button loginBtn = null;

		public LoginForm() {
			login = (TextView) findViewById(R.id.login);
			loginBtn = (Button) findViewById(R.id.logoutButton);

			// Adding Roboto font
			login.setTypeface(robotoThin);
			login.setText(getString(R.string.logged_as) + sharedLoginData.getUserLogin());

			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the stored login data before the result is set, so the caller sees it
					// already cleared when handling LOGGED_OUT.
					sharedLoginData.clearLoginData();
					closeActivity(LOGGED_OUT);
				}

			});
		}

		public String getLogin() {
			return login.getText().toString();
		}

	}
}
