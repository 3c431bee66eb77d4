/*
 * Runs Retrofit calls against the CRM backend and routes each result into a ResponseCallback,
 * using ApiFault in place of APIError for errors. execute enqueues the given Call, and
 * executeClone enqueues a copy so that a Call already used can be sent again. Both share the same
 * status routing. On a 500 whose fault code marks an invalid session, they also start
 * getCrmLoginRequest. That method posts a SOAP login built from stored credentials and writes the
 * session id, login time, expiry and login flag back into PreferenceManager. RequestInfo timing
 * relies on the RequestPattern's starting time being set by the caller.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.CRMLoginModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.Result;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.NetworkHelper;

import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ExecuterCrm
{
    private static String TAG = "ExecuterCrm";

    private ExecuterCrm() { } // Can never be instantiated by other classes

    /*
     * ### execute(): static method
     * Generic method used for all CRM requests.
     *
     * Thing done by this method
     *  * check for network before executing the request.
     *  * Performs request on the caller using retrofit2
     *  * The incoming from the caller is callback so we use Call<T> from retrofit interface.
     *  * The redirection of tasks based upon the response code.
     *
     * */
    public static <T> void execute(final RequestPattern requestPattern, Call<T> call,
                                   final ResponseCallback responseCallback) {
            /*
             * Check for network and report if it is disable.
             */
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            // No connectivity means the callback is told synchronously with status 0, and no
            // request is made.
            responseCallback.onNetworkNotAvailable(getRequestInfo(call, 0, requestPattern));
            return;
        }

        try {
            // A Retrofit Call can be enqueued only once. Sending the same Call again must go
            // through executeClone instead.
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    try {
                        AppLogger.d(TAG,"Request: " + call.request().url() + " Response: " + response.body());
                        // Status routing: 2xx other than 204 goes to onSuccess; 204 and 404 go to
                        // onDataNotAvailable; 401 goes to onUnAuthorized; 500 gets special
                        // handling; anything else is parsed as an ApiFault.
                        if (response.isSuccessful() && response.code() != 204) {

                            responseCallback.onSuccess(getRequestInfo(call,response.code(),requestPattern, response.toString()), response.body());

                        } else if (response.code() == 204 || response.code() == 404) {

                            responseCallback.onDataNotAvailable(getRequestInfo(call,response.code(),requestPattern));

                        } else if(response.code() == 401){

                            responseCallback.onUnAuthorized(getRequestInfo(call,response.code(),requestPattern));

                        } else if(response.code() == 500){

                            // The fault is reported to the caller through onErrorCrm before any
                            // session check, so the caller sees the error even when a re-login
                            // follows.
                            ApiFault apiFault = ErrorUtilsCrm.parseError(response);
                            responseCallback.onErrorCrm(getRequestInfo(call,response.code(), requestPattern), apiFault);

                            // If parseError returns null or the fault code is null, the exception
                            // thrown here or in the equals check below is caught further down.
                            // onDataNotAvailable then follows the onErrorCrm already sent.
                            AppLogger.d(TAG,"Fault code: " +  apiFault.getFaultcode());

                            /*
                            * CRM Session expired. Log in to CRM again
                            * */

                            if(apiFault.getFaultcode().equals("sf:INVALID_SESSION_ID"))
                            {
                                 AppLogger.d(TAG,"Session expired; Retrying login");
                                // The login runs asynchronously and only updates the stored
                                // session. The responseCallback passed in is not called by the
                                // login flow.
                                getCrmLoginRequest(requestPattern, call, responseCallback); // Login to CRM
                            }

                        } else {

                            // Codes such as 400 or 503 reach here and are reported as parsed
                            // faults with no login attempt.
                            ApiFault apiFault = ErrorUtilsCrm.parseError(response);
                            responseCallback.onErrorCrm(getRequestInfo(call,response.code(), requestPattern), apiFault);

                        }
                    }
                    catch (Exception e) {
                        // This is the fallback when routing throws: the caller is told there is no
                        // data, and a second failure is only logged.
                        try
                        {
                            responseCallback.onDataNotAvailable(getRequestInfo(call,response.code(),requestPattern));
                            AppLogger.d(TAG,e.getLocalizedMessage() + "  error " + e.getMessage() + response.code() + e.getCause());
                        }
                        catch (Exception ex)
                        {
                         AppLogger.d(TAG,"Exception in onResponse Exception block: " + e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    try {
                        int errorCode = 0;
                        String erroMsg = "";
                        // A timeout maps to 408 with a fixed message. Other failures map to 0 with
                        // the throwable's message, which can be null.
                        if(t instanceof SocketTimeoutException)
                        {
                            erroMsg = "Socket Time out. Please try again..";
                            errorCode = 408;

                        }
                        else
                        {
                            erroMsg = t.getMessage();
                            errorCode = 0;
                        }


                        AppLogger.d(TAG,"onFailure: " + erroMsg);

                        // Only the fault string is set here. Code that reads getFaultcode on a
                        // transport failure gets whatever ApiFault holds by default.
                        ApiFault apiFault = new ApiFault();
                        apiFault.setFaultstring(erroMsg);

                        responseCallback.onErrorCrm(getRequestInfo(call, errorCode,requestPattern), apiFault);
                    }
                    catch (Exception e) {
                        AppLogger.d(TAG,"Exception in onFailure");
                    }

                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in Executer: " + e);
        }
    }

    /*
     * ### executeClone(): static method
     * Same as execute(), but enqueues a clone of the call
     *
     * */
    public static <T> void executeClone(final RequestPattern requestPattern, Call<T> call,
                                   final ResponseCallback responseCallback) {
            /*
             * Check for network and report if it is disable.
             */
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            responseCallback.onNetworkNotAvailable(getRequestInfo(call, 0, requestPattern));
            return;
        }

        try {
            // clone() makes a fresh Call for the same request, so this works even after the
            // original was executed. Inside the callbacks, call refers to the clone, and that
            // clone is what the 500 path hands to the login.
            call.clone().enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    try {
                        AppLogger.d(TAG,"Request: " + call.request().url() + " Response: " + response.body());
                        if (response.isSuccessful() && response.code() != 204) {

                            responseCallback.onSuccess(getRequestInfo(call,response.code(),requestPattern, response.toString()), response.body());

                        } else if (response.code() == 204 || response.code() == 404) {

                            responseCallback.onDataNotAvailable(getRequestInfo(call,response.code(),requestPattern));

                        } else if(response.code() == 401){

                            responseCallback.onUnAuthorized(getRequestInfo(call,response.code(),requestPattern));

                        } else if(response.code() == 500){

                            ApiFault apiFault = ErrorUtilsCrm.parseError(response);
                            responseCallback.onErrorCrm(getRequestInfo(call,response.code(), requestPattern), apiFault);

                            AppLogger.d(TAG,"Fault code: " +  apiFault.getFaultcode());

                            /*
                            * CRM Session expired. Log in to CRM again
                            * */

                            if(apiFault.getFaultcode().equals("sf:INVALID_SESSION_ID"))
                            {
                                 AppLogger.d(TAG,"Session expired; Retrying login");
                                // This matches the execute path: the caller already received
                                // onErrorCrm before this login starts.
                                getCrmLoginRequest(requestPattern, call, responseCallback); // Login to CRM
                            }

                        } else {

                            ApiFault apiFault = ErrorUtilsCrm.parseError(response);
                            responseCallback.onErrorCrm(getRequestInfo(call,response.code(), requestPattern), apiFault);

                        }
                    }
                    catch (Exception e) {
                        try
                        {
                            responseCallback.onDataNotAvailable(getRequestInfo(call,response.code(),requestPattern));
                            AppLogger.d(TAG,e.getLocalizedMessage() + "  error " + e.getMessage() + response.code() + e.getCause());
                        }
                        catch (Exception ex)
                        {
                         AppLogger.d(TAG,"Exception in onResponse Exception block: " + e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    try {
                        int errorCode = 0;
                        String erroMsg = "";
                        if(t instanceof SocketTimeoutException)
                        {
                            erroMsg = "Socket Time out. Please try again..";
                            errorCode = 408;

                        }
                        else
                        {
                            erroMsg = t.getMessage();
                            errorCode = 0;
                        }


                        AppLogger.d(TAG,"onFailure: " + erroMsg);

                        ApiFault apiFault = new ApiFault();
                        apiFault.setFaultstring(erroMsg);

                        responseCallback.onErrorCrm(getRequestInfo(call, errorCode,requestPattern), apiFault);
                    }
                    catch (Exception e) {
                        AppLogger.d(TAG,"Exception in onFailure");
                    }

                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in Executer: " + e);
        }
    }

    /*
     *
     * ### getRequestInfo method for WS calls
     *
     * */
    private static <T> RequestInfo getRequestInfo(Call<T> call, int statusCode, RequestPattern requestPattern, String value){
        // This overload is used only on success, where it attaches the Response's toString() text
        // as the response body.
        return new RequestInfo.RequestInfoBuilder()
                .dataRepo("Data from remote")
                .url(call.request().url().toString())
                .responseCode(statusCode)
                .fetchingTime(getTimeDelayInSeconds(requestPattern.getStartingTime()))
                .responseBody(value)
                .build();
    }

    private static <T> RequestInfo getRequestInfo(Call<T> call, int statusCode, RequestPattern requestPattern){
        return new RequestInfo.RequestInfoBuilder()
                .dataRepo("Data from remote")
                .url(call.request().url().toString())
                .responseCode(statusCode)
                .fetchingTime(getTimeDelayInSeconds(requestPattern.getStartingTime()))
                .build();
    }


    /*
     *
     * ### getTimeDelayInSeconds method for total transactional time
     *
     * */
    private static String getTimeDelayInSeconds(Date time){
        // A negative difference, for a start time in the future, truncates toward zero. For
        // example, -500 ms gives "0 S".
        Date currentLocalTime = Calendar.getInstance().getTime();
        long diffMillis = currentLocalTime.getTime() - time.getTime();
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(diffMillis)+" S");
    }

    /*
     *
     * Login to CRM
     *
     * */
    private static void getCrmLoginRequest(RequestPattern requestPattern, Call call, ResponseCallback responseCallback)
    {
        try
        {
            // Credentials are read from preferences, and the login results are written back to the
            // same instance from the callback below.
            final PreferenceManager prefManager = PreferenceManager.getInstance();
            ApiManger mApiManger = ApiManger.getInstance();

            // The SOAP login envelope is written into the StringWriter. The body sent later is
            // whatever this writer holds.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try
            {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "soap:Envelope");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.startTag("", "soap:Body");
                serializer.startTag("", "login");
                // The login element declares its own default namespace, so the username and
                // password children inherit it.
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");

                serializer.startTag("", "username");
                serializer.text(prefManager.getCrmLoginId());
                serializer.endTag("", "username");
                serializer.startTag("", "password");
                // The password field is the stored password followed directly by the security
                // token. For example, "pw" and "TOK" are sent as "pwTOK".
                serializer.text(prefManager.getCrmLoginPassword() + prefManager.getCrmSecurityToken());
                serializer.endTag("", "password");

                serializer.endTag("", "login");

                serializer.endTag("", "soap:Body");
                serializer.endTag("", "soap:Envelope");

                serializer.endDocument();
            }
            catch (Exception e)
            {
                // A serializer failure is only logged. The request below still goes out with
                // whatever partial XML was written.
                AppLogger.d(TAG,"Exception in CRM Login Request input: " + e);
            }

            // The request body holds the password and security token, so it is not logged
            AppLogger.d(TAG,"CLIENT --> SERVER CRM Login Request: https://login.salesforce.com/services/Soap/u/37.0");

            // The full endpoint is passed in the params map under "url" rather than through the
            // Retrofit base URL.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url","https://login.salesforce.com/services/Soap/u/37.0");

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type","text/xml; charset=utf-8");
            // The SOAPAction header is set to a pair of double quotes, an empty quoted value.
            headerMap.put("SOAPAction", "\"\"");

            // The body is sent as UTF-8 XML, matching the encoding declared in startDocument.
            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer.toString());

            ResponseCallback<CRMLoginModel> responseCallbackCrm = new ResponseCallback<CRMLoginModel>()
            {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMLoginModel crmLoginModel)
                {
                    // Every level of the parsed login response is null-checked before the Result
                    // is used. Otherwise the login flag is left unchanged.
                    if(crmLoginModel != null && crmLoginModel.getLoginResponse() != null && crmLoginModel.getLoginResponse().getResult() != null)
                    {
                        Result result = crmLoginModel.getLoginResponse().getResult();

                        if(result.getSessionId() != null)
                        {
                            String sessionId = result.getSessionId();
                            // A session id is stored together with the current time in epoch
                            // milliseconds and a logged-in flag.
                            prefManager.setCrmLoginSessionId(sessionId);
                            prefManager.setCrmLoginTime(Calendar.getInstance().getTimeInMillis());
                            prefManager.setIsCrmLoggedIn(true);
                        }
                        else
                        {
                            // A response without a session id counts as a failed login.
                            prefManager.setIsCrmLoggedIn(false);
                        }

                        if(result.getServerUrl() != null)
                        {
                            result.getServerUrl();
                        }

                        if(result.getUserInfo().getSessionSecondsValid() != null)
                        {
                            // The valid-seconds value is parsed as a long and stored as a count of
                            // seconds, unlike the login time, which is stored in milliseconds. A
                            // non-numeric value throws NumberFormatException here.
                            long expiryTime = Long.parseLong(result.getUserInfo().getSessionSecondsValid());
                            prefManager.setCrmExpiryTime(expiryTime);
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError)
                {
                    // Any error on the login itself clears the logged-in flag.
                    AppLogger.d(TAG,"CRM Login Request onError: " + requestInfo.getResponseCode());
                    prefManager.setIsCrmLoggedIn(false);
                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiError)
                {
                    prefManager.setIsCrmLoggedIn(false);
                    AppLogger.d(TAG,"CRM Login Request onError: " + apiError.getFaultstring() + " responseCode: " + requestInfo.getResponseCode())  ;
                }
            };



            // The login goes through ApiManger.crmLoginRequest with the prepared body, url and
            // headers, and its results reach responseCallbackCrm.
            mApiManger.crmLoginRequest(new RequestPattern.RequestBuilder()
                    .setRequestBody(body) // Send Request body
                    .setParamsMap(paramsMap) // url
                    .setHeaderMap(headerMap) // Send headers
                    .build(), responseCallbackCrm);


        }
        catch (Exception e)
        {
            // Any exception while building or sending the login is only logged, and the stored
            // login state stays as it was.
            AppLogger.d(TAG,"Exception in getLoginCRMRequest: " + e);
        }
    }
}
