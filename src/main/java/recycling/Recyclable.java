/*
 * A single-method interface, so Kotlin can build one from a lambda.
 */
package recycling;

public interface Recyclable {
    void recycle();
}
