/*
 * Draws a filled oval in one colour with text centred on it. The Builder collects text colour,
 * bold and upper-case options, and buildRound adds the text, fill colour and oval shape, which the
 * constructor copies once. draw paints the shape, then sizes the text to half the smaller side of
 * the bounds and centres it both horizontally and vertically.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Locale;

// A letter avatar: text centred on a filled circle.
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;

    private TextDrawable(Builder builder) {
        super(builder.shape);
        getPaint().setColor(builder.color);
        // Upper-cases with the default locale only when toUpperCase was requested and the text is
        // non-null.
        text = builder.toUpperCase && builder.text != null
                ? builder.text.toUpperCase(Locale.getDefault()) : builder.text;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                builder.bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // For example, bounds of 80 by 60 give a text size of 30.
        textPaint.setTextSize(Math.min(width, height) / 2f);
        // Saving, then translating to the bounds' corner, lets the text be placed relative to the
        // bounds; restoreToCount undoes the translation.
        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Ascent is negative and descent positive, so subtracting their mean from the mid-height
        // centres the glyphs: height 60, ascent -28 and descent 8 give 30 - (-10) = 40.
        float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, width / 2f, baseline, textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        // The text paint gets the same alpha so the text fades together with the shape.
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    public static class Builder {
        private String text;
        private int color;
        private int textColor;
        private boolean bold;
        private boolean toUpperCase;
        private OvalShape shape;

        private Builder() {
        }

        /**
         * beginConfig and endConfig only return the builder, to group options in a fluent chain.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * The builder keeps every option it was given, so building again from the same builder
         * reuses the earlier settings.
         */
        public TextDrawable buildRound(String text, int color) {
            this.text = text;
            this.color = color;
            this.shape = new OvalShape();
            return new TextDrawable(this);
        }
    }
}
