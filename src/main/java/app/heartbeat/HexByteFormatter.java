package app.heartbeat;

import func.Mapper;

import java.util.Arrays;

public final class HexByteFormatter implements Mapper {
    @Override
    public final Object invoke(Object obj) {
        return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
    }
}
