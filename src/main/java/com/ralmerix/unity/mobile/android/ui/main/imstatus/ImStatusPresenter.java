/*
 * Fetches and changes the IM status of the user returned by getUserId through the IM endpoint, and
 * shows the result on its view. getImStatus and setImStatus each build a JSON body carrying the
 * login id, group, token and timestamp. That body is sent as plain JSON and also, encrypted with
 * DESCodec, as a Bearer authorization header, all wrapped in a RequestPattern for the
 * DataRepository. A status travels as an encrypted string of ";"-separated key=value fields:
 * getEncryptedAdhocStatus builds it and the getImStatus callback parses it. A failed set calls
 * getImStatus so the view shows the status the server still holds.
 */
package com.ralmerix.unity.mobile.android.ui.main.imstatus;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusData;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.model.setstatus.SetStatusModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImStatusPresenter extends BasePresenterImpl implements ImStatusContract.Presenter {

    /**
     * Log tag used by this presenter and by both anonymous callbacks.
     */
    private static String TAG = ImStatusPresenter.class.getSimpleName();
    private final ImStatusContract.View view;
    /**
     * The same repository passed to the base class, kept here for the IM calls and for the group
     * and token values.
     */
    private DataRepository dataRepository;

    public ImStatusPresenter(DataRepository dataRepository, ImStatusContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    // Copy of the request for logging with the secret key masked
    private static String maskSecretKey(final JSONObject inputJsonObject) {
        try {
            // Rebuilds the object from its string form so that masking does not touch the object
            // that is still sent. A parse failure yields an empty log string, not the unmasked
            // body.
            final JSONObject copy = new JSONObject(inputJsonObject.toString());
            if (copy.has("secretkey")) {
                copy.put("secretkey", "***");
            }
            return copy.toString();
        } catch (final Exception e) {
            return "";
        }
    }

    @Override
    public void getImStatus() {
        try {
            view.showLoadingIndicator();
            final String urlEndPoint = UnityApplication.getImUrl();

            final JSONObject inputJsonObject = new JSONObject();
            try {

                // The status query targets only the current user, sent as a one-element array.
                final JSONArray targetUsers = new JSONArray();
                targetUsers.put(getUserId());
                inputJsonObject.put("targetusers", targetUsers);
                inputJsonObject.put("request", "GETSTATUS");
                inputJsonObject.put("loginid", getUserId());
                inputJsonObject.put("group", dataRepository.getGroupOrEnterpriseName());
                inputJsonObject.put("secretkey", dataRepository.getFcmToken());
                inputJsonObject.put("timestamp", getTimeMillis());
            } catch (final Exception e) {
                // If any put fails, the request still goes out with only the fields added before
                // the failure.
                AppLogger.d(TAG, "Exception in Get IM status Request: " + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Get IM status Request: " + urlEndPoint + " input: " + maskSecretKey(inputJsonObject));

            final Map<String, String> prams = new HashMap<>();
            // The header repeats the whole body, including the real secretkey value, encrypted
            // rather than masked.
            prams.put("authorization", "Bearer " + new DESCodec().desEncrypt(inputJsonObject.toString()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), inputJsonObject.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(requestBody).setHeaderMap(prams).setParam(urlEndPoint).build();

            // Both callbacks hide the loading indicator first, so it clears whatever the outcome.
            dataRepository.getImStatus(pattern, new ResponseCallback<GetImStatusModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, GetImStatusModel getStatusModel) {
                    view.hideLoadingIndicator();
                    // Stays "None" in several cases: the code is missing or not 200, the data list
                    // is empty, or no field contains CurrentStatus. The view still receives a
                    // value in each of them.
                    String imStatus = "None";
                    // Checked for null first, because comparing a null Integer with 200 would
                    // throw on unboxing.
                    if(getStatusModel.getResponsecode()!=null){
                        if (getStatusModel.getResponsecode() == 200) {
                            // data.extensionstatus decrypts to ";"-separated fields; take the value after "CurrentStatus="
                            List<GetImStatusData> getImStatusDataList = getStatusModel.getData();
                            if (getImStatusDataList != null && !getImStatusDataList.isEmpty() && getImStatusDataList.get(0) != null && getImStatusDataList.get(0).getExtensionstatus() != null) {
                                String decryptedData = new DESCodec().desDecrypt(getStatusModel.getData().get(0).getExtensionstatus());
                                String[] decryptedDataArr = decryptedData.split(";");

                                // A later match overwrites an earlier one, so the last field
                                // containing CurrentStatus wins.
                                for (final String s : decryptedDataArr) {
                                    if (s.contains("CurrentStatus")) {
                                        // 14 is the length of "CurrentStatus=", so
                                        // "CurrentStatus=Busy" yields "Busy".
                                        imStatus = s.substring(14);
                                    }
                                }
                            }
                        }
                    }
                    AppLogger.d(TAG, "Get IM status response: " + imStatus);
                    view.setImStatusView(imStatus);
                }

                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    view.hideLoadingIndicator();
                    // Only a 500 shows the retry message and triggers the view's IM logout
                    // interaction; other error codes are only logged.
                    if(info.getResponseCode() == 500)
                    {
                        view.showError(R.string.retry_request);
                        view.imLogoutInteraction();
                    }
                    AppLogger.d(TAG, "Get IM status response code onError: " + info.getResponseCode());
                }
            });
        } catch (final Exception e) {
            // An exception thrown before the request reaches the repository ends here, with no
            // callback and no call to hide the indicator.
            AppLogger.d(TAG, "Exception in getImStatus: " + e);
        }
    }

    /**
     * Builds the SETSTATUS record: an empty ID, CurrentStatus set to the given text, Start fields
     * from the device's current local time and empty End fields. It returns the record encrypted
     * with DESCodec.
     */
    private String getEncryptedAdhocStatus(final String strStatus) {
        AppLogger.d(TAG, "In getEncryptedAdhocStatus");
        String result = "";
        final Calendar calendar = Calendar.getInstance();
        final DESCodec descodec = new DESCodec();
        try {
            int month = calendar.get(Calendar.MONTH);
            month++; //Month starts from 0


            // Numbers are zero-padded under Locale.US so the digits stay ASCII. For example, MONTH
            // 2 plus one gives StartMonth=03, and hour 9 gives StartHour=09.
            result = "ID=;" +

                    "CurrentStatus=" + strStatus + ";" +

                    "StartDay=" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH)) + ";" +
                    "StartMonth=" + String.format(Locale.US, "%02d", month) + ";" +
                    "StartYear=" + String.format(Locale.US, "%04d", calendar.get(Calendar.YEAR)) + ";" +

                    "StartHour=" + String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ";" +
                    "StartMinute=" + String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)) + ";" +

                    "EndDay=" + ";" +
                    "EndMonth=" + ";" +
                    "EndYear=" + ";" +

                    "EndHour=" + ";" +
                    "EndMinute=" + ";";
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in getEncryptedAdhocStatus: " + e);
            // On failure the empty string is still passed to desEncrypt, and whatever that returns
            // is what the caller gets.
            result = "";
        }
        return descodec.desEncrypt(result);
    }

    @Override
    public void setImStatus(final String status) {
        AppLogger.d(TAG, "In setImStatus");
        try {
            view.showLoadingIndicator();
            final String urlEndPoint = UnityApplication.getImUrl();

            final JSONObject inputJsonObject = new JSONObject();

            try {
                // "None", in any letter case, sends CLEARSTATUS with no status field, which
                // matches the value getImStatus reports when nothing is set.
                if (status.equalsIgnoreCase("None")) {
                    inputJsonObject.put("request", "CLEARSTATUS");
                    AppLogger.d(TAG, "CLIENT --> SERVER Set IM clear status Request: " + urlEndPoint);

                } else {
                    inputJsonObject.put("status", getEncryptedAdhocStatus(status));
                    inputJsonObject.put("request", "SETSTATUS");
                    AppLogger.d(TAG, "CLIENT --> SERVER Set IM set Status: " + status + " Request: " + urlEndPoint);
                }
                // These four fields are common to both request types and match the ones
                // getImStatus sends.
                inputJsonObject.put("loginid", getUserId());
                inputJsonObject.put("group", dataRepository.getGroupOrEnterpriseName());
                inputJsonObject.put("secretkey", dataRepository.getFcmToken());
                inputJsonObject.put("timestamp", getTimeMillis());
            } catch (final Exception e) {
                AppLogger.d(TAG, "Exception in Set IM status Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Input: " + maskSecretKey(inputJsonObject));

            final Map<String, String> prams = new HashMap<>();
            prams.put("authorization", "Bearer " + new DESCodec().desEncrypt(inputJsonObject.toString()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), inputJsonObject.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(requestBody).setParam(urlEndPoint).setHeaderMap(prams).build();

            dataRepository.setImStatusRequest(pattern, new ResponseCallback<SetStatusModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, SetStatusModel setStatusModel) {
                    view.hideLoadingIndicator();
                    // Only a 200 refreshes the toolbar; any other code gets no view update beyond
                    // hiding the indicator.
                    if (setStatusModel.getResponsecode() != null) {
                        if (setStatusModel.getResponsecode() == 200) {
                            AppLogger.d(TAG, "Set IM set status: " + status);
                            view.setStatusOnToolbar();
                        }
                    }
                }
                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set IM set status response code onError: " + info.getResponseCode());
                    AppLogger.d(TAG, "IM status cannot set this time. Getting previous status");
                    // Re-reads the server's status so the view reverts to what is stored; this
                    // shows the loading indicator again.
                    getImStatus();
                }
            });
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in setImStatus: " + e);
        }
    }

    /**
     * Nothing is released here; the view reference stays set.
     */
    @Override
    public void onDestroy() {

    }
}
