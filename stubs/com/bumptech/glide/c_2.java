// Stand-in for the shrunk kotlin ByteStreamsKt.copyTo(in, out, bufferSize).
package com.bumptech.glide;

import java.io.InputStream;
import java.io.OutputStream;
import kotlin.io.ByteStreamsKt;

public final class c_2 {
    private c_2() {
    }

    public static long e(InputStream input, OutputStream output, int bufferSize) {
        return ByteStreamsKt.copyTo(input, output, bufferSize);
    }
}
