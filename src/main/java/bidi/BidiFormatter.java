/*
 * Chooses invisible direction marks and embedding characters to place around text so it displays
 * correctly inside a left-to-right or right-to-left context. getEntryDirection and
 * getExitDirection walk the text's directionality codes through BidiCharIterator, from the start
 * and from the end, while tracking embedding depth. unicodeWrap combines their answers with
 * DirectionDispatcher estimates from DirectionHolders to pick a leading mark, an optional
 * embedding wrap and a trailing mark.
 */
package bidi;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.Locale;

public final class BidiFormatter {
    public static final String LRM = Character.toString((char) 8206);
    public static final String RLM = Character.toString((char) 8207);
    public static final BidiFormatter LTR_INSTANCE = new BidiFormatter(false);
    public static final BidiFormatter RTL_INSTANCE = new BidiFormatter(true);
    /**
     * Direction of the surrounding context; unicodeWrap compares it with the text's own estimated
     * direction.
     */
    public final boolean isRtl;

    public BidiFormatter(boolean isRtl) {
        DirectionDispatcher dirHeur = DirectionHolders.LTR;
        this.isRtl = isRtl;
    }

    public static BidiFormatter getLocaleInstance() {
        // Returns RTL_INSTANCE only when TextUtils reports layout direction 1 for the default
        // locale; any other value gives LTR_INSTANCE.
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != 1 ? 0 : 1) != 0 ? RTL_INSTANCE : LTR_INSTANCE;
    }

    // Direction at the start of the text: -1 for LTR, 1 for RTL, 0 if unknown.
    public static int getEntryDirection(CharSequence text) {
        BidiCharIterator bci = new BidiCharIterator(text);
        bci.index = 0;
        // dir is the embedding depth, raised by codes 14 to 17 and lowered by 18. systemBias
        // records the kind of the latest embedding change. systemState takes the depth of a
        // deciding character met at nonzero depth, and that ends the loop.
        int systemState = 0;
        int systemBias = 0;
        int dir = 0;
        while (bci.index < bci.length && systemState == 0) {
            byte dirChar;
            bci.lastChar = bci.text.charAt(bci.index);
            if (Character.isHighSurrogate(bci.lastChar)) {
                int codePoint = Character.codePointAt(bci.text, bci.index);
                bci.index += Character.charCount(codePoint);
                dirChar = Character.getDirectionality(codePoint);
            } else {
                bci.index++;
                // Characters below 0x0700 use the iterator's precomputed table instead of
                // Character.getDirectionality; a surrogate pair is read as one code point.
                dirChar = bci.lastChar < '\u0700'
                        ? BidiCharIterator.DIRECTIONALITY_CACHE[bci.lastChar]
                        : Character.getDirectionality(bci.lastChar);
            }
            // At depth 0, the first code 0 answers -1 and the first code 1 or 2 answers 1. For
            // example, codes 16, 18 then 0 close the embedding first and return -1.
            if (dirChar != 0) {
                if (dirChar == 1 || dirChar == 2) {
                    if (dir == 0) {
                        return 1;
                    }
                } else if (dirChar != 9) {
                    switch (dirChar) {
                        case 14:
                        case 15:
                            dir++;
                            systemBias = -1;
                            continue;
                        case 16:
                        case 17:
                            dir++;
                            systemBias = 1;
                            continue;
                        case 18:
                            dir--;
                            systemBias = 0;
                            continue;
                        default:
                            systemState = dir;
                            continue;
                    }
                } else {
                    continue;
                }
            } else if (dir == 0) {
                return -1;
            }
            systemState = dir;
        }
        if (systemState == 0) {
            return 0;
        }
        // A nonzero bias lets the latest embedding decide: codes 16 then 0 leave depth 1 and bias
        // 1, and the method returns 1.
        if (systemBias != 0) {
            return systemBias;
        }
        // Otherwise it walks back from where the loop stopped, undoing embeddings, until the
        // opener at depth systemState shows which kind encloses the deciding character.
        while (bci.index > 0) {
            byte dirChar2 = bci.previousDirectionality();
            if (dirChar2 != 18) {
                switch (dirChar2) {
                    case 14:
                    case 15:
                        if (systemState == dir) {
                            return -1;
                        }
                        dir--;
                        break;
                    case 16:
                    case 17:
                        if (systemState == dir) {
                            return 1;
                        }
                        dir--;
                        break;
                    default:
                        break;
                }
            } else {
                dir++;
            }
        }
        return 0;
    }

    // Direction at the end of the text: -1 for LTR, 1 for RTL, 0 if unknown.
    public static int getExitDirection(CharSequence text) {
        BidiCharIterator bci = new BidiCharIterator(text);
        bci.index = bci.length;
        int level = 0;
        // level counts embeddings entered while reading backward: closer 18 raises it and openers
        // lower it. lastNonEmptyLevel keeps the depth of the last deciding character. Reading 18,
        // then 1, then 16 from the end records depth 1 and returns 1 at the opener.
        int lastNonEmptyLevel = 0;
        while (bci.index > 0) {
            byte dirChar = bci.previousDirectionality();
            if (dirChar != 0) {
                if (dirChar == 1 || dirChar == 2) {
                    if (level == 0) {
                        return 1;
                    }
                    if (lastNonEmptyLevel == 0) {
                        lastNonEmptyLevel = level;
                    }
                } else if (dirChar != 9) {
                    switch (dirChar) {
                        case 14:
                        case 15:
                            if (lastNonEmptyLevel == level) {
                                return -1;
                            }
                            level--;
                            break;
                        case 16:
                        case 17:
                            if (lastNonEmptyLevel == level) {
                                return 1;
                            }
                            level--;
                            break;
                        case 18:
                            level++;
                            break;
                        default:
                            if (lastNonEmptyLevel == 0) {
                                lastNonEmptyLevel = level;
                            }
                            break;
                    }
                }
            } else {
                if (level == 0) {
                    return -1;
                }
                if (lastNonEmptyLevel == 0) {
                    lastNonEmptyLevel = level;
                }
            }
        }
        return 0;
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence text) {
        DirectionDispatcher dirHeur = DirectionHolders.DEFAULT;
        if (text == null) {
            return null;
        }
        // textDir is the DEFAULT holder's guess that the text is right-to-left. The marks come
        // from re-checking with the matching RTL or LTR holder and from the entry or exit
        // direction.
        boolean textDir = dirHeur.hasStrongRtl(text.length(), text);
        SpannableStringBuilder result = new SpannableStringBuilder();
        boolean dir0 = (textDir ? DirectionHolders.RTL : DirectionHolders.LTR).hasStrongRtl(text.length(), text);
        // In an LTR context, an LRM is added when the text counts as right-to-left or starts with
        // direction 1. In an RTL context, an RLM is added unless the text counts as right-to-left
        // and does not start with -1.
        result.append((!this.isRtl && (dir0 || getEntryDirection(text) == 1)) ? LRM : (!this.isRtl || (dir0 && getEntryDirection(text) != -1)) ? "" : RLM);
        // Text whose direction differs from the context is wrapped between an 8235 or 8234 opener,
        // chosen by textDir, and an 8236 closer. For example, LTR text in an RTL formatter gets
        // 8234 before it and 8236 after it.
        if (textDir == this.isRtl) {
            result.append(text);
        } else {
            result.append(textDir ? (char) 8235 : (char) 8234);
            result.append(text);
            result.append((char) 8236);
        }
        boolean dir1 = (textDir ? DirectionHolders.RTL : DirectionHolders.LTR).hasStrongRtl(text.length(), text);
        // Same rule as the leading mark, but using the exit direction in place of the entry
        // direction.
        String resultString = (!this.isRtl && (dir1 || getExitDirection(text) == 1)) ? LRM : (!this.isRtl || (dir1 && getExitDirection(text) != -1)) ? "" : RLM;
        result.append(resultString);
        return result;
    }
}
