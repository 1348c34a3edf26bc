/*
 * Holds static app-wide values: an Intent factory bound to one package, a fixed directory under
 * external storage, and the list of runtime permissions. The static initializer builds the
 * permission array once, when the class loads, and adds permissions only on platform levels that
 * define them.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppConfig {
    private AppConfig() {}
    public static Intent createPackageIntent(String action) {
        Intent intent = new Intent(action);
        // setPackage limits the intent so that it resolves only within that application package.
        intent.setPackage("org.mitarex.avesha.videocallid");
        return intent;
    }
    public static final String[] permissions;
    public static final String videoCallDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "videocallid";
    static {
        List<String> perms = new ArrayList<>(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A level above ICE_CREAM_SANDWICH_MR1 means API 16 or later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            perms.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        // The list is copied into a fixed array, so the public field has a final size per device.
        permissions = perms.toArray(new String[perms.size()]);
    }
}
