/*
 * Supplies an encrypted device identifier as the TokenSource name. The first getName call resolves
 * an id, encrypts it with the injected UrlSafeCipher and caches the result; later calls return the
 * cached value.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import javax.inject.Provider;

import org.mitarex.avesha.util.PhoneHelper;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

public final class DeviceTokenProvider implements TokenSource {
    private final Context context;
    private final Provider<UrlSafeCipher> cipherProvider;
    private String cachedToken;

    DeviceTokenProvider(Context context, Provider<UrlSafeCipher> cipher) {
        this.context = context;
        this.cipherProvider = cipher;
    }

    @Override
    @Nullable
    public String getName() {
        // A null result is not cached, so a later call tries the lookup and encryption again.
        if (cachedToken == null) {
            cachedToken = encryptDeviceId(context, cipherProvider.get());
        }
        return cachedToken;
    }

    @NonNull
    private static String resolveDeviceId(Context context) {
        // Tries the IMEI first, then the device id, then the instance id, and keeps the first
        // non-empty value. The result is empty if all three are.
        String deviceId = PhoneHelper.getDeviceId(context, PhoneHelper.DeviceIdType.IMEI);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PhoneHelper.getDeviceId(context, PhoneHelper.DeviceIdType.DEVICE);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PhoneHelper.getDeviceId(context, PhoneHelper.DeviceIdType.INSTANCE);
        }
        return deviceId;
    }


    @Nullable
    private static String encryptDeviceId(Context context, UrlSafeCipher cipher) {
        String deviceId = resolveDeviceId(context);
        try {
            // encryptUrlSafe returns null when the cipher failed to set up. A crypto error is
            // logged and also gives null.
            return cipher.encryptUrlSafe(deviceId);
        } catch (BaseCryptoException e) {
            LogUtils.logError(e);
            return null;
        }
    }
}
