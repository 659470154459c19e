package app.res;

/** Theme attributes read by the app's views. */
public final class Attrs {
    /** Theme boolean: whether a text appearance's line height is applied. */
    public static final int STYLED_LINE_ENABLED = com.google.android.material.R.attr.textAppearanceLineHeightEnabled;

    private Attrs() {}
}
