// Stand-in for the shrunk kotlin.text startsWith / endsWith: hands on to StringsKt.
package z2;

import kotlin.text.StringsKt;

public final class p_2 {
    private p_2() {
    }

    public static boolean Y(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static boolean R(String text, String suffix) {
        return StringsKt.endsWith(text, suffix, false);
    }
}
