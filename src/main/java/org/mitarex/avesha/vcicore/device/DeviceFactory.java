/*
 * Contract for an asynchronous device request: requestDevice reports to its Callback either a
 * TokenStore on success or one of three ErrorType values.
 */
package org.mitarex.avesha.vcicore.device;

import android.support.annotation.NonNull;

import unnamed.TokenStore;

public interface DeviceFactory {

    interface Callback {

        void onSuccess(@NonNull TokenStore tokens);

        void onError(@NonNull ErrorType errorType);

    }

    enum ErrorType {

        SecurityError,

        ServerError,

        NetworkUnavailable

    }

    void requestDevice(@NonNull Callback callback);

}
