/*
 * Wraps one or more report files and a session id as a Crashlytics Java report, using the first
 * file as both its identifier and its main file.
 */
package unnamed;

import com.crashlytics.android.core.Report;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class CrashReport implements Report {

    private final File[] files;
    private final Map<String, String> customData;
    private final String sessionId;


    public CrashReport(String sessionId, File[] files) {
        this.files = files;
        // Custom data is a copy of the entries of dc.a taken at construction.
        this.customData = new HashMap<>(dc.a);
        this.sessionId = sessionId;
    }

    @Override
    public String a() {
        // Both the name and the main file come from files[0], so the array must hold at least one
        // entry.
        return this.files[0].getName();
    }

    @Override
    public String b() {
        return this.sessionId;
    }

    @Override
    public File c() {
        return this.files[0];
    }

    @Override
    public File[] d() {
        return this.files;
    }

    @Override
    public Map<String, String> e() {
        // Callers get a read-only view, so the internal map cannot be changed through it.
        return Collections.unmodifiableMap(this.customData);
    }

    @Override
    public void f() {
        // Logs each path before deleting that file; the boolean result of delete is not checked.
        for (File file : this.files) {
            bpx.g().a("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
            file.delete();
        }

    }

    @Override
    public Type g() {
        return Type.JAVA;
    }
}
