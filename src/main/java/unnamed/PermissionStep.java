package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;

import org.mitarex.avesha.ui.widget.permissions.PermissionDescriptionView;
import org.mitarex.avesha.ui.widget.permissions.PermissionInfo;
import org.mitarex.avesha.videocallid.R;

/**
 * A wizard page asking for one kind of access, shown by the PermissionDescriptionView of the page
 * with the given id. Runtime permissions are asked for through the system dialog; a subclass for
 * other access opens a settings screen instead, as does the page once the system no longer asks
 * for a denied permission. Answers come back under request code 100, the code
 * PermissionHelper.handlePermissionResult takes. A page with a skip button can be
 * skipped, which is remembered as skip_permission_step_<name>.
 */
abstract class PermissionStep extends BaseInCallPage {
    static final int REQUEST_CODE = 100;

    private final String name;
    private final int pageId;
    private final String[] permissions;

    PermissionStep(String name, @IdRes int pageId, String... permissions) {
        this.name = name;
        this.pageId = pageId;
        this.permissions = permissions;
    }

    boolean isGranted(Context context) {
        return PermissionHelper.filterUngranted(context, permissions).length == 0;
    }

    void request(WizardContainer container) {
        container.requestPermissions(PermissionHelper.filterUngranted(getContext(), permissions), REQUEST_CODE);
    }

    @Override
    public boolean isCompleted(Context context) {
        return isGranted(context) || AppPreferences.isPermissionStepSkipped(name);
    }

    private PermissionDescriptionView getDescriptionView() {
        return getView().findViewById(R.id.permission_description);
    }

    @Override
    public void onViewCreated(@NonNull View layout, @NonNull WizardContainer container) {
        View page = layout.findViewById(pageId);
        super.onViewCreated(page, container);
        Context context = page.getContext();
        int[] descriptions = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            descriptions[i] = PermissionHelper.permissionDescription(permissions[i]);
        }
        getDescriptionView().build(new PermissionInfo.Builder(context).add(permissions, descriptions).create(),
                () -> request(getContainer()),
                () -> getContainer().startActivityForResult(
                        SettingsIntents.createAppDetailsIntent(getContext().getPackageName()), REQUEST_CODE));
        View skip = page.findViewById(R.id.btn_skip_step);
        if (skip != null) {
            skip.setOnClickListener(v -> {
                AppPreferences.setPermissionStepSkipped(name, true);
                getContainer().next(this);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && isGranted(getContext())) {
            getContainer().next(this);
        }
    }

    /**
     * A denial leaves the page as it is, to ask again; once the system no longer asks, the page
     * explains how to grant the permissions in the app's settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.handlePermissionResult(getActivity(), requestCode, permissions, grantResults,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        getContainer().next(PermissionStep.this);
                    }

                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onPermanentlyDenied() {
                        getDescriptionView().setRationaleMode(true);
                    }
                });
    }
}
