/*
 * Presents one contact's combined history of calls and instant messages as a date-grouped list,
 * and drives the refresh that fills it. A refresh starts at getCallLogsRequest: fetched call logs
 * pass through processCallLogs into the local database, where they may be named from the contact
 * directory and a CRM SOAP search, and then getMessagesRequest pulls pending messages, stores them
 * and reports the last id back. The success and error paths of the message fetch, and the
 * completion check on the last call log entry, each lead to deleteOldCallLogsFromDb, which tells
 * the view that database work ended. Reloading goes through getMessagesFromDb, which caches
 * messages in imMessageAllList before getCallLogsFromDb merges them with call logs in groupByDate.
 * groupByDate rebuilds groupedList, the flat list that getItemCount, getItemViewType and
 * onBindViewHolder read.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.all;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.all.DateItem;
import com.ralmerix.unity.mobile.android.data.model.all.MixedItem;
import com.ralmerix.unity.mobile.android.data.model.all.ViewItem;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsEntry;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesData;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;

import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeSet;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds all list and request state for the tab. Its methods run on the main thread except the
 * AsyncTask doInBackground bodies and the two plain Threads started in processCallLogs and
 * insertAllCallLogsToDb.
 */
public class AllTabPresenter extends BasePresenterImpl implements AllTabContract.Presenter {

    private static String TAG = "AllTabPresenter";
    /**
     * Gives every step its stored settings, database access and network calls; kept here as well
     * as in the base class.
     */
    private DataRepository dataRepository;
    /**
     * Flat adapter data in which each DateItem header is followed by that date's MixedItem rows.
     * Only groupByDate assigns it, replacing the whole list, so adapter positions index into the
     * list that was last published before notifyAdapter.
     */
    private List<ViewItem> groupedList = new ArrayList<>();
    private AllTabContract.View view;
    /**
     * Decodes the payload of each GETMESSAGES entry into a Message; only TextMessage and
     * TextMessage2 results are stored.
     */
    private ClientKempCodec kempCodec = new ClientKempCodec();
    /**
     * Messages for the open contact as last loaded by getMessagesFromDb. getCallLogsFromDb merges
     * whatever is cached here, which is an empty list before the first load.
     */
    private List<ImMessages> imMessageAllList = new ArrayList<>();
    /**
     * Call log id treated as the final entry of a server fetch; checkIfLastEntry compares each
     * finished call against it. It stays empty until processCallLogs sets it from the placed list,
     * or failing that the received list, then the missed list.
     */
    private String lastEntryId = "";

