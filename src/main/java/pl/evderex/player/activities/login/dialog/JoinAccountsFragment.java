/*
 * A dialog that takes a login and password and, when both fields have text, runs a background task
 * that calls the REST manager's joinAccounts with them and an access token. The token comes from
 * the fragment arguments under "accessToken" and is read in onCreateView. The hosting activity
 * must implement LoggedInListener; it is captured in onActivityCreated. The task's result either
 * shows the server message as a toast or passes the typed login and returned user id to that
 * listener.
 */
package pl.evderex.player.activities.login.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pl.evderex.player.R;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.json.LoginData;
import pl.evderex.player.rest.RestServiceManager;

public class JoinAccountsFragment extends DialogFragment {

	private Button positiveBtn = null;

	private Button negativeBtn = null;

	private EditText login = null;

	private EditText password = null;

	private LoggedInListener loggedInListener = null;

	private String accessToken = null;

	private RestServiceManager serviceManager = RestServiceManager
			.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 lets DialogFragment pick the default theme for STYLE_NO_TITLE.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_layout_login_join, container);
		login = (EditText) view.findViewById(R.id.login);
		password = (EditText) view.findViewById(R.id.password);
		positiveBtn = (Button) view.findViewById(R.id.positiveBtn);
		positiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is ignored when either field is empty, and no message tells the user
				// why.
				if (login.getText().toString() != null
						&& login.getText().toString().length() > 0
						&& password.getText().toString() != null
						&& password.getText().toString().length() > 0)
					new JoinAccountsTask(getActivity()).secureExecute();
			}
		});

		negativeBtn = (Button) view.findViewById(R.id.negativeBtn);
		negativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		// getArguments() must return a bundle, so the fragment has to be created with arguments
		// set, or this line throws NullPointerException.
		accessToken = getArguments().getString("accessToken");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the hosting activity does not implement
		// LoggedInListener.
		loggedInListener = (LoggedInListener) getActivity();
	}

	public interface LoggedInListener {
		public void onUserLogged(String login, int userId);
	}

	class JoinAccountsTask extends SecureAsyncTask<Void, Void, LoginData> {

		public JoinAccountsTask(Context context) {
			super(context);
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
		public void preExecuteWork() {
		}

		@Override
		public LoginData backgroundWork(Void... params) throws Exception {
			// The field text is read when the background work runs, not when the button was
			// pressed.
			return serviceManager.joinAccounts(login.getText().toString(),
					password.getText().toString(), accessToken);
		}

		@Override
		public void postExecuteWork(LoginData result) {
			// An error is reported to the user with the server's message, such as
			// INVALID_LOGIN_OR_PASSWORD; only a result without error reaches the listener as a
			// successful login.
			if (result.result.equals("error")) {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			} else {
				loggedInListener.onUserLogged(login.getText().toString(),
						result.userId);
			}
		}
	}
}
