/*
 * Event kinds for gamification, each tied to a fixed numeric id from 1 to 12 in declaration order.
 * getId returns that number, which GamificationInfoBuilder stores as the event type.
 */
package pl.mivelio.evderex.data;

public enum GamificationEventType {
	   ArticleOpened(1),
	   AudioStarted(2),
	   AudioStopped(3),
	   AudioFinished(4),
	   VideoStarted(5),
	   VideoStopped(6),
	   VideoFinished(7),
	   StreamStarted(8),
	   StreamStopped(9),
	   ScreenEntered(10),
	   ApplicationStarted(11),
	   ApplicationStopped(12);
		
	    private int id;
	    
	    GamificationEventType(int elemID)
	    {
	        this.id = elemID;
	    }

	    public int getId()
	    {
	        return this.id;
	    }

}
