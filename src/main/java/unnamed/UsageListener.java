package unnamed;

/**
 * Told by UsageAccessMonitor which app came to the foreground when a watched activity lost focus
 * to another package. className may be null when only the package is known.
 */
public interface UsageListener {
    void onForegroundChanged(String packageName, String className);
}
