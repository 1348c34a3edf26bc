package unnamed;

import android.content.Context;

import org.mitarex.avesha.videocallid.R;

/**
 * Drawing over other apps, for the caller's video over the phone's call screen.
 */
final class OverlayStep extends PermissionStep {

    private OverlayStep() {
        super("overlay", R.id.wizard_page_overlay);
    }

    static OverlayStep newInstance() {
        return new OverlayStep();
    }

    @Override
    boolean isGranted(Context context) {
        return PermissionHelper.canDrawOverlays(context);
    }

    @Override
    void request(WizardContainer container) {
        container.startActivityForResult(SettingsIntents.createOverlayPermissionIntent(getContext()), REQUEST_CODE);
    }
}
