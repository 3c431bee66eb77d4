/*
 * Runs as a WorkManager worker that sends one keep-alive request for the signed-in user and acts
 * on the reply. If the reply body carries response code 200, it records the time, clears the
 * overridden flag and then refreshes or creates the Advanced Call event subscription, whose id is
 * kept in PreferenceManager. A body with any other code, or an HTTP 500 reported through the error
 * or no-data callback, deletes the stored subscription and runs fcmOverridden. fcmOverridden marks
 * the session overridden, broadcasts this, shows a notification, and stops FCM, the tagged
 * keep-alive work and the connectivity service. Other failures retry the keep-alive up to three
 * times through retryCount. doWork has to run first because it sets preferenceManager and
 * apiManger, which every request method and callback reads.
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
import android.os.Build;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseWorker;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.FcmUtilities;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * This worker created to send keep alive request as service.
 *
 */
public class FCMOverridenWorker extends BaseWorker {

    /**
     * Id given to notify; nothing here changes it from 0, so each overridden notification posted
     * by this worker replaces the previous one with the same id.
     */
    private int notificationId = 0;
    /**
     * Assigned in doWork, not in the constructor, so no request method may be called before doWork
     * has run.
     */
    private ApiManger apiManger;
    private String TAG = "FCMOverridenWorker";
    private PreferenceManager preferenceManager;
    /**
     * Counts keep-alive retries for this worker instance; retryKeepAlive stops once it reaches 3,
     * and any onSuccess of the keep-alive call sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Kept for notifications, broadcasts, string lookups and WorkManager access after
     * construction.
     */
    private final Context context;

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public FCMOverridenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Both singletons are fetched on each run before any request is built, because the
        // callbacks below read these fields.
        preferenceManager = PreferenceManager.getInstance();
        apiManger = ApiManger.getInstance();

