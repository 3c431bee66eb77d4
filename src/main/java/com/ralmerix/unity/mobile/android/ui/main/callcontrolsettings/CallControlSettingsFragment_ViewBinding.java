/*
 * Binds the views of CallControlSettingsFragment from an inflated layout and releases them again.
 * The constructor looks up three TextViews, stores each on the fragment and keeps its own
 * reference to each one, so that it can later detach the debounced click listener that forwards
 * every tap to the fragment's onViewClicked. It also looks up the SwipeRefreshLayout. unbind nulls
 * the fragment's fields and the listeners, and may run only once per binding.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallControlSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call finds null and throws IllegalStateException.
   */
  private CallControlSettingsFragment target;

  /**
   * Kept apart from the fragment's field so that unbind can still remove the click listener after
   * that field has been nulled.
   */
  private View showCallLayoutView;

  private View pullCallLayoutView;

  private View myConferenceBridgeLayoutView;

  public CallControlSettingsFragment_ViewBinding(final CallControlSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so a layout without showCallLayout
    // fails at bind time rather than on the first click.
    view = Utils.findRequiredView(source, R.id.showCallLayout, "field 'showCallLayout' and method 'onViewClicked'");
    target.showCallLayout = Utils.castView(view, R.id.showCallLayout, "field 'showCallLayout'", TextView.class);
    showCallLayoutView = view;
    // DebouncingOnClickListener ignores clicks that arrive too close together, so one quick double
    // tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pullCallLayout, "field 'pullCallLayout' and method 'onViewClicked'");
    target.pullCallLayout = Utils.castView(view, R.id.pullCallLayout, "field 'pullCallLayout'", TextView.class);
    pullCallLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.myConferenceBridgeLayout, "field 'myConferenceBridgeLayout' and method 'onViewClicked'");
    target.myConferenceBridgeLayout = Utils.castView(view, R.id.myConferenceBridgeLayout, "field 'myConferenceBridgeLayout'", TextView.class);
    myConferenceBridgeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only the field is set for this view and no listener is attached, so unbind just nulls it.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CallControlSettingsFragment target = this.target;
    // Reading into a local and then nulling the field makes any repeat call fail at once instead
    // of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showCallLayout = null;
    target.pullCallLayout = null;
    target.myConferenceBridgeLayout = null;
    target.swipeRefreshLayout = null;

    // The listeners are cleared before the references are dropped, so the views no longer hold the
    // fragment through the anonymous listener classes.
    showCallLayoutView.setOnClickListener(null);
    showCallLayoutView = null;
    pullCallLayoutView.setOnClickListener(null);
    pullCallLayoutView = null;
    myConferenceBridgeLayoutView.setOnClickListener(null);
    myConferenceBridgeLayoutView = null;
  }
}
