/*
 * Serves as the one entry point for app data. It implements DataManager and forwards each call,
 * with its arguments unchanged, to one of three helpers. preferencesHelper holds stored settings,
 * session values and serialized service snapshots. dbHelper holds the local tables of directories,
 * contacts, call logs, voice mail, IM messages and CRM records. apiHelper runs server requests
 * whose results come back through a ResponseCallback. No method here adds logic, and return values
 * are handed back as received. One instance is shared through the static ourInstance, so the
 * helpers given to the first getInstance call after start, or after destroyInstance, serve every
 * caller until the next destroyInstance.
 */
package com.ralmerix.unity.mobile.android.data;

import com.ralmerix.unity.mobile.android.data.local.DbHelper;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.anonymouscallrejection.AnonymousCallRejectionModel;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.AssignedServicesModel;
import com.ralmerix.unity.mobile.android.data.model.assigntriallicense.AssignTrialLicenseModel;
import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.BroadWorksCallDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.broadworksversion.BroadWorksVersionModel;
import com.ralmerix.unity.mobile.android.data.model.bwadetails.BwaDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.callback.CallBackModel;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.callconference.CallConferenceModel;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsModel;
import com.ralmerix.unity.mobile.android.data.model.callthrough.CallThroughModel;
import com.ralmerix.unity.mobile.android.data.model.callwaiting.CallWaitingModel;
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.model.cfb.CfbModel;
import com.ralmerix.unity.mobile.android.data.model.cfna.CfnaModel;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.model.commpilotexpress.CommpilotExpressModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist.ConferenceBridgeListModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.meetmeconference.MeetMeConferenceModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.moderatorpin.ModeratorPinModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmcalllog.CRMCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.CRMLoginModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.PhoneContacts;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VmMessage;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.model.externalcalllineiddelivery.ExternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisecommondirectory.EnterpriseCommonDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisedirectory.EnterpriseDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupcommondirectory.GroupCommonDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory.GroupDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.personaldirectory.PersonalDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.model.getunavailablecodes.GetUnavailableCodesModel;
import com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel.GetUserLicenseResponseModel;
import com.ralmerix.unity.mobile.android.data.model.getvoipserverdetailsresponse.GetVoipServerDetailsResponseModel;
import com.ralmerix.unity.mobile.android.data.model.hidephonenumber.HidePhoneNumberModel;
import com.ralmerix.unity.mobile.android.data.model.internalcalllineiddelivery.InternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.missedcalllog.MissedCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;
import com.ralmerix.unity.mobile.android.data.model.profile.ProfileModel;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.ReducedBrandingModel;
import com.ralmerix.unity.mobile.android.data.model.remoteoffice.RemoteOfficeModel;
import com.ralmerix.unity.mobile.android.data.model.sendLog.SendLogModel;
import com.ralmerix.unity.mobile.android.data.model.setstatus.SetStatusModel;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.VoiceMailListModel;
import com.ralmerix.unity.mobile.android.data.model.voicemessagedetails.VoiceMailDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.xsichannelsubscription.XsiChannelSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.xsiheartbeat.XsiHeartBeatModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceHelper;
import com.ralmerix.unity.mobile.android.data.remote.ApiHelper;

import java.util.List;
import java.util.Set;

/**
 * To find where a value lives, go by the field a method body uses, not by its name. Every method
 * taking a RequestPattern goes to apiHelper. Settings, flags, tokens and the store and retrieve
 * pairs go to preferencesHelper. Row inserts, counts, lookups, updates and deletes go to dbHelper.
 * No method touches two helpers, so work that spans a server request, a table and a stored flag is
 * sequenced by the caller.
 */
public class DataRepository  implements DataManager {

    /**
     * The three helper fields are assigned only in the private constructor and never replaced in
     * this class, so every call on one instance reaches the same helper objects. No null check is
     * made. A null helper given to the first getInstance call fails with a NullPointerException
     * only when a method routed to that helper is first called.
     */
    private PreferenceHelper preferencesHelper;
    /**
     * Receives every method that takes a RequestPattern. The callback is passed on as the same
     * object, so success and failure are reported by apiHelper and never by this class.
     */
    private ApiHelper apiHelper;
    /**
     * Backs all local row operations. Lists, counts and looked-up values come back exactly as
     * dbHelper returns them, with no copying, sorting or null substitution here.
     */
    private DbHelper dbHelper;

    /**
     * Holds null before the first getInstance call and again after destroyInstance. getInstance is
     * static synchronized, so its check and creation run under the class lock.
     */
    private static DataRepository ourInstance;

    /**
     * Returns the held instance and ignores its three arguments whenever one already exists. For
     * example, getInstance(a1, d1, p1) builds an instance bound to a1, d1 and p1. A later
     * getInstance(a2, d2, p2) returns that same object, still bound to a1, d1 and p1, until
     * destroyInstance clears the reference. Because the method is synchronized on the class, two
     * threads racing on the first call still produce one construction.
     */
    public static synchronized DataRepository getInstance(ApiHelper apiHelper,DbHelper dbHelper,PreferenceHelper preferencesHelper) {

        // A new object is built only when no instance is held, which means the first call ever or
        // the first call after destroyInstance.
        if(ourInstance == null) {
            ourInstance = new DataRepository(apiHelper, dbHelper, preferencesHelper);
        }
        return ourInstance;
    }

    /**
     * Private, so outside code can only get an instance through getInstance. The parameter order
     * differs from the field order, but each value goes to the field of its own type, so the order
     * of assignments has no effect.
     */
    private DataRepository(ApiHelper apiHelper,DbHelper dbHelper,PreferenceHelper preferencesHelper) {
        this.preferencesHelper = preferencesHelper;
        this.dbHelper = dbHelper;
        this.apiHelper = apiHelper;
    }

    /**
     * Only drops the static reference. The helpers are not closed or cleared, and any object
     * already returned by getInstance keeps working with its original helpers. Values kept by
     * preferencesHelper and rows kept by dbHelper are not touched, so they remain for the next
     * instance that is given the same helpers.
     */
    public static void destroyInstance(){
        ourInstance =null;
    }

    /**
     * Login state is read from preferences alone; no server or database check happens here.
     */
    @Override
    public boolean isLoggedIn() {
        return preferencesHelper.isLoggedIn();
    }

    @Override
    public void setLoggedIn(boolean value) {
        preferencesHelper.setLoggedIn(value);
    }

    /**
     * Handled entirely by preferencesHelper. This method clears no database table, sends no server
     * request and does not call destroyInstance. Removing local directories, messages or call logs
     * on sign-out therefore needs separate calls such as deleteAllDirectories and
     * deleteAllImMessages.
     */
    @Override
    public void logOut() {
        preferencesHelper.logOut();
    }

    /**
     * Each identity setter from here through setNumber writes its own preference as given. None of
     * them updates the full name, which has its own setter, setFullName, and nothing in this class
     * combines first and last name.
     */
    @Override
    public void setLastName(String name) {
        preferencesHelper.setLastName(name);
    }

    @Override
    public void setFirstName(String name) {
        preferencesHelper.setFirstName(name);
    }

    @Override
    public void setGroupName(String name) {
        preferencesHelper.setGroupName(name);
    }

    /**
     * The boolean parameter is named name but carries the enterprise flag. It reaches
     * preferencesHelper unchanged, and getEnterPrise reads from the same helper.
     */
    @Override
    public void setEnterPrise(boolean name) {
        preferencesHelper.setEnterPrise(name);
    }

    @Override
    public void setServiceProviderName(String name) {
        preferencesHelper.setServiceProviderName(name);
    }

    @Override
    public void setNumber(String name) {
        preferencesHelper.setNumber(name);
    }

    /**
     * The getters from here through getNumber apply no default, trimming or null handling in this
     * class. Any fallback for an unset value comes from preferencesHelper.
     */
    @Override
    public String getLastName() {
        return preferencesHelper.getLastName();
    }

    @Override
    public String getFirstName() {
        return preferencesHelper.getFirstName();
    }

    @Override
    public String getGroupName() {
        return preferencesHelper.getGroupName();
    }

    @Override
    public boolean getEnterPrise() {
        return preferencesHelper.getEnterPrise();
    }

    @Override
    public String getServiceProviderName() {
        return preferencesHelper.getServiceProviderName();
    }

    @Override
    public String getNumber() {
        return preferencesHelper.getNumber();
    }

    /**
     * setUserId and getUserId are stored apart from setLastUserId and getLastUserId further down.
     * Writing one pair leaves the other untouched in this class.
     */
    @Override
    public void setUserId(String userId) {
        preferencesHelper.setUserId(userId);
    }

    @Override
    public String getUserId() {
        return preferencesHelper.getUserId();
    }

    /**
     * Forwards to preferencesHelper alone, so how much it removes is decided there. It leaves
     * dbHelper rows and the shared ourInstance as they are.
     */
    @Override
    public void clearPref() {
        preferencesHelper.clearPref();
    }

    /**
     * The parameter is named isRememberUser, and the value is read back through isRememberPassword
     * from the same helper.
     */
    @Override
    public void setIsRememberPassword(boolean isRememberUser) {
        preferencesHelper.setIsRememberPassword(isRememberUser);
    }


    /**
     * The address setters (setXsiServerAddress, setRedirectedServerAddress and setServerAddress)
     * store strings as given. No parsing, scheme check or trailing-slash handling happens in this
     * class, so each format is the caller's concern.
     */
    @Override
    public void setXsiServerAddress(String xsiServerAddress) {
        preferencesHelper.setXsiServerAddress(xsiServerAddress);
    }

    @Override
    public String getXsiServerAddress() {
        return preferencesHelper.getXsiServerAddress();
    }

    /**
     * The application id set here is kept apart from the one set by setXsiEventsApplicationId
     * further down; each pair reads and writes its own preference.
     */
    @Override
    public void setXsiApplicationId(String xsiApplicationId) {
        preferencesHelper.setXsiApplicationId(xsiApplicationId);
    }

    @Override
    public String getXsiApplicationId() {
        return preferencesHelper.getXsiApplicationId();
    }

    @Override
    public String getRedirectedServerAddress() {
        return preferencesHelper.getRedirectedServerAddress();
    }

    @Override
    public void setRedirectedServerAddress(String redirectedServerAddress) {
        preferencesHelper.setRedirectedServerAddress(redirectedServerAddress);
    }

    /**
     * The boolean goes to preferencesHelper unchanged. This class exposes no getter for it.
     */
    @Override
    public void setSslHandshake(boolean sslHandshake) {
        preferencesHelper.setSslHandshake(sslHandshake);
    }

    /**
     * This value is written by setLastUserId near the end of the class. Both go to
     * preferencesHelper and are independent of getUserId.
     */
    @Override
    public String getLastUserId() {
        return preferencesHelper.getLastUserId();
    }

