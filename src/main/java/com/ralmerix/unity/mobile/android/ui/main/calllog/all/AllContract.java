/*
 * Pairs the view and presenter interfaces for the all-calls log screen. The presenter loads call
 * log rows from the database, groups them by date and answers the list adapter position by
 * position. The view refreshes the list, toggles the loading and empty-state views, opens contact
 * details, places calls and raises dialogs on the presenter's behalf.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.all;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;

import java.util.List;

public class AllContract {
    public interface View extends BaseView {
        void getCallLogsFromDb();

        void refreshContactsInteraction();

        void notifyAdapter();

        void startContactDetailsActivity(String userId, String type, String tabType);

        void makeCall(String outGoingCallType, String number, String callId);

        void startContactDetailsActivity(Directories directories, String tabType);

        void onLongClickListener(CallLog callLog);

        void hideSwipeRefreshView();

        void sendBroadCast(int unreadCallCount);

        void crmCallLogEntryDialog(CallLog callLog);

        void personalDirectoryDialog(String number, String callLogId);

        void showLoadingIndicator();

        void hideLoadingIndicator();

        void setNodata(boolean isNodata);
    }

    /**
     * The presenter doubles as the list data source: getItemCount, getItemViewType and
     * onBindViewHolder are what the adapter asks for each row, so all row state lives behind this
     * interface.
     */
    public interface Presenter extends BasePresenter {
        void getCallLogsFromDb();

        void clearAllFromDb();

        int getItemCount();

        int getItemViewType(int position);

        void onBindViewHolder(CallLogViewHolder holder, int position);

        void groupByDate(List<CallLog> callLogs);
    }
}
