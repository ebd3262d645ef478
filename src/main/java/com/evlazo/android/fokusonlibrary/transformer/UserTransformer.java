/*
 * Converts a User between the model and its stored form. userToContentValues writes the user's
 * columns, and cursorToUser rebuilds a User from the first row of a cursor. Flags are stored as 1
 * or 0, and the streaming profile is stored as its text, which
 * FoMediaPlayerStreamingProfile.getStreamingProfile turns back into a profile when reading. Unlike
 * the settings conversion, a missing row yields null rather than an exception.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

public class UserTransformer {

	public ContentValues userToContentValues(User input) {
		// _id and active_userid aren't written here, though cursorToUser reads both.
		ContentValues contentValues = new ContentValues();

		contentValues.put("customerno", input.getCustomerNumber());
		contentValues.put("password", input.getPassword());
		contentValues.put("username", input.getUsername());
		contentValues.put("show_power_message_on_startup", input.isShowPowerMessageOnStartup() ? 1 : 0);
		contentValues.put("show_help_on_startup", input.isShowHelpOnStartUp() ? 1 : 0);
		// getStreamingProfile() must be non-null. The text stored here is what cursorToUser later
		// passes to FoMediaPlayerStreamingProfile.getStreamingProfile.
		contentValues.put("streaming_profile", input.getStreamingProfile().getText());
		contentValues.put("epg_timestamp", input.getEpgUpdateTimestamp());
		contentValues.put("product_type_network_recording", input.isProductTypeNetworkRecording() ? 1 : 0);
		contentValues.put("show_fair_warning", input.isShowFairWarning() ? 1 : 0);
		contentValues.put("access_key", input.getAccessKey());
		contentValues.put("device_id", input.getDeviceId());
		contentValues.put("preferred_subtitles", input.getPreferredSubtitles());
		contentValues.put("age_rating", input.getAgeRating());
		contentValues.put("profile_id", input.getProfileId());
		contentValues.put("custom_support_email", input.getCustomSupportEmail());
		contentValues.put("custom_support_phone", input.getCustomSupportPhone());
		contentValues.put("custom_url_logo", input.getCustomLogoUrl());
		contentValues.put("custom_support_url_page", input.getCustomSupportPageUrl());

		return contentValues;
	}

	public User cursorToUser(Cursor cursor) {
		// Stays null for a null or empty cursor, so callers must check the result.
		User user = null;

		if (cursor != null && cursor.moveToFirst()) {
			user = new User();
			// The user counts as active whenever active_userid is non-null in this row; the
			// column's actual value is not used.
			user.setActiveUser(!cursor.isNull(cursor.getColumnIndex("active_userid")));
			user.setCustomerNumber(cursor.getString(cursor.getColumnIndex("customerno")));
			user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			user.setShowHelpOnStartUp(cursor.getInt(cursor.getColumnIndex("show_help_on_startup")) == 1);
			user.setShowPowerMessageOnStartup(cursor.getInt(cursor.getColumnIndex("show_power_message_on_startup")) == 1);
			user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			user.setStreamingProfile(FoMediaPlayerStreamingProfile.getStreamingProfile(cursor.getString(cursor.getColumnIndex("streaming_profile"))));
			user.setEpgUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("epg_timestamp")));
			user.setProductTypeNetworkRecording(cursor.getInt(cursor.getColumnIndex("product_type_network_recording")) == 1);
			user.setShowFairWarning(cursor.getInt(cursor.getColumnIndex("show_fair_warning")) == 1);
			user.setAccessKey(cursor.getString(cursor.getColumnIndex("access_key")));
			user.setDeviceId(cursor.getInt(cursor.getColumnIndex("device_id")));
			user.setPreferredSubtitles(cursor.getString(cursor.getColumnIndex("preferred_subtitles")));
			user.setAgeRating(cursor.getInt(cursor.getColumnIndex("age_rating")));
			user.setProfileId(cursor.getInt(cursor.getColumnIndex("profile_id")));
			user.setCustomSupportPageUrl(cursor.getString(cursor.getColumnIndex("custom_support_url_page")));
			user.setCustomSupportPhone(cursor.getString(cursor.getColumnIndex("custom_support_phone")));
			user.setCustomSupportEmail(cursor.getString(cursor.getColumnIndex("custom_support_email")));
			user.setCustomLogoUrl(cursor.getString(cursor.getColumnIndex("custom_url_logo")));
		}
		return user;
	}
}
