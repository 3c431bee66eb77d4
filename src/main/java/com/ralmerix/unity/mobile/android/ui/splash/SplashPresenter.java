/*
 * Splash-screen presenter that answers startup questions from the shared data repository (login,
 * configuration, license, authorization and CRM flags), sends the startup requests and tells the
 * view which screen to open next. getAssignedServices fetches the user's service names, stores
 * them and starts follow-up fetches for voice mail and call recording, then opens the main screen.
 * The log-out path runs logOutActities, then saveSettings, manageUserPreference,
 * updateUserPreference and saveUserPreference in turn. It snapshots settings, clears preferences,
 * restores login data, merges a per-user preference entry into a JSON list, then tears down
 * background work and opens the login screen. The location activation request picks between the
 * main screen and the service configuration screen. Every method logs and swallows its own
 * exceptions instead of throwing to the view.
 */
package com.ralmerix.unity.mobile.android.ui.splash;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.AssignedServicesModel;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.Service;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.pref.UserPreferenceModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.FcmUtilities;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no state of its own beyond the repository and the view. Every answer is read from, or
 * written to, the repository at call time, so two calls can return different results if the
 * repository changed in between.
 */
public class SplashPresenter extends BasePresenterImpl implements SplashContract.Presenter {

    private static final String TAG = SplashPresenter.class.getSimpleName();

    /**
     * The same repository instance is also passed to the base class, so inherited helpers and this
     * class read and write one shared store.
     */
    private DataRepository dataRepository;
    /**
     * Every network callback below calls back into this view, so it must stay valid until those
     * asynchronous replies arrive.
     */
    private SplashContract.View view;

