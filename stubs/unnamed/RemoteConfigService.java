package unnamed;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (not served). The remote switch server is not rebuilt: a
 * fetch reaches no server and brings no values, so every key reads its default, from the defaults
 * XML the app hands to setDefaults (entries of key and value under defaultsMap). A key without a
 * default reads as false, 0 or "".
 */
public final class RemoteConfigService {
    private static RemoteConfigService instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Info info = new Info();

    private RemoteConfigService() {
    }

    public static synchronized RemoteConfigService getInstance() {
        if (instance == null)
            instance = new RemoteConfigService();
        return instance;
    }

    public Info getInfo() {
        return info;
    }

    public void setConfigSettings(ConfigSettings configSettings) {
        info.configSettings = configSettings;
    }

    public void setDefaults(int xmlResId) {
        final XmlResourceParser parser = AppServices.getContext().getResources().getXml(xmlResId);
        try {
            String key = null, value = null, text = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    text = "";
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("key".equals(parser.getName()))
                        key = text.trim();
                    else if ("value".equals(parser.getName()))
                        value = text;
                    else if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                        key = value = null;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** No server to ask: the fetch succeeds with nothing new. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Task.succeeded(null);
    }

    /** Nothing was fetched, so the defaults stay active. */
    public void activate() {
    }

    public String getString(String key) {
        final String value = defaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        switch (getString(key).trim().toLowerCase(Locale.US)) {
            case "true":
            case "1":
            case "yes":
            case "on":
                return true;
            default:
                return false;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static final class Info {
        private ConfigSettings configSettings = new ConfigSettings.Builder().build();

        public ConfigSettings getConfigSettings() {
            return configSettings;
        }
    }
}
