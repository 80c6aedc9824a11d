/*
 * Protocol-buffer lite message holding two integers, a key size (field 2) and a version (field 3).
 * A single default instance is built and registered when the class loads, and builders, parsing
 * and the parser all derive from it. The runtime drives the message through dynamicMethod, which
 * maps each requested operation to its result.
 */
package crypto.keyformat;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import enums.EnumOrdinals;

public final class KeyFormat extends GeneratedMessageLite<KeyFormat, KeyFormatBuilder> {
    private static final KeyFormat DEFAULT_INSTANCE;
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    /**
     * Created lazily by dynamicMethod and cached; volatile so the unsynchronized read sees a fully
     * built parser.
     */
    private static volatile Parser PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 3;
    private int keySize_;
    private int version_;

    static {
        KeyFormat keyFormat = new KeyFormat();
        DEFAULT_INSTANCE = keyFormat;
        GeneratedMessageLite.registerDefaultInstance(KeyFormat.class, keyFormat);
    }

    public static KeyFormatBuilder newBuilder() {
        return (KeyFormatBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Throws InvalidProtocolBufferException when the input is not a valid encoding of this
     * message.
     */
    public static KeyFormat parseFrom(ByteString input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (KeyFormat) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Writes the field directly on the given instance with no checks; version_ has no setter here.
     */
    public static void setKeySize(KeyFormat keyFormat, int keySize) {
        keyFormat.keySize_ = keySize;
    }

    public final int getKeySize() {
        return this.keySize_;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // EnumOrdinals turns the operation into an index and the cases depend on that mapping; any
        // index outside 0 to 6 throws.
        switch (EnumOrdinals.ordinal(method)) {
            case 0: // get memoized is-initialized
                return (byte) 1;
            case 1: // set memoized is-initialized
                return null;
            case 2: // build message info
                // Names the two backing fields for the runtime's field access.
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"keySize_", "version_"});
            case 3: // new mutable instance
                return new KeyFormat();
            case 4: // new builder
                return new KeyFormatBuilder(DEFAULT_INSTANCE);
            case 5: // get default instance
                return DEFAULT_INSTANCE;
            case 6: { // get parser
                Parser parser = PARSER;
                if (parser == null) {
                    // The second read inside the lock stops two threads from each creating a
                    // parser.
                    synchronized (KeyFormat.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }
}
