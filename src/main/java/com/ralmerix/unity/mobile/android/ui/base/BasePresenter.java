/*
 * Declares the single teardown hook, onDestroy, that every presenter implements.
 */
package com.ralmerix.unity.mobile.android.ui.base;

public interface BasePresenter {
    /*
    on destroy
    */
    void onDestroy();
}
