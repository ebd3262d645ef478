/*
 * Names the change events the library reports. Each constant stores the same string its Gson
 * @SerializedName uses, so JSON text such as "onEPGSetChanged" parses to ON_EPG_SET_CHANGED, and
 * getEventType() returns that exact text.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.google.gson.annotations.SerializedName;

/**
 * EventType enum
 * 
 * @desc The EventType enum.
 * 
 */

public enum EventType {
	/* 0 */	@SerializedName("onChannelDataChanged") ON_CHANNEL_DATA_CHANGED("onChannelDataChanged"),
	/* 1 */	@SerializedName("onRecordingChanged") ON_RECORDING_CHANGED("onRecordingChanged"),
	/* 2 */	@SerializedName("onFavouriteListChanged") ON_FAVOURITE_LIST_CHANGED("onFavouriteListChanged"),
	/* 3 */	@SerializedName("onProfileChanged") ON_PROFILE_CHANGED("onProfileChanged"),
	/* 4 */	@SerializedName("onEPGSetChanged") ON_EPG_SET_CHANGED("onEPGSetChanged"),
	/* 5 */	@SerializedName("onChannelLocksChanged") ON_CHANNEL_LOCKS_CHANGED("onChannelLocksChanged");
	
	private String eventType;
	
	EventType(String eventType) {
		this.eventType = eventType;
	}
	
	public String getEventType() {
		return eventType;
	}
}
