/*
 * Runs a background job that sends an encrypted keep-alive request to the IM server and, depending
 * on the reply, either maintains a call-event subscription or re-registers the device's FCM token.
 * The keep-alive is skipped when the user is marked overridden, and it is held back by a check on
 * the stored keep-alive time unless the job was started at boot or is retrying. A 200 reply
 * records the send time and moves on to subscription handling. A non-200 body or an HTTP 500 leads
 * to a token fetch and IM login, and other failures retry up to three times. Subscription handling
 * updates a stored subscription id, falls back to creating a new subscription when the update
 * fails, and stores any id it is given; this state lives in PreferenceManager.
 */
package com.ralmerix.unity.mobile.android.fcm;

import android.content.Context;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;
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
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.FcmUtilities;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * A WorkManager worker whose boot flag is fixed when it is constructed, while its managers and
 * retry counter are set or changed during doWork and the network callbacks it starts.
 */
public class FcmKeepAliveworker extends BaseWorker {
    private final static String TAG = FcmKeepAliveworker.class.getSimpleName();
    private final Context context;
    /**
     * Read from the input data key "isBootup" with a default of false, so work enqueued without
     * that key goes through the time check.
     */
    private final boolean isBootup;
    private PreferenceManager preferenceManager;
    private ApiManger apiManger;

    private int notificationId = 0;
    /**
     * Counts keep-alive retries within this worker instance; a nonzero value also lets a retry
     * pass the time check, and it is reset to 0 only on a 200 reply.
     */
    private int retryCount = 0;

