/*
 * Adds an ad quartile, -1 until set, to the inherited video status; toString omits the quartile
 * and IDs.
 */
package tv.belsario.atv.api.messages;

/**
 * 
 * Status of a specific ad
 * 
 *
 */
public class AdStatus extends VideoStatus {

	public int mQuartile = -1;

	public AdStatus() {
	}
	
	public String toString() {
		
		return "[" + "Status=" + mPlaybackStatus.toString() + " du=" + mDurationMs + " po=" + mPositionMs + "]";		

	}	
	
}
