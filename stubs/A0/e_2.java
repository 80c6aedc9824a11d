// Stand-in for the shrunk string-concatenation helper.
package A0;

public final class e_2 {
    private e_2() {
    }

    public static String l(String first, String second) {
        return first + second;
    }
}
