/*
 * Fills the call control activity's view fields from its layout and routes clicks on eleven views
 * to the activity's single onViewClicked handler, implementing ButterKnife's Unbinder. The
 * constructor looks up each view by id under a root view, stores typed references in the activity,
 * and keeps a private reference to every clickable view. unbind reverses this by nulling the
 * activity fields and detaching every click listener. unbind may run only once, because it uses
 * the cleared target as its marker.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ralmerix.unity.mobile.android.R;

public class CallControlActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, and that null is how a second unbind
   * is detected.
   */
  private CallControlActivity target;

  /**
   * Each of the View fields below keeps one clickable view so unbind can remove its listener; the
   * dial through add-call-log buttons exist only here, with no matching field on the activity.
   */
  private View callStatusIvView;

  private View releaseBtnView;

  private View dialBtnView;

  private View contactsBtnView;

  private View recordBtnView;

  private View transferBtnView;

  private View conferenceBtnView;

  private View actionBtnView;

  private View addContactBtnView;

  private View showContactBtnView;

  private View addCallLogBtnView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content must already be set
   * or every required lookup throws.
   */
  @UiThread
  public CallControlActivity_ViewBinding(CallControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any missing id, or a view of the wrong class, makes the whole binding fail with an exception
   * that names the field or method from the description string.
   */
  @UiThread
  public CallControlActivity_ViewBinding(final CallControlActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not a RecyclerView; the
    // quoted description only feeds that error message.
    target.callListRv = Utils.findRequiredViewAsType(source, R.id.callListRv, "field 'callListRv'", RecyclerView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.profileIv = Utils.findRequiredViewAsType(source, R.id.profileIv, "field 'profileIv'", ImageView.class);
    // callStatusIv is both a field and a click source, so it is found once, then cast for the
    // field and kept for listener removal.
    view = Utils.findRequiredView(source, R.id.callStatusIv, "field 'callStatusIv' and method 'onViewClicked'");
    target.callStatusIv = Utils.castView(view, R.id.callStatusIv, "field 'callStatusIv'", ImageView.class);
    callStatusIvView = view;
    // The debouncing listener ignores a click that follows an accepted click too closely, so a
    // quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound view shares this handler, so the activity has to tell them apart by the id
        // of p0.
        target.onViewClicked(p0);
      }
    });
    target.timerCm = Utils.findRequiredViewAsType(source, R.id.timerCm, "field 'timerCm'", Chronometer.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", ConstraintLayout.class);
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.profileLayout, "field 'profileLayout'", RelativeLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.releaseBtn, "field 'releaseBtn' and method 'onViewClicked'");
    target.releaseBtn = Utils.castView(view, R.id.releaseBtn, "field 'releaseBtn'", TextView.class);
    releaseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.callControlTl = Utils.findRequiredViewAsType(source, R.id.callControlTl, "field 'callControlTl'", TabLayout.class);
    // Only the click handler is bound here; the activity keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.dialBtn, "method 'onViewClicked'");
    dialBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contactsBtn, "method 'onViewClicked'");
    contactsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recordBtn, "method 'onViewClicked'");
    recordBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.transferBtn, "method 'onViewClicked'");
    transferBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.conferenceBtn, "method 'onViewClicked'");
    conferenceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.actionBtn, "method 'onViewClicked'");
    actionBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addContactBtn, "method 'onViewClicked'");
    addContactBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.showContactBtn, "method 'onViewClicked'");
    showContactBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addCallLogBtn, "method 'onViewClicked'");
    addCallLogBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallControlActivity target = this.target;
    // A second call fails here instead of touching already-cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callListRv = null;
    target.nameTv = null;
    target.profileIv = null;
    target.callStatusIv = null;
    target.timerCm = null;
    target.frameLayout = null;
    target.profileLayout = null;
    target.topLayout = null;
    target.releaseBtn = null;
    target.callControlTl = null;

    // The listeners are anonymous classes that capture target, so removing them stops the views
    // from keeping the activity reachable.
    callStatusIvView.setOnClickListener(null);
    callStatusIvView = null;
    releaseBtnView.setOnClickListener(null);
    releaseBtnView = null;
    dialBtnView.setOnClickListener(null);
    dialBtnView = null;
    contactsBtnView.setOnClickListener(null);
    contactsBtnView = null;
    recordBtnView.setOnClickListener(null);
    recordBtnView = null;
    transferBtnView.setOnClickListener(null);
    transferBtnView = null;
    conferenceBtnView.setOnClickListener(null);
    conferenceBtnView = null;
    actionBtnView.setOnClickListener(null);
    actionBtnView = null;
    addContactBtnView.setOnClickListener(null);
    addContactBtnView = null;
    showContactBtnView.setOnClickListener(null);
    showContactBtnView = null;
    addCallLogBtnView.setOnClickListener(null);
    addCallLogBtnView = null;
  }
}
