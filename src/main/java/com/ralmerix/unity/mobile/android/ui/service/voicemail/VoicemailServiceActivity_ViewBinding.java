/*
 * Binds each annotated field of VoicemailServiceActivity to its view by id and wires the seven
 * clickable views to onViewClicked. Lookups use ButterKnife's Utils, which throw if an id is
 * absent or its view has the wrong type; the quoted text names the field in that error. For
 * clickable views, the same found view is cast into the field, kept in a private field, and given
 * a DebouncingOnClickListener. unbind reverses this: it nulls every activity field and detaches
 * each kept listener, and it may run only once.
 */
package com.ralmerix.unity.mobile.android.ui.service.voicemail;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class VoicemailServiceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that null to detect a second call.
   */
  private VoicemailServiceActivity target;

  /**
   * The seven click views are kept only so unbind can remove their listeners.
   */
  private View enabledCbClickView;

  private View unifiedMessagingRbClickView;

  private View forwardVoicemailViaEmailRbClickView;

  private View emailNotificationCbClickView;

  private View emailCopyOfVoicemailCbClickView;

  private View transferVoicemailCbClickView;

  private View showVoicemailTabSwitchClickView;

  public VoicemailServiceActivity_ViewBinding(VoicemailServiceActivity target) {
    // Uses the window's decor view as the search root, so ids are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public VoicemailServiceActivity_ViewBinding(final VoicemailServiceActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Looks the view up as a plain View first, so the same instance can serve both as the typed
    // field and as the listener target.
    view = Utils.findRequiredView(source, R.id.enabledCb, "field 'enabledCb' and method 'onViewClicked'");
    target.enabledCb = Utils.castView(view, R.id.enabledCb, "field 'enabledCb'", Switch.class);
    enabledCbClickView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, and passes the clicked view on so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click binding are found and cast in one step and are not kept here.
    target.sendAllCallsCb = Utils.findRequiredViewAsType(source, R.id.sendAllCallsCb, "field 'sendAllCallsCb'", Switch.class);
    target.sendBusyCallsCb = Utils.findRequiredViewAsType(source, R.id.sendBusyCallsCb, "field 'sendBusyCallsCb'", Switch.class);
    target.unavailableCallsCb = Utils.findRequiredViewAsType(source, R.id.unavailableCallsCb, "field 'unavailableCallsCb'", Switch.class);
    view = Utils.findRequiredView(source, R.id.unifiedMessagingRb, "field 'unifiedMessagingRb' and method 'onViewClicked'");
    target.unifiedMessagingRb = Utils.castView(view, R.id.unifiedMessagingRb, "field 'unifiedMessagingRb'", RadioButton.class);
    unifiedMessagingRbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.messageWaitingIndicatorSwitch = Utils.findRequiredViewAsType(source, R.id.messageWaitingIndicatorSwitch, "field 'messageWaitingIndicatorSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.forwardVoicemailViaEmailRb, "field 'forwardVoicemailViaEmailRb' and method 'onViewClicked'");
    target.forwardVoicemailViaEmailRb = Utils.castView(view, R.id.forwardVoicemailViaEmailRb, "field 'forwardVoicemailViaEmailRb'", RadioButton.class);
    forwardVoicemailViaEmailRbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.forwardVoicemailViaEmailEt = Utils.findRequiredViewAsType(source, R.id.forwardVoicemailViaEmailEt, "field 'forwardVoicemailViaEmailEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.emailNotificationCb, "field 'emailNotificationCb' and method 'onViewClicked'");
    target.emailNotificationCb = Utils.castView(view, R.id.emailNotificationCb, "field 'emailNotificationCb'", Switch.class);
    emailNotificationCbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.emailNotificationEt = Utils.findRequiredViewAsType(source, R.id.emailNotificationEt, "field 'emailNotificationEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.emailCopyOfVoicemailCb, "field 'emailCopyOfVoicemailCb' and method 'onViewClicked'");
    target.emailCopyOfVoicemailCb = Utils.castView(view, R.id.emailCopyOfVoicemailCb, "field 'emailCopyOfVoicemailCb'", Switch.class);
    emailCopyOfVoicemailCbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.emailCopyOfVoicemailEt = Utils.findRequiredViewAsType(source, R.id.emailCopyOfVoicemailEt, "field 'emailCopyOfVoicemailEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.transferVoicemailCb, "field 'transferVoicemailCb' and method 'onViewClicked'");
    target.transferVoicemailCb = Utils.castView(view, R.id.transferVoicemailCb, "field 'transferVoicemailCb'", Switch.class);
    transferVoicemailCbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.transferVoicemailEt = Utils.findRequiredViewAsType(source, R.id.transferVoicemailEt, "field 'transferVoicemailEt'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The tab switch gets a listener even though onViewClicked has no case for its id.
    view = Utils.findRequiredView(source, R.id.showVoicemailTabSwitch, "field 'showVoicemailTabSwitch' and method 'onViewClicked'");
    target.showVoicemailTabSwitch = Utils.castView(view, R.id.showVoicemailTabSwitch, "field 'showVoicemailTabSwitch'", Switch.class);
    showVoicemailTabSwitchClickView = view;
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
    VoicemailServiceActivity target = this.target;
    // A second call fails fast instead of calling setOnClickListener on the click views, which the
    // first call has already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that touches a bound field must handle null, as the loading
    // indicator methods do.
    target.toolbar = null;
    target.enabledCb = null;
    target.sendAllCallsCb = null;
    target.sendBusyCallsCb = null;
    target.unavailableCallsCb = null;
    target.unifiedMessagingRb = null;
    target.messageWaitingIndicatorSwitch = null;
    target.forwardVoicemailViaEmailRb = null;
    target.forwardVoicemailViaEmailEt = null;
    target.emailNotificationCb = null;
    target.emailNotificationEt = null;
    target.emailCopyOfVoicemailCb = null;
    target.emailCopyOfVoicemailEt = null;
    target.transferVoicemailCb = null;
    target.transferVoicemailEt = null;
    target.progressBar = null;
    target.showVoicemailTabSwitch = null;
    target.toolbarTitle = null;
    target.toolbarSubTitle = null;

    // Removing each listener breaks the link from the view back to the activity that the anonymous
    // listener holds.
    enabledCbClickView.setOnClickListener(null);
    enabledCbClickView = null;
    unifiedMessagingRbClickView.setOnClickListener(null);
    unifiedMessagingRbClickView = null;
    forwardVoicemailViaEmailRbClickView.setOnClickListener(null);
    forwardVoicemailViaEmailRbClickView = null;
    emailNotificationCbClickView.setOnClickListener(null);
    emailNotificationCbClickView = null;
    emailCopyOfVoicemailCbClickView.setOnClickListener(null);
    emailCopyOfVoicemailCbClickView = null;
    transferVoicemailCbClickView.setOnClickListener(null);
    transferVoicemailCbClickView = null;
    showVoicemailTabSwitchClickView.setOnClickListener(null);
    showVoicemailTabSwitchClickView = null;
  }
}
