package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

/**
 * The statistics properties asked for by key; the values come in one object under the dotted
 * keys.
 */
public class HttpStatisticsPropertiesResponse extends HttpBaseResponse {
	/**
	 * Null when the JSON has no value object.
	 */
	private Value value;

	public Value getValue() {
		return value;
	}

	public class Value {
		/**
		 * SerializedName is needed because the JSON keys contain dots, which Java field names
		 * cannot.
		 */
		@SerializedName("statistics.activated")
		private boolean activated;
		@SerializedName("statistics.v2.url")
		private String url;
		/**
		 * millis stays 0 when the key is missing.
		 */
		@SerializedName("statistics.v2.minimum.interval.millis")
		private long millis;

		public boolean isActivated() {
			return activated;
		}

		public String getUrl() {
			return url;
		}

		public long getMillis() {
			return millis;
		}
	}
}
