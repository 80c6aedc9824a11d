/*
 * Tells Room's open helper how to create and drop the two tables, reporting schema version 1.
 * play_log_queue gets AUTOINCREMENT ids, which PlayLogDao depends on when it leaves id 0 out;
 * cached_content is keyed by content_id. onCreate and onOpen do nothing, and validation reports
 * success without reading db.
 */
package dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Creates the tables of CachedContentEntity and PlayLogEntity; schema version 1.
 */
public final class SchemaDelegate extends RoomOpenHelper.Delegate {
    public final RoomDatabase database;

    public SchemaDelegate(RoomDatabase database) {
        super(1);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets createAllTables run against a database that already has these tables
        // without touching their rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS cached_content (content_id INTEGER NOT NULL, name TEXT, type TEXT, local_path TEXT, file_hash TEXT, file_size_mb REAL NOT NULL, synced_at INTEGER NOT NULL, status TEXT, PRIMARY KEY(content_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS play_log_queue (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid TEXT NOT NULL, content_id INTEGER NOT NULL, playlist_id INTEGER, started_at TEXT NOT NULL, ended_at TEXT, duration_seconds INTEGER NOT NULL, completed INTEGER NOT NULL, uploaded INTEGER NOT NULL)");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // dropAllTables and createAllTables name the same two tables, so running them in that
        // order gives empty tables.
        db.execSQL("DROP TABLE IF EXISTS cached_content");
        db.execSQL("DROP TABLE IF EXISTS play_log_queue");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
