package unnamed;

/**
 * Name of the preferences file that ContactSynchronizer keeps its last sync times in, as
 * BackupAgent backs it up together with the database those times belong to.
 */
public final class SettingsPreferenceNames {
    public static final String PREFS_NAME = "SynchronizeContactHelper";

    private SettingsPreferenceNames() {
    }
}
