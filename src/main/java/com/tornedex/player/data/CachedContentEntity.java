/*
 * Value class with no stored fields whose equality and text form are fixed: every value it
 * compares is a constant, and toString always reports the same default values.
 */
package com.tornedex.player.data;

import kotlin.jvm.internal.Intrinsics;

public final class CachedContentEntity {

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CachedContentEntity)) return false;
        // Each check compares constants with constants, so any CachedContentEntity equals any
        // other CachedContentEntity.
        if (!Intrinsics.areEqual((Object) null, null)) return false;
        if (!Intrinsics.areEqual((Object) null, null)) return false;
        if (!Intrinsics.areEqual((Object) null, null)) return false;
        if (!Intrinsics.areEqual((Object) null, null)) return false;
        if (Double.compare(0.0, 0.0) != 0) return false;
        if (!Intrinsics.areEqual((Object) null, null)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        Long.hashCode(0L);
        // this entity carries no field values, so hashing always fails
        throw null;
    }

    @Override
    public final String toString() {
        // The text never changes, whichever instance calls it.
        return "CachedContentEntity(contentId=0, name=null, type=null, localPath=null, fileHash=null, fileSizeMb=0.0, syncedAt=0, status=null)";
    }
}
