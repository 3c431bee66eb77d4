/*
 * Drives the screen that adds, edits, loads and deletes one BWA location of the current user on
 * the XSI actions service. validateInputs checks the phone number and then picks the add or the
 * edit request. Every request uses the same steps: build a URL from the repository's redirected
 * server address, its XSI application id and getUserId(), add a Basic Authorization header built
 * from the user id and the stored password, wrap both in a RequestPattern, and pass it to the
 * matching DataRepository call with a ResponseCallback tied to the view. The callbacks hide the
 * loading indicator and report to the view through setResult, setData, showMessage or showError.
 * Exceptions raised while a request is being built are logged and not rethrown.
 */
package com.ralmerix.unity.mobile.android.ui.service.addbwa;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.bwadetails.BwaDetailsModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class AddBwaPresenter extends BasePresenterImpl implements AddBwaContract.Presenter {
    /**
     * Log tag used by every AppLogger call in this class.
     */
    private String TAG = AddBwaPresenter.class.getSimpleName();
    /**
     * The same repository is also passed to the superclass constructor; here it supplies the
     * server address, application id and password, and sends every request.
     */
    private final DataRepository dataRepository;
    /**
     * Receives every result: loading state, errors, messages, loaded details and the final
     * setResult calls.
     */
    private final AddBwaContract.View view;

    public AddBwaPresenter(DataRepository dataRepository, AddBwaContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }


    /**
     * Rejects a null or empty location with the enter_bwa_location error and sends nothing.
     * Otherwise fromEdit picks the edit request, keyed by the location the view already holds, or
     * the add request. For example, ("", fromEdit=true) only shows the error, while ("+1555",
     * fromEdit=false) sends an add request.
     */
    @Override

    public void validateInputs(boolean activeValue, String locationTxt, String descriptionTxt, boolean callControlValue, boolean diversionInhibitorValue, boolean answerConfirmationValue, boolean fromEdit) {
        // Any exception from either request path lands in the catch below and is only logged.
        try {
            if (locationTxt == null || locationTxt.isEmpty()) {
                view.showError(R.string.enter_bwa_location);
                return;
            }
            // The URL uses the view's stored location and the body carries the new number, so an
            // edit can replace the number of an existing entry.
            if (fromEdit) {
                editBroadWorksLocationRequest(activeValue, locationTxt, descriptionTxt,
                        callControlValue, diversionInhibitorValue, answerConfirmationValue, view.getBwaLocation());
            } else {
                addBroadWorksLocationRequest(activeValue, locationTxt, descriptionTxt,
                        callControlValue, diversionInhibitorValue, answerConfirmationValue);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in validateInputs: " + e);
        }
    }

    /**
     * Sends the edited location as XML to the URL of the existing entry, named by bwaLocation.
     * Only an HTTP 200 response passes the new number back to the view.
     */
    private void editBroadWorksLocationRequest(boolean activeValue, String locationTxt, String descriptionTxt, boolean callControlValue, boolean diversionInhibitorValue, boolean answerConfirmationValue, String bwaLocation) {
        try {
            view.showLoadingIndicator();
            // The XML is built in memory in a StringWriter, and its text becomes the request body
            // below.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // Writes a UTF-8 XML declaration with standalone="no".
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "BroadWorksAnywhereLocation");
                // The namespace is written as a plain attribute named xmlns with an empty prefix
                // namespace, so the root element carries the XSI schema namespace as its default.
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "phoneNumber");
                serializer.text(locationTxt);
                serializer.endTag("", "phoneNumber");

                // descriptionTxt must be non-null because isEmpty is called on it. An empty
                // description leaves out the whole description element, while the four flags below
                // are always written.
                if (!descriptionTxt.isEmpty()) {
                    serializer.startTag("", "description");
                    serializer.text(descriptionTxt);
                    serializer.endTag("", "description");
                }

                serializer.startTag("", "active");
                // String.valueOf gives the literal text "true" or "false" for each flag element.
                serializer.text(String.valueOf(activeValue));
                serializer.endTag("", "active");

                serializer.startTag("", "broadworksCallControl");
                serializer.text(String.valueOf(callControlValue));
                serializer.endTag("", "broadworksCallControl");

                serializer.startTag("", "useDiversionInhibitor");
                serializer.text(String.valueOf(diversionInhibitorValue));
                serializer.endTag("", "useDiversionInhibitor");

                serializer.startTag("", "answerConfirmationRequired");
                serializer.text(String.valueOf(answerConfirmationValue));
                serializer.endTag("", "answerConfirmationRequired");

                serializer.endTag("", "BroadWorksAnywhereLocation");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Edit BWA location Request input:" + e);
            }

            // With server address S, application id A, user U and location L this yields
            // S/A.xsi-actions/v2.0/user/U/services/broadworksanywhere/location/L. L is inserted as
            // given, with no encoding.
            String url = dataRepository.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/" + "%s",
                    dataRepository.getXsiApplicationId(), getUserId(), bwaLocation);
            // Logs the URL together with the full XML body.
            AppLogger.d(TAG, "CLIENT --> SERVER Edit BWA location Request: " + url + " input: " + writer.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            // The repository reads the target address from the "url" key of this map.
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // Credentials.basic Base64-encodes "user:password" into a "Basic ..." header value.
            // The same user id is used in the URL path.
            headerMap.put("Authorization", Credentials.basic(getUserId(),
                    dataRepository.getPassword()));
            // Wraps the serialized XML as the request body with the application/xml media type.
            RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).setRequestBody(xmlBody).build();

            // The callback gets the view in its constructor, and its overrides handle the outcome
            // here.
            dataRepository.editBroadWorksAnyWhereNumberRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object addBroadWorksAnyWhereResponse) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Edit BWA location Request responseCode: " + requestInfo.getResponseCode());
                    // Only 200 counts as a completed edit. Any other code delivered to onSuccess
                    // hides the indicator and does nothing more.
                    switch (requestInfo.getResponseCode()) {
                        case HttpsURLConnection.HTTP_OK:
                            // Returns the number as entered, not the old key, so the caller sees
                            // the updated value.
                            view.setResult(locationTxt);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Edit BWA location Request onError: " + requestInfo.getResponseCode());
                    if (null != apiError.getSummary()) {
                        view.showError(apiError.getSummary());
                        AppLogger.d(TAG, "Edit BWA location Request onError summary: " + apiError.getSummary());
                    } else {
                        view.showError(R.string.retry_request);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in editBroadWorksLocationRequest: " + e);
        }

    }

    /**
     * Builds the same XML document as the edit path and sends it to the location collection URL,
     * with no location segment. Success here is HTTP 201 Created instead of 200.
     */
    @Override
    public void addBroadWorksLocationRequest(boolean activeValue, String locationTxt, String descriptionTxt,
                                             boolean callControlValue, boolean diversionInhibitorValue, boolean answerConfirmationValue) {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "BroadWorksAnywhereLocation");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "phoneNumber");
                serializer.text(locationTxt);
                serializer.endTag("", "phoneNumber");

                if (!descriptionTxt.isEmpty()) {
                    serializer.startTag("", "description");
                    serializer.text(descriptionTxt);
                    serializer.endTag("", "description");
                }

                serializer.startTag("", "active");
                serializer.text(String.valueOf(activeValue));
                serializer.endTag("", "active");

                serializer.startTag("", "broadworksCallControl");
                serializer.text(String.valueOf(callControlValue));
                serializer.endTag("", "broadworksCallControl");

                serializer.startTag("", "useDiversionInhibitor");
                serializer.text(String.valueOf(diversionInhibitorValue));
                serializer.endTag("", "useDiversionInhibitor");

                serializer.startTag("", "answerConfirmationRequired");
                serializer.text(String.valueOf(answerConfirmationValue));
                serializer.endTag("", "answerConfirmationRequired");

                serializer.endTag("", "BroadWorksAnywhereLocation");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Add BWA location Request input:" + e);
            }

            // The collection path ends at /location. The new entry is identified by the
            // phoneNumber element in the body.
            String url = dataRepository.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location",
                    dataRepository.getXsiApplicationId(), getUserId());
            // Unlike the edit path, only the URL is logged here and not the body.
            AppLogger.d(TAG, "CLIENT --> SERVER Add BWA location Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(),
                    dataRepository.getPassword()));
            RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).setRequestBody(xmlBody).build();

            dataRepository.addBroadWorksAnyWhereNumberRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object addBroadWorksAnyWhereResponse) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add BWA location Request responseCode: " + requestInfo.getResponseCode());
                    switch (requestInfo.getResponseCode()) {
                        // 201 is the only code treated as success. The view receives locationTxt
                        // as the new entry's identifier.
                        case HttpsURLConnection.HTTP_CREATED:
                            view.setResult(locationTxt);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add BWA location Request onError: " + requestInfo.getResponseCode());
                    // Same error handling as the edit path: the server summary if present,
                    // otherwise retry_request.
                    if (null != apiError.getSummary()) {
                        view.showError(apiError.getSummary());
                        AppLogger.d(TAG, "Add BWA location Request onError summary: " + apiError.getSummary());
                    } else {
                        view.showError(R.string.retry_request);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addBroadWorksLocationRequest: " + e);
        }
    }

    /**
     * Loads one location's stored settings, addressed by bwaLocation in the same URL form as edit.
     * The repository parses the response into a BwaDetailsModel.
     */
    @Override
    public void getBroadWorksAnyWhereDetails(String bwaLocation) {
        try {
            view.showLoadingIndicator();
            String url = dataRepository.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/" + "%s",
                    dataRepository.getXsiApplicationId(), getUserId(), bwaLocation);
            AppLogger.d(TAG, "CLIENT --> SERVER BWA location details Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // No request body is set, since the location is named only by the URL.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();
            dataRepository.getBwaDetailsRequest(requestPattern, new ResponseCallback<BwaDetailsModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, BwaDetailsModel bwaDetailsModel) {
                    view.hideLoadingIndicator();
                    // A null model hides the indicator and leaves the view's fields unchanged.
                    if (bwaDetailsModel != null) {
                        view.setData(bwaDetailsModel);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "BWA location details Request onError: " + requestInfo.getResponseCode());
                    // Load errors use showMessage with retry_request and do not read the apiError
                    // summary, unlike the other three requests.
                    view.showMessage(R.string.retry_request);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getBroadWorksAnyWhereDetails: " + e);
        }
    }

    @Override
    public void deleteBroadWorksLocationRequest(String bwaLocation) {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/" + "%s",
                    dataRepository.getXsiApplicationId(), getUserId(), bwaLocation);
            AppLogger.d(TAG, "CLIENT --> SERVER Delete BWA location Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // Like the load request, this carries only the URL and the auth header, with no body.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();
            dataRepository.deleteBroadWorksAnyWhereNumberRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object addBroadWorksAnyWhereResponse) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Delete BWA location Request responseCode: " + requestInfo.getResponseCode());
                    // The success message is shown for every response that reaches onSuccess,
                    // before the code is checked.
                    view.showMessage(R.string.success);
                    switch (requestInfo.getResponseCode()) {
                        case HttpsURLConnection.HTTP_OK:
                            // The argument-free setResult runs only for HTTP 200 and tells the
                            // view that the entry is gone.
                            view.setResult();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Delete BWA location Request onError: " + requestInfo.getResponseCode());
                    // A server summary is shown when present, otherwise retry_request, as in add
                    // and edit.
                    if (null != apiError.getSummary()) {
                        view.showError(apiError.getSummary());
                        AppLogger.d(TAG, "Delete BWA location Request onError summary: " + apiError.getSummary());
                    } else {
                        view.showError(R.string.retry_request);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteBroadWorksLocationRequest: " + e);
        }

    }
}
