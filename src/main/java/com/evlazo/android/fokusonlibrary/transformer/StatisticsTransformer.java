/*
 * Converts statistic events between the model, ContentValues rows and cursor rows. It also copies
 * the activated flag, millis and url from a statistics properties response into a
 * StatisticSystemProperty.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesResponse;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;

public class StatisticsTransformer {

	/**
	 * Use to convert statistic event into ContentValues.
	 */
	public ContentValues statisticEventToContentValues(StatisticEvent input) {
		// _id isn't written, so the database assigns it, and cursorToStatisticEvents reads it
		// back.
		ContentValues contentValues = new ContentValues();
		// Stored as 1 or 0, and cursorToStatisticEvents reads it back as true only for 1.
		contentValues.put("allow_submission", input.isAllowSubmission() ? 1 : 0);
		contentValues.put("duration", input.getDuration());
		contentValues.put("extra", input.getExtra());
		contentValues.put("name", input.getName());
		contentValues.put("ref", input.getRef());
		contentValues.put("time", input.getTime());
		contentValues.put("type", input.getType());
		contentValues.put("update_timestamp", input.getUpdateTimestamp());
		return contentValues;
	}

	/**
	 * Use to convert cursor to statistic event.
	 */
	public StatisticEvent cursorToStatisticEvents(Cursor cursor) {
		// Reads the row the cursor currently points at without moving it. time is kept as a string
		// in both directions.
		StatisticEvent statisticEvent = new StatisticEvent();

		statisticEvent.setAllowSubmission(cursor.getInt(cursor.getColumnIndex("allow_submission")) == 1 ? true : false);
		statisticEvent.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
		statisticEvent.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
		statisticEvent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		statisticEvent.setName(cursor.getString(cursor.getColumnIndex("name")));
		statisticEvent.setRef(cursor.getString(cursor.getColumnIndex("ref")));
		statisticEvent.setTime(cursor.getString(cursor.getColumnIndex("time")));
		statisticEvent.setType(cursor.getString(cursor.getColumnIndex("type")));
		statisticEvent.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));

		return statisticEvent;
	}
	
	/**
	 * Use to convert response to statistic system property.
	 */
	public StatisticSystemProperty HttpStatisticsPropertiesResponseToStatisticProperty(HttpStatisticsPropertiesResponse input) {
		// Only the nested value's three fields are copied, so getValue() must return non-null for
		// the calls below.
		HttpStatisticsPropertiesResponse.Value value = input.getValue();
		StatisticSystemProperty statisticProperty = new StatisticSystemProperty();

		statisticProperty.setActivated(value.isActivated());
		statisticProperty.setMillis(value.getMillis());
		statisticProperty.setUrl(value.getUrl());

		return statisticProperty;
	}
	
}
