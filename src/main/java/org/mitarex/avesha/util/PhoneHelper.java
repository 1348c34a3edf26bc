/*
 * Returns one of three device identifiers: the telephony device id (IMEI type), the Android ID
 * from secure settings (DEVICE type), or a random UUID saved in the app's files directory
 * (INSTANCE type). On SDK levels before Gingerbread, DEVICE uses the system serial property
 * instead of the Android ID. isEmulator is a heuristic check of Build fields. The installation id
 * is cached in a static field after its first load, behind a synchronized method.
 */
package org.mitarex.avesha.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.UUID;

public final class PhoneHelper {

    private PhoneHelper() {
    }

    public enum DeviceIdType {
        IMEI, DEVICE, INSTANCE
    }

    @SuppressLint("HardwareIds")
    @Nullable
    private static String readImei(Context context) {

        // Returns null without READ_PHONE_STATE instead of letting the telephony call fail.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager != null
                    ? telephonyManager.getDeviceId()
                    : null;
        }

        return null;
    }

    /**
     * IMEI may return null, and DEVICE never returns null or empty. INSTANCE throws a
     * RuntimeException if the file cannot be created or read. A null 'what' throws a
     * NullPointerException from the switch.
     */
    public static String getDeviceId(Context context, DeviceIdType what) {
        switch (what) {
            case IMEI:
                return readImei(context);

            case DEVICE:
                return getAndroidId(context);

            case INSTANCE:
                return PhoneHelper.InstallationId.getInstallationId(context);

            // Reached only if a constant is added to DeviceIdType without a matching case.
            default:
                throw new IllegalArgumentException("Unknown device type");
        }
    }

    public static boolean isEmulator() {
        // Returns true if any single Build field matches one of these patterns.
        return Build.FINGERPRINT.startsWith("generic")
                || "generic".equalsIgnoreCase(Build.BRAND)
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK")
                || Build.PRODUCT.equals("sdk");
    }

    @SuppressLint("HardwareIds")
    private static String getSerialNumber() {
        try {
            // android.os.SystemProperties is not public API, so it is reached through reflection.
            // Any failure along the way yields null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getMethod("get", String.class);

            // get is static, so the receiver passed to invoke is ignored.
            return (String) getMethod.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
            return null;
        }
    }

    @SuppressLint({"HardwareIds", "ObsoleteSdkInt"})
    private static String getAndroidId(Context context)
    {
        String deviceId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            deviceId = getSerialNumber();
        else
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // When no id is available, the fixed string "emulator" is returned, so every such device
        // reports the same value.
        if (TextUtils.isEmpty(deviceId))
            deviceId = "emulator";

        return deviceId;
    }

    final static class InstallationId {
        private static String installationId;

        private InstallationId() {}

        static String getInstallationId(Context context) {
            return loadOrCreateInstallationId(context);
        }

        private static String readFile(File f) throws IOException {
            final RandomAccessFile file = new RandomAccessFile(f, "r");
            // Reads the whole file into memory. The text is decoded with the platform default
            // charset, which matches getBytes() in writeNewInstallationId.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            file.close();

            return new String(bytes);
        }

        private static synchronized String loadOrCreateInstallationId(Context context) {
            // The first call creates or reads the file; later calls return the cached string
            // without touching disk. synchronized ensures concurrent first calls create the file
            // only once.
            if (installationId == null) {
                File installation = new File(context.getFilesDir(), "INSTALLATION");
                try {
                    // The file is written only when absent, so the same id is returned across
                    // launches for as long as the file exists.
                    if (!installation.exists())
                        writeNewInstallationId(installation);
                    installationId = readFile(installation);
                } catch (Exception e) {
                    // Any I/O failure, whether during creation or reading, becomes an unchecked
                    // exception, and installationId stays null so the next call tries again.
                    throw new RuntimeException(e);
                }
            }
            return installationId;
        }

        private static void writeNewInstallationId(File installation) throws IOException {
            FileOutputStream out = new FileOutputStream(installation);
            // The UUID string is 36 characters in the 8-4-4-4-12 hex-digit form with hyphens.
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
            out.close();
        }
    }

}
