/*
 * Runs a background license check that, when due, sends an encrypted license request and writes
 * the returned license type, feature flags and server settings into stored preferences. doWork
 * decides whether to call getLicense. The getLicense callback ends in one of three outcome
 * handlers (success, "None", failure). When the response names a new VoIP or IM server, it instead
 * drops the old subscription, logs out of the old IM server and restarts through the branding
 * request, redirect lookup and profile fetch, which calls getLicense again. The steps share state
 * through the PreferenceManager singleton and the application object's replaced and IM-changed
 * flags. Outcomes that need the user relaunch the splash activity on a cleared task.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.AssignedServicesModel;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.Service;
import com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel.GetUserLicenseResponseModel;
import com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel.LicenseResponse;
import com.ralmerix.unity.mobile.android.data.model.profile.Details;
import com.ralmerix.unity.mobile.android.data.model.profile.ProfileModel;
import com.ralmerix.unity.mobile.android.data.model.profile.ServiceProvider;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.BrandingResponse;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.ReducedBrandingModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseWorker;
import com.ralmerix.unity.mobile.android.ui.splash.SplashActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.FcmUtilities;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class LicenseCheckWorker extends BaseWorker {

    /**
     * Read once from the work request's input data and defaults to false when the key is absent;
     * when true, doWork requests the license without checking how long ago the last successful
     * check was.
     */
    private final boolean isFromBranding;
    /**
     * Kept for showing toasts, resolving string resources, starting the splash activity and
     * getting the WorkManager instance for the notification worker.
     */
    private final Context context;
    private static final String TAG = LicenseCheckWorker.class.getSimpleName();
    /**
     * Assigned in doWork rather than in the constructor, so every private method here relies on
     * doWork having run first.
     */
    private PreferenceManager preferenceManager;
    private ApiManger apiManger;
    /**
     * Written inside doInBackground of the redirect lookup and read back in onPostExecute to build
     * the toast; it is set on each path that makes doInBackground return null.
     */
    private String errorMessage = "";
    /**
     * Counts profile retries across the re-entrant getProfile calls of one worker instance; once
     * it reaches 2 the next failure stops retrying and ends the procedure, so one run makes at
     * most three profile attempts.
     */
    private int retryCount = 0;

    /**
     * Only the branding flag is read from the input data here; the preference and API singletons
     * are fetched later in doWork.
     */
    public LicenseCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        Data inputData = workerParams.getInputData();
        isFromBranding = inputData.getBoolean("isFromBranding", false);
    }

    @Override
    public Result doWork() {
        try {
            AppLogger.d(TAG, "In license check worker");
            preferenceManager = PreferenceManager.getInstance();
            apiManger = ApiManger.getInstance();
            // Clears the replaced flag at the start of every run, so licenseSuccessProcedure only
            // sees it true when this run's license response changed a server address and the
            // restart came back round to success.
            UnityApplication.getContext().setIsReplaced(false);

            // With isFromBranding set the interval check is skipped; otherwise
            // hastoSendLicenseRequest, given the last successful license time, decides whether
            // this run contacts the license service at all.
            if (isFromBranding)getLicense();
            else {
                if (!hastoSendLicenseRequest(preferenceManager.getLicenseSuccessTime())) {
                    AppLogger.d(TAG, "License request not calling as interval not reached. Last success license request time: " + new Date(preferenceManager.getLicenseSuccessTime()));
                    // Nothing is sent and no preference changes when the interval has not passed
                    // since the last success.
                    return Result.success();
                } else {
                    getLicense();
                }
            }
        } catch (Exception e) {
            // Any exception thrown while starting the request is only logged; no failure handler
            // runs from here.
            AppLogger.d(TAG, "Exception in doWork: " + e);
        }
        // Success is returned on every path, including after a caught exception, so WorkManager
        // never schedules a retry of this work; the outcome of the license request is handled
        // entirely inside its callbacks.
        return Result.success();
    }

    /**
     * Builds a SOAP 1.2 envelope carrying the stored server host name and user id, posts it to the
     * branding service, and on a successful reply stores the Xsi application ids, security
     * protocol, IM domain and reporting address before moving on to the redirect lookup or the
     * profile fetch.
     */
    private void getReducedBrandingRequest() {
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            // A serializer failure is only logged; the request below is still sent with whatever
            // text the writer holds by then.
            try {

                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "soap12:Envelope");
                xmlSerializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                xmlSerializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                xmlSerializer.attribute("", "xmlns:soap12", "http://www.w3.org/2003/05/soap-envelope");

                {
                    xmlSerializer.startTag("", "soap12:Body");

                    {
                        xmlSerializer.startTag("", "GetReducedBrandStringForUser");
                        xmlSerializer.attribute("", "xmlns", "http://ralmerix.com");

                        xmlSerializer.startTag("", "serverHostName");
                        xmlSerializer.text(preferenceManager.getServerAddress());
                        xmlSerializer.endTag("", "serverHostName");

                        xmlSerializer.startTag("", "userId");
                        xmlSerializer.text(preferenceManager.getUserId());
                        xmlSerializer.endTag("", "userId");

                        xmlSerializer.endTag("", "GetReducedBrandStringForUser");
                    }
                    xmlSerializer.endTag("", "soap12:Body");
                }
                xmlSerializer.endTag("", "soap12:Envelope");

                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Reduced branding Request input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Reduced branding Request: " + "https://license.vendor.example/Provision/Branding.asmx?op=GetReducedBrandStringForUser" + " input: " + writer.toString());

            // The body is sent as application/soap+xml, the media type that matches the soap12
            // envelope namespace used above.
            RequestBody body = RequestBody.create(MediaType.parse("application/soap+xml; charset=utf-8"), writer.toString());

            // The branding endpoint is passed through setParam, unlike the other requests here,
            // which pass it under the "url" key of a params map.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParam("https://license.vendor.example/Provision/Branding.asmx?op=GetReducedBrandStringForUser")
                    .build();


            this.apiManger.reducedBrandingRequest(requestPattern, new ResponseCallback<ReducedBrandingModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, ReducedBrandingModel model) {
                    AppLogger.d(TAG, "In reducedBrandingRequest onSuccess");
                    try {
                        // Each level of the nested reply is checked for null before
                        // BrandingResponse is read; a missing level takes the else branch, which
                        // shows the license error and ends the procedure.
                        if (model != null && model.getGetReducedBrandStringForUserResult() != null && model.getGetReducedBrandStringForUserResult().getKakapoDocument() != null && model.getGetReducedBrandStringForUserResult().getKakapoDocument().getBrandingResponse() != null) {
                            BrandingResponse brandingResponse = model.getGetReducedBrandStringForUserResult().getKakapoDocument().getBrandingResponse();
                            // The success flag is a string compared case-insensitively, so "true"
                            // and "TRUE" both pass; null or any other text counts as failure.
                            if (brandingResponse.getSuccess() != null && brandingResponse.getSuccess().equalsIgnoreCase("true")) {
                                // Each Xsi value is stored only when present, so a reply that
                                // omits one keeps the value saved from an earlier run.
                                if (brandingResponse.getXsiApplicationId() != null) {
                                    preferenceManager.setXsiApplicationId(brandingResponse.getXsiApplicationId());
                                }
                                if (brandingResponse.getXsiEventsApplicationId() != null) {
                                    preferenceManager.setXsiEventsApplicationId(brandingResponse.getXsiEventsApplicationId());
                                }
                                if (brandingResponse.getXsiSecurityProtocol() != null) {
                                    preferenceManager.setXsiSecurityProtocol(brandingResponse.getXsiSecurityProtocol());
                                }
                                if (brandingResponse.getInstantMessageDomain() != null) {
                                    preferenceManager.setInstantMessageDomain(brandingResponse.getInstantMessageDomain());
                                } else {
                                    preferenceManager.setInstantMessageDomain(preferenceManager.getUserId().split("@")[1]);
                                }
                                 // A new redirect lookup is made only when the reporting URL is
                                 // non-empty and differs, ignoring case, from the stored Xsi
                                 // server address; in every other case the stored redirected
                                 // address is reused and the profile is fetched straight away.
                                 if(brandingResponse.getReportingUrl() != null && !brandingResponse.getReportingUrl().isEmpty() && !brandingResponse.getReportingUrl().equalsIgnoreCase(preferenceManager.getXsiServerAddress())){
                                    preferenceManager.setXsiServerAddress(brandingResponse.getReportingUrl());
                                     // The address was just saved from a non-empty reporting URL,
                                     // so this check only guards the stored value read back.
                                     if(!preferenceManager.getXsiServerAddress().isEmpty()){
                                         // The profile fetch is not called here;
                                         // getRedirectServerAddress calls it from onPostExecute
                                         // once the redirected address is stored, so profile
                                         // requests always use the new address.
                                         getRedirectServerAddress(preferenceManager.getXsiServerAddress());
                                     }
                                } else {
                                    AppLogger.d(TAG, "Xsi server address from branding is empty or same. Not getting redirected address this time: " + preferenceManager.getXsiServerAddress());
                                    getProfile();
                                 }
                            } else {
                                // The toast is shown from the callback, so this code assumes
                                // ApiManger delivers callbacks on a thread that can show toasts.
                                Toast.makeText(context, R.string.License_Error_Title, Toast.LENGTH_LONG).show();
                                AppLogger.d(TAG, context.getString(R.string.License_Error_Title));
                                licenseProcedureInComplete();
                            }

                        } else {
                            Toast.makeText(context, R.string.License_Error_Title, Toast.LENGTH_LONG).show();
                            AppLogger.d(TAG, context.getString(R.string.License_Error_Title));
                            licenseProcedureInComplete();
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in reducedBrandingRequest onSuccess:" + e);
                        Toast.makeText(context, R.string.License_Error_Title, Toast.LENGTH_LONG).show();
                        AppLogger.d(TAG, context.getString(R.string.License_Error_Title));
                        licenseProcedureInComplete();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    try {
                        AppLogger.d(TAG, "Branding response error: " + requestInfo.getResponseCode());
                        Toast.makeText(context, R.string.License_Error_Title, Toast.LENGTH_LONG).show();
                        licenseProcedureInComplete();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.License_Error_Title, Toast.LENGTH_LONG).show();
                        AppLogger.d(TAG, "Exception in reducedBrandingRequest onError:" + e);
                        licenseProcedureInComplete();
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    Toast.makeText(context, R.string.License_Error_Title, Toast.LENGTH_LONG).show();
                    AppLogger.d(TAG, "Exception in reducedBrandingRequest onError:" + requestInfo.getResponseCode());
                    licenseProcedureInComplete();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getReducedBrandingRequest:" + e);
            Toast.makeText(context, R.string.License_Error_Title, Toast.LENGTH_LONG).show();
            licenseProcedureInComplete();
        }
    }

    /**
     * Marks the licensing procedure as failed in preferences and relaunches the splash activity,
     * which is the shared exit for branding, redirect and profile failures.
     */
    private void licenseProcedureInComplete() {
        AppLogger.d(TAG, "Licensing procedure incomplete. Clearing all user credentials and redirecting to login");
        preferenceManager.setIsLicenseProcedureFailed(true);
        startSplashActivity();
    }

    /**
     * Resolves the stored Xsi host to the scheme and host it finally answers on after HTTP
     * redirects, using an AsyncTask so the network call runs off the calling thread; the result is
     * stored as the redirected server address that all Xsi URLs below are built from.
     */
    private void getRedirectServerAddress(String xsiServerAddress){
        AppLogger.d(TAG, "In getRedirectedServerAddress");

        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        String baseUrl;
                        // A security protocol of "0" selects plain HTTP and any other value
                        // selects HTTPS; a null protocol throws here and is caught below as a
                        // generic exception.
                        if (!preferenceManager.getXsiSecurityProtocol().equals("0")) {
                            baseUrl = "https://";
                        } else {
                            baseUrl = "http://";
                        }

                        AppLogger.d(TAG, "Redirect checking: " + baseUrl + xsiServerAddress);

                        if (baseUrl.equals("https://")) {
                            // The host address is appended to the scheme as given, so a stored
                            // value carrying a path or port is kept in this URL.
                            URL url = new URL(baseUrl + xsiServerAddress);
                            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                            // setFollowRedirects is a static call and changes the default for
                            // every HttpURLConnection created afterwards in the process;
                            // setInstanceFollowRedirects sets the same behaviour for this
                            // connection only.
                            connection.setFollowRedirects(true);
                            connection.setInstanceFollowRedirects(true);
                            connection.connect();
                            // getResponseCode makes the connection read the response, following
                            // redirects; the getURL calls on the return line run after it and
                            // therefore see the final address.
                            AppLogger.d(TAG, "Protocol: " + connection .getURL().getProtocol() + " Host: " + connection.getURL().getHost() + " Response code: " + connection.getResponseCode());
                            return connection.getURL().getProtocol() + "://" + connection.getURL().getHost();

                        } else {
                            URL url = new URL(baseUrl + xsiServerAddress);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setFollowRedirects(true);
                            connection.setInstanceFollowRedirects(true);
                            connection.connect();
                            AppLogger.d(TAG, "Protocol: " + connection.getURL().getProtocol() + " Host: " + connection.getURL().getHost() + " Response code: " + connection.getResponseCode());
                            return connection.getURL().getProtocol() + "://" + connection.getURL().getHost();
                        }
                    } catch (SSLHandshakeException | SSLPeerUnverifiedException e) {
                        preferenceManager.setSslHandshake(true);
                        errorMessage = "Exception while fetching the redirected server address: " + e;
                        AppLogger.d(TAG, errorMessage);
                    } catch (Exception e) {
                        errorMessage = "Exception while fetching the redirected server address: " + e;
                        AppLogger.d(TAG, errorMessage);
                    }
                    // Null is returned only after one of the catch blocks above has filled
                    // errorMessage.
                    return null;
                }
                @Override
                protected void onPostExecute(String redirectedServerAddress) {
                    super.onPostExecute(redirectedServerAddress);
                    // Any address returned by doInBackground contains "://", so the empty check
                    // only matters for null.
                    if (redirectedServerAddress != null && !redirectedServerAddress.isEmpty()) {
                        AppLogger.d(TAG, "Redirected server address: " + redirectedServerAddress);
                        preferenceManager.setRedirectedServerAddress(redirectedServerAddress);
                        getProfile();
                    } else {
                        AppLogger.d(TAG, errorMessage);
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        licenseProcedureInComplete();
                    }
                }
            }.execute();
        } catch (Exception e) {
            licenseProcedureInComplete();
            AppLogger.d(TAG, "Exception while fetching the redirected server address: " + e);
            Toast.makeText(context, "Exception while fetching the redirected server address: " + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a plain "KakapoDocument" license request from stored profile fields, passes it
     * through DESCodec, wraps the result in a SOAP 1.1 GetUserLicense envelope, and posts it with
     * basic authentication; the callback applies the reply and picks the outcome handler.
     */
    private void getLicense() {
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {

                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", false);
                // The inner document is built first as its own XML string so that it can be passed
                // whole to desEncrypt below.
                xmlSerializer.startTag("", "KakapoDocument");
                xmlSerializer.attribute("", "Protocol", "KELP");
                xmlSerializer.attribute("", "Version", "1.0");
                {
                    xmlSerializer.startTag("", "licenseRequest");

                    xmlSerializer.startTag("", "userId");
                    xmlSerializer.text(preferenceManager.getUserId());
                    xmlSerializer.endTag("", "userId");

                    xmlSerializer.startTag("", "userName");
                    xmlSerializer.text(preferenceManager.getFullName());
                    xmlSerializer.endTag("", "userName");

                    xmlSerializer.startTag("", "phoneNumber");
                    xmlSerializer.text(preferenceManager.getNumber());
                    xmlSerializer.endTag("", "phoneNumber");

                    xmlSerializer.startTag("", "groupName");
                    xmlSerializer.text(preferenceManager.getGroupName());
                    xmlSerializer.endTag("", "groupName");

                    xmlSerializer.startTag("", "resellerName");
                    xmlSerializer.text(preferenceManager.getServiceProviderName());
                    xmlSerializer.endTag("", "resellerName");

                    xmlSerializer.startTag("", "serverHostName");
                    xmlSerializer.text(preferenceManager.getServerAddress());
                    xmlSerializer.endTag("", "serverHostName");

                    xmlSerializer.startTag("", "applicationName");
                    xmlSerializer.text("UnityMobile");
                    xmlSerializer.endTag("", "applicationName");

                    xmlSerializer.startTag("", "applicationVersion");
                    xmlSerializer.text(preferenceManager.getAppVersion());
                    preferenceManager.setAppVersion(preferenceManager.getAppVersion());
                    xmlSerializer.endTag("", "applicationVersion");

                    xmlSerializer.startTag("", "isEnterprise");
                    // String concatenation turns the stored enterprise flag into text for the
                    // element.
                    xmlSerializer.text(preferenceManager.getEnterPrise() + "");
                    xmlSerializer.endTag("", "isEnterprise");


                    xmlSerializer.endTag("", "licenseRequest");
                }
                xmlSerializer.endTag("", "KakapoDocument");

                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in license Request input: " + e);
            }

            // input1 holds the plain inner document; only its desEncrypt output goes into the
            // envelope sent to the server.
            String input1 = writer.toString();

            XmlSerializer xmlSerializer1 = Xml.newSerializer();
            StringWriter writer1 = new StringWriter();
            try {

                xmlSerializer1.setOutput(writer1);
                xmlSerializer1.startDocument("UTF-8", false);

                // This envelope uses the SOAP 1.1 namespace and a text/xml body, unlike the SOAP
                // 1.2 branding request above.
                xmlSerializer1.startTag("", "soap:Envelope");
                xmlSerializer1.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                xmlSerializer1.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                xmlSerializer1.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");

                {
                    xmlSerializer1.startTag("", "soap:Body");

                    {
                        xmlSerializer1.startTag("", "GetUserLicense");
                        xmlSerializer1.attribute("", "xmlns", "http://tempuri.org/");

                        xmlSerializer1.startTag("", "licenseKey");
                        DESCodec desCodec = new DESCodec();
                        // desEncrypt's result is written with text(), so the serializer escapes
                        // any XML special characters it contains.
                        xmlSerializer1.text(desCodec.desEncrypt(input1));
                        xmlSerializer1.endTag("", "licenseKey");
                        
                        xmlSerializer1.endTag("", "GetUserLicense");
                    }
                    xmlSerializer1.endTag("", "soap:Body");
                }
                xmlSerializer1.endTag("", "soap:Envelope");

                xmlSerializer1.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in license Request input: " + e);
            }

            String input2 = writer1.toString();
            AppLogger.d(TAG, "CLIENT --> SERVER License Request: " + "https://license.vendor.example/Update/License.asmx" + " input1: " + input1 + " input2: " + input2);


            // The endpoint goes under the "url" key of the params map, as in the Xsi and IM
            // requests below.
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", "https://license.vendor.example/Update/License.asmx");

            HashMap<String, String> headerMap = new HashMap<>();
            // Basic authentication is built from the stored user id and password, the same header
            // used for the Xsi requests.
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            headerMap.put("Accept", "text/xml; charset=utf-8");


            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer1.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.getLicense(requestPattern, new ResponseCallback<GetUserLicenseResponseModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetUserLicenseResponseModel model) {

                    // licenseType stays empty unless the reply is present, flagged successful and
                    // names a type, so every other reply falls through to licenseFailedProcedure
                    // below.
                    LicenseResponse licenseResponse = null;
                    String licenseType = "";

                    if (model != null && model.getDecryptedLicenseResponse() != null && model.getDecryptedLicenseResponse().getLicenseResponse() != null) {
                        licenseResponse = model.getDecryptedLicenseResponse().getLicenseResponse();
                        AppLogger.d(TAG, "License response: " + licenseResponse.getSuccess() + " " + licenseResponse.toString());
                        if (licenseResponse.getSuccess() != null && licenseResponse.getSuccess().equalsIgnoreCase("true")) {

                            // The CRM flag is captured before this reply overwrites it, so a
                            // change between the old and new assignment can be detected.
                            boolean isCrmAssignedBefore = preferenceManager.isCrmAssigned();
                            // Each field below is stored only when present in the reply; missing
                            // fields keep their previously stored values.
                            if (licenseResponse.getLicenseType() != null) {
                                licenseType = licenseResponse.getLicenseType();
                                preferenceManager.setLicenseType(licenseType);
                                AppLogger.d(TAG, "licenseType: " + licenseType);
                            }
                            if (licenseResponse.getCommonPhoneListAvailable() != null) {
                                // Boolean.parseBoolean returns true only for "true" in any letter
                                // case; any other text stores false.
                                preferenceManager.setIsCommonPhoneListAvailable(Boolean.parseBoolean(licenseResponse.getCommonPhoneListAvailable()));
                            }
                            if (licenseResponse.getCallDetailsAvailable() != null) {
                                preferenceManager.setIsCallDetailsAvailable(Boolean.parseBoolean(licenseResponse.getCallDetailsAvailable()));
                            }
                            if (licenseResponse.getEnterpriseViewAvailable() != null) {
                                preferenceManager.setIsEnterpriseViewAvailable(Boolean.parseBoolean(licenseResponse.getEnterpriseViewAvailable()));
                            }
                            if (licenseResponse.getInstantMessageAvailable() != null) {
                                preferenceManager.setIsInstantMessageAvailable(Boolean.parseBoolean(licenseResponse.getInstantMessageAvailable()));
                            }
                            if (licenseResponse.getAllowUserToChangePassword() != null) {
                                preferenceManager.setIsAllowUserToChangePassword(Boolean.parseBoolean(licenseResponse.getAllowUserToChangePassword()));
                            }
                            if (licenseResponse.getUserCanChangeCallRecordingOption() != null) {
                                preferenceManager.setUserCanChangeCallRecordingOption(licenseResponse.getUserCanChangeCallRecordingOption());
                            }
                            if (licenseResponse.getVoipServerPort() != null) {
                                preferenceManager.setVoipServerPort(Integer.parseInt(licenseResponse.getVoipServerPort()));
                            }
                            if (licenseResponse.getKeepAliveCycle() != null) {
                                preferenceManager.setKeepAliveCycle(Integer.parseInt(licenseResponse.getKeepAliveCycle()));
                            }
                            if (licenseResponse.getLogoPath() != null) {
                                preferenceManager.setLogoPath(licenseResponse.getLogoPath());
                            }
                            if (licenseResponse.getLogoUrl() != null) {
                                preferenceManager.setLogoUrl(licenseResponse.getLogoUrl());
                            }
                            if (licenseResponse.getUserGuid() != null) {
                                preferenceManager.setUserGuid(Long.parseLong(licenseResponse.getUserGuid()));
                            }

                            AppLogger.d(TAG, "instantMessageDomain: " + preferenceManager.getInstantMessageDomain());

                            // parseBoolean yields false for a null field, so a missing
                            // contact-center or CRM field counts as not assigned.
                            boolean contactCenterAgentAssigned = Boolean.parseBoolean(licenseResponse.getContactCenterAgentAssigned());
                            boolean contactCenterSupervisorAssigned = Boolean.parseBoolean(licenseResponse.getContactCenterSupervisorAssigned());
                            boolean crmIntegrationAssigned = Boolean.parseBoolean(licenseResponse.getCrmIntegrationAssigned());
                            AppLogger.d(TAG, "contactCenterAgentAssigned: " + contactCenterAgentAssigned + " contactCenterSupervisorAssigned: " + contactCenterSupervisorAssigned + " crmIntegrationAssigned: " + crmIntegrationAssigned);

                            // CRM counts as assigned when any one of the three flags is true; for
                            // example agent false, supervisor true and integration false stores
                            // true.
                            preferenceManager.setIsCrmAssigned(contactCenterAgentAssigned || contactCenterSupervisorAssigned || crmIntegrationAssigned);

                            boolean isCrmAssignedAfter = preferenceManager.isCrmAssigned();
                            AppLogger.d(TAG, "crmIntegrationAssigned; before: " + isCrmAssignedBefore + " after: " + isCrmAssignedAfter);
                            // Only a change in the CRM assignment triggers work; when it is
                            // unchanged nothing below runs.
                            if (isCrmAssignedBefore != isCrmAssignedAfter) {
                                if (preferenceManager.isCrmLoggedIn()) {
                                    // Notification scheduling is refreshed only for a user who is
                                    // currently logged into CRM.
                                    startNotificationUpdateService(); // Schedules notifications when crm state changes
                                }

                                // On a change from assigned to unassigned, a logged-in user is
                                // flagged to be shown the CRM license expiry, and stored CRM
                                // credentials are cleared whether or not the user was logged in.
                                if (isCrmAssignedBefore) { // Crm assigned before and unassigned now
                                    if (preferenceManager.isCrmLoggedIn()) {
                                        preferenceManager.setIsToShowCrmLicenseExpiry(true);
                                    }
                                    preferenceManager.clearCrmCredentials();
                                }
                            }
                        }
                    }

                    // An empty type covers a missing reply, an unsuccessful reply and a reply
                    // without a type; "Nil" in any letter case is handled the same way.
                    if (licenseType.equalsIgnoreCase("Nil") || licenseType.isEmpty()) {
                        licenseFailedProcedure();

                    } else {
                        // && binds tighter than ||, so this is true when either server field is
                        // present, non-empty and differs, ignoring case, from the stored address.
                        // licenseResponse is not null here because licenseType can only be
                        // non-empty after it was read from a non-null response.
                        if (licenseResponse.getReplacementVoipServer() != null && !licenseResponse.getReplacementVoipServer().isEmpty() && !licenseResponse.getReplacementVoipServer().equalsIgnoreCase(preferenceManager.getServerAddress()) ||
                                licenseResponse.getMobileMessagingServerHost() != null && !licenseResponse.getMobileMessagingServerHost().isEmpty() && !licenseResponse.getMobileMessagingServerHost().equalsIgnoreCase(preferenceManager.getImServerAddress())) {

                            boolean isIMChanged = false;
                            // The current IM address is saved before it is overwritten below, so
                            // the logout request can still reach the old server.
                            String existingIMServerAddress = preferenceManager.getImServerAddress();
                            if (licenseResponse.getReplacementVoipServer() != null && !licenseResponse.getReplacementVoipServer().isEmpty() && !licenseResponse.getReplacementVoipServer().equalsIgnoreCase(preferenceManager.getServerAddress())) {
                                AppLogger.d(TAG, "Existing Server address: " + preferenceManager.getServerAddress() + " New Server address: " + licenseResponse.getReplacementVoipServer());
                                // The replacement is stored through manageServerAddressInput,
                                // while the comparison above uses the raw reply value.
                                preferenceManager.setServerAddress(manageServerAddressInput(licenseResponse.getReplacementVoipServer()));

                                // The replaced flag makes licenseSuccessProcedure renew the
                                // advance call subscription, or re-register with IM when the
                                // IM-changed flag is also set, once the restarted check succeeds.
                                UnityApplication.getContext().setIsReplaced(true);
                            }
                            if (licenseResponse.getMobileMessagingServerHost() != null && !licenseResponse.getMobileMessagingServerHost().isEmpty() && !licenseResponse.getMobileMessagingServerHost().equalsIgnoreCase(preferenceManager.getImServerAddress())) {
                                AppLogger.d(TAG, "Existing IM server: " + preferenceManager.getImServerAddress() + " New IM server: " + licenseResponse.getMobileMessagingServerHost());
                                preferenceManager.setImServerAddress(licenseResponse.getMobileMessagingServerHost());

                                UnityApplication.getContext().setIsReplaced(true);
                                UnityApplication.getContext().setIsIMChanged(true);
                                isIMChanged = true;
                            }

                            // The subscription held on the old server is deleted before the
                            // restart; this request's result is not awaited.
                            deleteAdvanceCallSubscriptionRequest();

					        // Logout goes to the IM address saved before the change, and only when
					        // the IM server changed.
					        if(isIMChanged){
                                imLogOutRequest(existingIMServerAddress);
                            }

                            AppLogger.d(TAG, "Restarting startup procedure with IM server: " + preferenceManager.getImServerAddress() + " and Replacement VoIP Server: " + preferenceManager.getServerAddress());
                            // Restarts the whole startup chain: branding, then redirect lookup,
                            // then profile, which calls getLicense again with the updated
                            // addresses.
                            getReducedBrandingRequest();

                        } else {
                            AppLogger.d(TAG, "No Replacement VoIP Server change and IM Server change");
                            // Reads back the type stored a few lines earlier; a "None" license
                            // carries an optional rejection reason to the None procedure.
                            if (preferenceManager.getLicenseType().equalsIgnoreCase("None")) {

                                // A missing rejection reason is passed on as an empty string so
                                // the stored value is always non-null.
                                String rejectionReason = "";
                                if (licenseResponse.getRejectionReason() != null) {
                                    rejectionReason = licenseResponse.getRejectionReason();
                                }
                                licenseNoneProcedure(rejectionReason);
                            } else {
                                licenseSuccessProcedure();
                            }
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "License request onError: responseCode: " + requestInfo.getResponseCode());
                    // Transport and HTTP errors from the license service take the same failure
                    // path as an unusable reply, including its grace period.
                    licenseFailedProcedure();
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    AppLogger.d(TAG, "License request onError: responseCode: " + requestInfo.getResponseCode());
                    licenseFailedProcedure();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getLicense:" + e);
            licenseFailedProcedure();
        }
    }

    /**
     * Marks the user as unlicensed with type "None", stores the server's rejection reason and
     * relaunches the splash activity; unlike the failure path there is no grace period.
     */
    private void licenseNoneProcedure(String rejectionReason) {
        AppLogger.d(TAG, "License request failed. Sever address: " + preferenceManager.getServerAddress() + " License type: None");
        preferenceManager.setRejectionReason(rejectionReason);
        preferenceManager.setLicenseSuccess(false);
        preferenceManager.setLicenseType("None");
        startSplashActivity();
    }

    /**
     * Clears the rejection reason, then lets hastoClearUserLicense, given the last successful
     * license time, decide whether the user keeps the current license for now or loses it and is
     * sent back to the splash activity.
     */
    private void licenseFailedProcedure() {
        AppLogger.d(TAG, "License request failed. Sever address: " + preferenceManager.getServerAddress());
        preferenceManager.setRejectionReason("");
        // While hastoClearUserLicense returns false the stored license state and type are left
        // unchanged, so a temporary outage does not log the user out.
        if (!hastoClearUserLicense(preferenceManager.getLicenseSuccessTime())) {
            AppLogger.d(TAG, "License request failed. Continue using app as license interval not reached. Last successful license time: " + new Date(preferenceManager.getLicenseSuccessTime()));
        } else {
            AppLogger.d(TAG, "License request failed. Clearing user license. Last successful license time: " + new Date(preferenceManager.getLicenseSuccessTime()));
            preferenceManager.setLicenseSuccess(false);
            preferenceManager.setLicenseType("");
            startSplashActivity();
        }
    }

    /**
     * Records a successful check and its time, then starts follow-up requests whose results are
     * not awaited: assigned services, plus IM registration or call subscription renewal when this
     * run replaced a server.
     */
    private void licenseSuccessProcedure() {
        AppLogger.d(TAG, "License request success; sever address: " + preferenceManager.getServerAddress());
        preferenceManager.setLicenseSuccess(true);
        preferenceManager.setRejectionReason("");
        // This time is what doWork's interval check and licenseFailedProcedure's grace period are
        // measured from.
        preferenceManager.updateLicenseSuccessTime(getTimeMillis());

        getAssignedServices();

        // Both flags set means the IM server changed, so the FCM token is registered with the new
        // IM server first and the subscription is renewed after that login succeeds; the replaced
        // flag alone renews the subscription directly.
        if (UnityApplication.getContext().isReplaced() && UnityApplication.getContext().isIMChanged()) {
            sendRegistrationToServer();
        } else if (UnityApplication.getContext().isReplaced()) {
            advanceCallSubscriptionRequest();
        }

        // Set when the CRM assignment was removed from a logged-in user during this check; the
        // splash activity is started so the expiry can be shown.
        if(preferenceManager.isToShowCrmLicenseExpiry()){
            startSplashActivity();
        }

    }

    /**
     * Starts the splash activity from a non-Activity context, which needs FLAG_ACTIVITY_NEW_TASK;
     * CLEAR_TASK together with NEW_TASK clears the existing task before the splash activity
     * starts.
     */
    private void startSplashActivity() {
        try {
            AppLogger.d(TAG, "Starting splash activity");
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startSplashActivity: " + e);
        }
    }

    /**
     * Fetches the user's assigned service names from the Xsi actions API on the redirected server
     * and stores them as a set; a failure is only logged and keeps the previous set.
     */
    private void getAssignedServices() {
        try {
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services", preferenceManager.getXsiApplicationId(),preferenceManager.getUserId());

            AppLogger.d(TAG,"CLIENT --> SERVER Get assigned service Request: "+ url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            headerMap.put("Accept", "application/xml;charset=ISO-8859-1");

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.getAssignedServices(requestPattern, new ResponseCallback<AssignedServicesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AssignedServicesModel model) {
                    if (model != null && model.getService() != null) {
                        List<Service> services = model.getService();
                        // Collecting into a set drops duplicate service names from the reply.
                        Set<String> assignedServiceSet = new HashSet<>();
                        for (Service service : services) {
                            AppLogger.d(TAG,service.getName());
                            assignedServiceSet.add(service.getName());
                        }
                        // The stored set is replaced only when the reply lists services; a null
                        // model or a null list leaves the old set in place.
                        preferenceManager.setAssignedService(assignedServiceSet);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Get assigned service onError: " + requestInfo.getResponseCode() + " " + error.getSummaryEnglish());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getAssignedServices: " + e);
        }
    }

    /**
     * Enqueues a one-time NotificationUpdateWorker that WorkManager runs only while a network
     * connection is available.
     */
    private void startNotificationUpdateService() {
        try {
            // The skip flag on the application object is cleared before enqueuing, which the
            // notification worker can read when it runs.
            UnityApplication.getContext().setSkipOneTimeWork(false);
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(NotificationUpdateWorker.class)
                    .setConstraints(constraints)
                    .build();
            WorkManager.getInstance(context).beginWith(oneTimeWorkRequest).enqueue();
        } catch (Exception e) {
            AppLogger.d(TAG, "startNotificationUpdateService Exception: " + e);
        }
    }

    /**
     * Fetches the user profile from the Xsi actions API on the redirected address, stores name,
     * group, number and provider fields, then calls getLicense so the license request is rebuilt
     * from them; failures retry through retryCount before ending the procedure.
     */
    private void getProfile() { // To fetch user profile
        try {

            // Built like the services URL but ending in "/profile/", with the trailing slash kept.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/profile/", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Get Profile Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.getProfile(requestPattern, new ResponseCallback<ProfileModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, ProfileModel model) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Get profile response: onSuccess");
                    try {
                        if (model != null) {

                            // Each profile field is stored only when present, so missing fields
                            // keep their earlier values.
                            if (model.getDetails() != null) {
                                Details details = model.getDetails();

                                if (details.getFirstName() != null) {
                                    preferenceManager.setFirstName(details.getFirstName());
                                }
                                if (details.getGroupId() != null) {
                                    preferenceManager.setGroupName(details.getGroupId());
                                }
                                if (details.getLastName() != null) {
                                    preferenceManager.setLastName(details.getLastName());
                                }

                                // The full name is rebuilt from the stored first and last names
                                // rather than only from this reply, and trimmed so a missing part
                                // leaves no stray space.
                                preferenceManager.setFullName((preferenceManager.getFirstName() + " " + preferenceManager.getLastName()).trim());

                                if (details.getNumber() != null) {
                                    preferenceManager.setNumber(details.getNumber());
                                }
                            }

                            if (model.getDetails().getServiceProvider() != null) {
                                ServiceProvider serviceProvider = model.getDetails().getServiceProvider();
                                if (serviceProvider.getServiceProvider() != null) {
                                    preferenceManager.setServiceProviderName(serviceProvider.getServiceProvider());
                                    AppLogger.d(TAG, "Service provider: " + serviceProvider.getServiceProvider());
                                }
                                // The enterprise flag is stored from its text through parseBoolean
                                // and is later sent as the isEnterprise element of the license
                                // request.
                                if (serviceProvider.getIsEnterprise() != null) {
                                    preferenceManager.setEnterPrise(Boolean.parseBoolean(serviceProvider.getIsEnterprise()));
                                    AppLogger.d(TAG, "Service provider isEnterprise: " + serviceProvider.getIsEnterprise());
                                }
                            }
                            // Calling getLicense here closes the restart loop started when the
                            // license reply replaced a server address.
                            getLicense();

                        } else {
                            AppLogger.d(TAG, "Get profile response; null: " + requestInfo.getResponseCode());
                            // retryCount is shared by all four failure paths, so with the limit of
                            // 2 a mix of failure kinds still gives at most two retries in total.
                            if (retryCount < 2) {
                                getProfile(); // Retry
                                retryCount += 1;
                                AppLogger.d(TAG, "Profile request retrying count: " + retryCount);
                            } else {
                                AppLogger.d(TAG, "Profile request failed: " + requestInfo.getResponseCode());
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in Get profile response: " + e);
                        if (retryCount < 2) {
                            getProfile(); // Retry
                            retryCount += 1;
                            AppLogger.d(TAG, "Profile request retrying count: " + retryCount);
                        } else {
                            AppLogger.d(TAG, "Profile request failed: " + requestInfo.getResponseCode());
                            Toast.makeText(context, "Exception in Get profile response: " + e, Toast.LENGTH_LONG).show();
                            licenseProcedureInComplete();
                        }
                    }
                }

                // After two retries the server's English summary is shown when present and the
                // response code otherwise; both end the procedure.
                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Get profile  onError: " + requestInfo.getResponseCode());
                    if (retryCount < 2) {
                        getProfile(); // Retry
                        retryCount += 1;
                        AppLogger.d(TAG, "Profile request retrying count: " + retryCount);
                    } else {
                        if (error.getSummaryEnglish() != null) {
                            AppLogger.d(TAG, "Profile request failed: " + error.getSummaryEnglish());
                            Toast.makeText(context, "Profile request failed: " + error.getSummaryEnglish(), Toast.LENGTH_LONG).show();
                            licenseProcedureInComplete();
                        } else {
                            AppLogger.d(TAG, "Profile request failed: " + requestInfo.getResponseCode());
                            Toast.makeText(context, "Profile request failed: " + requestInfo.getResponseCode(), Toast.LENGTH_LONG).show();
                            licenseProcedureInComplete();
                        }
                    }

                }

                @Override
                public void onUnAuthorized(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "Invalid credentials");
                    Toast.makeText(context, context.getString(R.string.Login_Failed), Toast.LENGTH_LONG).show();
                    licenseProcedureInComplete();
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    if (retryCount < 2) {
                        getProfile(); // Retry
                        retryCount += 1;
                        AppLogger.d(TAG, "Profile request retrying count: " + retryCount);
                    } else {
                        AppLogger.d(TAG, "Profile request failed: " + requestInfo.getResponseCode());
                        Toast.makeText(context, "Profile request failed: " + requestInfo.getResponseCode(), Toast.LENGTH_LONG).show();
                        licenseProcedureInComplete();
                    }
                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getProfile:" + e);
            Toast.makeText(context, "Exception in getProfile:" + e, Toast.LENGTH_LONG).show();
            licenseProcedureInComplete();
        }
    }

    /**
     * Deletes the stored advance call subscription on the Xsi events API of the current redirected
     * address; the stored id and the overridden flag are cleared only on an HTTP 200 reply.
     */
    private void deleteAdvanceCallSubscriptionRequest() {
        try {
            // The subscription id is inserted as stored, so when none is saved the URL ends in
            // "subscription/" followed by whatever text the id holds.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", preferenceManager.getXsiEventsApplicationId(), preferenceManager.getAdvanceCallSubscriptionId());
            AppLogger.d(TAG, "CLIENT --> SERVER Delete advance call subscription Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.deleteAdvanceCallSubscriptionRequest(requestPattern, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {
                    AppLogger.d(TAG, "Delete advance call subscription response code: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        preferenceManager.setAdvanceCallSubscriptionId("");
                        preferenceManager.setIsOverridden(false);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Delete advance call subscription onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteAdvanceCallSubscriptionRequest: " + e);
        }
    }

    /**
     * Creates an "Advanced Call" event subscription on the Xsi events API whose HTTP contact is
     * the IM URL joined with the FCM token, and stores the returned subscription id.
     */
    private void advanceCallSubscriptionRequest() {
        try {
            // The replaced flag is cleared first, so a later licenseSuccessProcedure in the same
            // process does not renew the subscription again unless another server replacement
            // happens.
            UnityApplication.getContext().setIsReplaced(false);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {

                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", false);
                {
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
                    {
                        xmlSerializer.startTag("", "uri");
                        // The contact is the IM URL plus "/android/" plus the stored FCM token;
                        // after an IM login the token stored in that login's callback is the one
                        // used here.
                        xmlSerializer.text(UnityApplication.getImUrl() + "/android/" + preferenceManager.getFcmToken());
                        xmlSerializer.endTag("", "uri");
                    }
                    xmlSerializer.endTag("", "httpContact");

                    xmlSerializer.startTag("", "applicationId");
                    xmlSerializer.text("UnityMobileAndroid");
                    xmlSerializer.endTag("", "applicationId");

                    xmlSerializer.endTag("", "Subscription");
                }
                xmlSerializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest input: " + e);
            }

            String input = writer.toString();
            // The subscription is posted to the events application id under the user's path, not
            // to a subscription id.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/user/%s", preferenceManager.getXsiEventsApplicationId(), preferenceManager.getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Advance call subscription Request: " + url + " input: " + input);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            apiManger.advanceCallSubscriptionRequest(requestPattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel model) {
                    // A reply without a subscription id leaves the previously stored id unchanged.
                    if (model.getSubscriptionId() != null) {
                        AppLogger.d(TAG, "Advance call subscription id: " + model.getSubscriptionId());
                        preferenceManager.setAdvanceCallSubscriptionId(model.getSubscriptionId());
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Advance call subscription Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest:" + e);
        }
    }

    /**
     * Sends an IM logout for this user to the IM server it was using before the license reply
     * replaced it; the result is only logged.
     */
    private void imLogOutRequest(String existingIMServerAddress) {
        try {
            // The old IM address is taken as a bare host, and HTTPS is always used for it.
            String imUrl = "https://" + existingIMServerAddress;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("request", "IMLOGOUTREQUEST");
                jsonObject.put("loginid", preferenceManager.getUserId());
                jsonObject.put("secretkey", preferenceManager.getFcmToken());
                jsonObject.put("group", preferenceManager.getGroupOrEnterpriseName());
                jsonObject.put("timestamp", getTimeMillis());
                jsonObject.put("producttype", "AndroidPhone");
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in IM Logout Request: " + e);
            }
            String input = jsonObject.toString();
            // The same JSON is sent twice: encrypted through DESCodec behind "Bearer " in the
            // authorization header, and as plain JSON in the body.
            String encryptedInput = "Bearer " + new DESCodec().desEncrypt(input);
            AppLogger.d(TAG, "CLIENT --> SERVER IM Logout Request: " + imUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("authorization", encryptedInput);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", imUrl);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(headerMap)
                    .setParamsMap(paramsMap)
                    .setRequestBody(requestBody)
                    .build();

            apiManger.imLogOutRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel model) {
                    if (model.getResponsecode() != null && model.getResponsecode() == HttpURLConnection.HTTP_OK) {
                        AppLogger.d(TAG, "IM logout response code: " + model.getResponsecode());
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "IM logout onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception logOutRequest: " + e);
        }
    }

    /**
     * Clears the IM-changed flag, then asks Firebase Messaging for the current token
     * asynchronously; when it arrives, the token is sent in an IM login to the new server.
     */
    private void sendRegistrationToServer() {
        try {
            UnityApplication.getContext().setIsIMChanged(false);
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String refreshedToken = task.getResult();
                    imLoginRequest(refreshedToken);
                } else {
                    AppLogger.d(TAG, "getInstanceId failed: " + task.getException());
                }
            });
            // enableFCM runs right after the listener is registered, before the token request has
            // completed.
            FcmUtilities.enableFCM();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendRegistrationToServer: " + e);
        }
    }

    /**
     * Logs the user into the IM server at the application's IM URL with the given FCM token and,
     * when the server answers 200, stores that token and renews the advance call subscription.
     */
    private void imLoginRequest(String refreshedToken) {
        try {
            // A preference flag blocks a second login while one is in flight; the flag is cleared
            // in each overridden callback and in the catch block, so a later call can proceed.
            if (!preferenceManager.isImLoginRequestInProgress()) {
                preferenceManager.setImLoginRequestInProgress(true);
                String imUrl = UnityApplication.getImUrl();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("request", "IMLOGINREQUEST");
                    jsonObject.put("loginid", preferenceManager.getUserId());
                    jsonObject.put("secretkey", refreshedToken);
                    jsonObject.put("group", preferenceManager.getGroupOrEnterpriseName());
                    // The timestamp is read from Calendar here, while the logout request uses
                    // getTimeMillis.
                    jsonObject.put("timestamp", Calendar.getInstance().getTimeInMillis());
                    jsonObject.put("producttype", "AndroidPhone");
                } catch (Exception e) {
                    AppLogger.d(TAG, "IM Login Request input Exception: " + e);
                }
                String input = jsonObject.toString();
                String encryptedInput = "Bearer " + new DESCodec().desEncrypt(input);
                AppLogger.d(TAG, "CLIENT --> SERVER IM Login Request: " + imUrl);

                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("authorization", encryptedInput);

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("url", imUrl);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                        .setHeaderMap(headerMap)
                        .setParamsMap(paramsMap)
                        .setRequestBody(requestBody)
                        .build();
                apiManger.imLoginRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, SuccessModel model) {
                        preferenceManager.setImLoginRequestInProgress(false);
                        if (model.getResponsecode() != null && model.getResponsecode() == HttpURLConnection.HTTP_OK) {
                            AppLogger.d(TAG, "IM Login response code: " + model.getResponsecode());
                            // The token is stored only after the server accepts the login, so the
                            // subscription built next points its contact URI at this token.
                            preferenceManager.setFcmToken(refreshedToken);
                            advanceCallSubscriptionRequest();
                        }
                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError error) {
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
}
