/*
 * A lazily created singleton owns one SharedPreferences handle and exposes typed accessors for the
 * key constants below; each setter opens an editor, stores one value and calls apply(), which
 * updates the in-memory map at once and writes to disk in the background. Each getter passes a
 * fixed default that is returned only while its key is absent, so removing a key restores that
 * default. Three bulk operations act on the same store: logOut removes every key outside
 * KEPT_ON_LOGOUT, clearPref removes all keys, and clearCrmCredentials removes only the CRM session
 * keys. getGroupOrEnterpriseName is the only getter that combines two stored values.
 */
package com.ralmerix.unity.mobile.android.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmerix.unity.mobile.android.app.UnityApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * App-wide settings and session state, kept in one private SharedPreferences file.
 * Structured values (call data, directory status, per-user settings...) are stored by callers as JSON strings.
 */
public class PreferenceManager implements PreferenceHelper {

    /**
     * Opened with MODE_PRIVATE, so only this app can read it; changing this name opens a different
     * file and leaves everything stored under the old name unread.
     */
    private static final String PREF_NAME = "unity_pref";

    /**
     * The string value of each constant, not its Java name, is the key written to disk, so
     * changing a value orphans whatever earlier runs saved and every reader falls back to its
     * default. A key must also keep one value type: getBoolean on a key that holds a String throws
     * ClassCastException.
     */
    private static final String PREF_KEY_UNAVAILABLE_CODES_LIST = "unavailableCodesList";
    private static final String PREF_KEY_REJECTION_REASON = "rejectionReason";
    /**
     * The keys from srp through callCenters hold opaque strings written by the store* methods and
     * read by the matching retrieve* methods; this class never parses them.
     */
    private static final String PREF_KEY_SRP = "srp";
    private static final String PREF_KEY_HIDE_NUMBER = "hideNumber";
    private static final String PREF_KEY_CFB = "cfb";
    private static final String PREF_KEY_CFNA = "cfna";
    private static final String PREF_KEY_CFA = "cfa";
    private static final String PREF_KEY_CALL_WAITING = "callWaiting";
    private static final String PREF_KEY_DND = "dnd";
    private static final String PREF_KEY_ANONYMOUS_CALL_REJECTION = "anonymousCallRejection";
    private static final String PREF_KEY_BROAD_WORKS_ANY_WHERE_LOCATIONS = "broadWorksAnyWhereLocations";
    private static final String PREF_KEY_CALL_RECORDING = "callRecording";
    private static final String PREF_KEY_VOICE_MAIL = "voiceMail";
    private static final String PREF_KEY_REMOTE_OFFICE = "remoteOffice";
    private static final String PREF_KEY_INTERNAL_CALL_LINE = "internalCallLine";
    private static final String PREF_KEY_EXTERNAL_CALL_LINE = "externalCallLine";
    private static final String PREF_KEY_CALL_CENTERS = "callCenters";
    private static final String PREF_KEY_INSTANT_MESSAGE_DOMAIN = "instantMessageDomain";
    private static final String PREF_KEY_FIRST_NAME = "firstName";
    private static final String PREF_KEY_LAST_NAME = "lastName";
    /**
     * These CRM keys down to crmLoggedIn, plus crmLoginTime and crmExpiryTime, are the eight that
     * clearCrmCredentials removes; a new CRM session key has to be added there as well or it will
     * outlive that reset.
     */
    private static final String PREF_KEY_CRM_SERVER_ADDRESS = "crmServerAddress";
    private static final String PREF_KEY_CRM_SECURITY_TOKEN = "crmSecurityToken";
    private static final String PREF_KEY_CRM_LOGIN_SESSION_ID = "crmLoginSessionId";
    private static final String PREF_KEY_CRM_LOGIN_ID = "crmLoginId";
    private static final String PREF_KEY_CRM_LOGIN_PASSWORD = "crmLoginPassword";
    private static final String PREF_KEY_CRM_LOGGED_IN = "crmLoggedIn";
    private static final String PREF_KEY_LICENSE_TYPE = "licenseType";
    private static final String PREF_KEY_API_FETCH_STATUS = "apiFetchStatus";
    /**
     * lastUserId and password, with rememberPassword below, belong to KEPT_ON_LOGOUT, so logOut
     * leaves them in place and only clearPref or a null setter call deletes them.
     */
    private static final String PREF_KEY_LAST_USER_ID = "lastUserId";
    private static final String PREF_KEY_PASSWORD = "password";
    private static final String PREF_KEY_REMEMBER_PASSWORD = "rememberPassword";
    private static final String PREF_KEY_COM_DIR_FINISHED = "comDirFinished";
    private static final String PREF_KEY_PERSONAL_DIR_FINISHED = "personalDirFinished";
    private static final String PREF_KEY_PHONE_DIR_FINISHED = "phoneDirFinished";
    private static final String PREF_KEY_GROUP_DIR_FINISHED = "groupDirFinished";
    private static final String PREF_KEY_KEEP_ALIVE_CYCLE = "keepAliveCycle";
    private static final String PREF_KEY_LICENSE_SUCCESS = "licenseSuccess";
    private static final String PREF_KEY_LICENSE_PROCEDURE_FAILED = "licenseProcedureFailed";
    private static final String PREF_KEY_REDIRECTED_SERVER_ADDRESS = "redirectedServerAddress";
    private static final String PREF_KEY_OUT_GOING_CALL_TYPE = "outGoingCallType";
    private static final String PREF_KEY_TEMP_OUT_GOING_CALL_TYPE = "tempOutGoingCallType";
    private static final String PREF_KEY_SAVE_CONFIGURATION = "saveConfiguration";
    private static final String PREF_KEY_DEFAULT_LIST_SELECTED_INDEX = "defaultListSelectedIndex";
    private static final String PREF_KEY_NOTIFICATION_ORDER_SELECTED_INDEX = "notificationOrderSelectedIndex";
    private static final String PREF_KEY_CALL_DATAS = "callDatas";
    private static final String PREF_KEY_GROUP_BY_CONTACT = "groupByContact";
    private static final String PREF_KEY_ENTER_PRISE = "enterPrise";
    private static final String PREF_KEY_DIRECTORY_LOADING_FINISHED = "directoryLoadingFinished";
    private static final String PREF_KEY_TRANSFER_CALL_ID = "transferCallId";
    private static final String PREF_KEY_SELECTED_SERVICE = "selectedService";
    private static final String PREF_KEY_BW_VERSION = "bwVersion";
    private static final String PREF_KEY_SHOW_CALL_STATUS = "showCallStatus";
    private static final String PREF_KEY_SHOW_IM_STATUS = "showIMStatus";
    private static final String PREF_KEY_SHOW_VOICE_MAIL_TAB = "showVoiceMailTab";
    private static final String PREF_KEY_VOICE_MAILFOR_FIRST_TIME = "voiceMailforFirstTime";
    private static final String PREF_KEY_CALL_COUNT_FIRST_TIME = "callCountFirstTime";
    private static final String PREF_KEY_CONTACT_TAB = "contactTab";
    private static final String PREF_KEY_UNAUTHORIZED = "unauthorized";
    private static final String PREF_KEY_APPIN_FOREGROUND = "appinForeground";
    private static final String PREF_KEY_CRM_LOGIN_TIME = "crmLoginTime";
    private static final String PREF_KEY_CALL_DETAILS_AVAILABLE = "callDetailsAvailable";
    private static final String PREF_KEY_CONFIGURATION_COMPLETE = "configurationComplete";
    private static final String PREF_KEY_CRM_EXPIRY_TIME = "crmExpiryTime";
    private static final String PREF_KEY_TO_SHOW_CRM_LICENSE_EXPIRY = "toShowCrmLicenseExpiry";
    private static final String PREF_KEY_CALL_CONTROL_ACTIVE = "callControlActive";
    private static final String PREF_KEY_CALL_RECORDING_STATE = "callRecordingState";
    private static final String PREF_KEY_SERVICE_PROVIDER_NAME = "serviceProviderName";
    private static final String PREF_KEY_SIGN_IN_AUTOMATICALLY = "signInAutomatically";
    private static final String PREF_KEY_CALL_RECORDING_OPTION = "callRecordingOption";
    private static final String PREF_KEY_USER_CAN_CHANGE_CALL_RECORDING_OPTION = "userCanChangeCallRecordingOption";
    private static final String PREF_KEY_CALL_CONTROL_MENU_VISIBILITY = "callControlMenuVisibility";
    private static final String PREF_KEY_FAVORITE_DIRECTORY_LIST = "favoriteDirectoryList";
    private static final String PREF_KEY_CONFERENCE_BRIDGE_DATA = "conferenceBridgeData";
    private static final String PREF_KEY_SELECTED_BROAD_WORKS_ANY_WHERE_LOCATION = "selectedBroadWorksAnyWhereLocation";
    private static final String PREF_KEY_POP_NOTIFICATION = "popNotification";
    private static final String PREF_KEY_ENTERPRISE_VIEW_AVAILABLE = "enterpriseViewAvailable";
    private static final String PREF_KEY_FULL_NAME = "fullName";
    /**
     * Part of KEPT_ON_LOGOUT, so the saved user preference string survives logOut.
     */
    private static final String PREF_KEY_USER_PREFERENCE = "userPreference";
    private static final String PREF_KEY_SHOW_SEARCH_IN_FAVORITE = "showSearchInFavorite";
    private static final String PREF_KEY_APP_VERSION = "appVersion";
    private static final String PREF_KEY_ADVANCE_CALL_SUBSCRIPTION_ID = "advanceCallSubscriptionId";
    private static final String PREF_KEY_HAS_END_POINT_ADDRESS = "hasEndPointAddress";
    private static final String PREF_KEY_IM_LOGINFOR_FIRST_TIME = "imLoginforFirstTime";
    private static final String PREF_KEY_LICENSE_SUCCESS_TIME = "licenseSuccessTime";
    private static final String PREF_KEY_SEND_IM_MESSAGE_ON_ENTER = "sendImMessageOnEnter";
    private static final String PREF_KEY_KEEP_ALIVE_REQUEST_TIME = "keepAliveRequestTime";
    private static final String PREF_KEY_STATUS_UPDATED_TIME = "statusUpdatedTime";
    private static final String PREF_KEY_BRANDING_SUCCESS_TIME = "brandingSuccessTime";
    private static final String PREF_KEY_STATUS_COLOR = "statusColor";
    private static final String PREF_KEY_FCM_TOKEN = "fcmToken";
    private static final String PREF_KEY_LOGGED_IN = "loggedIn";
    private static final String PREF_KEY_REFRESH_DIRECTORY_SETTINGS = "refreshDirectorySettings";
    private static final String PREF_KEY_USER_STATUS_TYPE = "userStatusType";
    private static final String PREF_KEY_IM_LOGIN_REQUEST_IN_PROGRESS = "imLoginRequestInProgress";
    private static final String PREF_KEY_INSTANT_MESSAGE_AVAILABLE = "instantMessageAvailable";
    private static final String PREF_KEY_FETCHING_DIRECTORY = "fetchingDirectory";
    private static final String PREF_KEY_COMMON_PHONE_LIST_AVAILABLE = "commonPhoneListAvailable";
    private static final String PREF_KEY_ALLOW_USER_TO_CHANGE_PASSWORD = "allowUserToChangePassword";
    private static final String PREF_KEY_USER_IM_STATUS = "userImStatus";
    /**
     * userId and serverAddress below are both in KEPT_ON_LOGOUT; the other server and session keys
     * around them are not.
     */
    private static final String PREF_KEY_USER_ID = "userId";
    private static final String PREF_KEY_VOICE_MAIL_ENABLED = "voiceMailEnabled";
    private static final String PREF_KEY_VOIP_SERVER_PORT = "voipServerPort";
    private static final String PREF_KEY_SERVER_ADDRESS = "serverAddress";
    private static final String PREF_KEY_XSI_SERVER_ADDRESS = "xsiServerAddress";
    private static final String PREF_KEY_XSI_SECURITY_PROTOCOL = "xsiSecurityProtocol";
    private static final String PREF_KEY_LOGO_PATH = "logoPath";
    private static final String PREF_KEY_LOGO_URL = "logoUrl";
    private static final String PREF_KEY_XSI_APPLICATION_ID = "xsiApplicationId";
    private static final String PREF_KEY_XSI_EVENTS_APPLICATION_ID = "xsiEventsApplicationId";
    private static final String PREF_KEY_IM_SERVER_PORT = "imServerPort";
    private static final String PREF_KEY_IM_SERVER_ADDRESS = "imServerAddress";
    private static final String PREF_KEY_USER_GUID = "userGuid";
    private static final String PREF_KEY_SSL_HANDSHAKE = "sslHandshake";
    private static final String PREF_KEY_NUMBER = "number";
    private static final String PREF_KEY_GROUP_NAME = "groupName";
    private static final String PREF_KEY_OVERRIDDEN = "overridden";
    private static final String PREF_KEY_REPLACE_PLUS_WITH = "replacePlusWith";
    private static final String PREF_KEY_CRM_ASSIGNED = "crmAssigned";
    private static final String PREF_KEY_INCLUDE_ACCOUNTS = "includeAccounts";
    private static final String PREF_KEY_INCLUDE_CONTACTS = "includeContacts";
    private static final String PREF_KEY_INCLUDE_LEADS = "includeLeads";
    private static final String PREF_KEY_ASSIGNED_SERVICE = "assignedService";

