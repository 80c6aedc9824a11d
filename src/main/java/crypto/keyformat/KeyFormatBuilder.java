/*
 * Protobuf-lite builder for KeyFormat. setKeySize calls copyOnWrite first, so a message the
 * builder has already produced is not changed by a later set. A fresh builder reads key size 0.
 */
package crypto.keyformat;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;

/** Builder of KeyFormat messages. */
public final class KeyFormatBuilder extends GeneratedMessageLite.Builder<KeyFormat, KeyFormatBuilder> {
    public KeyFormatBuilder(KeyFormat defaultInstance) {
        super(defaultInstance);
    }

    public KeyFormatBuilder setKeySize(int keySize) {
        copyOnWrite();
        KeyFormat.setKeySize(instance, keySize);
        return this;
    }

    public int getKeySize() {
        return instance.getKeySize();
    }
}
