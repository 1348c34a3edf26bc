/*
 * Resolves a color state list from a theme attribute, with a variant that throws when nothing
 * resolves.
 */
package org.mitarex.avesha.ui.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    @Nullable
    public static ColorStateList getColorStateList(@NonNull Context context, int attrResId) {
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray =
                context.obtainStyledAttributes(typedValue.data, new int[] {attrResId});
        try {
            // Index 0 matches the single requested attribute; the result is null when the
            // attribute holds no color.
            return typedArray.getColorStateList(0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading throws.
            typedArray.recycle();
        }
    }


    @NonNull
    public static ColorStateList getColorStateListOrThrow(@NonNull Context context, int attrResId) {
        // Throws a RuntimeException through Precondition instead of returning null.
        return Precondition.checkNotNull(getColorStateList(context, attrResId));
    }
}
