/*
 * Seeds the setting table with one row holding first_run = true, but only when that table is still
 * empty, so repeated calls to createAppSettings insert once.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class AppCreationService {
	
	private static final String TAG = AppCreationService.class.getSimpleName();
	
	public void createAppSettings(SQLiteDatabase databaseInstance) {
		if(isFirstStartup(databaseInstance)){
			// The row is committed only because setTransactionSuccessful runs before
			// endTransaction; without it the insert would be rolled back.
			databaseInstance.beginTransaction();
			createSettings(databaseInstance);
	        Log.e(TAG, "Database populated");
			databaseInstance.setTransactionSuccessful();
			databaseInstance.endTransaction();
		}
	}
	
	private void createSettings(SQLiteDatabase databaseInstance) {
		ContentValues values = new ContentValues();
    	values.put("first_run", true);
    	Log.e(TAG, "insert settings");
    	databaseInstance.insert("setting", null, values);
	}

	private boolean isFirstStartup(SQLiteDatabase databaseInstance) {
    	SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

    	builder.setTables("setting");
		Cursor cursor = builder.query(databaseInstance, new String[]{"_id"}, null, null, null, null, null);
		     
		 // Any existing row, whatever its first_run value, counts as a prior startup, so the
		 // method returns true only for an empty table.
		 boolean hasRows = cursor.getCount() >  0;
		 cursor.close();
		 
		 return !hasRows;
	}  
    

}
