package app.runtime.state;

/** Markers for slots that hold no value yet. */
public final class Placeholders {
    public static final Object UNSET = new Object();

    private Placeholders() {
    }
}
