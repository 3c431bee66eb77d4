/*
 * Defines the two sides of the missed-call list. The View interface lists what the screen offers
 * the presenter: refreshing rows, opening contact details, placing calls, reporting unread counts,
 * showing dialogs and an empty-state flag. The Presenter interface lists what the screen and its
 * list adapter call to load, group and bind call-log rows.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.missed;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;

import java.util.List;

public class MissedContract {
    public interface View extends BaseView {
        void notifyAdapter();
        void startContactDetailsActivity(String userId, String type, String tabType);
        void makeCall(String outGoingCallType, String mobileNumber, String userId);
        void sendBroadCast(int count);
        void personalDirectoryDialog(String mobileNumber, String callLogId);
        void onLongClickListener(CallLog callLog);
        void startContactDetailsActivity(Directories directories, String tabType);
        void crmCallLogEntryDialog(CallLog callLog);
        void setNodata(boolean isNodata);
    }

    /**
     * The last three methods match RecyclerView.Adapter's bind, view-type and count calls, so an
     * adapter can pass them straight through to the presenter.
     */
    public interface Presenter extends BasePresenter {
        void getAllCallLogsByTypeFromDb(String type);

        void clearAllFromDb();

        void groupByDate(List<CallLog> callLogs);

        void onBindViewHolder(CallLogViewHolder viewHolder, int position);

        int getItemViewType(int position);

        int getItemCount();
    }
}
