// Stand-in for the shrunk kotlin.Unit: a class with its one value, a.
package f2;

public final class i {
    public static final i a = new i();

    private i() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
