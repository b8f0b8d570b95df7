/*
 * Holds a video's identifiers, display text, stream URL, protocol and DRM settings, two JSON
 * objects of custom metadata and stream info, and a list of track descriptions. Instances are
 * built through a chain of constructors that each start from the empty defaults, and are then
 * edited through setters. Equality and hashing use the GUID only. Android parceling writes the
 * fields in a fixed order that the private parcel constructor reads back in the same order,
 * turning the JSON objects into strings and back.
 */
package tv.belsario.atv.api.messages;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable description of a video, its stream and DRM settings.
 * 
 *
 */
public class VideoInfo implements Parcelable {

	/**
	 * Globally unique identifier for the video
	 * across your catalog
	 */
	private String guid;
	
	/**
     * Locally unique identifier for the video on this device
     */	
	private String luid;
	
	private String title;

	private String subtitle;
	
	private String description;
	
	private boolean isLive;		
	
	private String imageURL;
	
	private JSONObject customMetadata;
	
	private String videoURL;
	
	private JSONObject customStreamInfo;
	
	private String protocolType;
	
	private String drmType;
	
	private String drmLicenseURL;
	
	private String drmCustomData;

	/**
	 * Neither copy() nor the parcel code carries this list, so copies and unparceled instances
	 * start with an empty one.
	 */
	private List<VideoTrackInfo> videoTracks = new ArrayList<>();

	public VideoInfo() {
		// Every string starts empty and each JSON field starts as an empty object, because equals,
		// hashCode, toString and writeToParcel dereference these fields without null checks.
		guid = "";
		luid = "";
		title = "";
		subtitle = "";
		description = "";
		isLive = false;
		imageURL = "";
			customMetadata = new JSONObject();
		videoURL = "";						
			customStreamInfo = new JSONObject();
		protocolType = "";
		drmType = "";
		drmLicenseURL = "";
		drmCustomData = "";
	}

	public VideoInfo(String videoId) {
		this();
		this.guid = videoId;
	}
	
	public VideoInfo(String videoId, boolean isLive) {
		this(videoId);
		this.isLive = isLive;
	}
	
	public VideoInfo(String videoId, String videoURL, boolean isLive) {
		this(videoId, isLive);
		this.videoURL = videoURL;
	}
	
	public VideoInfo(String videoId, String title, String subtitle, String imageURL,
					 String videoURL, boolean isLive) {
		// Chains down through the single-ID constructor to the no-argument one, so any field not
		// passed here keeps its empty default.
		this(videoId, isLive);
		this.title = title;
		this.subtitle = subtitle;
		this.imageURL = imageURL;
		this.videoURL = videoURL;
	}
	
	public VideoInfo copy() {
		
		// Builds the copy field by field through setters; strings are immutable, but the two JSON
		// objects are passed by reference, so both instances share them afterwards.
		VideoInfo vinfo = new VideoInfo();

		vinfo.setGUID(this.guid);
		vinfo.setLUID(this.luid);

		vinfo.setTitle(this.title);
		vinfo.setSubtitle(this.subtitle);
		vinfo.setDescription(this.description);
		vinfo.setLive(this.isLive);
		vinfo.setImageURL(this.imageURL);
		vinfo.setCustomMetadata(this.customMetadata);
		vinfo.setVideoURL(this.videoURL);
		vinfo.setCustomStreamInfo(this.customStreamInfo);
		vinfo.setProtocolType(this.protocolType);
		vinfo.setDrmType(this.drmType);
		vinfo.setDrmLicenseURL(this.drmLicenseURL);
		vinfo.setDrmCustomData(this.drmCustomData);

		return vinfo;
	}
	
	// ----------------------------------------
	// Getter and setters
	// ----------------------------------------

	public String getGUID() {
	    return guid;
	}

	public void setGUID(String guid) {
	    this.guid = guid;
	}

    public void setLUID(String luid) {
        this.luid = luid;
    }
		
