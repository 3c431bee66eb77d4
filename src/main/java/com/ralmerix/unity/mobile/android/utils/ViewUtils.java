/*
 * Shows snackbars and toasts from any thread through one shared instance. Both public methods
 * return silently when their view or context is null, and hand their work to runOnMain, which runs
 * it at once on the main thread or posts it to a Handler bound to the main looper.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class ViewUtils {

    /**
     * Background of a SNACKTYPE_SUCCESS snackbar; every other type gets COLOR_FAILED.
     */
    private static final int COLOR_SUCCESS = Color.parseColor("#4CAF50");
    private static final int COLOR_FAILED = Color.parseColor("#F44336");
    private static ViewUtils instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Material's SnackbarManager holds a snackbar waiting behind the shown one only weakly: kept here, so that a
    // garbage collection before its turn does not drop the message
    private Snackbar lastSnackbar;

    private ViewUtils() {
    }

    /**
     * Synchronized so that two threads calling first at the same time still create only one
     * instance.
     */
    public static synchronized ViewUtils getInstance() {
        if (instance == null) {
            instance = new ViewUtils();
        }
        return instance;
    }

    public void showSnackBar(String message, SnackType snackType, View view) {
        if (view == null) {
            return;
        }
        runOnMain(() -> {
            // The view is used only to find a parent to attach the snackbar to; the LENGTH_LONG
            // duration applies to every type.
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(
                    snackType == SnackType.SNACKTYPE_SUCCESS ? COLOR_SUCCESS : COLOR_FAILED);
            snackbar.show();
            lastSnackbar = snackbar;
        });
    }

    public void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        runOnMain(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    private void runOnMain(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread, so there the
        // work runs synchronously and in call order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
