package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.Expose;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;

/**
 * Representation of a request to record a program on a channel. Only the channel and program ids
 * go into the JSON body; the channel and program travel along for the listeners.
 */
@SuppressWarnings("serial")
public class HttpRecordingScheduleRequest extends HttpBaseRequest {

	@Expose
	private long channelId;
	/**
	 * programId is a string while channelId is a long.
	 */
	@Expose
	private String programId;
	private Channel channel;
	private Program program;

	/**
	 * The ids are set only here; there are no setters, so they cannot change after construction.
	 */
	public HttpRecordingScheduleRequest(long channelId, String programId) {
		this.channelId = channelId;
		this.programId = programId;
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * Left null unless the caller sets it after construction.
	 */
	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}
}
