/*
 * Builds and binds the placed-calls list. getAllCallLogsByTypeFromDb loads call logs of one type
 * on a background thread. groupByDate turns them into one flat list of date headers, each followed
 * by that date's entries. getItemCount, getItemViewType and onBindViewHolder then read that list
 * to render rows. groupedList is the only state shared between loading and binding, and it is
 * swapped whole once grouping finishes. Binding also wires each entry row: whether the call button
 * is enabled, where a tap leads (contact details or a dialog), and the long-press handoff to the
 * view.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.placed;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("ConstantConditions")
public class PlacedPresenter extends BasePresenterImpl implements
        PlacedContract.Presenter {
    private static String TAG = "PlacedPresenter";
    private final DataRepository dataRepository;
    private final PlacedContract.View view;
    /**
     * Flat row list: a DateItem, then that date's GeneralItems, repeating for each date. It starts
     * empty, so getItemCount is 0 before the first load finishes. It is replaced as a whole by
     * groupByDate and never edited in place.
     */
    private List<ViewItem> groupedList = new ArrayList<>();

    PlacedPresenter(DataRepository dataRepository, PlacedContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void getAllCallLogsByTypeFromDb(String type) {
        try {
            AppLogger.d(TAG, "Getting call logs from db");
            // The task runs onPreExecute and onPostExecute on the UI thread and only the database
            // query in doInBackground off it, so the view calls stay on the UI thread.
            new AsyncTask<Void, Void, List<CallLog>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    view.showLoadingIndicator();
                }

                @Override
                protected List<CallLog> doInBackground(Void... voids) {
                    // The list returned here is handed unchanged to onPostExecute as callLogs.
                    return dataRepository.getAllCallLogsByTypeFromDb(type);
                }

                @Override
                protected void onPostExecute(List<CallLog> callLogs) {
                    super.onPostExecute(callLogs);
                    AppLogger.d(TAG, "listSize: " + callLogs.size());
                    // groupByDate rebuilds groupedList and calls view.notifyAdapter, so the rows
                    // are refreshed before the loading indicator is hidden.
                    groupByDate(callLogs);
                    view.hideLoadingIndicator();
                }
            }.execute();
        } catch (Exception e) {
            // This only catches failures while building or starting the task; the callbacks run
            // later, outside this try.
            AppLogger.d(TAG, "Exception in getAllCallLogsByTypeFromDb: " + e);

        }
    }

    /**
     * 0: date group items
     * 1: call log items
     */
    @Override
    public int getItemViewType(int position) {
        // The position must lie in 0 to getItemCount() - 1, or the list lookup throws.
        return groupedList.get(position).getType();
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        try {
            // The casts below assume the item at this position has the same type the holder was
            // created for, which holds when the holder's type came from getItemViewType(position).
            final int type = holder.getItemViewType();
            switch (type) {
                case ViewItem.TYPE_DATE:
                    final DateItem dateItem = (DateItem) groupedList.get(position);
                    try {
                        // Date keys are stored as sdfServerDate text by groupByDate, so they are
                        // parsed back and reformatted with sdfViewDateGroup. On a parse failure
                        // the header keeps whatever text the holder already had.
                        holder.dateTv.setText(AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(AppConstants.sdfServerDate.parse(dateItem.getDate()))));
                    } catch (ParseException e) {
                        AppLogger.d(TAG, "Exception in datetime conversion: " + e);
                    }
                    break;
                case ViewItem.TYPE_GENERAL:
                    GeneralItem generalItem = (GeneralItem) groupedList.get(position);
                    final CallLog callLogsEntry = generalItem.getCallLogsEntry();
                    // number
                    if (callLogsEntry.getNumber() != null) {
                        holder.numberTv.setText(callLogsEntry.getNumber());
                    }

                    // time
                    if (callLogsEntry.getTime() != null) {
                        Date date = callLogsEntry.getTime();
                        String dateIfToday = view.getDayString(whichDay(date));
                        // The time text is the day string chosen from whichDay(date), followed
                        // directly by the time formatted with sdfViewTimeCL.
                        String simpleDateFormat = dateIfToday + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(date));
                        holder.timeTv.setText(simpleDateFormat);
                    }

                    // is_crm
                    if (callLogsEntry.getIsCrm() != null) {
                        // Only the exact string "1" shows the CRM icon; any other value hides it.
                        holder.crmIv.setVisibility(callLogsEntry.getIsCrm().equals("1") ? View.VISIBLE : View.GONE);
                    } else {
                        holder.crmIv.setVisibility(View.GONE);
                    }

                    // call_button
                    if (callLogsEntry.getName() != null && callLogsEntry.getName().equalsIgnoreCase("private number")) {
                        // A name equal to "private number" in any letter case disables calling,
                        // even when a number is present.
                        setEnable(holder.callIv, holder.callLayout, false);
                    } else {
                        // Otherwise calling is enabled unless the number is null or equals
                        // "Unavailable" in any case. For example, "1234" enables the button and
                        // "UNAVAILABLE" disables it.
                        setEnable(holder.callIv, holder.callLayout, !(callLogsEntry.getNumber() == null || callLogsEntry.getNumber().equalsIgnoreCase("Unavailable")));
                    }
                    // name
                    if (callLogsEntry.getName() != null) {
                        holder.nameTv.setText(callLogsEntry.getName());
                    } else {
                        // A null name shows the literal "Unavailable". That is also one of the
                        // names the tap handler below treats as missing when backfilling.
                        holder.nameTv.setText("Unavailable");
                    }

                    holder.callLogLayout.setBackgroundResource(R.drawable.placed_border);
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) holder.callLogLayout.getLayoutParams();
                    int marginLeft = 150;
                    // The values are pixels: 150 left, 10 top, 15 right, 10 bottom. They change
                    // the existing params object in place, so requestLayout is needed for the new
                    // margins to be applied.
                    margin.setMargins(marginLeft, 10, 15, 10);
                    holder.callLogLayout.requestLayout();
                    holder.typeIv.setImageResource(R.drawable.ic_calllog_placed);

                    holder.callLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the outgoing call type stored in the repository, this entry's
                            // number and an empty action.
                            view.makeCall(dataRepository.getOutGoingCallType(), callLogsEntry.getNumber(), "");
                        }
                    });

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            view.onLongClickListener(callLogsEntry);
                            // Returning true consumes the long press, so the row's click listener
                            // does not also fire.
                            return true;
                        }
                    });

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps are routed in priority order: a stored userId, then a CRM entry
                            // (only while CRM is logged in), then a personal directory lookup by
                            // number. The repository calls in the later branches run synchronously
                            // inside the click handler.
                            if (callLogsEntry.getUserId() != null) {
                                AppLogger.d(TAG, "uid not null");
                                view.startContactDetailsActivity(callLogsEntry.getUserId(), "userId", "callLog");
                            } else if (dataRepository.isCrmLoggedIn() && (callLogsEntry.getIsCrm() != null && callLogsEntry.getIsCrm().equals("1"))) {
                                // isCrmIdExistsinDb is called here only to build the log message.
                                AppLogger.d(TAG, "Getting CrmDirectory for crmId: " + callLogsEntry.getCrmId() + " isCrmIdExistsinDb: " + dataRepository.isCrmIdExistsinDb(callLogsEntry.getCrmId()));
                                // If a matching CRM record exists, it is opened after conversion
                                // with getDirectoryfromCrm. If none is found, the CRM entry dialog
                                // is shown instead.
                                CrmDirectories crmDirectories = dataRepository.getCrmDirectoryforCrmIdFromDb(callLogsEntry.getCrmId());
                                if (crmDirectories != null) {
                                    view.startContactDetailsActivity(getDirectoryfromCrm(crmDirectories), "callLog");
                                } else {
                                    view.crmCallLogEntryDialog(callLogsEntry);
                                }
                            } else {
                                // The lookup key is the result of getLast6Digits on the number,
                                // prefixed with "%".
                                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getNumber()));
                                if (callDirectory != null) {
                                    if (callDirectory.getUserId() != null) {
                                        view.startContactDetailsActivity(callDirectory.getUserId(), "userId", "callLog");
                                        // Saves the matched userId onto this call log row, so
                                        // after a reload later taps take the first branch
                                        // directly.
                                        dataRepository.updateUserIdforIdCallLogDb(callLogsEntry.getId(), callDirectory.getUserId(), "userId");
                                    } else if (callDirectory.getId() != 0) {
                                        view.startContactDetailsActivity(Integer.toString(callDirectory.getId()), "id", "callLog");
                                        // Copies the directory name onto the call log only when
                                        // the entry's name is null, empty or "Unavailable" in any
                                        // case. A real name is never overwritten.
                                        if (callLogsEntry.getName() == null || callLogsEntry.getName().isEmpty() || callLogsEntry.getName().equalsIgnoreCase("Unavailable")) {
                                            if (callDirectory.getName() != null) {
                                                dataRepository.updateNameforIdCallLogDb(callLogsEntry.getId(), callDirectory.getName());
                                            }
                                        }
                                    } else {
                                        view.personalDirectoryDialog(callLogsEntry.getNumber(), callLogsEntry.getId());
                                    }
                                } else {
                                    // No directory matched the number, so the view is asked to
                                    // offer adding it, with the call log id passed along.
                                    view.personalDirectoryDialog(callLogsEntry.getNumber(), callLogsEntry.getId());
                                }
                            }
                        }
                    });

                    break;
            }
        } catch (Exception e) {
            // Any failure during binding is only logged. The holder keeps whatever was set before
            // the failure.
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);

        }
    }

    @Override
    public int getItemCount() {
        return groupedList.size();
    }

    @Override
    public void groupByDate(List<CallLog> missedCallList) {
        AppLogger.d(TAG, "In groupByDate");
        try {
            // Buckets entries by their time formatted with sdfServerDate, so all entries whose
            // text is the same share one header. A null time makes format throw, which lands in
            // the catch and leaves groupedList unchanged.
            Map<String, List<CallLog>> map = new HashMap<>();
            String tempDate;
            List<CallLog> dateList;

            for (CallLog callLogs : missedCallList) {
                tempDate = AppConstants.sdfServerDate.format(callLogs.getTime());
                if (map.containsKey(tempDate)) {
                    map.get(tempDate).add(callLogs);
                } else {
                    dateList = new ArrayList<>();
                    dateList.add(callLogs);
                    map.put(tempDate, dateList);
                }
            }

            List<ViewItem> tempGroupedList = new ArrayList<>();
            SortedSet<String> keys = new TreeSet<>(map.keySet());
            // Keys are ordered by descending string comparison of the formatted date text.
            NavigableSet<String> navigableSet = ((TreeSet) keys).descendingSet();
            // Example: two logs on date A and one on date B, where B sorts after A, produce five
            // rows: header B, the B log, header A, then the two A logs.
            for (String key : navigableSet) {
                DateItem dateItem = new DateItem();
                dateItem.setDate(key);
                tempGroupedList.add(dateItem);
                dateList = map.get(key);

                // Each day's entries are ordered with CallLogSorter(false) before being added
                // under their header.
                dateList.sort(new BasePresenterImpl.CallLogSorter(false));
                for (CallLog callLogs : dateList) {
                    GeneralItem generalItem = new GeneralItem();
                    generalItem.setCallLogsEntry(callLogs);
                    tempGroupedList.add(generalItem);
                }
            }
            // The new list is built completely before being assigned, so readers never see a
            // half-built list, and a failure above keeps the previous rows.
            groupedList = tempGroupedList;

            // An empty input yields an empty list, which turns on the no-data view.
            view.setNodata(groupedList.size() == 0);
            view.notifyAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in groupByDate: " + e);

        }
    }

    /**
     * Enables or disables the call icon and its surrounding layout together. The icon is tinted
     * colorPrimary when enabled and colorTab when disabled.
     */
    private void setEnable(ImageView callIv, RelativeLayout layout, boolean enable) {
        callIv.setEnabled(enable);
        layout.setEnabled(enable);
        if (enable)
            callIv.setColorFilter(view.getAppCompatColorId(R.color.colorPrimary));
        else
            callIv.setColorFilter(view.getAppCompatColorId(R.color.colorTab));
    }
}
