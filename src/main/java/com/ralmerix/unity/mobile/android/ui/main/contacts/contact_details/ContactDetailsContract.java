/*
 * Splits the contact details screen into two interfaces: View, which the screen implements to show
 * results and prompts, and Presenter, which holds the logic the screen calls. View covers the
 * toolbar title, presence status, the shown directory entry, call prompts, native calls and the
 * CRM password expiry alert. Presenter covers favorites, which it keeps for both CRM entries and
 * user ids, as well as placing, transferring and logging calls, directory lookups, logout and IM
 * login. The two sides talk only through these methods, so changing a signature here changes both
 * the screen and its presenter.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class ContactDetailsContract {

    public interface View extends BaseView{
        void setToolBarTitle(String name);

        void setUserImStatus(Boolean onlineStatus, String statusUserId, boolean online);

        void setDirectory(Directories directory);

        /**
         * Lets the presenter ask the view for a string by name.
         */
        String getStringResource(String name);

        void personalDirectoryDialogInteraction(String name, String value);

        void promptforEachCall(boolean isShowCallThrough, String tempOutGoingCallType, String number);

        void callImrn(List<String> imrnList);

        void duplicateImrnCall(String errorSummary, String number);

        boolean isNativeCallPresent();

        void finish();

        void androidCall(String number);

        void enableFcmAnalytics();

        void showCrmPasswordExpiryAlert(ApiFault apiError);
    }

    public interface Presenter extends BasePresenter{
        void manageCrmFavorite(Directories directory, boolean isFavorite);

        void sendRegistrationToServer(String fcmToken);

        void advanceCallSubscriptionRequest();

        boolean isBwCallExist();

        boolean isFavoriteCrm(String id);

        boolean isFavorite(String userID);

        String removeCallTypeFromNumber(String phoneNumber);

        /**
         * Carries the call type and number together with a call id.
         */
        void makeCall(String type, String number, String callId);

        void setTempOutGoingCallType(String presenceStatus);

        /**
         * The boolean chooses which kind of directory the lookup uses.
         */
        void getDirectoryfromDb(String uniqueId, boolean isUserDirectory);

        void logOutRequest();

        void deleteCrmDirectory(String id);

        void updateFavoriteDirectoriesInDb(String id, int favorite);

        void addToPersonalDirectoryRequest(String name, String number,String id);

        void addCrmCallLogRequest(CallLog callLog, String activity, boolean ignoreIfDuplicate);

        /**
         * Two overloads build the list of call options, one from a user id and one from a
         * directory entry.
         */
        List<String> checkCallOptions(String userID);

        List<String> checkCallOptions(Directories directories);

        void callBackProcedure(String id);

        void callThroughProcedure(String phoneNumber);

        void imLoginRequest();

        void getStatusFromUserId(String id);

        boolean isShowCallThrough();

        void callTransferRequest(String contactNumber, String callId);

        String isIncoming(CallLog callLog);

        /**
         * These favorite methods are keyed by user id, alongside the id-based
         * updateFavoriteDirectoriesInDb and isFavorite methods.
         */
        void updateFavoriteDirectoriesforUserIdInDb(String id, int favorite);

        boolean isUserIdFavorite(String id);

        boolean excludedUsers(String directoryLabel);
    }
}
