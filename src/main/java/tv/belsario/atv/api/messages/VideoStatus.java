package tv.belsario.atv.api.messages;

/**
 * 
 * Status of a specific video
 * 
 *
 */
public class VideoStatus {

	/**
	 * Playback status
	 */
	public PlaybackStatus mPlaybackStatus = PlaybackStatus.UNKNOWN;
	
	/**
	 * Duration in milliseconds, -1 indicates duration is unknown
	 */
	public int mDurationMs = -1;
	
	/**
	 * Position in milliseconds, -1 indicates position is unknown
	 */
	public int mPositionMs = -1;

	/**
	 * Video identifier including LUID, and GUID
	 */
	public String mGUID = "";

	public String mLUID = "";

	public VideoStatus() {
	}

	/**
	 * The one id is used for both GUID and LUID.
	 */
	public VideoStatus(String guid) {
		this.mGUID = guid;
        this.mLUID = guid;
	}

	public VideoStatus(VideoStatus videoStatus) {
		mPlaybackStatus = videoStatus.mPlaybackStatus;
		mDurationMs = videoStatus.mDurationMs;
		mPositionMs = videoStatus.mPositionMs;
		mGUID = videoStatus.mGUID;
		mLUID = videoStatus.mLUID;
	}

	public void setDurationMs(long durationMs) {
		mDurationMs = (int) durationMs;
	}

	public void setPositionMs(long positionMs) {
		mPositionMs = (int) positionMs;
	}

	/**
	 * Copy a video status to another
	 * 
	 * @param _videoStatus
	 */
	public void copy(VideoStatus _videoStatus) {
		// All five fields are written under this object's lock, so code synchronizing on the same
		// object never sees a half-copied status.
		synchronized (this) {
			mPlaybackStatus = _videoStatus.mPlaybackStatus;
			mDurationMs = _videoStatus.mDurationMs;
			mPositionMs = _videoStatus.mPositionMs;
			mGUID  = _videoStatus.mGUID;
			mLUID = _videoStatus.mLUID;
		}
	}
	
	public String toString() {
		
		return "VideoStatus [ GUID=" + mGUID + " LUID="+ mLUID + " Status=" + mPlaybackStatus.toString() + " du=" + mDurationMs + " po=" + mPositionMs + "]";		

	}	

}
