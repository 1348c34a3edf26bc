/*
 * Failure categories that an AdException may optionally carry.
 */
package org.mitarex.avesha.vcicore.ads;

public enum AdErrorCode {
    InternalError, InvalidRequest, NetworkError, NoFill
}
