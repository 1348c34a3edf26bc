/*
 * Holds a component instance together with a lookup of its type's public single-parameter methods,
 * keyed by parameter type. The lookup is built once per class and shared through a static cache.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentProvider<T> {

    /**
     * Keyed by class; each value maps a parameter type to a method that takes only that type.
     */
    private static final ConcurrentHashMap<Class<?>, HashMap<Class<?>, Method>> METHOD_CACHE = new ConcurrentHashMap<>();

    private final HashMap<Class<?>, Method> methodMap;
    private final Class<T> type;
    private final T instance;


    public ComponentProvider(Class<T> type, T instance) {
        this.type = type;
        this.instance = instance;
        this.methodMap = findMethods(type);
    }

    private static HashMap<Class<?>, Method> findMethods(Class clazz) {
        HashMap<Class<?>, Method> cachedValue = METHOD_CACHE.get(clazz);

        // Double-checked: the unlocked read is the fast path, and the second read under the lock
        // stops two threads from both building the map for one class.
        if (cachedValue == null) {
            synchronized (METHOD_CACHE) {
                cachedValue = METHOD_CACHE.get(clazz);
                if (cachedValue == null) {
                    cachedValue = new HashMap<>();

                    for (Method m : clazz.getMethods()) {
                        Class<?>[] parameterTypes = m.getParameterTypes();

                        if (parameterTypes.length == 1) {
                            // If two methods take the same parameter type, the one getMethods
                            // lists later wins, and getMethods returns methods in no specified
                            // order.
                            cachedValue.put(parameterTypes[0], m);
                        }

                    }
                    METHOD_CACHE.put(clazz, cachedValue);
                }
            }
        }
        return cachedValue;
    }

    public T getInstance() {
        return instance;
    }
}
