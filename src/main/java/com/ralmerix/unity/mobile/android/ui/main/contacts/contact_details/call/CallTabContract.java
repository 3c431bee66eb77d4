/*
 * Declares the two sides of the call-tab screen. View is implemented by the fragment and receives
 * UI updates and user actions such as placing a call. Presenter loads, groups and clears call
 * logs, either by a user id or by a CRM id, and answers the adapter's list queries.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class CallTabContract {

    public interface View extends BaseView {

        void setNodata(boolean isNoData);

        void notifyAdapter();

        void makeCall(String outGoingCallType, String number , String groupId);

        /**
         * Signals that new call logs have been stored, so the view can ask the presenter to load
         * them again.
         */
        void onDbInsertFinished();

        void onLongClickListener(CallLog callLog);

        void showCrmPasswordExpiryAlert(ApiFault apiError);
    }

    public interface Presenter extends BasePresenter {

        void getCallLogsFromDb(String userId);

        void getCallLogs();

        int getItemCount();

        int getItemViewType(int position);

        void onBindViewHolder(CallTabViewHolder holder, int position);

        void clearSelectedUserNotificationsFromDb(String userId);

        void clearAllCallLogFromDb();

        void groupByDate(List<CallLog> callLogs);

        void getCrmCallLogsFromDb(String crmUserId);

        void clearSelectedCrmCallLogFromDb(String crmUserId);

        void manageCrmSearchData(List<searchRecords> records, String userId, String userName, String crmUserId);
    }
}
