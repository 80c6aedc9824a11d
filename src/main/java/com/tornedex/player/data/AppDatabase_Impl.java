/*
 * Concrete Room database behind AppDatabase, covering the cached_content and play_log_queue
 * tables. It builds the SQLite open helper from a schema delegate, tells the invalidation tracker
 * which tables to watch, and creates the play-log DAO lazily on first request. It declares no
 * auto-migrations, and clearAllTables empties both tables.
 */
package com.tornedex.player.data;

import dao.CachedContentDao;
import dao.PlayLogDao;
import dao.SchemaDelegate;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so a DAO published inside the synchronized block is seen by threads that read it on
     * the unlocked fast path.
     */
    public volatile PlayLogDao _playLogDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The schema delegate, built over this database, becomes the open callback that the helper
        // created below runs against the database file.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new SchemaDelegate(this), "", "");
        Context context = config.context;
        SupportSQLiteOpenHelper.Configuration _config = new SupportSQLiteOpenHelper.Configuration(context, config.name, _openCallback, false, false);
        return config.sqliteOpenHelperFactory.create(_config);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Writes to either named table notify observers; the empty maps mean no shadow tables and
        // no views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "cached_content", "play_log_queue");
    }

    @Override
    public final PlayLogDao getPlayLogDao() {
        if (_playLogDao != null) {
            return _playLogDao;
        } else {
            // Locks on this database and re-checks, so concurrent first calls share a single
            // PlayLogDao.
            synchronized(this) {
                if (_playLogDao == null) {
                    _playLogDao = new PlayLogDao(this);
                }
                return _playLogDao;
            }
        }
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }


    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Both DAO classes are registered with an empty list, so neither needs a type converter.
        _typeConvertersMap.put(CachedContentDao.class, Collections.emptyList());
        _typeConvertersMap.put(PlayLogDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final void clearAllTables() {
        // Each DELETE runs as a separate statement on the writable database; rows are removed but
        // the tables remain.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM cached_content");
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM play_log_queue");
    }
}
