package app.res;

import com.google.android.material.R;

/** Attribute tables of StyledLineTextView, each sorted by id as obtainStyledAttributes needs. */
public final class LineStyleables {
    /** Read from a text appearance style: android:lineHeight, then lineHeight. */
    public static final int[] THEME_LINE_HEIGHT_STYLE = R.styleable.MaterialTextAppearance;
    public static final int LINE_HEIGHT_ATTRS_PRIMARY = R.styleable.MaterialTextAppearance_android_lineHeight;
    public static final int LINE_HEIGHT_ATTRS_FALLBACK = R.styleable.MaterialTextAppearance_lineHeight;

    /** Read from the view's attributes: its text appearance and a line height set on it. */
    public static final int[] TEXT_APPEARANCE_STYLE = R.styleable.MaterialTextView;
    public static final int TEXT_APPEARANCE_ID = R.styleable.MaterialTextView_android_textAppearance;
    public static final int LINE_HEIGHT_PRIMARY = R.styleable.MaterialTextView_android_lineHeight;
    public static final int LINE_HEIGHT_SECONDARY = R.styleable.MaterialTextView_lineHeight;

    private LineStyleables() {}
}
