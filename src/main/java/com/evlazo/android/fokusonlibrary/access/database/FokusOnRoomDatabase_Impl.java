/*
 * Declares the Room database implementation that backs a single table, app_item_table, keyed by
 * app id and holding a last-opened value and an open count. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates that table. Its onOpen step stores the
 * open database and starts the invalidation tracker that createInvalidationTracker builds for the
 * same table. appItemDao hands out one shared AppItemDao_Impl bound to this database, and
 * clearAllTables empties the table off the main thread.
 */
package com.evlazo.android.fokusonlibrary.access.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evlazo.android.fokusonlibrary.dao.AppItemDao;
import com.evlazo.android.fokusonlibrary.dao.AppItemDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class FokusOnRoomDatabase_Impl extends FokusOnRoomDatabase {
  /**
   * Written at most once, inside the lock in appItemDao; volatile makes a fully built DAO visible
   * to threads that read it without locking.
   */
  private volatile AppItemDao _appItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1, and RoomOpenHelper compares the first string argument
    // with the identity row that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // app_id is the primary key, so each app has at most one row, and every column is NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_item_table` (`app_id` TEXT NOT NULL, `last_opened` INTEGER NOT NULL, `no_of_times_opened` INTEGER NOT NULL, PRIMARY KEY(`app_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row at id 42 however often this runs, so a
        // later open can check it against the value passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3a4d03c69e569ed29793bce6267f1f51\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `app_item_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the database before the tracker and callbacks run lets them use it during their
        // own onOpen work.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected schema; the last Column argument is the primary-key position, so 1
        // marks app_id as the key and 0 marks the other columns as outside it.
        final HashMap<String, TableInfo.Column> _columnsAppItemTable = new HashMap<String, TableInfo.Column>(3);
        _columnsAppItemTable.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 1));
        _columnsAppItemTable.put("last_opened", new TableInfo.Column("last_opened", "INTEGER", true, 0));
        _columnsAppItemTable.put("no_of_times_opened", new TableInfo.Column("no_of_times_opened", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppItemTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppItemTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppItemTable = new TableInfo("app_item_table", _columnsAppItemTable, _foreignKeysAppItemTable, _indicesAppItemTable);
        final TableInfo _existingAppItemTable = TableInfo.read(_db, "app_item_table");
        // Any gap between the expected and on-disk schema, such as a missing column or a different
        // type, stops the open with both descriptions in the message.
        if (! _infoAppItemTable.equals(_existingAppItemTable)) {
          throw new IllegalStateException("Migration didn't properly handle app_item_table(com.evlazo.android.fokusonlibrary.model.AppItem).\n"
                  + " Expected:\n" + _infoAppItemTable + "\n"
                  + " Found:\n" + _existingAppItemTable);
        }
      }
    }, "3a4d03c69e569ed29793bce6267f1f51", "5112c4c46b37c288a9f9b01cf9c9028b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only app_item_table is watched, so observers are only notified of writes to that table.
    return new InvalidationTracker(this, "app_item_table");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the delete, checkpoint and VACUUM below
    // all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_item_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in the finally block, so it happens even if the delete throws; a full WAL checkpoint
      // moves pending pages into the main file first.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppItemDao appItemDao() {
    // Double-checked locking means the fast path takes no lock once the DAO exists, and the second
    // null test stops two threads from each building one.
    if (_appItemDao != null) {
      return _appItemDao;
    } else {
      synchronized(this) {
        if(_appItemDao == null) {
          _appItemDao = new AppItemDao_Impl(this);
        }
        return _appItemDao;
      }
    }
  }
}
