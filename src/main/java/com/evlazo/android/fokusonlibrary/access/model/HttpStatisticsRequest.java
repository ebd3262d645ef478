package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;

import java.util.List;

/**
 * Carries a statistics upload: one MasterData block, sent under the lowercase JSON key
 * "masterdata", and a list of StatisticEvent entries. Both are stored as the references passed in,
 * so later changes to the list or block show up in the request.
 */
public class HttpStatisticsRequest extends HttpBaseRequest {
	@SerializedName("masterdata")
	private MasterData masterData;

	private List<StatisticEvent> events;

	public MasterData getMasterData() {
		return masterData;
	}

	public void setMasterData(MasterData value) {
		masterData = value;
	}

	public List<StatisticEvent> getEvents() {
		return events;
	}

	public void setEvents(List<StatisticEvent> value) {
		events = value;
	}

	/**
	 * Non-static inner class, so it must be created through an instance, as request.new
	 * MasterData(), before passing it to setMasterData. Its six string fields hold customer,
	 * device and time-zone identifiers as plain text.
	 */
	public class MasterData {
		private String cusRef;
		private String cusGroupRefs;
		private String devRef;
		private String devType;
		private String devModel;
		private String timeZone;

		public String getCusRef() {
			return cusRef;
		}

		public void setCusRef(String value) {
			cusRef = value;
		}

		public String getCusGroupRefs() {
			return cusGroupRefs;
		}

		public void setCusGroupRefs(String value) {
			cusGroupRefs = value;
		}

		public String getDevRef() {
			return devRef;
		}

		public void setDevRef(String value) {
			devRef = value;
		}

		public String getDevType() {
			return devType;
		}

		public void setDevType(String value) {
			devType = value;
		}

		public String getDevModel() {
			return devModel;
		}

		public void setDevModel(String value) {
			devModel = value;
		}

		public String getTimeZone() {
			return timeZone;
		}

		public void setTimeZone(String value) {
			timeZone = value;
		}
	}
}
