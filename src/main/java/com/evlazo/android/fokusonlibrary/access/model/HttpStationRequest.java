package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Holds the query for one station: channel id, EPG station id, update timestamp, program limit and
 * end time.
 */
public class HttpStationRequest extends HttpBaseRequest {
	private long updateTimestamp = 0;
	private long channelId;
	private long epgStationId;
	/**
	 * Starts at -1, and that value is sent unless setProgramLimit is called.
	 */
	private int programLimit = -1;
	/**
	 * Left at zero unless a caller sets an end time.
	 */
	private long unixTimeEndTime = 0;

	public long getUnixTimeEndTime() {
		return unixTimeEndTime;
	}

	public void setUnixTimeEndTime(long unixTimeEndTime) {
		this.unixTimeEndTime = unixTimeEndTime;
	}

	public long getEpgStationId() {
		return epgStationId;
	}

	public void setEpgStationId(long epgStationId) {
		this.epgStationId = epgStationId;
	}

	public long getUpdateTimestamp() {
		return updateTimestamp;
	}

	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public int getProgramLimit() {
		return programLimit;
	}

	public void setProgramLimit(int programLimit) {
		this.programLimit = programLimit;
	}
}
