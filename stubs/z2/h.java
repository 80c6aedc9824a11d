// Stand-in for the shrunk kotlin.text string functions (trim, take, trimEnd, isBlank): hands on to StringsKt.
package z2;

import kotlin.text.StringsKt;

public final class h {
    private h() {
    }

    public static CharSequence t0(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String s0(int count, String text) {
        return StringsKt.take(text, count);
    }

    public static String u0(String text, char trailing) {
        return StringsKt.trimEnd(text, new char[]{trailing});
    }

    public static boolean i0(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
