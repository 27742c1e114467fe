/*
 * Drives the login, logout, registration and Facebook login screens under Robolectric against a
 * local ContentServer, checking the result codes the screens return and the user id and login kept
 * in SharedLoginData. Each test starts with cleared login data and the first-run flag off, and
 * afterwards the server is stopped and the HTTPS proxy properties are cleared. Static helpers type
 * into fields, press the login button and pump the main looper through AppLoopers until a
 * background request has answered; the tests reuse them on the same screens across several
 * attempts.
 */
package pl.evderex.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evderex.player.activities.RegisterActivity;
import pl.evderex.player.activities.instructions.InstructionsScreenActivity;
import pl.evderex.player.activities.login.LoginActivity;
import pl.evderex.player.activities.login.LogoutActivity;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.data.LoginType;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.rest.RestServiceManager;
import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Assigned before each test by startServer and stopped in stopServer.
	 */
	private ContentServer server;
	/**
	 * Application-wide login store; cleared before each test so no user id or login from an
	 * earlier test remains.
	 */
	private SharedLoginData loginData;

	@Before
	public void startServer() {
		server = ContentServer.startAsProxy();
		loginData = SharedLoginData.getInstance(RuntimeEnvironment.getApplication());
		loginData.clearLoginData();
		// With the first-run flag off the main screen should not start the instructions screen,
		// which logOutFromMainMenu checks at its end.
		loginData.saveIsFirstRun(false);
	}

	@After
	public void stopServer() {
		server.stop();
		// facebookLoginJoinsAccount sets these JVM-wide properties; clearing them keeps later
		// tests' HTTPS calls from being sent to this test's stopped server.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * Fills a field by id; the cast throws ClassCastException if that id is not an EditText.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		// Robolectric's getCurrentFocus() reports only what the test sets
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
	}

	/**
	 * Types both credentials and taps login, then pumps the looper for up to 10 s until the screen
	 * finishes or a toast appears; the result of runUntil is ignored, so callers must assert the
	 * result code or toast themselves.
	 */
	static void logIn(LoginActivity activity, String login, String password) {
		type(activity, R.id.login, login);
		type(activity, R.id.password, password);
		activity.findViewById(R.id.loginButton).performClick();
		AppLoopers.runUntil(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null, 10000);
	}

	/**
	 * Taps the main menu's account item and returns the activity start it caused; as the tests
	 * show, it opens LoginActivity when nobody is stored and LogoutActivity after a login.
	 */
	static Intent menuLogin(EvdeRexActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_login);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void logInFromMainMenu() {
		EvdeRexActivity main = Robolectric.buildActivity(EvdeRexActivity.class).setup().get();
		Intent intent = menuLogin(main);
		// The main menu's login asks for the Favourites login type.
		assertEquals(LoginType.Favourites, intent.getSerializableExtra("loginType"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login, "anna");
		// Pressing login with the password still empty starts an animation on the password field.
		login.findViewById(R.id.loginButton).performClick();
		assertNotNull(login.findViewById(R.id.password).getAnimation());
		// A wrong password gives the error_login toast and leaves the screen open.
		logIn(login, "anna", "wrong1");
		assertEquals(login.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// Without this reset logIn would stop at once on the stale error toast, since its
		// condition only checks that some toast exists.
		ShadowToast.reset();
		logIn(login, "anna", "anna123");
		// Correct credentials finish the screen with LOGGED and store user id 1 with its login.
		assertEquals(LoginActivity.LOGGED, shadowOf(login).getResultCode());
		assertEquals(1, loginData.getUserId());
		assertEquals("anna", loginData.getUserLogin());
		// Hands the result back to the main screen as Android would; the 200 ms of looping lets it
		// process the result before the menu is tapped again.
		shadowOf(main).receiveResult(intent, LoginActivity.LOGGED, null);
		AppLoopers.runFor(200);
		assertEquals(LogoutActivity.class.getName(), menuLogin(main).getComponent().getClassName());
	}

	@Test
	public void logOutFromMainMenu() {
		// Stores a logged-in user directly, so the main menu opens LogoutActivity.
		loginData.saveUserId(2);
		loginData.saveUserLogin("jan");
		EvdeRexActivity main = Robolectric.buildActivity(EvdeRexActivity.class).setup().get();
		Intent intent = menuLogin(main);
		LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
		// The logout screen shows the logged_as text followed by the stored login.
		assertEquals(logout.getString(R.string.logged_as) + "jan", ((TextView) logout.findViewById(R.id.login)).getText().toString());
		logout.findViewById(R.id.logoutButton).performClick();
		assertEquals(LogoutActivity.LOGGED_OUT, shadowOf(logout).getResultCode());
		// Logging out sets the stored user id to -1.
		assertEquals(-1, loginData.getUserId());
		shadowOf(main).receiveResult(intent, LogoutActivity.LOGGED_OUT, null);
		AppLoopers.runFor(200);
		assertEquals(LoginActivity.class.getName(), menuLogin(main).getComponent().getClassName());
		// the next start shows no first-run instructions again
		Robolectric.buildActivity(EvdeRexActivity.class).setup();
		// Pulls each start still queued on the first main screen's shadow; none may be the
		// instructions screen.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			assertNotEquals(InstructionsScreenActivity.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void registerThenLogIn() {
		// Opens the login screen directly with the same extra the main menu sets.
		Intent loginIntent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", LoginType.Favourites);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		login.findViewById(R.id.login_register).performClick();
		// Builds the registration screen from the intent the register link started.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(register, R.id.register_login, "ola");
		// The server refuses this e-mail, so the first attempt ends with the refusal toast rather
		// than a finish.
		type(register, R.id.register_email, "anna@example.com");
		type(register, R.id.register_password, "ola12345");
		type(register, R.id.register_repeat_password, "ola12345");
		register.findViewById(R.id.register_Button).performClick();
		assertTrue(AppLoopers.runUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals("Email został wcześniej użyty w systemie.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Only the e-mail changes; login and both password fields keep their values.
		type(register, R.id.register_email, "ola@example.com");
		register.findViewById(R.id.register_Button).performClick();
		// Success finishes the registration screen and shows the register_success toast.
		assertTrue(AppLoopers.runUntil(register::isFinishing, 10000));
		assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The new account logs in on the login screen that stayed open and is stored with id 3.
		logIn(login, "ola", "ola12345");
		assertEquals(LoginActivity.LOGGED, shadowOf(login).getResultCode());
		assertEquals(3, loginData.getUserId());
	}

	@Test
	public void registerRefusesInvalidFieldsUnsent() {
		// Built without an intent, since only local validation is exercised here.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_login, "ola");
		// An e-mail with no dot after the at sign must raise error_email in every round.
		type(register, R.id.register_email, "ola@example");
		// Each case pairs a password with the name of the error string it must raise: letters
		// only, digits only, and a short mix of both.
		for (String[] c : new String[][] { { "olaola", "error_invalid_password_no_numbers" }, { "123456", "error_invalid_password_no_letter" },
				{ "ola1", "error_invalid_password" } }) {
			type(register, R.id.register_password, c[0]);
			// The repeat never equals the password in any round, so password_are_different is
			// expected every time.
			type(register, R.id.register_repeat_password, "ola12345");
			register.findViewById(R.id.register_Button).performClick();
			assertEquals(error(register, c[1]), ((EditText) register.findViewById(R.id.register_password)).getError().toString());
			assertEquals(error(register, "password_are_different"), ((EditText) register.findViewById(R.id.register_repeat_password)).getError().toString());
			assertEquals(error(register, "error_email"), ((EditText) register.findViewById(R.id.register_email)).getError().toString());
		}
		// Loops 300 ms so any request that had been sent could report back; no toast may appear
		// and the screen must stay open.
		AppLoopers.runFor(300);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(register.isFinishing());
	}

	/**
	 * Looks up a string resource by name at run time so the cases can list names; getIdentifier
	 * gives 0 for an unknown name and getString then throws Resources.NotFoundException.
	 */
	static String error(Activity activity, String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/** Logs in with Facebook on a new login screen: Facebook's page ends by redirecting to the SDK's address with the token. */
	static ActivityController<LoginActivity> facebookLogin(String token) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", LoginType.Favourites);
		// The controller is returned so callers can pause, stop and destroy the screen later.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.loginFacebookBtn).performClick();
		// The Facebook button starts the SDK's LoginActivity; that intent is built and run by
		// hand.
		Intent sdk = shadowOf(login).getNextStartedActivity();
		ActivityController<com.facebook.LoginActivity> fb = Robolectric.buildActivity(com.facebook.LoginActivity.class, sdk);
		// The calling activity is set before setup so it is in place when the SDK screen is
		// created and later returns its result.
		shadowOf(fb.get()).setCallingActivity(login.getComponentName());
		fb.setup();
		// The SDK shows its web login in a dialog; the first WebView found in it is taken as the
		// page.
		WebView page = AppLoopers.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://m.facebook.com/"));
		// Instead of loading the real page, the WebView client is handed the redirect URL carrying
		// the token and an expiry, after which the SDK screen must finish.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=" + token + "&expires_in=5183999");
		assertTrue(fb.get().isFinishing());
		// Delivers the SDK screen's result code and intent to the login screen, as Android would
		// on return.
		shadowOf(login).receiveResult(sdk, shadowOf(fb.get()).getResultCode(), shadowOf(fb.get()).getResultIntent());
		return controller;
	}

	/**
	 * Waits up to 10 s for the join dialog fragment and returns whether it appeared; in the test
	 * it shows for tokens not yet linked to an account.
	 */
	static boolean joinShown(LoginActivity login) {
		return AppLoopers.runUntil(() -> login.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null, 10000);
	}

	@Test
	public void facebookLoginJoinsAccount() throws Exception {
		// the SDK's Graph calls go out by HTTPS: through the stand-in, which refuses to tunnel
		System.setProperty("https.proxyHost", "127.0.0.1");
		// Points HTTPS at this test's server port; stopServer removes both properties again.
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		// The Facebook SDK's requests run with INTERNET granted to the application.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ActivityController<LoginActivity> first = facebookLogin("fb-token-new");
		LoginActivity login = first.get();
		// The first token is not linked to any account yet, so the join dialog appears.
		assertTrue(joinShown(login));
		View join = login.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView();
		((EditText) join.findViewById(R.id.login)).setText("jan");
		((EditText) join.findViewById(R.id.password)).setText("jan99999");
		join.findViewById(R.id.positiveBtn).performClick();
		// A wrong password for the existing account gives the INVALID_LOGIN_OR_PASSWORD toast, and
		// the same dialog view is reused for the next try.
		assertTrue(AppLoopers.runUntil(() -> "INVALID_LOGIN_OR_PASSWORD".equals(ShadowToast.getTextOfLatestToast()), 10000));
		((EditText) join.findViewById(R.id.password)).setText("jan+123&45");
		// The right password holds + and &; with it the join succeeds, finishing the screen with
		// LOGGED and storing user id 2.
		join.findViewById(R.id.positiveBtn).performClick();
		assertTrue(AppLoopers.runUntil(login::isFinishing, 10000));
		assertEquals(LoginActivity.LOGGED, shadowOf(login).getResultCode());
		assertEquals(2, loginData.getUserId());
		// Asks the REST layer directly to confirm the token is now linked to user 2.
		assertEquals(2, RestServiceManager.getInstance().loginFacebook("fb-token-new").userId);
		// after a log-out, closed screens (the one above, an e-mail login's) take no part in later Facebook logins
		first.pause().stop().destroy();
		// Each clear plus toast reset starts the next screen with no stored user and no stale
		// toast for logIn or the later assertions.
		loginData.clearLoginData();
		ShadowToast.reset();
		ActivityController<LoginActivity> mail = Robolectric.buildActivity(LoginActivity.class, first.getIntent()).setup();
		logIn(mail.get(), "anna", "anna123");
		assertTrue(mail.get().isFinishing());
		mail.pause().stop().destroy();
		loginData.clearLoginData();
		ShadowToast.reset();
		// A different, unlinked token again gets the join dialog.
		ActivityController<LoginActivity> second = facebookLogin("fb-token-other");
		assertTrue(joinShown(second.get()));
		// Gives any closed screen a second to react; none may show login_success or store a user
		// id.
		AppLoopers.runFor(1000);
		assertFalse(ShadowToast.showedToast(login.getString(R.string.login_success)));
		assertEquals(-1, loginData.getUserId());
		second.pause().stop().destroy();
		// The linked token now logs in directly, without the join dialog, and stores user id 2.
		LoginActivity third = facebookLogin("fb-token-new").get();
		assertTrue(AppLoopers.runUntil(third::isFinishing, 10000));
		assertEquals(LoginActivity.LOGGED, shadowOf(third).getResultCode());
		assertEquals(2, loginData.getUserId());
	}
}
