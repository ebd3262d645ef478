/*
 * Holds the age-level values the server sends under the literal JSON key "ageRating.ageLevels".
 * The getter and setter pass the same array reference, and a missing key leaves it null.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class HttpPropertyCustomResponse extends HttpBaseResponse {
	@SerializedName("ageRating.ageLevels")
	private String[] ageRatingAgeLevels;

	public String[] getAgeRatingAgeLevels() {
		return ageRatingAgeLevels;
	}

	public void setAgeRatingAgeLevels(String[] value) {
		ageRatingAgeLevels = value;
	}

	@Override
	public String toString() {
		return "HttpCustomPropertyAgeRatingResponse{" +
				"ageRatingAgeLevels=" + Arrays.toString(ageRatingAgeLevels) +
				"} " + super.toString();
	}
}
