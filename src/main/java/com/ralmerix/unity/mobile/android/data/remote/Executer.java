/*
 * Sends a prepared Retrofit call and turns its outcome into calls on a ResponseCallback. execute
 * first checks connectivity, then enqueues the call. The anonymous Callback sorts each HTTP result
 * by status code into success, no data, unauthorized or error. Both getRequestInfo overloads build
 * the RequestInfo passed to the callback, with the elapsed time measured from the RequestPattern's
 * starting time. The caller must therefore set that starting time before calling execute.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.NetworkHelper;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class Executer
{
    private static String TAG = "Executer";

    private Executer() { } // Can never be instantiated by other classes

    /*
     * ### execute(): static method
     * Generic method used for all requests.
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
            // With no network, the callback fires at once on the calling thread with status 0, and
            // nothing is enqueued.
            responseCallback.onNetworkNotAvailable(getRequestInfo(call, 0, requestPattern));
            return;
        }

        try {
            // enqueue returns at once and the result arrives later in onResponse or onFailure. The
            // catch at the end only sees exceptions thrown by enqueue itself, such as Retrofit
            // refusing a Call that has already been executed.
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    try {
                        AppLogger.d(TAG,"Request: " + call.request().url() + " Response: " + response.body());
                        // isSuccessful covers 200 to 299. A 200 reaches onSuccess, while a 204
                        // falls through to the next branch because it carries no body.
                        if (response.isSuccessful() && response.code() != 204) {

                            responseCallback.onSuccess(getRequestInfo(call,response.code(),requestPattern, response.toString()), response.body());

                        } else if (response.code() == 204 || response.code() == 404) {

                            responseCallback.onDataNotAvailable(getRequestInfo(call,response.code(),requestPattern));

                        } else if(response.code() == 401){

                            responseCallback.onUnAuthorized(getRequestInfo(call,response.code(),requestPattern));

                        } else {

                            // Every remaining code lands here, including 3xx and 5xx (for example
                            // 302 or 500). The error body is parsed into an APIError.
                            APIError apiError = ErrorUtils.parseError(response);
                            responseCallback.onError(getRequestInfo(call,response.code(), requestPattern), apiError);

                        }
                    }
                    catch (Exception e) {
                        // If routing throws, for example because a callback method fails, the
                        // caller is still told there is no data. If that also throws, the
                        // exception is only logged.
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
                        // A timeout is reported as 408 with a fixed message. Every other transport
                        // failure gets code 0 and the throwable's message, which may be null.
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

                        APIError error = new APIError();
                        error.setSummaryEnglish(erroMsg);

                        responseCallback.onError(getRequestInfo(call, errorCode,requestPattern),error);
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
        // Unlike the three-argument overload, this one also records a response text. Callers pass
        // Response.toString() here, not the decoded body.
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
        // Worked example: with a start at 10:00:00.000 and now at 10:00:02.750, diffMillis is
        // 2750. toSeconds truncates it to 2, which gives "2 S".
        Date currentLocalTime = Calendar.getInstance().getTime();
        long diffMillis = currentLocalTime.getTime() - time.getTime();
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(diffMillis)+" S");
    }
}
