/*
 * Holds one callback object and a boolean flag, and serves two separate uses. hasStrongRtl guesses
 * whether text is right-to-left from its first deciding character and falls back to the flag.
 * dispatch either recycles a Recyclable at once or posts it to a Handler on the main looper.
 */
package bidi;

import android.os.Handler;
import android.os.Looper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import handlers.MessageCallback;
import recycling.Recyclable;

public final class DirectionDispatcher {
    public boolean running;
    /**
     * Only the no-argument constructor stores a Handler here, and dispatch casts this field to
     * Handler, so dispatch needs an instance built that way.
     */
    public final Object callback;

    public DirectionDispatcher(BottomSheetBehavior bottomSheetBehavior, boolean flag) {
        this.callback = bottomSheetBehavior;
        this.running = flag;
    }

    public DirectionDispatcher(String text, boolean flag) {
        this.running = flag;
        this.callback = text;
    }

    public DirectionDispatcher(DirectionSource directionSource, boolean flag) {
        this.callback = directionSource;
        this.running = flag;
    }

    public DirectionDispatcher() {
        this.callback = new Handler(Looper.getMainLooper(), new MessageCallback(1));
    }

    public boolean isDefaultRtl() {
        return this.running;
    }

    public boolean hasStrongRtl(int i, CharSequence charSequence) {
        boolean flag;
        // Throws IllegalArgumentException when the text is null, i is negative, or i exceeds the
        // text length.
        if (charSequence != null && i >= 0 && charSequence.length() - i >= 0) {
            if (this.callback == null) {
                flag = isDefaultRtl();
            } else {
                int direction = 2;
                int j = 0;
                // Scans the first i chars one UTF-16 unit at a time and stops at the first code 0,
                // 14 or 15 (false) or 1, 2, 16 or 17 (true). With i of 0, or no such char, the
                // flag decides.
                while (j < i && direction == 2) {
                    switch (Character.getDirectionality(charSequence.charAt(j))) {
                        case 0:
                        case 14:
                        case 15:
                            direction = 1;
                            break;
                        case 1:
                        case 2:
                            direction = 0;
                            break;
                        case 16:
                        case 17:
                            direction = 0;
                            break;
                        case 9:
                        default:
                            direction = 2;
                            break;
                    }
                    j++;
                }
                if (direction == 0) {
                    flag = true;
                } else if (direction == 1) {
                    flag = false;
                } else {
                    flag = isDefaultRtl();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
        return flag;
    }

    // Recycles right away unless already recycling or asked to defer; otherwise posts to the main thread.
    public synchronized void dispatch(Recyclable runnable, boolean within) {
        // running also blocks re-entry: if recycle() calls dispatch again on this thread, it sees
        // running as true and posts instead of recursing.
        if (this.running || within) {
            ((Handler) this.callback).obtainMessage(1, runnable).sendToTarget();
            return;
        }
        this.running = true;
        runnable.recycle();
        this.running = false;
    }
}
