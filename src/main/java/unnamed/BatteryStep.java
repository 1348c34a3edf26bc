package unnamed;

import android.content.Context;

import org.mitarex.avesha.videocallid.R;

/**
 * Leaving the app out of battery optimization, so it wakes for incoming calls.
 */
final class BatteryStep extends PermissionStep {

    private BatteryStep() {
        super("battery", R.id.wizard_page_battery);
    }

    static BatteryStep newInstance() {
        return new BatteryStep();
    }

    @Override
    boolean isGranted(Context context) {
        return PermissionHelper.isIgnoringBatteryOptimizations(context);
    }

    @Override
    void request(WizardContainer container) {
        container.startActivityForResult(SettingsIntents.createIgnoreBatteryOptimizationIntent(getContext()), REQUEST_CODE);
    }
}
