/*
 * Connects ServiceConfigurationActivity's fields to views in its layout and sends clicks on four
 * of those views to the activity's onViewClicked. The constructor finds each id under a root view,
 * casts it to the field's declared type and stores it on the activity. Each clickable view also
 * gets a debouncing listener and is kept in one of this object's own fields. unbind must come
 * after construction and works only once: it nulls every activity field set here and detaches the
 * four listeners.
 */
package com.ralmerix.unity.mobile.android.ui.serviceconfiguration;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class ServiceConfigurationActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind sets it to null and then refuses any later
   * call.
   */
  private ServiceConfigurationActivity target;

  /**
   * Kept so unbind can remove the click listener from the top layout; the three View fields below
   * do the same for their views.
   */
  private View topLayoutView;

  private View bottomLayoutView;

  private View proceedBtnView;

  private View addBWALocationTvView;

  /**
   * Searches from the window's decor view, so ids are found anywhere in the activity's window; the
   * content must already be set, or the required lookups fail.
   */
  public ServiceConfigurationActivity_ViewBinding(ServiceConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ServiceConfigurationActivity_ViewBinding(final ServiceConfigurationActivity target, View source) {
    this.target = target;

    // Each findRequired call throws IllegalStateException naming the quoted field when the id is
    // absent under source; the AsType and castView steps throw when the view is not of the
    // expected class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.serviceTv = Utils.findRequiredViewAsType(source, R.id.serviceTv, "field 'serviceTv'", TextView.class);
    // For a clickable view the raw View is fetched once, cast for the activity field and kept
    // uncast for unbind; the description names both field and handler, so a failure message points
    // at either.
    View view = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout' and method 'onViewClicked'");
    target.topLayout = Utils.castView(view, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
    topLayoutView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself, so a
    // double tap reaches onViewClicked once; all four listeners call the same handler, which must
    // tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout' and method 'onViewClicked'");
    target.bottomLayout = Utils.castView(view, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    bottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.bwaLayout = Utils.findRequiredViewAsType(source, R.id.bwaLayout, "field 'bwaLayout'", LinearLayout.class);
    target.outGoingCallOptionTv = Utils.findRequiredViewAsType(source, R.id.outGoingCallOptionTv, "field 'outGoingCallOptionTv'", TextView.class);
    target.outGoingCallOptionHintTv = Utils.findRequiredViewAsType(source, R.id.outGoingCallOptionHintTv, "field 'outGoingCallOptionHintTv'", TextView.class);
    target.middleLayout = Utils.findRequiredViewAsType(source, R.id.middleLayout, "field 'middleLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarSmall = Utils.findRequiredViewAsType(source, R.id.progressBarSmall, "field 'progressBarSmall'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.proceedBtn, "field 'proceedBtn' and method 'onViewClicked'");
    target.proceedBtn = Utils.castView(view, R.id.proceedBtn, "field 'proceedBtn'", Button.class);
    proceedBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.inflateLayout = Utils.findRequiredViewAsType(source, R.id.inflateLayout, "field 'inflateLayout'", RadioGroup.class);
    // The view with id addBWALocationTv is stored in the field addBWALocationIv as a TextView, and
    // its listener is tracked under addBWALocationTvView.
    view = Utils.findRequiredView(source, R.id.addBWALocationTv, "field 'addBWALocationIv' and method 'onViewClicked'");
    target.addBWALocationIv = Utils.castView(view, R.id.addBWALocationTv, "field 'addBWALocationIv'", TextView.class);
    addBWALocationTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.toolbarSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbarSubTitle, "field 'toolbarSubTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceConfigurationActivity target = this.target;
    // Calling unbind again after the bindings are cleared throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, which marks the binding as spent before the fields are nulled
    // below.
    this.target = null;

    target.toolbar = null;
    target.serviceTv = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.bwaLayout = null;
    target.outGoingCallOptionTv = null;
    target.outGoingCallOptionHintTv = null;
    target.middleLayout = null;
    target.progressBar = null;
    target.progressBarSmall = null;
    target.proceedBtn = null;
    target.inflateLayout = null;
    target.addBWALocationIv = null;
    target.toolbarTitle = null;
    target.toolbarSubTitle = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // the activity.
    topLayoutView.setOnClickListener(null);
    topLayoutView = null;
    bottomLayoutView.setOnClickListener(null);
    bottomLayoutView = null;
    proceedBtnView.setOnClickListener(null);
    proceedBtnView = null;
    addBWALocationTvView.setOnClickListener(null);
    addBWALocationTvView = null;
  }
}
