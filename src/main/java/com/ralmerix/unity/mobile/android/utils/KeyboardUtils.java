/*
 * Static helpers that hide, show or toggle the on-screen keyboard through the system
 * InputMethodManager, each logging any exception instead of passing it to the caller.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtils {
  private static String TAG = "KeyboardUtils";
  private KeyboardUtils() {
    // This utility class is not publicly instantiable
  }

  public static void hideSoftInput(final Activity activity) {
    try {
      View focusedchild = activity.getCurrentFocus();
      // With nothing focused, a new View stands in so a window token can still be read; that view
      // is not attached to a window, so its token is null.
      if (focusedchild == null)
        focusedchild = new View(activity);
      InputMethodManager inputManager = (InputMethodManager) activity
              .getSystemService(Context.INPUT_METHOD_SERVICE);

      inputManager.hideSoftInputFromWindow(
              focusedchild.getWindowToken(),
              0);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in hideSoftInput:" + e);
    }

  }

  public static void showSoftInput(final EditText edit, final Context context) {
    try {
      // Focus is moved onto the field first because the input method is asked to show for this
      // specific view.
      edit.setFocusable(true);
      edit.setFocusableInTouchMode(true);
      edit.requestFocus();

      InputMethodManager mInputMethodManager = (InputMethodManager) context
              .getSystemService(Context.INPUT_METHOD_SERVICE);

      mInputMethodManager.showSoftInput(edit, 0);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in showSoftInput:" + e);
    }

  }

  public static void toggleSoftInput(Context mycontext) {
    try {
      InputMethodManager imm = (InputMethodManager) mycontext
              .getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_FORCED with toggle shows the keyboard when it is hidden and hides it when it is
      // shown, so the caller needs no knowledge of the current state.
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in toggleSoftInput:" + e);
    }

  }

}
