/*
 * Fail-fast null check that returns its argument, so it can wrap an expression inline.
 */
package org.mitarex.avesha.ui.utils;

public final class Precondition {

    private Precondition() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new RuntimeException("Unexpected null object");
        }
        return reference;
    }
}
