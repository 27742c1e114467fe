/*
 * Makes a button into a Facebook login and logout toggle. After init, each click checks the
 * session: a valid session is logged out asynchronously, and any other state opens the SDK's
 * authorize dialog. The dialog listener saves the session and reports success or failure to
 * SessionEvents. The logout listener clears the stored session and then reports the end of the
 * logout.
 */
package pl.evderex.player.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Facebook button: logs in through the Facebook SDK, or logs out when the session is valid.
 * Results go to SessionStore and SessionEvents.
 */
public class LoginButton extends Button {

	private static final String TAG = "LoginButton";

	private Facebook facebook;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until init runs, the button has no click listener and does nothing.
	 */
	public void init(final Activity activity, final Facebook facebook) {
		this.facebook = facebook;
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs on every click, so the same button logs in or out depending on
				// the state at that moment.
				if (facebook.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					new AsyncFacebookRunner(facebook).logout(getContext(),
							new LogoutRequestListener());
				} else {
					facebook.authorize(activity, new LoginDialogListener());
				}
			}
		});
	}

	private class LoginDialogListener implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Saved before listeners are told, so any of them that reads SessionStore finds the
			// new token.
			SessionStore.save(facebook, getContext());
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			// A cancel reaches listeners as a login failure with this fixed text.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Called on the runner's thread; the logout end is reported on the UI thread.
	 */
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(String response, Object state) {
			// Cleared before the post, so the store is already empty when listeners hear the
			// logout finished.
			SessionStore.clear(getContext());
			post(new Runnable() {

				@Override
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// On any failure onLogoutFinish is not sent, so listeners that got onLogoutBegin hear
			// nothing more.
			Log.e(TAG, "logout failed: " + e);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			Log.e(TAG, "logout failed: " + e);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			Log.e(TAG, "logout failed: " + e);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			Log.e(TAG, "logout failed: " + e);
		}
	}
}
