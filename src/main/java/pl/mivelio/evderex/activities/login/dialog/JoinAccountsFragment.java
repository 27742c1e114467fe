/*
 * Shows a title-less dialog that takes a login and a password and links them to the account
 * identified by the "accessToken" argument. A click on the positive button starts
 * JoinAccountsTask, but only when both fields hold text. The task sends the two fields and the
 * token to RestServiceManager.joinAccounts off the UI thread. An "error" result is shown as a
 * toast; any other result is passed to the hosting activity through LoggedInListener. The caller
 * must set arguments containing "accessToken", and the host activity must implement
 * LoggedInListener.
 */
package pl.mivelio.evderex.activities.login.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.json.LoginData;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

public class JoinAccountsFragment extends DialogFragment {
	
	/**
	 * Implemented by the host activity; it receives the login exactly as typed and the user id the
	 * server returned.
	 */
	public interface LoggedInListener {
		public void onUserLogged(String login, int userId);
	}
	
	private Button positiveBtn = null;
	private Button negativeBtn = null;
	private EditText login = null;
	private EditText password = null;
	/**
	 * Read from the fragment arguments in onCreateView and sent with the credentials on every join
	 * attempt.
	 */
	private String accessToken = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private LoggedInListener loggedInListener = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 as the theme keeps the default dialog theme; only the title bar is dropped.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_login_join, container);
		
		login = (EditText) view.findViewById(R.id.login);
		password = (EditText) view.findViewById(R.id.password);
		
        positiveBtn = (Button) view.findViewById(R.id.positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With either field empty the click does nothing and shows no message.
                if (login.getText().toString() != null && login.getText().toString().length() > 0 &&
                		password.getText().toString() != null && password.getText().toString().length() > 0) {
                	
                	new JoinAccountsTask(getActivity()).execute();
                }
            }
        });
        
        negativeBtn = (Button) view.findViewById(R.id.negativeBtn);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        
        // getArguments() returns null when the caller set no arguments, so this line would then
        // throw NullPointerException.
        accessToken = getArguments().getString("accessToken");
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The cast throws ClassCastException if the host activity does not implement
		// LoggedInListener.
		loggedInListener = (LoggedInListener) getActivity();
	}
	
	class JoinAccountsTask extends SecureAsyncTask<Void, Void, LoginData> {

		public JoinAccountsTask(Context context) {
			super(context);
		}

		@Override
		public LoginData backgroundWork(Void... params) throws Exception {
			// The field texts are read at run time, so edits made after the click but before this
			// runs are what get sent.
			return serviceManager.joinAccounts(login.getText().toString(), password.getText().toString(), accessToken);
		}

		@Override
		public void postExecuteWork(LoginData result) {
			// An error is reported to the user with the server's message, such as
			// INVALID_LOGIN_OR_PASSWORD; only a result without error reaches the listener as a
			// successful login.
			if (result.result.equals("error")) {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
			else {
				loggedInListener.onUserLogged(login.getText().toString(), result.userId);
			}
		}

		@Override
		public void preExecuteWork() {			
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
