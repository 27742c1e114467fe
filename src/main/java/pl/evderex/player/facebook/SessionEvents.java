/*
 * Keeps a static registry of listeners shared by the whole process. The add and remove methods
 * change two lists, and each on method calls every listener in its list, in the order they were
 * added.
 */
package pl.evderex.player.facebook;

import java.util.LinkedList;

/**
 * Tells the registered listeners about Facebook logins and logouts. Listeners are called on the
 * thread that fires the event.
 */
public class SessionEvents {

	/**
	 * Duplicates are allowed: a listener added twice is called twice, and each remove call drops
	 * one copy.
	 */
	private static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// Adding or removing a listener from inside a callback changes the list during this loop
		// and throws ConcurrentModificationException.
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
