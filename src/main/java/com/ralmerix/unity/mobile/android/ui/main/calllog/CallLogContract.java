/*
 * Declares the two sides of the call-log screen: a view that reacts to stored logs, contact
 * refreshes and CRM password expiry, and a presenter that loads logs, supplies list rows and sends
 * CRM and personal-directory requests.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class CallLogContract {

    public interface View extends BaseView {

        void passData(String name);

        /**
         * CallLogFragment answers this by posting a fragment result for each sub-tab that should
         * reload.
         */
        void onDbInsertFinished();

        void refreshContacts();

        void showCrmPasswordExpiryAlert(ApiFault apiError);
    }

    public interface Presenter extends BasePresenter {

        void getCallLogs();

        /**
         * CallLogFragment calls getCallLogs on view creation only when this returns true.
         */
        boolean ifNoCallLogs();

        void manageCrmSearchData(List<searchRecords> activeCrmRecords, String number, String callLogType, String crmCallLogType);

        void addCrmCallLogRequest(CallLog callLog, String message, boolean status);

        int getItemCount();

        /**
         * Fills one CallLogViewHolder row; its view fields are all nullable and may be absent from
         * a row layout.
         */
        void onBindViewHolder(CallLogViewHolder holder, int position);

        void addToPersonalDirectoryRequest(String name, String number, String callLogType);

        String isIncoming(CallLog callLog);

        void clearAllFromDb();
    }

}
