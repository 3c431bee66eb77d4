/*
 * Declares the two-way contract for the received call log screen. View lists what the presenter
 * may ask the screen to do: refresh rows, open contact details, place calls, show dialogs and
 * toggle the empty state. Presenter lists what the screen and its row adapter call to load, group,
 * count and bind call log rows.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.received;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;

import java.util.List;

public class ReceivedContract {
    public interface View extends BaseView {
        void notifyAdapter();

        void startContactDetailsActivity(Directories directories, String type);

        /**
         * fieldName names which key the id belongs to, for example "userId" or "id".
         */
        void startContactDetailsActivity(String id, String fieldName, String type);

        void makeCall(String callType, String callerID, String action);

        void personalDirectoryDialog(String number, String callLogId);

        void onLongClickListener(CallLog callLogsEntry);

        void crmCallLogEntryDialog(CallLog callLogsEntry);

        void setNodata(boolean val);
    }

    public interface Presenter extends BasePresenter {
        void getAllCallLogsByTypeFromDb(String type);

        int getItemCount();

        int getItemViewType(int position);

        void onBindViewHolder(CallLogViewHolder holder, int position);

        void groupByDate(List<CallLog> missedCallList);
    }
}