    // Login data and the saved per-user settings survive a logout
    private static final Set<String> KEPT_ON_LOGOUT = new HashSet<>(Arrays.asList(
            PREF_KEY_USER_ID, PREF_KEY_SERVER_ADDRESS, PREF_KEY_PASSWORD, PREF_KEY_REMEMBER_PASSWORD,
            PREF_KEY_LAST_USER_ID, PREF_KEY_LOGO_PATH, PREF_KEY_USER_PREFERENCE));

    /**
     * Created on the first getInstance call and kept for the life of the process; access goes only
     * through the synchronized getInstance, so two threads cannot each build one.
     */
    private static PreferenceManager instance;

    /**
     * All accessors share this one handle; because apply() updates its in-memory map before the
     * disk write, a get right after a set on any thread returns the new value.
     */
    private final SharedPreferences prefs;

    /**
     * Lazily builds the singleton with the context from UnityApplication.getContext(); class-level
     * synchronization makes the null check and the assignment one step, and later calls return the
     * same object without touching that context again.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager(UnityApplication.getContext());
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one; getSharedPreferences opens the named
     * file or creates it when absent.
     */
    private PreferenceManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Set<String> getAssignedService() {
        // The set that getStringSet returns must not be modified, so a copy is handed out; the
        // empty-set default means the result is never null, e.g. before any setAssignedService
        // call it is an empty HashSet.
        return new HashSet<>(prefs.getStringSet(PREF_KEY_ASSIGNED_SERVICE, new HashSet<String>()));
    }

    @Override
    public void setAssignedService(Set<String> assignedService) {
        // The argument is copied so later changes to the caller's set cannot reach the stored
        // value; a null argument is passed through, which the editor treats like remove, so the
        // getter then falls back to an empty set.
        prefs.edit().putStringSet(PREF_KEY_ASSIGNED_SERVICE, assignedService == null ? null : new HashSet<>(assignedService)).apply();
    }

    // IM server "group": the enterprise (service provider) for enterprise users, otherwise the group id
    @Override
    public String getGroupOrEnterpriseName() {
        // Never null: a String setter given null removes the key, and the getter then returns its
        // "" default, so the isEmpty call below cannot throw.
        String serviceProviderName = getServiceProviderName();
        // Worked cases: enterprise true with provider name "X" returns "X"; enterprise true with
        // an empty provider name, or enterprise false, falls through to the stored group name,
        // which is "" if never set.
        if (getEnterPrise() && !serviceProviderName.isEmpty()) {
            return serviceProviderName;
        }
        return getGroupName();
    }

