/*
 * Loads call logs of one type on a background task, groups them by day into a flat list where each
 * date header is followed by that day's entries, and binds that list into rows for the adapter.
 * groupedList is the shared state: groupByDate replaces it and then asks the view to notify the
 * adapter, while getItemCount, getItemViewType and onBindViewHolder all read it by position. A row
 * click resolves the caller by user id, then by CRM directory, then by a directory lookup on the
 * number's last digits, and falls back to dialogs. The call button dials the number with the
 * repository's outgoing call type.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.received;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.calllog.DateItem;
import com.ralmerix.unity.mobile.android.data.model.calllog.GeneralItem;
import com.ralmerix.unity.mobile.android.data.model.calllog.ViewItem;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

public class ReceivedPresenter extends BasePresenterImpl implements ReceivedContract.Presenter {

    private static String TAG = "ReceivedPresenter";

    private final DataRepository dataRepository;
    private final ReceivedContract.View view;
    /**
     * Starts empty, so the count is zero before the first load. It is replaced whole, never
     * changed in place.
     */
    private List<ViewItem> groupedList = new ArrayList<>();


    ReceivedPresenter(DataRepository dataRepository, ReceivedContract.View view) {
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        try {
            // The holder's type came from getItemViewType at this position, so the cast in each
            // case matches the stored item.
            switch (holder.getItemViewType()) {
                // date header
                case ViewItem.TYPE_DATE:
                    DateItem dateItem = (DateItem) groupedList.get(position);
                    try {
                        // The header key, stored in the sdfServerDate format by groupByDate, is
                        // parsed back and reformatted for display. If parsing fails, the header
                        // text is left unchanged.
                        holder.dateTv.setText(AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(AppConstants.sdfServerDate.parse(dateItem.getDate()))));
                    } catch (ParseException e) {
                        AppLogger.d(TAG, "Exception in datetime conversion: " + e);
                    }
                    break;
                // call log entry
                case ViewItem.TYPE_GENERAL:
                    final CallLog callLog = ((GeneralItem) groupedList.get(position)).getCallLogsEntry();
                    if (callLog.getNumber() != null) {
                        holder.numberTv.setText(callLog.getNumber());
                    }

                    if (callLog.getTime() != null) {
                        Date time = callLog.getTime();
                        // The view's label for whichDay's result is placed before the time
                        // formatted with sdfViewTimeCL.
                        String datetime = view.getDayString(whichDay(time)) + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(time));
                        holder.timeTv.setText(datetime);
                    }
                    if (callLog.getIsCrm() != null) {
                        // The CRM icon shows only when isCrm is exactly the string "1". Every
                        // other case sets GONE explicitly, because holders are reused between
                        // rows.
                        holder.crmIv.setVisibility(callLog.getIsCrm().equals("1") ? View.VISIBLE : View.GONE);
                    } else {
                        holder.crmIv.setVisibility(View.GONE);
                    }
                    // Calling is disabled for the name "private number" in any case. Otherwise it
                    // is enabled only when a number exists and is not "Unavailable".
                    if (callLog.getName() != null && callLog.getName().equalsIgnoreCase("private number")) {
                        setEnable(holder.callIv, holder.callLayout, false);

                    } else {
                        setEnable(holder.callIv, holder.callLayout, (callLog.getNumber() != null) && !callLog.getNumber().equalsIgnoreCase("Unavailable"));
                    }

                    if (callLog.getName() != null) {
                        holder.nameTv.setText(callLog.getName());
                    } else {
                        holder.nameTv.setText("Unavailable");
                    }

                    holder.callLogLayout.setBackgroundResource(R.drawable.received_border);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.callLogLayout.getLayoutParams();
                    // setMargins takes pixels: left 15, top 10, right 150, bottom 10.
                    // requestLayout then makes the changed margins take effect.
                    marginLayoutParams.setMargins(15, 10, 150, 10);
                    holder.callLogLayout.requestLayout();
                    holder.typeIv.setImageResource(R.drawable.ic_calllog_received);

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            view.onLongClickListener(callLog);
                            // Returning true consumes the long press, so the view's click listener
                            // is not also fired.
                            return true;
                        }
                    });

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (callLog.getUserId() != null) {
                                AppLogger.d(TAG, "uid not null");
                                view.startContactDetailsActivity(callLog.getUserId(), "userId", "callLog");
                            } else if (dataRepository.isCrmLoggedIn() && callLog.getIsCrm() != null &&
                                    callLog.getIsCrm().equals("1")) {
                                AppLogger.d(TAG, "Getting CrmDirectory for crmId: " + callLog.getCrmId() + " isCrmIdExistsinDb: " + dataRepository.isCrmIdExistsinDb(callLog.getCrmId()));

                                CrmDirectories crmDirectories = dataRepository.getCrmDirectoryforCrmIdFromDb(callLog.getCrmId());

                                // A crmId with no matching CRM directory opens the CRM entry
                                // dialog instead of contact details.
                                if (crmDirectories != null) {
                                    view.startContactDetailsActivity(getDirectoryfromCrm(crmDirectories), "callLog");
                                } else {
                                    view.crmCallLogEntryDialog(callLog);
                                }

                            } else {

                                // The lookup key is "%" followed by getLast6Digits of the entry's
                                // number.
                                CallDirectory directory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLog.getNumber()));
                                if (directory != null) {
                                    if (directory.getUserId() != null) {
                                        view.startContactDetailsActivity(directory.getUserId(), "userId", "callLog");
                                        // The found user id is saved on this call log row in the
                                        // database, so after a reload the entry takes the first
                                        // branch directly.
                                        dataRepository.updateUserIdforIdCallLogDb(callLog.getId(), directory.getUserId(), "userId");
                                    } else if (directory.getId() != 0) {
                                        view.startContactDetailsActivity(Integer.toString(directory.getId()), "id", "callLog");
                                        // The directory name is written back only when the entry's
                                        // name is missing, empty or "Unavailable", and the
                                        // directory actually has a name.
                                        if ((callLog.getName() == null || callLog.getName().isEmpty() || callLog.getName().equalsIgnoreCase("Unavailable")) && directory.getName() != null) {
                                            dataRepository.updateNameforIdCallLogDb(callLog.getId(), directory.getName());
                                        }
                                    } else {
                                        view.personalDirectoryDialog(callLog.getNumber(), callLog.getId());
                                    }
                                } else {
                                    // When no directory matches, the personal directory dialog
                                    // gets the number and entry id.
                                    view.personalDirectoryDialog(callLog.getNumber(), callLog.getId());
                                }
                            }
                        }
                    });

                    // The lambda parameter is named view, which hides the field, so the
                    // presenter's view is reached as this.view.
                    holder.callLayout.setOnClickListener(view -> {
                        this.view.makeCall(dataRepository.getOutGoingCallType(), callLog.getNumber(), "");
                    });
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return groupedList.size();
    }


    @Override
    public void getAllCallLogsByTypeFromDb(String type) {
        try {
            AppLogger.d(TAG, "Getting call logs from db");
            // onPreExecute shows the loading indicator on the main thread, and doInBackground runs
            // the database query off it. onPostExecute rebuilds the list on the main thread and
            // hides the indicator only after groupByDate has run.
            AsyncTask<Void, Void, List<CallLog>> getCallLogs = new AsyncTask<Void, Void, List<CallLog>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    view.showLoadingIndicator();
                }

                @Override
                protected List<CallLog> doInBackground(Void... voids) {
                    return dataRepository.getAllCallLogsByTypeFromDb(type);
                }

                @Override
                protected void onPostExecute(List<CallLog> callLogList) {
                    super.onPostExecute(callLogList);
                    AppLogger.d(TAG, "listSize: " + callLogList.size());
                    groupByDate(callLogList);
                    view.hideLoadingIndicator();
                }
            };
            getCallLogs.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getAllCallLogsByTypeFromDb: " + e);
        }
    }

    @Override
    public void groupByDate(List<CallLog> receivedList) {


        AppLogger.d(TAG, "In groupByDate");
        try {


            // Calls are bucketed by their day string in the sdfServerDate format. Within a bucket
            // they keep input order until they are sorted below.
            Map<String, List<CallLog>> mapByDate = new HashMap<>();

            for (CallLog callLog : receivedList) {
                String dayKey = AppConstants.sdfServerDate.format(callLog.getTime());
                if (mapByDate.containsKey(dayKey)) {
                    List<CallLog> tmpList = mapByDate.get(dayKey);
                    tmpList.add(callLog);
                    mapByDate.put(dayKey, tmpList);
                } else {
                    List<CallLog> tmpCallList = new ArrayList<>();
                    tmpCallList.add(callLog);
                    mapByDate.put(dayKey, tmpCallList);
                }
            }

                DateItem dateItem;
            List<ViewItem> mergedListByDate = new ArrayList<>();
            // newest date first, each followed by its call log entries
            for (String key : new TreeSet<>(mapByDate.keySet()).descendingSet()) {
                dateItem = new DateItem();
                dateItem.setDate(key);
                mergedListByDate.add(dateItem);
                List<CallLog> tmp = mapByDate.get(key);
                // Each day's entries are sorted in place with CallLogSorter(false) and then placed
                // right after that day's header. For example, two days holding 2 and 1 calls give
                // 5 items: header, 2 entries, header, 1 entry.
                Collections.sort(tmp, new CallLogSorter(false));
                GeneralItem generalItem;
                for (CallLog callLog : tmp) {
                    generalItem = new GeneralItem();
                    generalItem.setCallLogsEntry(callLog);
                    mergedListByDate.add(generalItem);
                }
            }

            // The new list is swapped in with one assignment before the adapter is notified. An
            // exception earlier in this method leaves the previous list shown.
            groupedList = mergedListByDate;

            boolean isNodata;
            // Empty input produces no headers at all, so the view is told there is no data.
            isNodata = mergedListByDate.size() == 0;
            view.setNodata(isNodata);
            view.notifyAdapter();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in groupByDate: " + e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position must lie between 0 and getItemCount() minus 1 of the current grouped list.
        return groupedList.get(position).getType();
    }

    /**
     * The icon and its layout are enabled or disabled together. The icon is tinted with the
     * primary color when enabled and the tab color when disabled.
     */
    private void setEnable(ImageView callIcon, RelativeLayout callLayout, boolean status){
        callIcon.setEnabled(status);
        callLayout.setEnabled(status);
        callIcon.setColorFilter(view.getAppCompatColorId(status? R.color.colorPrimary:R.color.colorTab));
    }

    /**
     * No cleanup is done here.
     */
    @Override
    public void onDestroy() {

    }

}
