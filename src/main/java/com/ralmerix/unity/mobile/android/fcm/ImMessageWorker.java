/*
 * Background WorkManager job that pulls pending instant messages from the IM server, decodes and
 * stores them in the local database, then shows a summary notification and acknowledges the last
 * message fetched. doWork first fills the preference and API singletons, because both request
 * builders read preferenceManager. getMessagesRequest sends a GETMESSAGES JSON body and puts the
 * DES-encrypted form of the same JSON in a Bearer authorization header. Its success callback
 * stores each decoded text message and broadcasts "immessage_broadcast", then calls
 * getUnreadImMessagesFromDb and receivedMessageRequest with the id of the list's last entry. The
 * unread-count step runs on an AsyncTask and posts one notification under tag "imMessageTag" with
 * id 0, unless getActiveNotification reports a matching id-0 notification.
 */
package com.ralmerix.unity.mobile.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesData;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Worker run by WorkManager; all its network and database work starts from doWork, and the fields
 * below are shared across the callbacks it triggers.
 */
public class ImMessageWorker extends Worker {

    private String TAG = "ImMessageWorker";
    private final Context context;
    private PreferenceManager preferenceManager;
    private ApiManger apiManger;
    /**
     * Output flag, set to true inside the GETMESSAGES success callback once the response carries a
     * non-null data list, even an empty one.
     */
    private boolean isSuccess = false;
    /**
     * One codec instance decodes every message payload in the response loop.
     */
    private ClientKempCodec kempCodec = new ClientKempCodec();


    /**
     * Keeps the context so the AsyncTask, broadcast and notification code can reach system
     * services and string resources.
     */
    public ImMessageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Always returns Result.success; whether messages were saved is reported only through the
     * IFIMMESSAGE_SAVED boolean in the output data.
     */
    @NonNull
    @Override
    public Result doWork() {
        // These must be assigned before getMessagesRequest runs, since it and
        // receivedMessageRequest both read preferenceManager.
        preferenceManager= PreferenceManager.getInstance();
        apiManger= ApiManger.getInstance();
        getMessagesRequest();
        Data outputData = new Data.Builder()
                .putBoolean("IFIMMESSAGE_SAVED",isSuccess)
                .build();
        return Result.success(outputData);
    }

