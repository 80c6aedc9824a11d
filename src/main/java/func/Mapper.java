package func;

/** A function of one argument. */
public interface Mapper {
    Object invoke(Object value);
}
