/*
 * Static shortcut returning an enum constant's zero-based declaration position; a null value
 * throws.
 */
package enums;

public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinal(Enum<?> value) {
        return value.ordinal();
    }
}
