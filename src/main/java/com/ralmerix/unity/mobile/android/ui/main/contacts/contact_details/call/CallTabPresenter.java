/*
 * Imports call logs from a remote directory service into the local database and shows them as a
 * list grouped by day. Each missed, received and placed entry becomes a CallLog row, named from a
 * local directory lookup and, while a CRM session exists, from a cached CRM contact table or a CRM
 * SOAP search. For reading, rows are loaded by user or CRM id and flattened into groupedList as
 * day headers, each followed by that day's entries, which the adapter methods then bind. The field
 * lastEntryId holds the call id of the batch's last entry; the row with that id triggers deletion
 * of old rows, the view's insert-finished callback and marking all logs read. Work runs on
 * AsyncTasks or plain threads, and exceptions are logged, not rethrown.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call;

import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsEntry;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsModel;
import com.ralmerix.unity.mobile.android.data.model.calllog.DateItem;
import com.ralmerix.unity.mobile.android.data.model.calllog.GeneralItem;
import com.ralmerix.unity.mobile.android.data.model.calllog.ViewItem;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * Presenter behind both the call-log tab's adapter and its fetch and database work. Adapter
 * positions always index the current groupedList.
 */
public class CallTabPresenter extends BasePresenterImpl implements CallTabContract.Presenter {

  private final static String TAG = "CallTabPresenter";
  private DataRepository dataRepository;
  private CallTabContract.View view;
  /**
   * Flattened adapter data: a DateItem, then the GeneralItems of that day, for each day. Only
   * groupByDate replaces it, as one whole new list, never changed in place.
   */
  private List<ViewItem> groupedList = new ArrayList<>();
  /**
   * Call id that ends an import batch, compared by checkIfLastEntry. It stays empty until
   * processCallLogs sets it, and keeps its old value when a fetch has no entries at all.
   */
  private String lastEntryId = "";

  /**
   * The repository goes to the base class and is also kept here for the fetch, database and CRM
   * calls.
   */
  public CallTabPresenter(DataRepository dataRepository,
      CallTabContract.View view) {
    super(dataRepository);
    this.dataRepository = dataRepository;
    this.view = view;
  }

