/*
 * Implements ButterKnife's Unbinder for CallCenterViewHolder. The constructor looks up each of the
 * three views by id and fails if a view is missing or of the wrong type, and unbind clears the
 * three fields again.
 */
package com.ralmerix.unity.mobile.android.ui.service.callcenteragent;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallCenterViewHolder_ViewBinding implements Unbinder {
  private CallCenterViewHolder target;

  public CallCenterViewHolder_ViewBinding(CallCenterViewHolder target, View source) {
    this.target = target;

    target.callcenterNameTv = Utils.findRequiredViewAsType(source, R.id.callcenterNameTv, "field 'callcenterNameTv'", TextView.class);
    target.joinCb = Utils.findRequiredViewAsType(source, R.id.joinCb, "field 'joinCb'", Switch.class);
    target.extensionTv = Utils.findRequiredViewAsType(source, R.id.extensionTv, "field 'extensionTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CallCenterViewHolder target = this.target;
    // A second unbind call throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the views, so any later call is detected even if clearing the
    // fields were interrupted.
    this.target = null;

    target.callcenterNameTv = null;
    target.joinCb = null;
    target.extensionTv = null;
  }
}
