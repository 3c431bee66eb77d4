/*
 * Drives a contact's message tab by pulling pending instant messages from the IM server, storing
 * them, re-reading one user's stored conversation and turning it into a date-grouped row list for
 * the adapter. Each fetched message is decoded and saved through insertAllImMessages, whose
 * completion asks the view to reload from the database. The server is then acknowledged with the
 * id of the last fetched entry. getMessagesFromDb feeds groupByDate, which replaces groupedList;
 * getItemCount, getItemViewType and onBindViewHolder all index that same list. Outgoing text is
 * length-checked and sent, and it is stored only after a 200 response.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message;

import android.os.AsyncTask;
import android.view.ViewGroup;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.getmessages.DateItem;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GeneralItem;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesData;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.getmessages.ViewItem;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeSet;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTabPresenter extends BasePresenterImpl implements MessageTabContract.Presenter {

    private final DataRepository dataRepository;
    private static String TAG = "MessageTabPresenter";
    /**
     * Replaced by the data of each successful fetch; its last element supplies the id sent back in
     * the acknowledgment.
     */
    private List<GetMessagesData> messagesList = new ArrayList<>();
    /**
     * Last list handed to groupByDate, either from the database load or from a direct caller.
     */
    private List<ImMessages> imMessages = new ArrayList<>();
    /**
     * Flat display list that mixes DateItem headers with GeneralItem rows in on-screen order, so
     * an adapter position indexes it directly.
     */
    private List<ViewItem> groupedList = new ArrayList<>();

    /**
     * One decoder instance is reused for every fetched payload.
     */
    private ClientKempCodec kempCodec = new ClientKempCodec();

    private final MessageTabContract.View view;

    public MessageTabPresenter(DataRepository dataRepository, MessageTabContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }


    @Override
    public void onBindViewHolder(MessageTabViewHolder holder, int position) {
        // The holder's view type selects the cast below, so groupedList must be unchanged since
        // the adapter created this holder or the cast fails.
        switch (holder.getItemViewType()) {
            case ViewItem.TYPE_DATE:
                DateItem dateItem = (DateItem) groupedList.get(position);
                try {
                    // The header string was produced by sdfServerDate in groupByDate, so parsing
                    // it back with the same formatter round-trips. On a parse failure the header
                    // text is left as it was.
                    Date parsed = AppConstants.sdfServerDate.parse(dateItem.getDate());
                    holder.dateTv.setText(AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(parsed)));
                } catch (ParseException e) {
                    AppLogger.d(TAG, "Exception in datetime conversion: " + e);
                }

                break;

            case ViewItem.TYPE_GENERAL:
                ImMessages user = ((GeneralItem) groupedList.get(position)).getImMessages();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // 0 marks a received message (set when fetching) and 1 a sent one (set after
                // sending). Received bubbles get 15 px left and 150 px right margin, and sent
                // bubbles get the mirror image.
                if (user.getSendOrReceive() == 0) {
                    holder.itemView.setBackgroundResource(R.drawable.theirs);
                    params.setMargins(15, 10, 150, 10);
                    // Needed so the changed margins on the existing layout params take effect.
                    holder.itemView.requestLayout();
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.mine);
                    params.setMargins(150, 10, 15, 10);
                    holder.itemView.requestLayout();
                }
                holder.messageTv.setText(user.getMessage());

                // With no time, timeTv keeps whatever text it already had.
                if (user.getTime() != null) {
                    Date time = user.getTime();
                    // The day label chosen by the view from whichDay's result goes in front of the
                    // clock time.
                    String timeSt = view.getDayString(whichDay(time)) + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(time));
                    holder.timeTv.setText(timeSt);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return groupedList.size();
    }

    @Override
    public void clearSelectedUserNotificationsFromDb(final String userId) {
        AppLogger.d(TAG, "clearSelectedUserNotificationsFromDb: " + userId);
        // The read flag is updated off the main thread, and nothing happens when it finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                dataRepository.setSelectedUserImMessagesAsReadInDb(userId);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }.execute();
    }

    @Override
    public void getMessagesRequest() {

        // Hidden again in both onSuccess and onError.
        view.showLoadingIndicator();

        String IMURL = UnityApplication.getImUrl();


        JSONObject jsonObj = new JSONObject();

        try {
            // The same JSON text is sent as the body and, DES-encrypted, as the bearer token.
            jsonObj.put("request", "GETMESSAGES");
            jsonObj.put("loginid", getUserId());
            jsonObj.put("group", dataRepository.getGroupOrEnterpriseName());
            jsonObj.put("secretkey", dataRepository.getFcmToken());
            jsonObj.put("timestamp", getTimeMillis());

        } catch (JSONException e) {
            AppLogger.d(TAG, "Exception in Get messages Request input: " + e);
        }
        AppLogger.d(TAG, "CLIENT --> SERVER Get messages Request: " + IMURL);

        HashMap<String, String> paramsMap = new HashMap<>();
        // The target URL travels to the repository inside the params map under the key "url".
        paramsMap.put("url", IMURL);

        HashMap<String, String> headerMap = new HashMap<>();
        String desEncryptResult = new DESCodec().desEncrypt(jsonObj.toString());
        headerMap.put("authorization","Bearer " + desEncryptResult);



        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());

        RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                .setParamsMap(paramsMap)
                .setHeaderMap(headerMap).setRequestBody(requestBody).build();

        dataRepository.getMessagesRequest(requestPattern, new ResponseCallback<GetMessagesModel>(view){
                    @Override
                    public void onSuccess(RequestInfo requestInfo, GetMessagesModel model) {

                        view.hideLoadingIndicator();
                        // A null data field skips storing, acknowledging and onDbInsertFinished.
                        if (model.getData() != null){
                            messagesList = model.getData();
                            if (messagesList.size() > 0) {
                                for (GetMessagesData data : messagesList) {
                                    // Each entry is handled on its own: a non-text message is
                                    // logged and skipped, and an exception is logged before the
                                    // loop moves on.
                                    Message message = kempCodec.decode(data.getMessage());
                                    try {
                                        if(message instanceof TextMessage || message instanceof TextMessage2 ){
                                            TextMessage2 newMessage = (TextMessage2)message;
                                            String sender = newMessage.getSender().toString();
                                            String receivedMessage = newMessage.getText().toString();

                                            AppLogger.d(TAG, "sender: " + sender + " message: " + receivedMessage);
                                            final String notificationId = getImMessageNotificationIdFromUserId(sender);
                                            String senderName = "";
                                            // If the directory lookup throws, the message is still
                                            // stored with an empty name.
                                            try {
                                                senderName = dataRepository.getDirectoryNameInDbFromUserId(sender);
                                            } catch (Exception e) {

                                            }


                                            ImMessages messages = new ImMessages();
                                            messages.setId(data.getId());
                                            messages.setUserId(sender);
                                            messages.setMessage(receivedMessage);
                                            // The stored time is the device clock at fetch time,
                                            // so groupByDate files the message under the day it
                                            // was fetched.
                                            messages.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
                                            messages.setSendOrReceive(0);
                                            messages.setUniqueid(notificationId);
                                            messages.setNotify(0);
                                            messages.setName(senderName);
                                            // Each message starts its own insert task, so three
                                            // fetched messages lead to three reloads and three
                                            // broadcasts.
                                            insertAllImMessages(messages);

                                        }else{
                                            AppLogger.d(TAG, "Parsing error");
                                        }
                                    } catch (Exception ex) {
                                        AppLogger.d(TAG, "Error in parsing message: " + ex);

                                    }
                                }

                                // Only the last entry's id is acknowledged, and this happens even
                                // if some entries failed to decode. For example, ids 41, 42 and 43
                                // send 43.
                                receivedMessageRequest(messagesList.get(messagesList.size()-1).getId());

                            }

                            // Runs right after the inserts are queued, while they may still be in
                            // progress in the background.
                            view.onDbInsertFinished();
                        }
                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError error) {

                        view.hideLoadingIndicator();
                        view.onDbInsertFinished();
                        AppLogger.d(TAG, "Get messages onError:" + requestInfo.getResponseCode());

                        // Only a 500 response shows the retry error and triggers the IM logout;
                        // other codes are only logged.
                        if(requestInfo.getResponseCode()==500){
                            view.showError(R.string.retry_request);
                            view.imLogoutInteraction();
                        }

                    }
                }

        );

    }

    /**
     * Builds the same signed envelope as the fetch, with request GETMESSAGESRECEIVED and the
     * acknowledged id. The result is only logged, and there is no retry.
     */
    private void receivedMessageRequest(int messageId){

        String IMURL = UnityApplication.getImUrl();

        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("request", "GETMESSAGESRECEIVED");
            jsonObj.put("loginid", getUserId());
            jsonObj.put("group", dataRepository.getGroupOrEnterpriseName());
            jsonObj.put("secretkey", dataRepository.getFcmToken());
            jsonObj.put("timestamp", Calendar.getInstance().getTimeInMillis());
            jsonObj.put("id", messageId);

        } catch (JSONException e) {
            AppLogger.d(TAG, "Exception in Received message" +
                    " Request input: " + e);
        }
        AppLogger.d(TAG, "CLIENT --> SERVER Received message" +
                " Request: " + IMURL);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("url", IMURL);

        HashMap<String, String> headerMap = new HashMap<>();
        String desEncryptResult = new DESCodec().desEncrypt(jsonObj.toString());
        headerMap.put("authorization","Bearer " + desEncryptResult);



        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());

        RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                .setParamsMap(paramsMap)
                .setHeaderMap(headerMap).setRequestBody(requestBody).build();

        // This callback is built without the view, so its outcome is only logged.
        dataRepository.receivedMessageRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, SuccessModel model) {

                        AppLogger.d(TAG, "Received message Request: " + model.getResponsecode());


                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError error) {

                        AppLogger.d(TAG, "Received message Request onError" +
                                " response code:" + requestInfo.getResponseCode());

                    }
                }

        );

    }

    @Override
    public void getMessagesFromDb(final String userId) {
        try {
            // The query runs in the background, and onPostExecute sets imMessages, clears
            // notifications and regroups on the main thread. The catch covers only creating and
            // starting the task.
            new AsyncTask<Void, Void, List<ImMessages>>() {
                @Override
                protected List<ImMessages> doInBackground(Void... voids) {
                    return dataRepository.getImMessagesForUser(userId);
                }

                @Override
                protected void onPostExecute(List<ImMessages> imMessagesList) {
                    super.onPostExecute(imMessagesList);

                    AppLogger.d(TAG, "imMessagesListSize: " + imMessagesList.size());
                    imMessages = imMessagesList;
                    view.clearNotifications();
                    groupByDate(imMessages);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getMessagesFromDb: " + e);
        }
    }

    @Override
    public void groupByDate(List<ImMessages> imMessagesList) {
        // Bucket keys are the sdfServerDate text of each message time, so messages on the same
        // formatted day share a bucket.
        imMessages = imMessagesList;
        HashMap<String, List<ImMessages>> groupedHashMap = new HashMap<>();
        for (ImMessages message : imMessages) {
            String hashMapKey = AppConstants.sdfServerDate.format(message.getTime());
            if (groupedHashMap.containsKey(hashMapKey)) {
                // The key is already in the HashMap; add the message to its list.
                List<ImMessages> list = groupedHashMap.get(hashMapKey);
                list.add(message);
            } else {
                // The key is not there in the HashMap; create a new key-value pair
                List<ImMessages> list = new ArrayList<>();
                list.add(message);
                groupedHashMap.put(hashMapKey, list);
            }
        }

        // flatten the map to list of objects
        List<ViewItem> dateItems = new ArrayList<>();
        // TreeSet orders the day keys by string comparison, which fixes the header order. For
        // example, two messages on one day and one on the next give five rows: header, message,
        // message, header, message.
        TreeSet<String> treeSet = new TreeSet<>(groupedHashMap.keySet());
        for (String date : treeSet) {
            // add the date section
            DateItem dateItem = new DateItem();
            dateItem.setDate(date);
            dateItems.add(dateItem);


            List<ImMessages> messageList = groupedHashMap.get(date);
            // Each bucket is sorted in place with MessageSorter(true) before its rows are appended
            // under the header.
            messageList.sort(new MessageSorter(true));

            for (ImMessages message : messageList) {
                // add the message items of this date
                GeneralItem generalItem = new GeneralItem();
                generalItem.setImMessages(message);
                dateItems.add(generalItem);
            }
        }
        groupedList = dateItems;
        // An empty result switches the view to its no-data state, and the adapter is always
        // notified afterwards.
        if(groupedList.size()==0){
            view.setNodata(true);
        }else{
            view.setNodata(false);
        }
        view.notifyAdapter();
    }

    @Override
    public int getItemViewType(int position) {
        // The type tells date headers from message rows, which both holder creation and
        // onBindViewHolder depend on.
        return groupedList.get(position).getType();
    }


    /**
     * An empty message is only logged, more than 700 characters shows an error, and anything from
     * 1 to 700 characters is sent. For example, 700 characters are sent and 701 are rejected.
     */
    @Override
    public void validateInputs(String msgTxt, String userId) {
        //validate
        if (msgTxt.isEmpty()) {
            AppLogger.d(TAG, "Sending empty message");

        } else if (msgTxt.length() > 700) {
            view.showError(R.string.Contact_Message_length_High);
        } else {
            sendImMessageRequest(msgTxt, userId);
        }

    }

    @Override
    public void onDestroy() {

    }

    private void sendImMessageRequest(final String msgTxt, final String to) {

        try {

            view.showLoadingIndicator();

            String IMURL = UnityApplication.getImUrl();


            // The message text is DES-encrypted on its own here, and then the whole JSON is
            // encrypted again for the header.
            String messageAfterEncrypt = new DESCodec().desEncrypt(msgTxt);
            // This single instant is reused as the request timestamp, the stored row id and the
            // stored time.
            Calendar timeSent = Calendar.getInstance(TimeZone.getDefault());


            // Derived from the sender's own user id, and used both as the request messageid and as
            // the stored uniqueid.
            final String notificationId = getImMessageNotificationIdFromUserId(getUserId());

            JSONObject jsonObj = new JSONObject();


            try {

                jsonObj.put("request", "MESSAGE2");
                jsonObj.put("loginid", getUserId());
                // The recipients array always holds just the one target user.
                jsonObj.put("extensions", new JSONArray().put(to));
                jsonObj.put("messageid", notificationId);
                jsonObj.put("group", dataRepository.getGroupOrEnterpriseName());
                jsonObj.put("secretkey", dataRepository.getFcmToken());
                jsonObj.put("timestamp", timeSent.getTimeInMillis());
                jsonObj.put("message", messageAfterEncrypt);


            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Send IM messages" +
                        " Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Send IM messages" +
                    " Request: " + IMURL);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", IMURL);

            HashMap<String, String> headerMap = new HashMap<>();
            String desEncryptResult = new DESCodec().desEncrypt(jsonObj.toString());
            headerMap.put("authorization","Bearer " + desEncryptResult);



            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap).setRequestBody(requestBody).build();

            dataRepository.sendImMessageRequest(requestPattern, new ResponseCallback<Object>(view) {
                        @Override
                        public void onSuccess(RequestInfo requestInfo, Object model) {

                            view.hideLoadingIndicator();
                            AppLogger.d(TAG, "Send IM messages onSuccess: " + requestInfo.getResponseCode());

                            // A success callback with any other code only hides the indicator and
                            // logs, so the input text stays in place.
                            if (requestInfo.getResponseCode() == 200) {


                                view.clearText();
                                ImMessages messages = new ImMessages();
                                // Sent rows take the send time in milliseconds as their id, while
                                // fetched rows take the server id.
                                messages.setId(timeSent.getTimeInMillis());
                                messages.setUserId(to);
                                messages.setMessage(msgTxt);
                                messages.setTime(timeSent.getTime());
                                messages.setSendOrReceive(1);
                                messages.setUniqueid(notificationId);
                                // Sent rows are stored with notify 1 and received rows with notify
                                // 0.
                                messages.setNotify(1);
                                messages.setName(dataRepository.getFirstName() + " "
                                        + dataRepository.getLastName());
                                insertAllImMessages(messages);

                            }

                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {

                            view.hideLoadingIndicator();
                            AppLogger.d(TAG, "Send IM messages onError: " + requestInfo.getResponseCode());

                            // Handles a 500 the same way as the fetch does.
                            if(requestInfo.getResponseCode()==500){
                                view.showError(R.string.retry_request);
                                view.imLogoutInteraction();
                            }
                        }
                    }

            );
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendImMessageRequest: " + e);
        }
    }

    /**
     * Inserts one row in the background, then on the main thread asks the view to reload from the
     * database and broadcasts "IMMESSAGE".
     */
    private void insertAllImMessages(final ImMessages imMessages) {

        new AsyncTask<Void, Void, Void>() {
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
        }.execute();
    }

}