    @Override
    public void clearCrmCredentials() {
        // Removes the eight CRM session keys in one editor so a single apply() covers them;
        // crmAssigned, the include* flags and toShowCrmLicenseExpiry are left alone. Afterwards
        // isCrmLoggedIn reads false, the CRM strings read "" and both CRM times read 0.
        prefs.edit()
                .remove(PREF_KEY_CRM_LOGGED_IN)
                .remove(PREF_KEY_CRM_LOGIN_SESSION_ID)
                .remove(PREF_KEY_CRM_SECURITY_TOKEN)
                .remove(PREF_KEY_CRM_LOGIN_ID)
                .remove(PREF_KEY_CRM_LOGIN_PASSWORD)
                .remove(PREF_KEY_CRM_SERVER_ADDRESS)
                .remove(PREF_KEY_CRM_LOGIN_TIME)
                .remove(PREF_KEY_CRM_EXPIRY_TIME)
                .apply();
    }

    @Override
    public void clearPref() {
        // Removes every key, including those logOut keeps; afterwards each getter returns its
        // default, e.g. getSaveConfiguration true, isRememberPassword false and getUserId "".
        prefs.edit().clear().apply();
    }

    @Override
    public void logOut() {
        // One editor collects all removals so they are applied together rather than as many
        // separate writes.
        SharedPreferences.Editor editor = prefs.edit();
        // Keys come from getAll(), so any key present in the file is considered, including ones
        // with no constant here; removals go to the editor, never to the returned map, which must
        // not be modified.
        for (String key : prefs.getAll().keySet()) {
            // Anything outside KEPT_ON_LOGOUT is removed: loggedIn and fcmToken vanish so
            // isLoggedIn reads false and getFcmToken "", flags such as showCallStatus return to
            // their default true, while userId, serverAddress, password and rememberPassword keep
            // their values.
            if (!KEPT_ON_LOGOUT.contains(key)) {
                editor.remove(key);
            }
        }
        // apply() updates the in-memory store before returning and writes to disk later, so reads
        // right after logOut already see the removals.
        editor.apply();
    }

    @Override
    public void storeUnavailableCodesList(String code) {
        // Like every String setter here, passing null removes the key rather than storing null, so
        // the matching getter then returns its "" default.
        prefs.edit().putString(PREF_KEY_UNAVAILABLE_CODES_LIST, code).apply();
    }

    @Override
    public String retrieveUnavailableCodesList() {
        return prefs.getString(PREF_KEY_UNAVAILABLE_CODES_LIST, "");
    }

    @Override
    public void setRejectionReason(String reason) {
        prefs.edit().putString(PREF_KEY_REJECTION_REASON, reason).apply();
    }

    @Override
    public String getRejectionReason() {
        // Returns "" when nothing is stored, so a caller cannot tell an explicitly stored "" from
        // an unset value; the same holds for every String getter in this class.
        return prefs.getString(PREF_KEY_REJECTION_REASON, "");
    }

    @Override
    public void storeSrp(String code) {
        // The fifteen store* methods through storeCallCenters each overwrite one key and have a
        // retrieve* partner below reading the same constant; none validates its argument, and a
        // repeated call simply replaces the earlier value.
        prefs.edit().putString(PREF_KEY_SRP, code).apply();
    }

    @Override
    public void storeHideNumber(String code) {
        prefs.edit().putString(PREF_KEY_HIDE_NUMBER, code).apply();
    }

    @Override
    public void storeCfb(String code) {
        prefs.edit().putString(PREF_KEY_CFB, code).apply();
    }

    @Override
    public void storeCfna(String code) {
        prefs.edit().putString(PREF_KEY_CFNA, code).apply();
    }

    @Override
    public void storeCfa(String code) {
        prefs.edit().putString(PREF_KEY_CFA, code).apply();
    }

    @Override
    public void storeCallWaiting(String code) {
        prefs.edit().putString(PREF_KEY_CALL_WAITING, code).apply();
    }

    @Override
    public void storeDnd(String code) {
        prefs.edit().putString(PREF_KEY_DND, code).apply();
    }

    @Override
    public void storeAnonymousCallRejection(String code) {
        prefs.edit().putString(PREF_KEY_ANONYMOUS_CALL_REJECTION, code).apply();
    }

    @Override
    public void storeBroadWorksAnyWhereLocations(String code) {
        prefs.edit().putString(PREF_KEY_BROAD_WORKS_ANY_WHERE_LOCATIONS, code).apply();
    }

    @Override
    public void storeCallRecording(String code) {
        prefs.edit().putString(PREF_KEY_CALL_RECORDING, code).apply();
    }

    @Override
    public void storeVoiceMail(String code) {
        prefs.edit().putString(PREF_KEY_VOICE_MAIL, code).apply();
    }

    @Override
    public void storeRemoteOffice(String code) {
        prefs.edit().putString(PREF_KEY_REMOTE_OFFICE, code).apply();
    }

    @Override
    public void storeInternalCallLine(String code) {
        prefs.edit().putString(PREF_KEY_INTERNAL_CALL_LINE, code).apply();
    }

    @Override
    public void storeExternalCallLine(String code) {
        prefs.edit().putString(PREF_KEY_EXTERNAL_CALL_LINE, code).apply();
    }

    @Override
    public void storeCallCenters(String code) {
        prefs.edit().putString(PREF_KEY_CALL_CENTERS, code).apply();
    }

    @Override
    public String retrieveSrp() {
        // The retrieve* methods through retrieveCallCenters return "" when nothing has been
        // stored, and again after logOut, since none of these keys is in KEPT_ON_LOGOUT.
        return prefs.getString(PREF_KEY_SRP, "");
    }

    @Override
    public String retrieveHideNumber() {
        return prefs.getString(PREF_KEY_HIDE_NUMBER, "");
    }

    @Override
    public String retrieveCfb() {
        return prefs.getString(PREF_KEY_CFB, "");
    }

    @Override
    public String retrieveCfna() {
        return prefs.getString(PREF_KEY_CFNA, "");
    }

    @Override
    public String retrieveCfa() {
        return prefs.getString(PREF_KEY_CFA, "");
    }

    @Override
    public String retrieveCallWaiting() {
        return prefs.getString(PREF_KEY_CALL_WAITING, "");
    }

    @Override
    public String retrieveDnd() {
        return prefs.getString(PREF_KEY_DND, "");
    }

    @Override
    public String retrieveAnonymousCallRejection() {
        return prefs.getString(PREF_KEY_ANONYMOUS_CALL_REJECTION, "");
    }

    @Override
    public String retrieveBroadWorksAnyWhereLocations() {
        return prefs.getString(PREF_KEY_BROAD_WORKS_ANY_WHERE_LOCATIONS, "");
    }

    @Override
    public String retrieveCallRecording() {
        return prefs.getString(PREF_KEY_CALL_RECORDING, "");
    }

    @Override
    public String retrieveVoiceMail() {
        return prefs.getString(PREF_KEY_VOICE_MAIL, "");
    }

    @Override
    public String retrieveRemoteOffice() {
        return prefs.getString(PREF_KEY_REMOTE_OFFICE, "");
    }

    @Override
    public String retrieveInternalCallLine() {
        return prefs.getString(PREF_KEY_INTERNAL_CALL_LINE, "");
    }

    @Override
    public String retrieveExternalCallLine() {
        return prefs.getString(PREF_KEY_EXTERNAL_CALL_LINE, "");
    }

    @Override
    public String retrieveCallCenters() {
        return prefs.getString(PREF_KEY_CALL_CENTERS, "");
    }

    @Override
    public String getInstantMessageDomain() {
        // Removed by logOut like every key not in KEPT_ON_LOGOUT, so it reads "" until set again.
        return prefs.getString(PREF_KEY_INSTANT_MESSAGE_DOMAIN, "");
    }

    @Override
    public void setInstantMessageDomain(String imDomain) {
        prefs.edit().putString(PREF_KEY_INSTANT_MESSAGE_DOMAIN, imDomain).apply();
    }

