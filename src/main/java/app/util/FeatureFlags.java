package app.util;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

/** Feature switches held as boolean theme attributes. */
public final class FeatureFlags {
    private FeatureFlags() {}

    /** The theme's boolean for attr, or defaultValue when the theme does not set it. */
    public static boolean getBoolean(Context context, int attr, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }
}
