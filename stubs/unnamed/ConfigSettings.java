package unnamed;

/**
 * Stand-in for Firebase Remote Config's settings (not served): whether developer mode, which drops
 * the fetch cache, is on.
 */
public final class ConfigSettings {
    private final boolean developerModeEnabled;

    private ConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static final class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public ConfigSettings build() {
            return new ConfigSettings(developerModeEnabled);
        }
    }
}
