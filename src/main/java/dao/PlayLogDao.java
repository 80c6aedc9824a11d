/*
 * Queues play records in play_log_queue until they are sent. insert writes a row; getUnuploaded
 * returns the rows whose uploaded is 0, in ascending id order, which is insertion order for
 * generated ids; markUploaded sets one row's flag to 1. Booleans are stored as 0 and 1 and read
 * back as "not 0", and a null playlist_id stays null both ways.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.tornedex.player.data.PlayLogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The play_log_queue DAO, written as Room would generate it.
 */
public final class PlayLogDao {
    public final RoomDatabase database;

    public PlayLogDao(RoomDatabase database) {
        this.database = database;
    }

    public long insert(PlayLogEntity log) {
        // The call returns the new row id, or -1 when the insert fails.
        return database.getOpenHelper().getWritableDatabase().insert("play_log_queue", 0, values(log));
    }

    /** Logs not yet sent, oldest first. */
    public List<PlayLogEntity> getUnuploaded() {
        List<PlayLogEntity> logs = new ArrayList<>();
        try (Cursor c = database.query("SELECT id, uuid, content_id, playlist_id, started_at, ended_at, duration_seconds, completed, uploaded FROM play_log_queue WHERE uploaded = ? ORDER BY id", new Object[]{0})) {
            while (c.moveToNext()) {
                // The column indexes follow the SELECT list. isNull guards playlist_id, because
                // getLong would read a NULL as 0.
                logs.add(new PlayLogEntity(c.getLong(0), c.getString(1), c.getLong(2), c.isNull(3) ? null : c.getLong(3),
                        c.getString(4), c.getString(5), c.getInt(6), c.getInt(7) != 0, c.getInt(8) != 0));
            }
        }
        return logs;
    }

    public void markUploaded(long id) {
        database.getOpenHelper().getWritableDatabase().execSQL("UPDATE play_log_queue SET uploaded = 1 WHERE id = ?", new Object[]{id});
    }

    private static android.content.ContentValues values(PlayLogEntity log) {
        android.content.ContentValues values = new android.content.ContentValues();
        // An id of 0 is left out so the AUTOINCREMENT column assigns a new one. Any other id is
        // written as given, and reusing an existing id fails on the primary key.
        if (log.id != 0) {
            values.put("id", log.id);
        }
        values.put("uuid", log.uuid);
        values.put("content_id", log.contentId);
        values.put("playlist_id", log.playlistId);
        values.put("started_at", log.startedAt);
        values.put("ended_at", log.endedAt);
        values.put("duration_seconds", log.durationSeconds);
        values.put("completed", log.completed ? 1 : 0);
        values.put("uploaded", log.uploaded ? 1 : 0);
        return values;
    }
}
