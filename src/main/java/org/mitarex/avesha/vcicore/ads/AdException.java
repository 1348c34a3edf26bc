/*
 * An ad failure exception that can carry an AdErrorCode; the message-only constructor leaves the
 * code empty, and the two-argument one sets it after delegating.
 */
package org.mitarex.avesha.vcicore.ads;

import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.VCIException;

import unnamed.Optional;

public class AdException extends VCIException {

    /**
     * Starts empty, so the message-only constructor yields an empty Optional.
     */
    private Optional<AdErrorCode> mAdErrorCode = Optional.empty();

    public AdException(@NonNull String detailMessage) {
        super(detailMessage);
    }

    public AdException(@NonNull String detailMessage, @NonNull AdErrorCode errorCode) {
        this(detailMessage);
        mAdErrorCode = Optional.of(errorCode);
    }

    public Optional<AdErrorCode> getAdErrorCode() {
        return mAdErrorCode;
    }
}