  /**
   * Binds one row by its view type. Any exception thrown while binding is logged, so the holder
   * keeps whatever the earlier steps of this call set.
   */
  @Override
  public void onBindViewHolder(CallTabViewHolder holder, int position) {
    try {

      // 0: date header, 1: call log entry
      switch (holder.getItemViewType()) {

        case ViewItem.TYPE_DATE:

          // The cast holds because getItemViewType reports TYPE_DATE only for DateItem positions
          // built by groupByDate.
          DateItem dateItem = (DateItem) groupedList.get(position);
          try {
            // The header key is the sdfServerDate string made in groupByDate, parsed back and
            // shown in sdfViewDateGroup form. A parse failure is only logged and leaves the text
            // unchanged.
            holder.dateTv.setText(
                AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(AppConstants.sdfServerDate.parse(dateItem.getDate()))));
          } catch (ParseException e) {
            AppLogger.d(TAG, "Exception in datetime conversion: " + e);
          }
          break;

        case ViewItem.TYPE_GENERAL:

          final CallLog callLogsEntry = ((GeneralItem) groupedList.get(position)).getCallLogsEntry();

          // A null name is shown as "Unavailable".
          if (callLogsEntry.getName() != null) {
            holder.nameTv.setText(callLogsEntry.getName());
          } else {
            holder.nameTv.setText("Unavailable");
          }

          if (callLogsEntry.getNumber() != null) {
            holder.numberTv.setText(callLogsEntry.getNumber());
          }

          // The CRM badge shows only when isCrm is exactly "1"; null or any other value hides it.
          if (callLogsEntry.getIsCrm() != null) {
            holder.crmIv.setVisibility(callLogsEntry.getIsCrm().equals("1") ? View.VISIBLE : View.GONE);
          } else {
            holder.crmIv.setVisibility(View.GONE);
          }

          if (callLogsEntry.getTime() != null) {
            Date time = callLogsEntry.getTime();
            // The text is the view's day label for whichDay(time), followed by the time in
            // sdfViewTimeCL form.
            String timeS = view.getDayString(whichDay(time)) + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(time));
            holder.timeTv.setText(timeS);
          }


          // The call button is disabled for names equal to "private number" in any case, and
          // otherwise for numbers that are null or "Unavailable".
          if (callLogsEntry.getName() != null && callLogsEntry.getName().equalsIgnoreCase("private number")) {
            setEnable(holder.callIv, holder.callLayout, false);
          } else {
            setEnable(holder.callIv, holder.callLayout,
                callLogsEntry.getNumber() != null && !callLogsEntry.getNumber().equalsIgnoreCase("Unavailable"));
          }

          // Dials the stored number with the repository's outgoing call type. setEnable above
          // decides whether the layout is enabled.
          holder.callLayout.setOnClickListener(v -> view.makeCall(dataRepository.getOutGoingCallType(),
              callLogsEntry.getNumber(), ""));

          // Returning true consumes the long press, so no click follows it.
          holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              view.onLongClickListener(callLogsEntry);
              return true;
            }
          });

          // The cast requires the parent layout to give this view margin layout params; otherwise
          // the outer catch logs the failure.
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.callLogLayout.getLayoutParams();

          // The type strings are the lower-case values written by processCallLogs. Missed and
          // received bubbles keep a wide right margin (150) and placed bubbles a wide left margin,
          // so they sit on opposite sides. Any other value leaves the background, margins and icon
          // from the view's previous binding. A null type throws and is logged by the outer catch.
          switch (callLogsEntry.getType()) {

            case "missed":
              holder.callLogLayout.setBackgroundResource(R.drawable.missed_border);
              params.setMargins(15, 10, 150, 10);
              holder.callLogLayout.requestLayout();
              holder.typeIv.setImageResource(R.drawable.ic_calllog_missed);
              break;

            case "received":
              holder.callLogLayout.setBackgroundResource(R.drawable.received_border);
              params.setMargins(15, 10, 150, 10);
              holder.callLogLayout.requestLayout();
              holder.typeIv.setImageResource(R.drawable.ic_calllog_received);
              break;

            case "placed":
              holder.callLogLayout.setBackgroundResource(R.drawable.placed_border);
              params.setMargins(150, 10, 15, 10);
              holder.callLogLayout.requestLayout();
              holder.typeIv.setImageResource(R.drawable.ic_calllog_placed);
              break;
          }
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

  /**
   * The value matches the constants switched on in onBindViewHolder.
   */
  @Override
  public int getItemViewType(int position) {
    return groupedList.get(position).getType();
  }

  /**
   * Loads one user's rows on a worker thread; onPostExecute runs on the main thread, where it
   * regroups the list and hides the loader. The try block only covers creating and starting the
   * task; errors in the callbacks happen later, outside it.
   */
  @Override
  public void getCallLogsFromDb(String userId) {

    try {

      AppLogger.d(TAG, "Getting call logs from db");

      new AsyncTask<Void, Void, List<CallLog>>() {
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          view.showLoadingIndicator();
        }

        @Override
        protected List<CallLog> doInBackground(Void... voids) {
          return dataRepository.getAllCallLogsByUseIdFromDb(userId);
        }

        @Override
        protected void onPostExecute(List<CallLog> callLogsList) {
          super.onPostExecute(callLogsList);
          AppLogger.d(TAG, "listSize: " + callLogsList.size());

          groupByDate(callLogsList);
          view.hideLoadingIndicator();
        }
      }.execute();

    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getCallLogsFromDb: " + e);
    }
  }

  /**
   * Marks one user's logs read in the background, with no UI step after it.
   */
  @Override
  public void clearSelectedUserNotificationsFromDb(String userId) {
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          dataRepository.setSelectedUserCallLogsAsReadInDb(userId);
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in clearSelectedUserNotificationsFromDb: " + e);
    }
  }

  /**
   * Same flow as getCallLogsFromDb, keyed by CRM id and without the loading indicator.
   */
  @Override
  public void getCrmCallLogsFromDb(String crmId) {

    try {
      new AsyncTask<Void, Void, List<CallLog>>() {
        @Override
        protected List<CallLog> doInBackground(Void... voids) {
          return dataRepository.getCrmCallLogsFromDb(crmId);
        }

        @Override
        protected void onPostExecute(List<CallLog> callLogsList) {
          super.onPostExecute(callLogsList);
          AppLogger.d(TAG, "listSize: " + callLogsList.size());

          groupByDate(callLogsList);
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getCallLogsFromDb: " + e);
    }
  }

  /**
   * Fetches the remote call-log directory for the current user with a basic-auth request. The URL
   * is the redirected server address followed by the application id and user id path.
   */
  @Override
  public void getCallLogs() {
    try {
      view.showLoadingIndicator();
      // CallDirectory/calllogs
      String finalEndPoint = dataRepository.getRedirectedServerAddress() + "/" +
          String.format("%s.xsi-actions/v2.0/user/%s/directories/calllogs",
              dataRepository.getXsiApplicationId(), getUserId());

      AppLogger.d(TAG, "callLogsUrl: " + finalEndPoint);
      AppLogger.d(TAG, "CLIENT --> SERVER Get call logs Request: " + finalEndPoint);

      HashMap<String, String> paramsMap = new HashMap<>();
      paramsMap.put("url", finalEndPoint);

      HashMap<String, String> headerMap = new HashMap<>();
      // Credentials.basic builds a "Basic" header from the user id and stored password.
      headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
      RequestPattern requestPattern = new RequestPattern.RequestBuilder()
          .setParamsMap(paramsMap)
          .setHeaderMap(headerMap)
          .build();

      dataRepository.getCallLogsRequest(requestPattern, new ResponseCallback<CallLogsModel>(view) {
        @Override
        public void onSuccess(RequestInfo requestInfo, CallLogsModel result) {
          // processCallLogs starts its own thread and returns at once, so the loader hides before
          // the database writes finish. onDbInsertFinished reports when they are done.
          processCallLogs(result);
          view.hideLoadingIndicator();
        }

        @Override
        public void onError(RequestInfo requestInfo, APIError apiError) {
          view.hideLoadingIndicator();
          AppLogger.d(TAG, "Get call logs Request onError: " + requestInfo.getResponseCode());
        }
      });
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getCallLogs: " + e);
    }
  }

  /**
   * Marks every call log read. It runs at the end of each import, from deleteOldCallLogsFromDb.
   */
  @Override
  public void clearAllCallLogFromDb() {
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
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in clearAllCallLogFromDb: " + e);
    }
  }

  /**
   * Buckets rows by their sdfServerDate day string, then emits the days in reverse key order, each
   * header followed by its rows sorted by CallLogSorter(false). Example: rows at 09:00 and 17:00
   * on day A and one on a later day B give [B, B-row, A, A-rows in sorter order], assuming the key
   * strings sort in date order.
   */
  @Override
  public void groupByDate(List<CallLog> callLogsList) {
    try {

      HashMap<String, List<CallLog>> hashMap = new HashMap<>();
      for (CallLog callLog : callLogsList) {
        // A row with a null time makes format throw. The catch then logs it, and groupedList and
        // the view stay as they were.
        String key = AppConstants.sdfServerDate.format(callLog.getTime());
        if (hashMap.containsKey(key)) {
          (hashMap.get(key)).add(callLog);
        } else {
          List<CallLog> list = new ArrayList<>();
          list.add(callLog);
          hashMap.put(key, list);
        }
      }

      List<ViewItem> viewItems = new ArrayList<>();

      // Descending order
      TreeSet<String> keys = new TreeSet<String>(hashMap.keySet());
      for (String key : keys.descendingSet()) {

        // adding date
        DateItem dateItem = new DateItem();
        dateItem.setDate(key);
        viewItems.add(dateItem);

        // Getting call logs list
        List<CallLog> callLogList = hashMap.get(key);

        // Sorting descending order
        callLogList.sort(new CallLogSorter(false));

        for (CallLog callLog : callLogList) {

          // adding call log
          GeneralItem generalItem = new GeneralItem();
          generalItem.setCallLogsEntry(callLog);
          viewItems.add(generalItem);
        }
      }

      // An empty input gives an empty list and switches the view to its no-data state before the
      // adapter refresh.
      groupedList = viewItems;
      if (groupedList.size() == 0) {
        view.setNodata(true);
      } else {
        view.setNodata(false);
      }

      view.notifyAdapter();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in groupByDate: " + e);
    }
  }

  /**
   * Writes one row on its own new thread, so rows from one batch are written in no fixed order. A
   * call id already in the table only has its name updated. With a CRM session and a placeholder
   * name (null, empty, "Unavailable", "private number", "Anonymous" or the number itself), the
   * name is looked up in the cached CRM table, then by a CRM search.
   */
  private void insertAllCallLogsToDb(CallLog callLog) {
    try {

      AppLogger.d(TAG, "Inserting call logs to db");

      new Thread(new Runnable() {
        @Override
        public void run() {

          if (dataRepository.getIdifCallIdExistsCallLogDb(callLog.getCallId()) == null) {
            dataRepository.insertAllCallLogsToDb(callLog);
            AppLogger.d(TAG, "Inserting Call log: " + callLog.toString());
          } else {
            dataRepository.updateCallLogDb(callLog.getName(), callLog.getCallId());
            AppLogger.d(TAG, "Updating Call log: " + callLog.toString());
          }

          if (dataRepository.isCrmLoggedIn()) {

            if (callLog.getName() == null
                || callLog.getName().equalsIgnoreCase("Unavailable")
                || callLog.getName().equalsIgnoreCase("private number")
                || callLog.getName().equalsIgnoreCase("Anonymous")
                || callLog.getName().isEmpty()
                || callLog.getName().equals(callLog.getNumber())) {

              // When the number is null, nothing more runs for this row, including the last-entry
              // check.
              if (callLog.getNumber() != null) {

                String replacedNumber = replaceUnwantedCharacters(callLog.getNumber());

                // Checking in crm_contact_lookup
                CrmContactLookup crmContactLookup = dataRepository.crmContactLookup("%" + getLast6Digits(replacedNumber));
                if (crmContactLookup != null) {
                  // A cached match updates the row through updateCrmCallLogDb, which also runs the
                  // last-entry check.
                  updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callLog.getCallId());
                } else {
                  // Passing the same string twice makes the first search exact; later retries pass
                  // a shorter value, which adds a "*" prefix to the search term.
                  crmContactLookupRequest(replacedNumber, replacedNumber, callLog.getCallId());
                }
              }
            } else {
              // Rows with a real name skip the CRM lookup but can still finish the batch.
              checkIfLastEntry(callLog.getCallId(), lastEntryId);
            }
          } else {
            checkIfLastEntry(callLog.getCallId(), lastEntryId);
          }
        }
      }).start();

    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in insertAllCallLogsToDb: " + e);
    }
  }

  /**
   * Does no teardown; tasks and threads already started are not cancelled here.
   */
  @Override
  public void onDestroy() {

  }

  /**
   * On one worker thread, handles missed, then received, then placed entries. Each one gets id and
   * callId set from the entry's call log id, a lower-case type, notify 0, and a directory lookup
   * by getLast6Digits with a "%" in front. A directory hit with a user id sets userId and idType
   * "userId". A placeholder name is replaced by the directory name when that name is non-empty.
   * Each finished row goes to insertAllCallLogsToDb.
   */
  private void processCallLogs(CallLogsModel callLogsModel) {
    try {
      AppLogger.d(TAG, "Processing call logs");
      new Thread(new Runnable() {
        @Override
        public void run() {

          if (callLogsModel != null) {

            // Only the entry lists are null-checked; getMissed, getReceived and getPlaced are used
            // without checks.
            if (callLogsModel.getMissed().getCallLogsEntry() != null) {
              for (CallLogsEntry callLogsEntry : callLogsModel.getMissed().getCallLogsEntry()) {

                CallLog callLog = new CallLog();
                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));

                callLog.setName(callLogsEntry.getName());
                callLog.setId(callLogsEntry.getCallLogId());
                callLog.setCallId(callLogsEntry.getCallLogId());
                callLog.setNumber(callLogsEntry.getPhoneNumber());
                callLog.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                // Lowers to "missed", the exact case label onBindViewHolder switches on.
                callLog.setType("Missed".toLowerCase());
                callLog.setNotify(0);

                if (callDirectory != null) {
                  if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                    callLog.setUserId(callDirectory.getUserId());
                    callLog.setIdType("userId");
                  }

                  // The name counts as a placeholder here when it equals the phone number; both
                  // the entry name and number are dereferenced without a null check.
                  if ((callLogsEntry.getName().equalsIgnoreCase("Unavailable") ||
                      callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                      callLogsEntry.getName().equalsIgnoreCase("private number") ||
                      callLogsEntry.getName().isEmpty() ||
                      callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName())) &&
                      (callDirectory.getName() != null && !callDirectory.getName().isEmpty())) {

                    callLog.setName(callDirectory.getName());
                  }
                }
                insertAllCallLogsToDb(callLog);
              }
            }

            if (callLogsModel.getReceived().getCallLogsEntry() != null) {
              for (CallLogsEntry callLogsEntry : callLogsModel.getReceived().getCallLogsEntry()) {

                CallLog callLog = new CallLog();
                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));

                callLog.setName(callLogsEntry.getName());
                callLog.setId(callLogsEntry.getCallLogId());
                callLog.setCallId(callLogsEntry.getCallLogId());
                callLog.setNumber(callLogsEntry.getPhoneNumber());
                callLog.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                callLog.setType("Received".toLowerCase());
                callLog.setNotify(0);

                if (callDirectory != null) {
                  if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                    callLog.setUserId(callDirectory.getUserId());
                    callLog.setIdType("userId");
                  }

                  if ((callLogsEntry.getName().equalsIgnoreCase("Unavailable") ||
                      callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                      callLogsEntry.getName().equalsIgnoreCase("private number") ||
                      callLogsEntry.getName().isEmpty() ||
                      callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName())) &&
                      (callDirectory.getName() != null && !callDirectory.getName().isEmpty())) {

                    callLog.setName(callDirectory.getName());
                  }
                }
                insertAllCallLogsToDb(callLog);
              }
            }

            if (callLogsModel.getPlaced().getCallLogsEntry() != null) {

              // Set before any placed row starts its thread, so those threads compare against this
              // batch's last id. Example: placed entries [p1, p2, p3] make p3's id the marker.
              lastEntryId = callLogsModel.getPlaced().getCallLogsEntry()
                  .get(callLogsModel.getPlaced().getCallLogsEntry().size() - 1).getCallLogId();

              AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);

              for (CallLogsEntry callLogsEntry : callLogsModel.getPlaced().getCallLogsEntry()) {

                CallLog callLog = new CallLog();
                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));

                callLog.setName(callLogsEntry.getName());
                callLog.setId(callLogsEntry.getCallLogId());
                callLog.setCallId(callLogsEntry.getCallLogId());
                callLog.setNumber(callLogsEntry.getPhoneNumber());
                callLog.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                callLog.setType("Placed".toLowerCase());
                callLog.setNotify(0);

                if (callDirectory != null) {
                  if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                    callLog.setUserId(callDirectory.getUserId());
                    callLog.setIdType("userId");
                  }

                  if ((callLogsEntry.getName().equalsIgnoreCase("Unavailable") ||
                      callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                      callLogsEntry.getName().equalsIgnoreCase("private number") ||
                      callLogsEntry.getName().isEmpty() ||
                      callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName())) &&
                      (callDirectory.getName() != null && !callDirectory.getName().isEmpty())) {

                    callLog.setName(callDirectory.getName());
                  }
                }
                insertAllCallLogsToDb(callLog);
              }
            } else {
              // With no placed list, the marker is the last received entry, or failing that the
              // last missed entry. If all three lists are null, no row matches a new marker.
              if (callLogsModel.getReceived().getCallLogsEntry() != null) {
                lastEntryId = callLogsModel.getReceived().getCallLogsEntry()
                    .get(callLogsModel.getReceived().getCallLogsEntry().size() - 1).getCallLogId();
                AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
              } else {
                if (callLogsModel.getMissed().getCallLogsEntry() != null) {
                  lastEntryId = callLogsModel.getMissed().getCallLogsEntry()
                      .get(callLogsModel.getMissed().getCallLogsEntry().size() - 1).getCallLogId();
                  AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                }
              }
            }
          }
        }
      }).start();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in processCallLogs: " + e);
    }
  }

  @Override
  public void clearSelectedCrmCallLogFromDb(String crmId) {
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          dataRepository.setSelectedCrmCallLogAsReadInDb(crmId);
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in clearSelectedCrmCallLogFromDb: " + e);
    }
  }

  /**
   * Enables or disables the icon and its tap area together. The icon is tinted colorPrimary when
   * enabled and colorTab when disabled.
   */
  private void setEnable(ImageView imageView, RelativeLayout relativeLayout, boolean status) {
    imageView.setEnabled(status);
    relativeLayout.setEnabled(status);
    imageView.setColorFilter(view.getAppCompatColorId(status ? R.color.colorPrimary : R.color.colorTab));
  }

  /**
   * Stores a CRM name and id on the row with callId. Every caller passes the CRM id as the second
   * argument. The last-entry check runs in onPostExecute even when the update threw, because that
   * exception is caught inside doInBackground.
   */
  private void updateCrmCallLogDb(String name, String userId, String callId) {
    try {

      AppLogger.d(TAG, "In updateCrmCallLogDb");

      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          try {
            dataRepository.updateCrmCallLogDb(name, userId, callId);
          } catch (Exception e) {
            AppLogger.d(TAG, "Exception while updating crm call logs to db: " + e);
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          checkIfLastEntry(callId, lastEntryId);
        }
      }.execute();

    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in updateCrmCallLogDb: " + e);
    }
  }

  /**
   * Picks one CRM record for a call. searchNumber is the full cleaned number and
   * modifiedSearchNumber is the string actually searched, which may be a shortened tail. With one
   * record, that record is used. With several and an unshortened search, the first one is used. An
   * 8-character search narrows with findMatch from 9 to 11 trailing digits, a 7-character one from
   * 8 to 10. Any other length writes nothing and skips the last-entry check.
   */
  @Override
  public void manageCrmSearchData(List<searchRecords> searchRecordsList, String searchNumber, String modifiedSearchNumber, String callId) {

    try {
      int searchedNumberLength;
      int replacedNumberLength;

      // The caller only passes non-empty lists, so get(0) has an element.
      if (searchRecordsList.size() == 1) {

        CrmContactLookup crmContactLookup = new CrmContactLookup();
        crmContactLookup.setId(searchRecordsList.get(0).getCrmId());
        crmContactLookup.setCrmId(searchRecordsList.get(0).getCrmId());

        if (searchRecordsList.get(0).getName() != null) {
          crmContactLookup.setName(searchRecordsList.get(0).getName());
        } else {
          // Without a full name, the name is first and last name joined by a space.
          crmContactLookup.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
        }

        crmContactLookup.setNumber(searchNumber);
        crmContactLookup.setType(searchRecordsList.get(0).getType());

        if (searchRecordsList.get(0).getAccountId() != null) {
          crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
        }

        // Both steps are AsyncTasks started with execute, which share the default serial executor,
        // so the contact insert runs before the call-log update.
        insertAllCrmContactsToDb(crmContactLookup);
        updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

        AppLogger.d(TAG, "toCrmDb searchRecordss.size() == 1: " + crmContactLookup.getName() + " " + searchNumber);

      } else {
        searchedNumberLength = modifiedSearchNumber.length();
        replacedNumberLength = searchNumber.length();

        // Equal lengths mean the search used the whole number, so the first record is accepted.
        if (searchedNumberLength == replacedNumberLength) {

          CrmContactLookup crmContactLookup = new CrmContactLookup();
          crmContactLookup.setId(searchRecordsList.get(0).getCrmId());
          crmContactLookup.setCrmId(searchRecordsList.get(0).getCrmId());

          if (searchRecordsList.get(0).getName() != null) {
            crmContactLookup.setName(searchRecordsList.get(0).getName());
          } else {
            crmContactLookup.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
          }

          crmContactLookup.setNumber(searchNumber);
          crmContactLookup.setType(searchRecordsList.get(0).getType());

          if (searchRecordsList.get(0).getAccountId() != null) {
            crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
          }

          insertAllCrmContactsToDb(crmContactLookup);
          updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

          AppLogger.d(TAG, "toCrmDb searchedNumberLength == replacedNumberLength: " + crmContactLookup.getName() + " " + searchNumber);

        } else if (searchedNumberLength == 8) {
          findMatch(searchRecordsList, searchNumber, 9, 11, callId);
        } else if (searchedNumberLength == 7) {
          findMatch(searchRecordsList, searchNumber, 8, 10, callId);
        }
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in manageCrmSearchData: " + e);
    }
  }

  private void insertAllCrmContactsToDb(CrmContactLookup crmContactLookup) {
    AppLogger.d(TAG, "In insertAllCrmContactsToDb");
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          try {
            dataRepository.insertAllCrmContacts(crmContactLookup);
          } catch (Exception e) {
            AppLogger.d(TAG, "Exception while inserting crm contacts to db: " + e);
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in insertAllCrmContactsToDb: " + e);
    }
  }

  /**
   * Keeps the records whose mobile or phone number ends with the last i digits of searchNumber.
   * Zero matches falls back to the first record of the whole list, one match is used, and several
   * retry with one more digit. The pre-increment passes i + 1, so a start of 9 with max 11 can
   * test 9, 10, 11 and 12 digits. At 12, since 12 > 11, the first remaining match is taken.
   */
  private void findMatch(List<searchRecords> searchRecordsList, String searchNumber, int i, int max, String callId) {
    try {
      List<searchRecords> tempSearchRecordList = new ArrayList<>();

      for (searchRecords sRecords : searchRecordsList) {
        if ((sRecords.getMobilePhone() != null && sRecords.getMobilePhone().endsWith(getLastDigits(searchNumber, i))) ||
            (sRecords.getPhone() != null && sRecords.getPhone().endsWith(getLastDigits(searchNumber, i)))) {
          tempSearchRecordList.add(sRecords);
        }
      }

      // At a longer digit count, an empty result falls back to the first record of the full list,
      // not to the candidates from the shorter count.
      if (tempSearchRecordList.size() == 0) {

        CrmContactLookup crmContactLookup = new CrmContactLookup();
        crmContactLookup.setId(searchRecordsList.get(0).getCrmId());
        crmContactLookup.setCrmId(searchRecordsList.get(0).getCrmId());

        if (searchRecordsList.get(0).getName() != null) {
          crmContactLookup.setName(searchRecordsList.get(0).getName());
        } else {
          crmContactLookup.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
        }

        crmContactLookup.setNumber(searchNumber);
        crmContactLookup.setType(searchRecordsList.get(0).getType());

        if (searchRecordsList.get(0).getAccountId() != null) {
          crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
        }

        insertAllCrmContactsToDb(crmContactLookup);
        updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

        AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 0: " + crmContactLookup.getName() + " " + searchNumber);

      } else if (tempSearchRecordList.size() == 1) {

        CrmContactLookup crmContactLookup = new CrmContactLookup();
        crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
        crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());

        if (tempSearchRecordList.get(0).getName() != null) {
          crmContactLookup.setName(tempSearchRecordList.get(0).getName());
        } else {
          crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
        }

        crmContactLookup.setNumber(searchNumber);
        crmContactLookup.setType(tempSearchRecordList.get(0).getType());

        if (tempSearchRecordList.get(0).getAccountId() != null) {
          crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());
        }

        insertAllCrmContactsToDb(crmContactLookup);

        updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

        AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + searchNumber);

      } else if (tempSearchRecordList.size() > 1) {

        if (i <= max) {
          findMatch(searchRecordsList, searchNumber, ++i, max, callId);
        } else {

          CrmContactLookup crmContactLookup = new CrmContactLookup();
          crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
          crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());

          if (tempSearchRecordList.get(0).getName() != null) {
            crmContactLookup.setName(tempSearchRecordList.get(0).getName());
          } else {
            crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
          }

          crmContactLookup.setNumber(searchNumber);
          crmContactLookup.setType(tempSearchRecordList.get(0).getType());

          if (tempSearchRecordList.get(0).getAccountId() != null) {
            crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());
          }

          insertAllCrmContactsToDb(crmContactLookup);

          updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

          AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + " i > max tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + searchNumber);
        }
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in findMatch: " + e);
    }
  }

  /**
   * Sends one CRM SOAP search for a number and handles the result through manageCrmSearchData or a
   * shorter retry. There is no request without a CRM session, for "Unavailable", or for restricted
   * or voicemail SIP addresses.
   */
  private void crmContactLookupRequest(String replacedNumber, String searchedNumber, String callId) {
    try {

      AppLogger.d(TAG, "crmContactLookupRequest: searchedNumber: " + replacedNumber);

      if (!dataRepository.isCrmLoggedIn()) {
        return;
      }

      if (searchedNumber.equalsIgnoreCase("Unavailable")) {
        return;
      }

      if (searchedNumber.contains("sip:")) {
        if (searchedNumber.contains("sip:Restricted")) {
          return;
        }

        if (searchedNumber.contains("sip:voicemail")) {
          return;
        }

        // For a SIP address, keeps the text between ":" and "@" and cleans it. substringBetween
        // returns null when either marker is missing, and that case returns early. The extracted
        // value then serves as both the full number and the searched number.
        searchedNumber = StringUtils.substringBetween(searchedNumber, ":", "@");
        searchedNumber = replaceUnwantedCharacters(searchedNumber);
        if (searchedNumber == null || searchedNumber.isEmpty()) {
          return;
        } else {
          replacedNumber = searchedNumber;
        }
      }

      AppLogger.d(TAG, "crmContactLookupRequest: modifiedSearchNumber: " + searchedNumber);


      XmlSerializer serializer = Xml.newSerializer();
      StringWriter writer = new StringWriter();

      try {
        // A searched value that differs from the full number is a shortened tail, so it gets a
        // leading "*". Contact and Account result lists depend on isIncludeContacts and the Lead
        // list on isIncludeLeads, with " , " between lists.
        String searchString = "FIND {" + (!searchedNumber.equals(replacedNumber) ? "*" + searchedNumber : searchedNumber) + "} IN Phone FIELDS RETURNING ";
        boolean flag = false;

        if (dataRepository.isIncludeContacts()) {

          searchString = searchString + "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
          flag = true;
        }

        if (dataRepository.isIncludeLeads()) {

          if (flag) {
            searchString = searchString + " , ";
          }

          searchString = searchString + "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";
          flag = true;
        }

        if (dataRepository.isIncludeContacts()) {
          if (flag) {
            searchString = searchString + " , ";
          }

          searchString = searchString + "Account (Id, Name, Phone)";
        }

        // The envelope carries the CRM session id in its header and the search string in its body.
        // A serializer error is only logged, and the request still sends whatever the writer
        // holds.
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", false);
        serializer.startTag("", "soap:Envelope");
        serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        serializer.startTag("", "soap:Header");
        serializer.startTag("", "SessionHeader");
        serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
        serializer.startTag("", "sessionId");
        serializer.text(dataRepository.getCrmLoginSessionId());
        serializer.endTag("", "sessionId");
        serializer.endTag("", "SessionHeader");
        serializer.endTag("", "soap:Header");
        serializer.startTag("", "soap:Body");
        serializer.startTag("", "search");
        serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
        serializer.startTag("", "searchString");
        serializer.text(searchString);
        serializer.endTag("", "searchString");
        serializer.endTag("", "search");
        serializer.endTag("", "soap:Body");
        serializer.endTag("", "soap:Envelope");
        serializer.endDocument();
      } catch (Exception e) {
        AppLogger.d(TAG, "Exception in crmContactLookupRequest input: " + e);
      }

      // Effectively final copies, because the callback captures them and the parameters may have
      // been reassigned above.
      String finalSearchedNumber = searchedNumber;
      String finalReplacedNumber = replacedNumber;

      String crmLogin = dataRepository.getCrmServerAddress();
      AppLogger.d(TAG, "CLIENT --> SERVER CRM Contact Lookup Request: " + crmLogin);
      HashMap<String, String> paramsMap = new HashMap<>();
      paramsMap.put("url", crmLogin);

      HashMap<String, String> headerMap = new HashMap<>();
      headerMap.put("Content-type", "text/xml; charset=utf-8");
      headerMap.put("SOAPAction", "\"\"");

      // The body is sent as UTF-8 XML, the same type as the Content-type header.
      RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"),
          writer.toString());

      RequestPattern requestPattern = new RequestPattern.RequestBuilder()
          .setRequestBody(requestBody)
          .setParamsMap(paramsMap)
          .setHeaderMap(headerMap)
          .build();

      dataRepository.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>(view) {
        @Override
        public void onSuccess(RequestInfo requestInfo, CRMSearchModel result) {

          view.hideLoadingIndicator();

          if (result.getResult().getSearchRecordss() != null &&
              result.getResult().getSearchRecordss().size() > 0) {

            AppLogger.d(TAG, "CRM look up response size: " + result.getResult().getSearchRecordss().size());
            // Note the order: the full number is passed as searchNumber and the searched value as
            // modifiedSearchNumber.
            manageCrmSearchData(result.getResult().getSearchRecordss(), finalReplacedNumber, finalSearchedNumber, callId);
          } else {

            // On an empty result, a string longer than 8 is retried with getLastDigits(…, 8), and
            // one of length 8 with 7. Example: 10 characters, then an 8-character retry, then a
            // 7-character one. After the 7-character search, the row only runs the last-entry
            // check.
            if (finalSearchedNumber.length() > 8) {
              crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalSearchedNumber, 8), callId);
            } else if (finalSearchedNumber.length() > 7) {
              crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalSearchedNumber, 7), callId);
            } else {
              checkIfLastEntry(callId, lastEntryId);
            }
          }
        }

        @Override
        public void onError(RequestInfo requestInfo, APIError apiError) {
          view.hideLoadingIndicator();
          AppLogger.d(TAG, "CRM Contact Lookup Request onError.");
          checkIfLastEntry(callId, lastEntryId);
        }

        // The last-entry check runs before the alert. An expired-password fault code gets its own
        // alert; other faults show the fault string.
        @Override
        public void onErrorCrm(RequestInfo requestInfo, ApiFault apiError) {
          view.hideLoadingIndicator();
          AppLogger.d(TAG, "CRM Contact Lookup Request onErrorCrm: " + apiError.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
          checkIfLastEntry(callId, lastEntryId);
          if (apiError.getFaultcode().equals("sf:INVALID_OPERATION_WITH_EXPIRED_PASSWORD")) {
            view.showCrmPasswordExpiryAlert(apiError);
          } else {
            view.showError(apiError.getFaultstring());
          }
        }
      });

    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in crmContactLookupRequest:" + e);
    }
  }

  /**
   * Starts cleanup only when this row's call id equals the batch marker; a null callId throws and
   * is logged.
   */
  private void checkIfLastEntry(String callId, String limitCallId) {
    try {
      if (callId.equals(limitCallId)) {
        AppLogger.d(TAG, "LastEntryId reached. Fetching Db");
        deleteOldCallLogsFromDb();
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in checkIfLastEntry: " + e);
    }
  }

  /**
   * Passes 60 to the repository's old-log deletion in the background. Then, on the main thread, it
   * tells the view insertion is done, clears the first-time call-count flag if it is set, and
   * marks all logs read.
   */
  private void deleteOldCallLogsFromDb() {
    try {
      AppLogger.d(TAG, "In deleteCallLogsFromDb");
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          try {
            dataRepository.deleteOldCallLogsFromDb(60);
          } catch (Exception e) {
            AppLogger.d(TAG, "Exception while deleting call logs from db: " + e);
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          view.onDbInsertFinished();
          if (dataRepository.isCallCountFirstTime()) {
            AppLogger.d(TAG, "Setting call logs for the first time as read");
            dataRepository.setCallCountFirstTime(false);
          }
          clearAllCallLogFromDb();
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in deleteCallLogsFromDb: " + e);
    }
  }
}
