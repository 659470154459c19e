/*
 * wrap is the entry point. It reads materialThemeOverlay through the view's attributes, default
 * style attribute and default style resource. A new ContextThemeWrapper is created only when that
 * attribute names an overlay the context does not already carry. The view's own theme attribute is
 * then applied over that overlay.
 */
package app.ui2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Wraps a context in the overlay named by the materialThemeOverlay style attribute, then layers any
 * per-view theme on top of it.
 */
public class ThemeOverlay {
    private static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] STYLE_ATTRS = {R.attr.materialThemeOverlay};

    private static int readThemeAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        // Indices follow THEME_ATTRS: 0 is android:theme and 1 is the library's theme attribute.
        int fromTheme = a.getResourceId(0, 0);
        int fromKey = a.getResourceId(1, 0);
        a.recycle();
        // android:theme takes precedence over theme when both are set; 0 means neither was
        // given.
        return fromTheme == 0 ? fromKey : fromTheme;
    }

    private static int readStyleAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int overlayId = a.getResourceId(0, 0);
        a.recycle();
        return overlayId;
    }

    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayId = readStyleAttr(context, attrs, defStyleAttr, defStyleRes);
        // Comparing the existing wrapper's theme id keeps repeated calls from stacking the same
        // overlay twice.
        boolean alreadyWrapped = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == overlayId;
        if (overlayId != 0 && !alreadyWrapped) {
            Context wrapped = new ContextThemeWrapper(context, overlayId);
            int themeId = readThemeAttr(context, attrs);
            if (themeId != 0) {
                // Passing force=true lets the per-view theme override values the overlay has
                // already set.
                wrapped.getTheme().applyStyle(themeId, true);
            }
            return wrapped;
        }
        return context;
    }
}
