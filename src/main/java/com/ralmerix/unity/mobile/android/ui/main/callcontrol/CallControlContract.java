/*
 * Declares the presenter and view interfaces of the call control screen, so each side depends only
 * on the other's interface. The presenter answers state questions (recording, overrides, assigned
 * call features, active call id), reacts to button clicks and turns them into request methods, and
 * supplies the call list's rows. The view renders profile and list state, opens dialogs and menus,
 * and reports native call presence back to the presenter.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallControlContract {
    /**
     * Click methods such as releaseButtonClicked pair with request methods such as
     * releaseCallRequest, which take the call ids the request needs.
     */
    public interface Presenter extends BasePresenter{
        void isCallList();

        boolean isRecordingEnabled();

        boolean isOverridden();

        void setCallControlViews();

        void setCallControlMenuVisibility(boolean b);

        boolean isBwCallExists();

        boolean isThreeWayCallAssigned();

        boolean isCallTransferAssigned();

        boolean isNWayCallAssigned();

        String getActiveCallId();

        void addCallLogToCrmRequest(CallData callData, String descriptionTxt, boolean callStatus);

        void releaseCallRequest(String mCallId);

        void actionButtonClicked();

        void releaseButtonClicked();

        void conferenceClicked();

        void transferClicked();

        void recordClicked();

        void addToConferenceRequest(String callId);

        void setCallControlActive(boolean isActive);

        void callRecordActionRequest(String action, String callId, int recordingOption);

        void addCallLogToCrmClicked();

        void addToPersonalDirectoryClicked();

        void addToPersonalDirectoryRequest(String name, String number);

        void showContactInSalesForceClicked();

        void getCallsXSI();

        boolean isCrm(CallData data);

        /**
         * Called by the adapter for every row; with getItemCount it is the only source of list
         * content.
         */
        void onBindViewHolder(CallControlViewHolder holder, int position);

        int getItemCount();

        void makeConferenceRequest(String callId1, String callId2);

        /**
         * Maps a recording state string to a drawable resource id for the recording icon.
         */
        int getRecordingDrawable(String recordingState);
    }

    /**
     * Implemented by the activity; the presenter calls back through it to update the screen.
     */
    public interface View extends BaseView {
        void setProfileView(CallData callData);

        void setAdapter();

        void refreshGui();

        void notifyAdapter();

        void setListVisibility(boolean b);

        void finishActivity();

        void updateViewPager(boolean isNWaySupported);

        void setCallControlActions(boolean b);

        void showCrmPasswordExpiryAlert(ApiFault data);

        void addCallLogToCrmDialogInteraction(CallData callData, String isIncoming, String personalDirectoryName);

        void releaseNativeCall(String callId);

        /**
         * Marked as an override, so BaseView already declares this method.
         */
        @Override
        void openInSalesForce(String s);

        void addToPersonalDirectoryDialogInteraction(String number);

        void transferRedirection(String callId);

        /**
         * Lets the presenter ask whether a native call is present, for example before releasing
         * one.
         */
        boolean isNativeCallPresent();

        /**
         * position identifies the list row whose record menu is shown.
         */
        void showRecordMenu(String callId, int position);

        void setRecordingIcon(String recordingState);

        String getLocalizedStatus(String status);
    }
}