	public String getLUID() {
	    return luid;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public JSONObject getCustomMetadata() {
		return customMetadata;
	}

	public void setCustomMetadata(JSONObject customMetadata) {
		this.customMetadata = customMetadata;
	}

	public String getVideoURL() { return videoURL; }

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public JSONObject getCustomStreamInfo() {
		return customStreamInfo;
	}

	public void setCustomStreamInfo(JSONObject customStreamInfo) {
		this.customStreamInfo = customStreamInfo;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public String getDrmType() {
		return drmType;
	}

	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}

	public String getDrmLicenseURL() {
		return drmLicenseURL;
	}

	public void setDrmLicenseURL(String drmLicenseURL) {
		this.drmLicenseURL = drmLicenseURL;
	}

	public String getDrmCustomData() {
		return drmCustomData;
	}

	public void setDrmCustomData(String drmCustomData) {
		this.drmCustomData = drmCustomData;
	}

	public List<VideoTrackInfo> getVideoTracks() {
		return videoTracks;
	}

	public void setVideoTracks(List<VideoTrackInfo> videoTracks) {
		this.videoTracks = videoTracks;
	}

	/**
	 * Identity is the GUID alone: infos with the same GUID but different titles or URLs are equal,
	 * and any object that is not a VideoInfo is unequal. hashCode follows the GUID too.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof VideoInfo)
			return guid.equals(((VideoInfo)obj).getGUID());
		else
			return false;
	}

	@Override
	public int hashCode() {
		return guid.hashCode();
	}

	public String toShortInlineString() {
		return "VideoInfo [ GUID=" + guid + " Title=" + title + " Live=" + isLive + "]";
	}

	public @NonNull
    String toString() {
		
		// Prints one tabbed line per field; the description is cut to its first 20 characters, so
		// a 50-character description shows 20 and a 5-character one shows all 5.
		return "\n\n\tGUID             = " + guid +
			   "\n\tLUID            = " + luid +
			   "\n\tTitle            = " + title +
			   "\n\tSubtitle         = " + subtitle +
			   "\n\tDescription      = " + description.substring(0, Math.min(20, description.length())) +
			   "\n\tLive             = " + isLive +					
			   "\n\tImage URL        = " + imageURL +
			   "\n\tCustomMetadata   = " + customMetadata.toString() +
			   "\n\tVideo URL        = " + videoURL +
			   "\n\tCustomStreamInfo = " + customStreamInfo.toString() +
			   "\n\tProtocol type    = " + protocolType +
			   "\n\tDRM type         = " + drmType +
			   "\n\tDRM License URL  = " + drmLicenseURL +
			   "\n\tDRM custom data  = " + drmCustomData;
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are written, only strings and a byte.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the parcel constructor exactly;
		// reordering either side shifts every later field into the wrong slot.
		dest.writeString(guid);
		dest.writeString(luid);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(description);
		// The boolean travels as one byte, 1 for live and 0 otherwise.
		dest.writeByte((byte)(isLive?0x1:0x0));
		dest.writeString(imageURL);
		// JSON objects go across as their string form and are parsed again on read.
		dest.writeString(customMetadata.toString());
		dest.writeString(videoURL);
		dest.writeString(customStreamInfo.toString());
		dest.writeString(protocolType);
		dest.writeString(drmType);
		dest.writeString(drmLicenseURL);
		dest.writeString(drmCustomData);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances and arrays from
	 * a parcel.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {

		@Override
		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

	private VideoInfo(Parcel parcel) {
		// Calls Object's constructor rather than this(), so the empty defaults are not applied
		// first; every field except the video track list, which keeps its field initializer, comes
		// from the parcel.
		super();
		guid = parcel.readString();
		luid = parcel.readString();
		title = parcel.readString();
		subtitle = parcel.readString();
		description = parcel.readString();
		// Any nonzero byte reads as live.
		isLive = parcel.readByte()!=0;
		imageURL = parcel.readString();
		// A string that fails to parse as JSON leaves an empty object instead of aborting the
		// whole read; the parcel position has already moved past it, so later fields still line
		// up.
		try {
			customMetadata = new JSONObject(parcel.readString());
		} catch (JSONException e) {
			customMetadata = new JSONObject();
		}
		videoURL = parcel.readString();
		try {
			customStreamInfo = new JSONObject(parcel.readString());
		} catch (JSONException e) {
			customStreamInfo = new JSONObject();
		}
		protocolType = parcel.readString();
		drmType = parcel.readString();
		drmLicenseURL = parcel.readString();
		drmCustomData = parcel.readString();
	}
	
}
