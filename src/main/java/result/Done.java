package result;

/** The value a finished step returns. */
public final class Done {
    public static final Done INSTANCE = new Done();

    private Done() {
    }
}
