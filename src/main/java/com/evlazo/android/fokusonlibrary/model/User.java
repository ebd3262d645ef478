/*
 * Serializable record of one account and its per-user preferences, built empty and then filled
 * through setters. Most fields keep Java defaults, but id starts at -1, epgUpdateTimestamp at 0
 * and showFairWarning at true. Only the subtitle preference is normalised: its getter and its
 * setter both turn null into an empty string. toString masks the password and access key and
 * leaves out the custom support fields.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Fixed stream version: changing it makes streams written with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6501177146490507926L;
    /**
     * Stays at -1 until setId is called, so a fresh instance never reports 0 as its id.
     */
    private long id = -1;
    private String customerNumber;
    private String username;
    private String password;
    private boolean showHelpOnStartUp;
    private boolean showPowerMessageOnStartup = false;
    private boolean activeUser;
    private FoMediaPlayerStreamingProfile streamingProfile;
    private long epgUpdateTimestamp = 0;
    private boolean productTypeNetworkRecording = false;
	/**
	 * Unlike the other booleans here, this one starts as true, so a new User has it switched on
	 * until setShowFairWarning(false) is called.
	 */
	private boolean showFairWarning = true;
	private String accessKey;
	private long deviceId;
    private int ageRating = 0;
    private long profileId;
	private String preferredSubtitles;
    private String customSupportEmail;
    private String customSupportLogoUrl;
    private String customSupportPageUrl;
    private String customSupportPhone;

	/**
	 * Leaves every field at its declared default, so an instance used before any setter returns
	 * null strings, zero ids and the defaults above.
	 */
	public User()
    {

    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

	public boolean isShowHelpOnStartUp() {
		return showHelpOnStartUp;
	}

	public void setShowHelpOnStartUp(boolean showHelpOnStartUp) {
		this.showHelpOnStartUp = showHelpOnStartUp;
	}

	public boolean isActiveUser() {
		return activeUser;
	}

	public void setActiveUser(boolean activeUser) {
		this.activeUser = activeUser;
	}
	
    public FoMediaPlayerStreamingProfile getStreamingProfile() {
		return streamingProfile;
	}

	public void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile) {
		this.streamingProfile = streamingProfile;
	}

	public boolean isShowPowerMessageOnStartup() {
		return showPowerMessageOnStartup;
	}

	public void setShowPowerMessageOnStartup(boolean showPowerMessageOnStartup) {
		this.showPowerMessageOnStartup = showPowerMessageOnStartup;
	}

	public long getEpgUpdateTimestamp() {
		return epgUpdateTimestamp;
	}

	public void setEpgUpdateTimestamp(long epgUpdateTimestamp) {
		this.epgUpdateTimestamp = epgUpdateTimestamp;
	}

	public boolean isProductTypeNetworkRecording() {
		return productTypeNetworkRecording;
	}

	public void setProductTypeNetworkRecording(boolean productTypeNetworkRecording) {
		this.productTypeNetworkRecording = productTypeNetworkRecording;
	}

	public boolean isShowFairWarning() {
		return showFairWarning;
	}

	public void setShowFairWarning(boolean showFairWarning) {
		this.showFairWarning = showFairWarning;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Replaces a null field with "" and stores it, so this getter never returns null, even for an
	 * instance whose setter was never called.
	 */
	public String getPreferredSubtitles() {
		if(preferredSubtitles == null) {
			preferredSubtitles = "";
		}
		return preferredSubtitles;
	}

	/**
	 * Null is turned into "" before storing, so after any call to this setter the field holds a
	 * non-null string.
	 */
	public void setPreferredSubtitles(String preferredSubtitles) {
		if(preferredSubtitles == null) {
			preferredSubtitles = "";
		}
		this.preferredSubtitles = preferredSubtitles;
	}


	public int getAgeRating() {
		return ageRating;
	}

	public void setAgeRating(int ageRating) {
		this.ageRating = ageRating;
	}

	public long getProfileId() {
		return profileId;
	}

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}

	public String getCustomSupportEmail() {
		return customSupportEmail;
	}

	public void setCustomSupportEmail(String customSupportEmail) {
		this.customSupportEmail = customSupportEmail;
	}

	/**
	 * This accessor pair is named getCustomLogoUrl and setCustomLogoUrl but reads and writes the
	 * customSupportLogoUrl field, so search by both names when tracing uses.
	 */
	public String getCustomLogoUrl() {
		return customSupportLogoUrl;
	}

	public void setCustomLogoUrl(String customSupportLogoUrl) {
		this.customSupportLogoUrl = customSupportLogoUrl;
	}

	public String getCustomSupportPageUrl() {
		return customSupportPageUrl;
	}

	public void setCustomSupportPageUrl(String customSupportPageUrl) {
		this.customSupportPageUrl = customSupportPageUrl;
	}

	public String getCustomSupportPhone() {
		return customSupportPhone;
	}

	public void setCustomSupportPhone(String customSupportPhone) {
		this.customSupportPhone = customSupportPhone;
	}

	/**
	 * preferredSubtitles is read here from the field, not through its getter, so a value that was
	 * never set prints as null rather than as an empty string.
	 */
	@Override
    public String toString() {
        // The custom support fields are left out of this output; the password and access key are
        // masked.
        return "User{" +
          "id=" + id +
          ", customerNumber='" + customerNumber + '\'' +
          ", username='" + username + '\'' +
          ", password='****'" +
          ", showHelpOnStartUp=" + showHelpOnStartUp +
          ", showPowerMessageOnStartup=" + showPowerMessageOnStartup +
          ", activeUser=" + activeUser +
          ", streamingProfile=" + streamingProfile +
          ", epgUpdateTimestamp=" + epgUpdateTimestamp +
          ", productTypeNetworkRecording=" + productTypeNetworkRecording +
	      ", showFairWarning=" + showFairWarning +
	      ", accessKey='****'" +
	      ", deviceId=" + deviceId +
				", ageRating=" + ageRating +
				", profileId=" + profileId +
				", preferredSubtitles='" + preferredSubtitles + '\'' +
				'}';
    }
}
