/*
 * Shows a sign-up form with login, email, password and repeated password fields, and checks them
 * locally before contacting the server. A tap on the button runs every check and marks each bad
 * field with an error. Focus moves to one failing field. Only when all checks pass does
 * RegisterTask send the data through RestServiceManager in the background. The server result then
 * shows as a toast, and on success the screen closes with a slide animation. Opening the screen
 * reports a page view to analytics and to the gamification service.
 */
package pl.evderex.player.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.json.LoginData;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;

public class RegisterActivity extends ActionBarActivity {

	private RestServiceManager serviceMnager = RestServiceManager.getInstance();
	private EditText login = null;
	private EditText password = null;
	private EditText email = null;
	private EditText repeatPassword = null;
	private Button registerBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		getSupportActionBar().hide();
		login = (EditText) findViewById(R.id.register_login);
		email = (EditText) findViewById(R.id.register_email);
		password = (EditText) findViewById(R.id.register_password);
		repeatPassword = (EditText) findViewById(R.id.register_repeat_password);
		registerBtn = (Button) findViewById(R.id.register_Button);
		// google analytics
		((EvdeRexApp) getApplication())
				.analyticsScreenSend("RegisterPageView");
		GamificationUtils.sendGamificationInfo(
				getApplicationContext(),
				GamificationInfoBuilder.buildScreenStarted(
						getApplicationContext(), "RegisterPageView"));
		// onClick actions
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs first, so the keyboard hides whether or not a request is
				// started.
				attemptRegister();
				hideKeyboard();
			}
		});

	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is set right after finishing, so it applies to the exit from this screen.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * Checks run in a fixed order: repeat password, password, email format, empty email, login.
	 * Each failure overwrites focusView, so focus lands on the last failing field in that order.
	 * For example, an empty login together with mismatched passwords puts focus on login.
	 */
	public void attemptRegister() {
		// Reset errors.
		login.setError(null);
		email.setError(null);
		password.setError(null);
		repeatPassword.setError(null);

		// Store values at the time of the login attempt.
		String mEmail = email.getText().toString();
		String mPassword = password.getText().toString();
		String mRepeatPassword = repeatPassword.getText().toString();
		String mLogin = login.getText().toString();
		boolean cancel = false;
		View focusView = null;

		if (!mRepeatPassword.equals(mPassword)) {
			setError(repeatPassword, getString(R.string.password_are_different));
			focusView = repeatPassword;
			cancel = true;
		}
		// Only the first failing password rule is shown: required, at least 6 characters, a digit,
		// then a letter. For example, "abcdef" passes the length rule and fails with the
		// no-numbers message.
		if (TextUtils.isEmpty(mPassword)) {
			setError(password, getString(R.string.error_field_required));
			focusView = password;
			cancel = true;
		} else if (mPassword.length() < 6) {
			setError(password, getString(R.string.error_invalid_password));
			focusView = password;
			cancel = true;
		} else if (!containsNumber(mPassword)) {
			setError(password,
					getString(R.string.error_invalid_password_no_numbers));
			focusView = password;
			cancel = true;
		} else if (!containsLetter(mPassword)) {
			setError(password,
					getString(R.string.error_invalid_password_no_letter));
			focusView = password;
			cancel = true;
		}

		if (!emailValidate(mEmail)) {
			setError(email, getString(R.string.error_email));
			focusView = email;
			cancel = true;
		}
		// An empty email also fails the format check above, and this later call replaces that
		// message with the required-field one.
		if (TextUtils.isEmpty(mEmail)) {
			setError(email, getString(R.string.error_field_required));
			focusView = email;
			cancel = true;
		}
		if (TextUtils.isEmpty(mLogin)) {
			setError(login, getString(R.string.error_field_required));
			focusView = login;
			cancel = true;
		}
		if (cancel) {
			focusView.requestFocus();
		} else {
			// The task reads the field texts again when it runs, not the values checked here.
			new RegisterTask(this).secureExecute();
		}
	}

	/**
	 * On SDK versions up to HONEYCOMB, the message is wrapped in a span that colours its whole
	 * length opaque black.
	 */
	private void setError(EditText editText, String errorText) {
		// ustawia czcionke na czarna gdyz domyslnie java ustawia na biala
		// w wersji mniejszej niz wersja 12
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			// Change ForegroundColor on EditText. (The error bubble).
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(0xFF000000);
			// Initialize a new SpannableStringBuilder instance
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					errorText);
			// Apply the text color span
			ssbuilder.setSpan(fgcspan, 0, errorText.length(), 0);
			editText.setError(ssbuilder);
		} else {
			editText.setError(errorText);
		}
	}

	private boolean emailValidate(final String emailAddress) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}

	/**
	 * Returns true at the first character Character.isLetter accepts, which also covers non-ASCII
	 * letters. Null or letter-free input gives false.
	 */
	private boolean containsLetter(String plainTxt) {
		boolean letter = false;
		if (null != plainTxt) {
			for (char c : plainTxt.toCharArray()) {
				letter = Character.isLetter(c);
				if (letter) {
					return letter;
				}
			}
			return letter; // no letter
		} else {
			return letter;
		}

	}

	/**
	 * Same scan as containsLetter, using Character.isDigit. Null or digit-free input gives false.
	 */
	private boolean containsNumber(String plainTxt) {
		boolean digit = false;
		if (null != plainTxt) {
			for (char c : plainTxt.toCharArray()) {
				digit = Character.isDigit(c);
				if (digit) {
					return digit;
				}
			}
			return digit; // no number
		} else {
			return digit;
		}

	}

	class RegisterTask extends SecureAsyncTask<Void, Void, LoginData> {
		public RegisterTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public LoginData backgroundWork(Void... params) throws Exception {
			// Runs off the UI thread. The first argument, false, is passed through to the service
			// as is.
			return serviceMnager.register(false,
					login.getText().toString(), password.getText().toString(),
					email.getText().toString());
		}

		@Override
		public void postExecuteWork(LoginData loginData) {
			setSupportProgressBarIndeterminateVisibility(false);
			Log.i("register", "register: " + loginData.toString());
			// Only the exact result "error" counts as failure and shows the server message. Any
			// other value shows success and closes the screen.
			if (loginData.result.equals("error")) {
				Toast.makeText(RegisterActivity.this,
						loginData.getPolishMessage(), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(RegisterActivity.this, R.string.register_success,
						Toast.LENGTH_SHORT).show();
				RegisterActivity.this.finish();
			}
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
