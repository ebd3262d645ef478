/*
 * Converts TV programs between station responses from an HTTP call, the Program model,
 * ContentValues for storage, and cursor rows. The program rows also hold placeholders, told apart
 * by item_type: pagination and busy items that carry only a channel, a label and a maximal start
 * time. programToContentValues writes a full content row, while programLockToContentValues writes
 * only the parental lock flag, which suits a partial update. cursorToProgram reads all of these
 * columns back.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramTransformer {

	private final static  String TAG = ProgramTransformer.class.getSimpleName();

	/**
	 * Converts a HttpStationResponse to a Program list.
	 */
	public List<Program> httpStationResponseListToProgramList(HttpStationResponse[] input, long updateTimestamp) {
		// Every program gets the same updateTimestamp passed in, so all programs built from one
		// call share it.
		List<Program> output = new ArrayList<Program>();

		Program program = null;
		for (HttpStationResponse entry : input) {
			try {
				// Entries without an id are skipped
				if (entry.getId() != null) {
					program = new Program();
					// Both end and start are parsed before the program is added. If either throws
					// ParseException, the entry is dropped and the loop goes on with the next one.
					program.setEndTime(new Date(Util.parseDateTime(entry.getEndTime())));
					program.setStartTime(new Date(Util.parseDateTime(entry.getStartTime())));
					program.setGenre(entry.getGenre());
					program.setLongText(entry.getLongText());
					program.setShortText(entry.getShortText());
					program.setTitle(entry.getTitle());
					program.setStationId(entry.getId());
					program.setUpdateTimestamp(updateTimestamp);
					program.setHasImage(entry.isHasImage());
					// Programs built from responses are always content items, never placeholders.
					program.setItemType(ContentProviderContractPrograms.TYPE_CONTENT);
					program.setRecordable(entry.isRecordable());
					program.setMinimumAge(entry.getMinimumAge());
					output.add(program);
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

		// getEndTime and getStartTime must be non-null, since getTime is called on both. Times are
		// stored as epoch milliseconds.
		contentValues.put("endtime", input.getEndTime().getTime());
		contentValues.put("genre", input.getGenre());
		contentValues.put("long_text", input.getLongText());
		contentValues.put("shorttext", input.getShortText());
		contentValues.put("starttime", input.getStartTime().getTime());
		contentValues.put("title", input.getTitle());
		contentValues.put("station_id", input.getStationId());
		// channel_id isn't set by httpStationResponseListToProgramList, so whatever the Program
		// holds at this point is what gets stored.
		contentValues.put("channel_id", input.getChannelId());
		contentValues.put("update_timestamp", input.getUpdateTimestamp());
		contentValues.put("has_image", input.isHasImage() ? 1 : 0);
		contentValues.put("recording", input.isRecording() ? 1 : 0);
		contentValues.put("recordable", input.isRecordable() ? 1 : 0);
		// item_type is always written as content, whatever the Program's own item type is.
		contentValues.put("item_type", ContentProviderContractPrograms.TYPE_CONTENT);
		contentValues.put("minimum_age", input.getMinimumAge());

		return contentValues;
	}

	public ContentValues programLockToContentValues(Program input) {
		ContentValues contentValues = new ContentValues();

		// Only this one column is put, so an update with these values leaves every other column of
		// the row unchanged.
		contentValues.put("ui_parental_locked",  input.isUiParentalLocked() ? 1 : 0);
		return contentValues;
	}

	/**
	 * Creates the contentValues for a pagination item.
	 * 
	 */
	public ContentValues paginationPaginateItemToContentValues(long channelId) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("item_type", ContentProviderContractPrograms.TYPE_PAGINATE);
		contentValues.put("title", "Pagination item");
		contentValues.put("long_text", "Pagination item");
		contentValues.put("channel_id", channelId);
		// A starttime of Long.MAX_VALUE places this row after every real program when rows are
		// ordered by starttime ascending.
		contentValues.put("starttime", Long.MAX_VALUE);

		return contentValues;
	}

	/**
	 * Creates the contentValues for a busy item.
	 *
	 */
	public ContentValues paginationBusyItemToContentValues(long channelId) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("item_type", ContentProviderContractPrograms.TYPE_BUSY);
		contentValues.put("title", "Busy item");
		contentValues.put("long_text", "Busy item");
		contentValues.put("channel_id", channelId);
		// Uses the same maximal starttime as the pagination item, so it sorts the same way.
		contentValues.put("starttime", Long.MAX_VALUE);

		return contentValues;
	}


	/**
	 * Moves the cursor to the last element.
	 */
	public Program cursorToProgramLastElement(Cursor cursor) {
		// Returns null for a null or empty cursor. Otherwise the cursor is left on its last row.
		if (cursor != null && cursor.moveToLast()) {
			return cursorToProgram(cursor);
		}
		return null;
	}
	
	/**
	 * Converts a Cursor to Program.
	 */
	public Program cursorToProgram(Cursor cursor) {
		// Reads the current row without moving the cursor. Integer flags become true only for
		// exactly 1. programToContentValues doesn't write epg_station_id, and only
		// programLockToContentValues writes ui_parental_locked.
		Program program = new Program();

		program.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("endtime"))));
		program.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("starttime"))));
		program.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
		program.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		program.setLongText(cursor.getString(cursor.getColumnIndex("long_text")));
		program.setShortText(cursor.getString(cursor.getColumnIndex("shorttext")));
		program.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
		program.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		program.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));
		program.setEpgStationId(cursor.getLong(cursor.getColumnIndex("epg_station_id")));
		program.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
		program.setHasImage((cursor.getInt(cursor.getColumnIndex("has_image")) == 1) ? true : false);
		program.setRecording((cursor.getInt(cursor.getColumnIndex("recording")) == 1) ? true : false);
		program.setRecordable((cursor.getInt(cursor.getColumnIndex("recordable")) == 1) ? true : false);
		program.setItemType(cursor.getInt(cursor.getColumnIndex("item_type")));
		program.setMinimumAge(cursor.getInt(cursor.getColumnIndex("minimum_age")));
		program.setUiParentalLocked((cursor.getInt(cursor.getColumnIndex("ui_parental_locked")) == 1) ? true : false);
		return program;
	}
}
