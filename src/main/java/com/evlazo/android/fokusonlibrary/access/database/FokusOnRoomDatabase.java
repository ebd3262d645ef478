/*
 * Gives the app a Room database that exposes AppItemDao. getDatabase builds one shared instance
 * lazily with double-checked locking, and the volatile field makes the built instance visible to
 * all threads.
 */
package com.evlazo.android.fokusonlibrary.access.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evlazo.android.fokusonlibrary.dao.AppItemDao;

public abstract class FokusOnRoomDatabase extends RoomDatabase {

    private static volatile FokusOnRoomDatabase INSTANCE;

    public static FokusOnRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (FokusOnRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the shared instance never holds on to an
                    // Activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            FokusOnRoomDatabase.class, "fokuson_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract AppItemDao appItemDao();
}
