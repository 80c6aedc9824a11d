/*
 * Keeps a Block array with two counters, capacity and size; it has no methods.
 */
package app.runtime.state;

public abstract class BlockBuffer {
    public int capacity;
    public int size;
    public Block[] blocks;
}
