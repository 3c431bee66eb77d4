/*
 * Backs the settings screen. Most methods pass a single setting straight through to the
 * DataRepository, and every setter catches and logs its own exceptions, so the caller never sees a
 * failed write. Logging out is a chain of steps. logOutClicked, or either reply to
 * setBroadWorksAnyWhere, deletes the call-event subscription and sends the encrypted IM logout
 * request. When that logout succeeds, or the server answers 500 or 0, FCM is disabled and every
 * preference is read into locals before the store is cleared. The login fields are then written
 * back, and the rest is merged into a per-user JSON list. After the list is saved, the view clears
 * notifications and workers and opens the login screen.
 */
package com.ralmerix.unity.mobile.android.ui.settings;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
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
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class SettingsPresenter extends BasePresenterImpl implements SettingsContract.Presenter {

    /**
     * Tag passed to every AppLogger.d call in this presenter, so all of its log lines can be
     * filtered together.
     */
    private String TAG = "SettingsPresenter";

    /**
     * The view gets loading-indicator, alert and navigation calls, and is handed to two of the
     * three ResponseCallbacks built here.
     */
    private SettingsContract.View view;
    /**
     * Kept here as well as passed to the base presenter, because every settings and logout step
     * below calls the repository directly.
     */
    private DataRepository dataRepository;

    /**
     * Package-private, so only code in the settings package can build this presenter.
     */
    SettingsPresenter(DataRepository dataRepository, SettingsContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Releases nothing; the view and repository references stay held after destroy.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * Same shape as every setter here: the repository write is wrapped so that any exception is
     * logged at debug level and dropped, and the caller gets no signal that the value was not
     * stored.
     */
    @Override
    public void setServer(String serverAddressTxt) {

        try {
            dataRepository.setServerAddress(serverAddressTxt);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setServer: " + ex);

        }
    }

    @Override
    public void setSignInAutomatically(boolean isSignInAutomatically) {
        try {
            dataRepository.setSignInAutomatically(isSignInAutomatically);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setSignInAutomatically: " + ex);

        }
    }

    /**
     * Getters, unlike the setters, do not catch, so an exception from the repository reaches the
     * caller.
     */
    @Override
    public String getServerAddress() {
        return dataRepository.getServerAddress();
    }

    @Override
    public boolean getSignInAutomatically() {
        return dataRepository.getSignInAutomatically();
    }

    @Override
    public void setSaveConfiguration(boolean isSaveConfguration) {

        try {
            dataRepository.setSaveConfiguration(isSaveConfguration);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setSaveConfiguration: " + ex);

        }
    }

    @Override
    public void setRefreshDirectorySettings(boolean isRefreshDirectoryOnStartup) {

        try {
            dataRepository.setRefreshDirectorySettings(isRefreshDirectoryOnStartup);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setRefreshDirectorySettings: " + ex);

        }
    }

    @Override
    public boolean getSaveConfiguration() {

        return dataRepository.getSaveConfiguration();
    }

    @Override
    public boolean getRefreshDirectorySettings() {
        return dataRepository.getRefreshDirectorySettings();
    }

    @Override
    public boolean getShowSearchInFavorite() {
        return dataRepository.getShowSearchInFavorite();
    }

    @Override
    public void setShowSearchInFavorite(boolean showSearchInFavorite) {
        try {
            dataRepository.setShowSearchInFavorite(showSearchInFavorite);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in setShowSearchInFavorite: " + ex);
        }
    }

    @Override
    public boolean getSendImMessageOnEnter() {
        return dataRepository.getSendImMessageOnEnter();
    }

    @Override
    public void setSendImMessageOnEnter(boolean sendImMessageOnEnter) {
        try {
            dataRepository.setSendImMessageOnEnter(sendImMessageOnEnter);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in setSendImMessageOnEnter: " + ex);
        }
    }

    @Override
    public boolean getPopNotification() {
        return dataRepository.getPopNotification();
    }

    @Override
    public void setPopNotification(boolean popNotification) {

        try {
            dataRepository.setPopNotification(popNotification);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setPopNotification: " + ex);

        }
    }

    @Override
    public boolean getGroupByContact() {
        return dataRepository.getGroupByContact();
    }

    @Override
    public void setGroupByContact(boolean groupByContact) {

        try {
            dataRepository.setGroupByContact(groupByContact);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setGroupByContact: " + ex);

        }
    }

    @Override
    public void setReplacePlusWith(String replacewith) {

        try {
            dataRepository.setReplacePlusWith(replacewith);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setReplacePlusWith: " + ex);

        }
    }

    @Override
    public String getReplacePlusWith() {
        return dataRepository.getReplacePlusWith();
    }

    /**
     * Turns the stored contact-tab flag into a list index: true gives 0 and false gives 1.
     */
    @Override
    public int getDefaultListSelectedIndex() {
        if (dataRepository.isContactTab()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The reverse mapping accepts any int. Only 0 selects the contact tab, and every other value
     * clears the flag. For example, setDefaultListSelectedIndex(2) followed by
     * getDefaultListSelectedIndex() returns 1, not 2.
     */
    @Override
    public void setDefaultListSelectedIndex(int which) {

        try {
            if (which == 0) {
                dataRepository.setIsContactTab(true);
            } else {
                dataRepository.setIsContactTab(false);
            }
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setDefaultListSelectedIndex: " + ex);

        }

    }

    @Override
    public int getNotificationOrderSelectedIndex() {
        return dataRepository.getNotificationOrderSelectedIndex();
    }

    @Override
    public void setNotificationOrderSelectedIndex(int which) {

        try {
            dataRepository.setNotificationOrderSelectedIndex(which);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setNotificationOrderSelectedIndex: " + ex);

        }
    }

    @Override
    public void setShowIMStatus(boolean showIMStatus) {

        try {
            dataRepository.setShowIMStatus(showIMStatus);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in setShowIMStatus: " + ex);
        }

    }

    @Override
    public void setShowCallStatus(boolean showCallStatus) {
        try {
            dataRepository.setShowCallStatus(showCallStatus);
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setShowCallStatus: " + ex);

        }

    }

    @Override
    public boolean getShowCallStatus() {
        return dataRepository.getShowCallStatus();
    }

    @Override
    public boolean getShowIMStatus() {
        return dataRepository.getShowIMStatus();
    }

    /**
     * Reads the repository's outgoing call type. logOutClicked compares this value with "Use my
     * mobile" to choose its path.
     */
    @Override
    public String getOutGoingCallOption() {
        return dataRepository.getOutGoingCallType();
    }

    /**
     * Sends the IM logout request and starts local logout only on the outcomes checked in the
     * callbacks below. The loading indicator is shown first and hidden in both onSuccess and
     * onError.
     */
    @Override
    public void logOutRequest() {

        try {

            view.showLoadingIndicator();

            String url = UnityApplication.getImUrl();

            JSONObject logoutRequestInput = new JSONObject();

            // If any put fails here, the fields after it are skipped. The request is still sent
            // with whatever the JSON object holds at that point.
            try {

                logoutRequestInput.put("request", "IMLOGOUTREQUEST");
                logoutRequestInput.put("loginid", dataRepository.getUserId());
                logoutRequestInput.put("secretkey", dataRepository.getFcmToken());
                logoutRequestInput.put("group", dataRepository.getGroupOrEnterpriseName());
                // The timestamp comes from the base presenter's getTimeMillis, so every call
                // produces a fresh value.
                logoutRequestInput.put("timestamp", getTimeMillis());
                logoutRequestInput.put("producttype", "AndroidPhone");

            } catch (Exception ex) {
                AppLogger.d(TAG, "Exception in IM Logout Request: " + ex);
            }

            // Logs only the URL; the payload appears only in encrypted form in the header.
            AppLogger.d(TAG, "CLIENT --> SERVER IM Logout Request: " + url);

            Map<String, String> header = new HashMap<String, String>();
            // The header carries the whole JSON payload encrypted with DESCodec after "Bearer ",
            // while the body carries the same JSON in plain form. Both must be built after all
            // puts above so that they match.
            header.put("authorization", "Bearer " + new DESCodec().desEncrypt(logoutRequestInput.toString()));

            Map<String, String> params = new HashMap<String, String>();
            // The target URL goes to the repository in the params map under the key "url", not in
            // the builder itself; the other two requests in this class follow the same convention.
            params.put("url", url);

            // The body media type is JSON with an explicit UTF-8 charset.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), logoutRequestInput.toString());

            RequestPattern logoutRequestInputPattern = new RequestPattern.RequestBuilder().setHeaderMap(header)
                    .setParamsMap(params).setRequestBody(body).build();


            // The callback gets the view. The onSuccess and onError overrides below decide whether
            // local logout runs.
            dataRepository.imLogOutRequest(logoutRequestInputPattern, new ResponseCallback<SuccessModel>(view) {
                @Override
                public void onSuccess(RequestInfo responseInfo, SuccessModel imLogOutRequest) {

                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "IM logout response code: " + responseInfo.getResponseCode());

                    try {

                        // The null check guards the comparison with 200, which unboxes the
                        // response code. Local logout runs only when the response body reports
                        // 200. Any other body code only hides the indicator, and the user stays
                        // signed in.
                        if (imLogOutRequest.getResponsecode() != null && imLogOutRequest.getResponsecode() == 200) {

                            AppLogger.d(TAG, "IM logout response code: " + imLogOutRequest.getResponsecode());
                            logOutActities();

                        }

                    } catch (Exception ex) {
                        AppLogger.d(TAG, "Exception in IM logout onSuccess: " + ex);

                    }
                }

                @Override
                public void onError(RequestInfo responseInfo, APIError error) {
                    view.hideLoadingIndicator();

                    AppLogger.d(TAG, "IM logout onError: " + responseInfo.getResponseCode());
                    // An HTTP code of 500, or 0 as reported by RequestInfo, is treated as the
                    // server already having ended the IM session, so local logout still proceeds.
                    // Any other error code leaves the user signed in.
                    if (responseInfo.getResponseCode() == 500 || responseInfo.getResponseCode() == 0) {
                        AppLogger.d(TAG, "Im already logged out. Logging out user");
                        logOutActities();
                    }
                }
            });

        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in logOutRequest: " + ex);
        }

    }

    /**
     * Chooses how logout starts. It logs out directly when the selected service is "Direct
     * Mobility" or the outgoing call type is "Use my mobile"; otherwise it only asks the view to
     * show the call alert. If getSelectedService returns null, equals throws, the exception is
     * logged, and nothing else happens.
     */
    @Override
    public void logOutClicked() {

        try {
            // Remove advance call
            if (dataRepository.getSelectedService().equals("Direct Mobility") || dataRepository.getOutGoingCallType().equals("Use my mobile")) {

                // Both requests are fired one after the other without waiting, so their replies
                // can come back in either order.
                deleteAdvanceCallSubscriptionRequest(dataRepository.getAdvanceCallSubscriptionId());
                logOutRequest();
            } else {
                view.showCallAlert();
            }


        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in logOutClicked: " + ex);
        }

    }

    /**
     * Local part of logout. FCM is disabled before the preferences are saved and cleared, and the
     * login screen is opened at the end of that chain.
     */
    private void logOutActities() {

        AppLogger.d(TAG, "Log out procedure");

        // disable the FCM token
        FcmUtilities.disableFCM();

        // Save last used user,  other settings and log out of the app
        saveSettings();
    }

    /**
     * Snapshots every preference into locals before clearPref wipes the store, then splits them.
     * Login details go back into flat preferences, and everything else goes into a
     * UserPreferenceModel that is merged into the stored per-user list.
     */
    private void saveSettings() {

        // These locals start at false or null. They are all assigned inside the try before use, so
        // the starting values are never written out.
        boolean isCrmAssigned = false;
        boolean isCrmLoggedIn = false;
        String crmLoginSessionId = null;
        String crmSecurityToken = null;
        String crmLoginId = null;
        String crmLoginPassword = null;
        boolean includeContacts = false;
        boolean includeLeads = false;
        boolean includeAccounts = false;
        String crmServerAddress = null;

        String password = null;
        boolean isRememberPassword = false;
        boolean showSearchInFavorite = false;
        boolean groupByContact = false;

        String replacePlusWith = null;
        String apiFetchStatus = null;
        String tempOutGoingCallType = null;

        AppLogger.d(TAG, "In save settings");

        try {

            UserPreferenceModel userPreferenceModel = new UserPreferenceModel();

            // Both ids come from the same getUserId call, so the last-user id written below always
            // equals the current user.
            String currentUserId = getUserId();
            String selectedUserId = getUserId();
            String serverAddress = dataRepository.getServerAddress();
            password = dataRepository.getPassword();
            isRememberPassword = dataRepository.isRememberPassword();
            String logoPath = dataRepository.getLogoPath();
            boolean saveConfiguration = dataRepository.getSaveConfiguration();
            // The per-user list is read as raw JSON now, because after clearPref the stored text
            // is gone.
            String existingUserPreference = dataRepository.getUserPreference();
            boolean refreshDirectorySettings = dataRepository.getRefreshDirectorySettings();
            boolean popNotification = dataRepository.getPopNotification();
            boolean isContactTab = dataRepository.isContactTab();
            boolean showVoiceMailTab = dataRepository.getShowVoiceMailTab();
            boolean showIMStatus = dataRepository.getShowIMStatus();
            boolean showCallStatus = dataRepository.getShowCallStatus();
            boolean groupDirFinished = dataRepository.isGroupDirFinished();
            boolean personalDirFinished = dataRepository.isPersonalDirFinished();
            boolean phoneDirFinished = dataRepository.isPhoneDirFinished();
            boolean comDirFinished = dataRepository.isComDirFinished();
            boolean directoryLoadingFinished = dataRepository.isDirectoryLoadingFinished();
            apiFetchStatus = dataRepository.getApiFetchStatus();
            int notificationOrderSelectedIndex = dataRepository.getNotificationOrderSelectedIndex();
            int defaultListSelectedIndex = dataRepository.getDefaultListSelectedIndex();
            replacePlusWith = dataRepository.getReplacePlusWith();
            groupByContact = dataRepository.getGroupByContact();
            boolean sendImMessageOnEnter = dataRepository.getSendImMessageOnEnter();
            showSearchInFavorite = dataRepository.getShowSearchInFavorite();
            boolean signInAutomatically = dataRepository.getSignInAutomatically();
            tempOutGoingCallType = dataRepository.getTempOutGoingCallType();
            String outGoingCallType = dataRepository.getOutGoingCallType();
            String selectedBroadWorksAnyWhereLocation = dataRepository.getSelectedBroadWorksAnyWhereLocation();
            String selectedService = dataRepository.getSelectedService();

            isCrmAssigned = dataRepository.isCrmAssigned();
            isCrmLoggedIn = dataRepository.isCrmLoggedIn();
            crmLoginSessionId = dataRepository.getCrmLoginSessionId();
            crmSecurityToken = dataRepository.getCrmSecurityToken();
            crmLoginId = dataRepository.getCrmLoginId();
            crmLoginPassword = dataRepository.getCrmLoginPassword();
            includeContacts = dataRepository.isIncludeContacts();
            includeLeads = dataRepository.isIncludeLeads();
            includeAccounts = dataRepository.isIncludeAccounts();
            crmServerAddress = dataRepository.getCrmServerAddress();

            AppLogger.d(TAG, "isCrmAssigned: " + isCrmAssigned + " isCrmLoggedIn: " + isCrmLoggedIn);

            // Everything needed later must be read above this line, because the store is cleared
            // here.
            dataRepository.clearPref();

            // Only these six values survive directly in flat preferences after clearing. All other
            // settings live only inside the per-user list.
            dataRepository.setUserId(currentUserId);
            dataRepository.setServerAddress(serverAddress);
            dataRepository.setPassword(password);
            dataRepository.setIsRememberPassword(isRememberPassword);

            dataRepository.setLastUserId(selectedUserId);
            dataRepository.setLogoPath(logoPath);

            // The user id is the key that updateUserPreference matches on with contentEquals.
            userPreferenceModel.setUserId(currentUserId);
            userPreferenceModel.setSaveConfiguration(saveConfiguration);
            userPreferenceModel.setRefreshDirectorySettings(refreshDirectorySettings);
            userPreferenceModel.setPopNotification(popNotification);
            userPreferenceModel.setContactTab(isContactTab);
            userPreferenceModel.setShowVoiceMailTab(showVoiceMailTab);
            userPreferenceModel.setShowIMStatus(showIMStatus);
            userPreferenceModel.setShowCallStatus(showCallStatus);
            userPreferenceModel.setGroupDirFinished(groupDirFinished);
            userPreferenceModel.setPersonalDirFinished(personalDirFinished);
            userPreferenceModel.setPhoneDirFinished(phoneDirFinished);
            userPreferenceModel.setComDirFinished(comDirFinished);
            userPreferenceModel.setDirectoryLoadingFinished(directoryLoadingFinished);
            userPreferenceModel.setApiFetchStatus(apiFetchStatus);
            userPreferenceModel.setNotificationOrderSelectedIndex(notificationOrderSelectedIndex);
            userPreferenceModel.setDefaultListSelectedIndex(defaultListSelectedIndex);
            userPreferenceModel.setReplacePlusWith(replacePlusWith);
            userPreferenceModel.setGroupByContact(groupByContact);
            userPreferenceModel.setSendImMessageOnEnter(sendImMessageOnEnter);
            userPreferenceModel.setSignInAutomatically(signInAutomatically);
            userPreferenceModel.setTempOutGoingCallType(tempOutGoingCallType);
            userPreferenceModel.setOutGoingCallType(outGoingCallType);
            userPreferenceModel.setSelectedBroadWorksAnyWhereLocation(selectedBroadWorksAnyWhereLocation);
            userPreferenceModel.setSelectedService(selectedService);
            userPreferenceModel.setShowSearchInFavorite(showSearchInFavorite);
            // Configuration-complete is set from the save-configuration flag, so a user who did
            // not save configuration is stored as not complete.
            userPreferenceModel.setConfigurationComplete(saveConfiguration);

            userPreferenceModel.setCrmAssigned(isCrmAssigned);
            userPreferenceModel.setCrmLoggedIn(isCrmLoggedIn);
            userPreferenceModel.setCrmSessionId(crmLoginSessionId);
            userPreferenceModel.setCrmSecurityToken(crmSecurityToken);
            userPreferenceModel.setCrmLoginId(crmLoginId);
            userPreferenceModel.setCrmLoginPassword(crmLoginPassword);
            userPreferenceModel.setCrmIsIncludeAccounts(includeAccounts);
            userPreferenceModel.setCrmIsIncludeContacts(includeContacts);
            userPreferenceModel.setCrmIsIncludeLeads(includeLeads);
            userPreferenceModel.setCrmServerAddress(crmServerAddress);

            // Manage user preference
            manageUserPreference(existingUserPreference, userPreferenceModel, saveConfiguration);
        } catch (Exception ex) {
            // A failure anywhere above skips the merge and save, and so also skips the navigation
            // to the login screen.
            AppLogger.d(TAG, "Exception in clearPref: " + ex);
        }
    }

    /**
     * Parses the stored JSON list, starts a new list when there is none, and hands it to
     * updateUserPreference. Null or empty text, and text that Gson cannot parse, both lead to an
     * empty list. Any entries in unparseable text are therefore not carried over.
     */
    private void manageUserPreference(String existingUserPref, UserPreferenceModel newUserPreferenceModel, boolean saveConfiguration) {

        AppLogger.d(TAG, "In manage user preference");

        try {

            // A TypeToken subclass keeps the generic List<UserPreferenceModel> type at runtime,
            // which Gson needs to build model objects instead of maps.
            Type userPreferenceType = new TypeToken<List<UserPreferenceModel>>() {
            }.getType();

            List<UserPreferenceModel> existingUserPreferenceList = null;
            if (existingUserPref != null && !existingUserPref.isEmpty()) {

                try {
                    existingUserPreferenceList = new Gson().fromJson(existingUserPref, userPreferenceType);
                } catch (Exception ex) {

                    AppLogger.d(TAG, "Exception while parsing existing user preference: " + ex);

                }
            }

            // make a new User Preference List if none exist
            if (existingUserPreferenceList == null) {
                existingUserPreferenceList = new ArrayList<>();
            }

            // Update the user Preference
            updateUserPreference(existingUserPreferenceList, newUserPreferenceModel);

        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in manageUserPreference: " + ex);

        }
    }

    /**
     * Removes the first entry whose user id matches and saves the list. The break right after
     * remove is needed because continuing a for-each over a list changed mid-loop throws
     * ConcurrentModificationException. Saving also runs the view shutdown and login navigation in
     * saveUserPreference.
     */
    private void removeUserPreference(String userId, List<UserPreferenceModel> existingUserPreferenceList) {

        try {

            for (UserPreferenceModel userPreferenceModel : existingUserPreferenceList) {

                if (userPreferenceModel.getUserId().contentEquals(userId)) {
                    existingUserPreferenceList.remove(userPreferenceModel);
                    AppLogger.d(TAG, "Removing existing user preference: " + userId);
                    break;
                }

            }

            saveUserPreference(existingUserPreferenceList);


        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in removeUserPreference: " + ex);
        }

    }

    // Add new user preference/Update existing user preference
    private void updateUserPreference(List<UserPreferenceModel> existingUserPreferenceList, UserPreferenceModel newUserPreferenceModel) {

        // Merges the new model into the list by user id. If a match is found, that entry is
        // updated in place, and the branch depends on whether the user saved configuration. If no
        // match is found, a full or trimmed entry is appended. A null user id on either side makes
        // contentEquals throw, which is logged, and nothing is saved.
        try {

            boolean isUserExists = false;

            for (UserPreferenceModel userPreferenceModel : existingUserPreferenceList) {

                if (userPreferenceModel.getUserId().contentEquals(newUserPreferenceModel.getUserId())) {
                    isUserExists = true;

                    // Logs the whole new model through its toString, including whatever fields
                    // that method prints.
                    AppLogger.d(TAG, "Updating existing user preference: " + newUserPreferenceModel.getUserId() + " Values: " + newUserPreferenceModel.toString());

                    // With save-configuration on, every display setting, the call and service
                    // choices, the directory flags and the CRM data are copied over the stored
                    // entry.
                    if (newUserPreferenceModel.isSaveConfiguration()) {

                        userPreferenceModel.setSaveConfiguration(newUserPreferenceModel.isSaveConfiguration());
                        userPreferenceModel.setRefreshDirectorySettings(newUserPreferenceModel.isRefreshDirectorySettings());
                        userPreferenceModel.setPopNotification(newUserPreferenceModel.isPopNotification());
                        userPreferenceModel.setContactTab(newUserPreferenceModel.isContactTab());
                        userPreferenceModel.setShowVoiceMailTab(newUserPreferenceModel.isShowVoiceMailTab());
                        userPreferenceModel.setShowIMStatus(newUserPreferenceModel.isShowIMStatus());
                        userPreferenceModel.setShowCallStatus(newUserPreferenceModel.isShowCallStatus());
                        userPreferenceModel.setGroupDirFinished(newUserPreferenceModel.isGroupDirFinished());
                        userPreferenceModel.setPersonalDirFinished(newUserPreferenceModel.isPersonalDirFinished());
                        userPreferenceModel.setPhoneDirFinished(newUserPreferenceModel.isPhoneDirFinished());
                        userPreferenceModel.setComDirFinished(newUserPreferenceModel.isComDirFinished());
                        userPreferenceModel.setDirectoryLoadingFinished(newUserPreferenceModel.isDirectoryLoadingFinished());
                        userPreferenceModel.setNotificationOrderSelectedIndex(newUserPreferenceModel.getNotificationOrderSelectedIndex());
                        userPreferenceModel.setDefaultListSelectedIndex(newUserPreferenceModel.getDefaultListSelectedIndex());
                        userPreferenceModel.setReplacePlusWith(newUserPreferenceModel.isReplacePlusWith());
                        userPreferenceModel.setGroupByContact(newUserPreferenceModel.isGroupByContact());
                        userPreferenceModel.setSendImMessageOnEnter(newUserPreferenceModel.isSendImMessageOnEnter());
                        userPreferenceModel.setSignInAutomatically(newUserPreferenceModel.isSignInAutomatically());
                        userPreferenceModel.setTempOutGoingCallType(newUserPreferenceModel.getTempOutGoingCallType());
                        userPreferenceModel.setOutGoingCallType(newUserPreferenceModel.getOutGoingCallType());
                        userPreferenceModel.setSelectedBroadWorksAnyWhereLocation(newUserPreferenceModel.getSelectedBroadWorksAnyWhereLocation());
                        userPreferenceModel.setSelectedService(newUserPreferenceModel.getSelectedService());
                        userPreferenceModel.setShowSearchInFavorite(newUserPreferenceModel.isShowSearchInFavorite());
                        userPreferenceModel.setConfigurationComplete(newUserPreferenceModel.isConfigurationComplete());
                        userPreferenceModel.setCrmAssigned(newUserPreferenceModel.isCrmAssigned());
                        userPreferenceModel.setCrmLoggedIn(newUserPreferenceModel.isCrmLoggedIn());
                        userPreferenceModel.setCrmSessionId(newUserPreferenceModel.getCrmSessionId());
                        userPreferenceModel.setCrmSecurityToken(newUserPreferenceModel.getCrmSecurityToken());
                        userPreferenceModel.setCrmLoginId(newUserPreferenceModel.getCrmLoginId());
                        userPreferenceModel.setCrmLoginPassword(newUserPreferenceModel.getCrmLoginPassword());
                        userPreferenceModel.setCrmIsIncludeAccounts(newUserPreferenceModel.isCrmIsIncludeAccounts());
                        userPreferenceModel.setCrmIsIncludeContacts(newUserPreferenceModel.isCrmIsIncludeContacts());
                        userPreferenceModel.setCrmIsIncludeLeads(newUserPreferenceModel.isCrmIsIncludeLeads());
                        userPreferenceModel.setCrmServerAddress(newUserPreferenceModel.getCrmServerAddress());

                    } else {
                        // With save-configuration off, the display settings are reset to false, 0
                        // or null. The directory-finished flags, call type, service, location and
                        // all CRM fields are still copied. For example, an entry that had pop
                        // notification true is stored with false, but its CRM login id is updated
                        // to the current one.
                        userPreferenceModel.setSaveConfiguration(false);
                        userPreferenceModel.setRefreshDirectorySettings(false);
                        userPreferenceModel.setPopNotification(false);
                        userPreferenceModel.setContactTab(false);
                        userPreferenceModel.setShowVoiceMailTab(false);
                        userPreferenceModel.setShowIMStatus(false);
                        userPreferenceModel.setShowCallStatus(false);
                        userPreferenceModel.setNotificationOrderSelectedIndex(0);
                        userPreferenceModel.setDefaultListSelectedIndex(0);
                        userPreferenceModel.setReplacePlusWith(null);
                        userPreferenceModel.setGroupByContact(false);
                        userPreferenceModel.setSendImMessageOnEnter(false);
                        userPreferenceModel.setSignInAutomatically(false);
                        userPreferenceModel.setShowSearchInFavorite(false);
                        userPreferenceModel.setConfigurationComplete(false);
                        userPreferenceModel.setTempOutGoingCallType(newUserPreferenceModel.getTempOutGoingCallType());
                        userPreferenceModel.setOutGoingCallType(newUserPreferenceModel.getOutGoingCallType());
                        userPreferenceModel.setSelectedBroadWorksAnyWhereLocation(newUserPreferenceModel.getSelectedBroadWorksAnyWhereLocation());
                        userPreferenceModel.setSelectedService(newUserPreferenceModel.getSelectedService());

                        userPreferenceModel.setGroupDirFinished(newUserPreferenceModel.isGroupDirFinished());
                        userPreferenceModel.setPersonalDirFinished(newUserPreferenceModel.isPersonalDirFinished());
                        userPreferenceModel.setPhoneDirFinished(newUserPreferenceModel.isPhoneDirFinished());
                        userPreferenceModel.setComDirFinished(newUserPreferenceModel.isComDirFinished());
                        userPreferenceModel.setDirectoryLoadingFinished(newUserPreferenceModel.isDirectoryLoadingFinished());
                        userPreferenceModel.setApiFetchStatus(newUserPreferenceModel.getApiFetchStatus());

                        userPreferenceModel.setCrmAssigned(newUserPreferenceModel.isCrmAssigned());
                        userPreferenceModel.setCrmLoggedIn(newUserPreferenceModel.isCrmLoggedIn());
                        userPreferenceModel.setCrmSessionId(newUserPreferenceModel.getCrmSessionId());
                        userPreferenceModel.setCrmSecurityToken(newUserPreferenceModel.getCrmSecurityToken());
                        userPreferenceModel.setCrmLoginId(newUserPreferenceModel.getCrmLoginId());
                        userPreferenceModel.setCrmLoginPassword(newUserPreferenceModel.getCrmLoginPassword());
                        userPreferenceModel.setCrmIsIncludeAccounts(newUserPreferenceModel.isCrmIsIncludeAccounts());
                        userPreferenceModel.setCrmIsIncludeContacts(newUserPreferenceModel.isCrmIsIncludeContacts());
                        userPreferenceModel.setCrmIsIncludeLeads(newUserPreferenceModel.isCrmIsIncludeLeads());
                        userPreferenceModel.setCrmServerAddress(newUserPreferenceModel.getCrmServerAddress());

                    }

                    // Stops at the first match, so any later entry with the same id is left
                    // unchanged.
                    break;

                }
            }

            // Handles a user not yet in the list. With save-configuration on, the new model is
            // appended as is.
            if (!isUserExists) {
                if (newUserPreferenceModel.isSaveConfiguration()) {
                    existingUserPreferenceList.add(newUserPreferenceModel);
                } else {
                    // Without save-configuration, a fresh model gets only the id, directory
                    // progress, fetch status, CRM data and call settings. Its display settings
                    // keep whatever defaults UserPreferenceModel gives.
                    UserPreferenceModel userPreferenceModel = new UserPreferenceModel();

                    userPreferenceModel.setUserId(newUserPreferenceModel.getUserId());
                    userPreferenceModel.setGroupDirFinished(newUserPreferenceModel.isGroupDirFinished());
                    userPreferenceModel.setPersonalDirFinished(newUserPreferenceModel.isPersonalDirFinished());
                    userPreferenceModel.setPhoneDirFinished(newUserPreferenceModel.isPhoneDirFinished());
                    userPreferenceModel.setComDirFinished(newUserPreferenceModel.isComDirFinished());
                    userPreferenceModel.setDirectoryLoadingFinished(newUserPreferenceModel.isDirectoryLoadingFinished());
                    userPreferenceModel.setApiFetchStatus(newUserPreferenceModel.getApiFetchStatus());

                    userPreferenceModel.setCrmAssigned(newUserPreferenceModel.isCrmAssigned());
                    userPreferenceModel.setCrmLoggedIn(newUserPreferenceModel.isCrmLoggedIn());
                    userPreferenceModel.setCrmSessionId(newUserPreferenceModel.getCrmSessionId());
                    userPreferenceModel.setCrmSecurityToken(newUserPreferenceModel.getCrmSecurityToken());
                    userPreferenceModel.setCrmLoginId(newUserPreferenceModel.getCrmLoginId());
                    userPreferenceModel.setCrmLoginPassword(newUserPreferenceModel.getCrmLoginPassword());
                    userPreferenceModel.setCrmIsIncludeAccounts(newUserPreferenceModel.isCrmIsIncludeAccounts());
                    userPreferenceModel.setCrmIsIncludeContacts(newUserPreferenceModel.isCrmIsIncludeContacts());
                    userPreferenceModel.setCrmIsIncludeLeads(newUserPreferenceModel.isCrmIsIncludeLeads());
                    userPreferenceModel.setCrmServerAddress(newUserPreferenceModel.getCrmServerAddress());

                    userPreferenceModel.setTempOutGoingCallType(newUserPreferenceModel.getTempOutGoingCallType());
                    userPreferenceModel.setOutGoingCallType(newUserPreferenceModel.getOutGoingCallType());
                    userPreferenceModel.setSelectedBroadWorksAnyWhereLocation(newUserPreferenceModel.getSelectedBroadWorksAnyWhereLocation());
                    userPreferenceModel.setSelectedService(newUserPreferenceModel.getSelectedService());

                    existingUserPreferenceList.add(userPreferenceModel);
                }

            }

            // Reached after both the update and the append paths. By this point the list holds at
            // least the matched or appended entry.
            saveUserPreference(existingUserPreferenceList);

        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in updateUserPreference: " + ex);

        }
    }

    // Store the user preference list and return to the login screen
    private void saveUserPreference(List<UserPreferenceModel> userPreferenceModelList) {
        // Writes the list to preferences as Gson JSON, then has the view cancel notifications and
        // workers, stop the connectivity service and open the login screen. Because the write
        // comes first, an exception there skips all four view calls.
        try {

            // Logs the CRM flags of the first entry only, which need not be the current user's
            // entry.
            AppLogger.d(TAG, "Saving user preference; user preference list size: " + userPreferenceModelList.size()
                    + " isCrmLoggedIn: " + userPreferenceModelList.get(0).isCrmLoggedIn()
                    + " isCrmAssigned: " + userPreferenceModelList.get(0).isCrmAssigned());

            dataRepository.setUserPreference(new Gson().toJson(userPreferenceModelList));
            view.cancellAllNotifications();
            view.cancelAllWorkers();
            view.stopNetworkConnectivityService();
            view.startLoginActivity();
        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in saveUserPreference:" + ex);
        }
    }

    /**
     * Sends the user's selected anywhere-location number with an active flag, using basic auth.
     * Whether the request succeeds or fails, the callback goes on to delete the event subscription
     * and send the IM logout. isActivate is final so the anonymous callback can read it.
     */
    @Override
    public void setBroadWorksAnyWhere(final boolean isActivate) {
        try {
            // The same stored number is used twice: raw in the XML body, and encoded in the URL
            // path.
            String selectedNumber = dataRepository.getSelectedBroadWorksAnyWhereLocation();

            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            // A serializer failure is only logged. The writer may then hold partial XML, and that
            // text is still sent as the body.
            try {

                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);

                serializer.startTag("", "BroadWorksAnywhereLocation");
                // The namespace is written as an ordinary attribute named xmlns on the root
                // element, not through a prefix mapping.
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "phoneNumber");
                serializer.text(selectedNumber);
                serializer.endTag("", "phoneNumber");

                serializer.startTag("", "active");
                // String.valueOf on a boolean writes the text "true" or "false".
                serializer.text(String.valueOf(isActivate));
                serializer.endTag("", "active");

                serializer.endTag("", "BroadWorksAnywhereLocation");
                serializer.endDocument();
            } catch (Exception ex) {
                AppLogger.d(TAG, "Exception in Activate BWA Request input:" + ex);

            }

            // Encoded through the base presenter's getEncodedNumber before being placed in the
            // path, while the body keeps the raw number.
            String encodedLocation = getEncodedNumber(selectedNumber);

            // The format placeholders are filled in order with the application id, the user id and
            // the encoded number. The result is appended to the redirected server address after a
            // "/".
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s"
                    , dataRepository.getXsiApplicationId(), getUserId(), encodedLocation);

            if (isActivate) {
                AppLogger.d(TAG, "CLIENT --> SERVER Activate BWA Request: " + url + " input: " + writer.toString());
            } else {
                AppLogger.d(TAG, "CLIENT --> SERVER Deactivate BWA Request: " + url + " input: " + writer.toString());
            }

            Map<String, String> params = new HashMap<>();
            params.put("url", url);

            Map<String, String> header = new HashMap<>();
            // Credentials.basic encodes "user:password" in Base64 after "Basic ", using the stored
            // user id and password.
            header.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            // The XML text from the writer is sent as the request body.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern deactivateBroadWorksAnyWhereRequestInputPattern = new RequestPattern.RequestBuilder().setParamsMap(params).setHeaderMap(header)
                    .setRequestBody(requestBody).build();

            // The same repository call is used for both activating and deactivating. isActivate
            // changes only the XML active value and the log text.
            dataRepository.deactivateBroadWorksAnywhere(deactivateBroadWorksAnyWhereRequestInputPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo responseInfo, Object deactivateBroadWorksAnyWhere) {
                    view.hideLoadingIndicator();

                    if (isActivate) {
                        AppLogger.d(TAG, "Activate BWA responseCode: " + responseInfo.getResponseCode());
                    } else {
                        AppLogger.d(TAG, "Deactivate BWA responseCode: " + responseInfo.getResponseCode());
                    }

                    // Logout continues on success no matter which HTTP code came back.
                    deleteAdvanceCallSubscriptionRequest(dataRepository.getAdvanceCallSubscriptionId());
                    logOutRequest();
                }

                @Override
                public void onError(RequestInfo responseInfo, APIError error) {
                    view.hideLoadingIndicator();

                    if (isActivate) {
                        AppLogger.d(TAG, "Activate BWA onError: " + responseInfo.getResponseCode());
                    } else {
                        AppLogger.d(TAG, "Deactivate BWA onError: " + responseInfo.getResponseCode());
                    }

                    // Errors lead to the same logout steps as success, so a failed location update
                    // never blocks logout.
                    deleteAdvanceCallSubscriptionRequest(dataRepository.getAdvanceCallSubscriptionId());
                    logOutRequest();

                }
            });

        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in setBroadWorksAnyWhere: " + ex);
        }
    }

    /**
     * Returns the user status type straight from the repository.
     */
    @Override
    public String getStatustype() {
        return dataRepository.getUserStatusType();
    }

    /**
     * Same value as the selected service that logOutClicked compares against "Direct Mobility".
     */
    public String getService() {

        return dataRepository.getSelectedService();
    }

    /**
     * Deletes the stored call-event subscription by id, with basic auth and no body. Only an HTTP
     * 200 reply clears the stored id to an empty string; any other reply leaves it in place. A
     * null id is formatted by String.format as the text "null" in the URL.
     */
    private void deleteAdvanceCallSubscriptionRequest(final String subscriptionID) {

        try {

            // The events application id and the subscription id fill the two placeholders, and the
            // result is joined to the redirected server address with "/".
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-events/v2.0/subscription/%s", dataRepository.getXsiEventsApplicationId(), subscriptionID);

            AppLogger.d(TAG, "CLIENT --> SERVER Delete advance call subscription Request: " + url);

            Map<String, String> params = new HashMap<>();
            params.put("url", url);

            Map<String, String> header = new HashMap<>();
            header.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern advanceCallSubscriptionRequestPattern = new RequestPattern.RequestBuilder().setParamsMap(params).setHeaderMap(header)
                    .build();


            // Unlike the other two requests in this class, this callback is built without the
            // view, and neither of its overrides touches the view.
            dataRepository.deleteAdvanceCallSubscriptionRequest(advanceCallSubscriptionRequestPattern, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo responseInfo, Object advanceCallSubscriptionRequestResponse) {

                    AppLogger.d(TAG, "Delete advance call subscription response code: " + responseInfo.getResponseCode());

                    // Only an exact 200 clears the stored id. For example, a 204 reply is logged
                    // but the old id stays stored.
                    if (responseInfo.getResponseCode() == 200) {
                        dataRepository.setAdvanceCallSubscriptionId("");
                    }

                }

                @Override
                public void onError(RequestInfo responseInfo, APIError error) {

                    // Errors are only logged. The stored subscription id is kept, and the logout
                    // sent alongside this request is not affected.
                    AppLogger.d(TAG, "Delete advance call subscription onError: " + responseInfo.getResponseCode());
                }
            });


        } catch (Exception ex) {

            AppLogger.d(TAG, "Exception in deleteAdvanceCallSubscriptionRequest: " + ex);
        }
    }

}