    @Override
    public String getFirstName() {
        return prefs.getString(PREF_KEY_FIRST_NAME, "");
    }

    @Override
    public void setFirstName(String firstName) {
        prefs.edit().putString(PREF_KEY_FIRST_NAME, firstName).apply();
    }

    @Override
    public String getLastName() {
        return prefs.getString(PREF_KEY_LAST_NAME, "");
    }

    @Override
    public void setLastName(String lastName) {
        prefs.edit().putString(PREF_KEY_LAST_NAME, lastName).apply();
    }

    @Override
    public String getCrmServerAddress() {
        // The CRM getters from here return "" or false once clearCrmCredentials, logOut or
        // clearPref has removed their keys.
        return prefs.getString(PREF_KEY_CRM_SERVER_ADDRESS, "");
    }

    @Override
    public void setCrmServerAddress(String crmServerAddress) {
        prefs.edit().putString(PREF_KEY_CRM_SERVER_ADDRESS, crmServerAddress).apply();
    }

    @Override
    public String getCrmSecurityToken() {
        return prefs.getString(PREF_KEY_CRM_SECURITY_TOKEN, "");
    }

    @Override
    public void setCrmSecurityToken(String crmSecurityToken) {
        prefs.edit().putString(PREF_KEY_CRM_SECURITY_TOKEN, crmSecurityToken).apply();
    }

    @Override
    public String getCrmLoginSessionId() {
        return prefs.getString(PREF_KEY_CRM_LOGIN_SESSION_ID, "");
    }

    @Override
    public void setCrmLoginSessionId(String crmLoginSessionId) {
        prefs.edit().putString(PREF_KEY_CRM_LOGIN_SESSION_ID, crmLoginSessionId).apply();
    }

    @Override
    public String getCrmLoginId() {
        return prefs.getString(PREF_KEY_CRM_LOGIN_ID, "");
    }

    @Override
    public void setCrmLoginId(String crmLoginId) {
        prefs.edit().putString(PREF_KEY_CRM_LOGIN_ID, crmLoginId).apply();
    }

    @Override
    public String getCrmLoginPassword() {
        return prefs.getString(PREF_KEY_CRM_LOGIN_PASSWORD, "");
    }

    @Override
    public void setCrmLoginPassword(String crmLoginPassword) {
        prefs.edit().putString(PREF_KEY_CRM_LOGIN_PASSWORD, crmLoginPassword).apply();
    }

    @Override
    public boolean isCrmLoggedIn() {
        // False until setIsCrmLoggedIn(true) is applied, and false again after
        // clearCrmCredentials, logOut or clearPref removes the key.
        return prefs.getBoolean(PREF_KEY_CRM_LOGGED_IN, false);
    }

    @Override
    public void setIsCrmLoggedIn(boolean imLogin) {
        prefs.edit().putBoolean(PREF_KEY_CRM_LOGGED_IN, imLogin).apply();
    }

    @Override
    public String getLicenseType() {
        return prefs.getString(PREF_KEY_LICENSE_TYPE, "");
    }

    @Override
    public void setLicenseType(String licenseType) {
        prefs.edit().putString(PREF_KEY_LICENSE_TYPE, licenseType).apply();
    }

    @Override
    public String getApiFetchStatus() {
        // The fetch status is stored as a string, not a boolean, so it must be read with
        // getString; an unset value reads as "".
        return prefs.getString(PREF_KEY_API_FETCH_STATUS, "");
    }

    @Override
    public void setApiFetchStatus(String isFetched) {
        prefs.edit().putString(PREF_KEY_API_FETCH_STATUS, isFetched).apply();
    }

    @Override
    public String getLastUserId() {
        // Kept across logOut, unlike the session keys around it.
        return prefs.getString(PREF_KEY_LAST_USER_ID, "");
    }

    @Override
    public void setLastUserId(String lastUserId) {
        prefs.edit().putString(PREF_KEY_LAST_USER_ID, lastUserId).apply();
    }

    @Override
    public String getPassword() {
        // Survives logOut because it is in KEPT_ON_LOGOUT; clearPref or setPassword(null) removes
        // it.
        return prefs.getString(PREF_KEY_PASSWORD, "");
    }

    @Override
    public void setPassword(String password) {
        prefs.edit().putString(PREF_KEY_PASSWORD, password).apply();
    }

    @Override
    public boolean isRememberPassword() {
        // Defaults to false, and as a KEPT_ON_LOGOUT key it keeps its value across logOut.
        return prefs.getBoolean(PREF_KEY_REMEMBER_PASSWORD, false);
    }

    @Override
    public void setIsRememberPassword(boolean rememberPassword) {
        prefs.edit().putBoolean(PREF_KEY_REMEMBER_PASSWORD, rememberPassword).apply();
    }

    @Override
    public boolean isComDirFinished() {
        // The comDir, personalDir, phoneDir and groupDir flags are independent booleans that all
        // default to false; nothing here combines them, and directoryLoadingFinished is a separate
        // key set on its own.
        return prefs.getBoolean(PREF_KEY_COM_DIR_FINISHED, false);
    }

    @Override
    public void setIsComDirFinished(boolean isComDirFinished) {
        prefs.edit().putBoolean(PREF_KEY_COM_DIR_FINISHED, isComDirFinished).apply();
    }

    @Override
    public boolean isPersonalDirFinished() {
        return prefs.getBoolean(PREF_KEY_PERSONAL_DIR_FINISHED, false);
    }

    @Override
    public void setIsPersonalDirFinished(boolean isPersonalDirFinished) {
        prefs.edit().putBoolean(PREF_KEY_PERSONAL_DIR_FINISHED, isPersonalDirFinished).apply();
    }

    @Override
    public boolean isPhoneDirFinished() {
        return prefs.getBoolean(PREF_KEY_PHONE_DIR_FINISHED, false);
    }

    @Override
    public void setIsPhoneDirFinished(boolean isPhoneDirFinished) {
        prefs.edit().putBoolean(PREF_KEY_PHONE_DIR_FINISHED, isPhoneDirFinished).apply();
    }

    @Override
    public boolean isGroupDirFinished() {
        return prefs.getBoolean(PREF_KEY_GROUP_DIR_FINISHED, false);
    }

    @Override
    public void setIsGroupDirFinished(boolean isGroupDirFinished) {
        prefs.edit().putBoolean(PREF_KEY_GROUP_DIR_FINISHED, isGroupDirFinished).apply();
    }

    @Override
    public int getKeepAliveCycle() {
        // Returns 0 until setKeepAliveCycle has run, and 0 again after logOut removes the key.
        return prefs.getInt(PREF_KEY_KEEP_ALIVE_CYCLE, 0);
    }

    @Override
    public void setKeepAliveCycle(int keepAliveCycle) {
        prefs.edit().putInt(PREF_KEY_KEEP_ALIVE_CYCLE, keepAliveCycle).apply();
    }

    @Override
    public boolean isLicenseSuccess() {
        // licenseSuccess and licenseProcedureFailed are separate keys: setting one never clears
        // the other, so both can read true at once.
        return prefs.getBoolean(PREF_KEY_LICENSE_SUCCESS, false);
    }

    @Override
    public void setLicenseSuccess(boolean isLicence) {
        prefs.edit().putBoolean(PREF_KEY_LICENSE_SUCCESS, isLicence).apply();
    }

    @Override
    public boolean isLicenseProcedureFailed() {
        return prefs.getBoolean(PREF_KEY_LICENSE_PROCEDURE_FAILED, false);
    }

    @Override
    public void setIsLicenseProcedureFailed(boolean isLicenseProcedureFailed) {
        prefs.edit().putBoolean(PREF_KEY_LICENSE_PROCEDURE_FAILED, isLicenseProcedureFailed).apply();
    }

    @Override
    public String getRedirectedServerAddress() {
        // Stored apart from serverAddress; logOut removes this redirected address but keeps
        // serverAddress, so afterwards this reads "" while getServerAddress still returns its
        // value.
        return prefs.getString(PREF_KEY_REDIRECTED_SERVER_ADDRESS, "");
    }