    /**
     * Keeps its own reference to the repository while also passing it to the base class; view
     * receives every UI callback this presenter makes.
     */
    public AllTabPresenter(DataRepository dataRepository, AllTabContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Binds the row at position according to its view type: 0 is a DateItem header, 1 a MixedItem
     * that may be a call log or a message, and 2 a MixedItem bound only as a message. Backgrounds,
     * margins and listeners are set again on every bind because holders are recycled and would
     * otherwise keep an earlier row's look. Any exception, such as a ClassCastException when a
     * type and its item disagree, is logged and leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(final AllTabViewHolder holder, int position) {
        try {
            switch (holder.getItemViewType()) {
                case 0:
                    DateItem dateItem = (DateItem) groupedList.get(position);
                    try {
                        // Header dates are the sdfServerDate strings produced as grouping keys by
                        // groupByDate; they are parsed back and reformatted with sdfViewDateGroup
                        // for display.
                        Date date = AppConstants.sdfServerDate.parse(dateItem.getDate());
                        String outputDateStr = AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(date));
                        holder.dateTv.setText(outputDateStr);
                    } catch (ParseException e) {
                        AppLogger.d(TAG, "Exception in datetime conversion: " + e);
                    }
                    break;
                case 1: {
                    final MixedItem mixedItem = (MixedItem) groupedList.get(position);
                    // Compared against the literal set in groupByDate; a null mixedType throws
                    // here and is caught by the outer handler.
                    if (mixedItem.getMixedType().equals("callLog")) {

                        // A null name shows the placeholder Unavailable, which also overwrites any
                        // name left on a recycled holder.
                        if (mixedItem.getName() != null) {
                            holder.nameTv.setText(mixedItem.getName());
                        } else {
                            holder.nameTv.setText("Unavailable");
                        }

                        if (mixedItem.getNumber() != null) {
                            holder.numberTv.setText(mixedItem.getNumber());
                        }
                        // The CRM badge is visible only when isCrm is exactly the string 1; null
                        // or any other value hides it.
                        if (mixedItem.getIsCrm() != null) {

                            holder.crmIv.setVisibility(mixedItem.getIsCrm().equals("1") ? View.VISIBLE : View.GONE);

                        } else {
                            holder.crmIv.setVisibility(View.GONE);
                        }
                        if (mixedItem.getTime() != null) {
                            Date date = mixedItem.getTime();
                            // The view turns whichDay(date) into a day label and the time from
                            // sdfViewTimeCL is appended directly, with no separator added here.
                            String outputDateStr = view.getDayString(whichDay(date)) + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(date));

                            holder.timeTv.setText(outputDateStr);

                        }
                        // The call action is disabled for a name equal to private number, ignoring
                        // case, and otherwise for a null number or one equal to Unavailable; every
                        // other row stays callable.
                        if (mixedItem.getName() != null && mixedItem.getName().equalsIgnoreCase("private number")) {
                            setEnable(holder.callIv, holder.callLayout, false);
                        } else {
                            setEnable(holder.callIv, holder.callLayout, !(mixedItem.getNumber() == null || mixedItem.getNumber().equalsIgnoreCase("Unavailable")));
                        }

                        // The lambda parameter named view shadows the presenter's view field,
                        // which is why AllTabPresenter.this.view is spelled out. The number is
                        // read when the tap happens, from the item captured at bind time, and the
                        // third argument is an empty string.
                        holder.callLayout.setOnClickListener(view -> AllTabPresenter.this.view.makeCall(dataRepository.getOutGoingCallType(), mixedItem.getNumber(), ""));

                        // Long-press rebuilds a CallLog from the row and hands it to the view,
                        // returning true so the press is consumed. Its id is set from callId,
                        // which processCallLogs fills with the same callLogId it uses for id.
                        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {

                                CallLog callLog = new CallLog();
                                callLog.setId(mixedItem.getCallId());
                                callLog.setName(mixedItem.getName());
                                callLog.setType(mixedItem.getType());
                                callLog.setIsCrm(mixedItem.getIsCrm());
                                callLog.setCrmId(mixedItem.getCrmId());
                                callLog.setNumber(mixedItem.getNumber());
                                AllTabPresenter.this.view.onLongClickListener(callLog);
                                return true;
                            }
                        });

                        // The type strings are the lowercased missed, received and placed values
                        // set in processCallLogs. Missed and received calls sit on the left with a
                        // 150-pixel right margin, placed calls on the right with the mirrored
                        // margins, and any other type leaves background and margins as they were.
                        // requestLayout makes the changed margins take effect.
                        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.callLogLayout.getLayoutParams();
                        switch (mixedItem.getType()) {
                            case "missed":
                                holder.callLogLayout.setBackgroundResource(R.drawable.missed_border);
                                param.setMargins(15, 10, 150, 10);
                                holder.callLogLayout.requestLayout();
                                holder.typeIv.setImageResource(R.drawable.ic_calllog_missed);
                                break;
                            case "received":
                                holder.callLogLayout.setBackgroundResource(R.drawable.received_border);
                                param.setMargins(15, 10, 150, 10);
                                holder.callLogLayout.requestLayout();
                                holder.typeIv.setImageResource(R.drawable.ic_calllog_received);
                                break;
                            case "placed":
                                holder.callLogLayout.setBackgroundResource(R.drawable.placed_border);
                                param.setMargins(150, 10, 15, 10);
                                holder.callLogLayout.requestLayout();
                                holder.typeIv.setImageResource(R.drawable.ic_calllog_placed);
                                break;
                        }
                    }
                    // Case 1 also renders message rows, so the same item is read again; a call
                    // log's mixedType is callLog, so this block is skipped for it.
                    MixedItem mixedItem2 = (MixedItem) groupedList.get(position);
                    if (mixedItem2.getMixedType().equals("imMessages")) {
                        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                        // sendOrReceive 0 marks a received message, as set in getMessagesRequest,
                        // drawn on the left with the theirs background; any other value, such as
                        // the 1 stored by sendImMessageRequest, draws as the user's own message on
                        // the right.
                        if (mixedItem2.getSendOrReceive() == 0) {
                            holder.itemView.setBackgroundResource(R.drawable.theirs);
                            param.setMargins(15, 10, 150, 10);
                            holder.itemView.requestLayout();
                        } else {
                            holder.itemView.setBackgroundResource(R.drawable.mine);
                            param.setMargins(150, 10, 15, 10);
                            holder.itemView.requestLayout();
                        }
                        // A failure setting the message text is logged on its own so the time
                        // below is still bound.
                        try {
                            holder.messageTv.setText(mixedItem2.getMessage());
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Message exception: " + e);
                        }

                        if (mixedItem2.getTime() != null) {
                            Date date = mixedItem2.getTime();
                            String outputDateStr = view.getDayString(whichDay(date)) + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(date));
                            holder.timeTv.setText(outputDateStr);
                        }
                    }
                    break;
                }
                // Type 2 binds only the message layout, with the same rules as the message part of
                // type 1; an item of this type whose mixedType is not imMessages is left unbound.
                case 2: {
                    MixedItem mixedItem2 = (MixedItem) groupedList.get(position);
                    if (mixedItem2.getMixedType().equals("imMessages")) {
                        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                        if (mixedItem2.getSendOrReceive() == 0) {
                            holder.itemView.setBackgroundResource(R.drawable.theirs);
                            param.setMargins(15, 10, 150, 10);
                            holder.itemView.requestLayout();
                        } else {
                            holder.itemView.setBackgroundResource(R.drawable.mine);
                            param.setMargins(150, 10, 15, 10);
                            holder.itemView.requestLayout();
                        }
                        try {
                            holder.messageTv.setText(mixedItem2.getMessage());
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Message exception: " + e);
                        }

                        if (mixedItem2.getTime() != null) {
                            Date date = mixedItem2.getTime();
                            String outputDateStr = view.getDayString(whichDay(date)) + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(date));
                            holder.timeTv.setText(outputDateStr);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts headers as well as entries, e.g. two dates holding three entries in all give 5.
        return groupedList.size();
    }

    @Override
    public void clearSelectedUserNotificationsFromDb(String userId) {
        AppLogger.d(TAG, "clearSelectedUserNotificationsFromDb: " + userId);
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> clearNotifications = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.setSelectedUserCallLogsAsReadInDb(userId);
                    dataRepository.setSelectedUserImMessagesAsReadInDb(userId);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            };
            clearNotifications.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearSelectedUserNotificationsFromDb: " + e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored item type unchanged; onBindViewHolder expects it to be 0, 1 or 2 and
        // to match the item's class.
        return groupedList.get(position).getItemType();
    }

    @Override
    public void getCallLogsFromDb(final String userId) {
        AppLogger.d(TAG, "Getting call logs from db");
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, List<CallLog>> getCallLogs = new AsyncTask<Void, Void, List<CallLog>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the main thread before the query, so the loader shows for the whole
                    // database read.
                    view.showLoadingIndicator();
                }

                @Override
                protected List<CallLog> doInBackground(Void... voids) {
                    return dataRepository.getAllCallLogsByUseIdFromDb(userId);
                }

                @Override
                protected void onPostExecute(List<CallLog> callLogsList) {
                    super.onPostExecute(callLogsList);
                    AppLogger.d(TAG, "callLogListSize: " + callLogsList.size());
                    // Grouping happens before the loader is hidden, so the list is already
                    // published when the indicator disappears.
                    groupByDate(callLogsList, imMessageAllList);
                    view.hideLoadingIndicator();
                }
            };
            getCallLogs.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallLogsFromDb: " + e);
        }
    }

    @Override
    public void validateInputs(String message, String userId) {
        try {
            if (message.isEmpty()) {
                AppLogger.d(TAG, "Sending empty message");
            } else if (message.length() > 700) {
                view.showError(R.string.Contact_Message_length_High);
            } else {
                sendImMessageRequest(message, userId);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in validateInputs: " + e);
        }
    }

    /**
     * Sends one message to a single recipient and, only on HTTP 200, records it locally as sent.
     * The text is DES-encrypted with DESCodec inside the JSON, the whole JSON string is encrypted
     * again to form the Bearer token, and the JSON itself is the request body.
     */
    private void sendImMessageRequest(final String message, final String userId) {

        try {
            view.showLoadingIndicator();
            String imUrl = UnityApplication.getImUrl();
            DESCodec tempCodec = new DESCodec();
            String encrInput = tempCodec.desEncrypt(message);
            Calendar tempCal = Calendar.getInstance(TimeZone.getDefault());
            // The calendar is read once so the timestamp sent to the server and the id of the
            // stored row are the same millisecond value.
            final Calendar calendar = tempCal;
            // The message id is derived from the sender's own user id, not from the recipient's.
            final String uniqueId = getImMessageNotificationIdFromUserId(getUserId());
            JSONObject requestInput = new JSONObject();
            try {
                requestInput.put("request", "MESSAGE2");
                requestInput.put("loginid", getUserId());
                JSONArray jsonArray = new JSONArray();
                // extensions is a JSON array even though only the one recipient is put into it.
                jsonArray.put(userId);
                requestInput.put("extensions", jsonArray);
                requestInput.put("messageid", uniqueId);
                requestInput.put("group", dataRepository.getGroupOrEnterpriseName());
                requestInput.put("secretkey", dataRepository.getFcmToken());
                requestInput.put("timestamp", calendar.getTimeInMillis());
                requestInput.put("message", encrInput);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Send IM messages Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Send IM messages Request: " + imUrl);
            String accessToken = new DESCodec().desEncrypt(requestInput.toString());
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("url", imUrl);
            HashMap<String, String> apiHeadersMap = new HashMap<>();
            apiHeadersMap.put("authorization", "Bearer " + accessToken);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestInput.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(apiParamsMap).setHeaderMap(apiHeadersMap).setRequestBody(body).build();
            dataRepository.sendImMessageRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Send IM messages onSuccess: " + requestInfo.getResponseCode());
                    // Only 200 counts as sent; any other success code leaves the typed text in
                    // place and stores nothing.
                    if (requestInfo.getResponseCode() == 200) {
                        view.clearText();

                        ImMessages imMessages = new ImMessages();
                        // The local id is the send-time millis from calendar, while time is read
                        // again at response time, so the two can differ.
                        imMessages.setId(calendar.getTimeInMillis());
                        imMessages.setUserId(userId);
                        imMessages.setMessage(message);
                        imMessages.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
                        imMessages.setSendOrReceive(1);
                        imMessages.setUniqueid(uniqueId);
                        imMessages.setNotify(1);
                        // Stored as plain text, not in its encrypted form, under the user's own
                        // full name; insertAllImMessages then asks the view to reload the list.
                        imMessages.setName(dataRepository.getFirstName() + " " + dataRepository.getLastName());
                        insertAllImMessages(imMessages);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Send IM messages onError: " + requestInfo.getResponseCode());
                    // A 500 shows retry_request and triggers the view's IM logout; any other error
                    // code only hides the loader.
                    if (requestInfo.getResponseCode() == 500) {
                        view.showError(R.string.retry_request);
                        view.imLogoutInteraction();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendImMessageRequest: " + e);
        }
    }

    @Override
    public void getMessagesFromDb(String userId) {
        AppLogger.d(TAG, "In getMessagesFromDb");
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, List<ImMessages>> getImMessages = new AsyncTask<Void, Void, List<ImMessages>>() {

                @Override
                protected List<ImMessages> doInBackground(Void... voids) {
                    return dataRepository.getImMessagesForUser(userId);
                }

                @Override
                protected void onPostExecute(List<ImMessages> imMessagesList) {
                    super.onPostExecute(imMessagesList);
                    AppLogger.d(TAG, "imMessagesListSize: " + imMessagesList.size());
                    imMessageAllList = imMessagesList;
                    view.clearNotifications();
                    getCallLogsFromDb(userId);
                }
            };
            getImMessages.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getMessagesFromDb: " + e);
        }
    }

    @Override
    public void getCallLogsRequest() {
        try {
            view.showLoadingIndicator();
            String callLogsUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/calllogs", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER getCallLogsRequest: " + callLogsUrl);
            // urlParams carries the target URL, while apiParamsMap, despite its name, carries the
            // request headers.
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("url", callLogsUrl);
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(urlParams)
                    .setHeaderMap(apiParamsMap)
                    .build();
            dataRepository.getCallLogsRequest(requestPattern, new ResponseCallback<CallLogsModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallLogsModel callLogsModel) {
                    // processCallLogs returns as soon as its thread starts, so the loader is
                    // hidden before the logs are stored.
                    processCallLogs(callLogsModel);
                    view.hideLoadingIndicator();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    // Falling through to the message fetch keeps the rest of the chain, including
                    // deleteOldCallLogsFromDb, running after a call-log failure.
                    getMessagesRequest();
                    AppLogger.d(TAG, "getCallLogsRequest onError:" + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallLogsRequest: " + e);
        }
    }

    @Override
    public void groupByDate(List<CallLog> callLogList, List<ImMessages> imMessages) {
        try {

            HashMap<String, List<MixedItem>> groupedHashMap = new HashMap<>();

            if (callLogList.size() > 0) {
                for (CallLog callLog : callLogList) {
                    // Both branches build the same MixedItem and differ only in whether the bucket
                    // for this date already exists.
                    String hashMapKey = AppConstants.sdfServerDate.format(callLog.getTime());
                    if (groupedHashMap.containsKey(hashMapKey)) {
                        MixedItem mixedItem = new MixedItem();
                        mixedItem.setId(callLog.getId());
                        mixedItem.setUserId(callLog.getUserId());
                        mixedItem.setName(callLog.getName());
                        mixedItem.setNumber(callLog.getNumber());
                        mixedItem.setType(callLog.getType());
                        mixedItem.setTime(callLog.getTime());
                        mixedItem.setCallId(callLog.getCallId());
                        mixedItem.setIsCrm(callLog.getIsCrm());
                        mixedItem.setCrmId(callLog.getCrmId());
                        // callLog and imMessages are the literals onBindViewHolder checks to
                        // decide how a row is drawn.
                        mixedItem.setMixedType("callLog");
                        Objects.requireNonNull(groupedHashMap.get(hashMapKey)).add(mixedItem);
                    } else {
                        List<MixedItem> list = new ArrayList<>();
                        MixedItem mixedItem = new MixedItem();
                        mixedItem.setId(callLog.getId());
                        mixedItem.setUserId(callLog.getUserId());
                        mixedItem.setName(callLog.getName());
                        mixedItem.setNumber(callLog.getNumber());
                        mixedItem.setType(callLog.getType());
                        mixedItem.setTime(callLog.getTime());
                        mixedItem.setCallId(callLog.getCallId());
                        mixedItem.setIsCrm(callLog.getIsCrm());
                        mixedItem.setCrmId(callLog.getCrmId());
                        mixedItem.setMixedType("callLog");
                        list.add(mixedItem);
                        groupedHashMap.put(hashMapKey, list);
                    }
                }
            }
            if (imMessages.size() > 0) {
                for (ImMessages im : imMessages) {
                    String hashMapKey = AppConstants.sdfServerDate.format(im.getTime());
                    if (groupedHashMap.containsKey(hashMapKey)) {
                        MixedItem mixedItem = new MixedItem();
                        // Message ids are numeric and stored as strings so both kinds share
                        // MixedItem's id field; only messages carry text and sendOrReceive, only
                        // call logs carry number, type and CRM fields.
                        mixedItem.setId(String.valueOf(im.getId()));
                        mixedItem.setUserId(im.getUserId());
                        mixedItem.setName(im.getName());
                        mixedItem.setMessage(im.getMessage());
                        mixedItem.setSendOrReceive(im.getSendOrReceive());
                        mixedItem.setTime(im.getTime());
                        mixedItem.setMixedType("imMessages");
                        Objects.requireNonNull(groupedHashMap.get(hashMapKey)).add(mixedItem);
                    } else {
                        List<MixedItem> list = new ArrayList<>();
                        MixedItem mixedItem = new MixedItem();
                        mixedItem.setId(String.valueOf(im.getId()));
                        mixedItem.setUserId(im.getUserId());
                        mixedItem.setName(im.getName());
                        mixedItem.setMessage(im.getMessage());
                        mixedItem.setSendOrReceive(im.getSendOrReceive());
                        mixedItem.setTime(im.getTime());
                        mixedItem.setMixedType("imMessages");
                        list.add(mixedItem);
                        groupedHashMap.put(hashMapKey, list);
                    }
                }
            }

            List<ViewItem> consolidatedList = new ArrayList<>();
            // The TreeSet orders keys as strings, so sections are chronological only as far as
            // sdfServerDate's text sorts that way.
            for (String date : new TreeSet<>(groupedHashMap.keySet())) {
                DateItem dateItem = new DateItem();
                dateItem.setDate(date);
                consolidatedList.add(dateItem);
                List<MixedItem> list = groupedHashMap.get(date);
                // Sorting runs per section after both kinds were added, so calls and messages of
                // the same day interleave.
                list.sort(new MixedSorter(true));
                consolidatedList.addAll(list);
            }

            // Assigned once the whole list is built rather than filled in place, so the adapter
            // only reads complete lists.
            groupedList = consolidatedList;

            // The no-data state is shown only when both inputs were empty, since every record adds
            // at least a header and itself.
            view.setNodata(consolidatedList.size() == 0);
            view.notifyAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in groupByDate: " + e);
        }
    }

    /**
     * On its own thread, inserts the call log or, when its callId already exists, updates only the
     * stored name. With CRM logged in and a placeholder name (null, Unavailable, private number,
     * Anonymous, empty, or equal to the number) it tries to name the call from the local CRM cache
     * and then from a CRM search; otherwise it goes straight to checkIfLastEntry. processCallLogs
     * starts one such thread per entry, so entries finish in no fixed order.
     */
    private void insertAllCallLogsToDb(final CallLog callLog) {
        try {
            AppLogger.d(TAG, "Inserting call logs to db");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The existing-row check runs first so that refetching the same calls updates
                    // names instead of inserting them again.
                    if (dataRepository.getIdifCallIdExistsCallLogDb(callLog.getCallId()) == null) {
                        dataRepository.insertAllCallLogsToDb(callLog);
                    } else {
                        dataRepository.updateCallLogDb(callLog.getName(), callLog.getCallId());
                    }
                    if (dataRepository.isCrmLoggedIn()) {

                        // Placeholder names are matched ignoring case, except emptiness and the
                        // comparison with the number, which are exact.
                        if (callLog.getName() == null || callLog.getName().equalsIgnoreCase("Unavailable") || callLog.getName().equalsIgnoreCase("private number") || callLog.getName().equalsIgnoreCase("Anonymous") || (callLog.getName().isEmpty()) || (Objects.equals(callLog.getNumber(), callLog.getName()))) {
                            if (callLog.getNumber() != null) {
                                // The cleaned number is used in full for the remote search, while
                                // the getLast6Digits result behind a % prefix forms the cache
                                // lookup pattern.
                                String crmNumber = replaceUnwantedCharacters(callLog.getNumber());

                                String crmSearchNumberFromDb = getLast6Digits(crmNumber);

                                CrmContactLookup crmContactLookup = dataRepository.crmContactLookup("%" + crmSearchNumberFromDb);

                                // A cached CRM contact names the call without a network request;
                                // otherwise the remote search starts.
                                if (crmContactLookup != null) {
                                    updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callLog.getCallId());
                                } else {
                                    // The same cleaned number is passed as both replaced and
                                    // searched number, which makes the first search exact rather
                                    // than prefixed with *.
                                    crmContactLookupRequest(crmNumber, crmNumber, callLog.getCallId());
                                }
                            }
                        } else {
                            // A real name needs no lookup, so only the completion check runs.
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

    @Override
    public void getMessagesRequest() {

        try {
            view.showLoadingIndicator();
            String imUrl = UnityApplication.getImUrl();
            JSONObject requestInput = new JSONObject();
            try {
                requestInput.put("request", "GETMESSAGES");
                requestInput.put("loginid", getUserId());
                requestInput.put("group", dataRepository.getGroupOrEnterpriseName());
                requestInput.put("secretkey", dataRepository.getFcmToken());
                requestInput.put("timestamp", getTimeMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Get messages Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Get messages Request: " + imUrl);
            String accessToken = new DESCodec().desEncrypt(requestInput.toString());
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("url", imUrl);
            HashMap<String, String> apiHeadersMap = new HashMap<>();
            apiHeadersMap.put("authorization", "Bearer " + accessToken);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestInput.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(apiParamsMap)
                    .setHeaderMap(apiHeadersMap)
                    .setRequestBody(body)
                    .build();
            dataRepository.getMessagesRequest(requestPattern, new ResponseCallback<GetMessagesModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetMessagesModel getMessagesModel) {
                    view.hideLoadingIndicator();
                    if (getMessagesModel.getData() != null) {
                        List<GetMessagesData> messagesList = getMessagesModel.getData();
                        if (messagesList.size() > 0) {
                            for (GetMessagesData getMessagesData : messagesList) {
                                Message message = null;
                                // Messages that are neither TextMessage nor TextMessage2 are
                                // logged as a parsing error and skipped, and the loop moves on to
                                // the next entry.
                                message = kempCodec.decode(getMessagesData.getMessage());
                                AppLogger.d(TAG, "getMessagesData: " + getMessagesData.getMessage());
                                try {
                                    if ((message instanceof TextMessage) || (message instanceof TextMessage2)) {
                                        TextMessage2 textMessage = (TextMessage2) message;
                                        String sender = textMessage.getSender().toString();
                                        String messageText = textMessage.getText().toString();
                                        AppLogger.d(TAG, "sender: " + sender + " message: " + messageText);
                                        // For a received message the notification id and the
                                        // stored name come from the sender's id; if the directory
                                        // lookup throws, the name is stored empty.
                                        String uniqueId = getImMessageNotificationIdFromUserId(sender);
                                        String directoryName = "";
                                        try {
                                            directoryName = dataRepository.getDirectoryNameInDbFromUserId(sender);
                                        } catch (Exception e) {
                                            directoryName = "";
                                        }
                                        ImMessages imMessages = new ImMessages();
                                        imMessages.setId(getMessagesData.getId());
                                        imMessages.setUserId(sender);
                                        imMessages.setMessage(messageText);
                                        // Time is the moment of receipt on this device, not a
                                        // server value, so a message's date section follows when
                                        // the fetch ran.
                                        imMessages.setTime(Calendar.getInstance().getTime());
                                        // Received messages store 0 for both sendOrReceive and
                                        // notify, whereas sent messages store 1 for both.
                                        imMessages.setSendOrReceive(0);
                                        imMessages.setUniqueid(uniqueId);
                                        imMessages.setNotify(0);
                                        imMessages.setName(directoryName);
                                        insertAllImMessages(imMessages);
                                    } else {
                                        AppLogger.d(TAG, "Parsing error");
                                    }
                                } catch (Exception e) {
                                    AppLogger.d(TAG, "Error in parsing message: " + e);
                                }
                            }
                            // Only the id of the list's final entry is reported, once per batch,
                            // after every entry was handed to insertAllImMessages; an empty or
                            // null data list sends nothing.
                            receivedMessageRequest(messagesList.get(messagesList.size() - 1).getId());
                        }
                    }

                    // Reached whether or not messages arrived, so on this path the view is told
                    // the database work ended.
                    deleteOldCallLogsFromDb();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    // Pruning and the view's finish callback run before the 500 handling, on any
                    // error code.
                    deleteOldCallLogsFromDb();
                    AppLogger.d(TAG, "getMessagesRequest onError:" + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 500) {
                        view.showError(R.string.retry_request);
                        view.imLogoutInteraction();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getMessagesRequest: " + e);
        }
    }

    /**
     * Prunes old call logs by passing 60 to the repository in the background, then on the main
     * thread tells the view the database work finished, clears the first-time call-count flag if
     * set, and marks every call log read. It is reached from the message fetch and from
     * checkIfLastEntry, so it can run more than once in one refresh.
     */
    private void deleteOldCallLogsFromDb() {
        try {
            AppLogger.d(TAG, "In deleteCallLogsFromDb");
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> insertCallLogs = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {

                        // A pruning failure is only logged; the view is still notified in
                        // onPostExecute.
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
                    // Marking read comes after the view's finish callback, as its own background
                    // task.
                    clearCalllogFromDb();
                }
            };
            insertCallLogs.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteCallLogsFromDb: " + e);
        }
    }

    @Override
    public void clearAllFromDbForUserId(final String userId) {
        AppLogger.d(TAG, "In clearAllFromDbForUserId");
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> clearAllCallLogs = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.setSelectedUserCallLogsAsReadInDb(userId);
                    dataRepository.setSelectedUserImMessagesAsReadInDb(userId);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            };
            clearAllCallLogs.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearAllFromDbForUserId: " + e);
        }
    }

    /**
     * Marks every stored call log read, for all contacts, as the last step after pruning; no
     * callback follows.
     */
    private void clearCalllogFromDb() {
        AppLogger.d(TAG, "In clearCalllogFromDb");
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> clearCallLogs = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.setAllCallLogsAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            };
            clearCallLogs.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearCalllogFromDb: " + e);
        }
    }

    /**
     * Sends GETMESSAGESRECEIVED with the given message id, authorised like the other IM requests.
     * The callback is built without the view and both outcomes are only logged, so a failure is
     * not shown to the user and does not stop the refresh.
     */
    private void receivedMessageRequest(final int messageId) {
        try {
            String imUrl = UnityApplication.getImUrl();

            JSONObject requestInput = new JSONObject();
            try {
                requestInput.put("request", "GETMESSAGESRECEIVED");
                requestInput.put("loginid", getUserId());
                requestInput.put("group", dataRepository.getGroupOrEnterpriseName());
                requestInput.put("secretkey", dataRepository.getFcmToken());
                requestInput.put("timestamp", getTimeMillis());
                // The id is the server-side id of the last fetched message, as passed in by
                // getMessagesRequest.
                requestInput.put("id", messageId);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Received message Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Received message Request: " + imUrl);
            String accessToken = new DESCodec().desEncrypt(requestInput.toString());
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("url", imUrl);
            HashMap<String, String> apiHeadersMap = new HashMap<>();
            apiHeadersMap.put("authorization", "Bearer " + accessToken);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestInput.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(apiParamsMap)
                    .setHeaderMap(apiHeadersMap)
                    .setRequestBody(body)
                    .build();
            dataRepository.receivedMessageRequest(requestPattern, new ResponseCallback<SuccessModel>() {


                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel successModel) {
                    AppLogger.d(TAG, "Received message response: " + successModel.getResponsecode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Received message Request onError response code:" + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in receivedMessageRequest: " + e);
        }
    }

    /**
     * Stores one message in the background, then asks the view to reload messages and broadcasts
     * IMMESSAGE. It runs once per message, so a batch of n messages from getMessagesRequest causes
     * n reloads and n broadcasts.
     */
    private void insertAllImMessages(final ImMessages imMessages) {
        AppLogger.d(TAG, "In insertAllImMessages");
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> insertAllImMessages = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.insertAllImMessages(imMessages);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    view.getMessagesFromDb();
                    view.sendBroadCast("IMMESSAGE");
                }
            };
            insertAllImMessages.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllImMessages: " + e);
        }
    }

    /**
     * Runs on a new thread because every entry needs a directory query. The missed, received and
     * placed lists are handled in that order with identical steps, each entry going to
     * insertAllCallLogsToDb, and lastEntryId is chosen from the placed list or, without it, the
     * received then missed list. After all lists, getMessagesRequest is called from this same
     * thread.
     */
    private void processCallLogs(final CallLogsModel callLogsModel) {
        try {
            AppLogger.d(TAG, "Processing  call logs");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // A null model skips straight to the message fetch. The missed, received and
                    // placed groups are dereferenced without a check and so must be non-null; a
                    // null entry list only means that group is empty.
                    if (callLogsModel != null) {

                        if (callLogsModel.getMissed().getCallLogsEntry() != null) {
                            for (final CallLogsEntry callLogsEntry : callLogsModel.getMissed().getCallLogsEntry()) {
                                final CallLog callLog = new CallLog();
                                CallDirectory callDirectory;

                                // The directory is queried with a % prefix before the
                                // getLast6Digits result of the phone number, matching the pattern
                                // used for the CRM cache.
                                callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));
                                callLog.setName(callLogsEntry.getName());
                                callLog.setId(callLogsEntry.getCallLogId());
                                // id and callId both take the server's callLogId;
                                // insertAllCallLogsToDb and the CRM steps key on callId.
                                callLog.setCallId(callLogsEntry.getCallLogId());
                                callLog.setNumber(callLogsEntry.getPhoneNumber());
                                callLog.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                                // The lowercased type literals are the values onBindViewHolder's
                                // switch matches.
                                callLog.setType("Missed".toLowerCase());
                                callLog.setNotify(0);

                                if (callDirectory != null) {

                                    // A directory match attaches its non-empty user id with idType
                                    // userId, and replaces the server name only when that name is
                                    // a placeholder: Unavailable, Anonymous or private number
                                    // ignoring case, empty, or identical to the number. E.g. an
                                    // entry whose name equals its number takes the directory name,
                                    // while a real caller name is kept.
                                    if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                                        callLog.setUserId(callDirectory.getUserId());
                                        callLog.setIdType("userId");
                                    }
                                    if (callLogsEntry.getName().equalsIgnoreCase("Unavailable") || callLogsEntry.getName().equalsIgnoreCase("Anonymous") || callLogsEntry.getName().equalsIgnoreCase("private number") || (callLogsEntry.getName().isEmpty()) || (callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName()))) {
                                        if (callDirectory.getName() != null && !callDirectory.getName().isEmpty()) {
                                            callLog.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                insertAllCallLogsToDb(callLog);
                            }
                        }
                        // Received entries follow the same steps as missed ones, with type
                        // received.
                        if (callLogsModel.getReceived().getCallLogsEntry() != null) {
                            for (final CallLogsEntry callLogsEntry : callLogsModel.getReceived().getCallLogsEntry()) {
                                final CallLog callLog = new CallLog();
                                CallDirectory callDirectory;

                                callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));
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
                                    if (callLogsEntry.getName().equalsIgnoreCase("Unavailable") || callLogsEntry.getName().equalsIgnoreCase("Anonymous") || callLogsEntry.getName().equalsIgnoreCase("private number") || (callLogsEntry.getName().isEmpty()) || (callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName()))) {
                                        if (callDirectory.getName() != null && !callDirectory.getName().isEmpty()) {
                                            callLog.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                insertAllCallLogsToDb(callLog);
                            }
                        }
                        // The last placed entry becomes lastEntryId, chosen before any placed
                        // entry is inserted.
                        if (callLogsModel.getPlaced().getCallLogsEntry() != null) {

                            // E.g. three placed entries give index 2, the final one in the order
                            // the server returned.
                            int placedPosition = callLogsModel.getPlaced().getCallLogsEntry().size() - 1;
                            lastEntryId = callLogsModel.getPlaced().getCallLogsEntry().get(placedPosition).getCallLogId();
                            AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);

                            // Placed entries follow the same steps as missed and received ones,
                            // with type placed.
                            for (final CallLogsEntry callLogsEntry : callLogsModel.getPlaced().getCallLogsEntry()) {
                                final CallLog callLog = new CallLog();
                                CallDirectory callDirectory;

                                callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));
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
                                    if (callLogsEntry.getName().equalsIgnoreCase("Unavailable") || callLogsEntry.getName().equalsIgnoreCase("Anonymous") || callLogsEntry.getName().equalsIgnoreCase("private number") || (callLogsEntry.getName().isEmpty()) || (callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName()))) {
                                        if (callDirectory.getName() != null && !callDirectory.getName().isEmpty()) {
                                            callLog.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                insertAllCallLogsToDb(callLog);
                            }
                        } else {
                            // Without placed entries the last received entry is used, and without
                            // those the last missed one; if all three lists are absent lastEntryId
                            // keeps its earlier value.
                            if (callLogsModel.getReceived().getCallLogsEntry() != null) {
                                int receivedPosition = callLogsModel.getReceived().getCallLogsEntry().size() - 1;
                                lastEntryId = callLogsModel.getReceived().getCallLogsEntry().get(receivedPosition).getCallLogId();
                                AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                            } else {
                                if (callLogsModel.getMissed().getCallLogsEntry() != null) {
                                    int missedPosition = callLogsModel.getMissed().getCallLogsEntry().size() - 1;
                                    lastEntryId = callLogsModel.getMissed().getCallLogsEntry().get(missedPosition).getCallLogId();
                                    AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                                }
                            }
                        }
                    }

                    getMessagesRequest();
                }
            }).start();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in processCallLogs: " + e);
        }
    }

    /**
     * Enables or disables the icon and its container together, so neither takes taps on its own,
     * and tints the icon with colorPrimary when enabled or colorTab when disabled.
     */
    private void setEnable(ImageView imageView, RelativeLayout layout, boolean isEnable) {

        imageView.setEnabled(isEnable);

        layout.setEnabled(isEnable);

        if (isEnable) {
            imageView.setColorFilter(view.getAppCompatColorId(R.color.colorPrimary));

        } else {
            imageView.setColorFilter(view.getAppCompatColorId(R.color.colorTab));

        }

    }

    /**
     * Writes the CRM name and id onto the stored call with this callId in the background; a write
     * failure is only logged and the completion check still runs in onPostExecute.
     */
    private void updateCrmCallLogDb(final String name, final String crmContactId, final String callId) {

        try {
            AppLogger.d(TAG, "In updateCrmCallLogDb");

            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> updateCrmCallLog = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dataRepository.updateCrmCallLogDb(name, crmContactId, callId);
                    } catch (Exception ex) {
                        AppLogger.d(TAG, "Exception while updating crm call logs to db: " + ex);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    checkIfLastEntry(callId, lastEntryId);
                }
            };
            updateCrmCallLog.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateCrmCallLogDb: " + e);
        }
    }

    /**
     * Searches the CRM over SOAP for a phone number and, through manageCrmSearchData, names the
     * call. replacedNumber is the full cleaned number and searchedNumber the text searched this
     * round; they are equal on the first call and differ on retries that search a shorter suffix.
     */
    private void crmContactLookupRequest(String replacedNumber, String searchedNumber, final String callId) {

        try {
            AppLogger.d(TAG, "crmContactLookupRequest: searchedNumber: " + replacedNumber);
            // Returns when CRM is logged out, when the number is Unavailable, or when a SIP
            // address is restricted, voicemail or has no user part; these returns end the lookup
            // without reaching checkIfLastEntry.
            if (!dataRepository.isCrmLoggedIn()) return;

            if ((searchedNumber.equalsIgnoreCase("Unavailable"))) {
                return;
            }

            if (searchedNumber.contains("sip:")) {
                if ((searchedNumber.contains("sip:Restricted")) || searchedNumber.contains("sip:voicemail")) {
                    return;
                } else {
                    // For a SIP address the part between the first : and the following @ is
                    // cleaned and becomes both numbers, e.g. sip:5551234567@host yields the
                    // cleaned form of 5551234567.
                    searchedNumber = replaceUnwantedCharacters(StringUtils.substringBetween(searchedNumber, ":", "@"));
                    if (searchedNumber == null || searchedNumber.isEmpty()) {
                        return;
                    }
                    replacedNumber = searchedNumber;
                }
            }
            // Final copies are needed because the anonymous callback below reads them after this
            // method returns.
            final String finalNumber = searchedNumber;
            final String finalReplacedNumber = replacedNumber;
            AppLogger.d(TAG, "crmContactLookupRequest: modifiedSearchNumber: " + finalNumber);

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {

                // The first, full-number search uses the number as is; a retry with a shorter
                // suffix puts a leading * before it. With contacts and leads both included the
                // string reads FIND {n} IN Phone FIELDS RETURNING Contact(...) , Lead(...) ,
                // Account (Id, Name, Phone); leads alone give only the Lead clause, contacts alone
                // give Contact then Account.
                String searchString = "FIND {" + ((finalNumber.equals(finalReplacedNumber)) ? finalNumber : "*" + finalNumber) + "} IN Phone FIELDS RETURNING ";
                // prevComma records that a clause is already present so the next one is joined
                // with a comma.
                boolean prevComma = false;
                if (dataRepository.isIncludeContacts()) {
                    searchString = searchString + "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
                    prevComma = true;
                }

                if (dataRepository.isIncludeLeads()) {
                    if (prevComma) {
                        searchString = searchString + " , ";
                    }
                    searchString = searchString + "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";
                    prevComma = true;
                }

                // The Account clause depends on the contacts flag, not a separate one.
                if (dataRepository.isIncludeContacts()) {
                    if (prevComma) {
                        searchString = searchString + " , ";
                    }
                    searchString = searchString + "Account (Id, Name, Phone)";
                }

                // Builds a SOAP envelope whose header carries the stored CRM session id and whose
                // body holds one search element containing searchString. A serializer error is
                // only logged and the request still sends whatever the writer holds.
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

            String crmUrl = dataRepository.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER CRM Contact Lookup Request: " + crmUrl);

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("url", crmUrl);
            HashMap<String, String> apiParamsMap = new HashMap<>();

            // SOAPAction is sent as an empty quoted string; the content type is set as a header as
            // well as on the body.
            apiParamsMap.put("Content-type", "text/xml; charset=utf-8");
            apiParamsMap.put("SOAPAction", "\"\"");

            MediaType MEDIA_TYPE = MediaType.parse("text/xml; charset=utf-8");
            RequestBody body = RequestBody.create(MEDIA_TYPE, writer.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(urlParams)
                    .setHeaderMap(apiParamsMap)
                    .build();
            dataRepository.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMSearchModel crmSearchModel) {
                    view.hideLoadingIndicator();
                    // Found records go to manageCrmSearchData. With none, the search retries on a
                    // shorter suffix: a number longer than 8 characters retries with
                    // getLastDigits(n, 8), one of exactly 8 with getLastDigits(n, 7), and anything
                    // shorter ends with the completion check. E.g. if getLastDigits yields that
                    // many characters, a 10-digit number is tried in full, then at 8, then at 7.
                    if (crmSearchModel.getResult().getSearchRecordss() != null && crmSearchModel.getResult().getSearchRecordss().size() > 0) {
                        AppLogger.d(TAG, "CRM look up response size: " + crmSearchModel.getResult().getSearchRecordss().size());

                        manageCrmSearchData(crmSearchModel.getResult().getSearchRecordss(), finalReplacedNumber, finalNumber, callId);
                    } else {
                        if (finalNumber.length() > 8) {
                            crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalNumber, 8), callId);
                        } else {
                            if (finalNumber.length() > 7) {
                                crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalNumber, 7), callId);
                            } else {
                                checkIfLastEntry(callId, lastEntryId);
                            }
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    // A transport error ends this entry's lookup with the completion check only;
                    // nothing is shown to the user.
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM Contact Lookup Request onError.");
                    checkIfLastEntry(callId, lastEntryId);
                }

                // CRM faults also run the completion check; an expired-password fault code opens
                // its own alert, and any other fault shows its fault string.
                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM Contact Lookup Request onErrorCrm: " + error.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
                    checkIfLastEntry(callId, lastEntryId);
                    if (error.getFaultcode().equals("sf:INVALID_OPERATION_WITH_EXPIRED_PASSWORD")) {
                        view.showCrmPasswordExpiryAlert(error);
                    } else {
                        view.showError(error.getFaultstring());
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmContactLookupRequest:" + e);
        }
    }

    @Override
    public void manageCrmSearchData(List<searchRecords> searchRecordsList, String replacedNumber, String searchedNumber, String callId) {
        try {
            if (searchRecordsList.size() == 1) {
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordsList.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordsList.get(0).getCrmId());
                // The name falls back to first and last name joined by a space; the search asks
                // Account for Name but Contact and Lead only for FirstName and LastName.
                if (searchRecordsList.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordsList.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                }
                // The cache row keeps the full cleaned number whatever suffix matched, so later
                // cache lookups by its tail can find it.
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordsList.get(0).getType());
                if (searchRecordsList.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookup);
                updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);
                AppLogger.d(TAG, "toCrmDb searchRecordss.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

            } else {
                int searchedNumberLength = searchedNumber.length();
                if (searchedNumberLength == replacedNumber.length()) {
                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(searchRecordsList.get(0).getCrmId());
                    crmContactLookup.setCrmId(searchRecordsList.get(0).getCrmId());
                    if (searchRecordsList.get(0).getName() != null) {
                        crmContactLookup.setName(searchRecordsList.get(0).getName());
                    } else {
                        crmContactLookup.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(searchRecordsList.get(0).getType());
                    if (searchRecordsList.get(0).getAccountId() != null) {
                        crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
                    }
                    insertAllCrmContactsToDb(crmContactLookup);
                    updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);
                    AppLogger.d(TAG, "toCrmDb searchedNumberLength == replacedNumberLength: " + crmContactLookup.getName() + " " + replacedNumber);

                } else {
                    if (searchedNumberLength == 8) {
                        findMatch(searchRecordsList, replacedNumber, 9, 11, callId);
                    } else {
                        if (searchedNumberLength == 7) {
                            findMatch(searchRecordsList, replacedNumber, 8, 10, callId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageCrmSearchData: " + e);
        }
    }

    /**
     * Saves one CRM record to the local cache that insertAllCallLogsToDb consults before
     * searching; a failure is only logged and nothing follows.
     */
    private void insertAllCrmContactsToDb(final CrmContactLookup crmContactLookup) {
        AppLogger.d(TAG, "In insertAllCrmContactsToDb");
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> insertAllCrmContacts = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dataRepository.insertAllCrmContacts(crmContactLookup);
                    } catch (Exception ex) {
                        AppLogger.d(TAG, "Exception while inserting crm contacts to db: " + ex);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            };
            insertAllCrmContacts.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllCrmContactsToDb: " + e);
        }
    }

    /**
     * Narrows several CRM records by checking whether their Phone or MobilePhone ends with
     * getLastDigits(replacedNumber, i). No match falls back to the first record of the full list,
     * one match is used, and several matches retry with i + 1 while i is at most max. E.g. i = 9
     * and max = 11 can test 9, 10, 11 and 12, then take the first of the records still matching.
     */
    private void findMatch(List<searchRecords> searchRecordsList, String replacedNumber, int i, int max, String callId) {
        try {
            List<searchRecords> tempSearchRecordList = new ArrayList<>();
            for (searchRecords s : searchRecordsList) {
                if ((s.getMobilePhone() != null && s.getMobilePhone().endsWith(getLastDigits(replacedNumber, i))) || (s.getPhone() != null && s.getPhone().endsWith(getLastDigits(replacedNumber, i)))) {
                    tempSearchRecordList.add(s);
                }
            }

            // A longer tail that matches nothing falls back to the first record of the full list,
            // not to the previous round's matches.
            if (tempSearchRecordList.size() == 0) {

                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordsList.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordsList.get(0).getCrmId());
                if (searchRecordsList.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordsList.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordsList.get(0).getType());
                if (searchRecordsList.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookup);
                updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);
                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 0: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (tempSearchRecordList.size() == 1) {
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                if (tempSearchRecordList.get(0).getName() != null) {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                } else {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                if (tempSearchRecordList.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookup);
                updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);
                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (tempSearchRecordList.size() > 1) {
                // Each round compares a longer tail of the number, so the set of matching records
                // can only shrink or stay the same.
                if (i <= max) {
                    findMatch(searchRecordsList, replacedNumber, i + 1, max, callId);
                } else {

                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                    crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                    if (searchRecordsList.get(0).getName() != null) {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                    } else {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                    if (searchRecordsList.get(0).getAccountId() != null) {
                        crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
                    }
                    insertAllCrmContactsToDb(crmContactLookup);
                    updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);
                    AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + " i > max tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in findMatch: " + e);
        }
    }

    /**
     * Runs deleteOldCallLogsFromDb when the finished call's id equals the given last entry id, so
     * pruning and the view's finish callback follow the handling of the last fetched call log.
     * Callers pass the lastEntryId field; a null callId throws and is only logged.
     */
    private void checkIfLastEntry(String callId, String lastEntryId) {

        try {
            if (callId.equals(lastEntryId)) {
                AppLogger.d(TAG, "LastEntryId reached. Fetching Db");
                deleteOldCallLogsFromDb();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkIfLastEntry: " + e);
        }
    }

    @Override
    public void onDestroy() {
    }
}
