package org.mitarex.avesha.vcicore.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.sql.SQLException;

import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.InCallThemeSelectView;
import org.mitarex.avesha.videocallid.R;

import unnamed.InCallThemeSaver;
import unnamed.LogUtils;
import unnamed.VOptionsDao;

/**
 * Lets the user swipe through the in-call themes and writes the chosen one into the default
 * options; closes once it is saved.
 */
public class InCallThemeWizardActivity extends DBActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, InCallThemeWizardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incall_theme_wizard);
        final InCallThemeSelectView selectView = findViewById(R.id.theme_select);
        findViewById(R.id.btn_apply_theme).setOnClickListener(v -> saveTheme(selectView.getSelectedTheme()));
    }

    private void saveTheme(InCallTheme theme) {
        VOptionsDao dao;
        try {
            dao = getHelper().getDao(VOptions.class);
        } catch (SQLException e) {
            LogUtils.logError(e);
            Toast.makeText(this, R.string.msg_incall_theme_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        InCallThemeSaver.saveAsync(dao, theme, success -> runOnUiThread(() -> {
            Toast.makeText(this, success ? R.string.msg_incall_theme_saved : R.string.msg_incall_theme_not_saved,
                    Toast.LENGTH_SHORT).show();
            if (success) {
                finish();
            }
        }));
    }
}
