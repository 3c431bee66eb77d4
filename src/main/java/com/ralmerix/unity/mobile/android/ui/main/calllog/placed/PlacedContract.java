package com.ralmerix.unity.mobile.android.ui.main.calllog.placed;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;

import java.util.List;

/**
 * Contract between the placed-calls screen and its presenter.
 */
public class PlacedContract {
    public interface View extends BaseView
    {
        /**
         * The name may be empty; callers can pass "".
         */
        void makeCall(String callType, String num, String name);

        /**
         * Start Contact Details activity.
         */
        void startContactDetailsActivity(String value, String keyType, String activityfrom);

        /**
         * Opens contact details from a directory record instead of a key and key type.
         */
        void startContactDetailsActivity(Directories directories, String activityFrom);

        /**
         * Display personal directory dialog.
         */
        void personalDirectoryDialog(String phone, String callLogDbId);

        /**
         * True when the grouped list has no rows.
         */
        void setNodata(boolean noData);

        void notifyAdapter();

        /**
         * Handle long click on a call log entry.
         */
        void onLongClickListener(CallLog callLog);

        /**
         * Call log CRM entry dialog.
         */
        void crmCallLogEntryDialog(CallLog callLog);
    }


    public interface Presenter extends BasePresenter
    {
        /**
         * Bind the recycler view holder.
         *
         * @param holder call log view holder
         * @param position item position
         */
        void onBindViewHolder(CallLogViewHolder holder, int position);

        /**
         * Get recycler view item count.
         */
        int getItemCount();

        /**
         * Get view item type.
         */
        int getItemViewType(int position);

        /**
         * Loads call logs of the given type and hands them to groupByDate.
         */
        void getAllCallLogsByTypeFromDb(String type);

        /**
         * Rebuilds the date-grouped rows from a flat list, then notifies the view.
         */
        void groupByDate(List<CallLog> missedList);
    }
}
