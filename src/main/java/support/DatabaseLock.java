package support;

/**
 * The monitor that AppDatabase.getInstance synchronizes on; kind tells the guarded resource.
 */
public final class DatabaseLock {
    public final int kind;

    public DatabaseLock(int kind) {
        this.kind = kind;
    }
}
