// Stand-in for the shrunk holder of the flows array that ParallelAwaiter sizes its output by.
package androidx.lifecycle;

public final class E_2 {
    public final Object e;

    public E_2(Object flows) {
        this.e = flows;
    }
}
