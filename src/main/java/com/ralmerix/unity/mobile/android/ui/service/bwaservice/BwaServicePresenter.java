/*
 * Manages the user's BWA locations and the alert-all-locations flag over HTTP at the redirected
 * server address, sending basic credentials made of the user id and stored password with each
 * request. Every request shows the loading indicator, and the success and error handlers hide it
 * again. A fetched model is stored and then shown, and each change (activate, deactivate, alert
 * flag, delete) re-fetches the list on success. On failure the screen is set back from stored
 * data, or to the opposite flag value, so it doesn't keep showing a change the server did not
 * accept.
 */
package com.ralmerix.unity.mobile.android.ui.service.bwaservice;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.Location;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class BwaServicePresenter extends BasePresenterImpl implements BwaServiceContract.Presenter {

    /**
     * First %s takes the application id, second the user id; the result is appended to the
     * redirected server address after a slash.
     */
    private static final String BWA_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere";
    /**
     * Same path with a third %s for one location's encoded phone number.
     */
    private static final String BWA_LOCATION_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s";

    private String TAG = "BwaServicePresenter";
    private final DataRepository dataRepository;
    private final BwaServiceContract.View view;

    public BwaServicePresenter(DataRepository dataRepository, BwaServiceContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Show the locations stored by the Services screen while the fresh list is being fetched
     */
    @Override
    public void loadStoredLocations() {
        try {
            GetBroadWorksAnyWhereLocationModel model = retrieveServiceModel("BroadWorks Anywhere");
            // With no stored model nothing is shown and the list is left as it is; any exception
            // while reading is only logged.
            if (model != null) {
                showModel(model);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in loadStoredLocations: " + e);
        }
    }

    private void showModel(GetBroadWorksAnyWhereLocationModel model) {
        List<Location> locations = new ArrayList<>();
        // Missing locations show as an empty list; the alert flag is a string where only "true",
        // in any case, turns it on.
        if (model.getLocations() != null) {
            locations.addAll(model.getLocations().getLocationList());
        }
        view.setLocations(locations);
        view.setAlertAllLocations(Boolean.parseBoolean(model.getAlertAllLocationsForClickToDialCalls()));
    }

    private HashMap<String, String> getAuthorizationHeader() {
        // A new map on each call, so a request that adds headers, as the fetch adds Content-type,
        // doesn't pass them to others.
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
        return headerMap;
    }

    private String getBwaUrl() {
        return dataRepository.getRedirectedServerAddress() + "/"
                + String.format(BWA_URL, dataRepository.getXsiApplicationId(), getUserId());
    }

    private String getBwaLocationUrl(String phoneNumber) {
        return dataRepository.getRedirectedServerAddress() + "/"
                + String.format(BWA_LOCATION_URL, dataRepository.getXsiApplicationId(), getUserId(), getEncodedNumber(phoneNumber));
    }

    private void showApiError(APIError apiError) {
        // Falls back to the generic retry message when the error or its summary is missing.
        if (apiError != null && apiError.getSummary() != null) {
            view.showError(apiError.getSummary());
        } else {
            view.showError(R.string.retry_request);
        }
    }

    @Override
    public void getBroadWorksAnywhereLocations() {
        try {
            view.showLoadingIndicator();
            String requestUrl = getBwaUrl();
            AppLogger.d(TAG, "CLIENT --> SERVER Get BWA locations Request: " + requestUrl);

            HashMap<String, String> headerMap = getAuthorizationHeader();
            headerMap.put("Content-type", "application/xml;charset=ISO-8859-1");
            // The fetch passes its URL with setParam, while the change requests below pass it
            // under the "url" key of a params map.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParam(requestUrl)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.getBroadWorksAnyWhereLocation(requestPattern, new ResponseCallback<GetBroadWorksAnyWhereLocationModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetBroadWorksAnyWhereLocationModel model) {
                    view.hideLoadingIndicator();
                    try {
                        if (model != null) {
                            // The fresh model is stored before it is shown, and only a non-null
                            // model changes anything; exceptions here are logged after the
                            // indicator is already hidden.
                            dataRepository.storeBroadWorksAnyWhereLocations(convertModelToString(model));
                            showModel(model);
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in Get BWA locations onSuccess: " + e);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get BWA locations onError: " + requestInfo.getResponseCode());
                    showApiError(apiError);
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    AppLogger.d(TAG, "Get BWA locations onDataNotAvailable: " + requestInfo.getResponseCode());
                    // No data means no locations, so the list is cleared rather than left showing
                    // stale entries.
                    view.setLocations(new ArrayList<Location>());
                }
            });
        } catch (Exception e) {
            // Hides the indicator when building or sending the request throws, so no spinner is
            // left behind.
            view.hideLoadingIndicator();
            AppLogger.d(TAG, "Exception in getBroadWorksAnywhereLocations: " + e);
        }
    }

    @Override
    public void setLocationActive(String phoneNumber, final boolean isActive) {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // Body: a root element carrying the namespace as a plain xmlns attribute, holding
                // the phone number and active as "true" or "false".
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "BroadWorksAnywhereLocation");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "phoneNumber");
                serializer.text(phoneNumber);
                serializer.endTag("", "phoneNumber");
                serializer.startTag("", "active");
                serializer.text(String.valueOf(isActive));
                serializer.endTag("", "active");
                serializer.endTag("", "BroadWorksAnywhereLocation");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Set BWA location active Request input: " + e);
            }
            String requestUrl = getBwaLocationUrl(phoneNumber);
            AppLogger.d(TAG, "CLIENT --> SERVER Set BWA location active Request: " + requestUrl + " input: " + writer.toString());

            // The location URL travels in the params map, together with the auth header and the
            // XML body.
            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestUrl);
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(getAuthorizationHeader())
                    .setRequestBody(body)
                    .build();

            // One callback serves both the activate and the deactivate call chosen below.
            ResponseCallback<Object> callback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set BWA location active=" + isActive + " responseCode: " + requestInfo.getResponseCode());
                    // Re-fetching after success makes the list show what the server now holds.
                    getBroadWorksAnywhereLocations();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set BWA location active onError: " + requestInfo.getResponseCode());
                    showApiError(apiError);
                    // Reloading the stored model reverts the checkbox the user just toggled, since
                    // the adapter ticks it from each Location's active value.
                    loadStoredLocations();
                }

                @Override
                public void onNetworkNotAvailable(RequestInfo requestInfo) {
                    super.onNetworkNotAvailable(requestInfo);
                    // Same revert when there is no network.
                    loadStoredLocations();
                }
            };
            // True goes to the activate call and false to the deactivate call, both with the same
            // URL and body shape.
            if (isActive) {
                dataRepository.activeBroadWorksAnyWhereRequest(requestPattern, callback);
            } else {
                dataRepository.deactivateBroadWorksAnywhere(requestPattern, callback);
            }
        } catch (Exception e) {
            view.hideLoadingIndicator();
            AppLogger.d(TAG, "Exception in setLocationActive: " + e);
        }
    }

    @Override
    public void setAlertAllLocations(final boolean isAlertAllLocations) {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // Body: a root element with the namespace attribute and the alert flag as "true"
                // or "false"; it goes to the service URL, not a location URL.
                serializer.startTag("", "BroadWorksAnywhere");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "alertAllLocationsForClickToDialCalls");
                serializer.text(String.valueOf(isAlertAllLocations));
                serializer.endTag("", "alertAllLocationsForClickToDialCalls");
                serializer.endTag("", "BroadWorksAnywhere");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Set BW Alert All Locations Request input: " + e);
            }
            String requestUrl = getBwaUrl();
            AppLogger.d(TAG, "CLIENT --> SERVER Set BW Alert All Locations Request: " + requestUrl + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestUrl);
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(getAuthorizationHeader())
                    .setRequestBody(body)
                    .build();

            dataRepository.modifyBWAlertAllLocation(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set BW Alert All Locations responseCode: " + requestInfo.getResponseCode());
                    getBroadWorksAnywhereLocations();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set BW Alert All Locations onError: " + requestInfo.getResponseCode());
                    showApiError(apiError);
                    // Puts the switch back: a failed attempt to turn the flag on sets the view to
                    // off, and the reverse.
                    view.setAlertAllLocations(!isAlertAllLocations);
                }

                @Override
                public void onNetworkNotAvailable(RequestInfo requestInfo) {
                    super.onNetworkNotAvailable(requestInfo);
                    // Same undo when there is no network.
                    view.setAlertAllLocations(!isAlertAllLocations);
                }
            });
        } catch (Exception e) {
            view.hideLoadingIndicator();
            AppLogger.d(TAG, "Exception in setAlertAllLocations: " + e);
        }
    }

    @Override
    public void deleteLocation(String phoneNumber) {
        try {
            view.showLoadingIndicator();
            String requestUrl = getBwaLocationUrl(phoneNumber);
            AppLogger.d(TAG, "CLIENT --> SERVER Delete BWA location Request: " + requestUrl);

            // Delete sends no body; the location is named only by its encoded number in the URL.
            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestUrl);
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(getAuthorizationHeader())
                    .build();

            dataRepository.deleteBroadWorksAnyWhereNumberRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Delete BWA location responseCode: " + requestInfo.getResponseCode());
                    // Confirms success to the user, then re-fetches so the deleted entry drops off
                    // the list.
                    view.showMessage(R.string.success);
                    getBroadWorksAnywhereLocations();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Delete BWA location onError: " + requestInfo.getResponseCode());
                    showApiError(apiError);
                }
            });
        } catch (Exception e) {
            view.hideLoadingIndicator();
            AppLogger.d(TAG, "Exception in deleteLocation: " + e);
        }
    }

    /**
     * AddBwaActivity puts the location it edits into the request URLs as it is, so it gets it encoded
     */
    @Override
    public String getEncodedLocation(String phoneNumber) {
        return getEncodedNumber(phoneNumber);
    }
}
