/*
 * Provides one lazily created Room database for the process, with an abstract accessor for the
 * play-log DAO.
 */
package com.tornedex.player.data;

import dao.PlayLogDao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import support.DatabaseLock;

public abstract class AppDatabase extends RoomDatabase {
    public abstract PlayLogDao getPlayLogDao();

    public static volatile AppDatabase instance;
    public static final DatabaseLock databaseLock = new DatabaseLock(3);

    /**
     * One database per process. Main-thread queries are allowed because HeartbeatService flushes
     * its play logs from onDestroy.
     */
    public static AppDatabase getInstance(Context context) {
        // The fast path reads the volatile field once without locking; the null check is repeated
        // under the lock so two threads racing here build only one database.
        AppDatabase database = instance;
        if (database != null) {
            return database;
        }
        synchronized (databaseLock) {
            if (instance == null) {
                // The application context keeps the singleton from holding on to whatever context
                // the caller passed.
                instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "tornedex_player.db")
                        .allowMainThreadQueries()
                        .build();
            }
            return instance;
        }
    }

}
