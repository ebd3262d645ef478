/*
 * Holds the active profile the server returns: its id, name, status, favourite lists and a nested
 * Settings object. Gson fills fields from JSON keys of the same name, and @SerializedName supplies
 * the key where it differs. Getters and setters hand out and store the same object references
 * without copying. toString prints every top-level field and then the base response text.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class HttpProfileActiveResponse extends HttpBaseResponse {
	private long id;
	private String name;
	private long status;
	/**
	 * Stays null when the JSON has no favoriteLists key, and toString then prints "null" for it.
	 */
	private HttpFavoriteResponse[] favoriteLists;
	@SerializedName("settings")
	private Settings settings;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public HttpFavoriteResponse[] getFavoriteLists() {
		return favoriteLists;
	}

	public void setFavoriteLists(HttpFavoriteResponse[] favoriteLists) {
		this.favoriteLists = favoriteLists;
	}

	@Override
	public String toString() {
		// Arrays.toString lists each favourite entry through its own toString, so the output grows
		// with the list.
		return "HttpProfileActiveResponse{" +
				"id=" + id +
				", name='" + name + '\'' +
				", status=" + status +
				", favoriteLists=" + Arrays.toString(favoriteLists) +
				", settings=" + settings +
				"} " + super.toString();
	}

	/**
	 * Inner (non-static) class, so code outside a HttpProfileActiveResponse instance must create
	 * one as outer.new Settings().
	 */
	public class Settings {
		/**
		 * Gson reads "ageRating.ageLevels" as one literal key containing a dot, not as a path into
		 * a nested ageRating object.
		 */
		@SerializedName("ageRating.ageLevels")
		private int ageRatingAgeLevels = 0;

		private String customSupportEmail;
		private String customLogoUrl;
		private String customSupportPageUrl;
		private String customSupportPhone;

		public int getAgeRatingAgeLevels() {
			return ageRatingAgeLevels;
		}

		public void setAgeRatingAgeLevels(int ageRatingAgeLevels) {
			this.ageRatingAgeLevels = ageRatingAgeLevels;
		}

		public String getCustomSupportEmail() {
			return customSupportEmail;
		}

		public void setCustomSupportEmail(String customSupportEmail) {
			this.customSupportEmail = customSupportEmail;
		}

		public String getCustomLogoUrl() {
			return customLogoUrl;
		}

		public void setCustomLogoUrl(String customLogoUrl) {
			this.customLogoUrl = customLogoUrl;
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

		@Override
		public String toString() {
			// Prints only the age-level value, leaving out the four custom support and logo
			// strings.
			return "Settings{" +
					"ageRatingAgeLevels=" + ageRatingAgeLevels +
					'}';
		}
	}
}
