package app.runtime.state;

/** One block of a BlockBuffer. */
public class Block {
}
