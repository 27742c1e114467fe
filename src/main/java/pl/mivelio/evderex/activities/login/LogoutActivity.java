/*
 * Shows which user is logged in and lets them log out. onCreate builds a small form that displays
 * the login saved in SharedLoginData. Its button clears the saved login data and closes with
 * LOGGED_OUT, while back closes with DEFAULT, so a caller that started it with REQUEST_LOGOUT can
 * tell the two apart.
 */
package pl.mivelio.evderex.activities.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import pl.mivelio.evderex.data.SharedLoginData;
import pl.evderex.player.R;

/**
 * LogoutActivity; allows user to manually log out.
 */
public class LogoutActivity extends SherlockActivity {
    private static final String ROBOTO_THIN_TTF = "roboto_thin.ttf";

    /**
     * REQUEST_LOGOUT is for callers; DEFAULT and LOGGED_OUT are the results set by onBackPressed
     * and by the logout button.
     */
    public static final int REQUEST_LOGOUT = 6;
    public static final int DEFAULT = 7;
    public static final int LOGGED_OUT = 8;
    
    private LoginForm loginForm = null;
    private SharedLoginData sharedLoginData = null;
    private Typeface robotoThin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both features are requested before setContentView, as Android requires; the progress
        // indicator is then hidden right away.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_logout);
        setSupportProgressBarIndeterminateVisibility(false);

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
        setResult(DEFAULT);
        super.onBackPressed();
    }
    
    @Override
    public void finish() {
    	super.finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right); 
    }
    
    /**
     * Setup the logout form.
     */
    private void setupLoginForm() {
        sharedLoginData = SharedLoginData.getInstance(getApplicationContext());
        robotoThin = Typeface.createFromAsset(getAssets(), ROBOTO_THIN_TTF);
        // sharedLoginData and robotoThin must be set before this, because the form's constructor
        // uses both.
        loginForm = new LoginForm();
    }

    /**
     * Close current activity. Set result code on exit.
     * 
     * @param result_code
     */
    private void closeActivity(int result_code) {
        setResult(result_code);
        finish();
        // Called after finish(), so this pair replaces the slide pair the finish() override
        // requested.
        overridePendingTransition(R.anim.scale_up, R.anim.activity_slide_left_exit);
    }

    class LoginForm {
        private TextView login = null;
        private Button loginBtn = null;

        public LoginForm() {
            login = (TextView) findViewById(R.id.login);
            loginBtn = (Button) findViewById(R.id.logoutButton);
            login.setTypeface(robotoThin);
            // Joins the logged_as string directly to the saved login, with no separator added.
            login.setText(getString(R.string.logged_as) + sharedLoginData.getUserLogin());
            loginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The saved data is cleared before closing, so by the time LOGGED_OUT reaches
                    // the caller the data is already gone.
                    sharedLoginData.clearLoginData();
                    closeActivity(LOGGED_OUT);
                }
            });
        }

        /**
         * Returns the whole label text, logged_as prefix included, not the bare saved login.
         */
        public String getLogin() {
            return login.getText().toString();
        }

    }

}
