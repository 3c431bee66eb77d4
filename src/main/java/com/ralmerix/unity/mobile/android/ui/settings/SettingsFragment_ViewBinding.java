/*
 * Connects a SettingsFragment to the views in an inflated settings layout, using ButterKnife
 * helpers. The constructor looks up each required view by id, casts it to the field's declared
 * widget type and assigns it to the fragment. Thirteen of those views also get a click listener
 * that forwards to the fragment's single onViewClicked method; each such view is kept in its own
 * field here so its listener can be removed later. unbind reverses all of this once and fails if
 * called again.
 */
package com.ralmerix.unity.mobile.android.ui.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

/**
 * Works as the Unbinder for one fragment instance: creating it performs every lookup and listener
 * registration, and unbind is the only way to release them.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; a null value marks that this binding
   * has already been released.
   */
  private SettingsFragment target;

  /**
   * Each view field like this one holds a view that received a click listener in the constructor;
   * unbind needs the reference to detach that listener after the fragment's own fields are nulled.
   */
  private View view2131230822;

  private View view2131230879;

  private View view2131230896;

  private View view2131230904;

  private View view2131230912;

  private View view2131230909;

  private View view2131230911;

  private View view2131230908;

  private View view2131230913;

  private View view2131230858;

  private View view2131230827;

  private View view2131230885;

  private View view2131230792;

  /**
   * The source must already contain every id used below, because each lookup here is required and
   * fails at once when a view is absent or has another type. The fragment's fields are all written
   * before the constructor returns.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, so the same looked-up object is
    // cast, stored and wired without a second lookup.
    View view;
    // Looks up and casts in one call; the quoted text names the field so that a failed lookup
    // reports which binding broke.
    target.serverAddressTv = Utils.findRequiredViewAsType(source, R.id.serverAddressTv, "field 'serverAddressTv'", TextView.class);
    // The description names both the field and the method because this view feeds both; a missing
    // view here fails the whole constructor, not just the click handling.
    view = Utils.findRequiredView(source, R.id.serverAddressLayout, "field 'serverAddressLayout' and method 'onViewClicked'");
    // castView checks the found view against LinearLayout, so a layout change to a different
    // container type shows up here as an exception rather than later as a ClassCastException.
    target.serverAddressLayout = Utils.castView(view, R.id.serverAddressLayout, "field 'serverAddressLayout'", LinearLayout.class);
    // Kept so unbind can call setOnClickListener(null) on exactly this view.
    view2131230822 = view;
    // ButterKnife's debouncing listener drops a click that comes in right after another one is
    // still being handled, so a quick double tap calls the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every wired view sends its click to this same method with the clicked view as the
        // argument, so the fragment must tell the views apart by their id, for example
        // R.id.serverAddressLayout against R.id.logOutLayout.
        target.onViewClicked(p0);
      }
    });
    // Bound without a listener; the fragment only reads or changes this view, and its clicks are
    // not routed to onViewClicked.
    target.connectionLayout = Utils.findRequiredViewAsType(source, R.id.connectionLayout, "field 'connectionLayout'", LinearLayout.class);
    target.saveConfigurationLayout = Utils.findRequiredViewAsType(source, R.id.saveConfigurationLayout, "field 'saveConfigurationLayout'", RelativeLayout.class);
    target.refreshDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.refreshDirectoryLayout, "field 'refreshDirectoryLayout'", RelativeLayout.class);
    target.replaceWithTv = Utils.findRequiredViewAsType(source, R.id.replaceWithTv, "field 'replaceWithTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.replaceWithLayout, "field 'replaceWithLayout' and method 'onViewClicked'");
    target.replaceWithLayout = Utils.castView(view, R.id.replaceWithLayout, "field 'replaceWithLayout'", LinearLayout.class);
    view2131230896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.startUpLayout = Utils.findRequiredViewAsType(source, R.id.startUpLayout, "field 'startUpLayout'", LinearLayout.class);
    target.notificationOrderTv = Utils.findRequiredViewAsType(source, R.id.notificationOrderTv, "field 'notificationOrderTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.notificationOrderLayout, "field 'notificationOrderLayout' and method 'onViewClicked'");
    target.notificationOrderLayout = Utils.castView(view, R.id.notificationOrderLayout, "field 'notificationOrderLayout'", LinearLayout.class);
    view2131230904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.groupByContactLayout = Utils.findRequiredViewAsType(source, R.id.groupByContactLayout, "field 'groupByContactLayout'", RelativeLayout.class);
    target.popNotificationLayout = Utils.findRequiredViewAsType(source, R.id.popNotificationLayout, "field 'popNotificationLayout'", RelativeLayout.class);
    target.notificationLayout = Utils.findRequiredViewAsType(source, R.id.notificationLayout, "field 'notificationLayout'", LinearLayout.class);
    // For the Switch views a tap is delivered as a click, so the fragment learns about a toggle
    // through onViewClicked as well, with the switch itself passed in.
    view = Utils.findRequiredView(source, R.id.saveConfigurationSwitch, "field 'saveConfigurationSwitch' and method 'onViewClicked'");
    target.saveConfigurationSwitch = Utils.castView(view, R.id.saveConfigurationSwitch, "field 'saveConfigurationSwitch'", Switch.class);
    view2131230912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.refreshDirectorySwitch, "field 'refreshDirectorySwitch' and method 'onViewClicked'");
    target.refreshDirectorySwitch = Utils.castView(view, R.id.refreshDirectorySwitch, "field 'refreshDirectorySwitch'", Switch.class);
    view2131230909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.popNotificationSwitch, "field 'popNotificationSwitch' and method 'onViewClicked'");
    target.popNotificationSwitch = Utils.castView(view, R.id.popNotificationSwitch, "field 'popNotificationSwitch'", Switch.class);
    view2131230911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.callStatusSwitch, "field 'callStatusSwitch' and method 'onViewClicked'");
    target.callStatusSwitch = Utils.castView(view, R.id.callStatusSwitch, "field 'callStatusSwitch'", Switch.class);
    view2131230908 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imStatusSwitch, "field 'imStatusSwitch' and method 'onViewClicked'");
    target.imStatusSwitch = Utils.castView(view, R.id.imStatusSwitch, "field 'imStatusSwitch'", Switch.class);
    view2131230913 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.groupByContactSwitch, "field 'groupByContactSwitch' and method 'onViewClicked'");
    target.groupByContactSwitch = Utils.castView(view, R.id.groupByContactSwitch, "field 'groupByContactSwitch'", Switch.class);
    view2131230858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These layouts are fields only; the matching switches are wired separately above, so tapping
    // the row area outside a switch calls nothing here.
    target.callStatusLayout = Utils.findRequiredViewAsType(source, R.id.callStatusLayout, "field 'callStatusLayout'", RelativeLayout.class);
    target.imStatusLayout = Utils.findRequiredViewAsType(source, R.id.imStatusLayout, "field 'imStatusLayout'", RelativeLayout.class);
    target.showStatusLayout = Utils.findRequiredViewAsType(source, R.id.showStatusLayout, "field 'showStatusLayout'", LinearLayout.class);
    target.dialingRuleLayout = Utils.findRequiredViewAsType(source, R.id.dialingRuleLayout, "field 'dialingRuleLayout'", LinearLayout.class);
    target.editConfigurationLayout = Utils.findRequiredViewAsType(source, R.id.editConfigurationLayout, "field 'editConfigurationLayout'", LinearLayout.class);
    // Here the clickable element is a TextView, not a surrounding layout, so only taps on the text
    // reach onViewClicked.
    view = Utils.findRequiredView(source, R.id.editConfigurationTv, "field 'editConfigurationTv' and method 'onViewClicked'");
    target.editConfigurationTv = Utils.castView(view, R.id.editConfigurationTv, "field 'editConfigurationTv'", TextView.class);
    view2131230827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logOutLayout, "field 'logOutLayout' and method 'onViewClicked'");
    target.logOutLayout = Utils.castView(view, R.id.logOutLayout, "field 'logOutLayout'", LinearLayout.class);
    view2131230885 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.defaultListTv = Utils.findRequiredViewAsType(source, R.id.defaultListTv, "field 'defaultListTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.defaultListLayout, "field 'defaultListLayout' and method 'onViewClicked'");
    target.defaultListLayout = Utils.castView(view, R.id.defaultListLayout, "field 'defaultListLayout'", LinearLayout.class);
    view2131230879 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Plain field binding; the fragment is left to show or hide this ProgressBar itself.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // Bound last; if this id is missing, every earlier assignment and listener has already been
    // made on the fragment when the exception is thrown.
    view = Utils.findRequiredView(source, R.id.crmConfigurationLayout, "field 'crmConfigurationLayout' and method 'onViewClicked'");
    target.crmConfigurationLayout = Utils.castView(view, R.id.crmConfigurationLayout, "field 'crmConfigurationLayout'", LinearLayout.class);
    view2131230792 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Must be called at most once per binding; it clears thirty fragment fields and thirteen
   * listeners so nothing here keeps the views or the fragment reachable.
   */
  @Override
  public void unbind() {
    // Copied to a local so the field can be nulled before the fragment's fields are cleared, while
    // the fragment can still be reached through the local.
    SettingsFragment target = this.target;
    // A second call finds target already null and throws instead of clearing again, which would
    // otherwise hit a NullPointerException on the already-nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments any fragment code that reads a bound field gets null, so such code
    // must not run after unbind.
    target.serverAddressTv = null;
    target.serverAddressLayout = null;
    target.connectionLayout = null;
    target.saveConfigurationLayout = null;
    target.refreshDirectoryLayout = null;
    target.replaceWithTv = null;
    target.replaceWithLayout = null;
    target.startUpLayout = null;
    target.notificationOrderTv = null;
    target.notificationOrderLayout = null;
    target.groupByContactLayout = null;
    target.popNotificationLayout = null;
    target.notificationLayout = null;
    target.saveConfigurationSwitch = null;
    target.refreshDirectorySwitch = null;
    target.popNotificationSwitch = null;
    target.callStatusSwitch = null;
    target.imStatusSwitch = null;
    target.groupByContactSwitch = null;
    target.callStatusLayout = null;
    target.imStatusLayout = null;
    target.showStatusLayout = null;
    target.dialingRuleLayout = null;
    target.editConfigurationLayout = null;
    target.editConfigurationTv = null;
    target.logOutLayout = null;
    target.defaultListTv = null;
    target.defaultListLayout = null;
    target.progressBar = null;
    target.crmConfigurationLayout = null;

    // Removing each listener drops the anonymous object that captured the fragment, so a view that
    // outlives this binding no longer holds it; the field is then nulled so this binding keeps no
    // view either.
    view2131230822.setOnClickListener(null);
    view2131230822 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
    view2131230904.setOnClickListener(null);
    view2131230904 = null;
    view2131230912.setOnClickListener(null);
    view2131230912 = null;
    view2131230909.setOnClickListener(null);
    view2131230909 = null;
    view2131230911.setOnClickListener(null);
    view2131230911 = null;
    view2131230908.setOnClickListener(null);
    view2131230908 = null;
    view2131230913.setOnClickListener(null);
    view2131230913 = null;
    view2131230858.setOnClickListener(null);
    view2131230858 = null;
    view2131230827.setOnClickListener(null);
    view2131230827 = null;
    view2131230885.setOnClickListener(null);
    view2131230885 = null;
    view2131230879.setOnClickListener(null);
    view2131230879 = null;
    view2131230792.setOnClickListener(null);
    view2131230792 = null;
  }
}
