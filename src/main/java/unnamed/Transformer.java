package unnamed;

/**
 * A function that accepts one argument and produces a result.
 */
public interface Transformer<T,R> {
    /**
     * Applies this function to the given argument.
     */
    R apply(T t);
}
