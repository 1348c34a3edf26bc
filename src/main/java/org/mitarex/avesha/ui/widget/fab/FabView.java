package org.mitarex.avesha.ui.widget.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round floating action button; its look comes from the layout (background and icon).
 */
public class FabView extends ImageButton {

    public FabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the button, or hides it for good where the screen offers no action.
     */
    public void setForceShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
