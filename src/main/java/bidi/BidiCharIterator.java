package bidi;

/** Walks a text by character, giving each one's bidi directionality. */
public final class BidiCharIterator {
    /** Directionality of the characters below U+0700, looked up once. */
    public static final byte[] DIRECTIONALITY_CACHE = new byte[0x700];

    static {
        for (int c = 0; c < DIRECTIONALITY_CACHE.length; c++) {
            DIRECTIONALITY_CACHE[c] = Character.getDirectionality(c);
        }
    }

    public final CharSequence text;
    public final int length;
    public int index;
    public char lastChar;

    public BidiCharIterator(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    /** Steps back one character, or one surrogate pair, and gives its directionality. */
    public byte previousDirectionality() {
        lastChar = text.charAt(index - 1);
        if (Character.isLowSurrogate(lastChar)) {
            int codePoint = Character.codePointBefore(text, index);
            index -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
        }
        index--;
        return lastChar < 0x700 ? DIRECTIONALITY_CACHE[lastChar] : Character.getDirectionality(lastChar);
    }
}
