/*
 * Two static pass-throughs: one makes a PrecomputedText.Params.Builder from a TextPaint, and the
 * other calls build on such a builder; neither adds any behaviour of its own.
 */
package compat;

import android.text.PrecomputedText;
import android.text.TextPaint;

/** PrecomputedText.Params calls, API 29 and later. */
public final class TextParamsHelper {
    private TextParamsHelper() {
    }

    public static PrecomputedText.Params.Builder newBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static PrecomputedText.Params build(PrecomputedText.Params.Builder builder) {
        return builder.build();
    }
}
