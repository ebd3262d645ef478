/*
 * Reads system notifications, and a count of them, from cursor rows; nothing here writes them.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.SystemNotification;

public class SystemNotificationTransformer {
	
	/**
	 * Reads the row the cursor already points at and never moves it, so the caller must position
	 * the cursor first. A null cursor, or one past its last row, gives a notification with every
	 * field left at its default. Icon and picture URLs are always set to an empty string instead
	 * of being read.
	 */
	public SystemNotification cursorToNotification(Cursor cursor){
		SystemNotification notification = new SystemNotification();

		if( cursor != null && !cursor.isAfterLast()){
			notification.setSbnKey(cursor.getString( cursor.getColumnIndex( "sbn_key")));
			notification.setPackageName(cursor.getString(cursor.getColumnIndex( "package_name")));
			notification.setTitle(cursor.getString(cursor.getColumnIndex( "title")));
			notification.setText(cursor.getString(cursor.getColumnIndex( "text")));
			notification.setIsAutoDismiss(cursor.getInt(cursor.getColumnIndex( "is_auto_dismiss")));
			notification.setDismissable(cursor.getInt(cursor.getColumnIndex( "dismissible")));
			notification.setOngoing(cursor.getInt(cursor.getColumnIndex( "ongoing")));
			notification.setSmallIconUrl("");
			notification.setChannel(cursor.getInt(cursor.getColumnIndex( "channel")));
			notification.setProgress(cursor.getInt(cursor.getColumnIndex( "progress")));
			notification.setProgressMax(cursor.getInt(cursor.getColumnIndex( "progress_max")));
			notification.setFlags(cursor.getInt(cursor.getColumnIndex( "flags")));
			notification.setHasContentIntent(cursor.getInt(cursor.getColumnIndex( "has_content_intent")));
			notification.setBigPictureUrl("");
			notification.setDismissButtonLabel(cursor.getString(cursor.getColumnIndex( "dismiss_button_label")));
			notification.setTag(cursor.getString(cursor.getColumnIndex( "tag")));
		}
		return notification;
	}
	
	public int cursorToNotificationCount(Cursor cursor){
		// Reads the count column of the first row; a null or empty cursor gives 0.
		if( cursor != null && cursor.moveToFirst()){
			return cursor.getInt(cursor.getColumnIndex( "count"));
		}
		return 0;
	}
	
	
}
