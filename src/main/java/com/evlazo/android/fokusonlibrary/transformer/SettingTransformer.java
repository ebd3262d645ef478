/*
 * Stores and restores settings. settingToContentValues flattens a Setting into named columns, and
 * cursorToSetting builds a Setting back from the first row of a cursor. Flags are kept as 1 or 0,
 * and the rendering method is kept as its enum name, which getRenderingMethod turns back into the
 * enum. A null or empty cursor is treated as an error rather than giving a default Setting.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

public class SettingTransformer {

	public ContentValues settingToContentValues(Setting input) {
		// The _id column isn't written here, but cursorToSetting reads it back from the row.
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("appversion", input.getVersion());
		contentValues.put("first_run", input.isFirstRun() ? 1 : 0);
		contentValues.put("active_userid", input.getActiveUserId());
		contentValues.put("portal_client_URL", input.getPortalClientUrl());
		contentValues.put("portal_client_subpage", input.getPortalClientSubPage());
		contentValues.put("autologin", input.isAutomaticLogin() ? 1 : 0 );
		contentValues.put("drm_cas_id", input.getDrmCasId());
		contentValues.put("drm_cas_url" , input.getDrmCasUrl());
		contentValues.put("drm_cas_port", input.getDrmCasPort());
		contentValues.put("fo_player_version", input.getFoMediaPlayerVersion());
		contentValues.put("mac_address", input.getMacAddress());
		// Stores the enum constant's name. getRenderingMethod() must be non-null here, since
		// name() is called on it.
		contentValues.put("rendering_method", input.getRenderingMethod().name());
		contentValues.put("show_player_streaming_info", input.isShowMediaPlayerStreamingInfo() ? 1 : 0);
		contentValues.put("fokuson_version", input.getFokusOnVersion());
		contentValues.put("decoder_video", input.getFoMediaPlayerVideoDecoder());
		contentValues.put("decoder_audio", input.getFoMediaPlayerAudioDecoder());
		contentValues.put("redirect_router_url", input.getRedirectRouterUrl());
		contentValues.put("portal_client_url_modified", input.isPortalClientUrlModified() ? 1 : 0 );
		contentValues.put("settings_modified", input.isSettingsModified() ? 1 : 0 );
		contentValues.put("chromecast_id", input.getChromecastId());
		contentValues.put("native_ui_language", input.getNativeUIlangauage());
		return contentValues;
	}
	
	public Setting cursorToSetting(Cursor cursor) {
		Setting setting = new Setting();

		// Only the first row is read; any further rows are ignored.
		if (cursor != null && cursor.moveToFirst()) {
			setting.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			setting.setFirstRun(cursor.getInt(cursor.getColumnIndex("first_run")) == 1 ? true : false);
			setting.setActiveUserId(cursor.getLong(cursor.getColumnIndex("active_userid")));
			setting.setVersion(cursor.getString(cursor.getColumnIndex("appversion")));
			setting.setPortalClientUrl(cursor.getString(cursor.getColumnIndex("portal_client_URL")));
			setting.setPortalClientSubPage(cursor.getString(cursor.getColumnIndex("portal_client_subpage")));
			setting.setDrmCasUrl(cursor.getString(cursor.getColumnIndex("drm_cas_url")));
			setting.setDrmCasId(cursor.getString(cursor.getColumnIndex("drm_cas_id")));
			setting.setFoMediaPlayerVersion(cursor.getString(cursor.getColumnIndex("fo_player_version")));
			setting.setMacAddress(cursor.getString(cursor.getColumnIndex("mac_address")));
			setting.setDrmCasPort(cursor.getInt(cursor.getColumnIndex("drm_cas_port")));
			setting.setAutomaticLogin(cursor.getInt(cursor.getColumnIndex("autologin")) == 1 ? true : false);
			setting.setRenderingMethod(getRenderingMethod(cursor.getString(cursor.getColumnIndex("rendering_method"))));
			setting.setShowMediaPlayerStreamingInfo(cursor.getInt(cursor.getColumnIndex("show_player_streaming_info")) == 1 ? true : false);
			setting.setFokusOnVersion(cursor.getLong(cursor.getColumnIndex("fokuson_version")));
			setting.setFoMediaPlayerVideoDecoder(cursor.getInt(cursor.getColumnIndex("decoder_video")));
			setting.setFoMediaPlayerAudioDecoder(cursor.getInt(cursor.getColumnIndex("decoder_audio")));
			setting.setRedirectRouterUrl(cursor.getString(cursor.getColumnIndex("redirect_router_url")));
			setting.setPortalClientUrlModified(cursor.getInt(cursor.getColumnIndex("portal_client_url_modified")) == 1 ? true : false);
			setting.setSettingsModified(cursor.getInt(cursor.getColumnIndex("settings_modified")) == 1 ? true : false);
			setting.setChromecastId(cursor.getString(cursor.getColumnIndex("chromecast_id")));
			setting.setNativeUIlangauage(cursor.getString(cursor.getColumnIndex("native_ui_language")));
		} else {
			// Throws rather than returning an empty Setting, so callers must either have a
			// settings row or handle this exception.
			throw new NullPointerException("Cursor for setting is null or empty");
		}

		return setting;
	}

	/**
	 * Returns null instead of throwing when the stored name is null or matches no RenderingMethod
	 * constant. valueOf throws in both cases, and the catch swallows the exception.
	 */
	private RenderingMethod getRenderingMethod(String name) {
		try {
			return RenderingMethod.valueOf(name);
		} catch (Exception ex) {
		}
		return null;
	}
}
