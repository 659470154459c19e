/*
 * Text view that takes its line height from its text appearance, following the Material text
 * attributes. During construction the context is passed through ThemeOverlay.wrap. The line height
 * comes from the text appearance only when the theme leaves the feature enabled and no line height
 * is given on the view or its style. setTextAppearance repeats the lookup for each new appearance.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

import app.ui2.ThemeOverlay;

public class StyledLineTextView extends AppCompatTextView {
    public StyledLineTextView(Context context, AttributeSet attrs) {
        // The two-argument constructor, used for inflation from XML, falls back to the platform
        // textViewStyle.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StyledLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Line height is applied after super, so getContext() in applyStyleAttributes returns the
        // wrapped context.
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyStyleAttributes(attrs, defStyleAttr, 0);
    }

    private void applyLineHeight(Resources.Theme theme, int appearanceResId) {
        TypedArray styledAttributes = theme.obtainStyledAttributes(appearanceResId, R.styleable.MaterialTextAppearance);
        // The platform android:lineHeight is tried before the app lineHeight attribute.
        int lineHeight = readFirstDimension(getContext(), styledAttributes, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        styledAttributes.recycle();
        // A negative result means neither attribute gave a size, so the current line height stays.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isFeatureEnabled(Context context) {
        // When the theme lacks the attribute the feature counts as enabled, since the default
        // passed is true.
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static int getTextAppearanceResId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        // -1 means no textAppearance was found in the attributes, default style attribute or
        // default style resource.
        int resourceId = styledAttributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        styledAttributes.recycle();
        return resourceId;
    }

    private void applyStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isFeatureEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            // A line height set directly on the view wins over the text appearance
            if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
                return;
            }

            int appearanceResId = getTextAppearanceResId(theme, attrs, defStyleAttr, defStyleRes);
            if (appearanceResId != -1) {
                applyLineHeight(theme, appearanceResId);
            }
        }
    }

    // Returns the first non-negative dimension found among the given attributes, or -1
    private static int readFirstDimension(Context context, TypedArray typedArray, int... attributeIndices) {
        int value = -1;
        // Stops at the first non-negative size; e.g. if the first attribute is absent (-1) and the
        // second resolves to 24px, it returns 24.
        for (int index = 0; index < attributeIndices.length && value < 0; index++) {
            value = MaterialResources.getDimensionPixelSize(context, typedArray, attributeIndices[index], -1);
        }
        return value;
    }

    private static boolean hasLineHeightAttribute(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray themeTypedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight = readFirstDimension(context, themeTypedArray, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        themeTypedArray.recycle();
        return lineHeight != -1;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (isFeatureEnabled(context)) {
            // This path skips the hasLineHeightAttribute check, so the new appearance's line
            // height is applied even when the view sets its own.
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