    @Override
    public void setRedirectedServerAddress(String serverAddress) {
        prefs.edit().putString(PREF_KEY_REDIRECTED_SERVER_ADDRESS, serverAddress).apply();
    }

    @Override
    public String getOutGoingCallType() {
        // outGoingCallType and tempOutGoingCallType are separate keys; setTempOutGoingCallType
        // never overwrites the value read here.
        return prefs.getString(PREF_KEY_OUT_GOING_CALL_TYPE, "");
    }

    @Override
    public void setOutGoingCallType(String type) {
        prefs.edit().putString(PREF_KEY_OUT_GOING_CALL_TYPE, type).apply();
    }

    @Override
    public String getTempOutGoingCallType() {
        return prefs.getString(PREF_KEY_TEMP_OUT_GOING_CALL_TYPE, "");
    }

    @Override
    public void setTempOutGoingCallType(String type) {
        prefs.edit().putString(PREF_KEY_TEMP_OUT_GOING_CALL_TYPE, type).apply();
    }

    @Override
    public boolean getSaveConfiguration() {
        // Defaults to true, unlike most flags here, so an absent key, including right after logOut
        // or clearPref, reads as true.
        return prefs.getBoolean(PREF_KEY_SAVE_CONFIGURATION, true);
    }

    @Override
    public void setSaveConfiguration(boolean saveConfiguration) {
        prefs.edit().putBoolean(PREF_KEY_SAVE_CONFIGURATION, saveConfiguration).apply();
    }

    @Override
    public int getDefaultListSelectedIndex() {
        // Index 0 is returned when unset, so 0 covers both the first entry and the no-choice
        // state; the same applies to getNotificationOrderSelectedIndex.
        return prefs.getInt(PREF_KEY_DEFAULT_LIST_SELECTED_INDEX, 0);
    }

    @Override
    public void setDefaultListSelectedIndex(int selectedIndex) {
        prefs.edit().putInt(PREF_KEY_DEFAULT_LIST_SELECTED_INDEX, selectedIndex).apply();
    }

    @Override
    public int getNotificationOrderSelectedIndex() {
        return prefs.getInt(PREF_KEY_NOTIFICATION_ORDER_SELECTED_INDEX, 0);
    }

    @Override
    public void setNotificationOrderSelectedIndex(int selectedIndex) {
        prefs.edit().putInt(PREF_KEY_NOTIFICATION_ORDER_SELECTED_INDEX, selectedIndex).apply();
    }

    @Override
    public String getCallDatas() {
        // A single string under one key; setCallDatas replaces the whole value, and logOut removes
        // it.
        return prefs.getString(PREF_KEY_CALL_DATAS, "");
    }

    @Override
    public void setCallDatas(String callDatas) {
        prefs.edit().putString(PREF_KEY_CALL_DATAS, callDatas).apply();
    }

    @Override
    public boolean getGroupByContact() {
        return prefs.getBoolean(PREF_KEY_GROUP_BY_CONTACT, false);
    }

    @Override
    public void setGroupByContact(boolean value) {
        prefs.edit().putBoolean(PREF_KEY_GROUP_BY_CONTACT, value).apply();
    }

    @Override
    public boolean getEnterPrise() {
        // Read by getGroupOrEnterpriseName; false, the default, makes that method return the group
        // name.
        return prefs.getBoolean(PREF_KEY_ENTER_PRISE, false);
    }

    @Override
    public void setEnterPrise(boolean value) {
        prefs.edit().putBoolean(PREF_KEY_ENTER_PRISE, value).apply();
    }

    @Override
    public boolean isDirectoryLoadingFinished() {
        return prefs.getBoolean(PREF_KEY_DIRECTORY_LOADING_FINISHED, false);
    }

    @Override
    public void setDirectoryLoadingFinished(boolean isDirectoryLoadingFinished) {
        prefs.edit().putBoolean(PREF_KEY_DIRECTORY_LOADING_FINISHED, isDirectoryLoadingFinished).apply();
    }

    @Override
    public String getTransferCallId() {
        return prefs.getString(PREF_KEY_TRANSFER_CALL_ID, "");
    }

    @Override
    public String getSelectedService() {
        return prefs.getString(PREF_KEY_SELECTED_SERVICE, "");
    }

    @Override
    public void setSelectedService(String selectedService) {
        prefs.edit().putString(PREF_KEY_SELECTED_SERVICE, selectedService).apply();
    }

    @Override
    public float getBWVersion() {
        // 0f when never stored; the value is written with putFloat, so any reader of this key must
        // use getFloat, not getString or getInt.
        return prefs.getFloat(PREF_KEY_BW_VERSION, 0f);
    }

    @Override
    public void setBWVersion(float BWVersion) {
        prefs.edit().putFloat(PREF_KEY_BW_VERSION, BWVersion).apply();
    }

    @Override
    public boolean getShowCallStatus() {
        // Defaults to true; like the other true-default flags here (showIMStatus,
        // showVoiceMailTab, voiceMailforFirstTime, callCountFirstTime, contactTab,
        // popNotification, imLoginforFirstTime, saveConfiguration), logOut resets it to true by
        // removing the key.
        return prefs.getBoolean(PREF_KEY_SHOW_CALL_STATUS, true);
    }

    @Override
    public void setShowCallStatus(boolean preference) {
        prefs.edit().putBoolean(PREF_KEY_SHOW_CALL_STATUS, preference).apply();
    }

    @Override
    public boolean getShowIMStatus() {
        return prefs.getBoolean(PREF_KEY_SHOW_IM_STATUS, true);
    }

    @Override
    public void setShowIMStatus(boolean showIMStatus) {
        prefs.edit().putBoolean(PREF_KEY_SHOW_IM_STATUS, showIMStatus).apply();
    }

    @Override
    public boolean getShowVoiceMailTab() {
        return prefs.getBoolean(PREF_KEY_SHOW_VOICE_MAIL_TAB, true);
    }

    @Override
    public void setShowVoiceMailTab(boolean showVoiceMailTab) {
        prefs.edit().putBoolean(PREF_KEY_SHOW_VOICE_MAIL_TAB, showVoiceMailTab).apply();
    }

    @Override
    public boolean isVoiceMailforFirstTime() {
        // First-time flags start true and stay true until a caller writes false; logOut removes
        // them, so they read true again afterwards.
        return prefs.getBoolean(PREF_KEY_VOICE_MAILFOR_FIRST_TIME, true);
    }

    @Override
    public void setIsVoiceMailforFirstTime(boolean isVoiceMailforFirstTime) {
        prefs.edit().putBoolean(PREF_KEY_VOICE_MAILFOR_FIRST_TIME, isVoiceMailforFirstTime).apply();
    }

    @Override
    public boolean isCallCountFirstTime() {
        return prefs.getBoolean(PREF_KEY_CALL_COUNT_FIRST_TIME, true);
    }

    @Override
    public void setCallCountFirstTime(boolean isCallCountFirstTime) {
        prefs.edit().putBoolean(PREF_KEY_CALL_COUNT_FIRST_TIME, isCallCountFirstTime).apply();
    }

    @Override
    public boolean isContactTab() {
        return prefs.getBoolean(PREF_KEY_CONTACT_TAB, true);
    }

    @Override
    public void setIsContactTab(boolean isContactTab) {
        prefs.edit().putBoolean(PREF_KEY_CONTACT_TAB, isContactTab).apply();
    }

    @Override
    public boolean isUnauthorized() {
        return prefs.getBoolean(PREF_KEY_UNAUTHORIZED, false);
    }

    @Override
    public void setIsUnauthorized(boolean isUnauthorized) {
        prefs.edit().putBoolean(PREF_KEY_UNAUTHORIZED, isUnauthorized).apply();
    }

    @Override
    public boolean isAppinForeground() {
        // Stored on disk, so the value outlives the process; after a restart it returns whatever
        // was last written, not the current state of the app.
        return prefs.getBoolean(PREF_KEY_APPIN_FOREGROUND, false);
    }

