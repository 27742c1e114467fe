/*
 * Runs the sign-in screen, where an LP3 login, a favourites login or a Facebook login each ends
 * with a server response that decides whether the screen closes. The loginType intent extra, read
 * once in setupLoginForm, picks which login the form's button and Enter key start and which views
 * show. Each SecureAsyncTask reads the form, calls RestServiceManager, then in postExecuteWork
 * stores ids and logins in SharedLoginData and calls closeActivity with LOGGED or NOT_LOGGED, the
 * result code callers read. Facebook auth events arrive through SessionEvents listeners added in
 * setupLoginForm and removed in onDestroy. An unknown Facebook user gets JoinAccountsFragment, and
 * the activity's onUserLogged, its LoggedInListener method, completes that login.
 */
package pl.mivelio.evderex.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import pl.mivelio.evderex.activities.login.dialog.JoinAccountsFragment;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.LoginType;
import pl.mivelio.evderex.data.SharedLoginData;
import pl.mivelio.evderex.data.json.LoginData;
import pl.mivelio.evderex.data.json.LoginDataLp3;
import pl.mivelio.evderex.facebook.LoginButton;
import pl.mivelio.evderex.facebook.SessionEvents;
import pl.mivelio.evderex.facebook.SessionStore;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class LoginActivity extends SherlockFragmentActivity implements JoinAccountsFragment.LoggedInListener {

    private static final String ROBOTO_THIN_TTF = "roboto_thin.ttf";

    /**
     * REQUEST_LOGIN is the request code for callers starting this screen; LOGGED and NOT_LOGGED
     * are the result codes set by closeActivity and onBackPressed.
     */
    public static final int REQUEST_LOGIN = 2;
    public static final int LOGGED = 3;
    public static final int NOT_LOGGED = 4;
    
    private LoginForm loginForm = null;
    private TextView registerView = null;
    /**
     * Read from the "loginType" intent extra; null or any value other than LP3 takes the
     * favourites login path.
     */
    private LoginType loginType = null;
    private RestServiceManager serviceMnager = RestServiceManager.getInstance();
    private SharedLoginData sharedLoginData = null;
    private Typeface robotoThin = null;
    private SampleAuthListener authListener = new SampleAuthListener();
    private SampleLogoutListener logoutListener = new SampleLogoutListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_login);
        setupLoginForm();
        EasyTracker.getInstance().setContext(getApplicationContext());
        EasyTracker.getTracker().sendView("LoginPageView");
        GamificationUtils.sendGamificationInfo(getApplicationContext(),
                GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "LoginPageView"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the add calls in setupLoginForm; both listeners are inner classes holding a
        // reference to this activity, so they are dropped when it is destroyed.
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
        super.onDestroy();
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
        // Back always reports NOT_LOGGED, so the caller can tell a cancelled login from a
        // successful one.
        setResult(NOT_LOGGED);
        super.onBackPressed();
    }
    
    @Override
    public void finish() {
    	super.finish();
        // Applied on every finish, including the one made by closeActivity, which then requests
        // its own pair.
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right); 
    }
    

   

    /**
     * Listener for receiving the callback from facebook.
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the Facebook SDK without calling super; mFacebook is created in
        // setupLoginForm during onCreate, before any result can arrive.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Setup the login form.
     */
    private void setupLoginForm() {

        // Must be read before new LoginForm below, because the form's constructor branches on
        // loginType.
        loginType = (LoginType) getIntent().getSerializableExtra("loginType");
        sharedLoginData = SharedLoginData.getInstance(getApplicationContext());

        // One typeface instance shared by the register link and the form fields.
        robotoThin = Typeface.createFromAsset(getAssets(), ROBOTO_THIN_TTF);
        
        mLoginButton = (LoginButton) findViewById(R.id.loginFacebookBtn);

        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        // Use SessionStore to restore session if one exists
        SessionStore.clear(this);
        SessionStore.restore(mFacebook, this);
        // Both listeners are removed again in onDestroy.
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
        // Needs mFacebook, created just above.
        mLoginButton.init(this, mFacebook);

        // Built after mLoginButton is found, because the constructor hides that button for LP3.
        loginForm = new LoginForm();

        registerView = (TextView) findViewById(R.id.registerView);
        registerView.setTypeface(robotoThin);
        if (loginType == LoginType.LP3) {
            // htmlEncode escapes characters such as < and & first, so fromHtml shows the string
            // resource as literal text instead of parsing it as markup.
            registerView.setText(Html.fromHtml(TextUtils.htmlEncode(getString(R.string.login_lp3_link))));
        } else {
            registerView.setText(Html.fromHtml(TextUtils.htmlEncode(getString(R.string.login_link))));
        }
        registerView.setMovementMethod(LinkMovementMethod.getInstance());
        // The link is configured but kept out of the layout; GONE takes no space.
        registerView.setVisibility(View.GONE);

    }

    /**
     * Close current activity. Set result code on exit.
     * 
     * @param result_code
     */
    private void closeActivity(int result_code) {
        setResult(result_code);
        finish();
        // Called after finish(), so this pair replaces the slide pair that the finish() override
        // has just requested.
        overridePendingTransition(R.anim.scale_up, R.anim.activity_slide_left_exit);
    }

    /**
     * Wraps the form views; listeners attached in its constructor start the login task that
     * loginType selects.
     */
    class LoginForm {
        private EditText login = null;
        private EditText password = null;
        private Button loginBtn = null;
        private View lp3View = null;
        private TextView lp3Text = null;

        private Animation shake = null;

        public LoginForm() {
            login = (EditText) findViewById(R.id.login);
            password = (EditText) findViewById(R.id.password);
            loginBtn = (Button) findViewById(R.id.loginButton);
            lp3Text = (TextView) findViewById(R.id.lp3Text);
            lp3View = findViewById(R.id.lp3View);

            if (loginType == LoginType.LP3) {
                String userLogin = sharedLoginData.getUserLp3Login();
                // Prefills only for LP3, and only when an earlier LP3 login was saved.
                if (userLogin != null) {
                    login.setText(userLogin);
                }
            }

            login.setTypeface(robotoThin);
            password.setTypeface(robotoThin);
            loginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // validate runs first, so an empty field shakes instead of starting a request.
                    if (validate()) {
                        if (loginType == LoginType.LP3) {
                            new LoginLP3Task(LoginActivity.this).execute();
                        } else {
                            new LoginFavouritesTask(LoginActivity.this).execute();
                        }
                    }
                }
            });
            
            password.setOnKeyListener(new View.OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter's key-down starts a login and is consumed even when validation fails;
                    // every other event returns false and keeps its default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (validate()) {
                            if (loginType == LoginType.LP3) {
                                new LoginLP3Task(LoginActivity.this).execute();
                            } else {
                                new LoginFavouritesTask(LoginActivity.this).execute();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });

            shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
            if (loginType == LoginType.LP3) {
                lp3View.setVisibility(View.VISIBLE);
                lp3Text.setTypeface(Typeface.createFromAsset(getAssets(), ROBOTO_THIN_TTF));
                // The LP3 form offers no Facebook login.
                mLoginButton.setVisibility(View.GONE);
            } else {
                lp3View.setVisibility(View.GONE);
            }
        }

        public String getLogin() {
            return login.getText().toString();
        }

        public String getPassword() {
            // Sends a digest, not the typed text: the MD5 of the field's string, where each of the
            // 16 digest bytes becomes two lowercase hex digits, so the result is always 32
            // characters.
            return new String(Hex.encodeHex(DigestUtils.md5(password.getText().toString())));
        }

        public void setLoginButtonVisibility(int visibility) {
            loginBtn.setVisibility(visibility);
        }

        /**
         * Check if form is valid
         * @return
         */
        public boolean validate()
        {
        	// Both fields are checked without stopping at the first failure, so two empty fields
        	// shake together; with login empty and password filled only the login shakes and the
        	// result is false.
        	boolean valid = true;
            if (login.getText() == null || login.getText().length() == 0) {
                login.startAnimation(shake);
                valid = false;
            }

            if (password.getText() == null || password.getText().length() == 0) {
                password.startAnimation(shake);
                valid = false;
            }
            return valid;
        }

        /**
         * Disable login form button clicklistener
         */
        public void disableLoginBtn () {
            loginBtn.setEnabled(false);
        }

        /**
         * Enable login form button clicklistener
         */
        public void enableLoginBtn () {
            loginBtn.setEnabled(true);
        }
    }

    /**
     * Task for performing favourites login.
     * 
     */
    class LoginFavouritesTask extends SecureAsyncTask<Void, Void, LoginData> {
        public LoginFavouritesTask(Context context) {
            super(context);
        }

        @Override
        public void preExecuteWork() {
            // Turned off again at the start of postExecuteWork.
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public LoginData backgroundWork(Void... param) throws Exception {
            // Reads the current field values; the password goes out as the MD5 hex from
            // getPassword.
            return serviceMnager.login(loginForm.getLogin(), loginForm.getPassword());
        }

        @Override
        public void postExecuteWork(LoginData loginData) {
            setSupportProgressBarIndeterminateVisibility(false);

            // Only a result of "error" counts as failure; any other result value takes the success
            // branch.
            if (loginData.result.equals("error")) {
                // A wrong login or password has its own message; any other error is a failed
                // login too.
                Toast.makeText(LoginActivity.this, loginData.message.toLowerCase().equals("INVALID_LOGIN_OR_PASSWORD".toLowerCase())
                        ? "INVALID_LOGIN_OR_PASSWORD" : getString(R.string.nie_uda_o_si_zalogowa_), Toast.LENGTH_SHORT).show();
                // Every error closes the screen with NOT_LOGGED, so there is no retry from this
                // screen.
                closeActivity(NOT_LOGGED);
            } else {
                // On success both the server user id and the typed login are stored before closing
                // with LOGGED.
                sharedLoginData.saveUserId(loginData.userId);
                sharedLoginData.saveUserLogin(loginForm.getLogin());
                Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                closeActivity(LoginActivity.LOGGED);
            }
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }
    }

    /**
     * Task for performing LP3 login.
     * 
     */
    class LoginLP3Task extends SecureAsyncTask<Void, Void, LoginDataLp3> {
        public LoginLP3Task(Context context) {
            super(context);
        }

        @Override
        public void preExecuteWork() {
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public LoginDataLp3 backgroundWork(Void... param) throws Exception {
            return serviceMnager.loginLP3(loginForm.getLogin(), loginForm.getPassword());
        }

        @Override
        public void postExecuteWork(LoginDataLp3 loginData) {
            setSupportProgressBarIndeterminateVisibility(false);

            if (loginData.result.equals("error")) {
                // Messages are matched case-insensitively by lowering both sides. A wrong login or
                // password returns early, leaving the screen open for another try and skipping the
                // save of the login at the end.
                if (loginData.message.toLowerCase().equals("INVALID_LOGIN_OR_PASSWORD".toLowerCase())) {
                    Toast.makeText(LoginActivity.this, R.string.login_fail_password_or_username, Toast.LENGTH_SHORT).show();
                    return;
                } else if (loginData.message.toLowerCase().equals("ALLREADY_VOTED".toLowerCase())) {
                    Toast.makeText(LoginActivity.this, R.string.login_already_voted, Toast.LENGTH_SHORT).show();
                    closeActivity(NOT_LOGGED);
                }
            } else {
                sharedLoginData.saveLP3UserId(loginData.userId);
                Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                closeActivity(LoginActivity.LOGGED);
            }
            // Reached after success, after ALLREADY_VOTED and after unmatched errors, but not
            // after a wrong login or password.
            sharedLoginData.saveUserLP3Login(loginForm.getLogin());
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }
    }

    private AsyncFacebookRunner mAsyncRunner;
    /**
     * Graph path that LoginFacebookTask requests for the signed-in user's profile.
     */
    private static final String ME = "me";
    private Facebook mFacebook;
    private LoginButton mLoginButton;

    /**
     * Added to SessionEvents in setupLoginForm; a successful authorization starts the server login
     * with the session's access token.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {
        @Override
        public void onAuthSucceed() {
            Log.d("Facebook", "Authorization succeed.");
            
            (new LoginFacebookTask(getApplicationContext(), mFacebook.getAccessToken())).execute();
        }

        @Override
        public void onAuthFail(String error) {
            Log.d("Facebook", "Authorization failed");
        }
    }

    /**
     * Holds the Facebook access token given at construction; the server's answer to that token,
     * not the SDK session, decides whether the user is logged in.
     */
    class LoginFacebookTask extends SecureAsyncTask<Void, Void, LoginData> {
        
        String facebookToken = null;
        
        public LoginFacebookTask (Context context, String facebookToken) {
            super (context);
            this.facebookToken = facebookToken;
        }
        
        @Override
        public void preExecuteWork() {
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public LoginData backgroundWork(Void ... param) throws Exception
        {
            try
            {
                // MalformedURLException and IOException from the profile fetch are printed and
                // skipped, so the server login below still runs; other exceptions leave the
                // method.
                String response = mFacebook.request(ME);
                JSONObject obj = Util.parseJson (response);
                // The profile name is stored as the user login, which LogoutActivity later
                // displays.
                sharedLoginData.saveUserLogin(obj.getString("name"));
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            
            return  serviceMnager.loginFacebook(facebookToken);
        }

        @Override
        public void postExecuteWork(LoginData loginData) {
            setSupportProgressBarIndeterminateVisibility(false);

            if (loginData.result.equals("error"))
            {
                // Wrong credentials only show a toast; the screen stays open.
                if (loginData.message.toLowerCase().equals("INVALID_LOGIN_OR_PASSWORD".toLowerCase()))
                {
                    Toast.makeText(LoginActivity.this, R.string.nie_uda_o_si_zalogowa_, Toast.LENGTH_SHORT).show();
                }
                else if (loginData.message.equals ("NO_USER_WITH_THISFBID_OR_USER_IS_NOT_ACTIVATED"))
                {
                    // Reached only on an exact, case-sensitive message match: JoinAccountsFragment
                    // opens with the Facebook token under "accessToken" and the screen stays open;
                    // any other error message does nothing.
                    FragmentManager fm = getSupportFragmentManager();
                    JoinAccountsFragment joinAccountsDialog = new JoinAccountsFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("accessToken", facebookToken);
                    joinAccountsDialog.setArguments(arguments);
                    
                    joinAccountsDialog.show(fm, "fragment_edit_name");
                        
                }
            }
            else {
                // Only the user id is saved here, since the login was saved from the profile name
                // in backgroundWork.
                sharedLoginData.saveUserId(loginData.userId);
                Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                closeActivity(LoginActivity.LOGGED);
            }
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }
    }
 
    /**
     * Added and removed alongside the auth listener; logout events cause no action.
     */
    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        @Override
        public void onLogoutBegin() {
        }

        @Override
        public void onLogoutFinish() {
        }
    }

    @Override
    public void onUserLogged(String login, int userId) {
        
        sharedLoginData.saveUserId(userId);
        sharedLoginData.saveUserLogin(login);
        Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
        closeActivity(LoginActivity.LOGGED);
    }

}
