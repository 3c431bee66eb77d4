/*
 * Runs a login screen through a chain of network calls, each started from the previous step's
 * success callback: branding lookup, redirect resolution, profile, license, assigned services, and
 * then a version query that hands off to service configuration. The steps pass state to each other
 * through the shared DataRepository, and later URLs depend on the Xsi address, application id and
 * redirected address stored by earlier steps. The view shows and hides a loading indicator and a
 * status line around the requests, and most failures end the chain with an error or a license
 * alert. A license reply that names a different server restarts the chain from the branding step.
 * Other methods serve the screen directly: form prefill, the remember-password flag, license error
 * text, CRM clearing and activating the selected anywhere location.
 */
package com.ralmerix.unity.mobile.android.ui.login;

import android.os.AsyncTask;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.AssignedServicesModel;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.Service;
import com.ralmerix.unity.mobile.android.data.model.broadworksversion.BroadWorksVersionModel;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel.GetUserLicenseResponseModel;
import com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel.LicenseResponse;
import com.ralmerix.unity.mobile.android.data.model.profile.Details;
import com.ralmerix.unity.mobile.android.data.model.profile.ProfileModel;
import com.ralmerix.unity.mobile.android.data.model.profile.ServiceProvider;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.BrandingResponse;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.ReducedBrandingModel;
import com.ralmerix.unity.mobile.android.data.pref.UserPreferenceModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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

import org.xmlpull.v1.XmlSerializer;

/**
 * Calls getUserId, getTimeMillis, getEncodedNumber, isNotBWAUser, manageServerAddressInput and
 * convertModelToString without qualification, so they come from BasePresenterImpl or the contract
 * rather than this class.
 */
public class LoginPresenter extends BasePresenterImpl implements LoginContract.Presenter {

    /**
     * Shared store that each step reads and writes. The Xsi address, application id and redirected
     * address must be set here before the later requests can build their URLs.
     */
    private DataRepository dataRepository;
    private LoginContract.View view;
    private static String TAG = "LoginPresenter";
    /**
     * Counts profile retries for the lifetime of this presenter instance. getProfile's error path
     * retries while the count is below 2, and the shown code only ever increments it.
     */
    private int retryCount = 0;
    private int errorCount = 1;
    /**
     * Holds the last redirect-lookup failure text, which is written from the AsyncTask's
     * background thread in getRedirectServerAddress.
     */
    private String errorMessage = "";

    public LoginPresenter(DataRepository dataRepository, LoginContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * First step of the login chain. It is also re-entered when a license reply names a
     * replacement server. It sends a SOAP 1.2 request carrying the server address and user id. On
     * a successful branding reply it stores the Xsi settings and moves on to resolving the
     * redirected Xsi address.
     */
    @Override
    public void getVoipServerDetails() {
        try {
            view.showLoadingIndicator();
            view.setStatus("Loading branding details");
            XmlSerializer serializer;
            serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            // Serialization errors are only logged here, and the request is still sent with
            // whatever text the writer holds at that point.
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "soap12:Envelope");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap12", "http://www.w3.org/2003/05/soap-envelope");
                serializer.startTag("", "soap12:Body");
                serializer.startTag("", "GetReducedBrandStringForUser");
                serializer.attribute("", "xmlns", "http://ralmerix.com");
                serializer.startTag("", "serverHostName");
                serializer.text(dataRepository.getServerAddress());
                serializer.endTag("", "serverHostName");
                serializer.startTag("", "userId");
                serializer.text(dataRepository.getUserId());
                serializer.endTag("", "userId");
                serializer.endTag("", "GetReducedBrandStringForUser");
                serializer.endTag("", "soap12:Body");
                serializer.endTag("", "soap12:Envelope");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Reduced branding Request input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Reduced branding Request: " + "https://provisioning-portal.example/KakapoProvision/Branding.asmx?op=GetReducedBrandStringForUser"
                    + " input: " + writer.toString());
            // The application/soap+xml content type is the SOAP 1.2 media type, which matches the
            // soap12 envelope namespace written above.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/soap+xml; charset=utf-8"), writer.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParam("https://provisioning-portal.example/KakapoProvision/Branding.asmx?op=GetReducedBrandStringForUser")
                    .build();
            dataRepository.reducedBrandingRequest(pattern, new ResponseCallback<ReducedBrandingModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, ReducedBrandingModel reducedBrandingModel) {
                    view.setStatus("");
                    AppLogger.d(TAG, "In reducedBrandingRequest onSuccess");
                    try {
                        view.hideLoadingIndicator();
                        // Each level of the nested reply is null-checked. A missing level shows
                        // the license error title instead of throwing.
                        if (reducedBrandingModel != null && reducedBrandingModel.getGetReducedBrandStringForUserResult() != null
                                && reducedBrandingModel.getGetReducedBrandStringForUserResult().getKakapoDocument() != null
                                && reducedBrandingModel.getGetReducedBrandStringForUserResult().getKakapoDocument().getBrandingResponse() != null) {

                            BrandingResponse brandingResponse = reducedBrandingModel.getGetReducedBrandStringForUserResult().getKakapoDocument().getBrandingResponse();

                            // Success is a string flag compared case-insensitively, so "TRUE" and
                            // "true" both pass. Any other value, or null, shows the license error
                            // title.
                            if (brandingResponse.getSuccess() != null && brandingResponse.getSuccess().equalsIgnoreCase("true")) {
                                // A reply field overwrites the stored value only when it is
                                // present. Absent fields keep whatever an earlier login stored.
                                if (brandingResponse.getReportingUrl() != null) {
                                    dataRepository.setXsiServerAddress(brandingResponse.getReportingUrl());
                                }
                                if (brandingResponse.getXsiApplicationId() != null) {
                                    dataRepository.setXsiApplicationId(brandingResponse.getXsiApplicationId());
                                }
                                if (brandingResponse.getXsiEventsApplicationId() != null) {
                                    dataRepository.setXsiEventsApplicationId(brandingResponse.getXsiEventsApplicationId());
                                }
                                if (brandingResponse.getXsiSecurityProtocol() != null) {
                                    dataRepository.setXsiSecurityProtocol(brandingResponse.getXsiSecurityProtocol());
                                }
                                // When the reply has no domain, the text after the first '@' of
                                // the user id is used instead, e.g. "alice@corp" gives "corp".
                                if (brandingResponse.getInstantMessageDomain() != null) {
                                    dataRepository.setInstantMessageDomain(brandingResponse.getInstantMessageDomain());
                                } else {
                                    //If the user id has no '@', splitting by @ throws an exception
                                    dataRepository.setInstantMessageDomain(dataRepository.getUserId().split("@")[1]);
                                }
                                // Checks the stored address rather than the reply field. An
                                // address kept from an earlier login therefore still lets the
                                // chain continue when this reply omits it.
                                if (!dataRepository.getXsiServerAddress().isEmpty()) {
                                    getRedirectServerAddress(dataRepository.getXsiServerAddress());
                                } else {
                                    view.showError("Xsi server address returned is empty");
                                    AppLogger.d(TAG, "Xsi server address returned is empty");
                                }
                            } else {
                                view.showError(R.string.License_Error_Title);
                                AppLogger.d(TAG, view.getStringfromId(R.string.License_Error_Title));
                            }

                        } else {
                            view.showError(R.string.License_Error_Title);
                            AppLogger.d(TAG, view.getStringfromId(R.string.License_Error_Title));
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in reducedBrandingRequest onSuccess:" + e);
                        view.showError(R.string.License_Error_Title);
                    }
                }


                // Any error on the branding call ends the chain here with the license error title
                // and the indicator hidden.
                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    view.setStatus("");
                    try {
                        AppLogger.d(TAG, "Branding response error: " + info.getResponseCode());
                        view.showError(R.string.License_Error_Title);
                        view.hideLoadingIndicator();
                    } catch (Exception e) {
                        view.showError(R.string.License_Error_Title);
                        AppLogger.d(TAG, "Exception in reducedBrandingRequest onError:" + e);
                    }
                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getVoipServerDetails:" + e);
        }

    }

