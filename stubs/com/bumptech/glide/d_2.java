// Stand-in for the shrunk kotlin ResultKt.throwOnFailure (F) and CloseableKt.closeFinally (k).
package com.bumptech.glide;

import java.io.Closeable;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;

public final class d_2 {
    private d_2() {
    }

    public static void F(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static void k(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
