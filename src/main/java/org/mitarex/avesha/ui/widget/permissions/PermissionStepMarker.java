/*
 * A LinearLayout that, when inflated from XML, adds one TextView per step using a step count and a
 * selected index read from attributes. Every marker is themed through a ContextThemeWrapper, and
 * the selected one uses a separate style. A view created without attributes gets no markers.
 */
package org.mitarex.avesha.ui.widget.permissions;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.mitarex.avesha.videocallid.R;

public class PermissionStepMarker extends LinearLayout {

    public PermissionStepMarker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public PermissionStepMarker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        // Without attributes there is nothing to count, so no markers are added.
        if (attrs == null)
            return;

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PermissionStepMarker);
        // Index 0 is the step count (default 0, meaning no markers). Index 1 is the selected index
        // (default 0, meaning the first marker).
        final int stepCount =
                ta.getInteger(0, 0);
        final int selectedId =
                ta.getInteger(1, 0);

        // One LayoutParams instance is shared by all markers, with equal margins on all four
        // sides.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int innerMargins = context.getResources().getDimensionPixelSize(R.dimen.wizard_perm_step_marker_margin);
        lp.setMargins(innerMargins, innerMargins, innerMargins, innerMargins);

        for (int i = 0; i < stepCount; ++i) {
            int style = R.style.PermStepMarker;
            // Only an exact match is selected. With stepCount 3 and selectedId 1, the second
            // marker gets the selected style; a selectedId of 3 or more selects none.
            if (i == selectedId)
                style = R.style.PermStepMarker_Selected;

            // The style is applied as a theme on a wrapper context, so the TextView picks up that
            // style's attributes.
            TextView tv = new TextView(new ContextThemeWrapper(context, style));
            tv.setText(String.format(Locale.getDefault(), "", (i + 1)));
            tv.setLayoutParams(lp);
            addView(tv);
        }

        ta.recycle();
    }

}