    /**
     * Resolves the Xsi address to the scheme, host and port actually reached after following
     * redirects, stores that value, and then starts the profile request. Every later Xsi URL in
     * this class is built on the stored value.
     */
    private void getRedirectServerAddress(final String xsiServerAddress) {
        AppLogger.d(TAG, "In getRedirectedServerAddress");
        view.setStatus("Connecting to VoIP platform");
        try {
            // The blocking connection runs in doInBackground on a worker thread, and onPostExecute
            // continues the chain on the main thread.
            AsyncTask<Void, Void, String> myTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    view.showLoadingIndicator();
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // A security protocol of "0" selects plain http, and any other value
                        // selects https.
                        String httpProtocol = !dataRepository.getXsiSecurityProtocol().equals("0") ? "https://" : "http://";
                        AppLogger.d(TAG, "Redirect checking: " + httpProtocol + xsiServerAddress);
                        if (httpProtocol.equals("https://")) {
                            HttpsURLConnection ucon = (HttpsURLConnection) new URL(httpProtocol + xsiServerAddress).openConnection();
                            // setFollowRedirects is static and changes the default for every
                            // HttpURLConnection in the process. The instance call that follows
                            // applies to this connection alone.
                            ucon.setFollowRedirects(true);
                            ucon.setInstanceFollowRedirects(true);
                            ucon.connect();
                            AppLogger.d(TAG, "Protocol: " + ucon.getURL().getProtocol() + " Host: " + ucon.getURL().getHost() + " Response code: " + ucon.getResponseCode());
                            return ucon.getURL().getProtocol() + "://" + ucon.getURL().getHost() + (ucon.getURL().getPort() != -1 ? ":" + ucon.getURL().getPort() : "");
                        } else {
                            HttpURLConnection ucon = (HttpURLConnection) new URL(httpProtocol + xsiServerAddress).openConnection();
                            ucon.setFollowRedirects(true);
                            ucon.setInstanceFollowRedirects(true);
                            ucon.connect();

                            AppLogger.d(TAG, "Protocol: " + ucon.getURL().getProtocol() + " Host: " + ucon.getURL().getHost() + " Response code: " + ucon.getResponseCode());
                            return ucon.getURL().getProtocol() + "://" + ucon.getURL().getHost() + (ucon.getURL().getPort() != -1 ? ":" + ucon.getURL().getPort() : "");
                        }
                    } catch (SSLHandshakeException | SSLPeerUnverifiedException e) {
                        dataRepository.setSslHandshake(true);
                        errorMessage ="Exception while fetching the redirected server address: " + e;
                        AppLogger.d(TAG, errorMessage);
                        view.showError(errorMessage);
                    } catch (Exception e) {
                        errorMessage = "Exception while fetching the redirected server address: " + e;
                        AppLogger.d(TAG, errorMessage);
                        view.showError(errorMessage);
                    }
                    // Returning null makes onPostExecute skip the profile request, because the
                    // error was already passed to the view.
                    return null;
                }

