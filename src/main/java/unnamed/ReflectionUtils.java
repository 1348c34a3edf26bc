/*
 * Looks up a field or method by name on an object's runtime class, makes it accessible, and reads
 * or invokes it, logging every failure and returning null instead of throwing.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Reads fields and invokes methods by name, logging any failure.
 */
public final class ReflectionUtils {
    private static final HashMap<String, Integer> cache = new HashMap<String, Integer>();
    
    
    private ReflectionUtils() { }
    
    private static void logError(Exception e) {
        LogUtils.logError(e);
    }
    
    private static Field findField(Object thisObject, String name) {
        return findFieldInClass(thisObject.getClass().getName(), name);
    }
    
    private static Method findMethod(Object thisObject, String name, Class... parameterTypes) {
        return findMethodInClass(thisObject.getClass().getName(), name, parameterTypes);
    }
    
    /**
     * getDeclaredField searches only the named class, not its superclasses, so a field inherited
     * from a parent is reported as missing and null is returned.
     */
    private static Field findFieldInClass(String className, String fieldName) {
        Field field = null;
        
        try {
            final Class<?> cls = Class.forName(className);
            field = cls.getDeclaredField(fieldName);
            // setAccessible lets private and protected members be read or called.
            field.setAccessible(true);
        } catch (ClassNotFoundException e) {
            logError(e);
        } catch (NoSuchFieldException e) {
            logError(e);
        }
        
        return field;
    }
    
    /**
     * As with fields, only methods declared directly on that class are found.
     */
    private static Method findMethodInClass(String className, String methodName, Class... parameterTypes) {
        Method method = null;
        
        try {
            final Class<?> cls = Class.forName(className);
            method = cls.getDeclaredMethod(methodName, parameterTypes);
            if (method != null) {
                method.setAccessible(true);
            }
        } catch (ClassNotFoundException e) {
            logError(e);
        } catch (NoSuchMethodException e) {
            logError(e);
        }
        
        return method;
    }
    
    /**
     * parameterTypes must match the declared signature exactly. A null result means a lookup or
     * invocation failure, a void method, or a method that returned null; exceptions thrown by the
     * target arrive wrapped in InvocationTargetException and are only logged.
     */
    public static Object invokeMethod(Object thisObject, String methodName, Class[] parameterTypes, Object... args) {
        final Method methodObj = findMethod(thisObject, methodName, parameterTypes);
        Object result = null;
        
        if (methodObj != null) {
            try {
                result = methodObj.invoke(thisObject, args);
            } catch (IllegalArgumentException e) {
                logError(e);
            } catch (IllegalAccessException e) {
                logError(e);
            } catch (InvocationTargetException e) {
                logError(e);
            }
        }
        
        return result;
    }
    
    public static Object getFieldValue(Object thisObject, String fieldName) {
        final Field fieldObj = findField(thisObject, fieldName);
        Object result = null;
        
        if (fieldObj != null) {
            try {
                // Primitive field values come back boxed, for example an int field as an Integer.
                result = fieldObj.get(thisObject);
            } catch (IllegalArgumentException e) {
                logError(e);
            } catch (IllegalAccessException e) {
                logError(e);
            }
        }
        
        return result;
    }
}
