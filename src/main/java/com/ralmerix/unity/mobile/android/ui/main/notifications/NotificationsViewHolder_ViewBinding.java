/*
 * Connects a NotificationsViewHolder to its row view by finding each of the five child views by id
 * and storing them in the holder's fields, then clears those fields again in unbind. Construction
 * must come first, and unbind can succeed only once per binding.
 */
package com.ralmerix.unity.mobile.android.ui.main.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.chip.Chip;
import com.ralmerix.unity.mobile.android.R;

public class NotificationsViewHolder_ViewBinding implements Unbinder {
  private NotificationsViewHolder target;

  public NotificationsViewHolder_ViewBinding(NotificationsViewHolder target, View source) {
    this.target = target;

    // The optional lookups leave a field null when its id is not present in the row view, rather
    // than failing.
    target.titleChip = Utils.findOptionalViewAsType(source, R.id.titleChip, "field 'titleChip'", Chip.class);
    target.typeIv = Utils.findOptionalViewAsType(source, R.id.typeIv, "field 'typeIv'", ImageView.class);
    target.timeTv = Utils.findOptionalViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.countTv = Utils.findOptionalViewAsType(source, R.id.countTv, "field 'countTv'", TextView.class);
    target.detailsTv = Utils.findOptionalViewAsType(source, R.id.detailsTv, "field 'detailsTv'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call hits the check above and
    // throws.
    this.target = null;

    target.titleChip = null;
    target.typeIv = null;
    target.timeTv = null;
    target.countTv = null;
    target.detailsTv = null;
  }
}
