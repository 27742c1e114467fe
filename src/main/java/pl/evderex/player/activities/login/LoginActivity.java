/*
 * Signs a user in through one of three paths and hands LOGGED or NOT_LOGGED back to the caller as
 * the activity result. The intent's "loginType" extra picks the form. For LP3, the typed login and
 * the MD5-hashed password go to loginLP3; otherwise they go to login. A Facebook authorization
 * reported through SessionEvents instead fetches the user's name and sends the access token to
 * loginFacebook. Each path runs in a SecureAsyncTask: the background step returns null when the
 * server call throws, and postExecuteWork turns the response into toasts, saved SharedLoginData
 * values and, on success, closeActivity(LOGGED). When the server reports no user for the Facebook
 * id, a JoinAccountsFragment is shown, and its onUserLogged callback completes the sign-in.
 */
package pl.evderex.player.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.RegisterActivity;
import pl.evderex.player.activities.login.dialog.JoinAccountsFragment;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.LoginType;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.data.json.LoginData;
import pl.evderex.player.data.json.LoginDataLp3;
import pl.evderex.player.facebook.LoginButton;
import pl.evderex.player.facebook.SessionEvents;
import pl.evderex.player.facebook.SessionStore;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;

public class LoginActivity extends ActionBarActivity implements JoinAccountsFragment.LoggedInListener {

	/**
	 * LOGGED and NOT_LOGGED are the result codes this activity sets; back navigation always yields
	 * NOT_LOGGED.
	 */
	public final static int REQUEST_LOGIN = 2;
	public final static int LOGGED = 3;
	public final static int NOT_LOGGED = 4;

	private LoginForm loginForm = null;
	private TextView registerView = null;
	private static final String ROBOTO_THIN_TTF = "roboto_thin.ttf";
	private LoginType loginType = null;
	private RestServiceManager serviceMnager = RestServiceManager.getInstance();
	private SharedLoginData sharedLoginData = null;
	private Typeface robotoThin = null;
	private Context context = null;

	private Facebook mFacebook;
	private LoginButton mLoginButton;
	private AsyncFacebookRunner mAsyncRunner;

	private View mockView;
	private Button registerBtn;
	
	private Button cancelBtn;

