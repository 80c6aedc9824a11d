/*
 * Collects a reader's whole text in 8192-character chunks. The try-with-resources closes the
 * reader even when read throws, and an empty reader yields an empty string.
 */
package util;

import java.io.BufferedReader;
import java.io.IOException;

public final class ReaderText {
    private ReaderText() {
    }

    /** Reads the reader to its end and closes it. */
    public static String readAll(BufferedReader reader) throws IOException {
        try (BufferedReader in = reader) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        }
    }
}
