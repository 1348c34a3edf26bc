package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.mitarex.avesha.videocallid.R;

/**
 * Usage access, to tell when the phone's own call screen comes to the front.
 */
final class CallScreenStep extends PermissionStep {

    private CallScreenStep() {
        super("call_screen", R.id.wizard_page_call_screen);
    }

    static CallScreenStep newInstance() {
        return new CallScreenStep();
    }

    @Override
    boolean isGranted(Context context) {
        return PermissionHelper.hasSpecialAccess(context);
    }

    @Override
    void request(WizardContainer container) {
        container.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUEST_CODE);
    }
}
