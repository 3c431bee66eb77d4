package com.ralmerix.unity.mobile.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

// Loads a font from the app's assets (assets/fonts/<name>) once and keeps it.
public class FontCache {

    private static final String TAG = FontCache.class.getSimpleName();
    private static final Map<String, Typeface> cache = new HashMap<>();

    private FontCache() {
    }

    public static synchronized Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                cache.put(fontName, typeface);
            } catch (Exception e) {
                // font not in the assets: the view keeps its default typeface
                AppLogger.d(TAG, "Could not load font " + fontName + ": " + e);
            }
        }
        return typeface;
    }
}
