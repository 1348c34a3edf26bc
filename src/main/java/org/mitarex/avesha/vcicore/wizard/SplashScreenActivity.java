/*
 * Opens the starter screen and closes itself at once from onCreate, without setting a layout.
 */
package org.mitarex.avesha.vcicore.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.mitarex.avesha.vcicore.base.BaseActivity;

public class SplashScreenActivity extends BaseActivity {

    private void launchAndFinish() {
        getNavigator().openStarter();
        finish();
        // Zero animations make the splash vanish with no exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchAndFinish();
    }
}
