/*
 * Connects the bottom sheet fragment to its inflated layout. Each of the five option TextViews is
 * looked up by id, stored in the fragment's matching field and given a click listener that calls
 * onViewClicked. The constructor must run on the inflated root before any field is used. unbind
 * undoes both the fields and the listeners, and may run only once.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.calllogbottomsheet;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallLogBottomSheetFragment_ViewBinding implements Unbinder {
  private CallLogBottomSheetFragment target;

  /**
   * These views are kept only so that unbind can remove their click listeners after the fragment's
   * fields are cleared.
   */
  private View view7f090066;

  private View view7f0902fa;

  private View view7f090065;

  private View view7f0902eb;

  private View view7f0900f3;

  public CallLogBottomSheetFragment_ViewBinding(final CallLogBottomSheetFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and castView throws when the
    // view is not a TextView, so a mismatched layout fails here at bind time.
    view = Utils.findRequiredView(source, R.id.addToPersonalTv, "field 'addToPersonalTv' and method 'onViewClicked'");
    target.addToPersonalTv = Utils.castView(view, R.id.addToPersonalTv, "field 'addToPersonalTv'", TextView.class);
    view7f090066 = view;
    // DebouncingOnClickListener drops repeated clicks that come in quick succession before it
    // calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.showCrmTv, "field 'showCrmTv' and method 'onViewClicked'");
    target.showCrmTv = Utils.castView(view, R.id.showCrmTv, "field 'showCrmTv'", TextView.class);
    view7f0902fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addCrmEntryTv, "field 'addCrmEntryTv' and method 'onViewClicked'");
    target.addCrmEntryTv = Utils.castView(view, R.id.addCrmEntryTv, "field 'addCrmEntryTv'", TextView.class);
    view7f090065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sendSmsTv, "field 'sendSmsTv' and method 'onViewClicked'");
    target.sendSmsTv = Utils.castView(view, R.id.sendSmsTv, "field 'sendSmsTv'", TextView.class);
    view7f0902eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.copyNumberTv, "field 'copyNumberTv' and method 'onViewClicked'");
    target.copyNumberTv = Utils.castView(view, R.id.copyNumberTv, "field 'copyNumberTv'", TextView.class);
    view7f0900f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CallLogBottomSheetFragment target = this.target;
    // Clearing target first makes a second unbind fail with IllegalStateException rather than run
    // on fields already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addToPersonalTv = null;
    target.showCrmTv = null;
    target.addCrmEntryTv = null;
    target.sendSmsTv = null;
    target.copyNumberTv = null;

    view7f090066.setOnClickListener(null);
    view7f090066 = null;
    view7f0902fa.setOnClickListener(null);
    view7f0902fa = null;
    view7f090065.setOnClickListener(null);
    view7f090065 = null;
    view7f0902eb.setOnClickListener(null);
    view7f0902eb = null;
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
  }
}
