/*
 * Declares how the contact's "all" tab talks to its presenter. The presenter owns the list data
 * that AllTabAdapter reads through getItemCount, getItemViewType and onBindViewHolder, and
 * groupByDate merges call logs and IM messages into that list. After changing the data, the
 * presenter tells the screen to refresh through notifyAdapter. It also calls back for sends,
 * calls, broadcasts, logout and the end of database inserts.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.all;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class AllTabContract {

    public interface View extends BaseView{
        void onLongClickListener(CallLog callLog);

        void setNodata(boolean isNoData);

        /**
         * The view reads its own input and passes it on to validateInputs.
         */
        void getInputs();

        void clearNotifications();

        void clearText();

        void getMessagesFromDb();

        void notifyAdapter();

        void imLogoutInteraction();

        /**
         * Signals that a database insert is done, so the view can reload its messages.
         */
        void onDbInsertFinished();

        void makeCall(String srcType, String callNumber, String userId);

        void sendBroadCast(String type);

        void showCrmPasswordExpiryAlert(ApiFault apiError);
    }

    public interface Presenter extends BasePresenter{
        int getItemCount();

        int getItemViewType(int position);

        void getCallLogsRequest();

        void getMessagesRequest();

        void getMessagesFromDb(String id);

        /**
         * Takes both sources together and produces the one list the adapter shows.
         */
        void groupByDate(List<CallLog> callLogs, List<ImMessages> messages);

        void onBindViewHolder(AllTabViewHolder holder, int position);

        void validateInputs(String msg, String userId);

        void clearSelectedUserNotificationsFromDb(String imRecipient);

        /**
         * Works with search results together with the contact's id, name and number.
         */
        void manageCrmSearchData(List<searchRecords> response, String id, String name, String number);

        void getCallLogsFromDb(String userId);

        void clearAllFromDbForUserId(String id);
    }
}