    public SplashPresenter(DataRepository dataRepository, SplashContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public boolean checkIfLoggedIn() {
        return dataRepository.isLoggedIn();
    }

    @Override
    public boolean isConfigurationComplete() {
        return dataRepository.isConfigurationComplete();
    }

    /**
     * Returns false when the license type is "Nil" or "None" in any letter case, or is empty; for
     * example "NONE" gives false and "Standard" gives true. The repository must return a non-null
     * string, because equalsIgnoreCase and isEmpty are called on it directly.
     */
    @Override
    public boolean haveValidLicense() {
        String licenseType = dataRepository.getLicenseType();
        AppLogger.d(TAG, "License type: " + licenseType);

        return !(licenseType.equalsIgnoreCase("Nil")
                || licenseType.equalsIgnoreCase("None")
                || licenseType.isEmpty());
    }

    @Override
    public boolean isUnAuthorized() {
        return dataRepository.isUnauthorized();
    }

    @Override
    public void getAssignedServices() {
        try {
            // Shown before the request is built; both the success and the error callback hide it
            // again.
            view.showLoadingIndicator();

            // The address is the redirected server plus a path built from the application id and
            // user id, for example server "S", id "A" and user "U" give
            // "S/A.xsi-actions/v2.0/user/U/services".
            String serverAddress = dataRepository.getRedirectedServerAddress();
            String url = serverAddress + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/services", dataRepository.getXsiApplicationId(), getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Get assigned service Request: " + url);

            // The target address travels to the repository inside the params map under the key
            // "url", the same key used by every request in this class.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // OkHttp's Credentials.basic builds the "Basic " header value from the Base64 of
            // "user:password".
            String credentials = Credentials.basic(getUserId(), dataRepository.getPassword());
            headerMap.put("Authorization", credentials);
            // Only this request asks explicitly for an XML reply in ISO-8859-1; the other requests
            // send just the Authorization header.
            headerMap.put("Accept", "application/xml;charset=ISO-8859-1");

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.getAssignedServices(requestPattern, new ResponseCallback<AssignedServicesModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, AssignedServicesModel assignedServicesModel) {
                    view.hideLoadingIndicator();
                    // A null model or a null service list skips storing anything, but the main
                    // screen is still opened below.
                    if (assignedServicesModel != null && assignedServicesModel.getService() != null) {
                        List<Service> serviceList = assignedServicesModel.getService();
                        // save assigned services
                        Set<String> assignedServices = new HashSet<>();
                        for (Service service : serviceList) {
                            AppLogger.d(TAG, service.getName());
                            assignedServices.add(service.getName());
                        }

                        // The checks below read the set back through getAssignedService rather
                        // than using the local set, so they see exactly what the repository
                        // stored.
                        dataRepository.setAssignedService(assignedServices);

                        // Matching is on the exact service name string, case included. Each
                        // follow-up fetch is asynchronous and independent, and neither is awaited
                        // before the main screen opens.
                        if (dataRepository.getAssignedService().contains("Voice Messaging User")) {
                            getVoiceMailActive();
                        }

                        if (dataRepository.getAssignedService().contains("Call Recording")) {
                            getCallRecording();
                        }
                    }

                    // The main screen opens as soon as the service list is handled, even while the
                    // voice mail and call recording fetches are still in flight.
                    view.startMainActivity();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get assigned service onError: " + requestInfo.getResponseCode());
                    // A failed fetch still moves on to the main screen, leaving whatever assigned
                    // services were stored before.
                    view.startMainActivity();
                }
            });

        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only logged; this path
            // neither hides the indicator nor opens another screen.
            AppLogger.d(TAG, "Exception in getAssignedServices: " + e);
        }
    }

    /**
     * Sends its request only when "Call Recording" is among the stored assigned services, so a
     * direct call without that service returns at once.
     */
    private void getCallRecording() {
        try {
            if (!dataRepository.getAssignedService().contains("Call Recording")) {
                return;
            }

            String serverAddress = dataRepository.getRedirectedServerAddress();
            // Same address scheme as the assigned-services request, with "/callrecording" added
            // after "services".
            String url = serverAddress + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callrecording",
                    dataRepository.getXsiApplicationId(), getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Get call recording service Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            String credentials = Credentials.basic(getUserId(), dataRepository.getPassword());
            headerMap.put("Authorization", credentials);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.getcallRecording(requestPattern, new ResponseCallback<GetCallRecordingModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetCallRecordingModel getCallRecordingModel) {
                    view.hideLoadingIndicator();
                    if (getCallRecordingModel != null) {
                        // Mapping the mode and storing the model share one inner try, so a failure
                        // in either is logged here and does not reach the callback machinery.
                        try {
                            // The recording mode is turned into a numeric option first; after that
                            // the whole model is stored as a string.
                            setCallRecordingData(getCallRecordingModel);
                            // store response as string
                            dataRepository.storeCallRecording(convertModelToString(getCallRecordingModel));

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getcallRecording onSuccess: " + e);
                        }

                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    // On error only the response code is logged; the stored recording option and
                    // stored model keep their earlier values.
                    AppLogger.d(TAG, "Get call recording service onError: " + requestInfo.getResponseCode());
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallRecording:" + e);
        }
    }

    /**
     * Maps the server's recording mode to an option index: "always" 0, "on-demand" 1, "never" 2,
     * "always-pause-resume" 3, "on-demand-user-start" 4, and any other non-empty text 5. A null or
     * empty mode leaves the stored option unchanged.
     */
    private void setCallRecordingData(GetCallRecordingModel getCallRecordingModel) {

        try {
            if (getCallRecordingModel != null
                    && getCallRecordingModel.getRecordingMode() != null
                    && !getCallRecordingModel.getRecordingMode().isEmpty()) {
                // String switch matching is case-sensitive, so "Always" does not match "always"
                // and is stored as 5.
                switch (getCallRecordingModel.getRecordingMode()) {
                    case "always":
                        dataRepository.setCallRecordingOption(0);
                        break;
                    case "on-demand":
                        dataRepository.setCallRecordingOption(1);
                        break;
                    case "never":
                        dataRepository.setCallRecordingOption(2);
                        break;
                    case "always-pause-resume":
                        dataRepository.setCallRecordingOption(3);
                        break;
                    case "on-demand-user-start":
                        dataRepository.setCallRecordingOption(4);
                        break;
                    default:
                        dataRepository.setCallRecordingOption(5);
                        break;
                }
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallRecordingData:" + e);
        }
    }

    /**
     * Deletes the stored event subscription on the server. Its callback is built without the view
     * and never touches it.
     */
    @Override
    public void deleteAdvanceCallSubscriptionRequest() {
        try {
            String serverAddress = dataRepository.getRedirectedServerAddress();
            // Unlike the action requests, this address uses the events application id and the
            // stored subscription id, for example "S/E.xsi-events/v2.0/subscription/ID".
            String url = serverAddress + "/" +
                    String.format("%s.xsi-events/v2.0/subscription/%s",
                            dataRepository.getXsiEventsApplicationId(), dataRepository.getAdvanceCallSubscriptionId());

            AppLogger.d(TAG, "CLIENT --> SERVER Delete advance call subscription Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            String credentials = Credentials.basic(getUserId(), dataRepository.getPassword());
            headerMap.put("Authorization", credentials);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.deleteAdvanceCallSubscriptionRequest(requestPattern, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    AppLogger.d(TAG, "Delete advance call subscription response code: " +
                            requestInfo.getResponseCode());
                    // Only status 200 clears the local subscription id and the override flag; any
                    // other success code, such as 204, leaves both as they were.
                    if (requestInfo.getResponseCode() == 200) {
                        dataRepository.setAdvanceCallSubscriptionId("");
                        dataRepository.setIsOverridden(false);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Delete advance call subscription onError: " + requestInfo.getResponseCode());
                }

                @Override
                public void onUnAuthorized(RequestInfo requestInfo) {
                    // The base handling runs first; the URL is logged only afterwards.
                    super.onUnAuthorized(requestInfo);
                    AppLogger.d(TAG, "UnAuthorized request; Url: " + requestInfo.getUrl());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception deleteAdvanceCallSubscriptionRequest: " + e);
        }
    }

    @Override
    public String getLicenseErrorMsg() {
        // The localized "could not contact server" text is the default message when the repository
        // holds no rejection reason.
        String msg = view.getStringfromId(R.string.Prompt_License_CouldNotContactServer);

        // A non-empty stored rejection reason replaces the default; the repository must not return
        // null here.
        if (!dataRepository.getRejectionReason().isEmpty()) {
            msg = dataRepository.getRejectionReason();
        }
        return msg;
    }

    /**
     * Sends a JSON log-out message to the IM address. The same JSON text is sent both encrypted in
     * the Authorization header and as the plain request body.
     */
    @Override
    public void logOutRequest() {
        try {
            String url = UnityApplication.getImUrl();

            JSONObject jsonObject = new JSONObject();
            // Field insertion has its own try, so if one put fails, the message is still sent with
            // the fields added before it.
            try {
                jsonObject.put("request", "IMLOGOUTREQUEST");
                jsonObject.put("loginid", dataRepository.getUserId());
                jsonObject.put("secretkey", dataRepository.getFcmToken());
                jsonObject.put("group", dataRepository.getGroupOrEnterpriseName());
                jsonObject.put("timestamp", getTimeMillis());
                jsonObject.put("producttype", "AndroidPhone");
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in IM Logout Request: " + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER IM Logout Request: " + url);
            HashMap<String, String> headerMap = new HashMap<>();
            DESCodec desCodec = new DESCodec();
            // The encrypted form of the full JSON text becomes the Bearer token, so the header
            // changes whenever any field, including the timestamp, changes.
            String encryptedRequest = desCodec.desEncrypt(jsonObject.toString());
            headerMap.put("authorization", "Bearer " + encryptedRequest);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            // This is OkHttp's create(MediaType, String) form; the charset named in the media type
            // is used to encode the string.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(headerMap)
                    .setParamsMap(paramsMap)
                    .setRequestBody(requestBody)
                    .build();

            dataRepository.imLogOutRequest(requestPattern, new ResponseCallback<SuccessModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel successModel) {

                    // The null check comes first because the Integer response code is unboxed for
                    // the comparison with 200; a successful reply is only logged and changes no
                    // local state.
                    if (successModel.getResponsecode() != null && successModel.getResponsecode() == 200) {
                        AppLogger.d(TAG, "IM logout response code: " + successModel.getResponsecode());
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "IM logout onError: " + requestInfo.getResponseCode());
                }

                @Override
                public void onUnAuthorized(RequestInfo requestInfo) {
                    super.onUnAuthorized(requestInfo);
                    AppLogger.d(TAG, "UnAuthorized request; Url: " + requestInfo.getUrl());
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception logOutRequest: " + e);
        }
    }

    /**
     * Runs the local part of log-out: it resets the license-failure flag, turns off FCM, and then
     * hands over to saveSettings. That chain ends by opening the login screen.
     */
    @Override
    public void logOutActities() {

        AppLogger.d(TAG, "Log out procedure");
        dataRepository.setIsLicenseProcedureFailed(false);
        FcmUtilities.disableFCM();
        saveSettings();
    }

    /**
     * Every value is read into a local before clearPref runs; moving any read below that call
     * would capture the cleared state instead of the user's setting.
     */
    private void saveSettings() {

        AppLogger.d(TAG, "In save settings");
        try {

            // Both the user id and the last user id come from getUserId, so after the restore they
            // hold the same value.
            String tempUserId = getUserId();
            String tmpLastUserId = getUserId();
            String tmpServerAddress = dataRepository.getServerAddress();
            String tmpPassword = dataRepository.getPassword();
            boolean tmpRememberPassword = dataRepository.isRememberPassword();
            String tmpLogoPath = dataRepository.getLogoPath();

            boolean tmpsaveConfig = dataRepository.getSaveConfiguration();
            // The raw JSON list of all users' stored preferences is captured here so it can be
            // merged and written back after the clear.
            String tempUserPref = dataRepository.getUserPreference();
            boolean tmpPopNotification = dataRepository.getPopNotification();
            boolean tmpContactTab = dataRepository.isContactTab();

            boolean tmpShowVoiceMailTab = dataRepository.getShowVoiceMailTab();
            boolean tmpShowIMStatus = dataRepository.getShowIMStatus();
            boolean tmpShowCallStatus = dataRepository.getShowCallStatus();
            boolean tmpGroupDirFinished = dataRepository.isGroupDirFinished();
            boolean tmpPersonalDirFinished = dataRepository.isPersonalDirFinished();
            boolean tmpPhoneDirFinished = dataRepository.isPhoneDirFinished();
            boolean tmpComDirFinished = dataRepository.isComDirFinished();
            boolean tmpDirectoryLoadingFinished = dataRepository.isDirectoryLoadingFinished();
            String tmpApiFetchStatus = dataRepository.getApiFetchStatus();
            int tmpNotificationOrderSelectedIndx = dataRepository.getNotificationOrderSelectedIndex();
            int tmpDefaultListSelectedIndex = dataRepository.getDefaultListSelectedIndex();
            String tmpReplacePlusWith = dataRepository.getReplacePlusWith();
            boolean tmpGroupByContact = dataRepository.getGroupByContact();
            boolean tmpSendImMessageOnEnter = dataRepository.getSendImMessageOnEnter();
            boolean tmpShowSearchInFavorite = dataRepository.getShowSearchInFavorite();
            boolean tmpSignInAutomatically = dataRepository.getSignInAutomatically();
            String tmpTempOutGoingCallType = dataRepository.getTempOutGoingCallType();
            String tmpOutGoingCallType = dataRepository.getOutGoingCallType();
            String tmpSelectedLocation = dataRepository.getSelectedBroadWorksAnyWhereLocation();
            String tmpSelectedService = dataRepository.getSelectedService();
            boolean tmpIsCrmAssigned = dataRepository.isCrmAssigned();
            boolean tmpIsCrmLoggedIn = dataRepository.isCrmLoggedIn();
            String tmpCrmSessionId = dataRepository.getCrmLoginSessionId();
            String tmpCrmSecurityToken = dataRepository.getCrmSecurityToken();
            String tmpCrmLoginId = dataRepository.getCrmLoginId();
            String tmpCrmLoginPassword = dataRepository.getCrmLoginPassword();
            boolean tmpCrmIsIncludeContacts = dataRepository.isIncludeContacts();
            boolean tmpCrmIsIncludeLeads = dataRepository.isIncludeLeads();
            boolean tmpCrmIsIncludeAccounts = dataRepository.isIncludeAccounts();
            String tmpCrmServerAddress = dataRepository.getCrmServerAddress();

            // From here on only the locals above hold the earlier values; the repository itself
            // has been wiped.
            dataRepository.clearPref();

            // restore login data
            dataRepository.setUserId(tempUserId);
            // Server address, password, the remember-password flag and the logo path come back
            // straight away, so the login screen can prefill them.
            dataRepository.setServerAddress(tmpServerAddress);
            dataRepository.setPassword(tmpPassword);
            dataRepository.setIsRememberPassword(tmpRememberPassword);
            dataRepository.setLastUserId(tmpLastUserId);
            dataRepository.setLogoPath(tmpLogoPath);

            // manage user preference
            UserPreferenceModel userPreferenceModel = new UserPreferenceModel();
            // The new model is only a carrier for this user's snapshot; whether it is stored as is
            // or merged is decided in updateUserPreference.
            userPreferenceModel.setUserId(tempUserId);
            userPreferenceModel.setSaveConfiguration(tmpsaveConfig);
            userPreferenceModel.setPopNotification(tmpPopNotification);
            userPreferenceModel.setContactTab(tmpContactTab);
            userPreferenceModel.setShowVoiceMailTab(tmpShowVoiceMailTab);
            userPreferenceModel.setShowIMStatus(tmpShowIMStatus);
            userPreferenceModel.setShowCallStatus(tmpShowCallStatus);
            userPreferenceModel.setGroupDirFinished(tmpGroupDirFinished);
            userPreferenceModel.setPersonalDirFinished(tmpPersonalDirFinished);
            userPreferenceModel.setPhoneDirFinished(tmpPhoneDirFinished);
            userPreferenceModel.setComDirFinished(tmpComDirFinished);
            userPreferenceModel.setDirectoryLoadingFinished(tmpDirectoryLoadingFinished);
            userPreferenceModel.setApiFetchStatus(tmpApiFetchStatus);
            userPreferenceModel.setNotificationOrderSelectedIndex(tmpNotificationOrderSelectedIndx);
            userPreferenceModel.setDefaultListSelectedIndex(tmpDefaultListSelectedIndex);
            userPreferenceModel.setReplacePlusWith(tmpReplacePlusWith);
            userPreferenceModel.setGroupByContact(tmpGroupByContact);
            userPreferenceModel.setSendImMessageOnEnter(tmpSendImMessageOnEnter);
            userPreferenceModel.setSignInAutomatically(tmpSignInAutomatically);
            userPreferenceModel.setTempOutGoingCallType(tmpTempOutGoingCallType);
            userPreferenceModel.setOutGoingCallType(tmpOutGoingCallType);
            userPreferenceModel.setSelectedBroadWorksAnyWhereLocation(tmpSelectedLocation);
            userPreferenceModel.setSelectedService(tmpSelectedService);
            userPreferenceModel.setShowSearchInFavorite(tmpShowSearchInFavorite);
            // Configuration-complete is set from the save-configuration flag, not from the earlier
            // configuration-complete value, so it is true only when the user chose to save
            // configuration.
            userPreferenceModel.setConfigurationComplete(tmpsaveConfig);
            userPreferenceModel.setCrmAssigned(tmpIsCrmAssigned);
            userPreferenceModel.setCrmLoggedIn(tmpIsCrmLoggedIn);
            userPreferenceModel.setCrmSessionId(tmpCrmSessionId);
            userPreferenceModel.setCrmSecurityToken(tmpCrmSecurityToken);
            userPreferenceModel.setCrmLoginId(tmpCrmLoginId);
            userPreferenceModel.setCrmLoginPassword(tmpCrmLoginPassword);
            userPreferenceModel.setCrmIsIncludeAccounts(tmpCrmIsIncludeAccounts);
            userPreferenceModel.setCrmIsIncludeContacts(tmpCrmIsIncludeContacts);
            userPreferenceModel.setCrmIsIncludeLeads(tmpCrmIsIncludeLeads);
            userPreferenceModel.setCrmServerAddress(tmpCrmServerAddress);

            // The snapshot model and the captured JSON list go on to be parsed and merged.
            manageUserPreference(tempUserPref, userPreferenceModel, tmpsaveConfig);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearPref: " + e);
        }
    }

    /**
     * Turns the stored JSON text into a mutable list: null, empty or unparsable text gives an
     * empty list. The list and the new model then go to updateUserPreference.
     */
    private void manageUserPreference(String tempUserPref, UserPreferenceModel userPreferenceModel, boolean tmpsaveConfig) {
        AppLogger.d(TAG, "In manage user preference");

        try {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds UserPreferenceModel objects rather than maps.
            Type type = new TypeToken<List<UserPreferenceModel>>() {
            }.getType();
            ArrayList<UserPreferenceModel> userPreferenceModelList = null;
            // A parse failure is only logged. Corrupt stored text therefore ends up replaced by a
            // list holding just the current user's entry once it is saved.
            if (tempUserPref != null && tempUserPref.length() > 0) {
                try {
                    userPreferenceModelList = new Gson().fromJson(tempUserPref, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing existing user preference: " + e);
                }
            }

            if (userPreferenceModelList == null) {
                userPreferenceModelList = new ArrayList<>();
            }

            updateUserPreference(userPreferenceModelList, userPreferenceModel);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageUserPreference: " + e);
        }
    }

    /**
     * Finds the first entry whose user id equals the new one, then merges in one of two ways
     * depending on save-configuration. When no entry matches, a full or partial new entry is
     * appended. The list is always passed on to saveUserPreference unless an exception occurs
     * first.
     */
    private void updateUserPreference(List<UserPreferenceModel> userPreferenceModelList, UserPreferenceModel userPreferenceModel) {
        try {
            boolean itemExists = false;
            for (UserPreferenceModel eachUserPreferenceModel : userPreferenceModelList) {
                // contentEquals compares case-sensitively, so "User1" and "user1" are separate
                // entries; each stored entry must have a non-null user id.
                if (eachUserPreferenceModel.getUserId().contentEquals(userPreferenceModel.getUserId())) {
                    itemExists = true;
                    AppLogger.d(TAG, "Updating existing user preference: " + userPreferenceModel.getUserId());
                    // With save-configuration on, display, sign-in, call type, directory and CRM
                    // fields are all copied over from the snapshot.
                    if (userPreferenceModel.isSaveConfiguration()) {
                        eachUserPreferenceModel.setSaveConfiguration(userPreferenceModel.isSaveConfiguration());
                        eachUserPreferenceModel.setPopNotification(userPreferenceModel.isPopNotification());
                        eachUserPreferenceModel.setContactTab(userPreferenceModel.isContactTab());
                        eachUserPreferenceModel.setShowVoiceMailTab(userPreferenceModel.isShowVoiceMailTab());
                        eachUserPreferenceModel.setShowIMStatus(userPreferenceModel.isShowIMStatus());
                        eachUserPreferenceModel.setShowCallStatus(userPreferenceModel.isShowCallStatus());
                        eachUserPreferenceModel.setGroupDirFinished(userPreferenceModel.isGroupDirFinished());
                        eachUserPreferenceModel.setPersonalDirFinished(userPreferenceModel.isPersonalDirFinished());
                        eachUserPreferenceModel.setPhoneDirFinished(userPreferenceModel.isPhoneDirFinished());
                        eachUserPreferenceModel.setComDirFinished(userPreferenceModel.isComDirFinished());
                        eachUserPreferenceModel.setDirectoryLoadingFinished(userPreferenceModel.isDirectoryLoadingFinished());
                        eachUserPreferenceModel.setNotificationOrderSelectedIndex(userPreferenceModel.getNotificationOrderSelectedIndex());
                        eachUserPreferenceModel.setDefaultListSelectedIndex(userPreferenceModel.getDefaultListSelectedIndex());
                        eachUserPreferenceModel.setReplacePlusWith(userPreferenceModel.isReplacePlusWith());
                        eachUserPreferenceModel.setGroupByContact(userPreferenceModel.isGroupByContact());
                        eachUserPreferenceModel.setSendImMessageOnEnter(userPreferenceModel.isSendImMessageOnEnter());
                        eachUserPreferenceModel.setSignInAutomatically(userPreferenceModel.isSignInAutomatically());
                        eachUserPreferenceModel.setTempOutGoingCallType(userPreferenceModel.getTempOutGoingCallType());
                        eachUserPreferenceModel.setOutGoingCallType(userPreferenceModel.getOutGoingCallType());
                        eachUserPreferenceModel.setSelectedBroadWorksAnyWhereLocation(userPreferenceModel.getSelectedBroadWorksAnyWhereLocation());
                        eachUserPreferenceModel.setSelectedService(userPreferenceModel.getSelectedService());
                        eachUserPreferenceModel.setShowSearchInFavorite(userPreferenceModel.isShowSearchInFavorite());
                        eachUserPreferenceModel.setConfigurationComplete(userPreferenceModel.isConfigurationComplete());
                        eachUserPreferenceModel.setCrmAssigned(userPreferenceModel.isCrmAssigned());
                        eachUserPreferenceModel.setCrmLoggedIn(userPreferenceModel.isCrmLoggedIn());
                        eachUserPreferenceModel.setCrmSessionId(userPreferenceModel.getCrmSessionId());
                        eachUserPreferenceModel.setCrmSecurityToken(userPreferenceModel.getCrmSecurityToken());
                        eachUserPreferenceModel.setCrmLoginId(userPreferenceModel.getCrmLoginId());
                        eachUserPreferenceModel.setCrmLoginPassword(userPreferenceModel.getCrmLoginPassword());
                        eachUserPreferenceModel.setCrmIsIncludeAccounts(userPreferenceModel.isCrmIsIncludeAccounts());
                        eachUserPreferenceModel.setCrmIsIncludeContacts(userPreferenceModel.isCrmIsIncludeContacts());
                        eachUserPreferenceModel.setCrmIsIncludeLeads(userPreferenceModel.isCrmIsIncludeLeads());
                        eachUserPreferenceModel.setCrmServerAddress(userPreferenceModel.getCrmServerAddress());
                    } else {
                        // update existing one with reset few fields
                        eachUserPreferenceModel.setSaveConfiguration(false);
                        // Display and sign-in options fall back to false, index 0 or null, so a
                        // user who did not save configuration starts from defaults at next login.
                        eachUserPreferenceModel.setPopNotification(false);
                        eachUserPreferenceModel.setContactTab(false);
                        eachUserPreferenceModel.setShowVoiceMailTab(false);
                        eachUserPreferenceModel.setShowIMStatus(false);
                        eachUserPreferenceModel.setShowCallStatus(false);
                        eachUserPreferenceModel.setNotificationOrderSelectedIndex(0);
                        eachUserPreferenceModel.setDefaultListSelectedIndex(0);
                        // The replace-plus setting is cleared to null, not to an empty value.
                        eachUserPreferenceModel.setReplacePlusWith(null);
                        eachUserPreferenceModel.setGroupByContact(false);
                        eachUserPreferenceModel.setSendImMessageOnEnter(false);
                        eachUserPreferenceModel.setSignInAutomatically(false);
                        eachUserPreferenceModel.setShowSearchInFavorite(false);
                        eachUserPreferenceModel.setConfigurationComplete(false);
                        // Call types, the selected location and the selected service are still
                        // carried over even though configuration was not saved.
                        eachUserPreferenceModel.setTempOutGoingCallType(userPreferenceModel.getTempOutGoingCallType());
                        eachUserPreferenceModel.setOutGoingCallType(userPreferenceModel.getOutGoingCallType());
                        eachUserPreferenceModel.setSelectedBroadWorksAnyWhereLocation(userPreferenceModel.getSelectedBroadWorksAnyWhereLocation());
                        eachUserPreferenceModel.setSelectedService(userPreferenceModel.getSelectedService());

                        // overwrite only few
                        eachUserPreferenceModel.setGroupDirFinished(userPreferenceModel.isGroupDirFinished());
                        eachUserPreferenceModel.setPersonalDirFinished(userPreferenceModel.isPersonalDirFinished());
                        eachUserPreferenceModel.setPhoneDirFinished(userPreferenceModel.isPhoneDirFinished());
                        eachUserPreferenceModel.setComDirFinished(userPreferenceModel.isComDirFinished());
                        eachUserPreferenceModel.setDirectoryLoadingFinished(userPreferenceModel.isDirectoryLoadingFinished());
                        eachUserPreferenceModel.setApiFetchStatus(userPreferenceModel.getApiFetchStatus());
                        eachUserPreferenceModel.setCrmAssigned(userPreferenceModel.isCrmAssigned());
                        eachUserPreferenceModel.setCrmLoggedIn(userPreferenceModel.isCrmLoggedIn());
                        eachUserPreferenceModel.setCrmSessionId(userPreferenceModel.getCrmSessionId());
                        eachUserPreferenceModel.setCrmSecurityToken(userPreferenceModel.getCrmSecurityToken());
                        eachUserPreferenceModel.setCrmLoginId(userPreferenceModel.getCrmLoginId());
                        eachUserPreferenceModel.setCrmLoginPassword(userPreferenceModel.getCrmLoginPassword());
                        eachUserPreferenceModel.setCrmIsIncludeAccounts(userPreferenceModel.isCrmIsIncludeAccounts());
                        eachUserPreferenceModel.setCrmIsIncludeContacts(userPreferenceModel.isCrmIsIncludeContacts());
                        eachUserPreferenceModel.setCrmIsIncludeLeads(userPreferenceModel.isCrmIsIncludeLeads());
                        eachUserPreferenceModel.setCrmServerAddress(userPreferenceModel.getCrmServerAddress());
                    }
                    // The loop stops at the first match, so any later duplicate entries for the
                    // same user id are left unchanged.
                    break;
                }
            }
            // No stored entry matched this user id, including the case where the list came in
            // empty.
            if (!itemExists) {
                if (userPreferenceModel.isSaveConfiguration()) {
                    // With save-configuration on, the snapshot model itself is appended with every
                    // field it carries.
                    userPreferenceModelList.add(userPreferenceModel);
                } else {
                    // A fresh model receives only the user id, directory flags, fetch status, call
                    // types, location, service and CRM fields. Every other field keeps whatever a
                    // new UserPreferenceModel holds.
                    UserPreferenceModel newUserPreferenceModel = new UserPreferenceModel();
                    newUserPreferenceModel.setUserId(userPreferenceModel.getUserId());
                    newUserPreferenceModel.setGroupDirFinished(userPreferenceModel.isGroupDirFinished());
                    newUserPreferenceModel.setPersonalDirFinished(userPreferenceModel.isPersonalDirFinished());
                    newUserPreferenceModel.setPhoneDirFinished(userPreferenceModel.isPhoneDirFinished());
                    newUserPreferenceModel.setComDirFinished(userPreferenceModel.isComDirFinished());
                    newUserPreferenceModel.setDirectoryLoadingFinished(userPreferenceModel.isDirectoryLoadingFinished());
                    newUserPreferenceModel.setApiFetchStatus(userPreferenceModel.getApiFetchStatus());
                    newUserPreferenceModel.setTempOutGoingCallType(userPreferenceModel.getTempOutGoingCallType());
                    newUserPreferenceModel.setOutGoingCallType(userPreferenceModel.getOutGoingCallType());
                    newUserPreferenceModel.setSelectedBroadWorksAnyWhereLocation(userPreferenceModel.getSelectedBroadWorksAnyWhereLocation());
                    newUserPreferenceModel.setSelectedService(userPreferenceModel.getSelectedService());
                    newUserPreferenceModel.setCrmAssigned(userPreferenceModel.isCrmAssigned());
                    newUserPreferenceModel.setCrmLoggedIn(userPreferenceModel.isCrmLoggedIn());
                    newUserPreferenceModel.setCrmSessionId(userPreferenceModel.getCrmSessionId());
                    newUserPreferenceModel.setCrmSecurityToken(userPreferenceModel.getCrmSecurityToken());
                    newUserPreferenceModel.setCrmLoginId(userPreferenceModel.getCrmLoginId());
                    newUserPreferenceModel.setCrmLoginPassword(userPreferenceModel.getCrmLoginPassword());
                    newUserPreferenceModel.setCrmIsIncludeAccounts(userPreferenceModel.isCrmIsIncludeAccounts());
                    newUserPreferenceModel.setCrmIsIncludeContacts(userPreferenceModel.isCrmIsIncludeContacts());
                    newUserPreferenceModel.setCrmIsIncludeLeads(userPreferenceModel.isCrmIsIncludeLeads());
                    newUserPreferenceModel.setCrmServerAddress(userPreferenceModel.getCrmServerAddress());
                    userPreferenceModelList.add(newUserPreferenceModel);
                }
            }

            // Runs after both the update and the append paths, so the list is written back whether
            // or not a match was found.
            saveUserPreference(userPreferenceModelList);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateUserPreference: " + e);
        }
    }

    /**
     * Final step of log-out: it serializes and stores the list, stops background work and opens
     * the login screen. Every earlier step catches its own exceptions, so this step and the move
     * to the login screen run only when the steps before it finished without an exception.
     */
    private void saveUserPreference(List<UserPreferenceModel> userPreferenceModelList) {
        try {
            AppLogger.d(TAG, "Saving user preference; user preference list size: " + userPreferenceModelList.size());
            // Gson writes the whole list, so the stored JSON holds every user's entry, not just
            // the current one.
            String userPreferenceModelListString = new Gson().toJson(userPreferenceModelList);
            dataRepository.setUserPreference(userPreferenceModelListString);

            // Notifications, workers and the connectivity service are stopped before navigation,
            // so none of them keeps running into the login screen.
            view.cancellAllNotifications();

            view.cancelAllWorkers();
            view.stopNetworkConnectivityService();

            // Opening the login screen comes last, after the preferences are stored.
            view.startLoginActivity();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveUserPreference:" + e);
        }
    }

    /**
     * Marks CRM as unassigned, clears its stored credentials, and deletes both its directories and
     * its contact lookups from the database, in that order.
     */
    @Override
    public void clearCrm() {
        dataRepository.setIsCrmAssigned(false);
        dataRepository.clearCrmCredentials();
        dataRepository.deleteAllCrmDirectoriesFromDb();
        dataRepository.deleteAllCrmContactLookupsFromDb();
    }

    @Override
    public boolean isToShowCrmLicenseExpiry() {
        return dataRepository.isToShowCrmLicenseExpiry();
    }

    @Override
    public void setIsToShowCrmLicenseExpiry(boolean isToShowCrmLicenseExpiry) {
        dataRepository.setIsToShowCrmLicenseExpiry(isToShowCrmLicenseExpiry);
    }

    @Override
    public boolean isLicenseProcedureFailed() {
        return dataRepository.isLicenseProcedureFailed();
    }


    public void setIsUnAuthorized(boolean unAuthorized) {
        dataRepository.setIsUnauthorized(unAuthorized);
    }

    /**
     * Delegates to the inherited isNotBWAUser check, exposing it under the contract's name.
     */
    @Override
    public boolean isNot_BWAUser() {
        return isNotBWAUser();
    }

    /**
     * Sends an XML body that marks the stored selected location number as active. Success opens
     * the main screen; an error, a no-data reply or an exception opens the service configuration
     * screen.
     */
    @Override
    public void activeBroadWorksAnyWhereRequest() {
        try {
            // Android's Xml.newSerializer writes into the StringWriter, whose text becomes the
            // request body below.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();

            // A serialization failure is only logged, and the request is still sent with whatever
            // text the writer holds, which may be partial or empty.
            try {
                // BroadWorksAnywhereLocation xml
                serializer.setOutput(stringWriter);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "BroadWorksAnywhereLocation");
                // The namespace is written as a plain xmlns attribute on the root element rather
                // than through a prefix mapping, so the child elements carry no prefix.
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "phoneNumber");
                // The serializer's text call escapes XML special characters in the stored number
                // before it is written between the tags.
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

            String serverAddress = dataRepository.getRedirectedServerAddress();
            // Unlike the other requests, this one takes the user id from the repository directly.
            // The location number also goes through getEncodedNumber before it is placed in the
            // path.
            String url = serverAddress + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s",
                            dataRepository.getXsiApplicationId(), dataRepository.getUserId(),
                            getEncodedNumber(dataRepository.getSelectedBroadWorksAnyWhereLocation()));

            AppLogger.d(TAG, "CLIENT --> SERVER Activate BWA number Request: " + url + " input: " +
                    stringWriter.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // The credentials also use the repository's user id, so the Authorization header
            // matches the user id in the path.
            String credentials = Credentials.basic(dataRepository.getUserId(), dataRepository.getPassword());
            headerMap.put("Authorization", credentials);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), stringWriter.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();

            dataRepository.activeBroadWorksAnyWhereRequest(requestPattern, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {
                    AppLogger.d(TAG, "Activate BWA number response code: " + requestInfo.getResponseCode());
                    // Any success callback opens the main screen; the response code is logged but
                    // not checked.
                    view.startMainActivity();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Activate BWA number onError response code: " + requestInfo.getResponseCode());
                    view.startServiceConfigurationActivity();
                }

                // A reply that carries no data counts as a failure here and leads to the service
                // configuration screen, the same as an error.
                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "Activate BWA number onDataNotAvailable response code: " + requestInfo.getResponseCode());
                    view.startServiceConfigurationActivity();
                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request also lead to the service
            // configuration screen, so the splash screen moves on even when the request never
            // left.
            AppLogger.d(TAG, "Exception activeBroadWorksAnyWhereRequest: " + e);
            view.startServiceConfigurationActivity();
        }
    }
}
