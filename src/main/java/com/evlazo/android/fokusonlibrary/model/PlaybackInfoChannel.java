/*
 * Mutable holder for one channel playback lookup: channel and station ids, the time of the
 * request, current and next programme ids, and the stream URL. It has only getters and setters and
 * no equals or hashCode, so instances compare by identity. Its long ids default to 0, and the Date
 * is kept by reference, so changing a Date obtained from it changes the stored time.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.Date;

/**
 * PlaybackInfoChannel class
 * 
 * @desc The PlaybackInfoChannel class.
 * 
 */
public class PlaybackInfoChannel {
	private long channelId;
	private long stationId;
	private Date requestTime;
	private long currentProgramId;
	private long nextProgramId;
	private String streamUrl;
	
	public long getChannelId() {
		return channelId;
	}
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	public Date getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}
	public long getStationId() {
		return stationId;
	}
	public void setStationId(long stationId) {
		this.stationId = stationId;
	}
	public long getCurrentProgramId() {
		return currentProgramId;
	}
	public void setCurrentProgramId(long currentProgramId) {
		this.currentProgramId = currentProgramId;
	}
	public long getNextProgramId() {
		return nextProgramId;
	}
	public void setNextProgramId(long nextProgramId) {
		this.nextProgramId = nextProgramId;
	}
	public String getStreamUrl() {
		return streamUrl;
	}
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
}
