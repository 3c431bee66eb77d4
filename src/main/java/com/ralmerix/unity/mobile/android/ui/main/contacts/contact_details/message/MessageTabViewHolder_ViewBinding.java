/*
 * Finds the three text views of a MessageTabViewHolder by resource id and assigns them to its
 * public fields, letting any of them be absent. unbind clears those fields again and releases the
 * holder reference.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class MessageTabViewHolder_ViewBinding implements Unbinder {
  private MessageTabViewHolder target;

  public MessageTabViewHolder_ViewBinding(MessageTabViewHolder target, View source) {
    this.target = target;

    // The optional lookup yields null instead of failing when the id is not in this row's layout,
    // so a date-header row without messageTv still binds.
    target.messageTv = Utils.findOptionalViewAsType(source, R.id.messageTv, "field 'messageTv'", TextView.class);
    target.timeTv = Utils.findOptionalViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.dateTv = Utils.findOptionalViewAsType(source, R.id.dateTv, "field 'dateTv'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageTabViewHolder target = this.target;
    // A second unbind throws, because the first one nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTv = null;
    target.timeTv = null;
    target.dateTv = null;
  }
}