    /**
     * The full name is stored on its own. Calling setFirstName or setLastName does not change what
     * getFullName returns in this class.
     */
    @Override
    public void setFullName(String fullName) {
        preferencesHelper.setFullName(fullName);
    }

    @Override
    public String getFullName() {
        return preferencesHelper.getFullName();
    }

    @Override
    public void setServerAddress(String serverAddressTxt) {
        preferencesHelper.setServerAddress(serverAddressTxt);
    }

    /**
     * The string passes to preferencesHelper unchanged. This class does not consult
     * isRememberPassword before storing or returning it, so keeping or dropping the value depends
     * on callers or on preferencesHelper.
     */
    @Override
    public void setPassword(String passwordTxt){
        preferencesHelper.setPassword(passwordTxt);
    }

    @Override
    public String getServerAddress() {
        return preferencesHelper.getServerAddress();
    }

    @Override
    public String getPassword() {
        return preferencesHelper.getPassword();
    }

    @Override
    public boolean isRememberPassword() {
        return preferencesHelper.isRememberPassword();
    }

    /**
     * The capability setters from here through setUserGuid store one value each, independently.
     * Their getters appear in the same order from getLicenseType on, all read from
     * preferencesHelper.
     */
    @Override
    public void setLicenseType(String licenseType) {
        preferencesHelper.setLicenseType(licenseType);
    }

    @Override
    public void setIsCommonPhoneListAvailable(boolean value) {
        preferencesHelper.setIsCommonPhoneListAvailable(value);
    }

    @Override
    public void setIsCallDetailsAvailable(boolean value) {
        preferencesHelper.setIsCallDetailsAvailable(value);
    }

    @Override
    public void setIsEnterpriseViewAvailable(boolean value) {
        preferencesHelper.setIsEnterpriseViewAvailable(value);
    }

    @Override
    public void setIsInstantMessageAvailable(boolean value) {
        preferencesHelper.setIsInstantMessageAvailable(value);
    }

    @Override
    public void setIsAllowUserToChangePassword(boolean value) {
        preferencesHelper.setIsAllowUserToChangePassword(value);
    }

    @Override
    public void setInstantMessageDomain(String instantMessageDomain) {
        preferencesHelper.setInstantMessageDomain(instantMessageDomain);
    }

    /**
     * This is a String, kept apart from the int written by setCallRecordingOption further down.
     * The two are never reconciled here.
     */
    @Override
    public void setUserCanChangeCallRecordingOption(String userCanChangeCallRecordingOption) {
        preferencesHelper.setUserCanChangeCallRecordingOption(userCanChangeCallRecordingOption);
    }

    /**
     * No range check is made here. A port of 0, a negative number or one above 65535 reaches
     * preferencesHelper as given. setImServerPort and setKeepAliveCycle behave the same way.
     */
    @Override
    public void setVoipServerPort(int value) {
        preferencesHelper.setVoipServerPort(value);
    }

    @Override
    public void setImServerAddress(String messagingServerHost) {
        preferencesHelper.setImServerAddress(messagingServerHost);
    }

    @Override
    public void setImServerPort(int messagingServerPort) {
        preferencesHelper.setImServerPort(messagingServerPort);
    }

    @Override
    public void setKeepAliveCycle(int keepAliveCycle) {
        preferencesHelper.setKeepAliveCycle(keepAliveCycle);
    }

    @Override
    public void setLogoPath(String logoPath) {
        preferencesHelper.setLogoPath(logoPath);
    }

    @Override
    public void setLogoUrl(String logoUrl) {
        preferencesHelper.setLogoUrl(logoUrl);
    }

    /**
     * The long passes through unchanged, so any value including 0 or a negative number is stored
     * and later returned by getUserGuid from the same helper.
     */
    @Override
    public void setUserGuid(long value) {
        preferencesHelper.setUserGuid(value);
    }


    /**
     * Kept as a float. The value passes through with no rounding or parsing here, and getBWVersion
     * returns whatever preferencesHelper holds.
     */
    @Override
    public void setBWVersion(float bwVersion) {
        preferencesHelper.setBWVersion(bwVersion);
    }

    @Override
    public String getLicenseType() {
        return preferencesHelper.getLicenseType();
    }

    @Override
    public boolean isCommonPhoneListAvailable() {
        return preferencesHelper.isCommonPhoneListAvailable();
    }

    @Override
    public boolean isCallDetailsAvailable() {
        return preferencesHelper.isCallDetailsAvailable();
    }

    @Override
    public boolean isEnterpriseViewAvailable() {
        return preferencesHelper.isEnterpriseViewAvailable();
    }

    @Override
    public boolean isInstantMessageAvailable() {
        return preferencesHelper.isInstantMessageAvailable();
    }

    @Override
    public boolean isAllowUserToChangePassword() {
        return preferencesHelper.isAllowUserToChangePassword();
    }

    @Override
    public String getInstantMessageDomain() {
        return preferencesHelper.getInstantMessageDomain();
    }

    @Override
    public String getUserCanChangeCallRecordingOption() {
        return preferencesHelper.getUserCanChangeCallRecordingOption();
    }

    @Override
    public int getVoipServerPort() {
        return preferencesHelper.getVoipServerPort();
    }

    @Override
    public String getImServerAddress() {
        return preferencesHelper.getImServerAddress();
    }

    @Override
    public int getImServerPort() {
        return preferencesHelper.getImServerPort();
    }

    @Override
    public int getKeepAliveCycle() {
        return preferencesHelper.getKeepAliveCycle();
    }

    @Override
    public String getLogoPath() {
        return preferencesHelper.getLogoPath();
    }

    @Override
    public String getLogoUrl() {
        return preferencesHelper.getLogoUrl();
    }

    @Override
    public long getUserGuid() {
        return preferencesHelper.getUserGuid();
    }

    @Override
    public float getBWVersion() {
        return preferencesHelper.getBWVersion();
    }

    /**
     * The same Set reference is handed to preferencesHelper. A Set holds no duplicates, so adding
     * the same service name twice leaves one entry. A Set also carries no order of its own, so
     * callers should not rely on the order getAssignedService yields.
     */
    @Override
    public void setAssignedService(Set<String> serviceSet) {
        preferencesHelper.setAssignedService(serviceSet);
    }

    @Override
    public Set<String> getAssignedService() {
        return preferencesHelper.getAssignedService();
    }

    /**
     * The selected service is a separate string, and nothing here checks that it is a member of
     * the assigned set.
     */
    @Override
    public void setSelectedService(String selection) {
        preferencesHelper.setSelectedService(selection);
    }

    @Override
    public String getSelectedService() {
        return preferencesHelper.getSelectedService();
    }


    /**
     * setOutGoingCallType and setTempOutGoingCallType write two separate preferences. Neither
     * setter changes the other, so switching between the normal and temporary types is left to
     * callers.
     */
    @Override
    public void setOutGoingCallType(String outGoingCallType) {
        preferencesHelper.setOutGoingCallType(outGoingCallType);
    }

    @Override
    public String getOutGoingCallType() {
        return preferencesHelper.getOutGoingCallType();
    }

    @Override
    public String getTempOutGoingCallType() {
        return preferencesHelper.getTempOutGoingCallType();
    }

    @Override
    public void setTempOutGoingCallType(String tempOutGoingCallType) {
        preferencesHelper.setTempOutGoingCallType(tempOutGoingCallType);
    }

    /**
     * This class offers only a read of the transfer call id, taken from preferencesHelper.
     */
    @Override
    public String getTransferCallId() {
        return preferencesHelper.getTransferCallId();
    }

    /**
     * The selected location is stored as a plain string. This class does not check it against the
     * locations list kept by storeBroadWorksAnyWhereLocations.
     */
    @Override
    public String getSelectedBroadWorksAnyWhereLocation() {
        return preferencesHelper.getSelectedBroadWorksAnyWhereLocation();
    }

    @Override
    public void setSelectedBroadWorksAnyWhereLocation(String selectedBroadWorksAnyWhereLocation) {
        preferencesHelper.setSelectedBroadWorksAnyWhereLocation(selectedBroadWorksAnyWhereLocation);
    }

    /**
     * Starts the server read for this setting. Like every RequestPattern method here, it returns
     * void, and the result reaches the caller only through the callback. Nothing is saved locally,
     * so keeping the outcome needs a separate storeDnd call.
     */
    @Override
    public void getDnd(RequestPattern requestPattern, ResponseCallback<DndModel> responseCallback) {
        apiHelper.getDnd(requestPattern, responseCallback);
    }

    /**
     * The IM status fetched here is not written to setUserImStatus. The server result and the
     * stored status meet only in caller code.
     */
    @Override
    public void getImStatus(RequestPattern requestPattern, ResponseCallback<GetImStatusModel> responseCallback) {
        apiHelper.getImStatus(requestPattern, responseCallback);
    }

    @Override
    public void getCfa(RequestPattern requestPattern, ResponseCallback<CfaModel> responseCallback) {
        apiHelper.getCfa(requestPattern,responseCallback);
    }

    @Override
    public void getCommpilotExpress(RequestPattern requestPattern, ResponseCallback<CommpilotExpressModel> responseCallback) {
        apiHelper.getCommpilotExpress(requestPattern,responseCallback);
    }

