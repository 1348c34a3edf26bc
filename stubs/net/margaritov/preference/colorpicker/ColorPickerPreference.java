package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Stand-in for the ColorPickerPreference library (net.margaritov, not served). A preference holding
 * one ARGB colour: a click offers a fixed palette, and onColorChanged reports the colour to the
 * change listener, stores it and shows it as the summary.
 */
public class ColorPickerPreference extends Preference {

    private static final String[] NAMES = {"Black", "White", "Gray", "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onColorChanged(COLORS[which]);
                    }
                })
                .show();
    }

    public void onColorChanged(int color) {
        if (callChangeListener(color)) {
            persistInt(color);
            setSummary(String.format(Locale.US, "#%08X", color));
        }
    }
}
