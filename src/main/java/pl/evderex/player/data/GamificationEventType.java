/*
 * Gamification event kinds. Each has a fixed integer code from 1 to 12, which getId returns and
 * GamificationInfoBuilder stores.
 */
package pl.evderex.player.data;

public enum GamificationEventType {

	ArticleOpened(1), AudioStarted(2), AudioStopped(3), AudioFinished(4), VideoStarted(
			5), VideoStopped(6), VideoFinished(7), StreamStarted(8), StreamStopped(
			9), ScreenEntered(10), ApplicationStarted(11), ApplicationStopped(12);

	private int id;

	GamificationEventType(int elemID) {
		id = elemID;
	}

	public int getId() {
		return id;
	}
}
