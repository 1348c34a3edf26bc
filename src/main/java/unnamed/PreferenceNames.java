package unnamed;

/**
 * Name of the app's own key-value preferences file (the call-screen counters and times that
 * InCallPreferences keeps), as BackupAgent backs it up.
 */
public final class PreferenceNames {
    public static final String PREFS_NAME = "InCallPreferences";

    private PreferenceNames() {
    }
}
