/*
 * Shows a list of call log entries grouped under date headers. getAllCallLogsByTypeFromDb reads
 * entries off the main thread. groupByDate buckets them by their server-formatted date into one
 * flat groupedList, with each header followed by its calls. getItemCount, getItemViewType and
 * onBindViewHolder all read that list. Binding styles each row with the missed-call drawables and
 * wires clicks that dial, report a long press, or resolve the caller to a contact, a CRM record or
 * a personal directory dialog. clearAllFromDb marks every call log read in the background and then
 * asks the view to broadcast.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.missed;

import android.annotation.SuppressLint;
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
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class MissedPresenter extends BasePresenterImpl implements MissedContract.Presenter {

    private static String TAG="MissedPresenter";

    private final DataRepository dataRepository;
    private final MissedContract.View view;

    /**
     * Flat adapter model shared by the three adapter-facing methods, with adapter positions
     * indexing it directly. It starts empty, so the count is 0 before the first load, and only
     * groupByDate replaces it.
     */
    private List<ViewItem> groupedList=new ArrayList<>();


    /**
     * The same repository goes to the base class and is also kept here for the background tasks
     * and click handlers.
     */
    MissedPresenter(DataRepository dataRepository, MissedContract.View view)
    {
        super(dataRepository);
        this.dataRepository=dataRepository;
        this.view=view;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void clearAllFromDb()
    {
        AppLogger.d(TAG,"In clearAllFromDb");
        try
        {
            // The repository update runs on a worker thread in doInBackground, and the view is
            // touched only in onPostExecute on the main thread. The surrounding try catches only
            // failures in creating or starting the task, not exceptions thrown inside
            // doInBackground.
            new AsyncTask<Void,Void,Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.setAllCallLogsAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs only after the database update has finished.
                    view.sendBroadCast(0);
                }
            }.execute();
        }
        catch(Exception e)
        {
            AppLogger.d(TAG,"Exception in clearAllFromDb: " + e);
        }

    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final CallLogViewHolder holder, int position) {

        try {
            // The view type comes from getItemViewType for this same position, so each branch's
            // cast matches the stored item. Any other type binds nothing.
            switch (holder.getItemViewType()) {
                case ViewItem.TYPE_DATE:
                    DateItem dateItem=(DateItem)groupedList.get(position);
                    try{
                        // The header key is parsed back with the same server format groupByDate
                        // used to build it, then reformatted for display. On a parse failure the
                        // header text is not set.
                        holder.dateTv.setText(AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(AppConstants.sdfServerDate.parse(dateItem.getDate()))));
                    }catch(ParseException e)
                    {
                        AppLogger.d(TAG,"Exception in datetime conversion: " + e);
                    }
                    break;
                case ViewItem.TYPE_GENERAL:
                        final CallLog callLogsEntry=((GeneralItem)groupedList.get(position)).getCallLogsEntry();
                        if (callLogsEntry.getNumber() != null) {
                            holder.numberTv.setText(callLogsEntry.getNumber());
                        }

                        if (callLogsEntry.getTime() != null) {
                            Date time=callLogsEntry.getTime();
                            // The displayed time is the view's day label for whichDay's result,
                            // followed directly by the formatted time, with no separator added
                            // here.
                            String day=view.getDayString(whichDay(time));
                            String dateStr=day+ AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(time));
                            holder.timeTv.setText(dateStr);
                        }


                        if(callLogsEntry.getIsCrm()!=null)
                        {
                            // The CRM badge shows only when the flag is exactly the string "1".
                            // Null or any other value hides it, and both branches set visibility
                            // so a reused holder is reset.
                            holder.crmIv.setVisibility(callLogsEntry.getIsCrm().equals("1") ? View.VISIBLE : View.GONE);
                        }
                        else{
                            holder.crmIv.setVisibility(View.GONE);
                        }

                        // The call button is disabled for a name equal to "private number" in any
                        // case. Otherwise it is disabled for a null number or one equal to
                        // "Unavailable" in any case, and enabled for everything else.
                        if(callLogsEntry.getName()!=null && callLogsEntry.getName().equalsIgnoreCase("private number"))
                        {
                            setEnable(holder.callIv,holder.callLayout,false);
                        }
                        else
                            setEnable(holder.callIv,holder.callLayout,!(callLogsEntry.getNumber()==null || callLogsEntry.getNumber()
                                    .equalsIgnoreCase("Unavailable")));



                        if(callLogsEntry.getName()!=null){
                            holder.nameTv.setText(callLogsEntry.getName());
                        }
                        else{
                            holder.nameTv.setText("Unavailable");
                        }

                        // Background, pixel margins and type icon are set on every bind, so every
                        // general row gets the missed-call look. requestLayout applies the changed
                        // layout params.
                        holder.callLogLayout.setBackgroundResource(R.drawable.missed_border);
                        ((ViewGroup.MarginLayoutParams) holder.callLogLayout.getLayoutParams()).setMargins(15,10,150,10);
                        holder.callLogLayout.requestLayout();

                        holder.typeIv.setImageResource(R.drawable.ic_calllog_missed);

                        // Listeners are reassigned on each bind and capture this row's entry
                        // through the final local, so a reused holder acts on its current entry.
                        holder.callLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dials the entry's number using the repository's outgoing call
                                // type and an empty name.
                                view.makeCall(dataRepository.getOutGoingCallType(),callLogsEntry.getNumber(),"");
                            }
                        });


                        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                view.onLongClickListener(callLogsEntry);
                                // Returning true consumes the long press, so the click listener
                                // below does not also fire.
                                return true;
                            }
                        });


                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resolution order is: a stored user id first. Next, only while
                                // CRM is logged in and the flag is "1", the stored CRM directory,
                                // or the CRM entry dialog when none exists. Otherwise a directory
                                // lookup by number.
                                if(callLogsEntry.getUserId()!=null) {
                                    AppLogger.d(TAG,"uid not null");
                                    view.startContactDetailsActivity(callLogsEntry.getUserId(), "userId","callLog");
                                }
                                else if(dataRepository.isCrmLoggedIn() && callLogsEntry.getIsCrm()!=null && callLogsEntry.getIsCrm().equals("1")) {
                                    // isCrmIdExistsinDb is a separate repository call whose result
                                    // only feeds this log line.
                                    AppLogger.d(TAG,"Getting CrmDirectory for crmId: " + callLogsEntry.getCrmId() +" isCrmIdExistsinDb: " + dataRepository.isCrmIdExistsinDb(callLogsEntry.getCrmId()));
                                    CrmDirectories crmDirectories=dataRepository.getCrmDirectoryforCrmIdFromDb(callLogsEntry.getCrmId());
                                    if(crmDirectories!=null)
                                        view.startContactDetailsActivity(getDirectoryfromCrm(crmDirectories),"callLog");
                                    else
                                        view.crmCallLogEntryDialog(callLogsEntry);
                                }
                                else{
                                    CallDirectory callDirectory= dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getNumber()));
                                    if(callDirectory!=null){
                                        // A match carrying a user id opens that contact and writes
                                        // the user id back to this call log row by its database
                                        // id.
                                        if(callDirectory.getUserId() !=null){
                                            view.startContactDetailsActivity(callDirectory.getUserId(), "userId","callLog");
                                            dataRepository.updateUserIdforIdCallLogDb(callLogsEntry.getId(),callDirectory.getUserId(),"userId");
                                        }
                                        else if(callDirectory.getId()!=0){
                                            view.startContactDetailsActivity(Integer.toString(callDirectory.getId()),"id","callLog");
                                            // The call log name is backfilled from the directory
                                            // only when it is null, empty or "Unavailable" in any
                                            // case, and only if the directory has a name.
                                            if(callLogsEntry.getName()==null || callLogsEntry.getName().isEmpty() || callLogsEntry.getName().equalsIgnoreCase("Unavailable")){
                                                if(callDirectory.getName()!=null)
                                                    dataRepository.updateNameforIdCallLogDb(callLogsEntry.getId(),callDirectory.getName());
                                            }

                                        }
                                        else{
                                            view.personalDirectoryDialog(callLogsEntry.getNumber(),callLogsEntry.getId());
                                        }
                                    }
                                    else{
                                        view.personalDirectoryDialog(callLogsEntry.getNumber(),callLogsEntry.getId());
                                    }
                                }
                            }
                        });
            }
        }catch(Exception e)
        {
            // Any exception during binding is logged, leaving whatever was set before it on the
            // row.
            AppLogger.d(TAG,"Exception in onBindViewHolder: " + e);
        }
    }


    @Override
    public int getItemCount() {
        return groupedList.size();
    }

    @Override
    public int getItemViewType(int position) {
       // Position must be below getItemCount(), because it indexes groupedList directly.
       return groupedList.get(position).getType();
    }


    @SuppressLint("StaticFieldLeak")
    @Override
    public void getAllCallLogsByTypeFromDb(final String type) {
        try{
            AppLogger.d(TAG,"Getting call logs from db");
            // onPreExecute and onPostExecute run on the main thread and bracket the database read
            // with the loading indicator, so grouping and adapter notification also happen on the
            // main thread.
            new AsyncTask<Void, Void, List<CallLog>>() {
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
                    // The repository result is used without a null check. An empty list still goes
                    // through groupByDate and ends in the no-data state.
                    AppLogger.d(TAG,"listSize: " + callLogList.size());
                    groupByDate(callLogList);
                    view.hideLoadingIndicator();
                }
            }.execute();
        }
        catch(Exception e)
        {
            AppLogger.d(TAG,"Exception in getAllCallLogsByTypeFromDb: " + e);
        }
    }


    @Override
    public void groupByDate(List<CallLog> missedList) {
        AppLogger.d(TAG,"In groupByDate");
        try
        {
            // Entries whose times format to the same sdfServerDate string share a bucket. For
            // example, with two entries formatting to key A and one to key B, the map holds A with
            // two entries and B with one.
            Map<String,List<CallLog>> dateListMap=new HashMap<>();
            for(CallLog callLog: missedList)
            {
                // A null time fails here, and the catch below then leaves groupedList and the
                // adapter unchanged.
                String dkey= AppConstants.sdfServerDate.format(callLog.getTime());
                if(dateListMap.containsKey(dkey))
                {
                    List<CallLog> tempList=dateListMap.get(dkey);
                    tempList.add(callLog);
                }
                else{
                    List<CallLog> tempList=new ArrayList<>();
                    tempList.add(callLog);
                    dateListMap.put(dkey,tempList);
                }
            }

            // Seperate date key and callLog object into different items and add into single list
            List<ViewItem> tempList=new ArrayList<>();

            // Headers follow descending string order of the keys. Continuing the example, if A
            // sorts after B, the list becomes A, its two entries, B, its one entry.
            Set<String> dateKeys=new TreeSet<>(dateListMap.keySet()).descendingSet();

            for(String date: dateKeys)
            {
                //Add date item
                DateItem dateItem=new DateItem();
                dateItem.setDate(date);
                tempList.add(dateItem);

                // Sort CallLogList
                List<CallLog> callLogList=dateListMap.get(date);
                // Each day's entries are sorted in place with CallLogSorter(false) before
                // wrapping, so every header is followed by that day's sorted calls.
                callLogList.sort(new CallLogSorter(false));

                for(CallLog callLog1: callLogList)
                {
                    //Add normal item
                    GeneralItem generalItem=new GeneralItem();
                    generalItem.setCallLogsEntry(callLog1);
                    tempList.add(generalItem);
                }
            }

            //Assign list
            groupedList=tempList;
            // The finished list is swapped in with one assignment before notifying, so adapter
            // queries see either the old list or the complete new one. An empty input gives size 0
            // and the no-data state.
            view.setNodata(groupedList.size()==0);
            view.notifyAdapter();
        }
        catch(Exception e)
        {
            AppLogger.d(TAG,"Exception in groupByDate: " + e );
        }
    }


    @Override
    public void onDestroy() {

    }

    /**
     * Enables or disables both the icon and its container together. The icon is tinted with the
     * primary color when enabled or the tab color when disabled, with the color resolved through
     * the view.
     */
    private void setEnable(ImageView imageView, RelativeLayout relativeLayout, boolean enable){
        imageView.setEnabled(enable);
        relativeLayout.setEnabled(enable);
        int colorId=enable?R.color.colorPrimary:R.color.colorTab;
        imageView.setColorFilter(view.getAppCompatColorId(colorId));
    }
}
