/*
 * Periodically asks a SOAP branding service whether the IM server host assigned to the stored user
 * has changed, and reschedules the license check when it has. doWork fills the shared
 * preferenceManager and apiManger fields first, and every other method depends on them. The
 * branding response is handled in an asynchronous callback that may enqueue a replacement periodic
 * LicenseCheckWorker. A second chain does a server switch: delete the advance call subscription
 * and log out of the IM server, then log in with the stored FCM token, then renew the
 * subscription, then schedule the license worker. Each step starts the next from its own callback.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import android.content.Context;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.BrandingResponse;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.ReducedBrandingModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseWorker;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class BrandingCheckWorker extends BaseWorker {
    private static final String TAG = "BrandingCheckWorker";
    /**
     * Assigned in doWork rather than in the constructor, so every helper below must run after
     * doWork has set it.
     */
    private PreferenceManager preferenceManager;
    private ApiManger apiManger;
    /**
     * Kept for reading string resources in callbacks and for obtaining the WorkManager instance
     * when scheduling the license check.
     */
    private Context context;

    public BrandingCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Do the periodic work
        try {
            AppLogger.d(TAG, "In branding check worker");
            preferenceManager = PreferenceManager.getInstance();
            apiManger = ApiManger.getInstance();

            //Make is replaced to false.
            UnityApplication.getContext().setIsReplaced(false);

            //If the time interval has not crossed, then return.
            if(!hastoSendBrandingRequest(preferenceManager.getBrandingSuccessTime())){
                // The interval test uses the last stored branding success time, which is written
                // only when a well-formed branding response arrives.
                AppLogger.d(TAG, "Branding request not calling as interval not reached. Last success branding request time: " + new Date(preferenceManager.getBrandingSuccessTime()));
                return Result.success();
            }

            // Fires the request asynchronously, so doWork returns before any response is handled.
            getReducedBrandingRequest();
        }
        catch (Exception e) {
            // Any failure while reading preferences or sending is swallowed here, and the method
            // still returns success below.
            AppLogger.d(TAG, "Exception in doWork: " + e);
        }
        return Result.success();
    }

    /**
     * Builds the SOAP 1.2 envelope carrying the server host name and user id, then posts it to the
     * branding endpoint. The outcome is handled only in the callback.
     */
    private void getReducedBrandingRequest() {
        try {
            // Branding Request
            XmlSerializer serializer = Xml.newSerializer();
            // Collects the serialized XML, which is read twice below: once for the log line and
            // once as the request body.
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);

                // The false argument writes standalone="no" into the XML declaration.
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "soap12:Envelope");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap12", "http://www.w3.org/2003/05/soap-envelope");
                serializer.startTag("", "soap12:Body");
                // The operation element takes its default namespace from the xmlns attribute
                // written next, so its child elements inherit that namespace too.
                serializer.startTag("", "GetReducedBrandStringForUser");
                serializer.attribute("", "xmlns", "http://vendor.example");
                serializer.startTag("", "serverHostName");
                serializer.text(preferenceManager.getServerAddress());
                serializer.endTag("", "serverHostName");
                serializer.startTag("", "userId");
                serializer.text(preferenceManager.getUserId());
                serializer.endTag("", "userId");
                serializer.endTag("", "GetReducedBrandStringForUser");
                serializer.endTag("", "soap12:Body");
                serializer.endTag("", "soap12:Envelope");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Reduced branding Request input: " + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Periodic Reduced branding Request: https://portal.branding-host.example/Provision/Branding.asmx?op=GetReducedBrandStringForUser input: " + writer.toString());

            // The charset in the media type makes OkHttp encode the string body as UTF-8, which
            // matches the encoding declared in the XML.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/soap+xml; charset=utf-8"), writer.toString());
            // The endpoint URL travels in the pattern's param rather than in a params map. The IM
            // and subscription requests below use a params map instead.
            RequestPattern requestPattern = new RequestPattern
                    .RequestBuilder()
                    .setRequestBody(requestBody)
                    .setParam("https://portal.branding-host.example/Provision/Branding.asmx?op=GetReducedBrandStringForUser")
                    .build();

            apiManger.reducedBrandingRequest(requestPattern, new ResponseCallback<ReducedBrandingModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, ReducedBrandingModel reducedBrandingModel) {
                    AppLogger.d(TAG, "In Periodic reducedBrandingRequest onSuccess");
                    try {
                        // Walks the whole result, document and response chain before touching it.
                        // If any link is null, the error title is logged and the success time is
                        // left unchanged, so the next run sends the request again.
                        if (reducedBrandingModel != null && reducedBrandingModel.getGetReducedBrandStringForUserResult() != null && reducedBrandingModel.getGetReducedBrandStringForUserResult().getKakapoDocument() != null && reducedBrandingModel.getGetReducedBrandStringForUserResult().getKakapoDocument().getBrandingResponse() != null) {
                            // save the current time for the next interval check
                            preferenceManager.updateBrandingSuccessTime(getTimeMillis());

                            BrandingResponse brandingResponse = reducedBrandingModel.getGetReducedBrandStringForUserResult().getKakapoDocument().getBrandingResponse();
                            // Case-insensitive, so "True" or "TRUE" also count as success. A null
                            // flag falls to the error log.
                            if (brandingResponse.getSuccess() != null && brandingResponse.getSuccess().equalsIgnoreCase("true")) {
                                //Restart the license check only if the new IM server differs from the existing one.
                                if (brandingResponse.getMobileMessagingServerHost() != null && !brandingResponse.getMobileMessagingServerHost().isEmpty()) {
                                    // Compared case-insensitively with the stored IM address, so
                                    // "Host1" and "host1" count as the same server. The stored
                                    // address is not updated here, and a null or empty new host
                                    // skips the restart entirely.
                                    if (!brandingResponse.getMobileMessagingServerHost().equalsIgnoreCase(preferenceManager.getImServerAddress())) {
                                        AppLogger.d(TAG, "Existing IM server: " + preferenceManager.getImServerAddress() + " New IM server: " + brandingResponse.getMobileMessagingServerHost());
                                        // Replaces the existing periodic license check with one
                                        // flagged isFromBranding. That worker's own guards decide
                                        // whether it is actually scheduled.
                                        startLicenseCheckWorker();
                                        return;
                                    }
                                }
                            } else {
                                AppLogger.d(TAG, context.getString(R.string.License_Error_Title));
                            }
                        } else {
                            AppLogger.d(TAG, context.getString(R.string.License_Error_Title));
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in periodic reducedBrandingRequest onSuccess:" + e);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    try {
                        // No retry is made and the success time is not touched, so the next
                        // periodic run repeats the request.
                        AppLogger.d(TAG, "Periodic branding response error: " + requestInfo.getResponseCode());
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in periodic reducedBrandingRequest onError:" + e);
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo info) {
                    // Keeps the base callback's handling before adding the log line.
                    super.onDataNotAvailable(info);
                    AppLogger.d(TAG, "Exception in periodic reducedBrandingRequest onError:" + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in periodic getReducedBrandingRequest:" + e);
        }
    }

    /**
     * Marks the app as replaced, then starts two independent asynchronous requests. The
     * subscription delete is not awaited, so it can finish before or after the logout and login
     * chain it runs alongside. Once the new subscription is requested, the replaced flag is reset
     * to false.
     */
    private void imChangeProcedure() {
        //Make is replaced to true.
        UnityApplication.getContext().setIsReplaced(true);

        //Delete advance call subscription
        deleteAdvanceCallSubscriptionRequest();

        //Before login to the new IM server, delete the registered FCM token
        // at the old IM server by calling the logout API.
        imLogOutRequest();
    }

    // Logs out from the old IM server, then logs in again.
    private void imLogOutRequest() {
        // Logs out with the stored FCM token, then always continues to login with the same stored
        // token, whether the logout succeeds, fails or throws. A failed logout therefore never
        // stops the switch.
        try {
            String url = UnityApplication.getImUrl();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("request", "IMLOGOUTREQUEST");
                jsonObject.put("loginid", preferenceManager.getUserId());
                jsonObject.put("secretkey", preferenceManager.getFcmToken());
                jsonObject.put("group", preferenceManager.getGroupOrEnterpriseName());
                // The timestamp comes from the inherited time helper, while the login request
                // reads the Calendar clock directly.
                jsonObject.put("timestamp", getTimeMillis());
                jsonObject.put("producttype", "AndroidPhone");
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in IM Logout Request: " + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER IM Logout Request: " + url);

            HashMap<String, String> headerMap = new HashMap<>();
            // The bearer token is the DES-encrypted form of the same JSON that is sent as the
            // body, so both must be built from one jsonObject.
            headerMap.put("authorization", "Bearer " + new DESCodec().desEncrypt(jsonObject.toString()));

            HashMap<String, String> paramsMap = new HashMap<>();
            // The target URL is passed to ApiManger under the "url" key of the params map rather
            // than as the request param.
            paramsMap.put("url", url);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(headerMap)
                    .setParamsMap(paramsMap)
                    .setRequestBody(requestBody)
                    .build();

            apiManger.imLogOutRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel loginModel) {
                    // A 200 code is only logged; any other code still continues to login.
                    if (loginModel.getResponsecode() != null && loginModel.getResponsecode().intValue() == 200) {
                        AppLogger.d(TAG, "IM logout response code: " + loginModel.getResponsecode());
                    }
                    imLoginRequest(preferenceManager.getFcmToken());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "IM logout onError: " + requestInfo.getResponseCode());
                    imLoginRequest(preferenceManager.getFcmToken());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception logOutRequest: " + e);
            // If exception then try with existing FCM token
            imLoginRequest(preferenceManager.getFcmToken());
        }
    }

    /**
     * Deletes the stored advance call subscription on the redirected server using HTTP basic
     * credentials taken from preferences.
     */
    private void deleteAdvanceCallSubscriptionRequest() {
        try {
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", preferenceManager.getXsiEventsApplicationId(), preferenceManager.getAdvanceCallSubscriptionId());
            AppLogger.d(TAG, "CLIENT --> SERVER Delete advance call subscription Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // Credentials.basic builds "Basic " followed by the Base64 of "userId:password".
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestPattern requestPattern = new RequestPattern
                    .RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.deleteAdvanceCallSubscriptionRequest(requestPattern, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {
                    AppLogger.d(TAG, "Delete advance call subscription response code: " + requestInfo.getResponseCode());
                    // Only an exact 200 clears the stored subscription id and the overridden flag.
                    // Any other code leaves both set, and a set overridden flag later stops
                    // startLicenseCheckWorker from scheduling.
                    if (requestInfo.getResponseCode() == 200) {
                        preferenceManager.setAdvanceCallSubscriptionId("");
                        preferenceManager.setIsOverridden(false);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Delete advance call subscription onError: " + requestInfo.getResponseCode());
                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteAdvanceCallSubscriptionRequest: " + e);
        }
    }

    /**
     * Resets the replaced flag, then requests a new "Advanced Call" event subscription for the
     * user. Every outcome, success, error or exception, ends by scheduling the license check, so
     * the switch chain always finishes there.
     */
    private void advanceCallSubscriptionRequest() {
        try {
            //Make is replaced to false.
            UnityApplication.getContext().setIsReplaced(false);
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
                // Sent as the literal text "3600"; the value is fixed and not read from
                // preferences.
                serializer.text("3600");
                serializer.endTag("", "expires");
                serializer.startTag("", "httpContact");
                serializer.startTag("", "uri");
                // The push contact is the IM URL plus "/android/" plus the current FCM token. For
                // example, token "abc" gives "<imUrl>/android/abc", so it must run after login has
                // stored the accepted token.
                serializer.text(UnityApplication.getImUrl() + "/android/" + preferenceManager.getFcmToken());
                serializer.endTag("", "uri");
                serializer.endTag("", "httpContact");
                serializer.startTag("", "applicationId");
                serializer.text("UnityMobileAndroid");
                serializer.endTag("", "applicationId");
                serializer.endTag("", "Subscription");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest input: " + e);
            }

            // Same pattern as the delete URL, but it ends in the user id rather than a
            // subscription id.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/user/%s", preferenceManager.getXsiEventsApplicationId(), preferenceManager.getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Advance call subscription Request: " + url + " input: " + writer.toString());
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern requestPattern = new RequestPattern
                    .RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();

            apiManger.advanceCallSubscriptionRequest(requestPattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel advanceCallSubscriptionModel) {
                    // A null id leaves any previously stored subscription id in place, and the
                    // license check is still scheduled below.
                    if (advanceCallSubscriptionModel.getSubscriptionId() != null) {
                        AppLogger.d(TAG, "Advance call subscription id: " + advanceCallSubscriptionModel.getSubscriptionId());
                        preferenceManager.setAdvanceCallSubscriptionId(advanceCallSubscriptionModel.getSubscriptionId());
                    }
                    startLicenseCheckWorker();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Advance call subscription Request onError: " + requestInfo.getResponseCode());
                    startLicenseCheckWorker();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest:" + e);
            startLicenseCheckWorker();
        }
    }

    /**
     * Logs in to the IM server with the given token, guarded by a persisted in-progress flag so
     * that overlapping callers send only one request. The flag is set before sending and cleared
     * in every callback and on exception. Only a 200 response stores the token and continues to
     * the subscription step.
     */
    private void imLoginRequest(String token) {
        try {
            if (!preferenceManager.isImLoginRequestInProgress()) {
                // Set before the request is built, so a second call arriving while this one is
                // pending takes the duplicate branch below.
                preferenceManager.setImLoginRequestInProgress(true);
                String url = UnityApplication.getImUrl();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("request", "IMLOGINREQUEST");
                    jsonObject.put("loginid", preferenceManager.getUserId());
                    jsonObject.put("secretkey", token);
                    jsonObject.put("group", preferenceManager.getGroupOrEnterpriseName());
                    jsonObject.put("timestamp", Calendar.getInstance().getTimeInMillis());
                    jsonObject.put("producttype", "AndroidPhone");
                } catch (Exception e) {
                    AppLogger.d(TAG, "IM Login Request input Exception: " + e);
                }
                AppLogger.d(TAG, "CLIENT --> SERVER IM Login Request: " + url);

                HashMap<String, String> headerMap = new HashMap<>();
                // As in the logout request, the encrypted JSON in the header must match the body
                // built from the same object.
                headerMap.put("authorization", "Bearer " + new DESCodec().desEncrypt(jsonObject.toString()));

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("url", url);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                        .setHeaderMap(headerMap)
                        .setParamsMap(paramsMap)
                        .setRequestBody(requestBody)
                        .build();

                apiManger.imLoginRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, SuccessModel loginModel) {
                        preferenceManager.setImLoginRequestInProgress(false);
                        if (loginModel.getResponsecode() != null && loginModel.getResponsecode().intValue() == 200) {
                            AppLogger.d(TAG, "IM Login response code: " + loginModel.getResponsecode());
                            // Store the token and renew the advance call subscription.
                            preferenceManager.setFcmToken(token);
                            advanceCallSubscriptionRequest();
                        }
                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError apiError) {
                        AppLogger.d(TAG, "IM Login response onError: " + requestInfo.getResponseCode());
                        preferenceManager.setImLoginRequestInProgress(false);
                    }

                    @Override
                    public void onDataNotAvailable(RequestInfo info) {
                        AppLogger.d(TAG, "IM Login response onDataNotAvailable: " + info.getResponseCode());
                        preferenceManager.setImLoginRequestInProgress(false);
                    }

                    @Override
                    public void onNetworkNotAvailable(RequestInfo info) {
                        AppLogger.d(TAG, "IM Login response onNetworkNotAvailable: " + info.getResponseCode());
                        preferenceManager.setImLoginRequestInProgress(false);
                    }
                });
            } else {
                // A duplicate call is dropped rather than queued, and its token is not stored.
                AppLogger.d(TAG, "IM Login request not calling as it is duplicate request");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in imLoginRequest:" + e);
            // Clears the flag so that a failure while building the request does not block every
            // later login attempt.
            preferenceManager.setImLoginRequestInProgress(false);
        }
    }

    /**
     * Re-enqueues the license check as unique periodic work. It skips this when the user is logged
     * out, is unauthorized, or has the overridden flag set, which a successful subscription delete
     * clears.
     */
    private void startLicenseCheckWorker() {
        try {
            AppLogger.d(TAG, "Starting license worker");
            //Do not call the worker if user is not logged in, unauthorized or
            //Showing the Advance call setup screen (Overridden)
            if (!preferenceManager.isLoggedIn() ||
                    preferenceManager.isUnauthorized() ||
                    preferenceManager.isOverridden()) {
                return;
            }

            // The work runs only while a network connection is available.
            Constraints licenseCheckConstraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // A period of 43200 seconds is 12 hours. The isFromBranding input lets
            // LicenseCheckWorker tell these runs apart from other schedules.
            PeriodicWorkRequest licenseCheckPeriodicWorkRequest = new PeriodicWorkRequest.Builder(LicenseCheckWorker.class, 43200L, TimeUnit.SECONDS)
                    .addTag("tag_license_check")
                    .setConstraints(licenseCheckConstraints)
                    .setInputData(new Data.Builder().putBoolean("isFromBranding", true).build())
                    .build();

            // REPLACE cancels any existing "licenseCheckWork" and enqueues this request in its
            // place, so repeated calls never leave two periodic license checks running.
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork("licenseCheckWork",
                            ExistingPeriodicWorkPolicy.REPLACE,
                            licenseCheckPeriodicWorkRequest);
        } catch (Exception e) {
            // Scheduling failures are only logged, and no license check is enqueued.
            AppLogger.d(TAG, "License worker exception: " + e);
        }
    }
}
