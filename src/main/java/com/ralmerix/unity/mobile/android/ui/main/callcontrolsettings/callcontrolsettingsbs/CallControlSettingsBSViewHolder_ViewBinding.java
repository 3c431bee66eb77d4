/*
 * Sets and clears the titleTv field of a CallControlSettingsBSViewHolder for one row view; unbind
 * may run only once.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallControlSettingsBSViewHolder_ViewBinding implements Unbinder {
  private CallControlSettingsBSViewHolder target;

  public CallControlSettingsBSViewHolder_ViewBinding(CallControlSettingsBSViewHolder target,
      View source) {
    this.target = target;

    // findOptionalViewAsType leaves titleTv null instead of throwing when the row has no titleTv
    // view, so a missing id shows up only later, when a title is set.
    target.titleTv = Utils.findOptionalViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CallControlSettingsBSViewHolder target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
  }
}
