/*
 * Immutable record of one playback: which content and optional playlist played, start and end
 * timestamps as strings, seconds played, and whether it completed and whether it has been
 * uploaded. Its equals, hashCode and toString cover all nine fields, so two entries with the same
 * values, id included, are equal.
 */
package com.tornedex.player.data;

import kotlin.jvm.internal.Intrinsics;

public final class PlayLogEntity {
    public final long id;
    /**
     * Required; the constructor rejects null.
     */
    public final String uuid;
    public final long contentId;
    /**
     * Boxed so it can be null; hashCode maps null to 0 and equals accepts two nulls as equal.
     */
    public final Long playlistId;
    public final String startedAt;
    /**
     * May be null and is handled the same way as playlistId.
     */
    public final String endedAt;
    public final int durationSeconds;
    public final boolean completed;
    public final boolean uploaded;

    public PlayLogEntity(long id, String uuid, long contentId, Long playlistId, String startedAt, String endedAt, int durationSeconds, boolean completed, boolean uploaded) {
        // Only uuid and startedAt are checked; Intrinsics throws NullPointerException when either
        // is null, before any field is assigned.
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(startedAt, "startedAt");
        this.id = id;
        this.uuid = uuid;
        this.contentId = contentId;
        this.playlistId = playlistId;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.durationSeconds = durationSeconds;
        this.completed = completed;
        this.uploaded = uploaded;
    }

    @Override
    public final int hashCode() {
        // Folds each field in order with multiplier 31; for example id 1 starts the result at 1,
        // and the final uploaded step adds 1231 if true or 1237 if false. Equal entities always
        // hash alike because equals compares exactly these fields.
        int result = Long.hashCode(id);
        result = 31 * result + uuid.hashCode();
        result = 31 * result + Long.hashCode(contentId);
        result = 31 * result + (playlistId != null ? playlistId.hashCode() : 0);
        result = 31 * result + startedAt.hashCode();
        result = 31 * result + (endedAt != null ? endedAt.hashCode() : 0);
        result = 31 * result + Integer.hashCode(durationSeconds);
        result = 31 * result + Boolean.hashCode(completed);
        result = 31 * result + Boolean.hashCode(uploaded);
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlayLogEntity)) return false;
        PlayLogEntity o = (PlayLogEntity) other;
        if (id != o.id) return false;
        // areEqual treats two nulls as equal, which matters for the nullable playlistId and
        // endedAt below.
        if (!Intrinsics.areEqual(uuid, o.uuid)) return false;
        if (contentId != o.contentId) return false;
        if (!Intrinsics.areEqual(playlistId, o.playlistId)) return false;
        if (!Intrinsics.areEqual(startedAt, o.startedAt)) return false;
        if (!Intrinsics.areEqual(endedAt, o.endedAt)) return false;
        if (durationSeconds != o.durationSeconds) return false;
        if (completed != o.completed) return false;
        if (uploaded != o.uploaded) return false;
        return true;
    }

    @Override
    public final String toString() {
        // Produces text like PlayLogEntity(id=1, uuid=..., playlistId=null, ...), where null
        // fields print as the word null.
        StringBuilder sb = new StringBuilder();
        sb.append("PlayLogEntity(");
        sb.append("id=");
        sb.append(id);
        sb.append(", ");
        sb.append("uuid=");
        sb.append(uuid);
        sb.append(", ");
        sb.append("contentId=");
        sb.append(contentId);
        sb.append(", ");
        sb.append("playlistId=");
        sb.append(playlistId);
        sb.append(", ");
        sb.append("startedAt=");
        sb.append(startedAt);
        sb.append(", ");
        sb.append("endedAt=");
        sb.append(endedAt);
        sb.append(", ");
        sb.append("durationSeconds=");
        sb.append(durationSeconds);
        sb.append(", ");
        sb.append("completed=");
        sb.append(completed);
        sb.append(", ");
        sb.append("uploaded=");
        sb.append(uploaded);
        sb.append(")");
        return sb.toString();
    }
}
