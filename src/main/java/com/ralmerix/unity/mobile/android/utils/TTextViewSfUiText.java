/*
 * Text view that replaces its typeface with the SF-UI-Text semibold font from FontCache as soon as
 * it is constructed. The code-only constructor applies the font directly. The XML constructors
 * read android:textStyle from the attribute set and pass it to selectTypeface, which at present
 * maps every style to the same semibold file.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TTextViewSfUiText extends AppCompatTextView {

    /**
     * Namespace URI needed to read android: attributes such as textStyle straight from a raw
     * AttributeSet.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public TTextViewSfUiText(final Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TTextViewSfUiText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public TTextViewSfUiText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(final Context context) {
        final Typeface customFont = FontCache.getTypeface("SF-UI-Text-Semibold.ttf", context);
        setTypeface(customFont);                 // Setup of custom text font
    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {
        // A missing textStyle yields Typeface.NORMAL (0); bold gives 1 and hits the BOLD case,
        // while combined flags such as bold|italic give 3 and fall to the default.
        final int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);
    }

    private Typeface selectTypeface(final Context context, final int textStyle) {
        /*
         * information about the TextView textStyle:
         * http://developer.android.com/reference/android/R.styleable.html#TextView_textStyle
         */
        switch (textStyle) {
            case Typeface.BOLD: // bold
                return FontCache.getTypeface("SF-UI-Text-Semibold.ttf", context);
            default:
                return FontCache.getTypeface("SF-UI-Text-Semibold.ttf", context);
        }
    }
}
