package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the instance fields of a row into another object of the same class or a subclass, such
 * as a VContact into an SdbVContact.
 */
public final class FieldCopier {
    private FieldCopier() {
    }

    /**
     * Walks the class chain of from (VContact, then Row) and copies every non-static field that to
     * also has. The fields are private, so they are made accessible first.
     */
    public static void copy(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(to)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
