/*
 * Connects MoreFragment to its inflated layout. The constructor looks up six required views by id
 * and casts each into the fragment's TextView field. It also attaches a debouncing click listener
 * that forwards to onViewClicked, keeping each raw view so unbind can detach that listener later.
 * unbind may run only once: it nulls the fragment's fields and its own references, so neither side
 * keeps the view tree reachable.
 */
package com.ralmerix.unity.mobile.android.ui.main.more;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private MoreFragment target;

  /**
   * These six references are kept only so that unbind can remove each view's click listener.
   */
  private View settingsLayoutView;
  private View servicesLayoutView;
  private View aboutLayoutView;
  private View imStatusLayoutView;
  private View notificationsLayoutView;
  private View callControlLayoutView;

  public MoreFragment_ViewBinding(final MoreFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method, if the layout lacks this id, so a
    // missing row fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.settingsLayout, "field 'settingsLayout' and method 'onViewClicked'");
    target.settingsLayout = Utils.castView(view, R.id.settingsLayout, "field 'settingsLayout'", TextView.class);
    settingsLayoutView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the
    // previous one, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.servicesLayout, "field 'servicesLayout' and method 'onViewClicked'");
    target.servicesLayout = Utils.castView(view, R.id.servicesLayout, "field 'servicesLayout'", TextView.class);
    servicesLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aboutLayout, "field 'aboutLayout' and method 'onViewClicked'");
    target.aboutLayout = Utils.castView(view, R.id.aboutLayout, "field 'aboutLayout'", TextView.class);
    aboutLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imStatusLayout, "field 'imStatusLayout' and method 'onViewClicked'");
    target.imStatusLayout = Utils.castView(view, R.id.imStatusLayout, "field 'imStatusLayout'", TextView.class);
    imStatusLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.notificationsLayout, "field 'notificationsLayout' and method 'onViewClicked'");
    target.notificationsLayout = Utils.castView(view, R.id.notificationsLayout, "field 'notificationsLayout'", TextView.class);
    notificationsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.callControlLayout, "field 'callControlLayout' and method 'onViewClicked'");
    target.callControlLayout = Utils.castView(view, R.id.callControlLayout, "field 'callControlLayout'", TextView.class);
    callControlLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MoreFragment target = this.target;
    // A second unbind fails loudly here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's row fields so it stops referring to views that are going away.
    target.settingsLayout = null;
    target.servicesLayout = null;
    target.aboutLayout = null;
    target.imStatusLayout = null;
    target.notificationsLayout = null;
    target.callControlLayout = null;

    // Removing each listener breaks the path from the view back to target through the anonymous
    // class.
    settingsLayoutView.setOnClickListener(null);
    settingsLayoutView = null;
    servicesLayoutView.setOnClickListener(null);
    servicesLayoutView = null;
    aboutLayoutView.setOnClickListener(null);
    aboutLayoutView = null;
    imStatusLayoutView.setOnClickListener(null);
    imStatusLayoutView = null;
    notificationsLayoutView.setOnClickListener(null);
    notificationsLayoutView = null;
    callControlLayoutView.setOnClickListener(null);
    callControlLayoutView = null;
  }
}
