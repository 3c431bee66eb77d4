/*
 * Binds the section layouts, row layouts, five switches and progress bar of ServiceFragment to its
 * inflated view, and routes clicks on the switches to onViewClicked. Non-clickable views are found
 * and cast in a single findRequiredViewAsType call. Each switch is found, cast, kept in a field of
 * its own and given a debouncing click listener. unbind clears every fragment field and then
 * detaches the five listeners. It may run only once per binding.
 */
package com.ralmerix.unity.mobile.android.ui.service;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmerix.unity.mobile.android.R;

public class ServiceFragment_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and it then serves as the already-unbound flag.
     */
    private ServiceFragment target;

    /**
     * Only the switches are kept here, because only they carry listeners that unbind must remove.
     */
    private View hideNumberSwitchView;
    private View anonymousCallRejectionSwitchView;
    private View externalCallLineIDSwitchView;
    private View internalCallLineIDSwitchView;
    private View callWaitingSwitchView;

    public ServiceFragment_ViewBinding(final ServiceFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType combines lookup and cast. It throws, naming the field, if the id
        // is missing from the layout or the view is not a LinearLayout.
        target.incomingCallsLayout = Utils.findRequiredViewAsType(source, R.id.incomingCallsLayout, "field 'incomingCallsLayout'", LinearLayout.class);
        target.outGoingCallsLayout = Utils.findRequiredViewAsType(source, R.id.outGoingCallsLayout, "field 'outGoingCallsLayout'", LinearLayout.class);
        target.callControlLayout = Utils.findRequiredViewAsType(source, R.id.callControlLayout, "field 'callControlLayout'", LinearLayout.class);
        target.callCenterLayout = Utils.findRequiredViewAsType(source, R.id.callCenterLayout, "field 'callCenterLayout'", LinearLayout.class);
        target.serviceLayout = Utils.findRequiredViewAsType(source, R.id.serviceLayout, "field 'serviceLayout'", LinearLayout.class);
        target.incomingCallsChildLayout = Utils.findRequiredViewAsType(source, R.id.incomingCallsChildLayout, "field 'incomingCallsChildLayout'", LinearLayout.class);
        target.callControlChildLayout = Utils.findRequiredViewAsType(source, R.id.callControlChildLayout, "field 'callControlChildLayout'", LinearLayout.class);
        target.callCenterChildLayout = Utils.findRequiredViewAsType(source, R.id.callCenterChildLayout, "field 'callCenterChildLayout'", LinearLayout.class);
        // Reused for each clickable switch, first as the looked-up view and then as the view
        // receiving the listener.
        View view;
        // The description names both the field and the click method, so a missing id in the layout
        // reports both.
        view = Utils.findRequiredView(source, R.id.hideNumberSwitch,
                "field 'hideNumberSwitch' and method 'onViewClicked'");
        target.hideNumberSwitch = Utils.castView(view, R.id.hideNumberSwitch,
                "field 'hideNumberSwitch'", Switch.class);
        hideNumberSwitchView = view;
        // Android's Switch flips its checked state before calling its click listener.
        // onViewClicked therefore sees the new state, receives the switch itself as p0, and can
        // tell the switches apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The progress bar is bound between the switches. Each lookup is independent, so the order
        // does not change the result.
        target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.anonymousCallRejectionSwitch,
                "field 'anonymousCallRejectionSwitch' and method 'onViewClicked'");
        target.anonymousCallRejectionSwitch = Utils.castView(view, R.id.anonymousCallRejectionSwitch,
                "field 'anonymousCallRejectionSwitch'", Switch.class);
        anonymousCallRejectionSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.externalCallLineIDSwitch,
                "field 'externalCallLineIDSwitch' and method 'onViewClicked'");
        target.externalCallLineIDSwitch = Utils.castView(view, R.id.externalCallLineIDSwitch,
                "field 'externalCallLineIDSwitch'", Switch.class);
        externalCallLineIDSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.internalCallLineIDSwitch,
                "field 'internalCallLineIDSwitch' and method 'onViewClicked'");
        target.internalCallLineIDSwitch = Utils.castView(view, R.id.internalCallLineIDSwitch,
                "field 'internalCallLineIDSwitch'", Switch.class);
        internalCallLineIDSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.incomingCallsSecondChildLayout = Utils.findRequiredViewAsType(source, R.id.incomingCallsSecondChildLayout, "field 'incomingCallsSecondChildLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.callWaitingSwitch,
                "field 'callWaitingSwitch' and method 'onViewClicked'");
        target.callWaitingSwitch = Utils.castView(view, R.id.callWaitingSwitch,
                "field 'callWaitingSwitch'", Switch.class);
        callWaitingSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.callControlSecondChildLayout = Utils.findRequiredViewAsType(source, R.id.callControlSecondChildLayout, "field 'callControlSecondChildLayout'", LinearLayout.class);
        target.messagingLayout = Utils.findRequiredViewAsType(source, R.id.messagingLayout, "field 'messagingLayout'", LinearLayout.class);
        target.messagingChildLayout = Utils.findRequiredViewAsType(source, R.id.messagingChildLayout, "field 'messagingChildLayout'", LinearLayout.class);
        // These five rows are cast to RelativeLayout, unlike the LinearLayout sections; a layout
        // giving these ids another type fails the cast at bind time.
        target.externalCallingLayout = Utils.findRequiredViewAsType(source, R.id.externalCallingLayout, "field 'externalCallingLayout'", RelativeLayout.class);
        target.internalCallingLayout = Utils.findRequiredViewAsType(source, R.id.internalCallingLayout, "field 'internalCallingLayout'", RelativeLayout.class);
        target.anonymousLayout = Utils.findRequiredViewAsType(source, R.id.anonymousLayout, "field 'anonymousLayout'", RelativeLayout.class);
        target.callWaitingLayout = Utils.findRequiredViewAsType(source, R.id.callWaitingLayout, "field 'callWaitingLayout'", RelativeLayout.class);
        target.hideNumberLayout = Utils.findRequiredViewAsType(source, R.id.hideNumberLayout, "field 'hideNumberLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ServiceFragment target = this.target;
        // The target is read into a local and checked before anything is cleared, so a second call
        // throws without side effects.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any fragment code that touches these fields sees null until the view is
        // bound again.
        target.incomingCallsLayout = null;
        target.outGoingCallsLayout = null;
        target.callControlLayout = null;
        target.callCenterLayout = null;
        target.serviceLayout = null;
        target.incomingCallsChildLayout = null;
        target.callControlChildLayout = null;
        target.callCenterChildLayout = null;
        target.hideNumberSwitch = null;
        target.progressBar1 = null;
        target.anonymousCallRejectionSwitch = null;
        target.externalCallLineIDSwitch = null;
        target.internalCallLineIDSwitch = null;
        target.incomingCallsSecondChildLayout = null;
        target.callWaitingSwitch = null;
        target.callControlSecondChildLayout = null;
        target.messagingLayout = null;
        target.messagingChildLayout = null;
        target.externalCallingLayout = null;
        target.internalCallingLayout = null;
        target.anonymousLayout = null;
        target.callWaitingLayout = null;
        target.hideNumberLayout = null;

        // The listeners are removed through the views kept here, because the matching fragment
        // fields were nulled above.
        hideNumberSwitchView.setOnClickListener(null);
        hideNumberSwitchView = null;
        anonymousCallRejectionSwitchView.setOnClickListener(null);
        anonymousCallRejectionSwitchView = null;
        externalCallLineIDSwitchView.setOnClickListener(null);
        externalCallLineIDSwitchView = null;
        internalCallLineIDSwitchView.setOnClickListener(null);
        internalCallLineIDSwitchView = null;
        callWaitingSwitchView.setOnClickListener(null);
        callWaitingSwitchView = null;
    }
}
