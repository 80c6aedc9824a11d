package app.heartbeat;

import func.Mapper;

import java.util.Arrays;

public final class HexByteFormatter implements Mapper {
    @Override
    public final Object invoke(Object value) {
        return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) value}, 1));
    }
}
