package unnamed;

import java.util.NoSuchElementException;

/**
 * A container object which may or may not contain a non-null value. If a value is present,
 * isPresent() will return true and get() will return the value.
 * @param <T>
 */
public final class Optional<T> {
    /**
     * Common instance for empty();
     */
    private static final Optional<?> EMPTY = new Optional<Object>();
    
    /**
     * If non-null, the value; if null, indicates no value is present.
     */
    private final T value;
    
    
    /**
     * Used only for EMPTY; every other instance holds a non-null value.
     */
    private Optional() {
        value = null;
    }
    
    private Optional(T val) {
        // of(null) throws NullPointerException; use ofNullable for values that may be null.
        value = ObjectUtils.requireNonNull(val);
    }
    
    /**
     * Returns an empty Optional instance, i.e. one having a null value.
     * @param <T> Type of the value
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast cannot yield a wrongly typed value because EMPTY holds none.
        final Optional<T> opt = (Optional<T>)EMPTY;
        return opt;
    }
    
    public static <T> Optional<T> of(T val) {
        return new Optional<T>(val);
    }
    
    public static <T> Optional<T> ofNullable(T val) {
        return (val == null) ? Optional.<T>empty() : Optional.of(val);
    }
    
    public <U> Optional<U> map(Transformer<? super T,? extends U> mapper) {
        ObjectUtils.requireNonNull(mapper);
        // A null mapper result becomes an empty Optional rather than an error.
        return (!isPresent()) ? Optional.<U>empty() : Optional.<U>ofNullable(mapper.apply(value));
    }
    
    /**
     * Sends the value to {@code consumer} if a value is present.
     * @param consumer
     */
    public void ifPresent(ValueCallback<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
    
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        else {
            return value;
        }
    }
    
    public T orElse(T another) {
        return (value != null) ? value : another;
    }
    
    public boolean isPresent() {
        return value != null;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof Optional)) {
            return false;
        }
        
        @SuppressWarnings("unchecked")
        final Optional<T> rhs = (Optional<T>)obj;
        // Compares values with equals, so Optional.of(1) equals another Optional.of(1). Any two
        // empty Optionals are equal whatever their type parameter.
        return ObjectUtils.equal(this.value, rhs.value); 
    }
    
    @Override
    public int hashCode() {
        // Matches equals: an empty Optional hashes to 0, and a present one to its value's hash.
        return ObjectUtils.hashCodeOf(value);
    }
    
    @Override
    public String toString() {
        // Uses the value's toString, e.g. "Optional[42]".
        return (value != null) ? String.format("Optional[%s]", value) : "Optional.empty";
    }
}
