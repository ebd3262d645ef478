/*
 * Stores and reads AppItem rows in app_item_table of a Room database, mapping only the app id, the
 * last-opened value and the open count. The constructor prepares one insertion adapter, one update
 * adapter and two shared delete statements. Each write runs inside its own transaction. Both reads
 * build a pooled query, map the cursor into new AppItem objects, and release the cursor and query
 * in finally.
 */
package com.evlazo.android.fokusonlibrary.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evlazo.android.fokusonlibrary.model.AppItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppItemDao_Impl implements AppItemDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfAppItem;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppItem;

    // Shared statements are acquired and released around each use, so their compiled SQL is reused
    // between calls.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public AppItemDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppItem = new EntityInsertionAdapter<AppItem>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a constraint conflict deletes the clashing row and inserts this
                // one instead of failing.
                return "INSERT OR REPLACE INTO `app_item_table`(`app_id`,`last_opened`,`no_of_times_opened`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppItem value) {
                // A null app id binds SQL NULL; the two counters are primitives and are always
                // bound.
                if (value.getAppId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAppId());
                }
                stmt.bindLong(2, value.getLastOpened());
                stmt.bindLong(3, value.getNoOfTimesOpened());
            }
        };
        this.__updateAdapterOfAppItem = new EntityDeletionOrUpdateAdapter<AppItem>(__db) {
            @Override
            public String createQuery() {
                // The app id is bound both as the new value and as the WHERE key, so the row keeps
                // its id; if no row matches, the table is unchanged.
                return "UPDATE OR REPLACE `app_item_table` SET `app_id` = ?,`last_opened` = ?,`no_of_times_opened` = ? WHERE `app_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppItem value) {
                if (value.getAppId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAppId());
                }
                stmt.bindLong(2, value.getLastOpened());
                stmt.bindLong(3, value.getNoOfTimesOpened());
                if (value.getAppId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAppId());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM app_item_table";
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM app_item_table WHERE app_id = ?";
            }
        };
    }

    @Override
    public void insert(AppItem appItem) {
        // If the insert throws, setTransactionSuccessful is skipped, so endTransaction in finally
        // rolls the transaction back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppItem.insert(appItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateAppItem(AppItem appItem) {
        __db.beginTransaction();
        try {
            __updateAdapterOfAppItem.handle(appItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }


    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it returns to the pool even on failure.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void delete(String appId) {
        SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindString(1, appId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<AppItem> getAllAppItems() {
        // Rows come sorted by app id ascending; an empty table gives an empty list.
        final String _sql = "SELECT * from app_item_table ORDER BY app_id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once by name before the loop, and getColumnIndexOrThrow
            // throws if the table lacks a column.
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
            final int _cursorIndexOfLastOpened = _cursor.getColumnIndexOrThrow("last_opened");
            final int _cursorIndexOfNoOfTimesOpened = _cursor.getColumnIndexOrThrow("no_of_times_opened");
            final List<AppItem> _result = new ArrayList<AppItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AppItem _item;
                // Only the id and the two counters are filled; label, URLs and type keep AppItem's
                // field defaults.
                _item = new AppItem();
                _item.setAppId(_cursor.getString(_cursorIndexOfAppId));
                _item.setLastOpened(_cursor.getLong(_cursorIndexOfLastOpened));
                _item.setNoOfTimesOpened(_cursor.getLong(_cursorIndexOfNoOfTimesOpened));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally holds on both a normal return
            // and an exception.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public AppItem getAppItem(String appId) {
        final String _sql = "SELECT * FROM app_item_table WHERE app_id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id binds NULL, which never matches "=" in SQL, so the lookup then returns null.
        if (appId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, appId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
            final int _cursorIndexOfLastOpened = _cursor.getColumnIndexOrThrow("last_opened");
            final int _cursorIndexOfNoOfTimesOpened = _cursor.getColumnIndexOrThrow("no_of_times_opened");
            final AppItem _result;
            // LIMIT 1 yields at most one row, and null is returned when none matches.
            if(_cursor.moveToFirst()) {
                _result = new AppItem();
                _result.setAppId(_cursor.getString(_cursorIndexOfAppId));
                _result.setLastOpened(_cursor.getLong(_cursorIndexOfLastOpened));
                _result.setNoOfTimesOpened(_cursor.getLong(_cursorIndexOfNoOfTimesOpened));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