                @Override
                protected void onPostExecute(String redirectedHost) {
                    super.onPostExecute(redirectedHost);
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    // A null or empty result means resolution failed, so nothing is stored and the
                    // chain stops.
                    if (redirectedHost != null && !redirectedHost.isEmpty()) {
                        AppLogger.d(TAG, "Redirected server address: " + redirectedHost);
                        dataRepository.setRedirectedServerAddress(redirectedHost);
                        getProfile();
                    }
                }
            };
            // A new AsyncTask is created on each call because an AsyncTask instance can be
            // executed only once. A restart triggered by getLicense therefore gets a fresh task.
            myTask.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception while fetching the redirected server address: " + e);
        }
    }


    /**
     * Fetches the user profile from the Xsi actions API with basic auth. The URL takes the form
     * redirected/appId.xsi-actions/v2.0/user/userId/profile/, e.g. application id A and user u
     * give .../A.xsi-actions/v2.0/user/u/profile/. Success stores name, group, number and provider
     * fields, then continues to getLicense.
     */
    @Override
    public void getProfile() {
        try {

            view.showLoadingIndicator();
            view.setStatus("Logging into VoIP platform");
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/profile/", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Profile Request: " + url);
            // The complete URL is passed in a map under the key "url". The other Xsi requests in
            // this class follow the same convention.
            HashMap<String, String> urlPathMap = new HashMap<>();
            urlPathMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(urlPathMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getProfile(pattern, new ResponseCallback<ProfileModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, ProfileModel profileModel) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Get profile response: onSuccess");
                    try {
                        view.hideLoadingIndicator();
                        view.setStatus("");
                        // A null model reports only the HTTP code and stops the chain. Name and
                        // number fields are stored only when details are present.
                        if (profileModel != null) {
                            if (profileModel.getDetails() != null) {
                                Details details = profileModel.getDetails();
                                // Saved preferences are restored and the database is initialized
                                // only once a profile with details has arrived, that is, after the
                                // server accepted the credentials.
                                retrieveUserPreference(dataRepository.getUserId());
                                view.initializeDb();
                                if (details.getFirstName() != null) {
                                    dataRepository.setFirstName(details.getFirstName());
                                }
                                if (details.getGroupId() != null) {
                                    dataRepository.setGroupName(details.getGroupId());
                                }
                                if (details.getLastName() != null) {
                                    dataRepository.setLastName(details.getLastName());
                                }
                                // The full name is built from the stored names, so a part missing
                                // from this reply falls back to the earlier stored value. With
                                // first name "Ann" and an empty last name, the trim yields "Ann".
                                dataRepository.setFullName((dataRepository.getFirstName() + " " + dataRepository.getLastName()).trim());
                                if (details.getNumber() != null) {
                                    dataRepository.setNumber(details.getNumber());
                                }
                            }
                            if (profileModel.getDetails().getServiceProvider() != null) {
                                ServiceProvider serviceProvider = profileModel.getDetails().getServiceProvider();
                                if (serviceProvider.getServiceProvider() != null) {
                                    dataRepository.setServiceProviderName(serviceProvider.getServiceProvider());
                                    AppLogger.d(TAG, "Service provider: " + serviceProvider.getServiceProvider());
                                }
                                // isEnterprise arrives as text. Boolean.parseBoolean maps "true"
                                // in any letter case to true and everything else to false.
                                if (serviceProvider.getIsEnterprise() != null) {
                                    dataRepository.setEnterPrise(Boolean.parseBoolean(serviceProvider.getIsEnterprise()));
                                    AppLogger.d(TAG, "Service provider isEnterprise: " + serviceProvider.getIsEnterprise());
                                }
                            }
                            // The chain continues to the license request even without a service
                            // provider in the reply, using whatever provider name and enterprise
                            // flag are already stored.
                            getLicense();
                        } else {
                            AppLogger.d(TAG, "Get profile response; null: " + info.getResponseCode());
                            view.showError("Get profile response: " + info.getResponseCode());
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in Get profile response: " + e);
                        view.showError("Exception in Get profile response: " + e);
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    AppLogger.d(TAG, "Get profile  onError: " + info.getResponseCode());
                    // While fewer than two retries have been made, the request is sent again.
                    // After that the server's English summary is shown if present, otherwise the
                    // HTTP code.
                    if (retryCount < 2) {
                        getProfile();
                        retryCount++;
                        AppLogger.d(TAG, "Profile request retrying count: " + retryCount);
                    } else if (apiError.getSummaryEnglish() != null) {
                        AppLogger.d(TAG, "Profile request failed: " + apiError.getSummaryEnglish());
                        view.showError("Profile request failed: " + apiError.getSummaryEnglish());
                    } else {
                        AppLogger.d(TAG, "Profile request failed: " + info.getResponseCode());
                        view.showError("Profile request failed: " + info.getResponseCode());
                    }
                }

                // An unauthorized reply is reported as a failed login and is not retried.
                @Override
                public void onUnAuthorized(RequestInfo info) {
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    AppLogger.d(TAG, "Invalid credentials");
                    view.showError(R.string.Login_Failed);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getProfile:" + e);
            view.showError("Exception in getProfile:" + e);
        }
    }


    /**
     * Restores per-user settings from a JSON list stored in the repository. Entries are matched by
     * exact, case-sensitive user id, and only the first match is applied. An empty string,
     * unparsable JSON or no matching entry leaves every setting unchanged.
     */
    private void retrieveUserPreference(String userId) {
        try {
            List<UserPreferenceModel> userPreferenceModelList = null;
            String userPrefString = dataRepository.getUserPreference();
            // TypeToken captures the generic List<UserPreferenceModel> type so Gson builds typed
            // elements instead of plain maps.
            Type type = new TypeToken<List<UserPreferenceModel>>() {
            }.getType();
            if (userPrefString != null && userPrefString.length() > 0) {
                try {
                    Gson gson = new Gson();
                    userPreferenceModelList = gson.fromJson(userPrefString, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing user preference: " + e);
                }
            }
            // A parse failure leaves the list null. It is replaced with an empty list so the loop
            // below simply does nothing.
            if (userPreferenceModelList == null) {
                userPreferenceModelList = new ArrayList<>();
            }
            if (userPreferenceModelList.size() > 0) {
                for (UserPreferenceModel userModel : userPreferenceModelList) {
                    if (userModel.getUserId().equals(userId)) {
                        AppLogger.d(TAG, "Retrieving user preference: " + userModel.toString());
                        // With saveConfiguration on, every saved option is restored, including
                        // display toggles and sign-in choices. With it off, only directory
                        // progress, API fetch status, call types, the selected location and
                        // service, and CRM state come back, so the display options keep their
                        // current values.
                        if (userModel.isSaveConfiguration()) {
                            dataRepository.setPopNotification(userModel.isPopNotification());
                            dataRepository.setSaveConfiguration(userModel.isSaveConfiguration());
                            dataRepository.setRefreshDirectorySettings(userModel.isRefreshDirectorySettings());
                            dataRepository.setIsContactTab(userModel.isContactTab());
                            dataRepository.setShowVoiceMailTab(userModel.isShowVoiceMailTab());
                            dataRepository.setShowIMStatus(userModel.isShowIMStatus());
                            dataRepository.setShowCallStatus(userModel.isShowCallStatus());
                            dataRepository.setIsGroupDirFinished(userModel.isGroupDirFinished());
                            dataRepository.setIsPersonalDirFinished(userModel.isPersonalDirFinished());
                            dataRepository.setIsPhoneDirFinished(userModel.isPhoneDirFinished());
                            dataRepository.setIsComDirFinished(userModel.isComDirFinished());
                            dataRepository.setDirectoryLoadingFinished(userModel.isDirectoryLoadingFinished());
                            dataRepository.setApiFetchStatus(userModel.getApiFetchStatus());
                            dataRepository.setNotificationOrderSelectedIndex(userModel.getNotificationOrderSelectedIndex());
                            dataRepository.setDefaultListSelectedIndex(userModel.getDefaultListSelectedIndex());
                            dataRepository.setReplacePlusWith(userModel.isReplacePlusWith());
                            dataRepository.setGroupByContact(userModel.isGroupByContact());
                            dataRepository.setSendImMessageOnEnter(userModel.isSendImMessageOnEnter());
                            dataRepository.setSignInAutomatically(userModel.isSignInAutomatically());
                            dataRepository.setTempOutGoingCallType(userModel.getTempOutGoingCallType());
                            dataRepository.setOutGoingCallType(userModel.getOutGoingCallType());
                            dataRepository.setSelectedBroadWorksAnyWhereLocation(userModel.getSelectedBroadWorksAnyWhereLocation());
                            dataRepository.setSelectedService(userModel.getSelectedService());
                            dataRepository.setShowSearchInFavorite(userModel.isShowSearchInFavorite());
                            dataRepository.setIsConfigurationComplete(userModel.isConfigurationComplete());
                            dataRepository.setIsCrmAssigned(userModel.isCrmAssigned());
                            dataRepository.setIsCrmLoggedIn(userModel.isCrmLoggedIn());
                            dataRepository.setCrmLoginSessionId(userModel.getCrmSessionId());
                            dataRepository.setCrmSecurityToken(userModel.getCrmSecurityToken());
                            dataRepository.setCrmLoginId(userModel.getCrmLoginId());
                            dataRepository.setCrmLoginPassword(userModel.getCrmLoginPassword());
                            dataRepository.setIsIncludeAccounts(userModel.isCrmIsIncludeAccounts());
                            dataRepository.setIsIncludeContacts(userModel.isCrmIsIncludeContacts());
                            dataRepository.setIsIncludeLeads(userModel.isCrmIsIncludeLeads());
                            dataRepository.setCrmServerAddress(userModel.getCrmServerAddress());
                            break;
                        } else {
                            dataRepository.setSaveConfiguration(userModel.isSaveConfiguration());
                            dataRepository.setIsGroupDirFinished(userModel.isGroupDirFinished());
                            dataRepository.setIsPersonalDirFinished(userModel.isPersonalDirFinished());
                            dataRepository.setIsPhoneDirFinished(userModel.isPhoneDirFinished());
                            dataRepository.setIsComDirFinished(userModel.isComDirFinished());
                            dataRepository.setDirectoryLoadingFinished(userModel.isDirectoryLoadingFinished());
                            dataRepository.setApiFetchStatus(userModel.getApiFetchStatus());
                            dataRepository.setTempOutGoingCallType(userModel.getTempOutGoingCallType());
                            dataRepository.setOutGoingCallType(userModel.getOutGoingCallType());
                            dataRepository.setSelectedBroadWorksAnyWhereLocation(userModel.getSelectedBroadWorksAnyWhereLocation());
                            dataRepository.setSelectedService(userModel.getSelectedService());
                            dataRepository.setIsCrmAssigned(userModel.isCrmAssigned());
                            dataRepository.setIsCrmLoggedIn(userModel.isCrmLoggedIn());
                            dataRepository.setCrmLoginSessionId(userModel.getCrmSessionId());
                            dataRepository.setCrmSecurityToken(userModel.getCrmSecurityToken());
                            dataRepository.setCrmLoginId(userModel.getCrmLoginId());
                            dataRepository.setCrmLoginPassword(userModel.getCrmLoginPassword());
                            dataRepository.setIsIncludeAccounts(userModel.isCrmIsIncludeAccounts());
                            dataRepository.setIsIncludeContacts(userModel.isCrmIsIncludeContacts());
                            dataRepository.setIsIncludeLeads(userModel.isCrmIsIncludeLeads());
                            dataRepository.setCrmServerAddress(userModel.getCrmServerAddress());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in retrieveUserPreference: " + e);
        }
    }


    /**
     * Builds an inner license document holding user, name, number, group, reseller, server,
     * application name, version and enterprise flag. It passes that text through
     * DESCodec.desEncrypt and sends the result as the licenseKey of a SOAP 1.1 GetUserLicense
     * call. Most inner fields come from values stored by the profile step, so that step must have
     * run first.
     */
    @Override
    public void getLicense() {
        try {
            view.showLoadingIndicator();
            view.setStatus("Getting license details");
            XmlSerializer serializer;
            serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "KakapoDocument");
                serializer.attribute("", "Protocol", "KELP");
                serializer.attribute("", "Version", "1.0");
                serializer.startTag("", "licenseRequest");
                serializer.startTag("", "userId");
                serializer.text(getUserId());
                serializer.endTag("", "userId");
                serializer.startTag("", "userName");
                serializer.text(dataRepository.getFullName());
                serializer.endTag("", "userName");
                serializer.startTag("", "phoneNumber");
                serializer.text(dataRepository.getNumber());
                serializer.endTag("", "phoneNumber");
                serializer.startTag("", "groupName");
                serializer.text(dataRepository.getGroupName());
                serializer.endTag("", "groupName");
                serializer.startTag("", "resellerName");
                serializer.text(dataRepository.getServiceProviderName());
                serializer.endTag("", "resellerName");
                serializer.startTag("", "serverHostName");
                serializer.text(dataRepository.getServerAddress());
                serializer.endTag("", "serverHostName");
                serializer.startTag("", "applicationName");
                serializer.text("UnityMobile");
                serializer.endTag("", "applicationName");
                serializer.startTag("", "applicationVersion");
                serializer.text(view.getAppVersion());
                // The version being sent is also stored in the repository as a side effect of
                // building the request.
                dataRepository.setAppVersion(view.getAppVersion());
                serializer.endTag("", "applicationVersion");
                serializer.startTag("", "isEnterprise");
                // Concatenating with an empty string turns the stored enterprise flag into text,
                // e.g. "true" or "false".
                serializer.text(dataRepository.getEnterPrise() + "");
                serializer.endTag("", "isEnterprise");
                serializer.endTag("", "licenseRequest");
                serializer.endTag("", "KakapoDocument");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in license Request input: " + e);
            }
            XmlSerializer soapSerializer = Xml.newSerializer();
            StringWriter soapWriter = new StringWriter();
            try {
                soapSerializer.setOutput(soapWriter);
                soapSerializer.startDocument("UTF-8", false);
                soapSerializer.startTag("", "soap:Envelope");
                soapSerializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                soapSerializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                soapSerializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                soapSerializer.startTag("", "soap:Body");
                soapSerializer.startTag("", "GetUserLicense");
                soapSerializer.attribute("", "xmlns", "http://tempuri.org/");
                soapSerializer.startTag("", "licenseKey");
                // The entire inner XML text, including its declaration, is encoded as a single
                // string and placed inside licenseKey.
                soapSerializer.text(new DESCodec().desEncrypt(writer.toString()));
                soapSerializer.endTag("", "licenseKey");
                soapSerializer.endTag("", "GetUserLicense");
                soapSerializer.endTag("", "soap:Body");
                soapSerializer.endTag("", "soap:Envelope");
                soapSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in license Request input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER License Request: " + "https://provisioning-portal.example/KakapoUpdate/License.asmx" + " input1: " + writer.toString() + " input2: " + soapWriter.toString());
            HashMap<String, String> licenseUrlMap = new HashMap<>();
            licenseUrlMap.put("url", "https://provisioning-portal.example/KakapoUpdate/License.asmx");
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // Accept and content type are text/xml, the SOAP 1.1 media type, unlike the
            // application/soap+xml used for branding.
            headerMap.put("Accept", "text/xml; charset=utf-8");
            RequestBody body = RequestBody.create(
                    MediaType.parse("text/xml; charset=utf-8"), soapWriter.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(licenseUrlMap)
                    .setHeaderMap(headerMap)
                    .build();

            // Paths through these callbacks end in one of three outcomes: a restart from the
            // branding step, licenseFailedProcedure, or licenseSuccessProcedure.
            dataRepository.getLicense(pattern, new ResponseCallback<GetUserLicenseResponseModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, GetUserLicenseResponseModel licenseResponseModel) {
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    // License type and success are reset before parsing. A reply without a usable
                    // license response then leaves the type empty, which the check below treats as
                    // failure.
                    dataRepository.setLicenseType("");
                    dataRepository.setLicenseSuccess(false);
                    LicenseResponse licenseResponse = null;
                    if (licenseResponseModel != null && licenseResponseModel.getDecryptedLicenseResponse() != null && licenseResponseModel.getDecryptedLicenseResponse().getLicenseResponse() != null) {
                        licenseResponse = licenseResponseModel.getDecryptedLicenseResponse().getLicenseResponse();
                        AppLogger.d(TAG, "License response: " + licenseResponse.getSuccess() + " " + licenseResponse.toString());
                        // Each optional field overwrites stored state only when present. Numeric
                        // fields are converted with Integer.parseInt and Long.parseLong.
                        if (licenseResponse.getSuccess() != null && licenseResponse.getSuccess().equalsIgnoreCase("true")) {
                            if (licenseResponse.getLicenseType() != null) {
                                String licenseType = licenseResponse.getLicenseType();
                                dataRepository.setLicenseType(licenseType);
                                AppLogger.d(TAG, "licenseType: " + licenseType);
                            }
                            if (licenseResponse.getCommonPhoneListAvailable() != null) {
                                dataRepository.setIsCommonPhoneListAvailable(Boolean.parseBoolean(licenseResponse.getCommonPhoneListAvailable()));
                            }
                            if (licenseResponse.getCallDetailsAvailable() != null) {
                                dataRepository.setIsCallDetailsAvailable(Boolean.parseBoolean(licenseResponse.getCallDetailsAvailable()));
                            }
                            if (licenseResponse.getEnterpriseViewAvailable() != null) {
                                dataRepository.setIsEnterpriseViewAvailable(Boolean.parseBoolean(licenseResponse.getEnterpriseViewAvailable()));
                            }
                            if (licenseResponse.getInstantMessageAvailable() != null) {
                                dataRepository.setIsInstantMessageAvailable(Boolean.parseBoolean(licenseResponse.getInstantMessageAvailable()));
                            }
                            if (licenseResponse.getAllowUserToChangePassword() != null) {
                                dataRepository.setIsAllowUserToChangePassword(Boolean.parseBoolean(licenseResponse.getAllowUserToChangePassword()));
                            }
                            if (licenseResponse.getUserCanChangeCallRecordingOption() != null) {
                                dataRepository.setUserCanChangeCallRecordingOption(licenseResponse.getUserCanChangeCallRecordingOption());
                            }
                            if (licenseResponse.getVoipServerPort() != null) {
                                dataRepository.setVoipServerPort(Integer.parseInt(licenseResponse.getVoipServerPort()));
                            }
                            if (licenseResponse.getMobileMessagingServerHost() != null) {
                                dataRepository.setImServerAddress(licenseResponse.getMobileMessagingServerHost());
                            }
                            if (licenseResponse.getKeepAliveCycle() != null) {
                                dataRepository.setKeepAliveCycle(Integer.parseInt(licenseResponse.getKeepAliveCycle()));
                            }
                            if (licenseResponse.getLogoPath() != null) {
                                dataRepository.setLogoPath(licenseResponse.getLogoPath());
                            }
                            if (licenseResponse.getLogoUrl() != null) {
                                dataRepository.setLogoUrl(licenseResponse.getLogoUrl());
                            }
                            if (licenseResponse.getUserGuid() != null) {
                                dataRepository.setUserGuid(Long.parseLong(licenseResponse.getUserGuid()));
                            }
                            AppLogger.d(TAG, "instantMessageDomain: " + dataRepository.getInstantMessageDomain() +
                                    " imServerAddress: " + dataRepository.getImServerAddress());
                            // Boolean.parseBoolean gives false for a null flag, so CRM counts as
                            // assigned when any of the three flags is "true". For example, agent
                            // "true" with the other two absent gives true.
                            boolean isContactCenterAgentAssigned = Boolean.parseBoolean(licenseResponse.getContactCenterAgentAssigned());
                            boolean isContactCenterSupervisorAssigned = Boolean.parseBoolean(licenseResponse.getContactCenterSupervisorAssigned());
                            boolean isCrmIntegrationAssigned = Boolean.parseBoolean(licenseResponse.getCrmIntegrationAssigned());
                            AppLogger.d(TAG, "contactCenterAgentAssigned: " + isContactCenterAgentAssigned +
                                    " contactCenterSupervisorAssigned: " + isContactCenterSupervisorAssigned + " crmIntegrationAssigned: " + isCrmIntegrationAssigned);
                            dataRepository.setIsCrmAssigned(isContactCenterAgentAssigned || isContactCenterSupervisorAssigned || isCrmIntegrationAssigned);
                        }
                    }
                    // Decision order: an empty or "Nil" type fails. Next, a replacement server
                    // that differs from the current address, ignoring case, restarts the chain.
                    // Then "None" fails with the server's rejection reason, and any other type
                    // succeeds.
                    if (dataRepository.getLicenseType().equalsIgnoreCase("Nil") || dataRepository.getLicenseType().isEmpty()) {
                        licenseFailedProcedure("");
                    } else {
                        // The replacement is passed through manageServerAddressInput, stored and
                        // shown in the form. getVoipServerDetails then reruns branding, redirect,
                        // profile and license against the new address.
                        if (licenseResponse != null && licenseResponse.getReplacementVoipServer() != null &&
                                !licenseResponse.getReplacementVoipServer().isEmpty() &&
                                !licenseResponse.getReplacementVoipServer().equalsIgnoreCase(dataRepository.getServerAddress())) {
                            dataRepository.setServerAddress(manageServerAddressInput(licenseResponse.getReplacementVoipServer()));
                            view.setServerAddress(dataRepository.getServerAddress());
                            AppLogger.d(TAG, "Restarting startup procedure with Replacement VoIP Server: " + dataRepository.getServerAddress());
                            getVoipServerDetails();
                        } else {
                            AppLogger.d(TAG, "No Replacement VoIP Server change and IM Server change");
                            // Reaching this point requires a non-empty type, and the type is only
                            // set from a parsed response, so licenseResponse is non-null here.
                            if (dataRepository.getLicenseType().equalsIgnoreCase("None")) {
                                String rejectionReason = "";
                                if (licenseResponse.getRejectionReason() != null) {
                                    rejectionReason = licenseResponse.getRejectionReason();
                                }
                                licenseFailedProcedure(rejectionReason);
                            } else {
                                licenseSuccessProcedure();
                            }
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    AppLogger.d(TAG, "License request onError responseCode: " + info.getResponseCode());
                    licenseFailedProcedure("");
                }

                // A reply with no data is handled like an error, showing the license alert with no
                // rejection reason.
                @Override
                public void onDataNotAvailable(RequestInfo info) {
                    super.onDataNotAvailable(info);
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    AppLogger.d(TAG, "License request onError responseCode: " + info.getResponseCode());
                    licenseFailedProcedure("");
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request also ends in the license alert, with
            // the indicator and status cleared.
            AppLogger.d(TAG, "Exception in getLicense:" + e);
            view.hideLoadingIndicator();
            view.setStatus("");
            licenseFailedProcedure("");
        }
    }

    /**
     * Marks the session as logged in and licensed, clears any earlier rejection reason and records
     * the success time from getTimeMillis. It then moves on to the assigned-services request.
     */
    private void licenseSuccessProcedure() {
        AppLogger.d(TAG, "License request success; sever address: " + dataRepository.getServerAddress());
        dataRepository.setLoggedIn(true);
        dataRepository.setIsUnauthorized(false);
        dataRepository.setLicenseSuccess(true);
        dataRepository.setRejectionReason("");
        dataRepository.updateLicenseSuccessTime(getTimeMillis());
        getAssignedServices();
    }

    /**
     * Stores the reason that getLicenseErrorMsg reads later, then asks the view for the license
     * alert. An empty reason makes that message fall back to the could-not-contact-server text.
     */
    private void licenseFailedProcedure(String rejectionReason) {
        dataRepository.setLicenseSuccess(false);
        dataRepository.setRejectionReason(rejectionReason);
        AppLogger.d(TAG, "License request failed; licenseType: " + dataRepository.getLicenseType() + " serverAddress: " + dataRepository.getServerAddress());
        view.showLicenseErrorAlert();
    }

    /**
     * Checks the fields in the order server, user, password and reports only the first empty one.
     * All three are stored before the chain starts, because getVoipServerDetails and the later
     * steps read them from the repository.
     */
    @Override
    public void validateInputs(String serverAddress, String userName, String password) {
        try {
            if (serverAddress.isEmpty()) {
                view.showError(R.string.Login_ServerAdress_Empty);
            } else if (userName.isEmpty()) {
                view.showError(R.string.Login_UserId_Empty);
            } else if (password.isEmpty()) {
                view.showError(R.string.Login_Password_Empty);
            } else {
                dataRepository.setServerAddress(serverAddress);
                dataRepository.setUserId(userName);
                dataRepository.setPassword(password);
                getVoipServerDetails();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in validateInputs:" + e);
        }
    }

    /**
     * Prefills the form from stored values. The password is filled in only when remember-password
     * is on.
     */
    @Override
    public void getData() {
        try {
            view.setServerAddress(dataRepository.getServerAddress());
            view.setLoginId(dataRepository.getUserId());
            view.setRememberPassword(dataRepository.isRememberPassword());
            if (dataRepository.isRememberPassword()) {
                view.setPassword(dataRepository.getPassword());
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getData:" + e);
        }
    }

    @Override
    public void setRememberPassword(boolean isRememberPassword) {
        try {
            dataRepository.setIsRememberPassword(isRememberPassword);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setRememberPassword:" + e);
        }
    }

    /**
     * Lists the user's assigned Xsi services and stores their names as a set, so duplicates
     * collapse. It then starts the directory fetch when needed, the version request, and the
     * per-service follow-ups.
     */
    @Override
    public void getAssignedServices() {
        try {
            view.showLoadingIndicator();
            view.setStatus("Getting assigned service");
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get assigned service Request: " + url);
            HashMap<String, String> urlPathMap = new HashMap<>();
            urlPathMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            headerMap.put("Accept", "application/xml;charset=ISO-8859-1");
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(urlPathMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getAssignedServices(pattern, new ResponseCallback<AssignedServicesModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, AssignedServicesModel assignedServicesModel) {
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    // A null model or service list skips everything below, so no further step of
                    // the chain runs.
                    if (assignedServicesModel != null && assignedServicesModel.getService() != null) {
                        List<Service> services = assignedServicesModel.getService();
                        Set<String> assignedServiceSet = new HashSet<>();
                        for (Service service : services) {
                            AppLogger.d(TAG, service.getName());
                            assignedServiceSet.add(service.getName());
                        }
                        dataRepository.setAssignedService(assignedServiceSet);
                        // Directories are fetched when the refresh setting is on. Otherwise they
                        // are fetched only when the last load did not finish.
                        // resetContactFetchingService clears that finished flag to force a fetch.
                        if (dataRepository.getRefreshDirectorySettings()) {
                            AppLogger.d(TAG, "isRefreshDirectorySettings: true; Fetching directories");
                            view.setStatus("Fetching directories");
                            view.startContactsFetchService();
                        } else {
                            AppLogger.d(TAG, "isRefreshDirectorySettings: false; isDirectoryLoadingFinished: " + dataRepository.isDirectoryLoadingFinished());
                            if (!dataRepository.isDirectoryLoadingFinished()) {
                                AppLogger.d(TAG, "Fetching directories");
                                view.setStatus("Fetching directories");
                                view.startContactsFetchService();
                            } else {
                                AppLogger.d(TAG, "isDirectoryLoadingFinished: true. Not updating contacts");
                            }
                        }
                        // The version request starts whether or not any follow-up service matches,
                        // and it is the step that opens service configuration.
                        getBroadWorksVersionRequest();
                        // Names are matched exactly against the set, so a name differing only in
                        // letter case does not trigger the follow-up.
                        if (dataRepository.getAssignedService().contains("Voice Messaging User")) {
                            getVoiceMailActive();
                        }
                        if (dataRepository.getAssignedService().contains("Call Recording")) {
                            getCallRecording();
                        }
                    }
                }

                // On error only the indicator and status are cleared. The version request and
                // service configuration are not reached.
                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    view.hideLoadingIndicator();
                    view.setStatus("");
                    AppLogger.d(TAG, "Get assigned service Request onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getAssignedServices:" + e);
        }
    }

    /**
     * Reads the user's call recording settings, returning early unless "Call Recording" is among
     * the stored assigned services. On success the mode is mapped to a stored option, and the
     * whole model is stored via convertModelToString.
     */
    private void getCallRecording() {
        try {
            if (!dataRepository.getAssignedService().contains("Call Recording")) {
                return;
            }
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callrecording", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get call recording service Request: " + url);
            HashMap<String, String> urlPathMap = new HashMap<>();
            urlPathMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(urlPathMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getcallRecording(pattern, new ResponseCallback<GetCallRecordingModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, GetCallRecordingModel getCallRecordingModel) {
                    view.hideLoadingIndicator();
                    if (getCallRecordingModel != null) {
                        try {
                            setCallRecordingData(getCallRecordingModel);
                            // The option is stored before the model is converted, so a failure in
                            // the conversion still leaves the option set.
                            dataRepository.storeCallRecording(convertModelToString(getCallRecordingModel));
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getcallRecording onSuccess: " + e);
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get call recording service onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallRecording:" + e);
        }
    }

    /**
     * Maps the server's mode string to an option number: always 0, on-demand 1, never 2,
     * always-pause-resume 3, on-demand-user-start 4. The string switch is case-sensitive, so
     * "Always" stores 5. A null or empty mode stores nothing.
     */
    private void setCallRecordingData(GetCallRecordingModel getCallRecordingModel) {
        try {
            if (getCallRecordingModel != null &&
                    getCallRecordingModel.getRecordingMode() != null &&
                    !getCallRecordingModel.getRecordingMode().isEmpty()) {
                String recordingMode = getCallRecordingModel.getRecordingMode();
                int recordingModeValue = -1;
                switch (recordingMode) {
                    case "always":
                        recordingModeValue = 0;
                        break;
                    case "on-demand":
                        recordingModeValue = 1;
                        break;
                    case "always-pause-resume":
                        recordingModeValue = 3;
                        break;
                    case "on-demand-user-start":
                        recordingModeValue = 4;
                        break;
                    case "never":
                        recordingModeValue = 2;
                        break;
                }
                // The -1 left when no mode string matched falls to default and becomes option 5.
                // Matched values pass through unchanged.
                switch (recordingModeValue) {
                    case 0:
                        dataRepository.setCallRecordingOption(0);
                        break;
                    case 1:
                        dataRepository.setCallRecordingOption(1);
                        break;
                    case 2:
                        dataRepository.setCallRecordingOption(2);
                        break;
                    case 3:
                        dataRepository.setCallRecordingOption(3);
                        break;
                    case 4:
                        dataRepository.setCallRecordingOption(4);
                        break;
                    default:
                        dataRepository.setCallRecordingOption(5);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallRecordingData:" + e);
        }
    }

    /**
     * Queries the Xsi versions endpoint, whose URL has no user segment, and stores the baseline as
     * a float, e.g. "22.0" becomes 22.0f. Both a successful reply and an error reply go on to
     * service configuration, so an error from this query does not block login.
     */
    @Override
    public void getBroadWorksVersionRequest() {
        try {
            view.showLoadingIndicator();
            view.setStatus("Getting Broadworks version");
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/versions", dataRepository.getXsiApplicationId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get BW Version Request: " + url);
            HashMap<String, String> urlPathMap = new HashMap<>();
            urlPathMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(urlPathMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getBroadWorksVersionRequest(pattern, new ResponseCallback<BroadWorksVersionModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, BroadWorksVersionModel broadWorksVersionModel) {
                    AppLogger.d(TAG, "In getBroadWorksVersionRequest onSuccess");
                    try {
                        view.hideLoadingIndicator();
                        view.setStatus("");
                        if (broadWorksVersionModel != null && broadWorksVersionModel.getCommands() != null && broadWorksVersionModel.getCommands().getBaseline() != null) {
                            dataRepository.setBWVersion(Float.parseFloat(broadWorksVersionModel.getCommands().getBaseline()));
                            AppLogger.d(TAG, "BW Version: " + broadWorksVersionModel.getCommands().getBaseline());
                        }
                        view.setStatus("Loading service configuration");
                        view.startServiceConfigurationActivity();
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in getBroadWorksVersionRequest onSuccess:" + e);
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    AppLogger.d(TAG, "In getBroadWorksVersionRequest onError");
                    try {
                        view.hideLoadingIndicator();
                        view.setStatus("");
                        view.startServiceConfigurationActivity();
                        AppLogger.d(TAG, "Get BW Version onError: " + info.getResponseCode());
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in getBroadWorksVersionRequest onError:" + e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getBroadWorksVersionRequest:" + e);
        }
    }

    /**
     * Clears the overall finished flag and the four per-directory flags. The next
     * assigned-services step then fetches directories even with refresh turned off.
     */
    @Override
    public void resetContactFetchingService() {
        try {
            dataRepository.setDirectoryLoadingFinished(false);
            dataRepository.setIsGroupDirFinished(false);
            dataRepository.setIsComDirFinished(false);
            dataRepository.setIsPersonalDirFinished(false);
            dataRepository.setIsPhoneDirFinished(false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in resetContactFetchingService:" + e);
        }
    }

    /**
     * The repository is read once for the log and again for the return value. A failure in the
     * logging block is caught, and the path is still returned.
     */
    @Override
    public String getLogoPath() {
        try {
            AppLogger.d(TAG, "Logo path: " + dataRepository.getLogoPath());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getLogoPath:" + e);
        }
        return dataRepository.getLogoPath();
    }

    @Override
    public boolean isConfigurationComplete() {
        return dataRepository.isConfigurationComplete();
    }

    /**
     * Prefers the stored rejection reason. When licenseFailedProcedure stored an empty one, the
     * could-not-contact-server text is returned instead.
     */
    @Override
    public String getLicenseErrorMsg() {
        String msg = view.getStringfromId(R.string.Prompt_License_CouldNotContactServer);
        if (!dataRepository.getRejectionReason().isEmpty()) {
            msg = dataRepository.getRejectionReason();
        }
        return msg;
    }

    /**
     * Undoes the CRM state that getLicense and retrieveUserPreference can set: the assigned flag,
     * the stored credentials, and the CRM directories and contact lookups kept in the database.
     */
    @Override
    public void clearCrm() {
        dataRepository.setIsCrmAssigned(false);
        dataRepository.clearCrmCredentials();
        dataRepository.deleteAllCrmDirectoriesFromDb();
        dataRepository.deleteAllCrmContactLookupsFromDb();
    }

    /**
     * Marks the selected anywhere location active by sending an XML body with its phone number and
     * active set to true to .../location/ followed by the encoded number. Success opens the main
     * screen. An error, an empty reply or a local exception returns to service configuration.
     */
    @Override
    public void activeBroadWorksAnyWhereRequest() {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "BroadWorksAnywhereLocation");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "phoneNumber");
                serializer.text(dataRepository.getSelectedBroadWorksAnyWhereLocation());
                serializer.endTag("", "phoneNumber");
                serializer.startTag("", "active");
                serializer.text("true");
                serializer.endTag("", "active");
                serializer.endTag("", "BroadWorksAnywhereLocation");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception activeBroadWorksAnyWhereRequest input: " + e);
            }
            // The URL and credentials here use the repository's user id directly instead of
            // getUserId. The number goes through getEncodedNumber because it forms a path segment.
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s", dataRepository.getXsiApplicationId(), dataRepository.getUserId(), getEncodedNumber(dataRepository.getSelectedBroadWorksAnyWhereLocation()));
            AppLogger.d(TAG, "CLIENT --> SERVER Activate BWA number Request: " + url + " input: " + writer.toString());
            HashMap<String, String> urlPathMap = new HashMap<>();
            urlPathMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(dataRepository.getUserId(), dataRepository.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(urlPathMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();
            // This callback is built without the view, unlike the other request callbacks in this
            // class.
            dataRepository.activeBroadWorksAnyWhereRequest(pattern, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo info, Object activeBroadWorksAnyWhereRequestModel) {
                    AppLogger.d(TAG, "Activate BWA number response code: " + info.getResponseCode());
                    view.startMainActivity();
                }

                @Override
                public void onError(RequestInfo info, APIError apiError) {
                    AppLogger.d(TAG, "Activate BWA number onError response code: " + info.getResponseCode());
                    view.redirectToServiceConfigurationActivity();
                }

                @Override
                public void onDataNotAvailable(RequestInfo info) {
                    AppLogger.d(TAG, "Activate BWA number onDataNotAvailable response code: " + info.getResponseCode());
                    view.redirectToServiceConfigurationActivity();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception activeBroadWorksAnyWhereRequest: " + e);
            view.redirectToServiceConfigurationActivity();
        }
    }

    /**
     * Exposes the inherited isNotBWAUser check under the contract's method name.
     */
    @Override
    public boolean isNot_BWAUser() {
        return isNotBWAUser();
    }
}