        // Any exception escaping keepAliveRequest is only logged; the worker still reports
        // success.
        try {
            keepAliveRequest();
        } catch (Exception e) {
            AppLogger.d(TAG, "keepAliveRequest Exception: " + e);
        }
        // Empty output data is returned with Result.success, so WorkManager treats this run as
        // finished; repeating a failed keep-alive is handled by retryKeepAlive, not by a
        // WorkManager retry.
        Data output = new Data.Builder()
                .build();
        return Result.success(output);
    }

    /**
     * Method to generate keep alive request.
     */
    private void keepAliveRequest() {
        try {
            // The IM URL is the keep-alive target; it is passed in the params map under the key
            // url rather than as a fixed endpoint.
            String imUrl = UnityApplication.getImUrl();

            // If any put throws, the error is logged and the partly filled object is still
            // encrypted and sent below.
            JSONObject keepAliveRequestInputJson = new JSONObject();
            try {
                keepAliveRequestInputJson.put("request", "KEEPALIVE");
                keepAliveRequestInputJson.put("loginid", preferenceManager.getUserId());
                keepAliveRequestInputJson.put("secretkey", preferenceManager.getFcmToken());
                keepAliveRequestInputJson.put("group", preferenceManager.getGroupOrEnterpriseName());
                // The current time in milliseconds makes each request body different, even for the
                // same user and token.
                keepAliveRequestInputJson.put("timestamp", Calendar.getInstance().getTimeInMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "keepAliveRequestInput Exception: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Keep alive Request: " + imUrl);

            // The same JSON text is used twice: encrypted with DESCodec as the bearer value in the
            // authorization header, and unencrypted as the JSON request body.
            String desKeepAliveRequest = new DESCodec().desEncrypt(keepAliveRequestInputJson.toString());
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("authorization", "Bearer " + desKeepAliveRequest);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", imUrl);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), keepAliveRequestInputJson.toString());
            RequestPattern request = new RequestPattern.RequestBuilder().setHeaderMap(headerMap).setParamsMap(paramsMap).setRequestBody(body).build();

            apiManger.keepAliveRequest(request, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel successModel) {
                    // Any parsed reply resets the retry counter, including replies whose code is
                    // not 200.
                    retryCount = 0;
                    // The null check comes first because the code is compared as a boxed value;
                    // comparing a null code with 200 would throw when unboxed.
                    if (successModel.getResponsecode() != null && successModel.getResponsecode() == 200) {
                        // The time of this successful keep-alive is stored through getTimeMillis.
                        preferenceManager.updateKeepAliveRequestTime(getTimeMillis());
                        AppLogger.d(TAG, "Keep alive response code: " + successModel.getResponsecode());
                        // The overridden flag is cleared before manageSubscription, so the
                        // subscription is only refreshed while the session is marked live.
                        preferenceManager.setIsOverridden(false);
                        manageSubscription();
                    } else {
                        // A missing or non-200 code in the body, for example 401, is treated as
                        // overridden: the stored subscription is deleted and fcmOverridden runs.
                        deleteAdvanceCallSubscriptionRequest(preferenceManager.getAdvanceCallSubscriptionId());
                        fcmOverridden();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Keep alive response onError: " + requestInfo.getResponseCode());
                    // Only HTTP 500 counts as overridden here; any other status, for example 404,
                    // leads to a retry.
                    if (requestInfo.getResponseCode() == 500) {
                        deleteAdvanceCallSubscriptionRequest(preferenceManager.getAdvanceCallSubscriptionId());
                        fcmOverridden();
                    } else {
                        retryKeepAlive();
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    // Follows the same rule as onError: 500 means overridden, and any other status
                    // retries the keep-alive.
                    AppLogger.d(TAG, "Keep alive response onDataNotAvailable: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 500) {
                        deleteAdvanceCallSubscriptionRequest(preferenceManager.getAdvanceCallSubscriptionId());
                        fcmOverridden();
                    } else {
                        retryKeepAlive();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "keepAliveRequest Exception: " + e);
        }
    }


    /**
     * Manage the advance call subscription.
     */
    private void manageSubscription() {
        try {
            // A non-empty stored id means a subscription exists, so it is updated; an empty id
            // leads to creating a new one. If the getter returned null, isEmpty would throw, the
            // catch would log it, and no subscription request would be made.
            if (!preferenceManager.getAdvanceCallSubscriptionId().isEmpty()) {
                updateAdvanceCallSubscriptionRequest(preferenceManager.getAdvanceCallSubscriptionId());
            } else
                advanceCallSubscriptionRequest();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageSubscription:" + e);
        }
    }

    /**
     * Method to generate Update Advance call subscription request.
     *
     * @param advanceCallSubscriptionId The advance call subscription id.
     */
    private void updateAdvanceCallSubscriptionRequest(String advanceCallSubscriptionId) {
        try {
            // Builds the update body in memory: a Subscription element carrying the existing
            // subscription id, the user as both subscriber and target, the Advanced Call event,
            // expires, a callback uri and the application id.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Subscription");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "subscriptionId");
                serializer.text(advanceCallSubscriptionId);
                serializer.endTag("", "subscriptionId");
                serializer.startTag("", "subscriberId");
                serializer.text(preferenceManager.getUserId());
                serializer.endTag("", "subscriberId");
                serializer.startTag("", "targetIdType");
                serializer.text("User");
                serializer.endTag("", "targetIdType");
                serializer.startTag("", "targetId");
                serializer.text(preferenceManager.getUserId());
                serializer.endTag("", "targetId");
                serializer.startTag("", "event");
                serializer.text("Advanced Call");
                serializer.endTag("", "event");
                serializer.startTag("", "expires");
                serializer.text("3600");
                serializer.endTag("", "expires");
                serializer.startTag("", "httpContact");
                serializer.startTag("", "uri");
                // The callback uri is the IM URL, then /android/, then the FCM token; with IM URL
                // X and token T it reads X/android/T.
                serializer.text(UnityApplication.getImUrl() + "/android/" + preferenceManager.getFcmToken());
                serializer.endTag("", "uri");
                serializer.endTag("", "httpContact");
                serializer.startTag("", "applicationId");
                serializer.text("UnityMobileAndroid");
                serializer.endTag("", "applicationId");
                serializer.endTag("", "Subscription");
                serializer.endDocument();
            } catch (Exception e) {
                // If serialization fails part way, the error is logged and whatever text the
                // writer holds is still sent.
                AppLogger.d(TAG, "updateAdvanceCallSubscriptionRequestInput Exception: " + e);
            }

            // The address is the redirected server address, a slash, then the events path; with
            // address A, application id E and subscription id 42 it becomes
            // A/E.xsi-events/v2.0/subscription/42.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", preferenceManager.getXsiEventsApplicationId(), advanceCallSubscriptionId);
            AppLogger.d(TAG, "CLIENT --> SERVER Update advance call subscription Request: " + url + " input: " + writer.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            // OkHttp Credentials.basic builds a Basic header from the stored user id and password
            // joined by a colon and Base64-encoded.
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern request = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).setRequestBody(body).build();

            apiManger.updateAdvanceCallSubscriptionRequest(request, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel advanceCallSubscriptionModel) {
                    AppLogger.d(TAG, "Update advance call subscription response code: " + requestInfo.getResponseCode());
                    // A callback with any status other than 200 falls back to creating a fresh
                    // subscription; 200 leaves the stored id unchanged.
                    if (requestInfo.getResponseCode() != 200) {
                        advanceCallSubscriptionRequest();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Update advance call subscription Request onError: " + requestInfo.getResponseCode());
                    // A failed update also falls back to creating a new subscription. The old id
                    // stays stored until a create reply replaces it.
                    advanceCallSubscriptionRequest();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "updateAdvanceCallSubscriptionRequest Exception: " + e);
        }
    }

    /**
     * Method to generate Advance call subscription request.
     */
    private void advanceCallSubscriptionRequest() {
        try {
            // The body matches the update body except that it has no subscriptionId element,
            // because the server has not assigned one yet.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Subscription");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "subscriberId");
                serializer.text(preferenceManager.getUserId());
                serializer.endTag("", "subscriberId");
                serializer.startTag("", "targetIdType");
                serializer.text("User");
                serializer.endTag("", "targetIdType");
                serializer.startTag("", "targetId");
                serializer.text(preferenceManager.getUserId());
                serializer.endTag("", "targetId");
                serializer.startTag("", "event");
                serializer.text("Advanced Call");
                serializer.endTag("", "event");
                serializer.startTag("", "expires");
                serializer.text("3600");
                serializer.endTag("", "expires");
                serializer.startTag("", "httpContact");
                serializer.startTag("", "uri");
                serializer.text(UnityApplication.getImUrl() + "/android/" + preferenceManager.getFcmToken());
                serializer.endTag("", "uri");
                serializer.endTag("", "httpContact");
                serializer.startTag("", "applicationId");
                serializer.text("UnityMobileAndroid");
                serializer.endTag("", "applicationId");
                serializer.endTag("", "Subscription");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "advanceCallSubscriptionRequestInput Exception: " + e);
            }

            // The create request is addressed to the user rather than to a subscription:
            // A/E.xsi-events/v2.0/user/ followed by the user id.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/user/%s", preferenceManager.getXsiEventsApplicationId(), preferenceManager.getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Advance call subscription Request: " + url + " input: " + writer.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern request = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).setRequestBody(body).build();

            apiManger.advanceCallSubscriptionRequest(request, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel advanceCallSubscriptionModel) {
                    // The stored id is replaced only when the reply carries one; a null id leaves
                    // the stored value as it was.
                    if (advanceCallSubscriptionModel.getSubscriptionId() != null) {
                        AppLogger.d(TAG, "Advance call subscription id: " + advanceCallSubscriptionModel.getSubscriptionId());
                        preferenceManager.setAdvanceCallSubscriptionId(advanceCallSubscriptionModel.getSubscriptionId());
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    // Failure is only logged; no retry of the create request happens here.
                    AppLogger.d(TAG, "Advance call subscription Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "advanceCallSubscriptionRequest Exception: " + e);
        }
    }

    /**
     * This method call on fcm overridden.
     */
    private void fcmOverridden() {
        try {
            // The flag is set first, then listeners are told, then all shown notifications are
            // cleared so that the overridden notice posted next is the only one left.
            preferenceManager.setIsOverridden(true);
            sendBroadCast("overridden_broadcast", true);
            cancellAllNotifications();
            sendNotification(context.getString(R.string.unity_overridden_sent_mesg), "OVERRIDDEN");

            // After the user is informed, FCM is disabled and background keep-alive work and the
            // connectivity service are stopped.
            FcmUtilities.disableFCM();
            cancelKeepAliveWorker(context);
            stopNetworkConnectivityService(context);
        } catch (Exception e) {
            AppLogger.d(TAG, "fcmOverridden Exception: " + e);
        }

    }

    /**
     * This method used to cancel the keepalive worker.
     *
     * @param context The current context of the application.
     */
    private void cancelKeepAliveWorker(Context context) {
        AppLogger.d(TAG, "Overridden, stopping keep alive worker");
        // Cancels every work request tagged tag_keep_alive, so those requests schedule no further
        // keep-alive runs.
        WorkManager.getInstance(context).cancelAllWorkByTag("tag_keep_alive");
    }

    /**
     * This method used to stop the network connectivity service.
     *
     * @param context The current context of the application.
     */
    private void stopNetworkConnectivityService(Context context) {
        AppLogger.d(TAG, "Stopping network connectivity service");
        try {
            // The service is not stopped directly; a broadcast with action stopNetworkConnectivity
            // is sent for a receiver of that action to act on.
            context.sendBroadcast(new Intent("stopNetworkConnectivity"));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in stopNetworkConnectivityService: " + e);
        }
    }

    /**
     * Used to cancel all current showing notifications.
     */
    private void cancellAllNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted.
            notificationManager.cancelAll();

        } catch (Exception e) {
            AppLogger.d(TAG, "cancellAllNotifications Exception: " + e);
        }
    }

    /**
     * Sends a notification broadcast with the given type and show flag.
     */
    private void sendBroadCast(String type, boolean isShow) {
        try {
            // Receivers of notification_broadcast get the type, here overridden_broadcast, and
            // whether to show it.
            Intent intent = new Intent("notification_broadcast");
            intent.putExtra("type", type);
            intent.putExtra("show", isShow);

            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "sendBroadCast Exception: " + e);
        }
    }

    /**
     * Used to show the notifications for fcm overridden.
     */
    private void sendNotification(String notification, String event) {
        try {
            AppLogger.d(TAG, "fcm from: fcm event: " + event);
            // Tapping the notification opens MainActivity with extras from=fcm and the event name,
            // so the activity can tell why it was launched.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("from", "fcm");
            intent.putExtra("event", event);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // removes the existing task so MainActivity starts fresh.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent has to declare mutability, so FLAG_IMMUTABLE is
            // added there. With request code 0 and FLAG_UPDATE_CURRENT, an existing matching
            // pending intent has its extras replaced rather than a second one being created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent =
                        PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent =
                        PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }

            context.getString(R.string.default_notification_channel_id);
            // Uses the system default notification sound.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id literal must match the channel created below, or the notification
            // would not show on Android 8 and later.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "UnityNotificationChannelId")
                            .setSmallIcon(R.drawable.ic_bwnotification)
                            .setColor(Color.parseColor("#00bcd4"))
                            .setContentText(notification)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android 8 a notification needs a registered channel; registering an existing
            // channel id again does not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("UnityNotificationChannelId",
                        "Unity Notification Channel",
                        NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {
            AppLogger.d(TAG, "sendNotification Exception: " + e);
        }

    }

    /**
     * Method to generate delete advance call subscription request.
     */
    private void deleteAdvanceCallSubscriptionRequest(String advanceCallSubscriptionId) {
        try {
            // Uses the same URL shape as the update request. No body is set because the
            // subscription is identified by the id in the path.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", preferenceManager.getXsiEventsApplicationId(), advanceCallSubscriptionId);
            AppLogger.d(TAG, "CLIENT --> SERVER Delete advance call subscription Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestPattern request = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            apiManger.deleteAdvanceCallSubscriptionRequest(request, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {
                    AppLogger.d(TAG, "Delete advance call subscription response code: " + requestInfo.getResponseCode());
                    // Only a 200 clears the stored id to empty, so the next successful keep-alive
                    // creates a new subscription; any other status keeps the old id, which is then
                    // sent as an update.
                    if (requestInfo.getResponseCode() == 200) {
                        preferenceManager.setAdvanceCallSubscriptionId("");
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    // Delete failures are only logged, and the stored id is kept.
                    AppLogger.d(TAG, "Delete advance call subscription onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "deleteAdvanceCallSubscriptionRequest Exception: " + e);
        }
    }

    /**
     * This method call on keep alive failed and retry it for 3 times.
     */
    private void retryKeepAlive() {
        // Retries run immediately with no delay. After three failures in a row retryCount reaches
        // 3, and a fourth failure ends the retries without logging anything.
        if (retryCount < 3) {
            retryCount++;
            AppLogger.d(TAG, "Keep alive Request Retry Attempt: " + retryCount);
            keepAliveRequest();
        }
    }
}
