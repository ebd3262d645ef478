/*
 * Reads, adds and deletes statistic event rows through a content provider, using
 * StatisticsTransformer to turn cursor rows into events and events into insert values. It also
 * saves and loads the statistics settings (activation flag, interval, URL, batch size) as separate
 * keyed entries through SystemPropertyService, which uses the context given to the constructor.
 * The event methods instead use the context passed to each call. It also builds a bracketed,
 * comma-separated list of operator refs from products.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractStatistics;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;
import com.evlazo.android.fokusonlibrary.transformer.StatisticsTransformer;

import java.util.ArrayList;
import java.util.List;

public class StatisticsService extends BaseService {
	
	private static final String TAG = StatisticsService.class.getSimpleName();
	
	/**
	 * Fallbacks used by getStatisticProperty when a key has no stored row or its value cannot be
	 * parsed; 300000 ms is five minutes.
	 */
	public static final boolean DEFAULT_VALUE_ACTIVATED = false;
	public static final String DEFAULT_VALUE_URL = "";
	public static final long DEFAULT_VALUE_MILLIS = 300000;
	public static final int DEFAULT_VALUE_BATCH_SIZE = 10;

	/**
	 * Used only by the two system property methods; the event methods take their own context
	 * argument.
	 */
	private Context mContext;

	public StatisticsService(Context context) {
		mContext = context;
	}

	public List<StatisticEvent> getStatisticEvents(Context context, int maxRows) {
		ContentResolver contentResolver = context.getContentResolver();
		// No selection or sort order, so every stored event row is read in the order the provider
		// returns them.
		Cursor cursor = contentResolver.query(ContentProviderContractStatistics.CONTENT_URI, ContentProviderContractStatistics.PROJECTION, null, null, null);
		

		StatisticsTransformer statisticsTransformer = new StatisticsTransformer();		
		
		List<StatisticEvent> statisticEvents = new ArrayList<StatisticEvent>();
		// Each row becomes one event, so the list holds one entry per stored row and is empty when
		// the table is empty.
		while(cursor.moveToNext()) {			
			statisticEvents.add(statisticsTransformer.cursorToStatisticEvents(cursor));
		}
		cursor.close();		
		
		return statisticEvents;
	}

	public StatisticEvent insertStatisticEvent(StatisticEvent statisticEvent, Context context) {
		StatisticsTransformer statisticsTransformer = new StatisticsTransformer();
		ContentValues values = statisticsTransformer.statisticEventToContentValues(statisticEvent);
		Uri uri = context.getContentResolver().insert(ContentProviderContractStatistics.CONTENT_URI, values);
		// The provider's returned URI ends with the new row id, for example ".../17" gives id 17.
		// That id is written into the same event object the caller passed in, and that object is
		// returned.
		statisticEvent.setId(Long.valueOf(uri.getLastPathSegment()));
		return statisticEvent;
	}
	
	/**
	 * Deletes every event row with no selection, and returns the provider's count of removed rows.
	 */
	public int deleteAllStatisticEvents(Context context) {
		return context.getContentResolver().delete(ContentProviderContractStatistics.CONTENT_URI, null, null);
	}

	/**
	 * Runs one delete per event, matched on its _id, and adds up the counts. An empty list returns
	 * 0, and an id with no matching row adds 0.
	 */
	public int deleteStatisticEvents(Context context, List<StatisticEvent> statisticEvents) {
		int count = 0;
		for (StatisticEvent statisticEvent : statisticEvents) {
			String[] selectionArgs = new String[] { statisticEvent.getId() + "" };
			count += context.getContentResolver().delete(ContentProviderContractStatistics.CONTENT_URI, "_id=?", selectionArgs);	
		}
		return count;
	}	
	
	// Start: SystemProperties
	public void insertStatisticProperty(StatisticSystemProperty property) {
		// Each insert on this service first removes all rows for the key, so saving the settings
		// replaces the four earlier values instead of adding to them.
		SystemPropertyService service = new SystemPropertyService(mContext);
		service.insert(SystemPropertyService.KEY_STATISTICS_ACTIVATED, property.isActivated());
		service.insert(SystemPropertyService.KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS, property.getMillis());
		service.insert(SystemPropertyService.KEY_STATISTICS_URL, property.getUrl());
		service.insert(SystemPropertyService.KEY_STATISTICS_BATCH_SIZE, property.getMaxBatchSize());
	}

	public StatisticSystemProperty getStatisticProperty() {
		// Each typed get returns the matching DEFAULT_VALUE_* constant when the key is missing or
		// its text does not parse, so this always yields a fully populated object.
		SystemPropertyService service = new SystemPropertyService(mContext);
		StatisticSystemProperty property = new StatisticSystemProperty();
		property.setActivated(service.get(SystemPropertyService.KEY_STATISTICS_ACTIVATED, DEFAULT_VALUE_ACTIVATED));
		property.setMillis(service.get(SystemPropertyService.KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS, DEFAULT_VALUE_MILLIS));
		property.setUrl(service.get(SystemPropertyService.KEY_STATISTICS_URL, DEFAULT_VALUE_URL));
		property.setMaxBatchSize(service.get(SystemPropertyService.KEY_STATISTICS_BATCH_SIZE, DEFAULT_VALUE_BATCH_SIZE));
		return property;
	}

	/**
	 * Returns "[]" for a null or empty list; refs "a" and "b" give "[a,b]". The comma after a ref
	 * is decided by its position i against the list size, so the last product never adds one.
	 */
	public String getCusGroupRefs(List<Product> products) {
		String output = "[";
		int i = 0;
		if (products != null) {
			for (Product product : products) {
				i++;
				// Empty refs are skipped, but the comma test still counts them by position, so an
				// empty last ref leaves a trailing comma, e.g. "a" then "" gives "a,"; it is
				// dropped before the closing bracket.
				if (!product.getOperatorRef().equalsIgnoreCase("")) {
					output += product.getOperatorRef();
					if (i < products.size()) {
						output += ",";
					}
				}
			}
		}

		// Strips at most one trailing comma before closing the bracket.
		if (output.endsWith(",")) {
			output = output.substring(0, output.length() - 1);
		}
		output += "]";
		return output;
	}
}
