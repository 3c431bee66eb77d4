/*
 * BaseActivity subclass that only inflates the activity_basebottomsheet layout and has no
 * presenter, so the presenter step in BaseActivity.onDestroy is skipped.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import android.os.Bundle;

import com.ralmerix.unity.mobile.android.R;

public class BaseBottomSheetActivity extends BaseActivity {

    // <editor-fold desc="Activity Life Cycle Overridden Methods">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so BaseActivity's setup runs before the layout exists.
        setContentView(R.layout.activity_basebottomsheet);
    }
    // </editor-fold>


    @Override
    protected BasePresenter getPresenter() {
        // Returning null makes BaseActivity.onDestroy skip the presenter teardown.
        return null;
    }
}
