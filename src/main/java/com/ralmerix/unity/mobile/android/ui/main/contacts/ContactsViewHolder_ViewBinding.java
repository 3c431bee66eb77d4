/*
 * Connects a ContactsViewHolder's eight view fields to the views with matching ids under an
 * inflated item layout, and later clears them. The constructor looks up each id under the source
 * view and casts it to the field's type. Utils.findRequiredViewAsType fails if a view is missing
 * or has another type, so the layout must contain all eight ids. unbind may be called only once,
 * because the first call clears target and a second call throws.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class ContactsViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields were filled; unbind nulls the same holder's fields, and a null value
     * here marks the binding as already cleared.
     */
    private ContactsViewHolder target;

    @UiThread
    public ContactsViewHolder_ViewBinding(ContactsViewHolder target, View source) {
        // Kept before the lookups so that unbind can reach this holder later.
        this.target = target;

        target.typeIv = Utils.findRequiredViewAsType(source, R.id.typeIv, "field 'typeIv'", ImageView.class);
        target.callIv = Utils.findRequiredViewAsType(source, R.id.callIv, "field 'callIv'", ImageView.class);
        target.callLayout = Utils.findRequiredViewAsType(source, R.id.callLayout, "field 'callLayout'", RelativeLayout.class);
        target.onlineIv = Utils.findRequiredViewAsType(source, R.id.onlineIv, "field 'onlineIv'", ImageView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
        target.numberTv = Utils.findRequiredViewAsType(source, R.id.numberTv, "field 'numberTv'", TextView.class);
        target.statusTv = Utils.findRequiredViewAsType(source, R.id.statusTv, "field 'statusTv'", TextView.class);
        target.contactsLayout = Utils.findRequiredViewAsType(source, R.id.contactsLayout, "field 'contactsLayout'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactsViewHolder target = this.target;
        // A repeated unbind fails loudly here instead of quietly nulling the fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so that any later call takes the throwing path
        // above.
        this.target = null;

        target.typeIv = null;
        target.callIv = null;
        target.callLayout = null;
        target.onlineIv = null;
        target.nameTv = null;
        target.numberTv = null;
        target.statusTv = null;
        target.contactsLayout = null;
    }
}
