/*
 * Links a SimultaneousRingViewHolder's fields to the views in its row and clears them again on
 * unbind. The constructor finds each id as an optional view of the expected type, so a missing
 * view leaves the field null rather than failing.
 */
package com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class SimultaneousRingViewHolder_ViewBinding implements Unbinder {
    private SimultaneousRingViewHolder target;

    @UiThread
    public SimultaneousRingViewHolder_ViewBinding(
            SimultaneousRingViewHolder target, View source
    ) {
        this.target = target;

        // The string names the field for the error raised when the view found has the wrong type.
        target.phoneTv = Utils.findOptionalViewAsType(
                source, R.id.phoneTv, "field 'phoneTv'",
                TextView.class
        );
        target.deleteIv = Utils.findOptionalViewAsType(
                source, R.id.deleteIv, "field 'deleteIv'",
                ImageView.class
        );
    }

    @Override
    public void unbind() {
        SimultaneousRingViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so any later unbind call hits the check above and
        // throws.
        this.target = null;

        target.phoneTv = null;
        target.deleteIv = null;
    }
}
