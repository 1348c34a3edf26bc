/*
 * Loads Roboto typefaces from the app's assets and applies them to text views. applyFont picks a
 * Font from a styled attribute or a default index, builds the asset path, and caches each loaded
 * Typeface by name so later calls reuse it. It then passes the face to applyTypeface.
 */
package org.mitarex.avesha.vcicore.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class FontManager {

    private final String fontDir;

    /**
     * Keyed by the Font name, so each face is read from assets at most once per FontManager
     * instance.
     */
    private final Map<String, Typeface> typefaceCache = new HashMap<>();

    public FontManager(String fontDir) {
        this.fontDir = fontDir;
    }

    public FontManager() {
        this(null);
    }

    /**
     * Walks the view tree depth-first: ViewGroups are only recursed into, only TextView leaves get
     * the typeface, and other views are skipped.
     */
    private void applyTypeface(Typeface typeface, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = ((ViewGroup) view);

            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(typeface, group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public final void applyFont(TextView view, AttributeSet attrs, int[] attrsIds, int defFont) {
        // The default goes through fromInt first, so an unknown defFont throws even when the
        // attribute would have overridden it.
        Font font = Font.fromInt(defFont);

        if (attrs != null) {
            TypedArray attributes = view.getContext().obtainStyledAttributes(attrs, attrsIds);

            try {
                for (int i = 0; i < attributes.getIndexCount(); i++) {
                    // Only the first id in attrsIds is read as the font index; if it is absent,
                    // defFont stays.
                    if (attributes.getIndex(i) == 0) {
                        font = Font.fromInt(attributes.getInt(i, 0));
                    }
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if fromInt throws on a
                // bad attribute value.
                attributes.recycle();
            }
        }

        String fontName = font.mName;
        Context c = view.getContext();
        Typeface typeface = typefaceCache.get(fontName);

        if (typeface == null) {
            // With fontDir "fonts" and Medium this gives "fonts/Roboto-Medium.ttf"; a null or
            // empty fontDir leaves "Roboto-Medium.ttf" at the assets root.
            String fontFileName = fontName + ".ttf";

            if (!TextUtils.isEmpty(fontDir)) {
                fontFileName = fontDir + File.separator + fontFileName;
            }

            typeface = Typeface.createFromAsset(c.getAssets(), fontFileName);

            if (typeface == null) {
                throw new NoSuchElementException("Font " + fontFileName + " could not be found");
            }

            typefaceCache.put(fontName, typeface);
        }

        applyTypeface(typeface, view);
    }

    public enum Font {

        Regular(0, "Roboto-Regular"),
        Medium(1, "Roboto-Medium"),
        Thin(2, "Roboto-Thin"),
        Light(3, "Roboto-Light");

        private final int mIndex;
        private final String mName;

        Font(int index, String name) {
            mIndex = index;
            mName = name;
        }

        /**
         * Linear search by mIndex; any value outside 0 to 3, such as 4, throws
         * IllegalArgumentException.
         */
        public static Font fromInt(int index) {
            for (Font font : values()) {
                if (font.mIndex == index)
                    return font;
            }

            throw new IllegalArgumentException("Wrong font index: " + index);
        }
    }
}
