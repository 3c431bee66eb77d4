/*
 * Defines the two sides of the main screen's view–presenter split. View is what the presenter may
 * ask the screen to do: dial natively, show call-option, pull-call and IMRN dialogs, start
 * services and workers, and update unread badges and user status. Presenter is what the screen may
 * ask of the logic: place, transfer and retrieve calls, handle IM login, keep-alive and logout,
 * load voicemail and call-log counts, and load contacts. Each side reaches the other only through
 * these interfaces.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class MainContract {
    public interface View extends BaseView {
        void androidCall(String number);
        void callImrn(List<String> imrnList);
        void callOptionsforDirectory(List<String> callOptions, String callId);
        void duplicateImrnCall(String errorSummary, String number);
        void enableFcmAnalytics();
        void finish();
        /**
         * Takes a colour name and returns an int colour, so resource lookups stay on the view
         * side.
         */
        int getColor(String colorName);
        String getStringResource(String status);
        boolean isNativeCallPresent();
        /**
         * Receives the flag for offering call through, the outgoing call type to preselect and the
         * number to dial.
         */
        void promptforEachCall(boolean isShowCallThrough, String tempOutGoingCallType, String number);
        void redirectToNotificationScreen();
        void sendCallControlBroadcast();
        void setUserStatus(String statusType, String imStatus);
        void showMenu(boolean isShow);
        void showPullCallAlert(String type, String callerName);
        void startCallControlActivity();
        void startContactsFetchService();
        void startNetworkConnectivityWorker();
        /**
         * Call and voicemail badges have separate callbacks, so one count can change without the
         * other.
         */
        void unreadCallCountUpdate(int unreadCallCount);
        void unreadVoiceCountUpdate(int unreadVoiceMailCount);
    }

    public interface Presenter extends BasePresenter {
        boolean haveValidLicense();
        /**
         * callType selects the kind of call; callId names an existing call for the types that act
         * on one.
         */
        void makeCall(String callType, String number, String callId);
        boolean isShowCallThrough();
        boolean isCallControlVisibility();
        boolean getPopNotification();
        /**
         * The flag tells the presenter whether the request follows an IM logout interaction.
         */
        void keepAliveRequest(boolean isFromImLogoutInteraction);
        /**
         * Read by isCallCountFirstTime and written by setIsCallCountFirstTime; the presenter holds
         * the flag between calls.
         */
        boolean isCallCountFirstTime();
        void setIsCallCountFirstTime(boolean status);
        void sendDTMF(String value, String callId);
        void getUnreadVoiceMailsFromDb();
        void getUnreadCallLogsFromDb();
        boolean hastoShowCallControl();
        boolean isBwCallExist();
        boolean isUserStatusFetchIntervalReached();
        void callTransferRequest(String number, String callId);
        void imLoginRequest();
        void sendRegistrationToServer(String token);
        void getMessagesRequest();
        void advanceCallSubscriptionRequest();
        void checkIfContactLoaded();
        String isContactTab();
        void resetContactFetchingService();
        void callBackProcedure(String number);
        void setTempOutGoingCallType(String outGoingCallType);
        void callThroughProcedure(String number);
        void checkIfVoiceMail();
        void makeCallContacts(String outGoingCallType, Directories directory, String callId);
        void getSelectedStatus();
        boolean isVoiceMailEnabled();
        boolean isOverridden();
        void logout();
        String getStatustype();
        boolean isImLoginforFirstTime();
        void getCallsXSI();
        void resetDirectoryFetchStatus();
        void retrieveCall();
    }
}