    @Override
    public void setIsAppinForeground(boolean isAppinForeground) {
        prefs.edit().putBoolean(PREF_KEY_APPIN_FOREGROUND, isAppinForeground).apply();
    }

    @Override
    public long getCrmLoginTime() {
        // 0 means no login time is stored; clearCrmCredentials, logOut and clearPref all reset it
        // to that default.
        return prefs.getLong(PREF_KEY_CRM_LOGIN_TIME, 0L);
    }

    @Override
    public void setCrmLoginTime(long crmLoginTime) {
        prefs.edit().putLong(PREF_KEY_CRM_LOGIN_TIME, crmLoginTime).apply();
    }

    @Override
    public boolean isCallDetailsAvailable() {
        return prefs.getBoolean(PREF_KEY_CALL_DETAILS_AVAILABLE, false);
    }

    @Override
    public void setIsCallDetailsAvailable(boolean isAvailable) {
        prefs.edit().putBoolean(PREF_KEY_CALL_DETAILS_AVAILABLE, isAvailable).apply();
    }

    @Override
    public boolean isConfigurationComplete() {
        return prefs.getBoolean(PREF_KEY_CONFIGURATION_COMPLETE, false);
    }

    @Override
    public void setIsConfigurationComplete(boolean isConfigurationComplete) {
        prefs.edit().putBoolean(PREF_KEY_CONFIGURATION_COMPLETE, isConfigurationComplete).apply();
    }

    @Override
    public long getCrmExpiryTime() {
        // Reads 0 when unset, alongside crmLoginTime, and is removed by the same three resets.
        return prefs.getLong(PREF_KEY_CRM_EXPIRY_TIME, 0L);
    }

    @Override
    public void setCrmExpiryTime(long crmExpiryTime) {
        prefs.edit().putLong(PREF_KEY_CRM_EXPIRY_TIME, crmExpiryTime).apply();
    }

    @Override
    public boolean isToShowCrmLicenseExpiry() {
        return prefs.getBoolean(PREF_KEY_TO_SHOW_CRM_LICENSE_EXPIRY, false);
    }

    @Override
    public void setIsToShowCrmLicenseExpiry(boolean isToShowCrmLicenseExpiry) {
        prefs.edit().putBoolean(PREF_KEY_TO_SHOW_CRM_LICENSE_EXPIRY, isToShowCrmLicenseExpiry).apply();
    }

    @Override
    public boolean isCallControlActive() {
        return prefs.getBoolean(PREF_KEY_CALL_CONTROL_ACTIVE, false);
    }

    @Override
    public void setCallControlActive(boolean isCallControlActive) {
        prefs.edit().putBoolean(PREF_KEY_CALL_CONTROL_ACTIVE, isCallControlActive).apply();
    }

    @Override
    public int getCallRecordingState() {
        // Plain int with 0 as the unset value; this class does not check the range of states.
        return prefs.getInt(PREF_KEY_CALL_RECORDING_STATE, 0);
    }

    @Override
    public void setCallRecordingState(int state) {
        prefs.edit().putInt(PREF_KEY_CALL_RECORDING_STATE, state).apply();
    }

    @Override
    public String getServiceProviderName() {
        // Read by getGroupOrEnterpriseName, where an empty value makes it fall back to the group
        // name even when enterPrise is true.
        return prefs.getString(PREF_KEY_SERVICE_PROVIDER_NAME, "");
    }

    @Override
    public void setServiceProviderName(String serviceProviderName) {
        prefs.edit().putString(PREF_KEY_SERVICE_PROVIDER_NAME, serviceProviderName).apply();
    }

    @Override
    public boolean getSignInAutomatically() {
        // Defaults to false and is removed by logOut, so it reads false afterwards.
        return prefs.getBoolean(PREF_KEY_SIGN_IN_AUTOMATICALLY, false);
    }

    @Override
    public void setSignInAutomatically(boolean value) {
        prefs.edit().putBoolean(PREF_KEY_SIGN_IN_AUTOMATICALLY, value).apply();
    }

    @Override
    public int getCallRecordingOption() {
        // The recording option is an int while whether the user may change it is a string, so the
        // two keys need different getters.
        return prefs.getInt(PREF_KEY_CALL_RECORDING_OPTION, 0);
    }

    @Override
    public void setCallRecordingOption(int value) {
        prefs.edit().putInt(PREF_KEY_CALL_RECORDING_OPTION, value).apply();
    }

    @Override
    public String getUserCanChangeCallRecordingOption() {
        return prefs.getString(PREF_KEY_USER_CAN_CHANGE_CALL_RECORDING_OPTION, "");
    }

    @Override
    public void setUserCanChangeCallRecordingOption(String value) {
        prefs.edit().putString(PREF_KEY_USER_CAN_CHANGE_CALL_RECORDING_OPTION, value).apply();
    }

    @Override
    public boolean isCallControlMenuVisibility() {
        return prefs.getBoolean(PREF_KEY_CALL_CONTROL_MENU_VISIBILITY, false);
    }

    @Override
    public void setCallControlMenuVisibility(boolean value) {
        prefs.edit().putBoolean(PREF_KEY_CALL_CONTROL_MENU_VISIBILITY, value).apply();
    }

    @Override
    public String getFavoriteDirectoryList() {
        // A single string replaced whole by the setter; not in KEPT_ON_LOGOUT, so logOut clears
        // it.
        return prefs.getString(PREF_KEY_FAVORITE_DIRECTORY_LIST, "");
    }

    @Override
    public void setFavoriteDirectoryList(String favoriteDirectoryList) {
        prefs.edit().putString(PREF_KEY_FAVORITE_DIRECTORY_LIST, favoriteDirectoryList).apply();
    }

    @Override
    public String getConferenceBridgeData() {
        return prefs.getString(PREF_KEY_CONFERENCE_BRIDGE_DATA, "");
    }

    @Override
    public void setConferenceBridgeData(String conferenceBridgeData) {
        prefs.edit().putString(PREF_KEY_CONFERENCE_BRIDGE_DATA, conferenceBridgeData).apply();
    }

    @Override
    public String getSelectedBroadWorksAnyWhereLocation() {
        return prefs.getString(PREF_KEY_SELECTED_BROAD_WORKS_ANY_WHERE_LOCATION, "");
    }

    @Override
    public void setSelectedBroadWorksAnyWhereLocation(String location) {
        prefs.edit().putString(PREF_KEY_SELECTED_BROAD_WORKS_ANY_WHERE_LOCATION, location).apply();
    }

    @Override
    public void setPopNotification(boolean value) {
        prefs.edit().putBoolean(PREF_KEY_POP_NOTIFICATION, value).apply();
    }

    @Override
    public boolean getPopNotification() {
        // Defaults to true, so a missing key reads as enabled.
        return prefs.getBoolean(PREF_KEY_POP_NOTIFICATION, true);
    }

    @Override
    public boolean isEnterpriseViewAvailable() {
        return prefs.getBoolean(PREF_KEY_ENTERPRISE_VIEW_AVAILABLE, false);
    }

    @Override
    public void setIsEnterpriseViewAvailable(boolean enterPriseViewAvailable) {
        prefs.edit().putBoolean(PREF_KEY_ENTERPRISE_VIEW_AVAILABLE, enterPriseViewAvailable).apply();
    }

    @Override
    public String getFullName() {
        return prefs.getString(PREF_KEY_FULL_NAME, "");
    }

    @Override
    public void setFullName(String fullName) {
        // Stored independently: setting fullName does not change firstName or lastName, nor the
        // reverse.
        prefs.edit().putString(PREF_KEY_FULL_NAME, fullName).apply();
    }

    @Override
    public String getUserPreference() {
        // In KEPT_ON_LOGOUT, so the saved string survives logOut; only clearPref or a null
        // argument removes it.
        return prefs.getString(PREF_KEY_USER_PREFERENCE, "");
    }

    @Override
    public void setUserPreference(String userPreference) {
        prefs.edit().putString(PREF_KEY_USER_PREFERENCE, userPreference).apply();
    }

