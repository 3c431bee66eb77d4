package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallControlContract {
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

        void addCallLogToCrmRequest(CallData data, String otherParty, boolean isChecked);

        void releaseCallRequest(String mCallId);

        void actionButtonClicked();

        void releaseButtonClicked();

        void conferenceClicked();

        void transferClicked();

        void recordClicked();

        void addToConferenceRequest(String callId);

        void setCallControlActive(boolean isActive);

        void callRecordActionRequest(String mCallId, String userStartPause, int position);

        void addCallLogToCrmClicked();

        void addToPersonalDirectoryClicked();

        void addToPersonalDirectoryRequest(String dialog, String number);

        void showContactInSalesForceClicked();

        void getCallsXSI();

        boolean isCrm(CallData data);

        void onBindViewHolder(CallControlViewHolder holder, int position);

        int getItemCount();

        void makeConferenceRequest(String dialogData, String string);

        int getRecordingDrawable(String callId);
    }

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

        void addCallLogToCrmDialogInteraction(CallData callData, String callId, String isChecked);

        void releaseNativeCall(String phoneNo);

        @Override
        void openInSalesForce(String s);

        void addToPersonalDirectoryDialogInteraction(String s);

        void transferRedirection(String dialogData);

        boolean isNativeCallPresent();

        void showRecordMenu(String callId, int position);

        void setRecordingIcon(String callId);

        String getLocalizedStatus(String status);
    }
}
