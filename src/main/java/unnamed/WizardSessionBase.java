package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import org.mitarex.avesha.vcicore.base.BaseActivity;

/**
 * The host screen's lifecycle and results, as the permission wizard hands them on to its steps.
 */
public interface WizardSessionBase {
    void onCreate(@NonNull BaseActivity activity, @Nullable Bundle savedInstanceState);

    void onViewCreated(@NonNull View layout, @NonNull WizardContainer container);

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onSaveInstanceState(Bundle state);

    void onDestroy();
}
