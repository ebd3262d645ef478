/*
 * Exposes the library's SQLite database to other components through an Android content provider. A
 * static UriMatcher, keyed on an authority resolved at class load, maps each path to an integer
 * code. The query, insert, bulkInsert, update and delete methods switch on that code to pick a
 * table or join and pass the caller's selection to SQLiteDatabase, all through the database helper
 * made in onCreate. Writes notify observers of the URI, and returned cursors watch it. Station
 * queries are copied into a MatrixCursor, with a header row inserted before the first content item
 * of each calendar day.
 */
package com.evlazo.android.fokusonlibrary.access.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.database.FokusOnDatabase;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.service.AppCreationService;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FokusOnContentProvider extends ContentProvider {

	/**
	 * Declared before AUTHORITY because initAuthority logs with TAG during static initialisation;
	 * if the order were swapped, TAG would still be null when a lookup failure is logged.
	 */
	private static final String TAG = FokusOnContentProvider.class
			.getSimpleName();

	/**
	 * Must be initialised before the static block below registers paths, which the field order
	 * guarantees.
	 */
	public static final String AUTHORITY = initAuthority();

	/**
	 * Codes returned by sURIMatcher; each single-row variant is its collection code plus one, and
	 * the switch statements below branch on these values.
	 */
	private static final int SETTING = 10;
	private static final int USER = 20;
	private static final int USER_ID = 21;
	private static final int CHANNEL = 30;
	private static final int CHANNEL_ID = 31;
	private static final int PROGRAM = 40;
	private static final int PROGRAM_ID = 41;
	private static final int RECORDING = 50;
	private static final int RECORDING_ID = 51;
	private static final int STATISTICS = 60;
	private static final int STATISTICS_ID = 61;
	private static final int PRODUCTS = 70;
	private static final int PRODUCTS_ID = 71;
	private static final int PROPERTIES = 80;
	private static final int FAVORITES = 90;
	private static final int FAVORITES_ID = 91;
	private static final int FAVORITECHANNELS = 100;
	private static final int DOWNLOADS = 120;
	private static final int NOTIFICATIONS = 130;

	/**
	 * Any URI not registered below matches NO_MATCH, which falls to the default branch of every
	 * switch and raises IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		sURIMatcher.addURI(AUTHORITY, "user", USER);
		sURIMatcher.addURI(AUTHORITY, "user/#", USER_ID);
		sURIMatcher.addURI(AUTHORITY, "setting", SETTING);
		sURIMatcher.addURI(AUTHORITY, "channels", CHANNEL);
		sURIMatcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
		sURIMatcher.addURI(AUTHORITY, "stations", PROGRAM);
		sURIMatcher.addURI(AUTHORITY, "stations/#", PROGRAM_ID);
		sURIMatcher.addURI(AUTHORITY, "recordings", RECORDING);
		sURIMatcher.addURI(AUTHORITY, "recordings/#", RECORDING_ID);
		sURIMatcher.addURI(AUTHORITY, "statistics", STATISTICS);
		sURIMatcher.addURI(AUTHORITY, "statistics/#", STATISTICS_ID);
		sURIMatcher.addURI(AUTHORITY, "products", PRODUCTS);
		sURIMatcher.addURI(AUTHORITY, "products/#", PRODUCTS_ID);
		sURIMatcher.addURI(AUTHORITY, "properties", PROPERTIES);
		sURIMatcher.addURI(AUTHORITY, "favorites", FAVORITES);
		sURIMatcher.addURI(AUTHORITY, "favorites/#", FAVORITES_ID);
		sURIMatcher.addURI(AUTHORITY, "favoritechannels", FAVORITECHANNELS);
		sURIMatcher.addURI(AUTHORITY, "downloads", DOWNLOADS);
		sURIMatcher.addURI(AUTHORITY, "notifications", NOTIFICATIONS);
		// An id path here maps to the same code as the plain path. Query, update and delete then
		// narrow the caller's selection to the row with that _id.
		sURIMatcher.addURI(AUTHORITY, "notifications/#", NOTIFICATIONS);
	}

	/**
	 * Reads the static CONTENT_AUTHORITY field of client.provider.FokusOnContentProvider by
	 * reflection, so a host app that ships that class controls the authority. If the class or
	 * field is missing or inaccessible, the exception is logged and the built-in authority below
	 * is returned.
	 */
	public static String initAuthority() {

		try {
			// the client app may provide its own authority
			Class<?> clazz = FokusOnContentProvider.class.getClassLoader()
					.loadClass("client.provider.FokusOnContentProvider");

			Field authorityField = clazz.getDeclaredField("CONTENT_AUTHORITY");

			// A static field needs no instance, hence get(null); its value is turned into a string
			// with toString.
			return authorityField.get(null).toString();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Exception", e);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "Exception", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Exception", e);
		}

		return "com.evlazo.tablet.fokusonlibrary.contentprovider.FokusOnContentProvider";
	}

	/**
	 * Set only in onCreate, which Android calls before any query or write, so every other method
	 * can rely on it.
	 */
	private FokusOnDatabase mFokusOnDatabase;

	@Override
	public boolean onCreate() {
		// Opening a writable database here creates or upgrades the schema at provider start,
		// before default settings are written into it.
		mFokusOnDatabase = new FokusOnDatabase(getContext());

		// create default app settings.
		AppCreationService appCreationService = new AppCreationService();
		appCreationService.createAppSettings(mFokusOnDatabase
				.getWritableDatabase());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Single-row cases add "_id=<segment>" through appendWhere; SQLiteQueryBuilder ANDs this
		// with the caller's selection.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sURIMatcher.match(uri)) {
		case SETTING:
			qb.setTables("setting");
			break;
		case USER:
			// The LEFT JOIN keeps every user row; setting columns are filled only for the user
			// whose _id equals setting.active_userid.
			qb.setTables("user LEFT JOIN setting ON (user._id=setting.active_userid)");
			break;
		case CHANNEL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("channels");
			break;
		case CHANNEL:
			qb.setTables("channels");
			break;
		case PROGRAM_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("stations");
			break;
		// notifications/5 has two path segments, so the selection becomes "(caller selection) AND
		// (_id=?)" with "5" appended to the arguments; with a null selection it is just "_id=?".
		case NOTIFICATIONS:
			if (uri.getPathSegments().size() > 1) {
				selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			}
			qb.setTables("notifications");
			break;
		// Station rows are copied rather than returned directly so that extra section rows can be
		// inserted. The copy holds every value as a string.
		case PROGRAM:
			qb.setTables("stations");

			SQLiteDatabase database = mFokusOnDatabase.getReadableDatabase();
			Cursor programCursor = qb.query(database, projection, selection,
					selectionArgs, null, null, sortOrder);

			MatrixCursor newCursor = new MatrixCursor(
					programCursor.getColumnNames());

			ProgramTransformer transformer = new ProgramTransformer();

			// The start time is shifted by the offset from Util and then formatted in UTC, so the
			// day key reflects the shifted time. For example, 23:30 UTC with a +1 h offset becomes
			// 00:30 on the next day.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd",
					Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Starts empty, so the first content row always differs from it and gets a header.
			String currentDate = "";
			// Rows dated A, A, B produce: header, A, A, header, B. A row whose item_type is not
			// TYPE_CONTENT never gets a header and leaves currentDate unchanged.
			while (programCursor.moveToNext()) {
				String itemDate = dateFormat
						.format(getDateWithTimezoneOffset((transformer
								.cursorToProgram(programCursor)).getStartTime()));

				// section header row before the first item of a new day
				if (!itemDate.equals(currentDate)
						&& programCursor.getInt(programCursor
								.getColumnIndex("item_type")) == ContentProviderContractPrograms.TYPE_CONTENT) {
					insertProgramSectionRow(programCursor, newCursor);
					currentDate = itemDate;
				}
				insertProgramRow(programCursor, newCursor);
			}
			// The source cursor is closed because only the in-memory copy leaves this method.
			programCursor.close();

			newCursor.setNotificationUri(getContext().getContentResolver(), uri);

			return newCursor;
		case RECORDING:
			// The INNER JOIN drops recordings whose channel_id has no row in channels.
			qb.setTables("recordings INNER JOIN channels ON (recordings.channel_id=channels.channel_id)");
			break;
		case STATISTICS:
			qb.setTables("statistics");
			break;
		case PRODUCTS:
			qb.setTables("products");
			break;
		case PROPERTIES:
			qb.setTables("systemproperties");
			break;
		case FAVORITES:
			qb.setTables("favorites");
			break;
		case FAVORITECHANNELS:
			// The LEFT OUTER JOIN keeps list entries that have no matching row in favorites,
			// leaving their favorites columns null.
			qb.setTables("favoritelists LEFT OUTER JOIN favorites ON favoritelists.favorite_id=favorites.favorite_id");
			break;
		case DOWNLOADS:
			qb.setTables("downloads");
			break;
		default:
			throw new IllegalArgumentException(
					"Unknown URI (Did you remember the switch case break? "
							+ uri);
		}

		// All cases except the station case share this path; station results have already been
		// returned above.
		SQLiteDatabase database = mFokusOnDatabase.getReadableDatabase();
		Cursor cursor = qb.query(database, projection, selection,
				selectionArgs, null, null, sortOrder);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	/**
	 * Changes the Date passed in as well as returning it. In query the Date comes fresh from
	 * cursorToProgram, so no other object sees the shift.
	 */
	public Date getDateWithTimezoneOffset(Date date) {
		date.setTime(date.getTime() + Util.getTimeZoneOffsetInMiliseconds());
		return date;
	}


	/**
	 * Builds a header row from the current source row. It puts the literal 4 in item_type and
	 * SECTIONDIVIDER in long_text and genre, and copies every other column, such as the start
	 * time, from the row that follows it.
	 */
	private void insertProgramSectionRow(Cursor cursor, MatrixCursor newCursor) {

		String columns[] = cursor.getColumnNames();
		String newColumns[] = new String[columns.length];

		int index = 0;
		for (String string : columns) {
			if (string
					.equals("item_type")) {
				newColumns[index] = "4";
			} else if (string
					.equals("long_text")
					|| string.equals("genre")) {
				newColumns[index] = "SECTIONDIVIDER";
			} else {
				newColumns[index] = cursor.getString(cursor
						.getColumnIndex(string));
			}
			index++;
		}
		newCursor.addRow(newColumns);
	}

	/**
	 * Copies the current row column by column as strings, so the MatrixCursor keeps the source
	 * column order.
	 */
	private void insertProgramRow(Cursor cursor, MatrixCursor newCursor) {
		String columns[] = cursor.getColumnNames();

		String newColumns[] = new String[columns.length];
		int index = 0;
		for (String string : columns) {
			newColumns[index] = cursor.getString(cursor.getColumnIndex(string));
			index++;
		}
		newCursor.addRow(newColumns);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		SQLiteDatabase database = mFokusOnDatabase.getWritableDatabase();

		switch (sURIMatcher.match(uri)) {

		case SETTING:
			// insertOrThrow raises SQLException when the insert fails, so id is a real row id by
			// the time the URI is built.
			id = database.insertOrThrow("setting", null, values);
			break;
		case USER:
			id = database.insertOrThrow("user", null, values);
			break;
		case CHANNEL:
			id = database.insertOrThrow("channels", null, values);
			break;
		case PROGRAM:
			id = database.insertOrThrow("stations", null, values);
			break;
		case RECORDING:
			id = database.insertOrThrow("recordings", null, values);
			break;
		case STATISTICS:
			id = database.insertOrThrow("statistics", null, values);
			break;
		case PRODUCTS:
			id = database.insertOrThrow("products", null, values);
			break;
		case PROPERTIES:
			id = database.insertOrThrow("systemproperties", null, values);
			break;
		case FAVORITES:
			id = database.insertOrThrow("favorites", null, values);
			break;
		case FAVORITECHANNELS:
			id = database.insertOrThrow("favoritelists", null, values);
			break;
		case DOWNLOADS:
			id = database.insertOrThrow("downloads", null, values);
			break;
		case NOTIFICATIONS:
			id = database.insertOrThrow("notifications", null, values);
			break;

		default:
			throw new IllegalArgumentException(
					"Unknown URI (Did you remember the switch case break? "
							+ uri);
		}
		// For example, .../channels with id 12 becomes .../channels/12, and observers of that row
		// URI are notified.
		Uri result = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(result, null);

		return result;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String tableName;

		switch (sURIMatcher.match(uri)) {
		// Only the stations collection supports batch inserts; every other URI throws before the
		// database is opened.
		case PROGRAM:
			tableName = "stations";
			break;
		default:
			throw new IllegalArgumentException(
					"Unknown URI (Did you remember the switch case break? "
							+ uri);
		}

		final SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();

		// All rows share one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful, so every row in the batch is rolled back.
		db.beginTransaction();
		try {
			for (ContentValues value : values) {

				long id = db.insertOrThrow(tableName, null, value);
				if (id <= 0) {
					throw new IllegalArgumentException("Failed to insert row into "
							+ uri);
				}
			}

			db.setTransactionSuccessful();
			// Observers are notified only after the whole batch is marked successful. An empty
			// array commits nothing, still notifies, and returns 0.
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Holds the number of rows changed, not a row id; that count is what callers receive.
		int id;
		SQLiteDatabase database = mFokusOnDatabase.getWritableDatabase();

		switch (sURIMatcher.match(uri)) {

		case SETTING:
			id = database.update("setting", values, selection, selectionArgs);
			break;
		case USER:
			id = database.update("user", values, selection, selectionArgs);
			break;
		case CHANNEL:
			id = database.update("channels", values, selection, selectionArgs);
			break;
		case PROGRAM:
			id = database.update("stations", values, selection, selectionArgs);
			break;
		case RECORDING:
			id = database
					.update("recordings", values, selection, selectionArgs);
			break;
		case STATISTICS:
			id = database
					.update("statistics", values, selection, selectionArgs);
			break;
		case PRODUCTS:
			id = database.update("products", values, selection, selectionArgs);
			break;
		case PROPERTIES:
			id = database.update("systemproperties", values, selection,
					selectionArgs);
			break;
		case FAVORITES:
			id = database
					.update("favorites", values, selection, selectionArgs);
			break;
		case FAVORITECHANNELS:
			id = database.update("favoritelists", values, selection,
					selectionArgs);
			break;
		case DOWNLOADS:
			id = database
					.update("downloads", values, selection, selectionArgs);
			break;
		case NOTIFICATIONS:
			if (uri.getPathSegments().size() > 1) {
				selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			}
			id = database.update("notifications", values, selection,
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException(
					"Unknown URI (Did you remember the switch case break? "
							+ uri);
		}
		// Notification is sent even when no rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return id;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Holds the number of rows deleted. SQLiteDatabase.delete removes every row when the
		// selection is null.
		int id;
		SQLiteDatabase database = mFokusOnDatabase.getWritableDatabase();

		switch (sURIMatcher.match(uri)) {

		case SETTING:
			id = database.delete("setting", selection, selectionArgs);
			break;
		case USER:
			id = database.delete("user", selection, selectionArgs);
			break;
		case CHANNEL:
			id = database.delete("channels", selection, selectionArgs);
			break;
		case PROGRAM:
			id = database.delete("stations", selection, selectionArgs);
			break;
		case RECORDING:
			id = database.delete("recordings", selection, selectionArgs);
			break;
		case STATISTICS:
			id = database.delete("statistics", selection, selectionArgs);
			break;
		case PRODUCTS:
			id = database.delete("products", selection, selectionArgs);
			break;
		case PROPERTIES:
			id = database.delete("systemproperties", selection, selectionArgs);
			break;
		case FAVORITES:
			id = database.delete("favorites", selection, selectionArgs);
			break;
		case FAVORITECHANNELS:
			id = database.delete("favoritelists", selection, selectionArgs);
			break;
		case DOWNLOADS:
			id = database.delete("downloads", selection, selectionArgs);
			break;
		case NOTIFICATIONS:
			if (uri.getPathSegments().size() > 1) {
				selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			}
			id = database.delete("notifications", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException(
					"Unknown URI (Did you remember the switch case break? "
							+ uri);
		}
		// Observers of the collection or row URI are told to requery after the delete.
		getContext().getContentResolver().notifyChange(uri, null);
		return id;
	}
}
