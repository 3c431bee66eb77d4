/*
 * Marks a snack message as reporting either success or failure.
 */
package com.ralmerix.unity.mobile.android.utils;

public enum SnackType {
    SNACKTYPE_SUCCESS,
    SNACKTYPE_FAILED
}
