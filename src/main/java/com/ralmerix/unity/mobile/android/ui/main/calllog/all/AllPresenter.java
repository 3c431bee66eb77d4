/*
 * Backs the call log list: it loads every call log off the main thread, flattens them into date
 * header rows and entry rows, and binds those rows to view holders. getCallLogsFromDb fetches in
 * an AsyncTask and hands the result to groupByDate on the main thread. groupByDate replaces
 * groupedList and tells the view to refresh. getItemCount, getItemViewType and onBindViewHolder
 * all read that same list by position, so it must be swapped before notifyAdapter is called.
 * Tapping a row resolves a contact through the repository in a fixed order, then opens details or
 * a dialog through the view.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.all;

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
import java.util.Objects;
import java.util.TreeSet;

public class AllPresenter extends BasePresenterImpl implements AllContract.Presenter {

    private final DataRepository dataRepository;
    private final AllContract.View view;
    /**
     * Flat adapter list that mixes DateItem headers and GeneralItem entries in display order;
     * groupByDate replaces it as a whole and never edits it in place.
     */
    private List<ViewItem> groupedList;
    private static String TAG = AllPresenter.class.getSimpleName();

    AllPresenter(DataRepository dataRepository, AllContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
        groupedList = new ArrayList<>();
    }


    @Override
    public void onBindViewHolder(final CallLogViewHolder holder, int position) {

        // Any exception while binding, such as a null call type in the string switch below, is
        // only logged, and the row is left partly bound.
        try {


            switch (holder.getItemViewType()) {
                // call log entry row
                case ViewItem.TYPE_GENERAL:
                    // Position indexes groupedList directly, so this cast holds only while the
                    // view type reported for the position came from the same list.
                    final CallLog callLog = ((GeneralItem) groupedList.get(position)).getCallLogsEntry();
                    if (callLog.getNumber() != null) {
                        holder.numberTv.setText(callLog.getNumber());
                    }

                    // isCrm is a string flag: only exactly "1" shows the CRM icon, and null or any
                    // other value hides it.
                    if (callLog.getIsCrm() != null) {
                        holder.crmIv.setVisibility(callLog.getIsCrm().equals("1") ? View.VISIBLE : View.GONE);
                    } else {
                        holder.crmIv.setVisibility(View.GONE);
                    }

                    if (callLog.getTime() != null) {

                        Date time = callLog.getTime();
                        // The label from view.getDayString for this time goes in front of the time
                        // formatted with sdfViewTimeCL; no separator is added here.
                        String whichDay = view.getDayString(whichDay(time));
                        String viewTime = AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(time));
                        String finalDateTime = whichDay + viewTime;
                        holder.timeTv.setText(finalDateTime);
                    }

                    // The call button is disabled when the name is "private number" or the number
                    // is null or "Unavailable", both compared ignoring case; any other entry can
                    // be called.
                    if (callLog.getName() != null && callLog.getName().equalsIgnoreCase("private number")) {
                        setEnable(holder.callIv, holder.callLayout, false);
                    } else {
                        setEnable(holder.callIv, holder.callLayout, callLog.getNumber() != null && !callLog.getNumber().equalsIgnoreCase("Unavailable"));
                    }

                    if (callLog.getName() != null) {
                        holder.nameTv.setText(callLog.getName());
                    } else {
                        holder.nameTv.setText("Unavailable");
                    }

                    // Margins are in pixels. Received and missed bubbles sit left with a right
                    // margin of 150, and placed bubbles sit right with a left margin of 150. Any
                    // other type leaves the background, margins and icon as this holder last
                    // showed them.
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.callLogLayout.getLayoutParams();
                    switch (callLog.getType()) {
                        case "received":
                            holder.callLogLayout.setBackgroundResource(R.drawable.received_border);
                            marginParams.setMargins(15, 10, 150, 10);
                            // Changing the layout params object in place has no effect until a new
                            // layout pass, hence requestLayout after setMargins.
                            holder.callLogLayout.requestLayout();
                            holder.typeIv.setImageResource(R.drawable.ic_calllog_received);
                            break;
                        case "placed":
                            holder.callLogLayout.setBackgroundResource(R.drawable.placed_border);
                            marginParams.setMargins(150, 10, 15, 10);
                            holder.callLogLayout.requestLayout();
                            holder.typeIv.setImageResource(R.drawable.ic_calllog_placed);
                            break;
                        case "missed":
                            holder.callLogLayout.setBackgroundResource(R.drawable.missed_border);
                            marginParams.setMargins(15, 10, 150, 10);
                            holder.callLogLayout.requestLayout();
                            holder.typeIv.setImageResource(R.drawable.ic_calllog_missed);
                            break;
                        default:
                            break;
                    }

                    // Listeners are set again on every bind so they capture this row's callLog
                    // rather than one bound earlier to the same holder.
                    holder.callLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // AllPresenter.this.view is needed because the onClick parameter named
                            // view shadows the presenter field.
                            AllPresenter.this.view.makeCall(dataRepository.getOutGoingCallType(), callLog.getNumber(), "");
                        }
                    });

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            AllPresenter.this.view.onLongClickListener(callLog);
                            return true;
                        }
                    });

                    // Resolves whom to open in a fixed priority: a stored userId first, then a CRM
                    // record when CRM is logged in and the entry is flagged "1", then a directory
                    // lookup by number. Each lookup that fails ends in a dialog instead.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            if (callLog.getUserId() != null) {//has uid
                                AppLogger.d(TAG, "uid not null");
                                AllPresenter.this.view.startContactDetailsActivity(callLog.getUserId(), "userId", "callLog");
                            } else if (dataRepository.isCrmLoggedIn() && callLog.getIsCrm() != null && callLog.getIsCrm().equals("1")) {//CRM entry

                                AppLogger.d(TAG, "Getting CrmDirectory for crmId: " + callLog.getCrmId() + " isCrmIdExistsinDb: " + dataRepository.isCrmIdExistsinDb(callLog.getCrmId()));

                                // If no CRM record is stored locally for this crmId, the code
                                // falls back to the CRM entry dialog for the call log.
                                CrmDirectories crmDirectories = dataRepository.getCrmDirectoryforCrmIdFromDb(callLog.getCrmId());
                                if (crmDirectories != null) {
                                    AllPresenter.this.view.startContactDetailsActivity(getDirectoryfromCrm(crmDirectories), "callLog");
                                } else {
                                    AllPresenter.this.view.crmCallLogEntryDialog(callLog);
                                }


                            } else {

                                // look the number up in the directory by its last 6 digits
                                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLog.getNumber()));

                                // A lookup with no match, and a match with neither a userId nor a
                                // nonzero id, both end in the personal directory dialog for this
                                // number.
                                if (callDirectory != null) {

                                    if (callDirectory.getUserId() != null) {//got userId from directory
                                        AllPresenter.this.view.startContactDetailsActivity(callDirectory.getUserId(), "userId", "callLog");
                                        // Details open first, then the userId is stored against
                                        // this call log id. The callLog captured by this listener
                                        // keeps its null userId, so later taps on this bound row
                                        // still take the lookup path.
                                        dataRepository.updateUserIdforIdCallLogDb(callLog.getId(), callDirectory.getUserId(), "userId");
                                    } else if (callDirectory.getId() != 0) {
                                        AllPresenter.this.view.startContactDetailsActivity(Integer.toString(callDirectory.getId()), "id", "callLog");
                                        // The directory name is stored only when the call log has
                                        // no usable name (null, empty or "Unavailable") and the
                                        // directory has one, so an existing real name is not
                                        // overwritten.
                                        if ((callLog.getName() == null || callLog.getName().isEmpty() || callLog.getName().equalsIgnoreCase("Unavailable")) && callDirectory.getName() != null) {
                                            dataRepository.updateNameforIdCallLogDb(callLog.getId(), callDirectory.getName());
                                        }
                                    } else {
                                        AllPresenter.this.view.personalDirectoryDialog(callLog.getNumber(), callLog.getId());
                                    }

                                } else {
                                    AllPresenter.this.view.personalDirectoryDialog(callLog.getNumber(), callLog.getId());
                                }

                            }

                        }
                    });

                    break;
                // date header row
                case ViewItem.TYPE_DATE:

                    DateItem dateItem = ((DateItem) groupedList.get(position));

                    try {
                        // Header keys are the sdfServerDate strings built in groupByDate; they are
                        // parsed back and reformatted with sdfViewDateGroup. On a parse failure
                        // the header keeps its previous text.
                        holder.dateTv.setText(AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(AppConstants.sdfServerDate.parse(dateItem.getDate()))));
                    } catch (ParseException e) {
                        AppLogger.d(TAG, "Exception in datetime conversion: " + e);
                    }
                    break;

                default:
                    break;

            }
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in onBindViewHolder: "+ex);
        }


    }

    /**
     * Enables or disables the call icon and its container together, and tints the icon
     * colorPrimary when enabled or colorTab when not.
     */
    private void setEnable(ImageView imageView, RelativeLayout layout, boolean enable) {
        imageView.setEnabled(enable);
        layout.setEnabled(enable);
        imageView.setColorFilter(view.getAppCompatColorId(enable ? R.color.colorPrimary : R.color.colorTab));
    }

    @Override
    public int getItemCount() {
        return groupedList.size();
    }

    @Override
    public void groupByDate(List<CallLog> callLogs) {
        AppLogger.d(TAG, "In groupByDate");

        try {
            HashMap<String, List<CallLog>> calllogsByDate = new HashMap<>();
            for (CallLog callLog : callLogs) {
                // Entries are bucketed by their time formatted with sdfServerDate, so entries that
                // share that string fall under one header. A null time throws here, the whole
                // regroup is abandoned, groupedList stays unchanged and the view is not notified.
                String key = AppConstants.sdfServerDate.format(callLog.getTime());
                if (calllogsByDate.containsKey(key)) {
                    Objects.requireNonNull(calllogsByDate.get(key)).add(callLog);
                } else {
                    List<CallLog> calllogsForTheDay = new ArrayList<>();
                    calllogsForTheDay.add(callLog);
                    calllogsByDate.put(key, calllogsForTheDay);
                }
            }
            List<ViewItem> listModified = new ArrayList<>();
            // The TreeSet orders keys by string comparison and descendingSet reverses that order,
            // so this is newest first only if the sdfServerDate pattern sorts by date as text.
            // Example: three logs on one day and two on another give seven items: header, three
            // entries, header, two entries.
            for (String key : new TreeSet<>(calllogsByDate.keySet()).descendingSet()) {
                DateItem dateItem = new DateItem();
                dateItem.setDate(key);
                listModified.add(dateItem);
                List<CallLog> callLogList = calllogsByDate.get(key);
                // Entries within a day are ordered by a CallLogSorter built with false.
                Objects.requireNonNull(callLogList).sort(new CallLogSorter(false));
                for (CallLog callLogEntry : callLogList) {
                    GeneralItem generalItem = new GeneralItem();
                    generalItem.setCallLogsEntry(callLogEntry);
                    listModified.add(generalItem);
                }
            }

            // The list is swapped in whole only after building completes, so the adapter never
            // sees a half-built list; setNodata gets true for empty input.
            groupedList = listModified;
            view.setNodata(groupedList.size() == 0);
            view.notifyAdapter();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in groupByDate: " + ex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return groupedList.get(position).getType();
    }


    @Override
    public void clearAllFromDb() {

        AppLogger.d(TAG, "In clearAllFromDb");
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.setAllCallLogsAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    view.sendBroadCast(0);
                }
            }.execute();

        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in clearAllFromDb: " + ex);
        }


    }

    @Override
    public void getCallLogsFromDb() {

        try{
            AppLogger.d(TAG,"Getting call logs from db");
            new AsyncTask<Void, Void, List<CallLog>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    view.showLoadingIndicator();
                }


                @Override
                protected List<CallLog> doInBackground(Void... voids) {
                    return dataRepository.getAllCallLogsFromDb();
                }

                @Override
                protected void onPostExecute(List<CallLog> allList) {
                    super.onPostExecute(allList);

                    AppLogger.d(TAG, "listSize: " + allList.size());

                    groupByDate(allList);
                    // groupByDate catches its own exceptions, so the indicator is hidden even when
                    // grouping fails.
                    view.hideLoadingIndicator();
                }
            }.execute();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in getCallLogsFromDb: " + ex);
        }



    }
}
