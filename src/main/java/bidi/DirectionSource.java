package bidi;

/**
 * Marks a DirectionDispatcher that reads the direction from the first strong character of the
 * text rather than from its default.
 */
public final class DirectionSource {
    public static final DirectionSource FIRST_STRONG = new DirectionSource();

    private DirectionSource() {
    }
}
