/*
 * Turns a Byte into two lowercase hex digits; negative bytes wrap around, so -1 gives ff.
 */
package app.heartbeat;

import kotlin.jvm.functions.Function1;

import java.util.Arrays;

public final class HexByteFormatter implements Function1 {
    @Override
    public final Object invoke(Object value) {
        return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) value}, 1));
    }
}
