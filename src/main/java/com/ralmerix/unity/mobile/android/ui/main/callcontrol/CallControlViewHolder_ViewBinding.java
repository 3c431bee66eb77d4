/*
 * Fills a call row holder's fields by id lookup from its row view and clears them on unbind. The
 * lookups are optional: a missing id leaves that field null instead of failing.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallControlViewHolder_ViewBinding implements Unbinder {
  private CallControlViewHolder target;

  @UiThread
  public CallControlViewHolder_ViewBinding(CallControlViewHolder target, View source) {
    this.target = target;

    // An optional lookup returns null for an absent id but still throws if the found view is not
    // an ImageView; code reading these fields must allow null.
    target.statusIv = Utils.findOptionalViewAsType(source, R.id.statusIv, "field 'statusIv'", ImageView.class);
    target.nameTv = Utils.findOptionalViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.statusTv = Utils.findOptionalViewAsType(source, R.id.statusTv, "field 'statusTv'", TextView.class);
    target.timerCm = Utils.findOptionalViewAsType(source, R.id.timerCm, "field 'timerCm'", Chronometer.class);
    target.crmTypeTv = Utils.findOptionalViewAsType(source, R.id.crmTypeTv, "field 'crmTypeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallControlViewHolder target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusIv = null;
    target.nameTv = null;
    target.statusTv = null;
    target.timerCm = null;
    target.crmTypeTv = null;
  }
}