    @Override
    public boolean getShowSearchInFavorite() {
        return prefs.getBoolean(PREF_KEY_SHOW_SEARCH_IN_FAVORITE, false);
    }

    @Override
    public void setShowSearchInFavorite(boolean showSearchInFavorite) {
        prefs.edit().putBoolean(PREF_KEY_SHOW_SEARCH_IN_FAVORITE, showSearchInFavorite).apply();
    }

    @Override
    public String getAppVersion() {
        return prefs.getString(PREF_KEY_APP_VERSION, "");
    }

    @Override
    public void setAppVersion(String appVersion) {
        prefs.edit().putString(PREF_KEY_APP_VERSION, appVersion).apply();
    }

    @Override
    public String getAdvanceCallSubscriptionId() {
        return prefs.getString(PREF_KEY_ADVANCE_CALL_SUBSCRIPTION_ID, "");
    }

    @Override
    public void setAdvanceCallSubscriptionId(String advanceCallSubscriptionId) {
        prefs.edit().putString(PREF_KEY_ADVANCE_CALL_SUBSCRIPTION_ID, advanceCallSubscriptionId).apply();
    }

    @Override
    public void setHasEndPointAddress(boolean hasEndPointAddress) {
        prefs.edit().putBoolean(PREF_KEY_HAS_END_POINT_ADDRESS, hasEndPointAddress).apply();
    }

    @Override
    public boolean getHasEndPointAddress() {
        return prefs.getBoolean(PREF_KEY_HAS_END_POINT_ADDRESS, false);
    }

    @Override
    public boolean isImLoginforFirstTime() {
        // Defaults to true like the other first-time flags, and reads true again after logOut.
        return prefs.getBoolean(PREF_KEY_IM_LOGINFOR_FIRST_TIME, true);
    }

    @Override
    public void setIsImLoginforFirstTime(boolean isImLoginforFirstTime) {
        prefs.edit().putBoolean(PREF_KEY_IM_LOGINFOR_FIRST_TIME, isImLoginforFirstTime).apply();
    }

    @Override
    public void updateLicenseSuccessTime(long currentTime) {
        // Stores the caller's timestamp as given; nothing here reads the clock, so the units are
        // whatever the caller passes, and 0 means never recorded. The same holds for the
        // keep-alive, status-updated and branding times below.
        prefs.edit().putLong(PREF_KEY_LICENSE_SUCCESS_TIME, currentTime).apply();
    }

    @Override
    public long getLicenseSuccessTime() {
        return prefs.getLong(PREF_KEY_LICENSE_SUCCESS_TIME, 0L);
    }

    @Override
    public boolean getSendImMessageOnEnter() {
        return prefs.getBoolean(PREF_KEY_SEND_IM_MESSAGE_ON_ENTER, false);
    }

    @Override
    public void setSendImMessageOnEnter(boolean sendImMessageOnEnter) {
        prefs.edit().putBoolean(PREF_KEY_SEND_IM_MESSAGE_ON_ENTER, sendImMessageOnEnter).apply();
    }

    @Override
    public long getKeepAliveRequestTime() {
        return prefs.getLong(PREF_KEY_KEEP_ALIVE_REQUEST_TIME, 0L);
    }

    @Override
    public void updateKeepAliveRequestTime(long currentTime) {
        prefs.edit().putLong(PREF_KEY_KEEP_ALIVE_REQUEST_TIME, currentTime).apply();
    }

    @Override
    public void setStatusUpdatedTime(long currentTime) {
        prefs.edit().putLong(PREF_KEY_STATUS_UPDATED_TIME, currentTime).apply();
    }

    @Override
    public long getStatusUpdatedTime() {
        return prefs.getLong(PREF_KEY_STATUS_UPDATED_TIME, 0L);
    }

    @Override
    public long getBrandingSuccessTime() {
        return prefs.getLong(PREF_KEY_BRANDING_SUCCESS_TIME, 0L);
    }

    @Override
    public void updateBrandingSuccessTime(long currentTime) {
        prefs.edit().putLong(PREF_KEY_BRANDING_SUCCESS_TIME, currentTime).apply();
    }

    @Override
    public int getStatusColor() {
        // Plain int, 0 when unset; nothing in this class interprets the value.
        return prefs.getInt(PREF_KEY_STATUS_COLOR, 0);
    }

    @Override
    public void setStatusColor(int statusColor) {
        prefs.edit().putInt(PREF_KEY_STATUS_COLOR, statusColor).apply();
    }

    @Override
    public String getFcmToken() {
        // Not kept across logOut, so it reads "" afterwards until set again.
        return prefs.getString(PREF_KEY_FCM_TOKEN, "");
    }

    @Override
    public void setFcmToken(String fcmToken) {
        prefs.edit().putString(PREF_KEY_FCM_TOKEN, fcmToken).apply();
    }

    @Override
    public boolean isLoggedIn() {
        // False by default and after logOut removes the key.
        return prefs.getBoolean(PREF_KEY_LOGGED_IN, false);
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(PREF_KEY_LOGGED_IN, loggedIn).apply();
    }

    @Override
    public boolean getRefreshDirectorySettings() {
        return prefs.getBoolean(PREF_KEY_REFRESH_DIRECTORY_SETTINGS, false);
    }

    @Override
    public void setRefreshDirectorySettings(boolean refreshDirectorySettings) {
        prefs.edit().putBoolean(PREF_KEY_REFRESH_DIRECTORY_SETTINGS, refreshDirectorySettings).apply();
    }

    @Override
    public String getUserStatusType() {
        return prefs.getString(PREF_KEY_USER_STATUS_TYPE, "");
    }

    @Override
    public void setUserStatusType(String userStatusType) {
        prefs.edit().putString(PREF_KEY_USER_STATUS_TYPE, userStatusType).apply();
    }

    @Override
    public boolean isImLoginRequestInProgress() {
        // Persisted like every flag here, so a true left by a process that died mid-request is
        // still read as true after a restart, until something writes false or logOut removes it.
        return prefs.getBoolean(PREF_KEY_IM_LOGIN_REQUEST_IN_PROGRESS, false);
    }

    @Override
    public void setImLoginRequestInProgress(boolean imLogin) {
        prefs.edit().putBoolean(PREF_KEY_IM_LOGIN_REQUEST_IN_PROGRESS, imLogin).apply();
    }

    @Override
    public boolean isInstantMessageAvailable() {
        return prefs.getBoolean(PREF_KEY_INSTANT_MESSAGE_AVAILABLE, false);
    }

    @Override
    public void setIsInstantMessageAvailable(boolean instantMessageAvailable) {
        prefs.edit().putBoolean(PREF_KEY_INSTANT_MESSAGE_AVAILABLE, instantMessageAvailable).apply();
    }

    @Override
    public boolean isFetchingDirectory() {
        // Persisted in the same way, so a true written before the process ended is still read back
        // after a restart until cleared.
        return prefs.getBoolean(PREF_KEY_FETCHING_DIRECTORY, false);
    }

    @Override
    public void setIsFetchingDirectory(boolean isFetchingDirectory) {
        prefs.edit().putBoolean(PREF_KEY_FETCHING_DIRECTORY, isFetchingDirectory).apply();
    }

    @Override
    public boolean isCommonPhoneListAvailable() {
        return prefs.getBoolean(PREF_KEY_COMMON_PHONE_LIST_AVAILABLE, false);
    }

    @Override
    public void setIsCommonPhoneListAvailable(boolean commonPhoneListAvailable) {
        prefs.edit().putBoolean(PREF_KEY_COMMON_PHONE_LIST_AVAILABLE, commonPhoneListAvailable).apply();
    }

    @Override
    public boolean isAllowUserToChangePassword() {
        return prefs.getBoolean(PREF_KEY_ALLOW_USER_TO_CHANGE_PASSWORD, false);
    }

    @Override
    public void setIsAllowUserToChangePassword(boolean isAllowUserToChangePassword) {
        prefs.edit().putBoolean(PREF_KEY_ALLOW_USER_TO_CHANGE_PASSWORD, isAllowUserToChangePassword).apply();
    }

