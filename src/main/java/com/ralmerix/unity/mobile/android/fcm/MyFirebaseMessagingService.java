/*
 * Receives push messages and turns call-control events into stored call state, notifications and
 * UI launches. onMessageReceived dispatches on the data payload's messagetype. IM messages and
 * override notices go to one-shot WorkManager jobs. Keep-alives refresh the unread and missed-call
 * summary and start or stop the periodic keep-alive work. Call events are parsed from XML by
 * processBwMessage and routed to per-event handlers, which share one JSON list of CallData kept in
 * PreferenceManager, read by getCallDetailsList and written by saveCallDataList; most handler
 * paths end in startCallControlActivity, which shows or hides the call-control UI by whether that
 * list is empty. When a remote party has no usable name, handlers try the local contacts, then
 * cached CRM contacts, then an asynchronous CRM SOAP search whose result is cached and written
 * back into the stored call and its notification.
 */
package com.ralmerix.unity.mobile.android.fcm;

import android.app.Notification;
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
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.util.Xml;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.callsubscriptionevents.CallSubscriptionEventsModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.commonevents.Call;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.commonevents.CommonEventsModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents.ConferenceEventsModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents.ConferenceParticipant;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.events.EventsModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.NetworkConnectivityService;
import com.ralmerix.unity.mobile.android.ui.main.NotificationUpdateWorker;
import com.ralmerix.unity.mobile.android.ui.main.callcontrol.CallControlActivity;
import com.ralmerix.unity.mobile.android.ui.main.callcontrol.CallControlService;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.TLUtils;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlSerializer;

