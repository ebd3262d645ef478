package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps Program objects between station responses, ContentValues and cursors; item_type 1 marks a
 * real program, 2 a pagination item and 3 a busy item.
 */
public class ProgramTransformer {

	private final static  String TAG = ProgramTransformer.class.getSimpleName();

	/**
	 * Converts a HttpStationResponse to a Program list.
	 */
	public List<Program> httpStationResponseListToProgramList(HttpStationResponse[] input, long updateTimestamp) {
		List<Program> output = new ArrayList<Program>();

		// A fresh Program is built per entry, so one that fails a date parse is never added.
		Program Program = null;
		for (HttpStationResponse entry : input) {
			try {
				// Entries without an id are skipped
				if (entry.getId() != null) {
					Program = new Program();
					// Both end and start time must parse; if either throws, the entry is logged
					// and skipped while the rest continue.
					Program.setEndTime(new Date(Util.parseDateTime(entry.getEndTime())));
					Program.setStartTime(new Date(Util.parseDateTime(entry.getStartTime())));
					Program.setGenre(entry.getGenre());
					Program.setLongText(entry.getLongText());
					Program.setShortText(entry.getShortText());
					Program.setTitle(entry.getTitle());
					Program.setStationId(entry.getId());
					Program.setUpdateTimestamp(updateTimestamp);
					Program.setHasImage(entry.isHasImage());
					// Marks the entry as a real program, as opposed to the pagination and busy
					// placeholders.
					Program.setItemType(1);
					Program.setRecordable(entry.isRecordable());
					Program.setMinimumAge(entry.getMinimumAge());
					output.add(Program);
				}
			} catch (ParseException e) {
				Log.e(TAG, "Could not parse date", e);
			}
		}

		return output;
	}

	/**
	 * Converts a Program to ContentValues
	 */
	public ContentValues programToContentValues(Program input) {
		ContentValues contentValues = new ContentValues();

		// Requires non-null end and start dates, since both are dereferenced here.
		contentValues.put("endtime", input.getEndTime().getTime());
		contentValues.put("genre", input.getGenre());
		contentValues.put("long_text", input.getLongText());
		contentValues.put("shorttext", input.getShortText());
		contentValues.put("starttime", input.getStartTime().getTime());
		contentValues.put("title", input.getTitle());
		contentValues.put("station_id", input.getStationId());
		// The channel id is not set by the station-response conversion, so it must be assigned
		// before this is called.
		contentValues.put("channel_id", input.getChannelId());
		contentValues.put("update_timestamp", input.getUpdateTimestamp());
		contentValues.put("has_image", input.isHasImage() ? 1 : 0);
		contentValues.put("recording", input.isRecording() ? 1 : 0);
		contentValues.put("recordable", input.isRecordable() ? 1 : 0);
		contentValues.put("item_type", 1);
		contentValues.put("minimum_age", input.getMinimumAge());

		return contentValues;
	}

	/**
	 * Holds only the lock flag so an update with these values changes no other column.
	 */
	public ContentValues programLockToContentValues(Program input) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ui_parental_locked",  input.isUiParentalLocked() ? 1 : 0);
		return contentValues;
	}

	/**
	 * Creates the contentValues for a pagination item.
	 * 
	 */
	public ContentValues paginationPaginateItemToContentValues(long channelId) {
		ContentValues contentValues = new ContentValues();

		// Placeholder rows use Long.MAX_VALUE as start time so they sort after every real program
		// of the channel when ordered by start time.
		contentValues.put("item_type", 2);
		contentValues.put("title", "Pagination item");
		contentValues.put("long_text", "Pagination item");
		contentValues.put("channel_id", channelId);
		contentValues.put("starttime", Long.MAX_VALUE);

		return contentValues;
	}

	/**
	 * Creates the contentValues for a busy item.
	 *
	 */
	public ContentValues paginationBusyItemToContentValues(long channelId) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("item_type", 3);
		contentValues.put("title", "Busy item");
		contentValues.put("long_text", "Busy item");
		contentValues.put("channel_id", channelId);
		contentValues.put("starttime", Long.MAX_VALUE);

		return contentValues;
	}


	/**
	 * Moves the cursor to the last element.
	 */
	public Program cursorToProgramLastElement(Cursor cursor) {
		// Returns null for a null or empty cursor instead of throwing.
		if (cursor != null && cursor.moveToLast()) {
			return cursorToProgram(cursor);
		}
		return null;
	}
	
	/**
	 * Converts a Cursor to Program.
	 */
	public Program cursorToProgram(Cursor cursor) {
		Program Program = new Program();

		Program.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("endtime"))));
		Program.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("starttime"))));
		Program.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
		Program.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		Program.setLongText(cursor.getString(cursor.getColumnIndex("long_text")));
		Program.setShortText(cursor.getString(cursor.getColumnIndex("shorttext")));
		Program.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
		Program.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		Program.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));
		Program.setEpgStationId(cursor.getLong(cursor.getColumnIndex("epg_station_id")));
		Program.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
		// Only the stored value 1 counts as true; any other value reads as false.
		Program.setHasImage((cursor.getInt(cursor.getColumnIndex("has_image")) == 1) ? true : false);
		Program.setRecording((cursor.getInt(cursor.getColumnIndex("recording")) == 1) ? true : false);
		Program.setRecordable((cursor.getInt(cursor.getColumnIndex("recordable")) == 1) ? true : false);
		Program.setItemType(cursor.getInt(cursor.getColumnIndex("item_type")));
		Program.setMinimumAge(cursor.getInt(cursor.getColumnIndex("minimum_age")));
		Program.setUiParentalLocked((cursor.getInt(cursor.getColumnIndex("ui_parental_locked")) == 1) ? true : false);
		return Program;
	}
}