    @Override
    public String getUserImStatus() {
        return prefs.getString(PREF_KEY_USER_IM_STATUS, "");
    }

    @Override
    public void setUserImStatus(String imStatus) {
        prefs.edit().putString(PREF_KEY_USER_IM_STATUS, imStatus).apply();
    }

    @Override
    public String getUserId() {
        // Kept across logOut, so it still returns the last stored id after logging out.
        return prefs.getString(PREF_KEY_USER_ID, "");
    }

    @Override
    public void setUserId(String userId) {
        prefs.edit().putString(PREF_KEY_USER_ID, userId).apply();
    }

    @Override
    public boolean isVoiceMailEnabled() {
        return prefs.getBoolean(PREF_KEY_VOICE_MAIL_ENABLED, false);
    }

    @Override
    public void setIsVoiceMailEnabled(boolean isEnabled) {
        prefs.edit().putBoolean(PREF_KEY_VOICE_MAIL_ENABLED, isEnabled).apply();
    }

    @Override
    public int getVoipServerPort() {
        // 0 when unset; nothing here checks that the stored port is in range.
        return prefs.getInt(PREF_KEY_VOIP_SERVER_PORT, 0);
    }

    @Override
    public void setVoipServerPort(int voipServerPort) {
        prefs.edit().putInt(PREF_KEY_VOIP_SERVER_PORT, voipServerPort).apply();
    }

    @Override
    public String getServerAddress() {
        // Kept across logOut, unlike the redirected, Xsi and IM addresses stored nearby.
        return prefs.getString(PREF_KEY_SERVER_ADDRESS, "");
    }

    @Override
    public void setServerAddress(String serverAddress) {
        prefs.edit().putString(PREF_KEY_SERVER_ADDRESS, serverAddress).apply();
    }

    @Override
    public String getXsiServerAddress() {
        return prefs.getString(PREF_KEY_XSI_SERVER_ADDRESS, "");
    }

    @Override
    public void setXsiServerAddress(String xsiServerAddress) {
        prefs.edit().putString(PREF_KEY_XSI_SERVER_ADDRESS, xsiServerAddress).apply();
    }

    @Override
    public String getXsiSecurityProtocol() {
        return prefs.getString(PREF_KEY_XSI_SECURITY_PROTOCOL, "");
    }

    @Override
    public void setXsiSecurityProtocol(String xsiSecurityProtocol) {
        prefs.edit().putString(PREF_KEY_XSI_SECURITY_PROTOCOL, xsiSecurityProtocol).apply();
    }

    @Override
    public String getLogoPath() {
        // logoPath survives logOut, but logoUrl below is stored separately and does not.
        return prefs.getString(PREF_KEY_LOGO_PATH, "");
    }

    @Override
    public void setLogoPath(String logoPath) {
        prefs.edit().putString(PREF_KEY_LOGO_PATH, logoPath).apply();
    }

    @Override
    public String getLogoUrl() {
        return prefs.getString(PREF_KEY_LOGO_URL, "");
    }

    @Override
    public void setLogoUrl(String logoUrl) {
        prefs.edit().putString(PREF_KEY_LOGO_URL, logoUrl).apply();
    }

    @Override
    public String getXsiApplicationId() {
        return prefs.getString(PREF_KEY_XSI_APPLICATION_ID, "");
    }

    @Override
    public void setXsiApplicationId(String xsiApplicationId) {
        prefs.edit().putString(PREF_KEY_XSI_APPLICATION_ID, xsiApplicationId).apply();
    }

    @Override
    public String getXsiEventsApplicationId() {
        return prefs.getString(PREF_KEY_XSI_EVENTS_APPLICATION_ID, "");
    }

    @Override
    public void setXsiEventsApplicationId(String xsiEventsApplicationId) {
        prefs.edit().putString(PREF_KEY_XSI_EVENTS_APPLICATION_ID, xsiEventsApplicationId).apply();
    }

    @Override
    public int getImServerPort() {
        // 0 when unset, like the VoIP port.
        return prefs.getInt(PREF_KEY_IM_SERVER_PORT, 0);
    }

    @Override
    public void setImServerPort(int imServerPort) {
        prefs.edit().putInt(PREF_KEY_IM_SERVER_PORT, imServerPort).apply();
    }

    @Override
    public String getImServerAddress() {
        return prefs.getString(PREF_KEY_IM_SERVER_ADDRESS, "");
    }

    @Override
    public void setImServerAddress(String imServerAddress) {
        prefs.edit().putString(PREF_KEY_IM_SERVER_ADDRESS, imServerAddress).apply();
    }

    @Override
    public long getUserGuid() {
        // A long with 0 as the unset value.
        return prefs.getLong(PREF_KEY_USER_GUID, 0L);
    }

    @Override
    public void setUserGuid(long userGuid) {
        prefs.edit().putLong(PREF_KEY_USER_GUID, userGuid).apply();
    }

    @Override
    public void setSslHandshake(boolean sslHandshake) {
        // Written with putBoolean, so any reader of this key must use getBoolean.
        prefs.edit().putBoolean(PREF_KEY_SSL_HANDSHAKE, sslHandshake).apply();
    }

    @Override
    public String getNumber() {
        return prefs.getString(PREF_KEY_NUMBER, "");
    }

    @Override
    public void setNumber(String number) {
        prefs.edit().putString(PREF_KEY_NUMBER, number).apply();
    }

    @Override
    public String getGroupName() {
        // Read by getGroupOrEnterpriseName as the fallback value, which is "" when never set.
        return prefs.getString(PREF_KEY_GROUP_NAME, "");
    }

    @Override
    public void setGroupName(String groupName) {
        prefs.edit().putString(PREF_KEY_GROUP_NAME, groupName).apply();
    }

    @Override
    public boolean isOverridden() {
        return prefs.getBoolean(PREF_KEY_OVERRIDDEN, false);
    }

    @Override
    public void setIsOverridden(boolean isOverridden) {
        prefs.edit().putBoolean(PREF_KEY_OVERRIDDEN, isOverridden).apply();
    }

    @Override
    public String getReplacePlusWith() {
        return prefs.getString(PREF_KEY_REPLACE_PLUS_WITH, "");
    }

    @Override
    public void setReplacePlusWith(String replacePlusWith) {
        prefs.edit().putString(PREF_KEY_REPLACE_PLUS_WITH, replacePlusWith).apply();
    }

    @Override
    public boolean isCrmAssigned() {
        // crmAssigned and the include* flags below are not among the keys clearCrmCredentials
        // removes; only logOut or clearPref resets them to false.
        return prefs.getBoolean(PREF_KEY_CRM_ASSIGNED, false);
    }

    @Override
    public void setIsCrmAssigned(boolean isCrmAssigned) {
        prefs.edit().putBoolean(PREF_KEY_CRM_ASSIGNED, isCrmAssigned).apply();
    }

    @Override
    public boolean isIncludeAccounts() {
        return prefs.getBoolean(PREF_KEY_INCLUDE_ACCOUNTS, false);
    }

    @Override
    public void setIsIncludeAccounts(boolean isIncludeAccounts) {
        prefs.edit().putBoolean(PREF_KEY_INCLUDE_ACCOUNTS, isIncludeAccounts).apply();
    }

    @Override
    public boolean isIncludeContacts() {
        return prefs.getBoolean(PREF_KEY_INCLUDE_CONTACTS, false);
    }

    @Override
    public void setIsIncludeContacts(boolean isIncludeContacts) {
        prefs.edit().putBoolean(PREF_KEY_INCLUDE_CONTACTS, isIncludeContacts).apply();
    }

    @Override
    public boolean isIncludeLeads() {
        return prefs.getBoolean(PREF_KEY_INCLUDE_LEADS, false);
    }

    @Override
    public void setIsIncludeLeads(boolean isIncludeLeads) {
        prefs.edit().putBoolean(PREF_KEY_INCLUDE_LEADS, isIncludeLeads).apply();
    }
}