	/**
	 * Created once per activity, so onDestroy can unregister the same instances that
	 * setupLoginForm added to SessionEvents.
	 */
	private SampleAuthListener authListener = new SampleAuthListener();
	private SampleLogoutListener logoutListener = new SampleLogoutListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_login);
		this.context = this;
		// Must follow setContentView, because setupLoginForm and LoginForm look their views up
		// with findViewById.
		setupLoginForm();
		getSupportActionBar().hide();
		
		EvdeRexApp app = (EvdeRexApp) getApplication();
		app.analyticsScreenSend("LoginPageView");
		GamificationUtils.sendGamificationInfo(getApplicationContext(),
				GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "LoginPageView") );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes the listeners added in setupLoginForm, so later session events stop reaching
		// this destroyed activity.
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
		// Set before super.onBackPressed() finishes the activity, so the caller receives
		// NOT_LOGGED.
		setResult(NOT_LOGGED);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Every finish, including the cancel button's, plays the slide-right transition.
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the Facebook SDK so it can complete an authorization; the outcome
		// arrives later through authListener.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	private void setupLoginForm() {
		// May be null when the extra is absent; every check compares with == LoginType.LP3, so
		// null gets the non-LP3 form.
		loginType = (LoginType) getIntent().getSerializableExtra("loginType");
		sharedLoginData = SharedLoginData.getInstance(getApplicationContext());
		robotoThin = Typeface.createFromAsset(getAssets(), ROBOTO_THIN_TTF);

		mLoginButton = (LoginButton) findViewById(R.id.loginFacebookBtn);
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// Must be found before new LoginForm(), whose constructor attaches its click listener and,
		// for LP3, hides it and copies its left margin.
		registerBtn = (Button) findViewById(R.id.login_register);
		SessionStore.clear(this);
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);
		mLoginButton.init(this, mFacebook);

		loginForm = new LoginForm();
		registerView = (TextView) findViewById(R.id.registerView);
		registerView.setTypeface(robotoThin);

		if (loginType == LoginType.LP3) {
			registerView.setText(Html
					.fromHtml(TextUtils.htmlEncode(getString(R.string.login_lp3_link))));
		} else {
			registerView.setText(Html.fromHtml(TextUtils.htmlEncode(getString(R.string.login_link))));
		}
		registerView.setMovementMethod(LinkMovementMethod.getInstance());
		// The register text is styled and filled but left hidden.
		registerView.setVisibility(View.GONE);

	}

	/**
	 * finish() has already set the slide-right transition; the later overridePendingTransition
	 * call replaces it, so closing after a login scales up and slides left instead.
	 */
	private void closeActivity(int resultCode) {
		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.scale_up, R.anim.activity_slide_left_exit);
	}

	public class SampleAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			Log.d("Facebook", "Authorization succeed.");
			// Reads the token only after authorization succeeded; the task uses it both for the
			// profile request and for the server login.
			new LoginFacebookTask(getApplicationContext(), mFacebook.getAccessToken())
					.secureExecute();
		}

		@Override
		public void onAuthFail(String error) {
			Log.d("Facebook", "Authorization failed");
		}

	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin() {

		}

		@Override
		public void onLogoutFinish() {

		}

	}

	/**
	 * Graph API path for the signed-in Facebook user's own profile.
	 */
	private static final String ME = "me";

	/**
	 * Fetches the Facebook profile name, then exchanges the Facebook token for a server login.
	 */
	class LoginFacebookTask extends SecureAsyncTask<Void, Void, LoginData> {

		String facebookToken = null;

		public LoginFacebookTask(Context context, String facebookToken) {
			super(context);
			this.facebookToken = facebookToken;
		}

		@Override
		public void preExecuteWork() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public LoginData backgroundWork(Void... arg0) {
			LoginData data = null;
			
			try{
				String response = mFacebook.request(ME);
				JSONObject obj = Util.parseJson(response);
				// Stores the profile name as the user login before the server login runs, so it is
				// kept even if that login later fails.
				sharedLoginData.saveUserLogin(obj.getString("name"));
			}catch(MalformedURLException ex){
				// Network failures of the profile request are only logged; the server login still
				// runs without a saved name.
				ex.printStackTrace();
			}catch(IOException ex){
				ex.printStackTrace();
			}catch(Exception ex){
				// Any other exception, such as a missing "name" key, returns null before the
				// server login, so postExecuteWork shows the internet error.
				return data;
			}
			
			try {
				// A thrown exception leaves data null, which is reported as an internet error.
				data = serviceMnager.loginFacebook(facebookToken);
			} catch (Exception ex) {
			}

			return data;
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}

		@Override
		public void postExecuteWork(LoginData loginData) {
			setSupportProgressBarIndeterminateVisibility(false);
            if (loginData == null) {
                Toast.makeText(context, getString(R.string.internet_error), Toast.LENGTH_LONG)
                        .show();
            } 
            else if (loginData.result.equals("error")) {
				// Compared case-insensitively. The unknown-user message below must match exactly,
				// and any other error message shows nothing and leaves the activity open.
				if (loginData.message.toLowerCase().equals(
						"INVALID_LOGIN_OR_PASSWORD".toLowerCase())) {
					Toast.makeText(LoginActivity.this, R.string.nie_uda_o_si_zalogowa_,
							Toast.LENGTH_SHORT).show();
				} else if (loginData.message.equals("NO_USER_WITH_THISFBID_OR_USER_IS_NOT_ACTIVATED")){
					FragmentManager fm = getSupportFragmentManager();
		        	JoinAccountsFragment joinAccountsDialog = new JoinAccountsFragment();
		        	Bundle args = new Bundle();
		        	// The dialog gets the Facebook token under "accessToken" and reports a linked
		        	// account through onUserLogged.
		        	args.putString("accessToken", facebookToken);
		        	joinAccountsDialog.setArguments(args);
		        	joinAccountsDialog.show(fm, "fragment_edit_name");
				}
			} else { // success
				// Only the id is saved here; the login name was stored by backgroundWork.
				sharedLoginData.saveUserId(loginData.userId);
				Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT)
						.show();
				closeActivity(LOGGED);
			}
		}

	}

	class LoginFavouritesTask extends SecureAsyncTask<Void, Void, LoginData> {

		public LoginFavouritesTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public LoginData backgroundWork(Void... arg0) {
			LoginData data = null;
			try {
				// Sends the typed login with the hex MD5 of the password, never the plain text.
				data = serviceMnager.login(loginForm.getLogin(), loginForm.getPassword());
			} catch (Exception ex) {
			}
			return data;
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}

		@Override
		public void postExecuteWork(LoginData loginData) {
			setSupportProgressBarIndeterminateVisibility(false);
            if (loginData == null) {
                Toast.makeText(context, getString(R.string.internet_error), Toast.LENGTH_LONG)
                        .show();
            } 
            else if (loginData.result.equals("error")) {
                // A wrong login or password has its own message; any other error is a failed
                // login too.
                Toast.makeText(LoginActivity.this, loginData.message.toLowerCase().equals(
                        "INVALID_LOGIN_OR_PASSWORD".toLowerCase()) ? R.string.error_login : R.string.nie_uda_o_si_zalogowa_,
                        Toast.LENGTH_SHORT).show();
            } 
            else { // success
                sharedLoginData.saveUserId(loginData.userId);
                // Password logins save the typed login, unlike the Facebook path, which saved the
                // profile name.
                sharedLoginData.saveUserLogin(loginForm.getLogin());
                Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT)
                        .show();
                closeActivity(LOGGED);
            }

		}

	}

	class LoginLP3Task extends SecureAsyncTask<Void, Void, LoginDataLp3> {

		public LoginLP3Task(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public LoginDataLp3 backgroundWork(Void... arg0) {
			LoginDataLp3 lp = null;
			try {
				lp = serviceMnager.loginLP3(loginForm.getLogin(), loginForm.getPassword());
			} catch (Exception ex) {
			}
			return lp;
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}

		@Override
		public void postExecuteWork(LoginDataLp3 loginData) {
			setSupportProgressBarIndeterminateVisibility(false);
            if (loginData == null) {
                Toast.makeText(context, getString(R.string.internet_error), Toast.LENGTH_LONG)
                        .show();
            } 
            else {
            	// Read up front so every branch that does not return can save it at the end.
            	String username = loginForm.getLogin();
            	if (loginData.result.equals("error")) {
            		if (loginData.message.toLowerCase().equals(
            				"INVALID_LOGIN_OR_PASSWORD".toLowerCase())) {
            			Toast.makeText(LoginActivity.this, R.string.login_fail_password_or_username,
            					Toast.LENGTH_SHORT).show();
            			// Returning here skips saving the LP3 login, so a wrong password is never
            			// remembered.
            			return;
            		} else if (loginData.message.toLowerCase().equals(
            				"ALLREADY_VOTED".toLowerCase())) {
            			Toast.makeText(LoginActivity.this, R.string.login_already_voted,
            					Toast.LENGTH_SHORT).show();
            			// Closes with NOT_LOGGED, then falls through and still saves the typed
            			// login.
            			closeActivity(NOT_LOGGED);
            		}
            	} else { // success
            		sharedLoginData.saveLP3UserId(loginData.userId);
            		Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT)
            		.show();
            		closeActivity(LOGGED);
            	}
            	// Trace: success saves the id and login and closes with LOGGED; ALLREADY_VOTED
            	// saves the login after closing; an unrecognized error message only saves the
            	// login and stays open.
            	sharedLoginData.saveUserLP3Login(username);
            }
		}

	}

	/**
	 * Binds the credential fields and buttons; it must be built inside setupLoginForm after
	 * loginType, sharedLoginData, mLoginButton and registerBtn are set.
	 */
	class LoginForm {

		private EditText login = null;
		private EditText password = null;
		private Button loginBtn = null;
		private TextView lp3Text = null;
		private Animation shake = null;

		public LoginForm() {
			login = (EditText) findViewById(R.id.login);
			password = (EditText) findViewById(R.id.password);
			loginBtn = (Button) findViewById(R.id.loginButton);
			lp3Text = (TextView) findViewById(R.id.lp3Text);
			// Assigns the outer activity fields cancelBtn and mockView, which are read further
			// down in this constructor.
			cancelBtn = (Button) findViewById(R.id.login_cancel);
			mockView = findViewById(R.id.mock);
			
			//fill login with old login data
			if (loginType == LoginType.LP3){
				// Only LP3 prefills the field, from the last saved LP3 login; a null value leaves
				// it empty.
				String oldLp3Login = sharedLoginData.getUserLp3Login();
				if (oldLp3Login != null){
					login.setText(oldLp3Login);
				}

			}
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Calls finish() without setResult, so the caller gets the default
					// RESULT_CANCELED instead of NOT_LOGGED.
					finish();
				}
			});

			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					if (validate()) {
						if (loginType == LoginType.LP3) {
							new LoginLP3Task(LoginActivity.this).secureExecute();
						} else {
							new LoginFavouritesTask(LoginActivity.this).secureExecute();
						}
					}
				}

			});
			registerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent registerIntent = new Intent(context, RegisterActivity.class);
					startActivity(registerIntent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}

			});

			password.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-down of Enter triggers a login, so one press does not start two
					// tasks; unlike the button, the keyboard stays open.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						if (validate()) {
							if (loginType == LoginType.LP3) {
								new LoginLP3Task(LoginActivity.this).secureExecute();
							} else {
								new LoginFavouritesTask(LoginActivity.this).secureExecute();
							}
						}
						// Consumes Enter even when validation fails; other keys return false so
						// the EditText still handles typing.
						return true;
					}

					return false;
				}

			});

			shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
			if (loginType == LoginType.LP3) {
				lp3Text.setVisibility(View.VISIBLE);
				lp3Text.setTypeface(Typeface.createFromAsset(getAssets(), ROBOTO_THIN_TTF));
				mLoginButton.setVisibility(View.GONE);
				registerBtn.setVisibility(View.GONE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mockView
						.getLayoutParams();
				// Setting the CENTER_HORIZONTAL rule slot to 0 removes that rule, so the mock view
				// is no longer centered once the Facebook and register buttons are gone.
				params.getRules()[RelativeLayout.CENTER_HORIZONTAL] = 0;
				mockView.setLayoutParams(params);

				RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();

				RelativeLayout.LayoutParams registerParams = (RelativeLayout.LayoutParams) registerBtn.getLayoutParams();
				// Gives cancel the hidden register button's left margin so it takes that button's
				// place.
				cancelParams.leftMargin = registerParams.leftMargin;

				cancelBtn.setLayoutParams(cancelParams);

			} else {
				lp3Text.setVisibility(View.GONE);
			}

		}

		public void hideKeyboard() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard of whichever view has focus, here normally the login or password
			// field.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		public String getLogin() {
			return login.getText().toString();
		}

		public String getPassword() {
			// Returns the password's MD5 digest as 32 lowercase hex characters, which is the form
			// sent to both login services.
			return new String(Hex.encodeHex(DigestUtils.md5(password.getText().toString())));
		}

		public void setLoginButtonVisibility(int visibility) {
			loginBtn.setVisibility(visibility);
		}

		public boolean validate() {
			// Both fields are checked without an early return, so when both are empty, both shake
			// and false is returned.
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

		public void disableLoginBtn() {
			loginBtn.setEnabled(false);
		}

		public void enableLoginBtn() {
			loginBtn.setEnabled(true);
		}

	}



	@Override
	public void onUserLogged(String login, int userId) {
		// Called by JoinAccountsFragment after the accounts are linked; it saves the same values
		// as a password login and closes with LOGGED.
		sharedLoginData.saveUserId(userId);
		sharedLoginData.saveUserLogin(login);
		Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
		closeActivity(LOGGED);
	}

}
