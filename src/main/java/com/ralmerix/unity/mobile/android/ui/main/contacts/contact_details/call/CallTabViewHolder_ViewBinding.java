/*
 * Looks up each CallTabViewHolder field by id in the row view and clears the fields in unbind.
 * Every lookup is optional, so a row layout that contains only some of these ids binds without
 * error and leaves the other fields null. unbind must run only once per binding.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallTabViewHolder_ViewBinding implements Unbinder {
  private CallTabViewHolder target;

  public CallTabViewHolder_ViewBinding(CallTabViewHolder target, View source) {
    this.target = target;

    // A view found under the id but of another class still causes a failure instead of null.
    target.typeIv = Utils.findOptionalViewAsType(source, R.id.typeIv, "field 'typeIv'", ImageView.class);
    target.nameTv = Utils.findOptionalViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.numberTv = Utils.findOptionalViewAsType(source, R.id.numberTv, "field 'numberTv'", TextView.class);
    target.timeTv = Utils.findOptionalViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.callLogLayout = Utils.findOptionalViewAsType(source, R.id.callLogLayout, "field 'callLogLayout'", ConstraintLayout.class);
    target.dateTv = Utils.findOptionalViewAsType(source, R.id.dateTv, "field 'dateTv'", TextView.class);
    target.callIv = Utils.findOptionalViewAsType(source, R.id.callIv, "field 'callIv'", ImageView.class);
    target.crmIv = Utils.findOptionalViewAsType(source, R.id.crmIv, "field 'crmIv'", ImageView.class);
    target.callLayout = Utils.findOptionalViewAsType(source, R.id.callLayout, "field 'callLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CallTabViewHolder target = this.target;
    // Rejects a second unbind, because the target reference is the only bound state kept.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIv = null;
    target.nameTv = null;
    target.numberTv = null;
    target.timeTv = null;
    target.callLogLayout = null;
    target.dateTv = null;
    target.callIv = null;
    target.crmIv = null;
    target.callLayout = null;
  }
}
