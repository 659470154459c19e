package app.util;

import android.content.Context;
import android.content.res.TypedArray;

import com.google.android.material.resources.MaterialResources;

/** Reads of styled attributes. */
public final class ResourceUtils {
    private ResourceUtils() {}

    /** The dimension at index in pixels, or defaultValue when it is not set. */
    public static int getIntOrDefault(Context context, TypedArray typedArray, int index, int defaultValue) {
        return MaterialResources.getDimensionPixelSize(context, typedArray, index, defaultValue);
    }
}
