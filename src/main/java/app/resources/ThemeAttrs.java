package app.resources;

/** Theme attributes read by ThemeOverlay. */
public final class ThemeAttrs {
    /** The app's own theme attribute, read when android:theme is not set. */
    public static final int appTheme = androidx.appcompat.R.attr.theme;
    /** Style attribute naming the overlay that wraps a view's context. */
    public static final int themeOverlay = com.google.android.material.R.attr.materialThemeOverlay;

    private ThemeAttrs() {}
}
