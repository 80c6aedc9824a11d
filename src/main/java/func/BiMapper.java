package func;

/** A function of two arguments. */
public interface BiMapper {
    Object apply(Object first, Object second);
}