    public FcmKeepAliveworker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        Data inputData = workerParams.getInputData();
        isBootup = inputData.getBoolean("isBootup", false);
    }

    @Override
    public Result doWork() {
        // The managers are fetched here rather than in the constructor, so every private method
        // below relies on doWork having run first.
        preferenceManager = PreferenceManager.getInstance();
        apiManger = ApiManger.getInstance();
        keepAliveRequest();
        // The result does not depend on how the request turns out; outcomes are only acted on
        // inside the callbacks.
        return Result.success(new Data.Builder().build());
    }

    private void keepAliveRequest() {
        try {
            // When set, nothing below runs for this job, including subscription handling and
            // retries.
            if (preferenceManager.isOverridden()) {
                AppLogger.d(TAG, "Keep alive request not calling as user is overridden");
                return;
            }

            // Boot-time runs skip the time check and always send.
            if (isBootup) {
                AppLogger.d(TAG, "Bootup. Sending keep alive");
            } else if (!hastoSendKeepAliveRequest(preferenceManager.getKeepAliveRequestTime())) {
                // A first attempt that fails the time check stops here, but a retry (retryCount 1
                // to 3) still sends; for example, after one failed send retryCount is 1 and the
                // request goes out even if the check would block it.
                if (retryCount == 0) {
                    AppLogger.d(TAG, "Keep alive request not calling as interval not reached");
                    return;
                }
            }

            String url = UnityApplication.getImUrl();
            JSONObject input = new JSONObject();
            // A failing put is only logged, so the request still goes out with whatever fields
            // were added before the failure.
            try {
                input.put("request", "KEEPALIVE");
                input.put("loginid", preferenceManager.getUserId());
                input.put("secretkey", preferenceManager.getFcmToken());
                input.put("group", preferenceManager.getGroupOrEnterpriseName());
                input.put("timestamp", Calendar.getInstance().getTimeInMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Keep alive Request input Exception: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Keep alive Request: " + url);
            Map<String, String> header = new HashMap<>();
            // Header and body are built from the same input.toString() call result, so both carry
            // the same fields and timestamp.
            header.put("authorization", "Bearer " + new DESCodec().desEncrypt(input.toString()));
            Map<String, String> params = new HashMap<>();
            // The destination URL travels to ApiManger in the params map under the key "url"
            // rather than as a fixed endpoint.
            params.put("url", url);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    input.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(header)
                    .setParamsMap(params)
                    .setRequestBody(body)
                    .build();
            apiManger.keepAliveRequest(pattern, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel object) {
                    // The null check guards the unboxing comparison; a body with no response code
                    // falls to the re-registration branch.
                    if (object.getResponsecode() != null && object.getResponsecode() == 200) {
                        retryCount = 0;
                        // This stored time is what getKeepAliveRequestTime returns to the time
                        // check on later runs.
                        preferenceManager.updateKeepAliveRequestTime(getTimeMillis());
                        AppLogger.d(TAG, "Keep alive response code: " + object.getResponsecode());
                        // A successful keep-alive is the only point in this worker that clears the
                        // override flag.
                        preferenceManager.setIsOverridden(false);
                        manageSubscription();
                    } else {
                        // Any successful delivery whose body is not 200 is treated as a lost
                        // registration and triggers a token fetch and IM login rather than a
                        // retry.
                        sendRegistrationToServer();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Keep alive response onError: " + requestInfo.getResponseCode());
                    // HTTP 500 leads to re-registration; every other error code uses the bounded
                    // retry.
                    if (requestInfo.getResponseCode() == 500) {
                        sendRegistrationToServer();
                    } else {
                        retryKeepAlive();
                    }

                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "Keep alive response onDataNotAvailable: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 500) {
                        sendRegistrationToServer();
                    } else {
                        retryKeepAlive();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions here are only logged; no retry or re-registration is attempted.
            AppLogger.d(TAG, "Exception in keepAliveRequest:" + e);
        }
    }


    private void manageSubscription() {
        try {
            // A non-empty stored subscription id selects the update path; an empty one selects
            // creating a new subscription. An exception from either call is caught and logged
            // below.
            if (!preferenceManager.getAdvanceCallSubscriptionId().isEmpty()) {
                updateAdvanceCallSubscriptionRequest(preferenceManager.getAdvanceCallSubscriptionId());
            } else {
                advanceCallSubscriptionRequest();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageSubscription:" + e);
        }
    }

    /**
     * Fetches the current FCM token and logs in to the IM server with it.
     */
    private void sendRegistrationToServer() {
        try {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            // The token arrives asynchronously; on failure the chain stops after logging, and only
            // a successful result goes on to the IM login.
            firebaseMessaging.getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    AppLogger.d(TAG, "getInstanceId failed: " + task.getException());
                    return;
                }
                String token = task.getResult();
                imLoginRequest(token);
            });
            // Runs right after the listener is attached, before the token has been delivered.
            FcmUtilities.enableFCM();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendRegistrationToServer: " + e);
        }
    }

    private void imLoginRequest(final String token) {
        try {
            // The in-progress flag is kept in preferences to stop overlapping login requests;
            // every callback and the catch below set it back to false, so a later attempt can
            // proceed.
            if (!preferenceManager.isImLoginRequestInProgress()) {
                preferenceManager.setImLoginRequestInProgress(true);
                String url = UnityApplication.getImUrl();
                JSONObject input = new JSONObject();
                try {
                    input.put("request", "IMLOGINREQUEST");
                    input.put("loginid", preferenceManager.getUserId());
                    input.put("secretkey", token);
                    input.put("group", preferenceManager.getGroupOrEnterpriseName());
                    input.put("timestamp", Calendar.getInstance().getTimeInMillis());
                    // Only the login request carries a product type; the keep-alive omits it.
                    input.put("producttype", "AndroidPhone");
                } catch (Exception e) {
                    AppLogger.d(TAG, "IM Login Request input Exception: " + e);
                }
                AppLogger.d(TAG, "CLIENT --> SERVER IM Login Request: " + url);
                Map<String, String> header = new HashMap<>();
                header.put("authorization", "Bearer " + new DESCodec().desEncrypt(input.toString()));
                Map<String, String> params = new HashMap<>();
                params.put("url", url);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        input.toString());
                RequestPattern pattern = new RequestPattern.RequestBuilder()
                        .setHeaderMap(header)
                        .setParamsMap(params)
                        .setRequestBody(body)
                        .build();
                apiManger.imLoginRequest(pattern, new ResponseCallback<SuccessModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, SuccessModel object) {
                        // The flag is cleared before the response code is checked, so a non-200
                        // login also frees the way for the next attempt.
                        preferenceManager.setImLoginRequestInProgress(false);
                        if (object.getResponsecode() != null && object.getResponsecode() == 200) {
                            AppLogger.d(TAG, "IM Login response code: " + object.getResponsecode());
                            // The token is stored only after the server accepts it, so later
                            // keep-alives and subscription contact URIs use the token the server
                            // knows.
                            preferenceManager.setFcmToken(token);
                            manageSubscription();
                        }
                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError apiError) {
                        AppLogger.d(TAG, "IM Login response onError: " + requestInfo.getResponseCode());
                        preferenceManager.setImLoginRequestInProgress(false);

                    }

                    @Override
                    public void onDataNotAvailable(RequestInfo requestInfo) {
                        AppLogger.d(TAG, "IM Login response onDataNotAvailable: " + requestInfo.getResponseCode());
                        preferenceManager.setImLoginRequestInProgress(false);
                    }

                    @Override
                    public void onNetworkNotAvailable(RequestInfo requestInfo) {
                        AppLogger.d(TAG, "IM Login response onNetworkNotAvailable: " + requestInfo.getResponseCode());
                        preferenceManager.setImLoginRequestInProgress(false);
                    }
                });
            } else {
                AppLogger.d(TAG, "IM Login request not calling as it is duplicate request");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in imLoginRequest:" + e);
            preferenceManager.setImLoginRequestInProgress(false);
        }
    }

    /**
     * Rewrites an existing subscription by sending the same XML as a new one plus its
     * subscriptionId element to a URL ending in that id; any failure falls back to creating a new
     * subscription.
     */
    private void updateAdvanceCallSubscriptionRequest(final String subscriptionId) {
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                // Serializer errors are only logged, so the request is still sent with whatever
                // XML was written before the error.
                xmlSerializer.setOutput(writer);

                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "Subscription");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                xmlSerializer.startTag("", "subscriptionId");
                xmlSerializer.text(subscriptionId);
                xmlSerializer.endTag("", "subscriptionId");
                xmlSerializer.startTag("", "subscriberId");
                xmlSerializer.text(preferenceManager.getUserId());
                xmlSerializer.endTag("", "subscriberId");
                xmlSerializer.startTag("", "targetIdType");
                xmlSerializer.text("User");
                xmlSerializer.endTag("", "targetIdType");
                xmlSerializer.startTag("", "targetId");
                xmlSerializer.text(preferenceManager.getUserId());
                xmlSerializer.endTag("", "targetId");
                xmlSerializer.startTag("", "event");
                xmlSerializer.text("Advanced Call");
                xmlSerializer.endTag("", "event");
                xmlSerializer.startTag("", "expires");
                xmlSerializer.text("3600");
                xmlSerializer.endTag("", "expires");
                xmlSerializer.startTag("", "httpContact");
                xmlSerializer.startTag("", "uri");
                // The contact URI is the IM URL, then "/android/", then the stored FCM token, in
                // the form imUrl/android/token.
                xmlSerializer.text(UnityApplication.getImUrl() + "/android/" + preferenceManager.getFcmToken());
                xmlSerializer.endTag("", "uri");
                xmlSerializer.endTag("", "httpContact");
                xmlSerializer.startTag("", "applicationId");
                xmlSerializer.text("UnityMobileAndroid");
                xmlSerializer.endTag("", "applicationId");
                xmlSerializer.endTag("", "Subscription");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Update advance call subscription Request input: " + e);
            }

            // With server address S, application id A and subscription id 42, the URL is
            // S/A.xsi-events/v2.0/subscription/42.
            String url = preferenceManager.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-events/v2.0/subscription/%s",
                            preferenceManager.getXsiEventsApplicationId(), subscriptionId);

            AppLogger.d(TAG, "CLIENT --> SERVER Update advance call subscription Request: " + url + " " +
                    "input: " + writer.toString());
            Map<String, String> params = new HashMap<>();
            params.put("url", url);
            Map<String, String> header = new HashMap<>();
            // Subscription requests use HTTP Basic credentials from the stored user id and
            // password, unlike the IM requests, which use an encrypted bearer value.
            header.put("Authorization", okhttp3.Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(header)
                    .setRequestBody(body)
                    .build();
            apiManger.updateAdvanceCallSubscriptionRequest(pattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel object) {
                    AppLogger.d(TAG, "Update advance call subscription response code: " + requestInfo.getResponseCode());
                    // A callback reaching onSuccess with a status other than 200 is still treated
                    // as a failed update and a new subscription is created.
                    if (requestInfo.getResponseCode() != 200) {
                        advanceCallSubscriptionRequest();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Update advance call subscription Request onError: " + requestInfo.getResponseCode());
                    // Any error on update falls back to creation, so a stale or rejected id is
                    // replaced once creation returns a new one.
                    advanceCallSubscriptionRequest();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateAdvanceCallSubscriptionRequest:" + e);
        }
    }

    /**
     * Creates a subscription: the XML has no subscriptionId element and is sent to a URL ending in
     * the user id, such as S/A.xsi-events/v2.0/user/U for user U.
     */
    private void advanceCallSubscriptionRequest() {
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "Subscription");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                xmlSerializer.startTag("", "subscriberId");
                xmlSerializer.text(preferenceManager.getUserId());
                xmlSerializer.endTag("", "subscriberId");
                xmlSerializer.startTag("", "targetIdType");
                xmlSerializer.text("User");
                xmlSerializer.endTag("", "targetIdType");
                xmlSerializer.startTag("", "targetId");
                xmlSerializer.text(preferenceManager.getUserId());
                xmlSerializer.endTag("", "targetId");
                xmlSerializer.startTag("", "event");
                xmlSerializer.text("Advanced Call");
                xmlSerializer.endTag("", "event");
                xmlSerializer.startTag("", "expires");
                xmlSerializer.text("3600");
                xmlSerializer.endTag("", "expires");
                xmlSerializer.startTag("", "httpContact");
                xmlSerializer.startTag("", "uri");
                xmlSerializer.text(UnityApplication.getImUrl() + "/android/" + preferenceManager.getFcmToken());
                xmlSerializer.endTag("", "uri");
                xmlSerializer.endTag("", "httpContact");
                xmlSerializer.startTag("", "applicationId");
                xmlSerializer.text("UnityMobileAndroid");
                xmlSerializer.endTag("", "applicationId");
                xmlSerializer.endTag("", "Subscription");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest input: " + e);
            }
            String url = preferenceManager.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-events/v2.0/user/%s",
                            preferenceManager.getXsiEventsApplicationId(), preferenceManager.getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Advance call subscription Request: " + url + " " +
                    "input: " + writer.toString());
            Map<String, String> params = new HashMap<>();
            params.put("url", url);
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", okhttp3.Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(header)
                    .setRequestBody(body)
                    .build();
            apiManger.advanceCallSubscriptionRequest(pattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel object) {
                    // Only a non-null id is stored; once stored, the next subscription step takes
                    // the update path instead of creating again.
                    if (object.getSubscriptionId() != null) {
                        AppLogger.d(TAG, "Advance call subscription id: " + object.getSubscriptionId());
                        preferenceManager.setAdvanceCallSubscriptionId(object.getSubscriptionId());
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    // Errors are only logged, leaving the stored id unchanged, so the next
                    // successful keep-alive repeats the same choice.
                    AppLogger.d(TAG, "Advance call subscription Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest:" + e);
        }
    }


    private void retryKeepAlive() {
        // Limits this instance to three retries, at most four keep-alive sends per run: retryCount
        // goes 1, 2, 3 and then further failures stop here; each retry reenters keepAliveRequest
        // from inside the failing callback.
        if (retryCount < 3) {
            retryCount++;
            AppLogger.d(TAG, "Keep alive Request Retry Attempt: " + retryCount);
            keepAliveRequest();
        }
    }

}
