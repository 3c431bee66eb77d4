/*
 * Defines the two sides of the call control settings screen. The View shows alerts, dialogs and
 * the bottom sheet, and starts calls. The Presenter takes the screen's taps and the call options
 * the user picks. The fragment implements View and holds a presenter, which it calls on each tap
 * and on each choice confirmed in its dialogs.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings;

import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.ConferenceBridgeModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class CallControlSettingsContract {

    public interface View extends BaseView {

        void showPullCallAlert(String type, String callerName);

        void showCallAlert();

        void startCallControlActivity();

        boolean isNativeCallPresent();

        void showConference(boolean isConference);

        void showConferenceDialog(ConferenceBridgeModel model);

        void showBottomSheet();

        void androidCall(String callText);

        /**
         * The fragment passes model and pin on to the presenter's call-back and call-through
         * procedures as the conference id and moderator pin. It matches tempOutGoingCallType
         * against its option labels to choose which option starts selected.
         */
        void promptforEachCall(boolean isCallThrough, String tempOutGoingCallType, String callText, String model, String pin);

        void callImrn(List<String> imrnList);

        void duplicateImrnCall(String callNo, String callText, String model, String pin);
    }

    public interface Presenter extends BasePresenter {

        void pullCallClicked();

        void showCallClicked();

        void setCallControlActive(boolean enabled);

        boolean isBwCallExist();

        void retrieveCall();

        void checkforConferenceBridge();

        void myConferenceBridgeClicked();

        void getConferenceModeratorPinRequest(String bridgeId, String conferenceId);

        void getMeetMeConferenceIdRequest();

        boolean isAppinForeground();

        void getConferenceBridgeListRequest(String bridgeId, ConferenceBridgeModel conferenceBridgeModel);

        void makeCall(String extension, String conferenceId, String moderatorPin);

        void callBackProcedure(String destination, String conferenceId, String moderatorPin);

        void callThroughProcedure(String phoneNo, String conferenceId, String moderatorPin);

        boolean isShowCallThrough();

        /**
         * Receives the exact label of the option confirmed in promptforEachCall, such as "Use call
         * back".
         */
        void setTempOutGoingCallType(String selectedOption);

        List<CallData> getCallDetailsList();
    }
}
