package unnamed;

public final class ObjectUtils {
    private ObjectUtils() {
        // Throws even when invoked through reflection, so no instance can exist.
        throw new AssertionError("No java.util.Objects instances for you!");
    }
    
    public static int hashCodeOf(Object o) {
        // Null hashes to 0.
        return (o != null) ? o.hashCode() : 0;
    }
    
    public static boolean equal(Object obj1, Object obj2) {
        // Two nulls are equal; otherwise obj1.equals decides, so obj1's equals must handle obj2.
        return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
    }
    
    /**
     * Checks that the specified object reference is not null.
     * @param <T> The type of the reference
     * @param obj The object reference to check for nullity
     * @return obj if not null
     * @throws NullPointerException if obj is null
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        
        return obj;
    }
}
