package bidi;

/** The shared text-direction rules. */
public final class DirectionHolders {
    /** Always left to right. */
    public static final DirectionDispatcher LTR = new DirectionDispatcher((DirectionSource) null, false);
    /** Always right to left. */
    public static final DirectionDispatcher RTL = new DirectionDispatcher((DirectionSource) null, true);
    /** The first strong character decides; left to right when there is none. */
    public static final DirectionDispatcher DEFAULT = new DirectionDispatcher(DirectionSource.FIRST_STRONG, false);

    private DirectionHolders() {
    }
}
