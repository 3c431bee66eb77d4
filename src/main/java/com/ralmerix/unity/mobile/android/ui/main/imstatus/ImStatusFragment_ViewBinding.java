/*
 * Connects ImStatusFragment's widget fields to views in an inflated layout and later clears them.
 * The constructor looks up each of the nine ids in source and casts the view to the field's type;
 * it fails at once if a view is missing or has another type. unbind sets every field back to null
 * and can succeed only once.
 */
package com.ralmerix.unity.mobile.android.ui.main.imstatus;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class ImStatusFragment_ViewBinding implements Unbinder {
  private ImStatusFragment target;

  /**
   * ImStatusFragment.onCreateView reaches this through ButterKnife.bind(this, view), which passes
   * the inflated layout as source.
   */
  public ImStatusFragment_ViewBinding(ImStatusFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noneRb = Utils.findRequiredViewAsType(source, R.id.noneRb, "field 'noneRb'", RadioButton.class);
    target.meetingRb = Utils.findRequiredViewAsType(source, R.id.meetingRb, "field 'meetingRb'", RadioButton.class);
    target.outToLunchRb = Utils.findRequiredViewAsType(source, R.id.outToLunchRb, "field 'outToLunchRb'", RadioButton.class);
    target.outOfOfficeRb = Utils.findRequiredViewAsType(source, R.id.outOfOfficeRb, "field 'outOfOfficeRb'", RadioButton.class);
    target.onLeaveRb = Utils.findRequiredViewAsType(source, R.id.onLeaveRb, "field 'onLeaveRb'", RadioButton.class);
    target.awaySickRb = Utils.findRequiredViewAsType(source, R.id.awaySickRb, "field 'awaySickRb'", RadioButton.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.statusRg = Utils.findRequiredViewAsType(source, R.id.statusRg, "field 'statusRg'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    ImStatusFragment target = this.target;
    // Clearing target before the fields makes a second unbind fail with IllegalStateException
    // rather than repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views; ImStatusFragment's null checks on its widgets depend
    // on this.
    target.swipeRefreshLayout = null;
    target.noneRb = null;
    target.meetingRb = null;
    target.outToLunchRb = null;
    target.outOfOfficeRb = null;
    target.onLeaveRb = null;
    target.awaySickRb = null;
    target.progressBar = null;
    target.statusRg = null;
  }
}
