/*
 * Parses a JSON string with an "app_id" string and an "ad_units" array into the app id and a list
 * of JsonAdUnitConfig objects, on the first call of either getter. A parse failure is logged,
 * reported to analytics, and schedules App.killApp on a single-thread scheduler.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;

class AdUnitConfigLoader implements AdUnitConfigProvider {
    private final Context context;
    private final String jsonConfig;

    private String appId = "";
    private List<AdUnitConfig> adUnits = new ArrayList<>();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    AdUnitConfigLoader(Context context, @NonNull String jsonConfig) {
        this.context = context;
        this.jsonConfig = jsonConfig;
    }

    /**
     * appId is set before the array is read, so when only "ad_units" is missing or malformed,
     * appId keeps its new value and the previous list is not cleared.
     */
    private void parseConfig() {
        try {
            final JSONObject jsonObject = new JSONObject(jsonConfig);
            appId = jsonObject.getString("app_id");
            final JSONArray jsonArray = jsonObject.getJSONArray("ad_units");

            adUnits.clear();
            for (int i = 0; i < jsonArray.length(); ++i) {
                adUnits.add(new JsonAdUnitConfig(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogUtils.logError(e);

            App.from(context).getAnalyticsLogger().logEventWithParam(AnalyticEvent.TerminateApp, "ERROR_DECODE_AD_IDS");

            // Terminate the app after a random delay of up to ten seconds.
            scheduler.schedule(() -> App.killApp(context), new Random().nextInt(10), TimeUnit.SECONDS);
        }
    }

    @Override
    @NonNull
    public List<AdUnitConfig> getAdUnits() {
        // An empty list triggers a parse, so a config whose "ad_units" array is empty is parsed
        // again on every call.
        if (adUnits.isEmpty()) {
            parseConfig();
        }

        return adUnits;
    }

    @NonNull
    public String getAppId() {
        // The same lazy rule applies: an empty app_id value causes a new parse on each call, and
        // each failing parse schedules another termination.
        if (TextUtils.isEmpty(appId)) {
            parseConfig();
        }

        return appId;
    }
}
