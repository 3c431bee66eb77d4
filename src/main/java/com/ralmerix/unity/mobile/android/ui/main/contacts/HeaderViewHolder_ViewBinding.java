/*
 * Sets and clears HeaderViewHolder's single headerTv field, using the same find-then-clear pattern
 * as the other view bindings. The lookup fails if the source layout has no TextView with id
 * headerTv.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class HeaderViewHolder_ViewBinding implements Unbinder {
    private HeaderViewHolder target;

    @UiThread
    public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
        this.target = target;

        // The cast to TextView is checked, so a view of another type under this id fails here.
        target.headerTv = Utils.findRequiredViewAsType(source, R.id.headerTv, "field 'headerTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HeaderViewHolder target = this.target;
        // A second unbind throws, because target was already set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerTv = null;
    }
}