/**
 * A Firebase messaging service. The platform calls onMessageReceived once per push. The fields
 * below live on the service instance, so oneTimeWorkRequest and isAnswered carry over between
 * messages only while the same instance is kept. The unchecked and rawtypes warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("unchecked,rawtypes")
public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    private String TAG=MyFirebaseMessagingService.class.getSimpleName();
    private PreferenceManager preferenceManager;
    /**
     * One Simple XML persister serves every event parse. processBwMessage reads the same message
     * string with it twice: first into a generic model to learn the event type, then into the
     * concrete model.
     */
    private Serializer serializer = new Persister();
    /**
     * Filled only on the BWMESSAGE path of onMessageReceived, before processBwMessage runs.
     * advanceCallSubscriptionRequest and crmContactLookupRequest call through this field without
     * fetching it themselves, so they depend on that order.
     */
    private ApiManger apiManger;
    /**
     * Set on the BWMESSAGE path and again in getUnreadImMessagesFromDb. The event handlers'
     * contact and CRM cache lookups and insertAllCrmContactsToDb read it directly.
     */
    private DbManager dbManager;
    private int notificationId=0;
    /**
     * Fetched in the constructor and used only by startNotificationUpdateWorker to enqueue its
     * one-off request.
     */
    private WorkManager notificationWorkerInstance;
    /**
     * The last notification-update request this instance enqueued. isNotifyWorkerAlreadyRunning
     * passes its id to the application to ask whether that work has finished; null means this
     * instance has not enqueued one yet.
     */
    private  OneTimeWorkRequest oneTimeWorkRequest;
    /**
     * Set by callAnsweredEvent just before it calls startCallControlActivity, so that one refresh
     * takes the background-service branch even while the app is in the foreground.
     * startCallControlActivity resets it to false when it takes that branch.
     */
    private boolean isAnswered=false;
    private static final  String CHANNEL_ID="callControlChannel";

    /**
     * Gets the WorkManager once per service instance, with the service itself as the context, and
     * keeps it for startNotificationUpdateWorker.
     */
    public MyFirebaseMessagingService(){
        notificationWorkerInstance= WorkManager.getInstance(this);
    }

    /**
     * Handles one push. Nothing happens unless the user is logged in and haveValidLicense passes.
     * After that, only the data payload's messagetype drives work; a notification payload is only
     * logged. An unknown type matches no case and is ignored. A missing messagetype makes
     * requireNonNull throw into the inner catch, which logs it, so the notification-payload check
     * still runs.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Refreshed on every message because haveValidLicense and every handler reached from
            // here read this field rather than calling getInstance themselves.
            preferenceManager = PreferenceManager.getInstance();
            if(preferenceManager.isLoggedIn() && haveValidLicense()) {
                AppLogger.d(TAG, "FCM onMessageReceived From: " + remoteMessage.getFrom());
                // Check if message contains a data payload.
                if (remoteMessage.getData().size() > 0) {
                    try {

                        AppLogger.d(TAG, "FCM Message data payload message type: " + (remoteMessage.getData().get("messagetype")) + "  message: " + remoteMessage.getData().get("message"));
                        switch (Objects.requireNonNull(remoteMessage.getData().get("messagetype"))) {
                            case "IMMESSAGE":
                                // IM handling runs in ImMessageWorker as a one-off WorkManager job
                                // instead of inside this callback. No constraints or input data
                                // are attached.
                                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ImMessageWorker.class)
                                        .build();
                                WorkManager.getInstance(this).beginWith(request).enqueue();
                                break;
                            case "BWMESSAGE":
                                // Both singletons are bound before processBwMessage because the
                                // call-event handlers it reaches, and the network requests they
                                // start, use these fields without fetching them again.
                                apiManger = ApiManger.getInstance();
                                dbManager = DbManager.getInstance(this);
                                processBwMessage((remoteMessage.getData().get("message")));
                                break;
                            case "KEEPALIVE":
                                AppLogger.d(TAG, "Calling getUnreadImMessagesFromDb from keep alive");
                                // A keep-alive also rebuilds the combined IM and missed-call
                                // summary notification from the database count and the
                                // application's missed-call counter.
                                getUnreadImMessagesFromDb();
                                // The outer check already requires login, so here isOverridden in
                                // effect decides the outcome. Not overridden re-arms the periodic
                                // keep-alive and starts the connectivity service; overridden
                                // cancels the keep-alive work and broadcasts a stop to the
                                // connectivity service.
                                if(preferenceManager.isLoggedIn() && !preferenceManager.isOverridden()){
                                    fcmKeepAliveWorker();
                                    startNetworkConnectivityWorker();
                                }else{
                                    stopKeepAliveWorker();
                                    stopNetworkConnectivityService();
                                }

                                break;
                            // A blacklist notice is accepted and leads to no action.
                            case "BLACKLISTED":
                                break;
                            case "OVERRIDDEN":
                                // An override notice is handed to FCMOverridenWorker as a one-off
                                // job with no constraints.
                                fcmOverriddenWorker();
                                break;
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Error retrieving FCM message type: " + e);
                    }
                }
                // Check if message contains a notification payload.
                if (remoteMessage.getNotification() != null) {
                    AppLogger.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                }
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in onMessageReceived: "+e);
        }
    }

    /**
     * Cancels every job tagged tag_keep_alive, the tag that fcmKeepAliveWorker puts on its
     * periodic request. Cancelling when nothing is scheduled does nothing.
     */
    private void stopKeepAliveWorker(){
        try{
            AppLogger.d(TAG,"Stopping keep alive worker");
            WorkManager.getInstance(this).cancelAllWorkByTag("tag_keep_alive");
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in stopKeepAliveWorker: "+e);
        }
    }

    /**
     * The connectivity service is not stopped directly. The stopNetworkConnectivity broadcast is
     * the only signal sent from here, and it is not targeted at a package or receiver.
     */
    private void stopNetworkConnectivityService(){
        try{
            AppLogger.d(TAG,"Stopping network connectivity service");
            sendBroadcast(new Intent("stopNetworkConnectivity"));
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in stopNetworkConnectivityService: "+e);
        }
    }

    /**
     * Starts NetworkConnectivityService through ContextCompat, which uses startForegroundService
     * on Android 8 and later and plain startService below that. If the platform refuses the start,
     * the exception is caught and logged and the keep-alive handling carries on.
     */
    private void startNetworkConnectivityWorker(){
        AppLogger.d(TAG,"Starting network connectivity service");
        try{
            ContextCompat.startForegroundService(this,new Intent(this, NetworkConnectivityService.class));
        }catch(Exception e){
           AppLogger.d(TAG,"Network connectivity service exception: "+e);
        }
    }

    /**
     * Enqueues one NotificationUpdateWorker that needs a connected network, unless the request
     * this instance enqueued last is still unfinished; in that case it only tells the application
     * to skip. The application tracks the request by id. The old record is cleared first, then the
     * new id is stored with the flag false, and isNotifyWorkerAlreadyRunning reads that record on
     * later calls.
     */
    private void startNotificationUpdateWorker(){
        try {
            if(!isNotifyWorkerAlreadyRunning()) {
                UnityApplication.getContext().clearOneTimeWork();
                AppLogger.d(TAG, "In startNotificationUpdateWorker");

                // The worker waits until the device has a connected network of any type, so it can
                // sit enqueued while the device is offline.
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                oneTimeWorkRequest= new OneTimeWorkRequest.Builder(NotificationUpdateWorker.class)
                        .setConstraints(constraints)
                        .addTag("notifyWorkerTag").build();
                notificationWorkerInstance.enqueue(oneTimeWorkRequest);
                AppLogger.d(TAG, "oneTimeWorkRequestId: " + oneTimeWorkRequest.getId());
                // The id must be recorded after enqueue so that isNotifyWorkerAlreadyRunning has
                // something to query on the next call.
                UnityApplication.getContext().setOneTimeWork(oneTimeWorkRequest.getId().toString(), false);
            }else{
                // Nothing new is enqueued on this path; the skip flag is the only effect.
                UnityApplication.getContext().setSkipOneTimeWork(true);
                AppLogger.d(TAG, "Not starting NotificationUpdateWorker ");
            }
        }catch(Exception e){
            AppLogger.d(TAG,"startUpdateService Exception: "+e);
        }
    }

    /**
     * Answers true only when this instance has enqueued a request and the application does not
     * report that id finished. With no request yet, or if the lookup throws, it answers false, so
     * the caller starts a new worker.
     */
    private boolean isNotifyWorkerAlreadyRunning(){
        boolean isStuck=false;
        try{
            if(oneTimeWorkRequest!=null){
                isStuck=!UnityApplication.getContext().isOneTimeWorkFinshed(oneTimeWorkRequest.getId().toString());
            }
        }catch(Exception e){
            isStuck=false;
            AppLogger.d(TAG,"Exception in isNotifyWorkerAlreadyRunning: "+e);
        }
        return isStuck;
    }

    /**
     * Schedules FcmKeepAliveworker every 30 minutes under the unique name keepAliveWork and tag
     * tag_keep_alive, with a connected network required. REPLACE cancels any existing schedule of
     * that name, so each KEEPALIVE message restarts the 30-minute period instead of adding a
     * second schedule.
     */
    private void fcmKeepAliveWorker(){
        try{
            WorkManager instance=WorkManager.getInstance(this);
            Constraints   constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            PeriodicWorkRequest request=new PeriodicWorkRequest.Builder(FcmKeepAliveworker.class,30,TimeUnit.MINUTES)
                    .addTag("tag_keep_alive").setConstraints(constraints).build();
            instance.enqueueUniquePeriodicWork("keepAliveWork", ExistingPeriodicWorkPolicy.REPLACE,request);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in fcmKeepAliveWorker: "+e);
        }
    }

    /**
     * Hands an override notice to FCMOverridenWorker as a one-off job. Failures to build or
     * enqueue it are logged only.
     */
    private void fcmOverriddenWorker(){
        try {
            OneTimeWorkRequest request= new OneTimeWorkRequest.Builder(FCMOverridenWorker.class)
                    .build();
            WorkManager.getInstance(this).beginWith(request).enqueue();
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in fcmOverriddenWorker: "+e);
        }
    }

    /**
     * Shows or replaces the single call-control notification, which uses tag
     * callControlNotificationTag and id 0, so each call update overwrites the previous one instead
     * of stacking. For a CRM match the message becomes the title and a localized record type sits
     * beneath it. For example, isCrm true with type Lead gives the title 'Incoming call from Ann'
     * and the text '(<CRM label> <Lead>)'. Otherwise the message is the only text.
     */
    private void sendNotification(boolean isCrm,String crmType,String notification){
        try {
            // Removes the IM and missed-call summary so that only the call notification remains in
            // view.
            clearNotification(0,"imMessageTag");
            // The intent to launch when the user clicks the expanded notification
            Intent intent = new Intent(this, MainActivity.class);
            // The extras mark the push as the source and ask for the call-control window when the
            // user taps the notification.
            intent.putExtra("from", "fcm");
            intent.putExtra("event","callControlWindow");
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context;
            // CLEAR_TASK starts MainActivity in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is added
            // there. UPDATE_CURRENT puts the new extras into any existing PendingIntent for
            // MainActivity with request code 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder;
            if(isCrm) {
                // The bottom line is the CRM label plus the localized record type, wrapped in
                // brackets.
                String bottomText="("+getString(R.string.Settings_Cti_Crm_Salesforce)+" "+getCrmTypeLanguageTag(crmType)+")";
                AppLogger.d(TAG,"Showing notification: "+notification+" "+bottomText);
                notificationBuilder =
                        new NotificationCompat.Builder(this, "UnityNotificationChannelId")
                                .setSmallIcon(R.drawable.ic_bwnotification)
                                .setColor(Color.parseColor("#00bcd4"))
                                .setContentTitle(notification)
                                .setContentText(bottomText)
                                .setAutoCancel(true)
                                .setPriority(1)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
            }else {
                AppLogger.d(TAG,"Showing notification: "+notification);
                notificationBuilder =
                        new NotificationCompat.Builder(this, "UnityNotificationChannelId")
                                .setSmallIcon(R.drawable.ic_bwnotification)
                                .setColor(Color.parseColor("#00bcd4"))
                                .setContentText(notification)
                                .setAutoCancel(true)
                                .setPriority(1)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
            }
            // Uses the base context to get the NotificationManager; sendImNotification uses the
            // service directly, and both reach the same system service.
            NotificationManager notificationManager =(NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Since android Oreo notification channel is needed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Creating a channel that already exists only updates its name. Importance set
                // when the channel was first created stays, so repeating this on every
                // notification is harmless.
                NotificationChannel channel = new NotificationChannel("UnityNotificationChannelId",
                        "Unity Notification Channel",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            // Tag and id together identify the notification, so clearNotification(0,
            // callControlNotificationTag) and isCallNotification(0) refer to exactly this entry.
            notificationManager.notify("callControlNotificationTag", 0, notificationBuilder.build());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in sendNotification: "+e);
        }

    }

    /**
     * Maps the three known CRM record types, ignoring case, to localized labels. Any other type,
     * such as Opportunity, is returned unchanged. A null type throws, and sendNotification's catch
     * then drops the whole notification.
     */
    private String getCrmTypeLanguageTag(String crmType){
        if(crmType.equalsIgnoreCase("Contact")){
            crmType=getString(R.string.Misc_Contact);
        }else if(crmType.equalsIgnoreCase("Account")){
            crmType=getString(R.string.Misc_Account);
        }else if(crmType.equalsIgnoreCase("Lead")){
            crmType=getString(R.string.Misc_Lead);
        }
        return crmType;
    }
    //get the inbox message counts
    private void getUnreadImMessagesFromDb(){
        // Counts unread IM rows on a background thread, then builds one summary on the main
        // thread. With both counts positive the text reads, for example, '2 <missed call> <and> 3
        // <messages received>'. Otherwise it uses whichever count is positive, and with both at
        // zero nothing is posted. The summary is withheld while getActiveNotification(0) finds a
        // call notification, so it does not replace the call display.
        try {
            dbManager = DbManager.getInstance(this);
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    // Runs in doInBackground because it is a database query; the count then
                    // reaches onPostExecute as the Integer parameter.
                    return dbManager.countUnreadImMessagesFromDb();
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    AppLogger.d(TAG, "Unread im message count: " + integer + " missed call count: "+ UnityApplication.getContext().getMissedCallCount());
                    // A visible call notification with id 0 suppresses the summary; an IM
                    // notification with id 0 does not, so the summary can replace it.
                    if(!getActiveNotification(0)) {
                        if (UnityApplication.getContext().getMissedCallCount() > 0 && integer > 0) {
                            // The missed-call count is read from the application each time it is
                            // used, so the text reflects the counter at posting time, not when the
                            // query started.
                            sendImNotification(UnityApplication.getContext().getMissedCallCount() + " " + getString(R.string.missed_call) + " " + getString(R.string.and) + " " + integer + " " + getString(R.string.messages_received));
                        } else if (UnityApplication.getContext().getMissedCallCount() > 0) {
                            sendImNotification(UnityApplication.getContext().getMissedCallCount() + " " + getString(R.string.missed_call));
                        } else if (integer > 0) {
                            sendImNotification(integer + " " + getString(R.string.messages_received));
                        }
                    }else{
                        AppLogger.d(TAG,"Not showing IM & Missed call notification");
                    }
                }
            }.execute();
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in getUnreadImMessagesFromDb: "+e);
        }
    }

    /**
     * Answers true when a visible notification has this id and either no tag or
     * callControlNotificationTag, meaning a call notification is showing. An IM notification with
     * the same id is only logged and the loop goes on, so callers get false and may post over it.
     * No match, or any failure, answers false.
     */
    private boolean getActiveNotification(int id) {
        try {
            NotificationManager manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = manager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                // An untagged notification is treated as a call notification, and the null check
                // must come first so that the equals call is never made on a null tag.
                boolean isCallControlNotification= notification.getTag()==null || notification.getTag().equals("callControlNotificationTag");
                if (notification.getId() == id && isCallControlNotification){
                    return true;
                }else if(notification.getId() == id && notification.getTag()!=null && notification.getTag().equals("imMessageTag")){
                    AppLogger.d(TAG,"Replacing IM message notification");
                }
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in getActiveNotification: "+e);
        }
        return false;
    }

    /**
     * Re-posts the call notification with a name found by the asynchronous CRM search, but only
     * while a call notification is still showing. The outer loop looks for any untagged or
     * call-tagged entry. The inner loop then scans every active notification for text containing
     * the incoming or outgoing prefix, and the first hit re-sends the notification and leaves both
     * loops through the label.
     */
    private void setIfActiveCallNotification(CallData call,String crmLookupName) {
        try {
            NotificationManager manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = manager.getActiveNotifications();
            activeNotificationLoop:{
                for (StatusBarNotification notification : notifications) {
                    boolean isCallControlNotification= notification.getTag()==null || notification.getTag().equals("callControlNotificationTag");
                    if (isCallControlNotification){
                        for (StatusBarNotification notification1 : notifications) {
                            // The extras of the posted notification hold its content text;
                            // sendNotification and sendImNotification both set it, so it is
                            // expected to be present.
                            Bundle extras = notification1.getNotification().extras;
                            String notificationText = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                            if(notificationText.contains(getString(R.string.incoming_call_from))||notificationText.contains(getString(R.string.outgoing_call_to))){
                                AppLogger.d(TAG,"Call notification exist: "+notificationText);
                                // The name is set on the CallData the lookup started with; the
                                // stored copy is updated separately by updateCrmCallData.
                                call.setRemotePartyName(crmLookupName);
                                AppLogger.d(TAG,"Updating call notification with CRM look up name: "+call.getRemotePartyName());
                                // Terminator personality means an incoming call and chooses the
                                // incoming prefix; any other personality gets the outgoing prefix.
                                if(call.getPersonality().equals("Terminator")) {
                                    sendNotification(call.getIsCrm().equals("1"),call.getCrmType(), getString(R.string.incoming_call_from) + " " + call.getRemotePartyName());
                                }else{
                                    sendNotification(call.getIsCrm().equals("1"),call.getCrmType(), getString(R.string.outgoing_call_to) + " " + call.getRemotePartyName());
                                }
                                // The labelled break exits both loops after the first re-post, so
                                // only one notification is sent even when several match.
                                break activeNotificationLoop;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in setIfActiveCallNotification: "+e);
        }
    }

    /**
     * Answers true when a notification with this id is tagged callControlNotificationTag.
     * callSubScriptionEvent uses it so that the call notification is cancelled only when it is
     * actually showing. Any failure answers false.
     */
    private boolean isCallNotification(int id) {
        try {
            NotificationManager manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = manager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == id && notification.getTag().equals("callControlNotificationTag")){
                    AppLogger.d(TAG,"Call notification exist. Clearing notification");
                    return true;
                }
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in isCallNotification: "+e);
        }
        AppLogger.d(TAG,"Call notification not exist.");
        return false;
    }

    /**
     * Posts the IM and missed-call summary under tag imMessageTag and id 0. Each new summary
     * replaces the previous one, and sendNotification can clear it by that tag and id. It shares
     * the UnityNotificationChannelId channel with the call notifications.
     */
    private void sendImNotification(String notification){
        AppLogger.d(TAG,"Showing notification: "+notification);
        try {
            // The intent to launch when the user clicks the expanded notification
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from","fcm");
            // event=imMessage asks MainActivity for the message view rather than the call-control
            // window.
            intent.putExtra("event","imMessage");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // The same request code 0 and target as the call notification's PendingIntent, so
                // UPDATE_CURRENT puts the imMessage extras into that shared PendingIntent.
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "UnityNotificationChannelId")
                            .setSmallIcon(R.drawable.ic_bwnotification)
                            .setColor(Color.parseColor("#00bcd4"))
                            .setContentText(notification)
                            .setPriority(1)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Since android Oreo notification channel is needed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("UnityNotificationChannelId",
                        "Unity Notification Channel",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            // Posted with a different tag from the call notification, so both can be visible at
            // once unless one side clears the other.
            notificationManager.notify("imMessageTag", 0, notificationBuilder.build());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in onMessageReceived: "+e);
        }

    }

    /**
     * Cancels every notification this app has posted, call and IM alike.
     */
    private void cancellAllNotifications(){
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in sendImNotification: "+e);
        }
    }

    /**
     * Parses the event XML twice: first into the generic EventsModel only to read its xsi type,
     * then into the model that fits that type. The checks use contains and run in order, so any
     * type naming Conference is handled before the CallSubscription and CallRedirectedEvent
     * checks. Every other type, including SubscriptionTerminatedEvent, falls to CommonEventsModel.
     * For example, xsi:ConferenceHeldEvent goes to the conference model and xsi:CallHeldEvent to
     * the common one. A parse failure is logged and the event is dropped.
     */
    private void processBwMessage(String message){
        try {
            EventsModel eventsModel = serializer.read(EventsModel.class, message);
            String eventType = eventsModel.getEventData().getType();
            if (eventType.contains("Conference")) {
                ConferenceEventsModel conferenceEventsModel = serializer.read(ConferenceEventsModel.class, message);
                AppLogger.d(TAG, conferenceEventsModel.toString());
                setConferenceCallDatas(conferenceEventsModel);
            } else if (eventType.contains("CallSubscription")) {
                // Subscription snapshots and redirect events are both read into
                // CallSubscriptionEventsModel; they differ only in the handler they reach.
                CallSubscriptionEventsModel commonEventsModel = serializer.read(CallSubscriptionEventsModel.class, message);
                AppLogger.d(TAG, commonEventsModel.toString());
                setSubscriptionDatas(commonEventsModel);
            } else if (eventType.contains("CallRedirectedEvent")) {
                CallSubscriptionEventsModel commonEventsModel = serializer.read(CallSubscriptionEventsModel.class, message);
                AppLogger.d(TAG, commonEventsModel.toString());
                setRedirectedDatas(commonEventsModel);
            } else {
                AppLogger.d(TAG, "Common model");
                CommonEventsModel commonEventsModel = serializer.read(CommonEventsModel.class, message);
                setCallDatas(commonEventsModel);
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception while processing Broad Works events: "+e);
        }
    }

    /**
     * Redirect events are only used for their call ids; callReDirectedEvent removes those calls
     * from the stored list.
     */
    private void setRedirectedDatas(CallSubscriptionEventsModel callSubscriptionModel) {
        callReDirectedEvent(callSubscriptionModel);
    }

    /**
     * A refreshed token is only logged. The subscription request reads its token from preferences
     * instead of this callback.
     */
    @Override
    public void onNewToken(String token) {
        AppLogger.d(TAG, "Refreshed token: " + token);
    }

    /**
     * Acts only on the exact type xsi:CallSubscriptionEvent. Other types that passed
     * processBwMessage's contains test for CallSubscription are ignored here.
     */
    private void setSubscriptionDatas(CallSubscriptionEventsModel callSubscriptionModel) {
        try {
            String eventType = callSubscriptionModel.getEventData().getType();
            if (eventType.equals("xsi:CallSubscriptionEvent")) {
                AppLogger.d(TAG, "CallSubscriptionEvent received");
                callSubScriptionEvent(callSubscriptionModel);
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in setSubscriptionDatas: "+e);
        }
    }

    /**
     * Maps conference events onto the stored calls. Started and retrieved mark every participant
     * Active-Conference, and held marks them Hold-Conference. Updated picks between the two by the
     * conference state: Held gives Hold-Conference and any other non-empty state gives
     * Active-Conference. Released returns every conference call to Active. Type names are compared
     * ignoring case, and each branch ends with a UI refresh; released gets it inside
     * releaseConferenceCallData.
     */
    private void setConferenceCallDatas(ConferenceEventsModel conferenceEventsModel) {
        try {
            String eventType = conferenceEventsModel.getEventData().getType();
            if (eventType.equalsIgnoreCase("xsi:ConferenceStartedEvent")) {
                AppLogger.d(TAG, "ConferenceStartedEvent received");
                for (ConferenceParticipant conferenceParticipant : conferenceEventsModel.getEventData().getConference().getConferenceParticipantList()) {
                    // Each participant gets its own load and save of the list, so three
                    // participants mean three read-modify-write passes over the preference string.
                    updateConferenceCallData(conferenceParticipant.getCallId(), "Active-Conference");
                    AppLogger.d(TAG, "conferenceParticipantCallId: " + conferenceParticipant.getCallId());
                }
                startCallControlActivity(getBaseContext());
            } else if (eventType.equalsIgnoreCase("xsi:ConferenceHeldEvent")) {
                AppLogger.d(TAG, "ConferenceHeldEvent received");
                for (ConferenceParticipant conferenceParticipant : conferenceEventsModel.getEventData().getConference().getConferenceParticipantList()) {
                    updateConferenceCallData(conferenceParticipant.getCallId(), "Hold-Conference");
                }
                startCallControlActivity(getBaseContext());
            } else if (eventType.equalsIgnoreCase("xsi:ConferenceRetrievedEvent")) {
                AppLogger.d(TAG, "ConferenceRetrievedEvent received");
                for (ConferenceParticipant conferenceParticipant : conferenceEventsModel.getEventData().getConference().getConferenceParticipantList()) {
                    updateConferenceCallData(conferenceParticipant.getCallId(), "Active-Conference");
                }
                startCallControlActivity(getBaseContext());
            } else if (eventType.equalsIgnoreCase("xsi:ConferenceUpdatedEvent")) {
                AppLogger.d(TAG, "ConferenceUpdatedEvent event received");
                // A missing or empty state leaves the participants untouched, but the UI is still
                // refreshed.
                if (conferenceEventsModel.getEventData().getConference().getState() != null && !conferenceEventsModel.getEventData().getConference().getState().isEmpty()) {
                    String status="Active-Conference";
                    // contentEquals is case-sensitive, so a state of held rather than Held counts
                    // as active.
                    if(conferenceEventsModel.getEventData().getConference().getState().contentEquals("Held")){
                        status="Hold-Conference";
                    }
                    for (ConferenceParticipant conferenceParticipant : conferenceEventsModel.getEventData().getConference().getConferenceParticipantList()) {
                        updateConferenceCallData(conferenceParticipant.getCallId(), status);
                    }
                }
                startCallControlActivity(getBaseContext());
            }else if(eventType.equalsIgnoreCase("xsi:ConferenceReleasedEvent")){
                AppLogger.d(TAG,"ConferenceReleasedEvent received");
                releaseConferenceCallData();
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in setConferenceCallDatas: "+e);
        }
    }

    /**
     * Loads the stored list and marks the first call whose id equals callId with the given status
     * and the conference flag, then writes the whole list back. An unknown id writes the list back
     * unchanged.
     */
    private void updateConferenceCallData(String callId,String status){
        try {
            List<CallData> callDatas = getCallDetailsList();
            for (CallData callData : callDatas) {
                if (callData.getCallId().contentEquals(callId)) {
                    callData.setStatus(status);
                    callData.setConference(true);
                    break;
                }
            }
            saveCallDataList(callDatas);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in updateConferenceCallData: "+e);
        }
    }

    /**
     * Turns every stored call in either conference status back into a plain Active call without
     * the conference flag, saves the list and refreshes the UI. Calls in other statuses are not
     * touched.
     */
    private void releaseConferenceCallData(){
        try {
            List<CallData> callDatas = getCallDetailsList();
            for (CallData callData : callDatas) {
                if (callData.getStatus().contentEquals("Active-Conference") || callData.getStatus().contentEquals("Hold-Conference")) {
                    callData.setStatus("Active");
                    callData.setConference(false);
                }
            }
            saveCallDataList(callDatas);
            startCallControlActivity(getBaseContext());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in releaseConferenceCallData: "+e);
        }
    }

    /**
     * Translates the server's call state into the display status: Alerting becomes Ringing, Held
     * becomes On hold, and everything else, including Active and Remote Held, becomes Active. The
     * comparison is exact and case-sensitive, so held would become Active.
     */
    private String getStatus(String state){
        String status;
        if(state.contentEquals("Alerting")){
            status="Ringing";
        }else if(state.contentEquals("Held")){
            status="On hold";
        }else{
            status="Active";
        }
        return status;
    }

    /**
     * Reads the stored calls from the JSON string in preferences. A null, empty or unparseable
     * string, or JSON null, all give a new empty ArrayList, so callers can iterate and add without
     * null checks. Each call parses a new set of objects, so changes stay local until
     * saveCallDataList writes them back.
     */
    private List<CallData> getCallDetailsList(){
        String listString = preferenceManager.getCallDatas();
        // The TypeToken keeps the generic element type, so Gson builds CallData objects instead of
        // generic maps.
        Type type = new TypeToken<List<CallData>>() {}.getType();
        List<CallData> callDatas=null;
        if(listString!=null && listString.length()>0) {
            try {
                callDatas = new Gson().fromJson(listString, type);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception while parsing getCallDetailsList: " + e);
            }
        }
        // Covers both a parse failure and a stored JSON null, which Gson returns as null.
        if(callDatas==null){
            callDatas=new ArrayList<>();
        }
        return callDatas;
    }

    /**
     * Replaces the whole stored list with the given one, serialized as JSON. An empty list is
     * stored as [], which getCallDetailsList reads back as empty. Failures are logged, and the
     * previous value stays in preferences.
     */
    private void saveCallDataList(List<CallData> callDatas){
        try {
            AppLogger.d(TAG, "Saving call datas; Call list array size: " + callDatas.size());
            String listString = new Gson().toJson(callDatas);
            preferenceManager.setCallDatas(listString);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in saveCallDataList: "+e);
        }
    }

    /**
     * Inserts or updates by call id. For an existing entry, non-null fields of the new data
     * replace the stored ones and null fields keep the stored values. The recording option and
     * state and the conference flag are copied in every case, even when the new data only holds
     * defaults. A call id not in the list is appended.
     */
    private void saveCallData(CallData callData){
        AppLogger.d(TAG,"Call data to be saved: "+callData.toString());
        try {
            List<CallData> callDatas = getCallDetailsList();
            boolean isNotFound = true;
            for (CallData callData1 : callDatas) {
                AppLogger.d(TAG, callData1.getCallId() + " equals " + callData.getCallId());
                // contentEquals on the stored id, so a stored call with a null id would throw here
                // and the catch would abandon the save.
                if (callData1.getCallId().contentEquals(callData.getCallId())) {
                    // Update previously stored call data with the new ones
                    if (callData.getPersonality() != null) {
                        callData1.setPersonality(callData.getPersonality());
                    }
                    if (callData.getRemotePartyName() != null) {
                        callData1.setRemotePartyName(callData.getRemotePartyName());
                    }
                    if (callData.getStatus() != null) {
                        callData1.setStatus(callData.getStatus());
                    }
                    callData1.setRecordingOption(callData.getRecordingOption());
                    callData1.setRecordingState(callData.getRecordingState());
                    if (callData.getRemotePartyAddress() != null) {
                        callData1.setRemotePartyAddress(callData.getRemotePartyAddress());
                    }
                    if (callData.getRemotePartyUserId() != null) {
                        callData1.setRemotePartyUserId(callData.getRemotePartyUserId());
                    }
                    if (callData.getStartTime() != null) {
                        callData1.setStartTime(callData.getStartTime());
                    }
                    if (callData.getAnswerTime() != null) {
                        // Guards against an answer time ahead of the device clock. For example,
                        // with now at 10,000 ms and an answer time of 12,000 ms, diff is -2,000,
                        // so the current time is stored instead. A non-numeric answer time throws,
                        // and the catch abandons the save.
                        long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(callData.getAnswerTime());
                        if(diff<0){
                            callData1.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                        }else {
                            callData1.setAnswerTime(callData.getAnswerTime());
                        }
                    }
                    callData1.setConference(callData.isConference());
                    isNotFound = false;
                    break;
                }
            }
            // Only a call id not found in the loop reaches this branch, so each id appears at most
            // once in the stored list.
            if (isNotFound) {
                // Add the new call data
                callDatas.add(callData);
            }
            saveCallDataList(callDatas);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in saveCallData: "+e);
        }
    }

    /**
     * Removes the first stored call with this id and saves the list. The loop breaks right after
     * the remove, which keeps the for-each from iterating over the changed list. An unknown id
     * rewrites the list unchanged.
     */
    private void removeCallData(String callId){
        try {
            List<CallData> callDatas = getCallDetailsList();
            for (CallData callData : callDatas) {
                if (callData.getCallId().contentEquals(callId)) {
                    // Remove the call data
                    callDatas.remove(callData);
                    break;
                }
            }
            saveCallDataList(callDatas);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in removeCallData: "+e);
        }
    }

    /**
     * Dispatches the common call events by their xsi type name. SubscriptionTerminatedEvent and
     * CallForwardedEvent are matched case-sensitively and the rest ignoring case. Originating,
     * transferred, forwarded and the four recording events only log, and any other type logs its
     * name.
     */
    private void setCallDatas(CommonEventsModel commonEventsModel){
        try {
            AppLogger.d(TAG, commonEventsModel.toString());
            String eventType = commonEventsModel.getEventData().getType();
            if (eventType.equals("xsi:SubscriptionTerminatedEvent")) {
                subscriptionTerminatedEvent();
            } else if (eventType.equalsIgnoreCase("xsi:CallOriginatedEvent")) {
                callOriginatedEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallOriginatingEvent")) {
                // Originating events are ignored
            } else if (eventType.equalsIgnoreCase("xsi:CallAnsweredEvent")) {
                callAnsweredEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallReceivedEvent")) {
                callReceivedEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallHeldEvent")) {
                callHeldEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallRetrievedEvent")) {
                callRetrievedEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallUpdatedEvent")) {
                callUpdatedEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallTransferredEvent")) {
                callTransferredEvent(commonEventsModel);
            } else if (eventType.contentEquals("xsi:CallForwardedEvent")) {
                callForwardedEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallReleasedEvent")) {
                callReleasedEvent(commonEventsModel);
            } else if (eventType.equalsIgnoreCase("xsi:CallRecordingStartedEvent")) {
                AppLogger.d(TAG, "CallRecordingStartedEvent received");
            } else if (eventType.equalsIgnoreCase("xsi:CallRecordingPausedEvent")) {
                AppLogger.d(TAG, "CallRecordingPausedEvent received");
            } else if (eventType.equalsIgnoreCase("xsi:CallRecordingResumedEvent")) {
                AppLogger.d(TAG, "CallRecordingResumedEvent received");
            } else if (eventType.equalsIgnoreCase("xsi:CallRecordingStoppedEvent")) {
                AppLogger.d(TAG, "CallRecordingStoppedEvent received");
            } else {
                AppLogger.d(TAG, "eventType: " + eventType);
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in setCallDatas: "+e);
        }
    }

    /**
     * The recording handlers share one state code: stopped is 0, started and resumed are 1, paused
     * is 2. Each writes the code onto the event's first call in the stored list and into
     * preferences; all except the stopped handler then refresh the call-control UI.
     */
    private void callRecordingStopped(CommonEventsModel commonEventsModel){
        try {
            AppLogger.d(TAG, "CallRecordingStoppedEvent Received");
            // Only the first call in the event is used; an empty call list throws and is logged.
            String callId = commonEventsModel.getEventData().getCalls().get(0).getCallId();
            updateRecordingData(callId,Integer.parseInt("0"));
            preferenceManager.setCallRecordingState(Integer.parseInt("0"));
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callRecordingStopped: "+e);
        }
    }

    /**
     * Resumed uses the same code, 1, as started.
     */
    private void callRecordingResumed(CommonEventsModel commonEventsModel){
        try {
            AppLogger.d(TAG, "CallRecordingResumedEvent Received");
            String callId = commonEventsModel.getEventData().getCalls().get(0).getCallId();
            updateRecordingData(callId,Integer.parseInt("1"));
            preferenceManager.setCallRecordingState(Integer.parseInt("1"));
            startCallControlActivity(getBaseContext());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callRecordingResumed: "+e);
        }
    }

    /**
     * Paused is the only event that stores code 2.
     */
    private void callRecordingPaused(CommonEventsModel commonEventsModel){
        try {
            AppLogger.d(TAG, "CallRecordingPausedEvent Received");
            String callId = commonEventsModel.getEventData().getCalls().get(0).getCallId();
            updateRecordingData(callId,Integer.parseInt("2"));
            preferenceManager.setCallRecordingState(Integer.parseInt("2"));
            startCallControlActivity(getBaseContext());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callRecordingPaused: "+e);
        }
    }

    /**
     * Started stores code 1 and then refreshes the UI, like resumed.
     */
    private void callRecordingStarted(CommonEventsModel commonEventsModel){
        try {
            AppLogger.d(TAG, "CallRecordingStartedEvent Received");
            String callId = commonEventsModel.getEventData().getCalls().get(0).getCallId();
            updateRecordingData(callId,Integer.parseInt("1"));
            preferenceManager.setCallRecordingState(Integer.parseInt("1"));
            startCallControlActivity(getBaseContext());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callRecordingStarted: "+e);
        }
    }

    /**
     * Sets the recording state on the first stored call with this id, sets its conference flag to
     * true and saves the list. An unknown id saves the list unchanged.
     */
    private void updateRecordingData(String callId,int recordingState){
        try {
            List<CallData> callDatas = getCallDetailsList();
            for (CallData callData : callDatas) {
                if (callData.getCallId().contentEquals(callId)) {
                    callData.setRecordingState(recordingState);
                    callData.setConference(true);
                    break;
                }
            }
            saveCallDataList(callDatas);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in updateRecordingCallData: "+e);
        }
    }

    /**
     * Unless the application reports the session as replaced, waits 10 seconds on a new plain
     * thread and then, if the user is still logged in, sends a fresh advanced-call subscription.
     * The wait runs on that thread, so event handling is not blocked.
     */
    private void subscriptionTerminatedEvent() {
        try {
            AppLogger.d(TAG, "SubscriptionTerminatedEvent received");
            if(!UnityApplication.getContext().isReplaced()) {
                Runnable runnable = () -> {
                    try {
                        // An interrupt only cuts the wait short; the login check and the request
                        // still follow.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        AppLogger.d(TAG,"Exception in subscriptionTerminatedEvent: "+e);
                    }
                    if (preferenceManager.isLoggedIn()) {
                        advanceCallSubscriptionRequest();
                    }
                };
                new Thread(runnable).start();
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in subscriptionTerminatedEvent: "+e);
        }
    }

    /**
     * Builds the XML subscription for the user's own Advanced Call events, valid for 3600 seconds,
     * with a callback URI made of the IM base URL, /android/ and this device's push token. The
     * request is posted with basic auth to the redirected server. A returned subscription id is
     * stored in preferences, and errors are only logged.
     */
    private void advanceCallSubscriptionRequest() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter input = new StringWriter();
        try {
            xmlSerializer.setOutput(input);
            xmlSerializer.startDocument("UTF-8", false);
            xmlSerializer.startTag("","Subscription");
            // Every child element inherits this default namespace from the root.
            xmlSerializer.attribute("","xmlns","http://schema.broadsoft.com/xsi");
            xmlSerializer.startTag("","subscriberId");
            xmlSerializer.text(preferenceManager.getUserId());
            xmlSerializer.endTag("","subscriberId");
            xmlSerializer.startTag("","targetIdType");
            xmlSerializer.text("User");
            xmlSerializer.endTag("","targetIdType");
            xmlSerializer.startTag("","targetId");
            xmlSerializer.text(preferenceManager.getUserId());
            xmlSerializer.endTag("","targetId");
            xmlSerializer.startTag("","event");
            xmlSerializer.text("Advanced Call");
            xmlSerializer.endTag("","event");
            xmlSerializer.startTag("","expires");
            xmlSerializer.text("3600");
            xmlSerializer.endTag("","expires");
            xmlSerializer.startTag("","httpContact");
            xmlSerializer.startTag("","uri");
            // The push token is part of the callback path, so events for this subscription are
            // addressed to this device's token.
            xmlSerializer.text(UnityApplication.getImUrl()+"/android/"+preferenceManager.getFcmToken());
            xmlSerializer.endTag("","uri");
            xmlSerializer.endTag("","httpContact");
            xmlSerializer.startTag("","applicationId");
            xmlSerializer.text("UnityMobileAndroid");
            xmlSerializer.endTag("","applicationId");
            xmlSerializer.endTag("","Subscription");
            xmlSerializer.endDocument();
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in advanceCallSubscriptionRequest input: "+e);
        }
        // Path segments come from preferences. For example, server S, application id A and user U
        // give the URL S/A.xsi-events/v2.0/user/U.
        String subscriptionAddress= String.format("%s.xsi-events/v2.0/user/%s",preferenceManager.getXsiEventsApplicationId(), preferenceManager.getUserId());
        String url =  preferenceManager.getRedirectedServerAddress() + "/" + subscriptionAddress;
        AppLogger.d(TAG, "CLIENT --> SERVER Advance call subscription Request: " + url + " input: " + input.toString());
        HashMap<String, String> urlMap = new HashMap<>();
        urlMap.put("url", url);
        HashMap<String, String> headerMap = new HashMap<>();
        // Basic credentials are built from the same user id and password for every subscription
        // request.
        headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
        MediaType mediaType = MediaType.parse("application/xml;");
        RequestBody body=RequestBody.create(mediaType,input.toString());
        RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(urlMap).setHeaderMap(headerMap).setRequestBody(body).build();
        apiManger.advanceCallSubscriptionRequest(requestPattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {
            @Override
            public void onSuccess(RequestInfo info, AdvanceCallSubscriptionModel advanceCallSubscriptionModel) {
                // A response without an id leaves the stored subscription id as it was.
                if (advanceCallSubscriptionModel.getSubscriptionId()!=null){
                    AppLogger.d(TAG,"Advance call subscription id: "+advanceCallSubscriptionModel.getSubscriptionId());
                    preferenceManager.setAdvanceCallSubscriptionId(advanceCallSubscriptionModel.getSubscriptionId());
                }
            }
            @Override
            public void onError(RequestInfo info, APIError apiError) {
                AppLogger.d(TAG,"Advance call subscription Request onError:" +info.getResponseCode());
            }
        });
    }

    /**
     * Handles the end of a call. An event with no targetId removes the call from the stored list.
     * A Forbidden internal release cause takes the call back out of the missed-call count and
     * remembers its id for callReceivedEvent. Then, if calls remain and the handset is off-hook,
     * the notification switches to call in progress. In every other case the stored calls are
     * dropped, the call notification and popup are dismissed, the endpoint flag is reset and the
     * IM summary and notification worker are refreshed. The UI is refreshed last in both cases.
     */
    private void callReleasedEvent(CommonEventsModel commonEventsModel){
        try {
            AppLogger.d(TAG, "CallReleasedEvent received");
            // Only the first listed call matters; an empty list throws and the event is logged and
            // dropped.
            Call call = commonEventsModel.getEventData().getCalls().get(0);
            // Events carrying a targetId do not change the stored list, but the release-cause and
            // cleanup steps below still run.
            if(commonEventsModel.getTargetId()==null){
                removeCallData(call.getCallId());
            }
            if(call.getReleaseCause()!=null && call.getReleaseCause().getInternalReleaseCause()!=null) {
                AppLogger.d(TAG, "InternalReleaseCause: "+call.getReleaseCause().getInternalReleaseCause()+" CdrTerminationCause: "+call.getReleaseCause().getCdrTerminationCause());
                if (call.getReleaseCause().getInternalReleaseCause().equalsIgnoreCase("Forbidden")) {
                    AppLogger.d(TAG, "InternalReleaseCause is Forbidden. Missed call not showing for this call");
                    // Reverses the increment callReceivedEvent made for this call, so the rejected
                    // call does not show as missed.
                    UnityApplication.getContext().decrementMissedCallCount();
                    AppLogger.d(TAG, "Missed call count decremented. Count: " + UnityApplication.getContext().getMissedCallCount());
                    // If a CallReceivedEvent for this id arrives later, callReceivedEvent checks
                    // this value and skips that call.
                    UnityApplication.getContext().setLastReleasedForbiddenCallId(call.getCallId());
                }
            }
            if (getCallDetailsList().size() > 0) {
                // Off-hook means the handset still has a live cellular call, so the remaining
                // entries are kept and only the notification text changes.
                if (isNativeCall()) {
                    sendNotification(false, "", getString(R.string.call_in_progress));
                }else{
                    try{
                        // Closing the call control Ui window if call originating from the android phone is interrupted or released
                        AppLogger.d(TAG, "No native call. Dismissing call control window");
                        saveCallDataList(new ArrayList<>());
                        clearNotification(0,"callControlNotificationTag");
                        stopCallControlService();
                        preferenceManager.setHasEndPointAddress(false);
                        AppLogger.d(TAG,"Calling getUnreadImMessagesFromDb from callReleasedEvent; getCallDetailsList().size() > 0");
                        getUnreadImMessagesFromDb();
                        startNotificationUpdateWorker();
                    }catch(Exception ex){
                        AppLogger.d(TAG,"Exception in callReleasedEvent no call for user procedure: "+ex);
                    }
                }
            }else{
                try{
                    // The list is already empty on this branch, so only the notification, popup,
                    // endpoint flag and summaries are reset.
                    clearNotification(0,"callControlNotificationTag");
                    stopCallControlService();
                    preferenceManager.setHasEndPointAddress(false);
                    AppLogger.d(TAG,"Calling getUnreadImMessagesFromDb from callReleasedEvent; getCallDetailsList().size() <= 0");
                    getUnreadImMessagesFromDb();
                    startNotificationUpdateWorker();
                }catch(Exception ex){
                    AppLogger.d(TAG,"Exception in callReleasedEvent no call for user procedure: "+ex);
                }
            }
            startCallControlActivity(getBaseContext());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callReleasedEvent: "+e);
        }
    }

    /**
     * Cancels the notification with this tag and id. Cancelling one that is not showing has no
     * effect, so callers may call it unconditionally.
     */
    private void clearNotification(int notificationId,String notificationTag){
        AppLogger.d(TAG,"Clearing notification; notificationId: "+notificationId+" notificationTag: "+notificationTag);
        try {
            NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationTag,notificationId);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in clearNotification: "+notificationId);
        }
    }

    /**
     * Drops each call listed in a redirect event from the stored calls, then refreshes the UI.
     * Listed calls without an id are skipped, and ids not stored leave the list unchanged.
     */
    private void callReDirectedEvent(CallSubscriptionEventsModel commonEventsModel)  {
        AppLogger.d(TAG,"CallRedirectedEvent received");
        try {
            AppLogger.d(TAG,"CallRedirectedEvent: "+commonEventsModel.getEventData().getCalls().size());
            for (com.ralmerix.unity.mobile.android.data.model.callcontrolevents.callsubscriptionevents.Call call : commonEventsModel.getEventData().getCalls()) {
                if(call.getCallId()!=null) {
                    AppLogger.d(TAG, "Removing call id: " + call.getCallId());
                    removeCallData(call.getCallId());
                }
            }
            startCallControlActivity(getBaseContext());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callReDirectedEvent: "+e);
        }
    }

    /**
     * Only logged; the stored calls and notifications are left as they are.
     */
    private void callTransferredEvent(CommonEventsModel commonEventsModel){
        AppLogger.d(TAG, "CallTransferredEvent received");
    }

    /**
     * Only logged; stored state is unchanged.
     */
    private void callForwardedEvent(CommonEventsModel commonEventsModel){
        AppLogger.d(TAG, "CallForwardedEvent received");
    }

    /**
     * Rebuilds the stored entry for the event's first call. It goes on only when the selected
     * service is Direct Mobility or the call's endpoint ends in the same six digits as the
     * selected anywhere location, and only while the handset is off-hook. Calls already in a
     * conference are left alone. Ringing calls are announced by direction but not saved; other
     * states are saved and show call in progress. Notifications and the UI refresh happen only
     * when the stored list is not empty.
     */
    private void callUpdatedEvent(CommonEventsModel commonEventsModel) {
        AppLogger.d(TAG, "CallUpdatedEvent received");
        try {
            Call call = commonEventsModel.getEventData().getCalls().get(0);
            // The selected service and anywhere location come from preferences on every event, so
            // a settings change applies to the next event.
            String selectedService=preferenceManager.getSelectedService();
            AppLogger.d(TAG,"selectedService: "+selectedService+" bwaNo: "+preferenceManager.getSelectedBroadWorksAnyWhereLocation());
            // The endpoint test compares digits only. For example, '+1 (555) 123-4567' and
            // '5551234567' both reduce to 234567 and match.
            if(selectedService.equals("Direct Mobility") || (call.getEndpoint()!=null && call.getEndpoint().getAddress() != null && isSamePhoneNumber(call.getEndpoint().getAddress(), preferenceManager.getSelectedBroadWorksAnyWhereLocation()))) {
                try {
                    // This inner try keeps a null endpoint, which can occur when Direct Mobility
                    // passed the test above, from ending the whole handler.
                    AppLogger.d(TAG, "endPointAddress: " + call.getEndpoint().getAddress() + " bwaNo: " + preferenceManager.getSelectedBroadWorksAnyWhereLocation() + " is Same");
                    preferenceManager.setHasEndPointAddress(true);
                }catch(Exception ignored){

                }
                AppLogger.d(TAG, "isNativeCall: " + isNativeCall());
                if (isNativeCall()) {
                    // A missing id becomes an empty string, so the conference check and the
                    // stored-list comparisons work on a string instead of null.
                    String callId = "";
                    if (call.getCallId() != null) {
                        callId = call.getCallId();
                    }
                    if (isConferenceCall(callId)) {
                        return;
                    }
                    CallData callData = new CallData();
                    callData.setCallId(callId);
                    // Any personality other than Terminator, ignoring case, is stored as
                    // Originator.
                    if (call.getPersonality().equalsIgnoreCase("Terminator")) {
                        callData.setPersonality("Terminator");
                    } else {
                        callData.setPersonality("Originator");
                    }
                    if (call.getRemoteParty() != null) {
                        // The server name counts as missing when it is null, one of the
                        // placeholders Unavailable, Anonymous or private number (ignoring case),
                        // or the same as the address, as happens when the number is sent in the
                        // name.
                        if (call.getRemoteParty().getName() == null || call.getRemoteParty().getName().equalsIgnoreCase("Unavailable") || call.getRemoteParty().getName().equalsIgnoreCase("Anonymous") || call.getRemoteParty().getName().equalsIgnoreCase("private number") || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(call.getRemoteParty().getName()))) {
                            String result = "";
                            if (call.getRemoteParty().getAddress() != null) {
                                // The leading % with the last six characters of the address forms
                                // a suffix pattern for the lookup. For example, 0041791234567
                                // gives %234567.
                                result = dbManager.contactLookUp("%" + getLast6Digits(call.getRemoteParty().getAddress()));
                            }
                            // The user-id lookup is only tried when the number lookup found
                            // nothing and the event carries a non-empty user id.
                            if ((result == null || result.isEmpty()) && (call.getRemoteParty().getUserId() != null && !call.getRemoteParty().getUserId().isEmpty())) {
                                result = dbManager.contactLookUpNameByUserId(call.getRemoteParty().getUserId());
                            }
                            // With no contact found, a non-empty server name is kept even if it is
                            // a placeholder such as Anonymous; only a null or empty name becomes
                            // Unavailable.
                            if (result == null || result.isEmpty()) {
                                if (call.getRemoteParty().getName() != null && !call.getRemoteParty().getName().isEmpty()) {
                                    callData.setRemotePartyName(call.getRemoteParty().getName());
                                } else {
                                    callData.setRemotePartyName("Unavailable");
                                }
                            } else {
                                callData.setRemotePartyName(result);
                            }
                        } else {
                            callData.setRemotePartyName(call.getRemoteParty().getName());
                        }
                    } else {
                        callData.setRemotePartyName("Unavailable");
                    }
                    if (preferenceManager.isCrmLoggedIn()) {
                        // The CRM path runs only while the name is still a placeholder, empty or
                        // the bare number. A cached CRM contact fills the name and the CRM fields
                        // at once. Otherwise a remote search starts, and its result patches the
                        // stored call later through updateCrmCallData.
                        if ((callData.getRemotePartyName().equalsIgnoreCase("Unavailable") || callData.getRemotePartyName().equalsIgnoreCase("private number") || callData.getRemotePartyName().equalsIgnoreCase("Anonymous") || callData.getRemotePartyName().isEmpty() || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(callData.getRemotePartyName())))) {
                            if (call.getRemoteParty().getAddress() != null) {
                                // replaceUnwantedCharacters removes a leading plus and every
                                // hyphen, so '+41-79-123' becomes '4179123'.
                                String replacedNumber = replaceUnwantedCharacters(call.getRemoteParty().getAddress());
                                CrmContactLookup crmContactLookupCallback = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                if (crmContactLookupCallback != null) {
                                    callData.setRemotePartyName(crmContactLookupCallback.getName());
                                    callData.setIsCrm("1");
                                    callData.setCrmId(crmContactLookupCallback.getCrmId());
                                    callData.setCrmType(crmContactLookupCallback.getType());
                                    AppLogger.d(TAG, "Crm call data; crmId " + callData.getCrmId() + " crmType: " + callData.getCrmType());
                                } else {
                                    // The same cleaned number is passed as both arguments, so the
                                    // first search uses the full number with no wildcard.
                                    crmContactLookupRequest(replacedNumber, replacedNumber, callData);
                                }
                            }
                        }
                    }


                    // The recording fields come from preferences only when the assigned services
                    // include Call Recording. Otherwise they keep CallData's defaults, which
                    // saveCallData then copies over the stored values.
                    if (preferenceManager.getAssignedService().contains("Call Recording")) {
                        int recordingOption = preferenceManager.getCallRecordingOption();
                        int recordingState = preferenceManager.getCallRecordingState();
                        callData.setRecordingOption(recordingOption);
                        callData.setRecordingState(recordingState);
                    }

                    if (call.getRemoteParty().getAddress() != null) {
                        callData.setRemotePartyAddress(call.getRemoteParty().getAddress());
                    }else {
                        callData.setRemotePartyAddress("Unavailable");
                    }
                    if (call.getRemoteParty().getUserId() != null) {
                        callData.setRemotePartyUserId(call.getRemoteParty().getUserId());
                    }
                    if (call.getStartTime() != null) {
                        callData.setStartTime(call.getStartTime());
                    }
                    if (call.getAnswerTime() != null) {
                        // The answer time is read as epoch milliseconds. A time ahead of the
                        // device clock is replaced by now, and a non-numeric value throws into the
                        // handler's catch before anything is saved.
                        long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(call.getAnswerTime());
                        if(diff<0){
                            callData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                        }else {
                            callData.setAnswerTime(call.getAnswerTime());
                        }
                    }
                    // With no state the status stays as CallData leaves it; the Ringing checks
                    // below then read that value.
                    if (call.getState() != null) {
                        callData.setStatus(getStatus(call.getState()));
                    }
                    callData.setConference(false);
                    // Ringing calls are not stored, so on this path the call-control list only
                    // gains connected or held calls.
                    if(!callData.getStatus().equals("Ringing")){
                        saveCallData(callData);
                    }
                    // The notification depends on the new call's status, while the UI refresh
                    // depends only on the list having at least one entry.
                    if (getCallDetailsList().size() > 0) {
                        if (callData.getStatus().equals("Ringing")) {
                            if (callData.getPersonality().equals("Terminator")) {
                                sendNotification(callData.getIsCrm().equals("1"),callData.getCrmType(),getString(R.string.incoming_call_from) + " " + callData.getRemotePartyName());
                            } else {
                                sendNotification(callData.getIsCrm().equals("1"),callData.getCrmType(),getString(R.string.outgoing_call_to) + " " + callData.getRemotePartyName());
                            }
                        } else {
                            // Once a call is past ringing, the notification stops naming the
                            // remote party and shows the generic in-progress text.
                            sendNotification(false, "", getString(R.string.call_in_progress));
                        }
                        startCallControlActivity(getBaseContext());
                    }
                } else {
                    AppLogger.d(TAG, "No native call");
                }
            }else{
                AppLogger.d(TAG,"End point address mismatch");
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callUpdatedEvent: "+e);
        }
    }

    /**
     * Returns the last six characters of the string, or the whole string if it is shorter.
     * Characters are not filtered, so '+4179' stays '+4179' and 'sip:1234567@x' gives '4567@x'.
     */
    private String getLast6Digits(String number){
        if(number.length()>=6){
            number=number.substring(number.length()-6);
        }
        return number;
    }

    /**
     * Handles a call taken off hold. It applies the same endpoint, off-hook and conference checks
     * and the same name resolution as callUpdatedEvent, but always stores the call as Active. When
     * the app is not in the foreground, a non-empty stored list brings up the call-in-progress
     * notification. The UI is refreshed in every case that reaches the save.
     */
    private void callRetrievedEvent(CommonEventsModel commonEventsModel) {
        AppLogger.d(TAG, "CallRetrievedEvent received");
        try {
            Call call = commonEventsModel.getEventData().getCalls().get(0);
            String selectedService=preferenceManager.getSelectedService();
            AppLogger.d(TAG,"selectedService: "+selectedService+" bwaNo: "+preferenceManager.getSelectedBroadWorksAnyWhereLocation());
            // Digit-suffix comparison as in callUpdatedEvent; Direct Mobility skips the endpoint
            // test.
            if(selectedService.equals("Direct Mobility") || (call.getEndpoint()!=null && call.getEndpoint().getAddress() != null && isSamePhoneNumber(call.getEndpoint().getAddress(), preferenceManager.getSelectedBroadWorksAnyWhereLocation()))) {
                try {
                    AppLogger.d(TAG, "endPointAddress: " + call.getEndpoint().getAddress() + " bwaNo: " + preferenceManager.getSelectedBroadWorksAnyWhereLocation() + " is Same");
                    preferenceManager.setHasEndPointAddress(true);
                }catch(Exception ignored){

                }
                AppLogger.d(TAG, "isNativeCall: " + isNativeCall());
                if (isNativeCall()) {
                    String callId = "";
                    if (call.getCallId() != null) {
                        callId = call.getCallId();
                    }
                    // A call already marked as a conference participant keeps its conference
                    // status; returning here also skips the save and the UI refresh.
                    if (isConferenceCall(callId)) {
                        return;
                    }
                    CallData callData = new CallData();
                    callData.setCallId(callId);
                    if (call.getPersonality().equalsIgnoreCase("Terminator")) {
                        callData.setPersonality("Terminator");
                    } else {
                        callData.setPersonality("Originator");
                    }
                    if (call.getRemoteParty() != null) {
                        // Same placeholder test as the other handlers: a null, Unavailable,
                        // Anonymous or private number name, or a name equal to the address, sends
                        // the lookup to the local contacts.
                        if (call.getRemoteParty().getName() == null || call.getRemoteParty().getName().equalsIgnoreCase("Unavailable") || call.getRemoteParty().getName().equalsIgnoreCase("Anonymous") || call.getRemoteParty().getName().equalsIgnoreCase("private number") || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(call.getRemoteParty().getName()))) {
                            String result = "";
                            if (call.getRemoteParty().getAddress() != null) {
                                result = dbManager.contactLookUp("%" + getLast6Digits(call.getRemoteParty().getAddress()));
                            }
                            if ((result == null || result.isEmpty()) && (call.getRemoteParty().getUserId() != null && !call.getRemoteParty().getUserId().isEmpty())) {
                                result = dbManager.contactLookUpNameByUserId(call.getRemoteParty().getUserId());
                            }
                            if (result == null || result.isEmpty()) {
                                if (call.getRemoteParty().getName() != null && !call.getRemoteParty().getName().isEmpty()) {
                                    callData.setRemotePartyName(call.getRemoteParty().getName());
                                } else {
                                    callData.setRemotePartyName("Unavailable");
                                }
                            } else {
                                callData.setRemotePartyName(result);
                            }
                        } else {
                            callData.setRemotePartyName(call.getRemoteParty().getName());
                        }
                    } else {
                        callData.setRemotePartyName("Unavailable");
                    }

                    // The CRM cache is checked before any remote search; a miss starts
                    // crmContactLookupRequest with the cleaned number.
                    if (preferenceManager.isCrmLoggedIn()) {
                        if ((callData.getRemotePartyName().equalsIgnoreCase("Unavailable") || callData.getRemotePartyName().equalsIgnoreCase("private number") || callData.getRemotePartyName().equalsIgnoreCase("Anonymous") || callData.getRemotePartyName().isEmpty() || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(callData.getRemotePartyName())))) {
                            if (call.getRemoteParty().getAddress() != null) {
                                String replacedNumber = replaceUnwantedCharacters(call.getRemoteParty().getAddress());
                                CrmContactLookup crmContactLookupCallback = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                if (crmContactLookupCallback != null) {
                                    callData.setRemotePartyName(crmContactLookupCallback.getName());
                                    callData.setIsCrm("1");
                                    callData.setCrmId(crmContactLookupCallback.getCrmId());
                                    callData.setCrmType(crmContactLookupCallback.getType());
                                    AppLogger.d(TAG, "Crm call data; crmId " + callData.getCrmId() + " crmType: " + callData.getCrmType());
                                } else {
                                    crmContactLookupRequest(replacedNumber, replacedNumber, callData);
                                }
                            }
                        }
                    }

                    // Recording option and state are copied from preferences only when Call
                    // Recording is among the assigned services.
                    if (preferenceManager.getAssignedService().contains("Call Recording")) {
                        int recordingOption = preferenceManager.getCallRecordingOption();
                        int recordingState = preferenceManager.getCallRecordingState();
                        callData.setRecordingOption(recordingOption);
                        callData.setRecordingState(recordingState);
                    }

                    if (call.getRemoteParty().getAddress() != null) {
                        callData.setRemotePartyAddress(call.getRemoteParty().getAddress());
                    }else {
                        callData.setRemotePartyAddress("Unavailable");
                    }
                    if (call.getRemoteParty().getUserId() != null) {
                        callData.setRemotePartyUserId(call.getRemoteParty().getUserId());
                    }
                    if (call.getStartTime() != null) {
                        callData.setStartTime(call.getStartTime());
                    }
                    // An answer time ahead of the device clock is replaced by the current time
                    // before it is stored.
                    if (call.getAnswerTime() != null) {
                        long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(call.getAnswerTime());
                        if(diff<0){
                            callData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                        }else {
                            callData.setAnswerTime(call.getAnswerTime());
                        }
                    }
                    // Retrieval always means Active here, whatever state the event reports.
                    callData.setStatus("Active");
                    callData.setConference(false);
                    saveCallData(callData);
                    // While the app is in the foreground no notification is posted; the refresh
                    // below brings up the call-control activity instead.
                    if (!preferenceManager.isAppinForeground()) {
                        if (getCallDetailsList().size()>0) {
                            sendNotification(false, "", getString(R.string.call_in_progress));
                        }else if (callData.getCallId() != null && !callData.getRemotePartyName().isEmpty()) {
                            if (callData.getPersonality().equals("Terminator")) {
                                sendNotification(callData.getIsCrm().equals("1"), callData.getCrmType(), getString(R.string.incoming_call_from) + " " + callData.getRemotePartyName());
                            } else {
                                sendNotification(callData.getIsCrm().equals("1"), callData.getCrmType(), getString(R.string.outgoing_call_to) + " " + callData.getRemotePartyName());
                            }
                        }
                    }
                    // Runs whether or not a notification was posted, so the broadcasts and the
                    // menu flag follow the stored list.
                    startCallControlActivity(getBaseContext());
                } else {
                    AppLogger.d(TAG, "No native call");
                }
            }else{
                AppLogger.d(TAG,"End point address mismatch");
            }
        } catch (Exception e) {
              AppLogger.d(TAG, "Exception in callRetrievedEvent: " + e);
        }
    }

    /**
     * Stores the event's first call as On hold. An event whose state is Remote Held is skipped.
     * There is no endpoint test here, only the off-hook and conference checks. No notification is
     * posted; only the UI is refreshed.
     */
    private void callHeldEvent(CommonEventsModel commonEventsModel){
        AppLogger.d(TAG, "CallHeldEvent received");
        try {
            Call call = commonEventsModel.getEventData().getCalls().get(0);
            String callState=call.getState();
            // Only the exact text Remote Held is skipped; any other held state goes on to be
            // stored as On hold.
            boolean isRemoteHeld=(callState!=null && callState.length()>0 && callState.contentEquals("Remote Held"));
            if(!isRemoteHeld) {
                String selectedService=preferenceManager.getSelectedService();
                AppLogger.d(TAG,"selectedService: "+selectedService+" bwaNo: "+preferenceManager.getSelectedBroadWorksAnyWhereLocation());
                AppLogger.d(TAG, "isNativeCall: " + isNativeCall());
                if (isNativeCall()) {
                    String callId = "";
                    if (call.getCallId() != null) {
                        callId = call.getCallId();
                    }
                    // A conference participant stays under the conference events' control; the
                    // early return skips the save and the refresh.
                    if (isConferenceCall(callId)) {
                        return;
                    }
                    CallData callData = new CallData();
                    callData.setCallId(callId);
                    if (call.getPersonality().equalsIgnoreCase("Terminator")) {
                        callData.setPersonality("Terminator");
                    } else {
                        callData.setPersonality("Originator");
                    }
                    if (call.getRemoteParty() != null) {
                        // Same missing-name rule as the other handlers before trying the local
                        // contacts.
                        if (call.getRemoteParty().getName() == null || call.getRemoteParty().getName().equalsIgnoreCase("Unavailable") || call.getRemoteParty().getName().equalsIgnoreCase("Anonymous") || call.getRemoteParty().getName().equalsIgnoreCase("private number") || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(call.getRemoteParty().getName()))) {
                            String result = "";
                            if (call.getRemoteParty().getAddress() != null) {
                                result = dbManager.contactLookUp("%" + getLast6Digits(call.getRemoteParty().getAddress()));
                            }
                            if ((result == null || result.isEmpty()) && (call.getRemoteParty().getUserId() != null && !call.getRemoteParty().getUserId().isEmpty())) {
                                result = dbManager.contactLookUpNameByUserId(call.getRemoteParty().getUserId());
                            }
                            if (result == null || result.isEmpty()) {
                                if (call.getRemoteParty().getName() != null && !call.getRemoteParty().getName().isEmpty()) {
                                    callData.setRemotePartyName(call.getRemoteParty().getName());
                                } else {
                                    callData.setRemotePartyName("Unavailable");
                                }
                            } else {
                                callData.setRemotePartyName(result);
                            }
                        } else {
                            callData.setRemotePartyName(call.getRemoteParty().getName());
                        }
                    } else {
                        callData.setRemotePartyName("Unavailable");
                    }
                    if (preferenceManager.isCrmLoggedIn()) {
                        // A remaining placeholder name sends the cleaned number first to the CRM
                        // cache and then to the remote search.
                        if ((callData.getRemotePartyName().equalsIgnoreCase("Unavailable") || callData.getRemotePartyName().equalsIgnoreCase("private number") || callData.getRemotePartyName().equalsIgnoreCase("Anonymous") || callData.getRemotePartyName().isEmpty() || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(callData.getRemotePartyName())))) {
                            if (call.getRemoteParty().getAddress() != null) {
                                String replacedNumber = replaceUnwantedCharacters(call.getRemoteParty().getAddress());
                                CrmContactLookup crmContactLookupCallback = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                if (crmContactLookupCallback != null) {
                                    callData.setRemotePartyName(crmContactLookupCallback.getName());
                                    callData.setIsCrm("1");
                                    callData.setCrmId(crmContactLookupCallback.getCrmId());
                                    callData.setCrmType(crmContactLookupCallback.getType());
                                    AppLogger.d(TAG, "Crm call data; crmId " + callData.getCrmId() + " crmType: " + callData.getCrmType());
                                } else {
                                    crmContactLookupRequest(replacedNumber, replacedNumber, callData);
                                }
                            }
                        }
                    }

                    // Recording fields are copied only when Call Recording is assigned.
                    if (preferenceManager.getAssignedService().contains("Call Recording")) {
                        int recordingOption = preferenceManager.getCallRecordingOption();
                        int recordingState = preferenceManager.getCallRecordingState();
                        callData.setRecordingOption(recordingOption);
                        callData.setRecordingState(recordingState);
                    }

                    if (call.getRemoteParty().getAddress() != null) {
                        callData.setRemotePartyAddress(call.getRemoteParty().getAddress());
                    }else {
                        callData.setRemotePartyAddress("Unavailable");
                    }
                    if (call.getRemoteParty().getUserId() != null) {
                        callData.setRemotePartyUserId(call.getRemoteParty().getUserId());
                    }
                    if (call.getStartTime() != null) {
                        callData.setStartTime(call.getStartTime());
                    }
                    // A future answer time is clamped to now; an earlier one is stored as sent.
                    if (call.getAnswerTime() != null) {
                        long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(call.getAnswerTime());
                        if(diff<0){
                            callData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                        }else {
                            callData.setAnswerTime(call.getAnswerTime());
                        }
                    }
                    // The held status is fixed here, not taken from getStatus.
                    callData.setStatus("On hold");
                    callData.setConference(false);
                    // saveCallData merges into an existing entry with the same id, so a held call
                    // keeps any name or time it already had when the event omits them.
                    saveCallData(callData);
                    startCallControlActivity(getBaseContext());
                } else {
                    AppLogger.d(TAG, "No native call");
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callHeldEvent: " + e);
        }
    }

    /**
     * Handles an incoming call for this user, meaning an event with no targetId and Terminator
     * personality. Its id is checked against the last call released as Forbidden; a match skips
     * the call and clears that id, so the skip happens once. Otherwise the call is built with
     * status Ringing, stored only under Direct Mobility, announced with an incoming-call
     * notification, and the missed-call count is raised. There is no endpoint or off-hook check
     * here.
     */
    private void callReceivedEvent(CommonEventsModel commonEventsModel) {
        AppLogger.d(TAG, "CallReceivedEvent received");
        try {
            Call call = commonEventsModel.getEventData().getCalls().get(0);
            // Events carrying a targetId are ignored, as are those with any personality other than
            // Terminator.
            if(commonEventsModel.getTargetId()==null){
                if(call.getPersonality().contentEquals("Terminator")){
                    String callId = "";
                    if (call.getCallId() != null) {
                        callId = call.getCallId();
                    }
                    AppLogger.d(TAG,"callId: "+callId+" lastReleasedForbiddenCallId: "+UnityApplication.getContext().getLastReleasedForbiddenCallId());
                    // For example, if a Forbidden release stored id X and a received event for X
                    // then arrives, this test fails and the else branch below clears the stored
                    // id.
                    if(!callId.equals(UnityApplication.getContext().getLastReleasedForbiddenCallId())){
                        if (isConferenceCall(callId)) {
                            return;
                        }
                        CallData callData = new CallData();
                        callData.setCallId(callId);
                        if (call.getPersonality().equalsIgnoreCase("Terminator")) {
                            callData.setPersonality("Terminator");
                        } else {
                            callData.setPersonality("Originator");
                        }
                        if (call.getRemoteParty() != null) {
                            // Same missing-name rule as the other handlers before trying the local
                            // contacts.
                            if (call.getRemoteParty().getName() == null || call.getRemoteParty().getName().equalsIgnoreCase("Unavailable") || call.getRemoteParty().getName().equalsIgnoreCase("Anonymous") || call.getRemoteParty().getName().equalsIgnoreCase("private number") || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(call.getRemoteParty().getName()))) {
                                String result = "";
                                if (call.getRemoteParty().getAddress() != null) {
                                    result = dbManager.contactLookUp("%" + getLast6Digits(call.getRemoteParty().getAddress()));
                                }
                                if ((result == null || result.isEmpty()) && (call.getRemoteParty().getUserId() != null && !call.getRemoteParty().getUserId().isEmpty())) {
                                    result = dbManager.contactLookUpNameByUserId(call.getRemoteParty().getUserId());
                                }
                                if (result == null || result.isEmpty()) {
                                    if (call.getRemoteParty().getName() != null && !call.getRemoteParty().getName().isEmpty()) {
                                        callData.setRemotePartyName(call.getRemoteParty().getName());
                                    } else {
                                        callData.setRemotePartyName("Unavailable");
                                    }
                                } else {
                                    callData.setRemotePartyName(result);
                                }
                            } else {
                                callData.setRemotePartyName(call.getRemoteParty().getName());
                            }
                        } else {
                            callData.setRemotePartyName("Unavailable");
                        }
                        if (preferenceManager.isCrmLoggedIn()) {
                            // Placeholder names trigger the CRM cache and then the remote search;
                            // a remote hit later updates the stored call and the visible
                            // notification.
                            if ((callData.getRemotePartyName().equalsIgnoreCase("Unavailable") || callData.getRemotePartyName().equalsIgnoreCase("private number") || callData.getRemotePartyName().equalsIgnoreCase("Anonymous") || callData.getRemotePartyName().isEmpty() || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(callData.getRemotePartyName())))) {
                                if (call.getRemoteParty().getAddress() != null) {
                                    String replacedNumber = replaceUnwantedCharacters(call.getRemoteParty().getAddress());
                                    CrmContactLookup crmContactLookupCallback = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                    if (crmContactLookupCallback != null) {
                                        callData.setRemotePartyName(crmContactLookupCallback.getName());
                                        callData.setIsCrm("1");
                                        callData.setCrmId(crmContactLookupCallback.getCrmId());
                                        callData.setCrmType(crmContactLookupCallback.getType());
                                        AppLogger.d(TAG, "Crm call data; crmId " + callData.getCrmId() + " crmType: " + callData.getCrmType());
                                    } else {
                                        crmContactLookupRequest(replacedNumber, replacedNumber, callData);
                                    }
                                }
                            }
                        }

                        // Recording fields come from preferences only when Call Recording is
                        // assigned.
                        if (preferenceManager.getAssignedService().contains("Call Recording")) {
                            int recordingOption = preferenceManager.getCallRecordingOption();
                            int recordingState = preferenceManager.getCallRecordingState();
                            callData.setRecordingOption(recordingOption);
                            callData.setRecordingState(recordingState);
                        }

                        if (call.getRemoteParty().getAddress() != null) {
                            callData.setRemotePartyAddress(call.getRemoteParty().getAddress());
                        } else {
                            callData.setRemotePartyAddress("Unavailable");
                        }
                        if (call.getRemoteParty().getUserId() != null) {
                            callData.setRemotePartyUserId(call.getRemoteParty().getUserId());
                        }
                        if (call.getStartTime() != null) {
                            callData.setStartTime(call.getStartTime());
                        }
                        // Future answer times are clamped to now, as in the other handlers.
                        if (call.getAnswerTime() != null) {
                            long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(call.getAnswerTime());
                            if (diff < 0) {
                                callData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                            } else {
                                callData.setAnswerTime(call.getAnswerTime());
                            }
                        }
                        // A received call is always Ringing at this point.
                        callData.setStatus("Ringing");
                        callData.setConference(false);
                        // Only Direct Mobility stores a ringing call; with other services the
                        // notification is the only trace until a later event saves it.
                        if(preferenceManager.getSelectedService().equals("Direct Mobility")) {
                            saveCallData(callData);
                        }
                        if (callData.getStatus().equals("Ringing")) {
                            sendNotification(callData.getIsCrm().equals("1"), callData.getCrmType(), getString(R.string.incoming_call_from) + " " + callData.getRemotePartyName());
                        }
                        // Every received call counts as missed until callAnsweredEvent or a
                        // Forbidden release lowers the count again. The keep-alive summary reads
                        // this counter.
                        UnityApplication.getContext().incrementMissedCallCount();
                        AppLogger.d(TAG, "Missed call count incremented. Count: " + UnityApplication.getContext().getMissedCallCount());
                    }else{
                        AppLogger.d(TAG,"Forbidden call. Not processing");
                        // Clearing the stored id means only the first received event after a
                        // Forbidden release is skipped.
                        UnityApplication.getContext().setLastReleasedForbiddenCallId("");
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callReceivedEvent: " + e);
        }
    }

    /**
     * Runs for answered events unless the state is Held. For the user's own events, those with no
     * targetId, that pass the endpoint and off-hook checks, the call is stored with its mapped
     * state, isAnswered is set and call in progress is shown. Events that fail those checks clear
     * the call notification. Any non-held answer then lowers the missed-call count, even one with
     * a targetId, unless the conference early return ended the handler first.
     */
    private void callAnsweredEvent(CommonEventsModel commonEventsModel){
        AppLogger.d(TAG, "CallAnsweredEvent received");
        try {
            final Call call = commonEventsModel.getEventData().getCalls().get(0);
            // Calling equalsIgnoreCase on the literal allows a null state, which then counts as
            // not held.
            if(!"Held".equalsIgnoreCase(call.getState())) {
                if (commonEventsModel.getTargetId() == null) {
                    String selectedService=preferenceManager.getSelectedService();
                    AppLogger.d(TAG,"selectedService: "+selectedService+" bwaNo: "+preferenceManager.getSelectedBroadWorksAnyWhereLocation());
                    if(selectedService.equals("Direct Mobility") || (call.getEndpoint().getAddress() != null && isSamePhoneNumber(call.getEndpoint().getAddress(), preferenceManager.getSelectedBroadWorksAnyWhereLocation()))) {
                        try {
                            AppLogger.d(TAG, "endPointAddress: " + call.getEndpoint().getAddress() + " bwaNo: " + preferenceManager.getSelectedBroadWorksAnyWhereLocation() + " is Same");
                            preferenceManager.setHasEndPointAddress(true);
                        }catch(Exception ignored){

                        }
                        AppLogger.d(TAG, "isNativeCall: " + isNativeCall());
                        if (isNativeCall()) {
                            String callId = "";
                            if (call.getCallId() != null) {
                                callId = call.getCallId();
                            }

                            // Returning here also skips the missed-call decrement at the end of
                            // the handler.
                            if (isConferenceCall(callId)) {
                                return;
                            }
                            CallData callData = new CallData();
                            callData.setCallId(callId);
                            if (call.getPersonality().equalsIgnoreCase("Terminator")) {
                                callData.setPersonality("Terminator");
                            } else {
                                callData.setPersonality("Originator");
                            }
                            // The mapped state comes in before the name lookup, so a ringing
                            // answer would be stored as Ringing, not Active.
                            if (call.getState() != null) {
                                callData.setStatus(getStatus(call.getState()));
                            }

                            if (call.getRemoteParty() != null) {
                                // Same missing-name rule as the other handlers.
                                if (call.getRemoteParty().getName() == null || call.getRemoteParty().getName().equalsIgnoreCase("Unavailable") || call.getRemoteParty().getName().equalsIgnoreCase("Anonymous") || call.getRemoteParty().getName().equalsIgnoreCase("private number") || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(call.getRemoteParty().getName()))) {
                                    String result = "";
                                    if (call.getRemoteParty().getAddress() != null) {
                                        result = dbManager.contactLookUp("%" + getLast6Digits(call.getRemoteParty().getAddress()));
                                    }
                                    if ((result == null || result.isEmpty()) && (call.getRemoteParty().getUserId() != null && !call.getRemoteParty().getUserId().isEmpty())) {
                                        result = dbManager.contactLookUpNameByUserId(call.getRemoteParty().getUserId());
                                    }
                                    if (result == null || result.isEmpty()) {
                                        if (call.getRemoteParty().getName() != null && !call.getRemoteParty().getName().isEmpty()) {
                                            callData.setRemotePartyName(call.getRemoteParty().getName());
                                        } else {
                                            callData.setRemotePartyName("Unavailable");
                                        }
                                    } else {
                                        callData.setRemotePartyName(result);
                                    }
                                } else {
                                    callData.setRemotePartyName(call.getRemoteParty().getName());
                                }
                            } else {
                                callData.setRemotePartyName("Unavailable");
                            }
                            if (preferenceManager.isCrmLoggedIn()) {
                                // The CRM cache and then the remote search are tried for a name
                                // that is still a placeholder.
                                if ((callData.getRemotePartyName().equalsIgnoreCase("Unavailable") || callData.getRemotePartyName().equalsIgnoreCase("private number") || callData.getRemotePartyName().equalsIgnoreCase("Anonymous") || callData.getRemotePartyName().isEmpty() || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(callData.getRemotePartyName())))) {
                                    if (call.getRemoteParty().getAddress() != null) {
                                        String replacedNumber = replaceUnwantedCharacters(call.getRemoteParty().getAddress());
                                        CrmContactLookup crmContactLookupCallback = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                        if (crmContactLookupCallback != null) {
                                            callData.setRemotePartyName(crmContactLookupCallback.getName());
                                            callData.setIsCrm("1");
                                            callData.setCrmId(crmContactLookupCallback.getCrmId());
                                            callData.setCrmType(crmContactLookupCallback.getType());
                                            AppLogger.d(TAG, "Crm call data; crmId " + callData.getCrmId() + " crmType: " + callData.getCrmType());
                                        } else {
                                            crmContactLookupRequest(replacedNumber, replacedNumber, callData);
                                        }
                                    }
                                }
                            }

                            if (preferenceManager.getAssignedService().contains("Call Recording")) {
                                callData.setRecordingOption(preferenceManager.getCallRecordingOption());
                                // Answered calls take their recording state from
                                // getCallRecordingState, derived from the option, instead of the
                                // stored state the other handlers copy.
                                callData.setRecordingState(getCallRecordingState());
                            }

                            if (call.getRemoteParty().getAddress() != null) {
                                callData.setRemotePartyAddress(call.getRemoteParty().getAddress());
                            } else {
                                callData.setRemotePartyAddress("Unavailable");
                            }
                            if (call.getRemoteParty().getUserId() != null) {
                                callData.setRemotePartyUserId(call.getRemoteParty().getUserId());
                            }
                            if (call.getStartTime() != null) {
                                callData.setStartTime(call.getStartTime());
                            }
                            // Future answer times are replaced by now before storing.
                            if (call.getAnswerTime() != null) {
                                long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(call.getAnswerTime());
                                if(diff<0){
                                    callData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                                }else {
                                    callData.setAnswerTime(call.getAnswerTime());
                                }
                            }
                            callData.setConference(false);
                            saveCallData(callData);
                            // Set just before the refresh, so startCallControlActivity takes its
                            // background-service branch for this answer even when the app is in
                            // the foreground.
                            isAnswered = true;
                            startCallControlActivity(getBaseContext());
                            if (getCallDetailsList().size() > 0) {
                                sendNotification(false, "", getString(R.string.call_in_progress));
                            }
                        } else {
                            AppLogger.d(TAG, "No native call");
                            // Off-hook is false, so the handset has no cellular call; the ringing
                            // notification is cleared.
                            clearNotification(0, "callControlNotificationTag");
                        }
                    }else{
                        AppLogger.d(TAG,"End point address mismatch");
                        // The endpoint belongs to another device, so the call notification is
                        // removed from this one.
                        clearNotification(0, "callControlNotificationTag");
                    }
                }
                // Runs for non-held answers whether or not the call was stored.
                UnityApplication.getContext().decrementMissedCallCount();
                AppLogger.d(TAG, "Missed call count decremented. Count: " + UnityApplication.getContext().getMissedCallCount());
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception while processing call answered event: "+e);
        }
    }

    /**
     * Maps the recording option to a starting recording state: option 0 gives 2, 1 gives 0, 2
     * gives 3, 3 gives 1, and any other option gives 0. The values pass through strings and
     * parseInt, but the result is always one of these four constants.
     */
    private int getCallRecordingState() {
        int callRecordingOption = preferenceManager.getCallRecordingOption();
        int callRecordingState;
        String state;
        switch (callRecordingOption) {
            case 0:
                state="2";
                break;
            case 1:
                state="0";
                break;
            case 3:
                state="1";
                break;
            case 2:
                state="3";
                break;
            default:
                state="0";
        }
        callRecordingState=Integer.parseInt(state);
        return callRecordingState;
    }

    /**
     * For the user's own outgoing call, meaning an event with no targetId and Originator
     * personality, resolves the remote name and posts an outgoing-call notification. The call is
     * not saved here; updated, answered or subscription events store it later. Conference calls
     * are skipped.
     */
    private void callOriginatedEvent(CommonEventsModel commonEventsModel) {
        AppLogger.d(TAG, "CallOriginatedEvent received");
        try {
            if (commonEventsModel.getTargetId() == null) {
                final Call call = commonEventsModel.getEventData().getCalls().get(0);
                // A null call from the list is filtered here; an empty list throws from get(0) and
                // is logged by the outer catch.
                if (call != null && call.getPersonality().equalsIgnoreCase("Originator")) {
                    String callId = "";
                    if (call.getCallId() != null) {
                        callId = call.getCallId();
                    }
                    if (isConferenceCall(callId)) {
                        return;
                    }
                    CallData callData = new CallData();
                    callData.setCallId(callId);
                    if (call.getPersonality().equalsIgnoreCase("Terminator")) {
                        callData.setPersonality("Terminator");
                    } else {
                        callData.setPersonality("Originator");
                    }
                    if (call.getState() != null) {
                        callData.setStatus(getStatus(call.getState()));
                    }
                    if (call.getRemoteParty() != null) {
                        // Same missing-name rule as the other handlers; a found contact name is
                        // also logged.
                        if (call.getRemoteParty().getName() == null || call.getRemoteParty().getName().equalsIgnoreCase("Unavailable") || call.getRemoteParty().getName().equalsIgnoreCase("Anonymous") || call.getRemoteParty().getName().equalsIgnoreCase("private number") || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(call.getRemoteParty().getName()))) {
                            String result = "";
                            if (call.getRemoteParty().getAddress() != null) {
                                result = dbManager.contactLookUp("%" + getLast6Digits(call.getRemoteParty().getAddress()));
                            }
                            if ((result == null || result.isEmpty()) && (call.getRemoteParty().getUserId() != null && !call.getRemoteParty().getUserId().isEmpty())) {
                                result = dbManager.contactLookUpNameByUserId(call.getRemoteParty().getUserId());
                            }
                            if (result == null || result.isEmpty()) {
                                if (call.getRemoteParty().getName() != null && !call.getRemoteParty().getName().isEmpty()) {
                                    callData.setRemotePartyName(call.getRemoteParty().getName());
                                } else {
                                    callData.setRemotePartyName("Unavailable");
                                }
                            } else {
                                AppLogger.d(TAG, "Contact look up name: " + result);
                                callData.setRemotePartyName(result);
                            }
                        } else {
                            callData.setRemotePartyName(call.getRemoteParty().getName());
                        }
                    } else {
                        callData.setRemotePartyName("Unavailable");
                    }

                    if (preferenceManager.isCrmLoggedIn()) {
                        // A placeholder name sends the cleaned number to the CRM cache and then to
                        // the remote search. The search result finds no stored entry to update
                        // until a later event saves the call, but it still re-posts the visible
                        // notification.
                        if ((callData.getRemotePartyName().equalsIgnoreCase("Unavailable") || callData.getRemotePartyName().equalsIgnoreCase("private number") || callData.getRemotePartyName().equalsIgnoreCase("Anonymous") || callData.getRemotePartyName().isEmpty() || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(callData.getRemotePartyName())))) {
                            if (call.getRemoteParty().getAddress() != null) {
                                String replacedNumber = replaceUnwantedCharacters(call.getRemoteParty().getAddress());
                                CrmContactLookup crmContactLookupCallback = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                if (crmContactLookupCallback != null) {
                                    callData.setRemotePartyName(crmContactLookupCallback.getName());
                                    callData.setIsCrm("1");
                                    callData.setCrmId(crmContactLookupCallback.getCrmId());
                                    callData.setCrmType(crmContactLookupCallback.getType());
                                    AppLogger.d(TAG, "Crm call data; crmId " + callData.getCrmId() + " crmType: " + callData.getCrmType());
                                } else {
                                    crmContactLookupRequest(replacedNumber, replacedNumber, callData);
                                }
                            }
                        }
                    }

                    // Recording fields are filled when Call Recording is assigned, although this
                    // handler does not save the entry.
                    if (preferenceManager.getAssignedService().contains("Call Recording")) {
                        int recordingOption = preferenceManager.getCallRecordingOption();
                        int recordingState = preferenceManager.getCallRecordingState();
                        callData.setRecordingOption(recordingOption);
                        callData.setRecordingState(recordingState);
                    }

                    if (call.getRemoteParty().getAddress() != null) {
                        callData.setRemotePartyAddress(call.getRemoteParty().getAddress());
                    } else {
                        callData.setRemotePartyAddress("Unavailable");
                    }
                    if (call.getRemoteParty().getUserId() != null) {
                        callData.setRemotePartyUserId(call.getRemoteParty().getUserId());
                    }
                    // Start and answer times each get their own try, so a malformed time is logged
                    // and the notification still goes out.
                    try {
                        if (call.getStartTime() != null) {
                            callData.setStartTime(call.getStartTime());
                        }
                    }catch(Exception e){
                        AppLogger.d(TAG,"Exception: "+e);
                    }
                    try {
                        if (call.getAnswerTime() != null) {
                            long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(call.getAnswerTime());
                            if(diff<0){
                                callData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                            }else {
                                callData.setAnswerTime(call.getAnswerTime());
                            }
                        }
                    }catch(Exception e){
                        AppLogger.d(TAG,"Exception: "+e);
                    }
                    callData.setConference(false);
                    // The personality was checked as Originator above, so the outgoing wording is
                    // the one shown.
                    if (callData.getPersonality().equals("Terminator")) {
                        sendNotification(callData.getIsCrm().equals("1"),callData.getCrmType(), getString(R.string.incoming_call_from) + " " + callData.getRemotePartyName());
                    } else{
                        sendNotification(callData.getIsCrm().equals("1"),callData.getCrmType(), getString(R.string.outgoing_call_to) + " " + callData.getRemotePartyName());
                    }
                }
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in CallOriginatedEvent: "+e);
        }
    }

    /**
     * Answers true when a stored call with this id has status Active-Conference or
     * Hold-Conference. The single-call handlers return early on it, so conference status set by
     * the conference events is not overwritten by them.
     */
    private boolean isConferenceCall(String callId){
        boolean conferenceCall=false;
        List<CallData> callDatas=getCallDetailsList();
        for(CallData callData : callDatas){
            // Stored ids are compared exactly; an empty id matches only a stored call with an
            // empty id.
            if(callId.contentEquals(callData.getCallId()) && (callData.getStatus().contentEquals("Active-Conference") || callData.getStatus().contentEquals("Hold-Conference"))){
                conferenceCall=true;
                break;
            }
        }
        return conferenceCall;
    }

    /**
     * Resynchronises the stored list from a full call snapshot sent for the user's own
     * subscription. Conference participants are gathered first and share one status. Each listed
     * call that passes the endpoint and off-hook checks is stored and its id recorded; afterwards,
     * stored calls missing from that id set are removed, and call in progress is shown if any
     * remain. When no call qualifies the list is emptied, and an empty snapshot also clears the
     * call notification and the popup.
     */
    private void callSubScriptionEvent(CallSubscriptionEventsModel callSubscriptionEventsModel) {
        try {
            if(callSubscriptionEventsModel.getTargetId()==null) {
                List<String> subscriptionList = new ArrayList<>();
                List<String> conferenceParticipantList = new ArrayList<>();
                String conferenceParticipantCallId;
                String conferenceParcipantStatus = "";
                boolean hasConference = false;
                try {
                    // Participant ids are collected first so that each call in the snapshot can be
                    // recognised as part of the conference while it is processed.
                    if (callSubscriptionEventsModel.getEventData().getConference() != null && callSubscriptionEventsModel.getEventData().getConference().getConferenceParticipantList() != null && callSubscriptionEventsModel.getEventData().getConference().getConferenceParticipantList().size() > 0) {
                        for (ConferenceParticipant conferenceParticipant : callSubscriptionEventsModel.getEventData().getConference().getConferenceParticipantList()) {
                            conferenceParticipantCallId = conferenceParticipant.getCallId();
                            conferenceParticipantList.add(conferenceParticipantCallId);

                        }
                        hasConference = true;
                        // Held gives Hold-Conference for all participants, and any other state
                        // gives Active-Conference.
                        if (callSubscriptionEventsModel.getEventData().getConference().getState().contentEquals("Held")) {
                            conferenceParcipantStatus = "Hold-Conference";
                        } else {
                            conferenceParcipantStatus = "Active-Conference";
                        }

                    }
                }catch(Exception e){
                    AppLogger.d(TAG,"Exception while fetching conference participant list: "+e);
                }

                String hookStatus = null;
                try {
                    hookStatus = callSubscriptionEventsModel.getEventData().getHookStatus();
                    AppLogger.d(TAG,"subscription hookStatus: "+hookStatus);
                    if (callSubscriptionEventsModel.getEventData().getCalls() != null && callSubscriptionEventsModel.getEventData().getCalls().size() > 0) {
                        AppLogger.d(TAG,"subscriptionList size: "+callSubscriptionEventsModel.getEventData().getCalls().size());
                        for (com.ralmerix.unity.mobile.android.data.model.callcontrolevents.callsubscriptionevents.Call call : callSubscriptionEventsModel.getEventData().getCalls()) {
                            String selectedService=preferenceManager.getSelectedService();
                            AppLogger.d(TAG,"selectedService: "+selectedService+" bwaNo: "+preferenceManager.getSelectedBroadWorksAnyWhereLocation());
                            // Each call in the snapshot is tested on its own endpoint, so a mixed
                            // snapshot can store some calls and skip others.
                            if(selectedService.equals("Direct Mobility") || (call.getEndpoint().getAddress()!=null && isSamePhoneNumber(call.getEndpoint().getAddress(),preferenceManager.getSelectedBroadWorksAnyWhereLocation()))){
                                try {
                                    AppLogger.d(TAG, "endPointAddress: " + call.getEndpoint().getAddress() + " bwaNo: " + preferenceManager.getSelectedBroadWorksAnyWhereLocation() + " is Same");
                                    preferenceManager.setHasEndPointAddress(true);
                                }catch(Exception ignored){

                                }
                                AppLogger.d(TAG, "isNativeCall: "+isNativeCall());
                                if (isNativeCall()) {
                                    String callId = "";
                                    if (call.getCallId() != null) {
                                        callId = call.getCallId();
                                    }
                                    if (isConferenceCall(callId)) {
                                        return;
                                    }
                                    CallData callData = new CallData();
                                    AppLogger.d(TAG, "subscriptionList callId: " + callId);
                                    callData.setCallId(callId);
                                    // Only calls that pass the checks are recorded, and only
                                    // recorded ids survive the reconciliation below.
                                    subscriptionList.add(callId);
                                    if (call.getPersonality() != null) {
                                        callData.setPersonality(call.getPersonality());
                                    }
                                    if (call.getState() != null) {
                                        // Conference participants take the shared conference
                                        // status and flag instead of their own mapped state.
                                        if (hasConference && conferenceParticipantList.contains(callId)) {
                                            callData.setStatus(conferenceParcipantStatus);
                                            callData.setConference(true);
                                        } else {
                                            callData.setStatus(getStatus(call.getState()));
                                        }
                                    }

                                    if (call.getRemoteParty() != null) {
                                        // Same missing-name rule as the single-call handlers.
                                        if (call.getRemoteParty().getName() == null || call.getRemoteParty().getName().equalsIgnoreCase("Unavailable") || call.getRemoteParty().getName().equalsIgnoreCase("Anonymous") || call.getRemoteParty().getName().equalsIgnoreCase("private number") || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(call.getRemoteParty().getName()))) {
                                            String result = "";
                                            if (call.getRemoteParty().getAddress() != null) {
                                                result = dbManager.contactLookUp("%" + getLast6Digits(call.getRemoteParty().getAddress()));
                                            }
                                            if ((result == null || result.isEmpty()) && (call.getRemoteParty().getUserId() != null && !call.getRemoteParty().getUserId().isEmpty())) {
                                                result = dbManager.contactLookUpNameByUserId(call.getRemoteParty().getUserId());
                                            }
                                            if (result == null || result.isEmpty()) {
                                                if (call.getRemoteParty().getName() != null && !call.getRemoteParty().getName().isEmpty()) {
                                                    callData.setRemotePartyName(call.getRemoteParty().getName());
                                                } else {
                                                    callData.setRemotePartyName("Unavailable");
                                                }
                                            } else {
                                                callData.setRemotePartyName(result);
                                            }

                                        } else {
                                            callData.setRemotePartyName(call.getRemoteParty().getName());
                                        }
                                    } else {
                                        callData.setRemotePartyName("Unavailable");
                                    }
                                    if (preferenceManager.isCrmLoggedIn()) {
                                        // Placeholder names go to the CRM cache and then to the
                                        // remote search.
                                        if ((callData.getRemotePartyName().equalsIgnoreCase("Unavailable") || callData.getRemotePartyName().equalsIgnoreCase("private number") || callData.getRemotePartyName().equalsIgnoreCase("Anonymous") || callData.getRemotePartyName().isEmpty() || (call.getRemoteParty().getAddress() != null && call.getRemoteParty().getAddress().equals(callData.getRemotePartyName())))) {
                                            if (call.getRemoteParty().getAddress() != null) {
                                                String replacedNumber = replaceUnwantedCharacters(call.getRemoteParty().getAddress());
                                                CrmContactLookup crmContactLookupCallback = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                                if (crmContactLookupCallback != null) {
                                                    callData.setRemotePartyName(crmContactLookupCallback.getName());
                                                    callData.setIsCrm("1");
                                                    callData.setCrmId(crmContactLookupCallback.getCrmId());
                                                    callData.setCrmType(crmContactLookupCallback.getType());
                                                    AppLogger.d(TAG, "Crm call data; crmId " + callData.getCrmId() + " crmType: " + callData.getCrmType());
                                                } else {
                                                    crmContactLookupRequest(replacedNumber, replacedNumber, callData);
                                                }
                                            }
                                        }
                                    }

                                    // Recording fields come from preferences when Call Recording
                                    // is assigned.
                                    if (preferenceManager.getAssignedService().contains("Call Recording")) {
                                        int recordingOption = preferenceManager.getCallRecordingOption();
                                        int recordingState = preferenceManager.getCallRecordingState();
                                        callData.setRecordingOption(recordingOption);
                                        callData.setRecordingState(recordingState);
                                    }

                                    // The subscription path sets no Unavailable fallback, so a
                                    // missing address leaves the field empty and saveCallData
                                    // keeps any stored address.
                                    if (call.getRemoteParty().getAddress() != null) {
                                        callData.setRemotePartyAddress(call.getRemoteParty().getAddress());
                                    }
                                    if (call.getRemoteParty().getUserId() != null) {
                                        callData.setRemotePartyUserId(call.getRemoteParty().getUserId());
                                    }
                                    if (call.getStartTime() != null) {
                                        callData.setStartTime(call.getStartTime());
                                    }
                                    // Future answer times are replaced by the current time.
                                    if (call.getAnswerTime() != null) {
                                        long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(call.getAnswerTime());
                                        if(diff<0){
                                            callData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                                        }else {
                                            callData.setAnswerTime(call.getAnswerTime());
                                        }
                                    }
                                    if (conferenceParticipantList.contains(callId)) {
                                        callData.setConference(true);
                                    } else {
                                        callData.setConference(false);
                                    }
                                    // Each qualifying call is upserted right away, so the
                                    // reconciliation below reads a list that already holds this
                                    // snapshot.
                                    saveCallData(callData);
                                } else {
                                    AppLogger.d(TAG,"No native call");
                                }
                            }else{
                                AppLogger.d(TAG,"End point address mismatch");
                            }
                        }
                    }else{
                        // An empty snapshot clears the call notification only when it is actually
                        // showing, then asks the popup to close.
                        if(isCallNotification(0)){
                            clearNotification(0,"callControlNotificationTag");
                        }
                        stopCallControlService();
                    }
                } catch(Exception e){
                    AppLogger.d(TAG,"Exception while fetching call list: "+e);
                }
                if(subscriptionList.size()>0) {
                    List<CallData> callDatas = getCallDetailsList();
                    // Loops over one loaded copy while removeCallData reloads and saves
                    // preferences for each stale id, so the indices read here do not shift. For
                    // example, stored A, B and C with a snapshot of A and C removes only B.
                    for (int i = 0; i < callDatas.size(); i++) {
                        if (!subscriptionList.contains(callDatas.get(i).getCallId())) {
                            removeCallData(callDatas.get(i).getCallId());
                        }
                    }
                    if (getCallDetailsList().size() > 0) {
                        sendNotification(false, "", getString(R.string.call_in_progress));
                    }
                }else{
                    // With no qualifying calls the stored list is emptied outright.
                    saveCallDataList(new ArrayList<>());
                }
            }
            // Runs for every subscription event, including those with a targetId, so the menu flag
            // and broadcasts always follow the current list.
            startCallControlActivity(getBaseContext());
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in callSubScriptionEvent: "+e);
        }
    }

    /**
     * Always broadcasts bwEventsReceived first. With stored calls it sets the call-control menu
     * visible and then either starts CallControlService, when the app is in the background or a
     * call was just answered, or opens CallControlActivity when the app is visible. The service
     * start happens only below Android 12; from Android 12 on, that branch launches nothing. With
     * no calls it broadcasts the menu as hidden and stores that.
     */
    private void startCallControlActivity(Context context){
        try {
            AppLogger.d(TAG, "isAppInForeground: " + preferenceManager.isAppinForeground());
            sendBroadCast();
            if (getCallDetailsList().size() > 0) {
                AppLogger.d(TAG, "Starting call control activity");
                // The menu broadcast and the stored visibility flag are set together so that a
                // listener and a later reader of preferences see the same state.
                sendBroadCast("CALL_CONTROL_MENU_BROADCAST", true);
                preferenceManager.setCallControlMenuVisibility(true);
                if (!preferenceManager.isAppinForeground() || isAnswered) {
                    isAnswered=false;
                    // Below Android 12 the foreground service is started through ContextCompat;
                    // from Android 12 the branch only resets isAnswered.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S) {
                        Intent intent = new Intent(this, CallControlService.class);
                        intent.setAction("start");
                        ContextCompat.startForegroundService(this, intent);
                    }
                } else {
                    Intent intent = new Intent(context, CallControlActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Marks call control as active in preferences just before the activity is
                    // launched.
                    preferenceManager.setCallControlActive(true);
                    context.startActivity(intent);
                }
            }else{
                // An empty list hides the menu through the same broadcast type with show=false.
                sendBroadCast("CALL_CONTROL_MENU_BROADCAST", false);
                preferenceManager.setCallControlMenuVisibility(false);
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in startCallControlActivity: "+e);
        }
    }

    /**
     * Asks the popup to close by broadcasting stopCallControlPopup; no service is stopped directly
     * from here.
     */
    private void stopCallControlService(){
        AppLogger.d(TAG,"Stopping call control service");
        try{
            sendBroadcast(new Intent("stopCallControlPopup"));
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in stopCallControlService: "+e);
        }
    }

    /**
     * A general signal that call state changed, sent at the start of every UI refresh whether or
     * not calls remain.
     */
    private void sendBroadCast() {
        Intent intent = new Intent("bwEventsReceived");
        sendBroadcast(intent);
    }

    /**
     * Tells listeners to show or hide the element named by type; startCallControlActivity always
     * passes CALL_CONTROL_MENU_BROADCAST.
     */
    private void sendBroadCast(String type, boolean show) {
        Intent intent = new Intent("notification_broadcast");
        intent.putExtra("type", type);
        intent.putExtra("show", show);
        sendBroadcast(intent);
    }

    /**
     * Compares the last six digits after removing every non-digit from both numbers. Shorter
     * numbers are compared whole, so '12-34' and '1234' match. For example, '+44 20 7946 0018' and
     * '02079460018' both reduce to 460018.
     */
    private boolean isSamePhoneNumber(String assignedPhone, String actualPhone) {
        actualPhone = actualPhone.replaceAll("[^0-9]", "");
        assignedPhone = assignedPhone.replaceAll("[^0-9]", "");
        if (actualPhone.length() >= 6)
            actualPhone = actualPhone.substring(actualPhone.length() - 6);
        if (assignedPhone.length() >= 6)
            assignedPhone = assignedPhone.substring(assignedPhone.length() - 6);
        return actualPhone.contentEquals(assignedPhone);
    }

    /**
     * Only CALL_STATE_OFFHOOK counts. Idle and ringing both give false, so a phone that is only
     * ringing is not treated as being in a native call.
     */
    private boolean isNativeCall(){
        boolean isNative=false;
        TelephonyManager manager = (TelephonyManager) Objects.requireNonNull(getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
        int callState = manager.getCallState();
        AppLogger.d(TAG,"Call state: "+callState);
        //CALL_STATE_OFFHOOK is the state when a call is connected , ie userAnswered
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            isNative=true;
        }
        return isNative;
    }

    /**
     * Removes plus signs only when the number starts with one, and then removes all of them;
     * hyphens are always removed, while spaces and brackets stay. For example, '+1 (555) 12-34'
     * becomes '1 (555) 1234'.
     */
    private String replaceUnwantedCharacters(String searchedNumber) {
        String replacedNumber=searchedNumber;
        if(replacedNumber.startsWith("+")){
            replacedNumber=replacedNumber.replace("+","").trim();
        }
        replacedNumber=replacedNumber.replaceAll("-","");
        return replacedNumber;
    }

    /**
     * Searches the CRM over SOAP for a phone number and retries on a miss. searchedNumber goes
     * into the query, and replacedNumber is the full cleaned number used later for matching and
     * caching. A sip address is reduced to the part between ':' and '@', and both values then
     * become that part. With no records, a query longer than eight characters is retried with
     * TLUtils.getLastDigits of 8, one of exactly eight with getLastDigits of 7, and at seven or
     * fewer the chain ends. Errors are only logged.
     */
    private void crmContactLookupRequest(String replacedNumber, String searchedNumber, CallData callData) {
        try{
            AppLogger.d(TAG,"crmContactLookupRequest: searchedNumber: "+replacedNumber);
            // Checked again here because the retries from the success callback also enter through
            // this method.
            if(!preferenceManager.isCrmLoggedIn()){
                return;
            }
            String modifiedSearchNumber;
            // Unavailable is the placeholder the handlers store for a missing address, so it is
            // not searched.
            if(searchedNumber.equalsIgnoreCase("Unavailable")){
                return;
            }
            if(searchedNumber.contains("sip:")){
                // Restricted and voicemail sip addresses end the lookup without a request.
                if(searchedNumber.contains("sip:Restricted")||searchedNumber.contains("sip:voicemail")){
                    return;
                }
                // For example, 'sip:+41-79@host' becomes '4179'.
                modifiedSearchNumber= replaceUnwantedCharacters(StringUtils.substringBetween(searchedNumber, ":", "@"));
                if(modifiedSearchNumber==null || modifiedSearchNumber.isEmpty()){
                    return;
                }
                replacedNumber=modifiedSearchNumber;
            }else{
                modifiedSearchNumber=searchedNumber;
            }
            AppLogger.d(TAG,"crmContactLookupRequest: modifiedSearchNumber: "+modifiedSearchNumber);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter input = new StringWriter();
            try {
                String firstPlaceString = "FIND {";
                String lastPlaceString = "} IN Phone FIELDS RETURNING ";
                boolean isEntityAdded = false;
                // Escape SOSL reserved characters so the number cannot alter the query
                String searchNumber = modifiedSearchNumber.replaceAll("([?&|!{}\\[\\]()^~*:\\\\\"'+-])", "\\\\$1");
                if(!modifiedSearchNumber.equals(replacedNumber)){
                    // The numbers differ only on the shortened retries, because the sip branch
                    // sets both to the same value. The * is added after escaping, so it stays a
                    // wildcard operator while any * in the number itself was escaped.
                    searchNumber="*"+searchNumber;
                }
                // For example, number 4179123 with contacts and leads on gives FIND {4179123} IN
                // Phone FIELDS RETURNING Contact(...) , Lead(...) , Account (Id, Name, Phone).
                String searchString = firstPlaceString + searchNumber + lastPlaceString;
                if (preferenceManager.isIncludeContacts()) {
                    searchString += "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
                    isEntityAdded = true;
                }
                if (preferenceManager.isIncludeLeads()) {
                    if (isEntityAdded) {
                        searchString += " , ";
                    }
                    searchString += "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";
                    isEntityAdded = true;
                }
                // Accounts are also governed by the contacts setting; with both settings off the
                // query ends after RETURNING with no entity listed.
                if (preferenceManager.isIncludeContacts()) {
                    if (isEntityAdded) {
                        searchString += " , ";
                    }
                    searchString += "Account (Id, Name, Phone)";
                }
                // The query goes as text inside the SOAP search element; XmlSerializer escapes XML
                // special characters in it.
                xmlSerializer.setOutput(input);
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "soap:Envelope");
                xmlSerializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                xmlSerializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                xmlSerializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                xmlSerializer.startTag("", "soap:Header");
                xmlSerializer.startTag("", "SessionHeader");
                xmlSerializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                xmlSerializer.startTag("", "sessionId");
                // The session id stored at CRM login authenticates the call through the SOAP
                // header; the request carries no HTTP auth header.
                xmlSerializer.text(preferenceManager.getCrmLoginSessionId());
                xmlSerializer.endTag("", "sessionId");
                xmlSerializer.endTag("", "SessionHeader");
                xmlSerializer.endTag("", "soap:Header");
                xmlSerializer.startTag("", "soap:Body");
                xmlSerializer.startTag("", "search");
                xmlSerializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                xmlSerializer.startTag("", "searchString");
                xmlSerializer.text(searchString);
                xmlSerializer.endTag("", "searchString");
                xmlSerializer.endTag("", "search");
                xmlSerializer.endTag("", "soap:Body");
                xmlSerializer.endTag("", "soap:Envelope");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG,"Exception in crmContactLookupRequest input: "+e);
            }

            // The whole CRM server address is used as the URL, with nothing appended.
            String url = preferenceManager.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER CRM Contact Lookup Request: " + url);
            HashMap<String, String> urlMap = new HashMap<>();
            urlMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");
            MediaType mediaType = MediaType.parse("text/xml; charset=utf-8");
            RequestBody body =RequestBody.create(mediaType,input.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setRequestBody(body).setParamsMap(urlMap).setHeaderMap(headerMap).build();
            // Copied into effectively final locals so the anonymous callback can read the values
            // as they were when the request was sent.
            String finalSearchedNumber = modifiedSearchNumber;
            String finalReplacedNumber = replacedNumber;
            apiManger.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>() {
                @Override
                public void onSuccess(RequestInfo info, CRMSearchModel body) {
                    // Any hit goes to manageCrmSearchData together with both numbers and the
                    // original CallData, so the chosen record can be written back by call id.
                    if (body.getResult().getSearchRecordss() != null && body.getResult().getSearchRecordss().size() > 0) {
                        AppLogger.d(TAG, "CRM look up response size: "+body.getResult().getSearchRecordss().size());
                        manageCrmSearchData(body.getResult().getSearchRecordss(), finalReplacedNumber,finalSearchedNumber,callData);
                    }else if (finalSearchedNumber.length() > 8) {
                        crmContactLookupRequest(finalReplacedNumber,TLUtils.getUtils().getLastDigits(finalSearchedNumber, 8),callData);
                    } else if (finalSearchedNumber.length() > 7){
                        crmContactLookupRequest(finalReplacedNumber,TLUtils.getUtils().getLastDigits(finalSearchedNumber, 7),callData);
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    // A transport or HTTP error ends the lookup without a retry.
                    AppLogger.d(TAG, "CRM Contact Lookup Request onError: " + info.getResponseCode());
                }

                @Override
                public void onErrorCrm(RequestInfo info, ApiFault apiError) {
                    // A SOAP fault, such as an expired session, is only logged.
                    AppLogger.d(TAG, "CRM Contact Lookup Request onErrorCrm: " + apiError.getFaultstring() + " responseCode: " + info.getResponseCode());
                }
            });
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in crmContactLookupRequest:"+e);
        }
    }

    /**
     * Picks one CRM record from the search hits and applies it. A single hit is taken directly.
     * With several hits, a full-number search, where both numbers have the same length, takes the
     * first hit. An eight-character retry narrows the hits with findMatch from 9 to 11 trailing
     * digits, and a seven-character retry from 8 to 10. Any other length with several hits applies
     * nothing. The chosen record is cached in the database, written into the stored call and shown
     * in the call notification if one is visible.
     */
    private void manageCrmSearchData(List<searchRecords> searchRecordsList, String replacedNumber,String searchedNumber,CallData callData) {
        try {
            if (searchRecordsList.size() == 1) {
                // Insert the first match by default to the Db
                CrmContactLookup crmContactLookupCallback=new CrmContactLookup();
                crmContactLookupCallback.setId(searchRecordsList.get(0).getCrmId());
                crmContactLookupCallback.setCrmId(searchRecordsList.get(0).getCrmId());
                if (searchRecordsList.get(0).getName() != null) {
                    crmContactLookupCallback.setName(searchRecordsList.get(0).getName());
                } else {
                    // Contacts and leads are queried with first and last names and accounts with a
                    // single Name. For example, first name Ann and last name Lee give 'Ann Lee'.
                    crmContactLookupCallback.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                }
                // The full cleaned number is cached, not the suffix that was searched.
                crmContactLookupCallback.setNumber(replacedNumber);
                crmContactLookupCallback.setType(searchRecordsList.get(0).getType());
                if (searchRecordsList.get(0).getAccountId() != null) {
                    crmContactLookupCallback.setAccountId(searchRecordsList.get(0).getAccountId());
                }
                // The database write runs in the background, while the stored call and
                // notification are updated at once.
                insertAllCrmContactsToDb(crmContactLookupCallback);
                updateCrmCallData(crmContactLookupCallback.getName(),crmContactLookupCallback.getCrmId(),callData.getCallId(),crmContactLookupCallback.getType());
                AppLogger.d(TAG, "toCrmDb searchRecordss.size() == 1: " + crmContactLookupCallback.getName()+" "+replacedNumber);
                // The notification is re-posted only if a call notification is still showing.
                setIfActiveCallNotification(callData,crmContactLookupCallback.getName());
            } else {
                int searchedNumberLength=searchedNumber.length();
                int replacedNumberLength=replacedNumber.length();
                // Equal lengths mean this was the first, full-number search, so the first hit is
                // accepted without narrowing.
                if (searchedNumberLength == replacedNumberLength) {
                    // Insert the first match by default to the Db
                    CrmContactLookup crmContactLookupCallback=new CrmContactLookup();
                    crmContactLookupCallback.setId(searchRecordsList.get(0).getCrmId());
                    crmContactLookupCallback.setCrmId(searchRecordsList.get(0).getCrmId());
                    if (searchRecordsList.get(0).getName() != null) {
                        crmContactLookupCallback.setName(searchRecordsList.get(0).getName());
                    } else {
                        crmContactLookupCallback.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                    }
                    crmContactLookupCallback.setNumber(replacedNumber);
                    crmContactLookupCallback.setType(searchRecordsList.get(0).getType());
                    if (searchRecordsList.get(0).getAccountId() != null) {
                        crmContactLookupCallback.setAccountId(searchRecordsList.get(0).getAccountId());
                    }
                    insertAllCrmContactsToDb(crmContactLookupCallback);
                    updateCrmCallData(crmContactLookupCallback.getName(),crmContactLookupCallback.getId(),callData.getCallId(),crmContactLookupCallback.getType());
                    AppLogger.d(TAG, "toCrmDb searchedNumberLength == replacedNumberLength: " + crmContactLookupCallback.getName()+" "+replacedNumber);
                    setIfActiveCallNotification(callData,crmContactLookupCallback.getName());
                }else if (searchedNumberLength == 8) {
                    findMatch(searchRecordsList,replacedNumber, 9, 11,callData);
                }else if(searchedNumberLength == 7){
                    findMatch(searchRecordsList,replacedNumber, 8, 10,callData);
                }
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in manageCrmSearchData: "+e);
        }
    }

    /**
     * Writes the chosen CRM record to the local contact table on a background thread. The handlers
     * check that table through dbManager.crmContactLookup before any remote search, so later calls
     * from the same number can be named without a network request. Failures are logged inside the
     * task.
     */
    private void insertAllCrmContactsToDb(final CrmContactLookup crmContactLookupCallback) {
        AppLogger.d(TAG, "In insertAllCrmCallLogsToDb");
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dbManager.insertAllCrmContacts(crmContactLookupCallback);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting crm call logs to db: " + e);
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
     * Narrows several CRM hits by keeping records whose mobile or phone number ends with
     * TLUtils.getLastDigits(replacedNumber, i), adding one digit per round. No survivors fall back
     * to the first original hit, and exactly one survivor wins. With several survivors it recurses
     * with i+1 while i <= max, and otherwise takes the first survivor. For example, i 9 and max 11
     * can run rounds with 9, 10, 11 and 12 digits.
     */
    private void findMatch(List<searchRecords> searchRecordsList, String replacedNumber, int i, int max,CallData callData) {
        try {
            // Keep the records whose mobile or phone number ends with the last i digits
            List<searchRecords> tempSearchRecordList = new ArrayList<>();
            for (searchRecords searchRecords : searchRecordsList) {
                if ((searchRecords.getMobilePhone() != null && searchRecords.getMobilePhone().endsWith(TLUtils.getUtils().getLastDigits(replacedNumber, i)))||(searchRecords.getPhone() != null && searchRecords.getPhone().endsWith(TLUtils.getUtils().getLastDigits(replacedNumber, i)))) {
                    tempSearchRecordList.add(searchRecords);
                }
            }// If tempSearchRecordList size is 0 then add the first match to the Db; ie; searchRecordsList.get(0)
            // Zero survivors in any round fall back to the first hit of the original list, not to
            // the survivors of the previous round.
            if (tempSearchRecordList.size() == 0) {
                // Insert the first match by default to the Db
                CrmContactLookup crmContactLookupCallback=new CrmContactLookup();
                crmContactLookupCallback.setId(searchRecordsList.get(0).getCrmId());
                crmContactLookupCallback.setCrmId(searchRecordsList.get(0).getCrmId());
                if (searchRecordsList.get(0).getName() != null) {
                    crmContactLookupCallback.setName(searchRecordsList.get(0).getName());
                } else {
                    crmContactLookupCallback.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                }
                crmContactLookupCallback.setNumber(replacedNumber);
                crmContactLookupCallback.setType(searchRecordsList.get(0).getType());
                if (searchRecordsList.get(0).getAccountId() != null) {
                    crmContactLookupCallback.setAccountId(searchRecordsList.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookupCallback);
                updateCrmCallData(crmContactLookupCallback.getName(),crmContactLookupCallback.getCrmId(),callData.getCallId(),crmContactLookupCallback.getType());
                AppLogger.d(TAG, "toCrmDb findMatch i="+i+" max="+max+"tempSearchRecordList.size() == 0: " + crmContactLookupCallback.getName()+" "+replacedNumber);
                setIfActiveCallNotification(callData,crmContactLookupCallback.getName());
            }else if(tempSearchRecordList.size() == 1){
               // Insert the single match to the Db
                CrmContactLookup crmContactLookupCallback=new CrmContactLookup();
                crmContactLookupCallback.setId(tempSearchRecordList.get(0).getCrmId());
                crmContactLookupCallback.setCrmId(tempSearchRecordList.get(0).getCrmId());
                if (tempSearchRecordList.get(0).getName() != null) {
                    crmContactLookupCallback.setName(tempSearchRecordList.get(0).getName());
                } else {
                    crmContactLookupCallback.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
                }
                crmContactLookupCallback.setNumber(replacedNumber);
                crmContactLookupCallback.setType(tempSearchRecordList.get(0).getType());
                if (tempSearchRecordList.get(0).getAccountId() != null) {
                    crmContactLookupCallback.setAccountId(tempSearchRecordList.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookupCallback);
                updateCrmCallData(crmContactLookupCallback.getName(),crmContactLookupCallback.getCrmId(),callData.getCallId(),crmContactLookupCallback.getType());
                AppLogger.d(TAG, "toCrmDb findMatch i="+i+" max="+max+"tempSearchRecordList.size() == 1: " + crmContactLookupCallback.getName()+" "+replacedNumber);
                setIfActiveCallNotification(callData,crmContactLookupCallback.getName());
            }else if(tempSearchRecordList.size() > 1){
                // The test is i <= max, so one round runs with max+1 digits before the first
                // survivor is accepted.
                if (i <= max) {
                    findMatch(searchRecordsList, replacedNumber, i + 1, max,callData);
                } else {
                    // In case i > max; add the first of the remaining matches to Db
                    CrmContactLookup crmContactLookupCallback=new CrmContactLookup();
                    crmContactLookupCallback.setId(tempSearchRecordList.get(0).getCrmId());
                    crmContactLookupCallback.setCrmId(tempSearchRecordList.get(0).getCrmId());
                    if (tempSearchRecordList.get(0).getName() != null) {
                        crmContactLookupCallback.setName(tempSearchRecordList.get(0).getName());
                    } else {
                        crmContactLookupCallback.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
                    }
                    crmContactLookupCallback.setNumber(replacedNumber);
                    crmContactLookupCallback.setType(tempSearchRecordList.get(0).getType());
                    if (tempSearchRecordList.get(0).getAccountId() != null) {
                        crmContactLookupCallback.setAccountId(tempSearchRecordList.get(0).getAccountId());
                    }
                    insertAllCrmContactsToDb(crmContactLookupCallback);
                    updateCrmCallData(crmContactLookupCallback.getName(),crmContactLookupCallback.getCrmId(),callData.getCallId(),crmContactLookupCallback.getType());
                    AppLogger.d(TAG, "toCrmDb findMatch i="+i+" max="+max+" i > max tempSearchRecordList.size() == 1: " + crmContactLookupCallback.getName()+" "+replacedNumber);
                    setIfActiveCallNotification(callData,crmContactLookupCallback.getName());
                }
            }
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in findMatch: "+e);
        }
    }

    /**
     * Writes the CRM name, id and type onto the stored call with this id and marks it as a CRM
     * call. If the call is not stored, for example an originated call not yet saved, the list is
     * saved unchanged and only the notification update that callers make afterwards shows the
     * name.
     */
    private void updateCrmCallData(String remotePartyName, String crmId, String callId, String crmType) {
        try {
            List<CallData> callDatas = getCallDetailsList();
            for (CallData callData : callDatas) {
                if (callData.getCallId().contentEquals(callId)) {
                    callData.setIsCrm("1");
                    callData.setCrmId(crmId);
                    callData.setCrmType(crmType);
                    callData.setRemotePartyName(remotePartyName);
                    break;
                }
            }
            saveCallDataList(callDatas);
        }catch(Exception e){
            AppLogger.d(TAG,"Exception in updateConferenceCallData: "+e);
        }
    }

    /**
     * A license type of Nil or None, in any case, or an empty type, counts as invalid; anything
     * else passes. A null type throws, and onMessageReceived's outer catch then drops the message.
     */
    private boolean haveValidLicense(){
        boolean validLicense;
        String type=preferenceManager.getLicenseType();
        AppLogger.d(TAG,"License type: "+type);
        validLicense=!(type.equalsIgnoreCase("Nil")||type.equalsIgnoreCase("None")||type.isEmpty());
        return validLicense;
    }
}
