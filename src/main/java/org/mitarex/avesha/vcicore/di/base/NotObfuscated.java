/*
 * Marker annotation with no members; default retention keeps it out of runtime reflection.
 */
package org.mitarex.avesha.vcicore.di.base;

public @interface NotObfuscated {
}
