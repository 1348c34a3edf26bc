/*
 * Unchecked exception whose only state is the detail message.
 */
package org.mitarex.avesha.vcicore.di.base;

public class NotInitializedComponentException extends RuntimeException {

    public NotInitializedComponentException(String detailMessage) {
        super(detailMessage);
    }

}
