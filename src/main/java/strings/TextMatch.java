package strings;

/** Text comparison that ignores case, as hex digests may come in either case. */
public final class TextMatch {
    private TextMatch() {
    }

    public static boolean sameText(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }
}