    /**
     * Builds and sends the GETMESSAGES call, then processes the returned list in the callback; any
     * exception while building or sending is logged and swallowed.
     */
    private void getMessagesRequest(){
        try {
            String urlString=UnityApplication.getImUrl();
            JSONObject jsonObject=new JSONObject();
            // A failing put is only logged, so the request still goes out with whatever keys were
            // added before the exception.
            try {
                jsonObject.put("request","GETMESSAGES");
                jsonObject.put("loginid",preferenceManager.getUserId());
                jsonObject.put("group",preferenceManager.getGroupOrEnterpriseName());
                jsonObject.put("secretkey",preferenceManager.getFcmToken());
                jsonObject.put("timestamp",Calendar.getInstance().getTimeInMillis());
            }catch (Exception ex){
                AppLogger.d(TAG,"Get messages Request input Exception: "+ex);
            }

            AppLogger.d(TAG,"CLIENT --> SERVER Get messages Request: "+urlString);
            HashMap<String , String > paramsMap = new HashMap<>();
            paramsMap.put("url",urlString);
            HashMap<String,String> headerMap=new HashMap<>();
            // The header value is "Bearer " followed by the DES-encrypted JSON text, while the
            // body below carries the same JSON unencrypted.
            String decrypted = "Bearer " + new DESCodec().desEncrypt(jsonObject.toString());
            headerMap.put("authorization",decrypted);
            RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            RequestPattern requestPattern=new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();
            ApiManger.getInstance().getMessagesRequest(requestPattern, new ResponseCallback<GetMessagesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetMessagesModel getMessagesModel) {
                    // A null data list leaves isSuccess false; an empty list skips storing,
                    // notifying and acknowledging but still sets isSuccess.
                    if(getMessagesModel.getData()!=null){
                        List<GetMessagesData> getMessagesDataList = getMessagesModel.getData();
                        if(!getMessagesDataList.isEmpty()){
                            GetMessagesData getMessagesData;
                            for(int i = 0; i<getMessagesDataList.size(); i++){
                                getMessagesData = getMessagesDataList.get(i);
                                AppLogger.d(TAG,"messageId: "+getMessagesData.getId());

                                // Each raw message string goes through the shared codec; only text
                                // message types are handled below.
                                Message message = kempCodec.decode(getMessagesData.getMessage());
                                AppLogger.d(TAG,"getMessagesData: "+getMessagesData.getMessage());
                                Message msg;
                                String message2 = null, sender = null;
                                try {
                                    // Sender and text are read as strings; any other decoded type
                                    // is logged and skipped with continue, so it is not stored or
                                    // broadcast.
                                    if (message instanceof TextMessage) {
                                        msg = (TextMessage2) message;
                                        sender = ((TextMessage2) msg).getSender().toString();
                                        message2 = ((TextMessage2) msg).getText().toString();
                                        AppLogger.d(TAG, "sender: " + sender + " message: " + message2);
                                    } else if (message instanceof TextMessage2) {
                                        msg = (TextMessage2) message;
                                        sender = ((TextMessage2) msg).getSender().toString();
                                        message2 = ((TextMessage2) msg).getText().toString();
                                        AppLogger.d(TAG, "sender: " + sender + " message: " + message2);
                                    } else {
                                        AppLogger.d(TAG,"Parsing error");
                                        continue;
                                    }

                                    // The notification id for this sender comes from the
                                    // application object and is stored as the row's unique id.
                                    String notifyId = UnityApplication.getContext().getImMessageNotificationIdFromUserId(sender);
                                    String directoryName = "";
                                    // The directory lookup is isolated so a failure there still
                                    // lets the message be saved, with an empty name.
                                    try {
                                        DbManager dbManager = DbManager.getInstance(getApplicationContext());
                                        directoryName = dbManager.getDirectoryNameInDbFromUserId(sender);
                                    } catch (Exception e) {
                                        // name stays empty if the lookup fails
                                    }

                                    // The row is marked as received (sendOrReceive 0) with notify
                                    // 0, and its time is the moment of processing, not a time from
                                    // the server.
                                    ImMessages tempModel = new ImMessages();
                                    tempModel.setId(getMessagesData.getId());
                                    tempModel.setUserId(sender);
                                    tempModel.setMessage(message2);
                                    tempModel.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
                                    tempModel.setSendOrReceive(0);
                                    tempModel.setUniqueid(notifyId);
                                    tempModel.setNotify(0);
                                    tempModel.setName(directoryName);
                                    // One insert and one broadcast happen per stored message, so
                                    // three text messages in a response produce three broadcasts.
                                    DbManager.getInstance(getApplicationContext()).insertAllImMessages(tempModel);

                                    // notify listeners of the new message
                                    sendBroadCast("IMMESSAGE");
                                } catch (Exception e) {
                                    // An exception on one item is logged and the loop moves on to
                                    // the next item.
                                    AppLogger.d(TAG,"Error in parsing message: "+e);
                                }
                            }
                            // After all items are handled, the unread count is refreshed for the
                            // notification, and the server is told the id of the list's last
                            // entry, taken by position rather than by comparing ids.
                            getUnreadImMessagesFromDb();
                            receivedMessageRequest(getMessagesDataList.get(getMessagesDataList.size()-1).getId());
                        }
                        isSuccess=true;

                    }


                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    // Errors are only logged; nothing is stored, notified or acknowledged, and
                    // isSuccess stays false.
                    AppLogger.d(TAG,"Get messages Request onError response code:"+requestInfo.getResponseCode());

                }
            });
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in getMessagesRequest:"+ex);
        }
    }

    /**
     * Counts unread IM rows off the main thread, then in onPostExecute builds the notification
     * text from that count and the application's missed-call count.
     */
    private void getUnreadImMessagesFromDb(){
        try {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    DbManager dbManager = DbManager.getInstance(context);
                    return dbManager.countUnreadImMessagesFromDb();
                }

                @Override
                protected void onPostExecute(Integer count) {
                    super.onPostExecute(count);
                    // The branch below chooses the text: with 2 missed calls and 3 unread it reads
                    // "2 <missed_call> <and> 3 <messages_received>", with 0 missed calls and 3
                    // unread only the messages part, and with both 0 no notification is posted.
                    AppLogger.d(TAG,"Unread immessage count: "+count);
                    // show notification
                    if (!getActiveNotification(0)) {
                        AppLogger.d(TAG,"Showing IM && Missed call notification");

                        // show notification
                        if (UnityApplication.getContext().getMissedCallCount() > 0 && count > 0) {
                            sendNotification(UnityApplication.getContext().getMissedCallCount() + " " + context.getString(R.string.missed_call) + " " + context.getString(R.string.and) + " " + count + " " + context.getString(R.string.messages_received), "imMessage");
                        } else if (UnityApplication.getContext().getMissedCallCount() > 0) {
                            sendNotification(UnityApplication.getContext().getMissedCallCount() + " " + context.getString(R.string.missed_call), "imMessage");
                        } else if (count > 0) {
                            sendNotification(count + " " + context.getString(R.string.messages_received), "imMessage");
                        }
                    }else{
                        // No notification is posted when getActiveNotification returns true for id
                        // 0.
                        AppLogger.d(TAG,"Not showing IM notification");

                    }

                }
            }.execute();
        }catch (Exception ex){
            // Only an exception thrown while creating or starting the task lands here; exceptions
            // inside doInBackground or onPostExecute are not caught by this block.
            AppLogger.d(TAG,"Exception in getUnreadImMessagesFromDb:"+ex);
        }

    }

    /**
     * Returns true only when an active notification has the given id and a tag that is null or
     * "callControlNotificationTag"; returns false on any exception.
     */
    private boolean getActiveNotification(int notifyId) {
        try{
            int cCNT = 0;//callControlNotificationTag
            boolean isCCN = false;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
                // cCNT is set fresh for each notification: 0 for a non-null tag other than the
                // call-control tag, otherwise 1.
                if(notification.getTag()!=null && !notification.getTag().equals("callControlNotificationTag")) {
                    cCNT = 0;
                }else
                    cCNT = 1;


                // Example: an id-0 notification tagged "imMessageTag" only logs and the loop keeps
                // looking, while an id-0 notification with a null tag ends the loop and returns
                // true.
                if(notification.getId() == notifyId && cCNT == 1){
                    isCCN = true;
                    break;
                }else if(notification.getId() == notifyId && notification.getTag()!=null && notification.getTag().equals("imMessageTag")) {
                    AppLogger.d(TAG,"Replacing IM message notification");
                }
            }
            return isCCN;
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in getActiveNotification:"+ex);
        }

        return false;
    }

    /**
     * Sends GETMESSAGESRECEIVED with the given id, built and signed like the GETMESSAGES request;
     * its result is only logged.
     */
    private void receivedMessageRequest(int messageId){
        try {
            String urlString=UnityApplication.getImUrl();
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("request","GETMESSAGESRECEIVED");
                jsonObject.put("loginid",preferenceManager.getUserId());
                jsonObject.put("group",preferenceManager.getGroupOrEnterpriseName());
                jsonObject.put("secretkey",preferenceManager.getFcmToken());
                jsonObject.put("timestamp",Calendar.getInstance().getTimeInMillis());
                // This id is the only field this request adds beyond the GETMESSAGES fields.
                jsonObject.put("id",messageId);
            }catch (Exception ex){
                AppLogger.d(TAG,"Received message Request input Exception: "+ex);
            }

            AppLogger.d(TAG,"CLIENT --> SERVER Received message Request: "+urlString);
            HashMap<String , String > paramsMap = new HashMap<>();
            paramsMap.put("url",urlString);
            HashMap<String,String> headerMap=new HashMap<>();
            String decrypted = "Bearer " + new DESCodec().desEncrypt(jsonObject.toString());
            headerMap.put("authorization",decrypted);
            RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            RequestPattern requestPattern=new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();
            ApiManger.getInstance().receivedMessageRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel successModel) {
                    AppLogger.d(TAG,"Received message Request: "+successModel.getResponsecode());

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG,"Received message Request onError response code:"+requestInfo.getResponseCode());

                }
            });
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in receivedMessageRequest:"+ex);
        }

    }

    /**
     * Subtracts a fixed constant from the input and integer-divides by 10000; for example, an
     * input of that constant plus 25000 returns 2.
     */
    private long getTimeinSecondsFromCsharpTicks(long l) {
        long time = l - 621355968000000000L;
        time/=10000L;  //in milliseconds
        return time;
    }

    // Send broadcast to listeners
    private void sendBroadCast(String typeVal){
        // The action "immessage_broadcast" carries the given type in the "type" extra; failures
        // are logged only.
        try {
            Intent intent = new Intent("immessage_broadcast").putExtra("type", typeVal);
            context.sendBroadcast(intent);
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in sendBroadCast:"+ex);
        }

    }

    /**
     * Posts a single notification that opens MainActivity with extras "from"=fcm and the given
     * event.
     */
    private void sendNotification(String messageBody, String event) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("from", "fcm");
            intent.putExtra("event", event);
            AppLogger.d(TAG,"im worker from: fcm event: "+event);

            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // clears any existing task when the notification is tapped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there; request code 0 with FLAG_UPDATE_CURRENT makes later calls update the
            // extras of the same PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelId = context.getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // In NotificationCompat, priority 1 is PRIORITY_HIGH, which sets importance on devices
            // before Oreo.
            int notImportance = 1;

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "UnityNotificationChannelId")
                            .setSmallIcon(R.drawable.ic_bwnotification)
                            .setColor(Color.parseColor("#00bcd4"))
                            .setPriority(notImportance)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);


            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Oreo the builder's channel id must match an existing channel; creating a
                // channel that already exists does not add a second one.
                NotificationChannel channel = new NotificationChannel("UnityNotificationChannelId",
                        "Unity Notification Channel",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // Tag "imMessageTag" with id 0 makes each call replace the earlier summary instead of
            // stacking new notifications.
            notificationManager.notify("imMessageTag", 0, notificationBuilder.build());
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in sendNotification:"+ex);
        }

    }
}
