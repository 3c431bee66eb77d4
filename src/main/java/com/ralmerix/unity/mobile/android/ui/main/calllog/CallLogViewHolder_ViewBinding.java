/*
 * Binds and releases the views of a CallLogViewHolder: the constructor looks up each id in the
 * given row view and assigns it to the matching holder field, and unbind clears every one of them
 * again. The lookups use findOptionalViewAsType, so an id missing from the layout leaves its field
 * null instead of failing, which matches the holder's @Nullable fields.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallLogViewHolder_ViewBinding implements Unbinder {
  private CallLogViewHolder target;

  public CallLogViewHolder_ViewBinding(CallLogViewHolder target, View source) {
    this.target = target;

    // The quoted description names the field in the error thrown when the view found under an id
    // is not of the expected class.
    target.typeIv = Utils.findOptionalViewAsType(source, R.id.typeIv, "field 'typeIv'", ImageView.class);
    target.nameTv = Utils.findOptionalViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.numberTv = Utils.findOptionalViewAsType(source, R.id.numberTv, "field 'numberTv'", TextView.class);
    target.timeTv = Utils.findOptionalViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.callLogLayout = Utils.findOptionalViewAsType(source, R.id.callLogLayout, "field 'callLogLayout'", ConstraintLayout.class);
    target.dateTv = Utils.findOptionalViewAsType(source, R.id.dateTv, "field 'dateTv'", TextView.class);
    target.callIv = Utils.findOptionalViewAsType(source, R.id.callIv, "field 'callIv'", ImageView.class);
    target.callLayout = Utils.findOptionalViewAsType(source, R.id.callLayout, "field 'callLayout'", RelativeLayout.class);
    target.crmIv = Utils.findOptionalViewAsType(source, R.id.crmIv, "field 'crmIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    CallLogViewHolder target = this.target;
    // unbind may run only once: target is nulled before the fields are cleared, so a second call
    // throws instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIv = null;
    target.nameTv = null;
    target.numberTv = null;
    target.timeTv = null;
    target.callLogLayout = null;
    target.dateTv = null;
    target.callIv = null;
    target.callLayout = null;
    target.crmIv = null;
  }
}
