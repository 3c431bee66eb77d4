/*
 * Wraps one CallLog row as a list entry whose getType always reports TYPE_GENERAL, so callers can
 * tell it apart from date entries.
 */
package com.ralmerix.unity.mobile.android.data.model.calllog;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;

public class GeneralItem extends ViewItem{
    private CallLog callLogsEntry;



    public CallLog getCallLogsEntry() {
        return callLogsEntry;
    }

    public void setCallLogsEntry(CallLog callLogsEntry) {
        this.callLogsEntry = callLogsEntry;
    }

    @Override
    public int getType() {

        return ViewItem.TYPE_GENERAL;
    }

}
