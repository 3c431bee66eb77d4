/*
 * Runs the service configuration screen's work: it reads and writes the user's choices through
 * DataRepository, sends BWA requests and reports results back through the View. Each request
 * builds its URL from the redirected server address, the XSI application id and getUserId(), and
 * adds a Basic Authorization header from the user id and stored password. Write requests also
 * carry an XML body built with XmlSerializer. Results arrive in ResponseCallback methods, which
 * hide the loading indicator before acting. Activation chains into modifyBWAlertAllLocation when
 * isDoNotDisturbActive is true, and both paths end by starting the main activity.
 */
package com.ralmerix.unity.mobile.android.ui.serviceconfiguration;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.HashMap;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class ServiceConfigurationPresenter extends BasePresenterImpl implements ServiceConfigurationContract.Presenter{

    /**
     * Log tag used by every AppLogger call in this class.
     */
    private static String TAG = "ServiceConfigurationPresenter";

    /**
     * The same instance passed to the base class, kept here for the repository calls below.
     */
    private DataRepository dataRepository;
    /**
     * Receives every UI update; the callbacks call it directly whenever a response arrives.
     */
    private ServiceConfigurationContract.View view;

    public ServiceConfigurationPresenter(DataRepository dataRepository, ServiceConfigurationContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public boolean isShowBWA() {
        // True when the assigned service value contains "BroadWorks Anywhere"; the match is
        // case-sensitive, so differently cased text gives false.
        return dataRepository.getAssignedService().contains("BroadWorks Anywhere");
    }

    @Override
    public boolean isShowCallThrough() {
        // Compares the repository's version as a float: 18.0 or higher, such as 18.1, gives true,
        // while 17.9 gives false.
        return dataRepository.getBWVersion() >= 18f;
    }

    @Override
    public void setService(String service) {
              // A storage failure is logged and dropped, so the caller cannot tell whether the
              // service was saved; the other setters here follow the same pattern.
              try {
                dataRepository.setSelectedService(service);

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in setService: " + e);
            }
    }

    @Override
    public String getService() {
        return dataRepository.getSelectedService();
    }

    @Override
    public void setOutGoingCallType(String option) {
        try {

            dataRepository.setOutGoingCallType(option);
            // Reads the value back after writing it, so the log shows what the repository actually
            // holds.
            AppLogger.d(TAG, "getOutGoingCallType: " + dataRepository.getOutGoingCallType());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setOutGoingCallType: " + e);
        }
    }

    @Override
    public void addBroadWorksLocationRequest(String locationTxt) {
        try {
            // The small indicator is shown before any work, and both callbacks hide it.
            view.showSmallLoadingIndicator();

            // Builds a BroadWorksAnywhereLocation element with a phoneNumber child holding
            // locationTxt and an active child holding true, in the namespace set by the xmlns
            // attribute; the serializer escapes the location text.
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                xmlSerializer.setOutput(writer);
                // Writes the XML declaration with UTF-8 encoding ahead of the root element.
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "BroadWorksAnywhereLocation");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                xmlSerializer.startTag("", "phoneNumber");
                xmlSerializer.text(locationTxt);
                xmlSerializer.endTag("", "phoneNumber");

                xmlSerializer.startTag("", "active");
                xmlSerializer.text(String.valueOf(true));
                xmlSerializer.endTag("", "active");

                xmlSerializer.endTag("", "BroadWorksAnywhereLocation");
                xmlSerializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Add BWA location Request input:" + e);
            }

            // For application id app and user id u1, the path is
            // app.xsi-actions/v2.0/user/u1/services/broadworksanywhere/location, added after the
            // server address and a slash.
            String requestUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Add BWA location Request: " + requestUrl);

            HashMap<String, String> params = new HashMap<>();
            // The write requests pass the target URL in a params map under the key url, while the
            // GET request below passes it with setParam.
            params.put("url", requestUrl);

            HashMap<String, String> headers = new HashMap<>();
            // Credentials.basic encodes the user id and password as user:password in Base64 behind
            // the Basic scheme; the password is read from the repository on each call.
            headers.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            // The body is sent as application/xml; writer.toString() holds the full document built
            // above.
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern addBroadWorksLocationRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headers)
                    .setRequestBody(body)
                    .build();

            dataRepository.addBroadWorksAnyWhereNumberRequest(addBroadWorksLocationRequest, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object addBroadWorksAnyWhereResponse) {
                    view.hideSmallLoadingIndicator();
                    AppLogger.d(TAG, "Add BWA location responseCode: " + requestInfo.getResponseCode());
                    // Only 201 counts as created; any other code that reaches onSuccess, such as
                    // 200, shows the retry message, and the location is not added to the screen.
                    if(requestInfo.getResponseCode() == 201) {
                        view.addBWALocation(locationTxt);
                    }else{
                        view.showError(R.string.retry_request);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideSmallLoadingIndicator();
                    AppLogger.d(TAG, "Add BWA location onError: " + requestInfo.getResponseCode());
                    // A server summary is shown as is when present; otherwise the generic retry
                    // string is used.
                    if(apiError.getSummary() != null){
                        view.showError(apiError.getSummary());
                        AppLogger.d(TAG, "Add BWA location onError summary: " + apiError.getSummary());

                    }else{
                        view.showError(R.string.retry_request);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addBroadWorksLocationRequest: " + e);
        }
    }

    @Override
    public void getBroadWorksAnywhereLocations() {
        try {
            view.showSmallLoadingIndicator();
                // Same base path as the add request but without the trailing /location segment, so
                // it addresses the whole service.
                String requestUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere", dataRepository.getXsiApplicationId(), getUserId());
                AppLogger.d(TAG, "CLIENT --> SERVER Get BWA locations Request: " + requestUrl);

                HashMap<String, String> headers = new HashMap<>();
                // This request has no body, so the content type goes into the headers map, with
                // ISO-8859-1 as the charset.
                headers.put("Content-type", "application/xml;charset=ISO-8859-1");
                headers.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

                RequestPattern getBWLocationsRequest = new RequestPattern.RequestBuilder()
                        .setParam(requestUrl)
                        .setHeaderMap(headers)
                        .build();


                dataRepository.getBroadWorksAnyWhereLocation(getBWLocationsRequest, new ResponseCallback<GetBroadWorksAnyWhereLocationModel>(view) {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, GetBroadWorksAnyWhereLocationModel broadWorksAnyWhereLocationRequestModel) {
                        view.hideSmallLoadingIndicator();
                        // A null model leaves the list unchanged, though the indicator is still
                        // hidden above; a non-null model is expected to carry a locations element
                        // with a list.
                        if(broadWorksAnyWhereLocationRequestModel != null) {
                            view.setBWLocations(broadWorksAnyWhereLocationRequestModel.getLocations().getLocationList());
                            AppLogger.d(TAG, "Get BWA locations size: " + broadWorksAnyWhereLocationRequestModel.getLocations().getLocationList().size());
                        }

                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError apiError) {
                        view.hideSmallLoadingIndicator();
                            AppLogger.d(TAG, "Get BWA locations onError: " + requestInfo.getResponseCode());
                            // Without a summary nothing is shown to the user, and the failure
                            // appears only in the log.
                            if(apiError.getSummary() != null){
                                view.showError(apiError.getSummary());
                                AppLogger.d(TAG, "Get BWA locations onError summary: " + apiError.getSummary());
                            }
                    }
                });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getBroadWorksAnywhereLocations: " + e);
        }
    }

    @Override
    public String getSelectedBWALocation() {
        return dataRepository.getSelectedBroadWorksAnyWhereLocation();
    }

    @Override
    public void setSelectedBWALocation(String location) {
        try {
            dataRepository.setSelectedBroadWorksAnyWhereLocation(location);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setSelectedBWALocation: " + e);
        }
    }

    @Override
    public void activateBroadWorksAnyWhere(String selectedBWLocation, boolean isDoNotDisturbActive) {
        try {
            // Proceed is disabled before the request so a second activation cannot start while
            // this one runs; whether it comes back on depends on the callback path.
            view.enableProceedButton(false);
            // Uses the full loading indicator, not the small one the location requests use; the
            // callbacks hide it with hideLoadingIndicator.
            view.showLoadingIndicator();

            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "BroadWorksAnywhereLocation");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                xmlSerializer.startTag("", "phoneNumber");
                // The body repeats the add-location document for selectedBWLocation, with active
                // set to true.
                xmlSerializer.text(selectedBWLocation);
                xmlSerializer.endTag("", "phoneNumber");

                xmlSerializer.startTag("", "active");
                xmlSerializer.text("true");
                xmlSerializer.endTag("", "active");

                xmlSerializer.endTag("", "BroadWorksAnywhereLocation");
                xmlSerializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Activate BWA number Request input:" + e);
            }
            // The number also becomes the last path segment after getEncodedNumber; with
            // application id app, user u1 and encoded number n, the path ends in
            // services/broadworksanywhere/location/n.
            String requestUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s", dataRepository.getXsiApplicationId(), getUserId(), getEncodedNumber(selectedBWLocation));
            AppLogger.d(TAG, "CLIENT --> SERVER Activate BWA number Request: " + requestUrl + " input: " + writer.toString());


            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestUrl);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern addBroadWorksLocationRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headers)
                    .setRequestBody(body)
                    .build();

            dataRepository.activeBroadWorksAnyWhereRequest(addBroadWorksLocationRequest, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object activeBroadWorksAnyWhereRequestModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, " Activate BWA number responseCode: " + requestInfo.getResponseCode());

                    // When isDoNotDisturbActive is true, the flow continues into
                    // modifyBWAlertAllLocation(true), which shows its own indicator and ends in
                    // startMainActivity; otherwise proceed is re-enabled and the main activity
                    // starts at once.
                    if(isDoNotDisturbActive){
                        modifyBWAlertAllLocation(true);
                    }else{
                        view.enableProceedButton(true);
                        view.startMainActivity();
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, " Activate BWA number onError: " + requestInfo.getResponseCode());

                    // Errors follow the same branches as success, so a failed activation still
                    // leads to the main activity; when isDoNotDisturbActive is false, the proceed
                    // button is set disabled before startMainActivity.
                    if(isDoNotDisturbActive){
                        modifyBWAlertAllLocation(true);
                    }else{
                        view.enableProceedButton(false);
                        view.startMainActivity();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in activateBroadWorksAnyWhere: " + e);
        }
    }

    @Override
    public String getOutGoingCallOption() {
        return dataRepository.getOutGoingCallType();
    }

    @Override
    public void setIsConfigurationComplete(boolean isConfigComplete) {
        try {
            dataRepository.setIsConfigurationComplete(isConfigComplete);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setIsConfigurationComplete: " + e);
        }
    }

    @Override
    public void modifyBWAlertAllLocation(boolean isDoNotDisturbActive) {

        try {
            view.showLoadingIndicator();

            // Targets the service itself rather than one location, using the same path as
            // getBroadWorksAnywhereLocations.
            String requestUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere", dataRepository.getXsiApplicationId(), getUserId());
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", false);
                // The root here is BroadWorksAnywhere, not BroadWorksAnywhereLocation, and it
                // carries only the alertAllLocationsForClickToDialCalls flag.
                xmlSerializer.startTag("", "BroadWorksAnywhere");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                xmlSerializer.startTag("", "alertAllLocationsForClickToDialCalls");
                // String.valueOf turns the parameter into true or false;
                // activateBroadWorksAnyWhere always passes true.
                xmlSerializer.text(String.valueOf(isDoNotDisturbActive));
                xmlSerializer.endTag("", "alertAllLocationsForClickToDialCalls");

                xmlSerializer.endTag("", "BroadWorksAnywhere");
                xmlSerializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Set BW Alert All Locations Request input:" + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Set BW Alert All Locations Request: " + requestUrl + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestUrl);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headers)
                    .setRequestBody(body)
                    .build();

            dataRepository.modifyBWAlertAllLocation(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object addBroadWorksAnyWhereResponse) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set BW Alert All Locations responseCode: " + requestInfo.getResponseCode());
                    // Both outcomes re-enable proceed and start the main activity, making this the
                    // last step of the activation flow whatever the server answers.
                    view.enableProceedButton(true);
                    view.startMainActivity();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set BW Alert All Locations onError: " + requestInfo.getResponseCode());
                    view.enableProceedButton(true);
                    view.startMainActivity();
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in modifyBWAlertAllLocation: " + e);
        }
    }

    /**
     * Left empty; the presenter holds no state beyond the two references set in the constructor.
     */
    @Override
    public void onDestroy() {

    }
}
