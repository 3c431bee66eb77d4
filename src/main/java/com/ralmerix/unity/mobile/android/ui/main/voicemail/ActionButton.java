/*
 * Paints one swipe action area onto a Canvas, showing a centered text label when no image resource
 * is given and a centered icon otherwise. It then turns a touch inside that area into a listener
 * callback that carries a row position. onDraw must run first, since it records the drawn
 * rectangle and position; until then contains and onClick return false.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ActionButton {

    private final Context context;
    private final String text;
    private final int textSize;
    private final int imageResId;
    private final int color;
    private final VoiceMailSwipeActionClickListener listener;
    /**
     * Holds the rectangle from the last onDraw call, which is the only area that counts as a hit.
     */
    private RectF clickRegion;
    private int pos;

    public ActionButton(Context context, String text, int textSize, int imageResId, int color,
                        VoiceMailSwipeActionClickListener listener) {
        this.context = context;
        this.text = text;
        this.textSize = textSize;
        this.imageResId = imageResId;
        this.color = color;
        this.listener = listener;
    }

    public boolean contains(float x, float y) {
        return clickRegion != null && clickRegion.contains(x, y);
    }

    public boolean onClick(float x, float y) {
        if (contains(x, y)) {
            // The position comes from the last onDraw, not from the touch coordinates.
            listener.onClick(pos);
            return true;
        }
        return false;
    }

    public void onDraw(Canvas canvas, RectF rect, int pos) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawRect(rect, paint);

        // A resource id of 0 selects text mode, so text must be non-null in that case.
        if (imageResId == 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // getTextBounds measures relative to the baseline origin, so bounds.left and
            // bounds.bottom are subtracted to center the ink itself; for a rect from 0 to 200 and
            // bounds width 60 with left 2, x is 0 + 100 - 30 - 2 = 68.
            float x = rect.left + rect.width() / 2f - bounds.width() / 2f - bounds.left;
            float y = rect.top + rect.height() / 2f + bounds.height() / 2f - bounds.bottom;
            canvas.drawText(text, x, y, paint);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, imageResId);
            if (drawable != null) {
                // The icon is a square no bigger than half the rect's shorter side or the
                // drawable's larger intrinsic side; for a 200x120 rect, a 48x48 icon stays 48 and
                // a 96x96 icon shrinks to 60.
                int size = (int) Math.min(Math.min(rect.width(), rect.height()) / 2f,
                        Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                int left = (int) (rect.centerX() - size / 2f);
                int top = (int) (rect.centerY() - size / 2f);
                drawable.setBounds(left, top, left + size, top + size);
                drawable.draw(canvas);
            }
        }

        // The same RectF object is kept rather than copied, and each new draw replaces the hit
        // area and position.
        this.clickRegion = rect;
        this.pos = pos;
    }
}
