/*
 * Binds the activity's view fields and click handlers: it finds each required view under a root,
 * casts it to the field's type and stores it on the activity. Six of the ids also get a debouncing
 * click listener that forwards to onViewClicked. The views that carry listeners are kept so unbind
 * can detach them. unbind nulls every field and listener and throws if it is called a second time.
 */
package com.ralmerix.unity.mobile.android.ui.service.callcenteragent;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class CallCenterAgentActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as already cleared.
   */
  private CallCenterAgentActivity target;

  /**
   * These views are held only so unbind can remove the click listeners set on them.
   */
  private View acdStatesLayoutView;

  private View availableRbView;

  private View wrapUpRbView;

  private View unAvailableRbView;

  private View signInRbView;

  private View signOutRbView;

  public CallCenterAgentActivity_ViewBinding(CallCenterAgentActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set, as
    // onCreate does by calling setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public CallCenterAgentActivity_ViewBinding(final CallCenterAgentActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not in the layout, and the quoted text names the field and method in
    // that error. The same view is then cast and reused for the listener below.
    view = Utils.findRequiredView(source, R.id.acdStatesLayout, "field 'acdStatesLayout' and method 'onViewClicked'");
    target.acdStatesLayout = Utils.castView(view, R.id.acdStatesLayout, "field 'acdStatesLayout'", LinearLayout.class);
    acdStatesLayoutView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a quick double tap sends one ACD state change, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The radio group is only bound, with no listener; clicks are handled on the individual
    // buttons.
    target.acdStateRb = Utils.findRequiredViewAsType(source, R.id.acdStateRb, "field 'acdStateRb'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.availableRb, "field 'availableRb' and method 'onViewClicked'");
    target.availableRb = Utils.castView(view, R.id.availableRb, "field 'availableRb'", RadioButton.class);
    availableRbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wrapUpRb, "field 'wrapUpRb' and method 'onViewClicked'");
    target.wrapUpRb = Utils.castView(view, R.id.wrapUpRb, "field 'wrapUpRb'", RadioButton.class);
    wrapUpRbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.unAvailableRb, "field 'unAvailableRb' and method 'onViewClicked'");
    target.unAvailableRb = Utils.castView(view, R.id.unAvailableRb, "field 'unAvailableRb'", RadioButton.class);
    unAvailableRbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signInRb, "field 'signInRb' and method 'onViewClicked'");
    target.signInRb = Utils.castView(view, R.id.signInRb, "field 'signInRb'", RadioButton.class);
    signInRbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signOutRb, "field 'signOutRb' and method 'onViewClicked'");
    target.signOutRb = Utils.castView(view, R.id.signOutRb, "field 'signOutRb'", RadioButton.class);
    signOutRbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These five views have no click handlers, so they are only found and cast.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.callCenterListRv = Utils.findRequiredViewAsType(source, R.id.callCenterListRv, "field 'callCenterListRv'", RecyclerView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.toolbarSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbarSubTitle, "field 'toolbarSubTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CallCenterAgentActivity target = this.target;
    // A second call finds target already null and throws instead of running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acdStatesLayout = null;
    target.acdStateRb = null;
    target.availableRb = null;
    target.wrapUpRb = null;
    target.unAvailableRb = null;
    target.signInRb = null;
    target.signOutRb = null;
    target.toolbar = null;
    target.progressBar = null;
    target.callCenterListRv = null;
    target.toolbarTitle = null;
    target.toolbarSubTitle = null;

    // Removing the listeners drops the anonymous listener objects, which hold a reference to the
    // activity.
    acdStatesLayoutView.setOnClickListener(null);
    acdStatesLayoutView = null;
    availableRbView.setOnClickListener(null);
    availableRbView = null;
    wrapUpRbView.setOnClickListener(null);
    wrapUpRbView = null;
    unAvailableRbView.setOnClickListener(null);
    unAvailableRbView = null;
    signInRbView.setOnClickListener(null);
    signInRbView = null;
    signOutRbView.setOnClickListener(null);
    signOutRbView = null;
  }
}