    /**
     * The callback is typed on Object, so the signature gives the caller no model type. The same
     * holds for every other request declared with ResponseCallback<Object>.
     */
    @Override
    public void activeBroadWorksAnyWhereRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.activeBroadWorksAnyWhereRequest(requestPattern,responseCallback);
    }

    /**
     * Reads the voice mail setting from the server. This is separate from the voice mail messages
     * list, which getVoiceMailListRequest fetches.
     */
    @Override
    public void getVoiceMail(RequestPattern requestPattern, ResponseCallback<VoiceMailModel> responseCallback) {
        apiHelper.getVoiceMail(requestPattern,responseCallback);
    }


    /**
     * Inserts one Directories row per call. insertAllDirectoriesList further down takes a whole
     * list in one call.
     */
    @Override
    public void insertAllDirectories(Directories directories) {
        dbHelper.insertAllDirectories(directories);
    }

    /**
     * The count comes straight from dbHelper, so after deleteAllDirectories it reflects whatever
     * dbHelper then reports.
     */
    @Override
    public int countDirectories() {
        return dbHelper.countDirectories();
    }

    /**
     * Removes local directory rows only. Loading flags such as setDirectoryLoadingFinished and the
     * per-type finished flags in preferences are not reset here, so a reload must clear them
     * separately.
     */
    @Override
    public void deleteAllDirectories() {
        dbHelper.deleteAllDirectories();
    }

    /**
     * Phone contacts go into their own store, counted by countPhoneContacts and queried by
     * getPhoneContactsforContactId.
     */
    @Override
    public void insertAllPhoneContacts(PhoneContacts phoneContacts) {
        dbHelper.insertAllPhoneContacts(phoneContacts);
    }

    @Override
    public int countPhoneContacts() {
        return dbHelper.countPhoneContacts();
    }

    /**
     * Voice mail entries are VoiceMail objects and their content is VmMessage objects. Each has
     * its own insert and count, and the content is keyed by messageId in updateVoiceMailContent
     * and getVoiceMailContentfromId.
     */
    @Override
    public void insertAllVoiceMail(VoiceMail voiceMail) {
        dbHelper.insertAllVoiceMail(voiceMail);
    }

    @Override
    public void insertAllVoiceMailContent(VmMessage vmMessage) {
        dbHelper.insertAllVoiceMailContent(vmMessage);
    }

    /**
     * Both parameters are Strings, so swapping messageId and content compiles silently. The order
     * must match the declaration.
     */
    @Override
    public void updateVoiceMailContent(String messageId, String content) {
        dbHelper.updateVoiceMailContent(messageId,content);
    }

    @Override
    public int countVoiceMailContent() {
        return dbHelper.countVoiceMailContent();
    }

    @Override
    public int countVoiceMail() {
        return dbHelper.countVoiceMail();
    }

    @Override
    public String getVoiceMailContentfromId(String messageId) {
        return dbHelper.getVoiceMailContentfromId(messageId);
    }

    /**
     * IM messages are inserted one at a time. getAllImMessages, getImMessagesForUser and
     * countImMessages read the same store through dbHelper.
     */
    @Override
    public void insertAllImMessages(ImMessages imMessages) {
        dbHelper.insertAllImMessages(imMessages);
    }

    @Override
    public List<ImMessages> getAllImMessages() {
        return dbHelper.getAllImMessages();
    }

    @Override
    public List<ImMessages> getImMessagesForUser(String userId) {
        return dbHelper.getImMessagesForUser(userId);
    }

    @Override
    public int countImMessages() {
        return dbHelper.countImMessages();
    }

    /**
     * Clears local IM rows only. No server request such as imLogOutRequest is made here.
     */
    @Override
    public void deleteAllImMessages() {
        dbHelper.deleteAllImMessages();
    }

    /**
     * The list is returned as dbHelper produced it, so any sorting or filtering happens there or
     * in the caller.
     */
    @Override
    public List<Directories> getAllDirectoriesFromDb() {
        return dbHelper.getAllDirectoriesFromDb();
    }

    /**
     * isOnline is an int rather than a boolean and is passed unchanged. extensionStatus and
     * imUpdatedtime are Strings placed in that order, so swapping them compiles without error.
     */
    @Override
    public void updateDirectoryInDb(String userId,int isOnline, String extensionStatus,String imUpdatedtime) {
        dbHelper.updateDirectoryInDb(userId,isOnline,extensionStatus,imUpdatedtime);
    }

    /**
     * Writes the requested time that getDirectoryImRequestedTimeFromDb reads back for the same
     * userId. The time is a String, with no parsing here.
     */
    @Override
    public void updateDirectoryImRequestedTimeInDb(String userId, String imRequestedtime) {
        dbHelper.updateDirectoryImRequestedTimeInDb(userId,imRequestedtime);
    }

    /**
     * The call status is an int passed unchanged. Its meaning per value is set where dbHelper and
     * callers interpret it.
     */
    @Override
    public void updateDirectoryCallStatusInDb(String userId, int callStatus) {
        dbHelper.updateDirectoryCallStatusInDb(userId,callStatus);
    }

    @Override
    public String getDirectoryImRequestedTimeFromDb(String userId) {
        return dbHelper.getDirectoryImRequestedTimeFromDb(userId);
    }

    /**
     * Inserts a single CallLog. Pruning older rows is a separate call, deleteOldCallLogsFromDb.
     */
    @Override
    public void insertAllCallLogsToDb(CallLog callLog) {
        dbHelper.insertAllCallLogsToDb(callLog);
    }

    @Override
    public List<CallLog> getAllCallLogsFromDb() {
        return dbHelper.getAllCallLogsFromDb();
    }

    /**
     * The type string is passed as given with no case change, so any matching rule is applied by
     * dbHelper.
     */
    @Override
    public List<CallLog> getAllCallLogsByTypeFromDb(String type) {
        return dbHelper.getAllCallLogsByTypeFromDb(type);
    }

    /**
     * Returns a name as a String. contactLookUpDirectory returns a CallDirectory and
     * crmContactLookup returns a CrmContactLookup for the same kind of number argument.
     */
    @Override
    public String contactLookUp(String number) {
        return dbHelper.contactLookUp(number);
    }

    /**
     * Returns an int id from dbHelper for a String contact id. The value reported for an unknown
     * id is decided there.
     */
    @Override
    public int getIdFromContactId(String contactId) {
        return dbHelper.getIdFromContactId(contactId);
    }

    @Override
    public List<Directories> getAllFavoriteDirectoriesFromDb() {
        return dbHelper.getAllFavoriteDirectoriesFromDb();
    }

    @Override
    public List<VoiceMail> getAllVoiceMailsFromDb() {
        return dbHelper.getAllVoiceMailsFromDb();
    }

    /**
     * Unread notifications come from the database as NotifyModel objects. Nothing here marks them
     * read.
     */
    @Override
    public List<NotifyModel> getUnreadNotificationsFromDb() {
        return dbHelper.getUnreadNotificationsFromDb();
    }

    /**
     * The argument is passed exactly as given. This method does not cut it to six digits or check
     * its length.
     */
    @Override
    public String contactLookUpUserId(String last6Digits) {
        return dbHelper.contactLookUpUserId(last6Digits);
    }

    /**
     * This method and getUserDetailsFromIdDirectoriesDb below both take a parameter named userId
     * but call different dbHelper lookups. Choose by which column the caller holds.
     */
    @Override
    public Directories getUserDetailsFromDirectoriesDb(String userId) {
        return dbHelper.getUserDetailsFromDirectoriesDb(userId);
    }

    @Override
    public Directories getUserDetailsFromIdDirectoriesDb(String userId) {
        return dbHelper.getUserDetailsFromIdDirectoriesDb(userId);
    }

    @Override
    public List<PhoneContacts> getPhoneContactsforContactId(String contactId) {
        return dbHelper.getPhoneContactsforContactId(contactId);
    }

    /**
     * The three mark-all-read methods here each affect one kind of record: call logs, IM messages
     * or voice mail. None of them touches the other two.
     */
    @Override
    public void setAllCallLogsAsReadInDb() {
        dbHelper.setAllCallLogsAsReadInDb();
    }

    @Override
    public void setAllImMessagesAsReadInDb() {
        dbHelper.setAllImMessagesAsReadInDb();
    }

    @Override
    public void setAllVoiceMailAsReadInDb() {
        dbHelper.setAllVoiceMailAsReadInDb();
    }

    /**
     * Takes a userId, as in getAllCallLogsByUseIdFromDb, and returns dbHelper's list unchanged.
     */
    @Override
    public List<CallLog> getAllCallLogsByUseIdFromDb(String userId) {
        return dbHelper.getAllCallLogsByUseIdFromDb(userId);
    }

    /**
     * Renames IM rows for one user. The parameter order is userId then name, and both are Strings.
     */
    @Override
    public void updateImMessagesNameInDb(String userId, String name) {
        dbHelper.updateImMessagesNameInDb(userId, name);
    }

    @Override
    public String getDirectoryNameInDbFromUserId(String userId) {
        return dbHelper.getDirectoryNameInDbFromUserId(userId);
    }

    /**
     * deleteVoiceMailDbforMessageId removes a local row, while updateVoiceMailDbforMessageId
     * changes one. Neither sends a server request; deleteVoiceMailRequest does that separately.
     */
    @Override
    public void deleteVoiceMailDbforMessageId(String messageId) {
        dbHelper.deleteVoiceMailDbforMessageId(messageId);
    }

    @Override
    public void updateVoiceMailDbforMessageId(String messageId) {
    dbHelper.updateVoiceMailDbforMessageId(messageId);
    }

    /**
     * Two int-flag updates exist, one here and updateFavoriteDirectoriesforUserIdInDb below. They
     * call different dbHelper methods for the same parameter shape, and a third overload further
     * down takes name, type and a boolean.
     */
    @Override
    public void updateFavoriteDirectoriesInDb(String userId, int isFavorite) {
        dbHelper.updateFavoriteDirectoriesInDb(userId,isFavorite);
    }

    @Override
    public void updateFavoriteDirectoriesforUserIdInDb(String userId, int isFavorite) {
        dbHelper.updateFavoriteDirectoriesforUserIdInDb(userId,isFavorite);
    }

    /**
     * isFavorite and isUserIdFavorite return an int, not a boolean, taken straight from dbHelper.
     * Callers compare the number themselves.
     */
    @Override
    public int isFavorite(String id) {
        return dbHelper.isFavorite(id);
    }

    @Override
    public int isUserIdFavorite(String userId) {
        return dbHelper.isUserIdFavorite(userId);
    }

    /**
     * The read-marking family has five forms for each of call logs, IM messages and voice mail.
     * The forms are: all rows; group by name and userId; single entry by name, id and time; by
     * userId; and by name. Each forwards its Strings in declared order.
     */
    @Override
    public void setSelectedGroupImMessagesAsReadInDb(String name, String userId) {
        dbHelper.setSelectedGroupImMessagesAsReadInDb(name,userId);
    }

    @Override
    public void setSelectedGroupCallLogsAsReadInDb(String name, String userId) {
        dbHelper.setSelectedGroupCallLogsAsReadInDb(name,userId);
    }

    @Override
    public void setSelectedGroupVoiceMailAsReadInDb(String name, String userId) {
        dbHelper.setSelectedGroupVoiceMailAsReadInDb(name,userId);
    }

    /**
     * Three String parameters, name, id then time, must be passed in this order. A mix-up compiles
     * and simply matches different rows.
     */
    @Override
    public void setSelectedCallLogsAsReadInDb(String name, String id, String time) {
        dbHelper.setSelectedCallLogsAsReadInDb(name,id,time);
    }

    @Override
    public void setSelectedImMessagesAsReadInDb(String name, String id, String time) {
            dbHelper.setSelectedImMessagesAsReadInDb(name,id,time);
    }

    @Override
    public void setSelectedVoiceMailAsReadInDb(String name, String id, String time) {
        dbHelper.setSelectedVoiceMailAsReadInDb(name,id,time);
    }

    @Override
    public void setSelectedUserCallLogsAsReadInDb(String userId) {
        dbHelper.setSelectedUserCallLogsAsReadInDb(userId);
    }

    @Override
    public void setSelectedUserImMessagesAsReadInDb(String userId) {
        dbHelper.setSelectedUserImMessagesAsReadInDb(userId);
    }

    @Override
    public void setSelectedUserVoiceMailAsReadInDb(String userId) {
        dbHelper.setSelectedUserVoiceMailAsReadInDb(userId);
    }

    @Override
    public void setSelectedNameCallLogsAsReadInDb(String name) {
        dbHelper.setSelectedNameCallLogsAsReadInDb(name);
    }

    @Override
    public void setSelectedNameImMessagesAsReadInDb(String name) {
        dbHelper.setSelectedNameImMessagesAsReadInDb(name);
    }

    @Override
    public void setSelectedNameVoiceMailAsReadInDb(String name) {
        dbHelper.setSelectedNameVoiceMailAsReadInDb(name);
    }

    /**
     * Unread and total call log counts come from two separate dbHelper methods. Their difference
     * gives the read count, for example 12 total and 3 unread means 9 read.
     */
    @Override
    public int countUnreadCallLogsFromDb() {
        return dbHelper.countUnreadCallLogsFromDb();
    }

    @Override
    public int countCallLogsFromDb() {
        return dbHelper.countCallLogsFromDb();
    }

    @Override
    public int countUnreadVoiceMailsFromDb() {
        return dbHelper.countUnreadVoiceMailsFromDb();
    }

    /**
     * This overload takes name, type and a boolean, unlike the earlier
     * updateFavoriteDirectoriesInDb with userId and an int. Java picks the overload by argument
     * types.
     */
    @Override
    public void updateFavoriteDirectoriesInDb(String name, String type, boolean isFavorite) {
        dbHelper.updateFavoriteDirectoriesInDb(name,type,isFavorite);
    }

    @Override
    public int countUnreadImMessagesFromDb() {
        return dbHelper.countUnreadImMessagesFromDb();
    }

    @Override
    public CallDirectory contactLookUpDirectory(String number) {
        return dbHelper.contactLookUpDirectory(number);
    }

    @Override
    public CrmContactLookup crmContactLookup(String number) {
        return dbHelper.crmContactLookup(number);
    }

    /**
     * Three Strings, id then userId then idType, go through in order.
     */
    @Override
    public void updateUserIdforIdCallLogDb(String id,String userId, String idType) {
        dbHelper.updateUserIdforIdCallLogDb(id,userId,idType);
    }

    @Override
    public void updateNameforIdCallLogDb(String id, String name) {
        dbHelper.updateNameforIdCallLogDb(id,name);
    }

    /**
     * Renames every call log row for a number, while updateNameforIdCallLogDb above renames one
     * row by id. updateAllNamesforNumberVoiceMailDb further down does the same for voice mail.
     */
    @Override
    public void updateAllNamesforNumberCallLogDb(String number, String name) {
        dbHelper.updateAllNamesforNumberCallLogDb(number,name);
    }

    /**
     * Looks up by both name and number. getDirectoryIdfromNumberDb below uses the number alone.
     */
    @Override
    public String getDirectoryIdDb(String name, String number) {
       return dbHelper.getDirectoryIdDb(name,number);
    }

    @Override
    public String getDirectoryIdfromNumberDb(String number) {
        return dbHelper.getDirectoryIdfromNumberDb(number);
    }

    @Override
    public String getIdifCallIdExistsCallLogDb(String callId) {
        return dbHelper.getIdifCallIdExistsCallLogDb(callId);
    }

    /**
     * Takes a whole list in one call, where insertAllDirectories takes one row. An empty list is
     * passed through as is.
     */
    @Override
    public void insertAllDirectoriesList(List<Directories> directories) {
        dbHelper.insertAllDirectoriesList(directories);
    }

    @Override
    public void insertAllCrmContacts(CrmContactLookup crmContactLookup) {
        dbHelper.insertAllCrmContacts(crmContactLookup);
    }

    /**
     * Three Strings, name then crmId then callid, link a call log row to a CRM record.
     */
    @Override
    public void updateCrmCallLogDb(String name,String crmId, String callid) {
        dbHelper.updateCrmCallLogDb(name,crmId,callid);
    }

    @Override
    public void insertAllCrmDirectoriesToDb(CrmDirectories crmDirectories) {
        dbHelper.insertAllCrmDirectoriesToDb(crmDirectories);
    }

    /**
     * Returns dbHelper's boolean. countCrmDirectoriesFromDb, getCrmDirectoryforCrmIdFromDb and
     * deleteCrmDirectoryfromDb below all key on the same crmId string.
     */
    @Override
    public boolean isCrmIdExistsinDb(String crmId) {
        return dbHelper.isCrmIdExistsinDb(crmId);
    }

    @Override
    public int countCrmDirectoriesFromDb() {
        return dbHelper.countCrmDirectoriesFromDb();
    }

    @Override
    public CrmDirectories getCrmDirectoryforCrmIdFromDb(String crmId) {
        return dbHelper.getCrmDirectoryforCrmIdFromDb(crmId);
    }

    @Override
    public List<CallLog> getCrmCallLogsFromDb(String crmId) {
        return dbHelper.getCrmCallLogsFromDb(crmId);
    }

    @Override
    public void deleteCrmDirectoryfromDb(String crmId) {
        dbHelper.deleteCrmDirectoryfromDb(crmId);
    }

    @Override
    public List<CrmDirectories> getAllCrmDirectoriesFromDb() {
        return dbHelper.getAllCrmDirectoriesFromDb();
    }

    /**
     * Four values, name, userId, voiceMailId and the int isRead, are passed in order. isRead is an
     * int flag, not a boolean.
     */
    @Override
    public void updateCrmVoiceMailDb(String name, String userId, String voiceMailId,int isRead) {
        dbHelper.updateCrmVoiceMailDb(name,userId,voiceMailId,isRead);
    }

    /**
     * These voice mail renames mirror the call log ones: one renames all rows for a number and the
     * next renames one row by id.
     */
    @Override
    public void updateAllNamesforNumberVoiceMailDb(String number, String name) {
        dbHelper.updateAllNamesforNumberVoiceMailDb(number,name);
    }

    @Override
    public void updateNameforIdVoiceMailDb(String id, String name) {
        dbHelper.updateNameforIdVoiceMailDb(id,name);
    }

    @Override
    public void updateUserIdforIdVoiceMailDb(String id, String userId) {
        dbHelper.updateUserIdforIdVoiceMailDb(id,userId);
    }

    /**
     * The locations fetched here are not stored. storeBroadWorksAnyWhereLocations saves them as a
     * String only when a caller does so.
     */
    @Override
    public void getBroadWorksAnyWhereLocation(RequestPattern requestPattern, ResponseCallback<GetBroadWorksAnyWhereLocationModel> responseCallback) {
        apiHelper.getBroadWorksAnyWhereLocation(requestPattern,responseCallback);
    }

    @Override
    public void deactivateBroadWorksAnywhere(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.deactivateBroadWorksAnywhere(requestPattern,responseCallback);
    }

    /**
     * The profile model is returned through the callback only. The name, group and number
     * preferences are not updated here.
     */
    @Override
    public void getProfile(RequestPattern requestPattern, ResponseCallback<ProfileModel> responseCallback) {
        apiHelper.getProfile(requestPattern,responseCallback);
    }

    @Override
    public void getBroadWorksVersionRequest(RequestPattern requestPattern, ResponseCallback<BroadWorksVersionModel> responseCallback) {
        apiHelper.getBroadWorksVersionRequest(requestPattern,responseCallback);
    }

    /**
     * Full call logs and missed call logs use two separate requests with different model types.
     * Inserting results into the table is done by callers through insertAllCallLogsToDb.
     */
    @Override
    public void getCallLogsRequest(RequestPattern requestPattern, ResponseCallback<CallLogsModel> responseCallback) {
        apiHelper.getCallLogsRequest(requestPattern,responseCallback);
    }

    @Override
    public void getMissedCallLogs(RequestPattern requestPattern, ResponseCallback<MissedCallLogModel> responseCallback) {
        apiHelper.getMissedCallLogs(requestPattern,responseCallback);
    }

    /**
     * Three members deal with this setting: getHidePhoneNumber returns a typed model,
     * hidePhoneNumberRequest uses an Object callback, and setHideNumber further down is another
     * Object-typed request. Each goes to its own apiHelper method.
     */
    @Override
    public void getHidePhoneNumber(RequestPattern requestPattern, ResponseCallback<HidePhoneNumberModel> responseCallback) {
        apiHelper.getHidePhoneNumber(requestPattern,responseCallback);
    }

    /**
     * The five directory fetches from here through fetchEnterpriseCommonDirectories are
     * independent requests, each with its own model type. This class does not insert their results
     * into dbHelper or set the finished flags.
     */
    @Override
    public void fetchGroupDirectories(RequestPattern requestPattern, ResponseCallback<GroupDirectoriesModel> responseCallback) {
        apiHelper.fetchGroupDirectories(requestPattern,responseCallback);
    }

    @Override
    public void fetchGroupCommonDirectories(RequestPattern requestPattern, ResponseCallback<GroupCommonDirectoriesModel> responseCallback) {
        apiHelper.fetchGroupCommonDirectories(requestPattern,responseCallback);
    }

    @Override
    public void fetchPersonalDirectories(RequestPattern requestPattern, ResponseCallback<PersonalDirectoriesModel> responseCallback) {
        apiHelper.fetchPersonalDirectories(requestPattern,responseCallback);
    }

    @Override
    public void fetchEnterpriseDirectories(RequestPattern requestPattern, ResponseCallback<EnterpriseDirectoriesModel> responseCallback) {
        apiHelper.fetchEnterpriseDirectories(requestPattern,responseCallback);
    }

    @Override
    public void fetchEnterpriseCommonDirectories(RequestPattern requestPattern, ResponseCallback<EnterpriseCommonDirectoriesModel> responseCallback) {
        apiHelper.fetchEnterpriseCommonDirectories(requestPattern,responseCallback);
    }

    /**
     * Fetches VoIP server details. The port and address setters are not called with the result
     * here.
     */
    @Override
    public void getVoipServerDetails(RequestPattern requestPattern, ResponseCallback<GetVoipServerDetailsResponseModel> responseCallback) {
        apiHelper.getVoipServerDetails(requestPattern,responseCallback);
    }

    @Override
    public void hidePhoneNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.hidePhoneNumberRequest(requestPattern,responseCallback);
    }

    @Override
    public void callBackRequest(RequestPattern requestPattern, ResponseCallback<CallBackModel> responseCallback) {
        apiHelper.callBackRequest(requestPattern,responseCallback);
    }

    @Override
    public void checkBroadWorksCallRequest(RequestPattern requestPattern, ResponseCallback<CheckBroadWorksCallModel> responseCallback) {
        apiHelper.checkBroadWorksCallRequest(requestPattern,responseCallback);
    }

    @Override
    public void broadWorksCallDetailsRequest(RequestPattern requestPattern, ResponseCallback<BroadWorksCallDetailsModel> responseCallback) {
        apiHelper.broadWorksCallDetailsRequest(requestPattern,responseCallback);
    }


    /**
     * The subscription id from this request is not saved here. Callers store it with
     * setAdvanceCallSubscriptionId, and the same subscription is later changed by
     * updateAdvanceCallSubscriptionRequest and removed by deleteAdvanceCallSubscriptionRequest.
     */
    @Override
    public void advanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<AdvanceCallSubscriptionModel> responseCallback) {
        apiHelper.advanceCallSubscriptionRequest(requestPattern,responseCallback);
    }

    @Override
    public void xsiChannelSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<XsiChannelSubscriptionModel> responseCallback) {
        apiHelper.xsiChannelSubscriptionRequest(requestPattern,responseCallback);
    }

    @Override
    public void getLicense(RequestPattern requestPattern, ResponseCallback<GetUserLicenseResponseModel> responseCallback) {
        apiHelper.getLicense(requestPattern,responseCallback);
    }

    @Override
    public void getAssignedServices(RequestPattern requestPattern, ResponseCallback<AssignedServicesModel> responseCallback) {
        apiHelper.getAssignedServices(requestPattern, responseCallback);
    }

    /**
     * The state change and its unavailable variant are separate requests. The codes list used for
     * the latter comes from getUnavailableCodesListRequest.
     */
    @Override
    public void setACDState(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setACDState(requestPattern, responseCallback);
    }

    @Override
    public void setACDStateUnavailable(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setACDStateUnavailable(requestPattern, responseCallback);
    }

    @Override
    public void sendLog(RequestPattern requestPattern, ResponseCallback<SendLogModel> responseCallback) {
        apiHelper.sendLog(requestPattern, responseCallback);
    }

    /**
     * The call-control requests that follow (hold, retrieve, release and transfer) each use an
     * Object callback and hold no call state here. Whether a call is on hold is tracked outside
     * this class.
     */
    @Override
    public void holdCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
       apiHelper.holdCallRequest(requestPattern,responseCallback);
    }

    @Override
    public void retrieveCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.retrieveCallRequest(requestPattern,responseCallback);
    }

    @Override
    public void releaseCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.releaseCallRequest(requestPattern,responseCallback);
    }

    /**
     * The heartbeat returns XsiHeartBeatModel through the callback. No timestamp is recorded here.
     */
    @Override
    public void getXsiHeartBeat(RequestPattern requestPattern, ResponseCallback<XsiHeartBeatModel> responseCallback) {
        apiHelper.getXsiHeartBeat(requestPattern,responseCallback);
    }

    @Override
    public void callTransferRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.callTransferRequest(requestPattern,responseCallback);
    }

    /**
     * The method name starts with a lower-case c after get and must be called exactly so.
     */
    @Override
    public void getcallRecording(RequestPattern requestPattern, ResponseCallback<GetCallRecordingModel> responseCallback) {
        apiHelper.getcallRecording(requestPattern,responseCallback);
    }

    @Override
    public void joinOrLeaveCallCentre(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.joinOrLeaveCallCentre(requestPattern, responseCallback);
    }

    /**
     * The forwarding call sits on the same line as the signature. It still passes both arguments
     * unchanged.
     */
    @Override
    public void makeConferenceRequest(RequestPattern requestPattern, ResponseCallback<CallConferenceModel> responseCallback) {    apiHelper.makeConferenceRequest(requestPattern,responseCallback);
    }

    /**
     * Sends the status to the server only. The local value read by getUserImStatus is written
     * separately with setUserImStatus.
     */
    @Override
    public void setImStatusRequest(RequestPattern requestPattern, ResponseCallback<SetStatusModel> responseCallback) {
        apiHelper.setImStatusRequest(requestPattern, responseCallback);
    }

    @Override
    public void callThroughRequest(RequestPattern requestPattern, ResponseCallback<CallThroughModel> responseCallback) {
        apiHelper.callThroughRequest(requestPattern,responseCallback);
    }

    @Override
    public void getCallCenters(RequestPattern requestPattern, ResponseCallback<CallCenterModel> responseCallback) {
        apiHelper.getCallCenters(requestPattern, responseCallback);
    }

    /**
     * Adding, editing and deleting a location number are three separate requests with Object
     * callbacks. The stored locations list is not refreshed by them.
     */
    @Override
    public void addBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.addBroadWorksAnyWhereNumberRequest(requestPattern,responseCallback);
    }

    @Override
    public void getBwaDetailsRequest(RequestPattern requestPattern, ResponseCallback<BwaDetailsModel> responseCallback) {
        apiHelper.getBwaDetailsRequest(requestPattern,responseCallback);
    }

    @Override
    public void editBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.editBroadWorksAnyWhereNumberRequest(requestPattern,responseCallback);
    }

    @Override
    public void deleteBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.deleteBroadWorksAnyWhereNumberRequest(requestPattern,responseCallback);
    }



    /**
     * The sign-in and save-configuration flags from here through getSaveConfiguration are
     * independent booleans. Nothing here makes one depend on the other.
     */
    @Override
    public void setSignInAutomatically(boolean isSignInAutomatically) {
        preferencesHelper.setSignInAutomatically(isSignInAutomatically);
    }

    @Override
    public boolean getSignInAutomatically() {
        return preferencesHelper.getSignInAutomatically();
    }

    /**
     * The parameter is spelled isSaveConfguration and is passed unchanged.
     */
    @Override
    public void setSaveConfiguration(boolean isSaveConfguration) {
        preferencesHelper.setSaveConfiguration(isSaveConfguration);
    }

    @Override
    public boolean getSaveConfiguration() {
        return preferencesHelper.getSaveConfiguration();
    }

    @Override
    public boolean getShowSearchInFavorite() {
        return preferencesHelper.getShowSearchInFavorite();
    }

    @Override
    public void setShowSearchInFavorite(boolean showSearchInFavorite) {
        preferencesHelper.setShowSearchInFavorite(showSearchInFavorite);
    }

    @Override
    public boolean getSendImMessageOnEnter() {
        return preferencesHelper.getSendImMessageOnEnter();
    }

    @Override
    public void setSendImMessageOnEnter(boolean sendImMessageOnEnter) {
        preferencesHelper.setSendImMessageOnEnter(sendImMessageOnEnter);
    }

    @Override
    public boolean getPopNotification() {
        return preferencesHelper.getPopNotification();
    }

    @Override
    public void setPopNotification(boolean popNotification) {
        preferencesHelper.setPopNotification(popNotification);
    }

    @Override
    public boolean getGroupByContact() {
        return preferencesHelper.getGroupByContact();
    }

    @Override
    public void setGroupByContact(boolean groupByContact) {
        preferencesHelper.setGroupByContact(groupByContact);
    }

    /**
     * Stores the replacement text only. No plus sign is replaced in this class, and an empty
     * string is passed through like any other value.
     */
    @Override
    public void setReplacePlusWith(String replacewith) {
        preferencesHelper.setReplacePlusWith(replacewith);
    }

    @Override
    public String getReplacePlusWith() {
        return  preferencesHelper.getReplacePlusWith();
    }

    /**
     * The index is stored without a bounds check, so a value outside the list's range reaches
     * preferences as given. The notification order index below works the same way.
     */
    @Override
    public int getDefaultListSelectedIndex() {
        return preferencesHelper.getDefaultListSelectedIndex();
    }

    @Override
    public void setDefaultListSelectedIndex(int which) {
        preferencesHelper.setDefaultListSelectedIndex(which);
    }

    @Override
    public int getNotificationOrderSelectedIndex() {
        return preferencesHelper.getNotificationOrderSelectedIndex();
    }

    @Override
    public void setNotificationOrderSelectedIndex(int which) {
        preferencesHelper.setNotificationOrderSelectedIndex(which);
    }

    /**
     * The push token is stored as given and returned by getFcmToken.
     */
    @Override
    public void setFcmToken(String token) {
        preferencesHelper.setFcmToken(token);
    }

    @Override
    public String getFcmToken() {
        return preferencesHelper.getFcmToken();
    }

    /**
     * The overall flag here and the four per-type flags below are stored independently. This class
     * never derives the overall value from the four.
     */
    @Override
    public void setDirectoryLoadingFinished(boolean loadingFinished) {
        preferencesHelper.setDirectoryLoadingFinished(loadingFinished);
    }

    @Override
    public boolean isDirectoryLoadingFinished() {
        return preferencesHelper.isDirectoryLoadingFinished();
    }

    @Override
    public void setIsComDirFinished(boolean isComDirFinished) {
        preferencesHelper.setIsComDirFinished(isComDirFinished);
    }

    @Override
    public void setIsGroupDirFinished(boolean isGroupDirFinished) {
        preferencesHelper.setIsGroupDirFinished(isGroupDirFinished);
    }

    @Override
    public void setIsPersonalDirFinished(boolean isPersonalDirFinished) {
        preferencesHelper.setIsPersonalDirFinished(isPersonalDirFinished);
    }

    @Override
    public void setIsPhoneDirFinished(boolean isPhoneDirFinished) {
        preferencesHelper.setIsPhoneDirFinished(isPhoneDirFinished);
    }

    @Override
    public boolean isComDirFinished() {
        return preferencesHelper.isComDirFinished();
    }

    @Override
    public boolean isGroupDirFinished() {
        return preferencesHelper.isGroupDirFinished();
    }

    @Override
    public boolean isPersonalDirFinished() {
        return preferencesHelper.isPersonalDirFinished();
    }

    @Override
    public boolean isPhoneDirFinished() {
        return preferencesHelper.isPhoneDirFinished();
    }

    /**
     * The IM-status and call-status display flags are separate booleans, each read back from its
     * own getter.
     */
    @Override
    public void setShowIMStatus(boolean showIMStatus) {
        preferencesHelper.setShowIMStatus(showIMStatus);
    }

    @Override
    public void setShowCallStatus(boolean showCallStatus) {
        preferencesHelper.setShowCallStatus(showCallStatus);
    }

    @Override
    public boolean getShowCallStatus() {
        return  preferencesHelper.getShowCallStatus();
    }

    @Override
    public boolean getShowIMStatus() {
        return preferencesHelper.getShowIMStatus();
    }

    @Override
    public void setShowVoiceMailTab(boolean showVoiceMailTab) {
        preferencesHelper.setShowVoiceMailTab(showVoiceMailTab);
    }

    @Override
    public boolean getShowVoiceMailTab() {
        return preferencesHelper.getShowVoiceMailTab();
    }

    /**
     * Kept in preferences rather than in a field of this class, so the flag survives
     * destroyInstance and a new instance reads the same value.
     */
    @Override
    public void setIsFetchingDirectory(boolean isFetching) {
        preferencesHelper.setIsFetchingDirectory(isFetching);
    }

    @Override
    public boolean isFetchingDirectory() {
        return preferencesHelper.isFetchingDirectory();
    }

    /**
     * The call data is one String passed through. Any structure inside it is built and parsed by
     * callers.
     */
    @Override
    public String getCallDatas() {
        return preferencesHelper.getCallDatas();
    }

    @Override
    public void setCallDatas(String callDatas) {
        preferencesHelper.setCallDatas(callDatas);
    }

    /**
     * The recording option and the recording state are two separate ints, each stored without
     * range checks.
     */
    @Override
    public void setCallRecordingOption(int callRecordingOption) {
        preferencesHelper.setCallRecordingOption(callRecordingOption);
    }

    @Override
    public void setCallRecordingState(int callRecordingState) {
        preferencesHelper.setCallRecordingState(callRecordingState);
    }

    @Override
    public int getCallRecordingOption() {
        return preferencesHelper.getCallRecordingOption();
    }

    @Override
    public int getCallRecordingState() {
        return preferencesHelper.getCallRecordingState();
    }

    /**
     * Call-control activity is a stored boolean. No request is sent when it changes.
     */
    @Override
    public boolean isCallControlActive() {
        return preferencesHelper.isCallControlActive();
    }

    @Override
    public void setCallControlActive(boolean isActive) {
        preferencesHelper.setCallControlActive(isActive);
    }

    @Override
    public String getAdvanceCallSubscriptionId() {
        return preferencesHelper.getAdvanceCallSubscriptionId();
    }

    @Override
    public void setAdvanceCallSubscriptionId(String advanceCallSubscriptionId) {
        preferencesHelper.setAdvanceCallSubscriptionId(advanceCallSubscriptionId);
    }

    /**
     * The foreground flag is stored in preferences, so it reflects the last call to its setter
     * rather than anything checked here.
     */
    @Override
    public void setIsAppinForeground(boolean isAppinForeground) {
        preferencesHelper.setIsAppinForeground(isAppinForeground);
    }

    @Override
    public boolean isAppinForeground() {
        return preferencesHelper.isAppinForeground();
    }

    @Override
    public boolean isContactTab() {
        return preferencesHelper.isContactTab();
    }

    @Override
    public void setIsContactTab(boolean isContactTab) {
        preferencesHelper.setIsContactTab(isContactTab);
    }

    /**
     * The enabled flag is local. Changing it does not call setVoicemail on the server.
     */
    @Override
    public boolean isVoiceMailEnabled() {
        return preferencesHelper.isVoiceMailEnabled();
    }

    @Override
    public void setIsVoiceMailEnabled(boolean isEnabled) {
        preferencesHelper.setIsVoiceMailEnabled(isEnabled);
    }

    /**
     * The list request returns summaries and the details request returns one message's data.
     * Neither writes to the voice mail rows in dbHelper.
     */
    @Override
    public void getVoiceMailListRequest(RequestPattern requestPattern, ResponseCallback<VoiceMailListModel> responseCallback) {
        apiHelper.getVoiceMailListRequest(requestPattern,responseCallback);
    }

    @Override
    public void getVoiceMailDetailsRequest(RequestPattern requestPattern, ResponseCallback<VoiceMailDetailsModel> responseCallback) {
        apiHelper.getVoiceMailDetailsRequest(requestPattern,responseCallback);
    }

    @Override
    public void callRecordingRequest(RequestPattern requestPattern, ResponseCallback<Object> objectResponseCallback) {
        apiHelper.callRecordingRequest(requestPattern, objectResponseCallback);
    }

    @Override
    public void getUnavailableCodesListRequest(RequestPattern requestPattern, ResponseCallback<GetUnavailableCodesModel> responseCallback) {
        apiHelper.getUnavailableCodesListRequest(requestPattern,responseCallback);
    }

    /**
     * The set requests here and just below (DND, CFA, hide number and voice mail) change server
     * settings only. The stored snapshots from storeDnd and the like are not updated by them.
     */
    @Override
    public void setDND(RequestPattern requestPattern, ResponseCallback<Object> objectResponseCallback) {
        apiHelper.setDND(requestPattern,objectResponseCallback);
    }

    @Override
    public void setCFA(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setCFA(requestPattern, responseCallback);
    }

    @Override
    public void setHideNumber(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setHideNumber(requestPattern, responseCallback);
    }

    @Override
    public void setVoicemail(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setVoicemail(requestPattern, responseCallback);
    }

    /**
     * IM login, logout and keep-alive return SuccessModel. This class does not set
     * setImLoginRequestInProgress around them, so callers must set and clear that flag themselves.
     */
    @Override
    public void imLoginRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
       apiHelper.imLoginRequest(requestPattern,responseCallback);
    }

    @Override
    public void receivedMessageRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
        apiHelper.receivedMessageRequest(requestPattern, responseCallback);
    }

    /**
     * Fetched messages are not inserted locally here. insertAllImMessages is a separate call.
     */
    @Override
    public void getMessagesRequest(RequestPattern requestPattern, ResponseCallback<GetMessagesModel> responseCallback) {
        apiHelper.getMessagesRequest(requestPattern, responseCallback);
    }

    /**
     * The conference and transfer requests from here through answerCallRequest each use Object
     * callbacks and carry all call identifiers inside the RequestPattern.
     */
    @Override
    public void callRecordActionRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.callRecordActionRequest(requestPattern, responseCallback);
    }

    @Override
    public void addToConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.addToConferenceRequest(requestPattern, responseCallback);
    }

    @Override
    public void consultativeTransferRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.consultativeTransferRequest(requestPattern, responseCallback);
    }

    @Override
    public void retrieveConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.retrieveConferenceRequest(requestPattern, responseCallback);
    }

    @Override
    public void holdConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.holdConferenceRequest(requestPattern, responseCallback);
    }

    @Override
    public void answerCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.answerCallRequest(requestPattern, responseCallback);
    }

    @Override
    public void updateAdvanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<AdvanceCallSubscriptionModel> responseCallback) {
        apiHelper.updateAdvanceCallSubscriptionRequest(requestPattern, responseCallback);
    }

    /**
     * Sends a message to the server only. Keeping a local copy needs insertAllImMessages.
     */
    @Override
    public void sendImMessageRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.sendImMessageRequest(requestPattern, responseCallback);
    }

    @Override
    public void imLogOutRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
        apiHelper.imLogOutRequest(requestPattern, responseCallback);
    }

    @Override
    public void deleteAdvanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.deleteAdvanceCallSubscriptionRequest(requestPattern, responseCallback);
    }

    /**
     * Does not record the request time. Callers use updateKeepAliveRequestTime, which is stored in
     * preferences.
     */
    @Override
    public void keepAliveRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
        apiHelper.keepAliveRequest(requestPattern, responseCallback);
    }

    /**
     * Deletes on the server only. The local row is removed separately with
     * deleteVoiceMailDbforMessageId.
     */
    @Override
    public void deleteVoiceMailRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.deleteVoiceMailRequest(requestPattern, responseCallback);
    }

    /**
     * Changes the server read state. Local rows are marked with setSelectedVoiceMailAsReadInDb or
     * the related methods.
     */
    @Override
    public void setVoiceMailReadStatusRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setVoiceMailReadStatusRequest(requestPattern, responseCallback);
    }

    @Override
    public void pullCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.pullCallRequest(requestPattern, responseCallback);
    }

    @Override
    public void modifyBWAlertAllLocation(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.modifyBWAlertAllLocation(requestPattern, responseCallback);
    }

    @Override
    public void sendDTMF(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.sendDTMF(requestPattern, responseCallback);
    }

    @Override
    public void addToPersonalDirectoryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.addToPersonalDirectoryRequest(requestPattern, responseCallback);
    }

    /**
     * The branding result is returned through the callback. The time of success is stored
     * separately with updateBrandingSuccessTime.
     */
    @Override
    public void reducedBrandingRequest(RequestPattern requestPattern, ResponseCallback<ReducedBrandingModel> responseCallback) {
        apiHelper.reducedBrandingRequest(requestPattern, responseCallback);
    }

    /**
     * The CRM login result is not saved here. The session id, security token, login time and
     * expiry time each have their own setter further down.
     */
    @Override
    public void crmLoginRequest(RequestPattern requestPattern, ResponseCallback<CRMLoginModel> responseCallback) {
        apiHelper.crmLoginRequest(requestPattern, responseCallback);
    }

    @Override
    public void crmSearchRequest(RequestPattern requestPattern, ResponseCallback<CRMSearchModel> responseCallback) {
        apiHelper.crmSearchRequest(requestPattern, responseCallback);
    }

    @Override
    public void crmCallLogRequest(RequestPattern requestPattern, ResponseCallback<CRMCallLogModel> responseCallback) {
        apiHelper.crmCallLogRequest(requestPattern, responseCallback);
    }

    /**
     * The three conference bridge requests return typed models. The bridge data is stored only as
     * a String through setConferenceBridgeData.
     */
    @Override
    public void getMeetMeConferenceIdRequest(RequestPattern requestPattern, ResponseCallback<MeetMeConferenceModel> responseCallback) {
        apiHelper.getMeetMeConferenceIdRequest(requestPattern, responseCallback);
    }

    @Override
    public void getConferenceBridgeListRequest(RequestPattern requestPattern, ResponseCallback<ConferenceBridgeListModel> responseCallback) {
        apiHelper.getConferenceBridgeListRequest(requestPattern, responseCallback);
    }

    @Override
    public void getConferenceModeratorPinRequest(RequestPattern requestPattern, ResponseCallback<ModeratorPinModel> responseCallback) {
        apiHelper.getConferenceModeratorPinRequest(requestPattern, responseCallback);
    }

    /**
     * The status type string is separate from the IM status and the status color. Each has its own
     * pair of methods.
     */
    @Override
    public void setUserStatusType(String statusType) {
        preferencesHelper.setUserStatusType(statusType);
    }

    @Override
    public String getUserStatusType() {
        return preferencesHelper.getUserStatusType();
    }

    @Override
    public void setIsOverridden(boolean isOverridden) {
        preferencesHelper.setIsOverridden(isOverridden);
    }

    @Override
    public boolean isOverridden() {
        return preferencesHelper.isOverridden();
    }


    /**
     * The first-time flags for IM login, call count and voice mail are independent booleans.
     * Clearing one does not affect the others.
     */
    @Override
    public boolean isImLoginforFirstTime() {
        return preferencesHelper.isImLoginforFirstTime();
    }

    @Override
    public void setIsImLoginforFirstTime(boolean isImLoginforFirstTime) {
        preferencesHelper.setIsImLoginforFirstTime(isImLoginforFirstTime);
    }

    @Override
    public void setIsConfigurationComplete(boolean isComplete) {
        preferencesHelper.setIsConfigurationComplete(isComplete);
    }

    @Override
    public boolean isConfigurationComplete() {
        return preferencesHelper.isConfigurationComplete();
    }

    @Override
    public void setCallControlMenuVisibility(boolean isVisible) {
        preferencesHelper.setCallControlMenuVisibility(isVisible);
    }

    @Override
    public boolean isCallControlMenuVisibility() {
        return preferencesHelper.isCallControlMenuVisibility();
    }

    @Override
    public boolean isCallCountFirstTime() {
        return preferencesHelper.isCallCountFirstTime();
    }

    @Override
    public void setCallCountFirstTime(boolean isCallCountFirstTime) {
        preferencesHelper.setCallCountFirstTime(isCallCountFirstTime);
    }

    /**
     * The color is an int passed unchanged. Its encoding is set by callers.
     */
    @Override
    public void setStatusColor(int statusColor) {
        preferencesHelper.setStatusColor(statusColor);
    }

    @Override
    public int getStatusColor() {
        return preferencesHelper.getStatusColor();
    }

    /**
     * Writes the value read by getLastUserId near the top of the class.
     */
    @Override
    public void setLastUserId(String lastUserId) {
        preferencesHelper.setLastUserId(lastUserId);
    }

    @Override
    public void setAppVersion(String appVersion) {
        preferencesHelper.setAppVersion(appVersion);
    }

    @Override
    public String getAppVersion() {
        return preferencesHelper.getAppVersion();
    }

    /**
     * This id is independent of setXsiApplicationId. Both are plain Strings.
     */
    @Override
    public void setXsiEventsApplicationId(String xsiEventsApplicationId) {
        preferencesHelper.setXsiEventsApplicationId(xsiEventsApplicationId);
    }

    @Override
    public String getXsiEventsApplicationId() {
        return preferencesHelper.getXsiEventsApplicationId();
    }

    @Override
    public void setXsiSecurityProtocol(String xsiSecurityProtocol) {
        preferencesHelper.setXsiSecurityProtocol(xsiSecurityProtocol);
    }

    @Override
    public String getXsiSecurityProtocol() {
        return preferencesHelper.getXsiSecurityProtocol();
    }

    @Override
    public void setHasEndPointAddress(boolean hasEndPointAddress) {
        preferencesHelper.setHasEndPointAddress(hasEndPointAddress);
    }

    @Override
    public boolean getHasEndPointAddress() {
        return preferencesHelper.getHasEndPointAddress();
    }

    /**
     * The caller supplies the time, because no clock is read here. Example: passing
     * System.currentTimeMillis() stores milliseconds since the epoch, and getKeepAliveRequestTime
     * returns that number for comparison.
     */
    @Override
    public void updateKeepAliveRequestTime(long timeMillis) {
        preferencesHelper.updateKeepAliveRequestTime(timeMillis);
    }

    @Override
    public long getKeepAliveRequestTime() {
        return preferencesHelper.getKeepAliveRequestTime();
    }

    /**
     * This flag must be set and cleared by callers, since imLoginRequest above never changes it.
     */
    @Override
    public void setImLoginRequestInProgress(boolean isImLoginRequest) {
        preferencesHelper.setImLoginRequestInProgress(isImLoginRequest);
    }

    @Override
    public boolean isImLoginRequestInProgress() {
        return preferencesHelper.isImLoginRequestInProgress();
    }

    @Override
    public void setUserPreference(String userPreference) {
        preferencesHelper.setUserPreference(userPreference);
    }

    @Override
    public String getUserPreference() {
        return preferencesHelper.getUserPreference();
    }

    @Override
    public void setStatusUpdatedTime(long timeMillis) {
        preferencesHelper.setStatusUpdatedTime(timeMillis);
    }

    @Override
    public long getStatusUpdatedTime() {
        return preferencesHelper.getStatusUpdatedTime();
    }

    @Override
    public void setUserImStatus(String imStatus) {
        preferencesHelper.setUserImStatus(imStatus);
    }

    @Override
    public String getUserImStatus() {
        return preferencesHelper.getUserImStatus();
    }

    /**
     * The setter's parameter is named callStatus but holds the fetch status String.
     */
    @Override
    public String getApiFetchStatus() {
        return preferencesHelper.getApiFetchStatus();
    }

    @Override
    public void setApiFetchStatus(String callStatus) {
        preferencesHelper.setApiFetchStatus(callStatus);
    }

    /**
     * The list arrives as a JSON String. Any conversion to and from directory objects is done by
     * callers.
     */
    @Override
    public void setFavoriteDirectoryList(String toJson) {
        preferencesHelper.setFavoriteDirectoryList(toJson);
    }

    @Override
    public String getFavoriteDirectoryList() {
        return preferencesHelper.getFavoriteDirectoryList();
    }

    /**
     * The boolean result and the timestamp from updateLicenseSuccessTime further down are stored
     * separately. Setting one does not set the other.
     */
    @Override
    public boolean isLicenseSuccess() {
        return preferencesHelper.isLicenseSuccess();
    }

    @Override
    public void setLicenseSuccess(boolean licenseSuccess) {
        preferencesHelper.setLicenseSuccess(licenseSuccess);
    }

    @Override
    public void setRejectionReason(String reason) {
        preferencesHelper.setRejectionReason(reason);
    }

    @Override
    public String getRejectionReason() {
        return preferencesHelper.getRejectionReason();
    }

    /**
     * The assigned and logged-in flags are separate booleans. clearCrmCredentials further down
     * runs in preferencesHelper, and whether it resets them is decided there.
     */
    @Override
    public boolean isCrmAssigned() {
        return preferencesHelper.isCrmAssigned();
    }

    @Override
    public void setIsCrmAssigned(boolean isCrmAssigned) {
        preferencesHelper.setIsCrmAssigned(isCrmAssigned);
    }

    @Override
    public boolean isCrmLoggedIn() {
        return preferencesHelper.isCrmLoggedIn();
    }

    @Override
    public void setIsCrmLoggedIn(boolean isCrmLoggedIn) {
        preferencesHelper.setIsCrmLoggedIn(isCrmLoggedIn);
    }

    @Override
    public void setCrmLoginSessionId(String sessionId) {
        preferencesHelper.setCrmLoginSessionId(sessionId);
    }

    @Override
    public String getCrmLoginSessionId() {
        return preferencesHelper.getCrmLoginSessionId();
    }

    /**
     * Login time and expiry time are separate longs with no comparison here, so any check of
     * whether the session has expired is made by callers from these two values.
     */
    @Override
    public void setCrmLoginTime(long timeMillis) {
        preferencesHelper.setCrmLoginTime(timeMillis);
    }

    @Override
    public long getCrmLoginTime() {
        return preferencesHelper.getCrmLoginTime();
    }

    @Override
    public void setCrmExpiryTime(long timeMillis) {
        preferencesHelper.setCrmExpiryTime(timeMillis);
    }

    @Override
    public long getCrmExpiryTime() {
        return preferencesHelper.getCrmExpiryTime();
    }

    @Override
    public void setCrmSecurityToken(String securityToken) {
        preferencesHelper.setCrmSecurityToken(securityToken);
    }

    @Override
    public String getCrmSecurityToken() {
        return  preferencesHelper.getCrmSecurityToken();
    }

    /**
     * The login id and password are stored as given, with no encoding in this class.
     */
    @Override
    public void setCrmLoginId(String crmLoginId) {
        preferencesHelper.setCrmLoginId(crmLoginId);
    }

    @Override
    public String getCrmLoginId() {
        return preferencesHelper.getCrmLoginId();
    }

    @Override
    public void setCrmLoginPassword(String crmLoginPassword) {
        preferencesHelper.setCrmLoginPassword(crmLoginPassword);
    }

    @Override
    public String getCrmLoginPassword() {
        return preferencesHelper.getCrmLoginPassword();
    }

    /**
     * The three include flags for contacts, leads and accounts are independent. Nothing here
     * requires at least one to be set.
     */
    @Override
    public void setIsIncludeContacts(boolean isIncludeContacts) {
        preferencesHelper.setIsIncludeContacts(isIncludeContacts);
    }

    @Override
    public boolean isIncludeContacts() {
        return preferencesHelper.isIncludeContacts();
    }

    @Override
    public void setIsIncludeLeads(boolean isIncludeLeads) {
        preferencesHelper.setIsIncludeLeads(isIncludeLeads);
    }

    @Override
    public boolean isIncludeLeads() {
        return preferencesHelper.isIncludeLeads();
    }

    @Override
    public void setIsIncludeAccounts(boolean isIncludeAccounts) {
        preferencesHelper.setIsIncludeAccounts(isIncludeAccounts);
    }

    @Override
    public boolean isIncludeAccounts() {
        return preferencesHelper.isIncludeAccounts();
    }

    @Override
    public void setCrmServerAddress(String serverAddress) {
        preferencesHelper.setCrmServerAddress(serverAddress);
    }

    @Override
    public String getCrmServerAddress() {
        return preferencesHelper.getCrmServerAddress();
    }

    @Override
    public void setConferenceBridgeData(String conferenceBridgeData) {
        preferencesHelper.setConferenceBridgeData(conferenceBridgeData);
    }

    @Override
    public String getConferenceBridgeData() {
        return preferencesHelper.getConferenceBridgeData();
    }

    /**
     * Marks CRM call log rows read by crmId, separately from the name- and user-based read methods
     * above.
     */
    @Override
    public void setSelectedCrmCallLogAsReadInDb(String crmId) {
        dbHelper.setSelectedCrmCallLogAsReadInDb(crmId);
    }

    /**
     * The get and set pairs from here through getSRPRequest each fetch a typed model or send a
     * change with an Object callback. The store and retrieve snapshots further down are not
     * updated by them.
     */
    @Override
    public void setAnonymousCRRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setAnonymousCRRequest(requestPattern, responseCallback);
    }

    @Override
    public void getAnonymousCRRequest(RequestPattern requestPattern, ResponseCallback<AnonymousCallRejectionModel> responseCallback) {
        apiHelper.getAnonymousCRRequest(requestPattern, responseCallback);
    }

    @Override
    public void setInternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setInternalCLIDDeliveryRequest(requestPattern, responseCallback);
    }

    @Override
    public void getInternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<InternalCallLineIDDeliveryModel> responseCallback) {
        apiHelper.getInternalCLIDDeliveryRequest(requestPattern, responseCallback);
    }

    @Override
    public void setExternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setExternalCLIDDeliveryRequest(requestPattern, responseCallback);
    }

    @Override
    public void getExternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<ExternalCallLineIDDeliveryModel> responseCallback) {
        apiHelper.getExternalCLIDDeliveryRequest(requestPattern, responseCallback);
    }

    @Override
    public void setCFBRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setCFBRequest(requestPattern, responseCallback);
    }

    @Override
    public void getCFBRequest(RequestPattern requestPattern, ResponseCallback<CfbModel> responseCallback) {
        apiHelper.getCFBRequest(requestPattern, responseCallback);
    }

    @Override
    public void setCFNARequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setCFNARequest(requestPattern, responseCallback);
    }

    @Override
    public void getCFNARequest(RequestPattern requestPattern, ResponseCallback<CfnaModel> responseCallback) {
        apiHelper.getCFNARequest(requestPattern, responseCallback);
    }

    @Override
    public void setRemoteOfficeRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setRemoteOfficeRequest(requestPattern, responseCallback);
    }

    @Override
    public void getRemoteOfficeRequest(RequestPattern requestPattern, ResponseCallback<RemoteOfficeModel> responseCallback) {
        apiHelper.getRemoteOfficeRequest(requestPattern, responseCallback);
    }

    @Override
    public void setCallWaitingRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setCallWaitingRequest(requestPattern, responseCallback);
    }

    @Override
    public void getCallWaitingRequest(RequestPattern requestPattern, ResponseCallback<CallWaitingModel> responseCallback) {
        apiHelper.getCallWaitingRequest(requestPattern, responseCallback);
    }

    @Override
    public void setSRPRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiHelper.setSRPRequest(requestPattern, responseCallback);
    }

    @Override
    public void getSRPRequest(RequestPattern requestPattern, ResponseCallback<SrpModel> responseCallback) {
        apiHelper.getSRPRequest(requestPattern, responseCallback);
    }

    /**
     * The CRM lookups here pass the crmId string unchanged. The last one names it crmId though it
     * checks the contact lookup data.
     */
    @Override
    public String getContactTypeFromCrmIdDb(String crmId) {
        return dbHelper.getContactTypeFromCrmIdDb(crmId);
    }

    @Override
    public String getAccountIdFromCrmIdDb(String crmId) {
        return dbHelper.getAccountIdFromCrmIdDb(crmId);
    }

    @Override
    public boolean isCrmNumberExistsinContactLookupDb(String crmId) {
        return dbHelper.isCrmNumberExistsinContactLookupDb(crmId);
    }

    @Override
    public boolean isVoiceMailforFirstTime() {
        return preferencesHelper.isVoiceMailforFirstTime();
    }

    @Override
    public void setIsVoiceMailforFirstTime(boolean isFirstTime) {
        preferencesHelper.setIsVoiceMailforFirstTime(isFirstTime);
    }

    /**
     * Requests a trial license. No license flag or time is set here on success.
     */
    @Override
    public void assignTrialLicenseRequest(RequestPattern requestPattern, ResponseCallback<AssignTrialLicenseModel> responseCallback) {
        apiHelper.assignTrialLicenseRequest( requestPattern,  responseCallback);
    }

    /**
     * Clears CRM values in preferences. The CRM tables in dbHelper are removed separately by
     * deleteAllCrmContactLookupsFromDb and deleteAllCrmDirectoriesFromDb.
     */
    @Override
    public void clearCrmCredentials() {
        preferencesHelper.clearCrmCredentials();
    }

    @Override
    public void setIsToShowCrmLicenseExpiry(boolean isToShowCrmLicenseExpiry) {
        preferencesHelper.setIsToShowCrmLicenseExpiry(isToShowCrmLicenseExpiry);
    }

    @Override
    public boolean isToShowCrmLicenseExpiry() {
        return preferencesHelper.isToShowCrmLicenseExpiry();
    }

    /**
     * These updates key on callId and voiceMailId alone, unlike the CRM variants above that also
     * carry crmId or userId. isRead is again an int.
     */
    @Override
    public void updateCallLogDb(String name, String callId) {
        dbHelper.updateCallLogDb(name,callId);
    }

    @Override
    public void updateVoiceMailDb(String name, String voiceMailId,int isRead) {
        dbHelper.updateVoiceMailDb(name,voiceMailId,isRead);
    }

    /**
     * Returns whatever String dbHelper gives for the message id. The value for an id that does not
     * exist is decided there.
     */
    @Override
    public String getmessageIdifExistsinVoiceMailDb(String messageId) {
       return dbHelper.getmessageIdifExistsinVoiceMailDb(messageId);
    }

    /**
     * Stores a caller-supplied millisecond time, read back by getLicenseSuccessTime.
     */
    @Override
    public void updateLicenseSuccessTime(long timeMillis) {
        preferencesHelper.updateLicenseSuccessTime(timeMillis);
    }

    @Override
    public long getLicenseSuccessTime() {
        return preferencesHelper.getLicenseSuccessTime();
    }

    @Override
    public void deleteAllCrmContactLookupsFromDb() {
        dbHelper.deleteAllCrmContactLookupsFromDb();
    }

    @Override
    public void deleteAllCrmDirectoriesFromDb() {
        dbHelper.deleteAllCrmDirectoriesFromDb();
    }

    /**
     * The failure flag and the unauthorized flag below are independent booleans. Setting one
     * leaves the other as it was.
     */
    @Override
    public boolean isLicenseProcedureFailed() {
        return preferencesHelper.isLicenseProcedureFailed();
    }

    @Override
    public void setIsLicenseProcedureFailed(boolean isLicenseProcedureFailed) {
        preferencesHelper.setIsLicenseProcedureFailed(isLicenseProcedureFailed);
    }

    @Override
    public void setIsUnauthorized(boolean isUnauthorized) {
        preferencesHelper.setIsUnauthorized(isUnauthorized);
    }

    @Override
    public boolean isUnauthorized() {
        return preferencesHelper.isUnauthorized();
    }

    /**
     * keepCount passes through with no range check, so 0 or a negative value reaches dbHelper as
     * given.
     */
    @Override
    public void deleteOldCallLogsFromDb(int keepCount) {
        dbHelper.deleteOldCallLogsFromDb(keepCount);
    }

    /**
     * Each store and retrieve pair from here through retrieveUnavailableCodesList keeps one
     * service snapshot as a String. Converting to and from model types is the caller's job, and
     * retrieve returns whatever preferencesHelper holds.
     */
    @Override
    public void storeDnd(String dndModel) {
        preferencesHelper.storeDnd(dndModel);
    }

    @Override
    public String retrieveDnd() {
        return preferencesHelper.retrieveDnd();
    }

    @Override
    public void storeCfa(String cfaModel) {
        preferencesHelper.storeCfa(cfaModel);
    }

    @Override
    public String retrieveCfa() {
        return preferencesHelper.retrieveCfa();
    }

    @Override
    public void storeHideNumber(String hidePhoneNumberModel) {
        preferencesHelper.storeHideNumber(hidePhoneNumberModel);
    }

    @Override
    public String retrieveHideNumber() {
        return preferencesHelper.retrieveHideNumber();
    }

    @Override
    public void storeBroadWorksAnyWhereLocations(String broadWorksAnyWhereLocationRequestModel) {
        preferencesHelper.storeBroadWorksAnyWhereLocations(broadWorksAnyWhereLocationRequestModel);
    }

    @Override
    public String retrieveBroadWorksAnyWhereLocations() {
        return preferencesHelper.retrieveBroadWorksAnyWhereLocations();
    }

    @Override
    public void storeCallRecording(String callRecordingModel) {
        preferencesHelper.storeCallRecording(callRecordingModel);
    }

    @Override
    public String retrieveCallRecording() {
        return preferencesHelper.retrieveCallRecording();
    }

    @Override
    public void storeVoiceMail(String voiceMailModel) {
        preferencesHelper.storeVoiceMail(voiceMailModel);
    }

    @Override
    public String retrieveVoiceMail() {
        return preferencesHelper.retrieveVoiceMail();
    }

    @Override
    public void storeAnonymousCallRejection(String callRejectionModel) {
        preferencesHelper.storeAnonymousCallRejection(callRejectionModel);
    }

    @Override
    public String retrieveAnonymousCallRejection() {
        return preferencesHelper.retrieveAnonymousCallRejection();
    }

    @Override
    public void storeInternalCallLine(String internalCallLineIDDeliveryModel) {
        preferencesHelper.storeInternalCallLine(internalCallLineIDDeliveryModel);
    }

    @Override
    public String retrieveInternalCallLine() {
        return preferencesHelper.retrieveInternalCallLine();
    }

    @Override
    public void storeExternalCallLine(String externalCallLineIDDeliveryModel) {
        preferencesHelper.storeExternalCallLine(externalCallLineIDDeliveryModel);
    }

    @Override
    public String retrieveExternalCallLine() {
        return  preferencesHelper.retrieveExternalCallLine();
    }

    @Override
    public void storeCfb(String cfbModel) {
        preferencesHelper.storeCfb(cfbModel);
    }

    @Override
    public String retrieveCfb() {
        return preferencesHelper.retrieveCfb();
    }

    @Override
    public void storeCfna(String cfnaModel) {
        preferencesHelper.storeCfna(cfnaModel);
    }

    @Override
    public String retrieveCfna() {
        return preferencesHelper.retrieveCfna();
    }

    @Override
    public void storeRemoteOffice(String roModel) {
        preferencesHelper.storeRemoteOffice(roModel);
    }

    @Override
    public String retrieveRemoteOffice() {
        return preferencesHelper.retrieveRemoteOffice();
    }

    @Override
    public void storeCallWaiting(String callWaitingModel) {
        preferencesHelper.storeCallWaiting(callWaitingModel);
    }

    @Override
    public String retrieveCallWaiting() {
        return preferencesHelper.retrieveCallWaiting();
    }

    @Override
    public void storeSrp(String srpModel) {
        preferencesHelper.storeSrp(srpModel);
    }

    @Override
    public String retrieveSrp() {
        return preferencesHelper.retrieveSrp();
    }

    /**
     * The call centers snapshot is stored as a String. getCallCenters fetches a fresh model from
     * the server without updating it.
     */
    @Override
    public void storeCallCenters(String callCenterModel) {
        preferencesHelper.storeCallCenters(callCenterModel);
    }

    @Override
    public String retrieveCallCenters() {
        return preferencesHelper.retrieveCallCenters();
    }

    @Override
    public void storeUnavailableCodesList(String getUnavailableCodesModel) {
        preferencesHelper.storeUnavailableCodesList(getUnavailableCodesModel);
    }

    @Override
    public String retrieveUnavailableCodesList() {
        return preferencesHelper.retrieveUnavailableCodesList();
    }

    /**
     * The refresh-on-startup flag is stored only. No fetch is started here.
     */
    @Override
    public void setRefreshDirectorySettings(boolean isRefreshDirectoryOnStartup) {
        preferencesHelper.setRefreshDirectorySettings(isRefreshDirectoryOnStartup);
    }

    @Override
    public boolean getRefreshDirectorySettings() {
        return preferencesHelper.getRefreshDirectorySettings();
    }

    /**
     * This value comes from preferencesHelper. It is not built in this class from getGroupName and
     * getEnterPrise.
     */
    @Override
    public String getGroupOrEnterpriseName() {
        return preferencesHelper.getGroupOrEnterpriseName();
    }

    /**
     * Stores the time the caller gives, paired with reducedBrandingRequest above only through
     * caller code.
     */
    @Override
    public void updateBrandingSuccessTime(long brandingSuccessTime) {
        preferencesHelper.updateBrandingSuccessTime(brandingSuccessTime);
    }

    @Override
    public long getBrandingSuccessTime() {
        return preferencesHelper.getBrandingSuccessTime();
    }

    /**
     * Both userId lookups return dbHelper's result unchanged: a CallDirectory here and a name
     * String below. They differ from the number-based lookups near the middle of the class.
     */
    @Override
    public CallDirectory contactLookUpDirectoryByUserId(String userId) {
        return dbHelper.contactLookUpDirectoryByUserId(userId);
    }

    @Override
    public String contactLookUpNameByUserId(String userId) {
        return  dbHelper.contactLookUpNameByUserId(userId);
    }
}
