package pl.evderex.player.events;

/**
 * Otto event with the playback position and length, both in milliseconds.
 */
public class UpdateProgressEvent {

	private long currentTime;
	private long lengthTime;

	public UpdateProgressEvent(long currentTime, long lengthTime) {
		this.currentTime = currentTime;
		this.lengthTime = lengthTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public long getLengthTime() {
		return lengthTime;
	}
}
