/*
 * Declares the contract for saving and reading the app's persisted settings and session state,
 * mostly as getter and setter pairs. The store and retrieve methods form a separate family of
 * String values, and a few values are read-only or write-only here. Nothing in the interface fixes
 * where values are kept or what an unset value yields; that belongs to the implementing class.
 */
package com.ralmerix.unity.mobile.android.data.pref;

import java.util.Set;

public interface PreferenceHelper {

    /**
     * Each storeX method from here to storeCallCenters has a retrieveX counterpart below, and all
     * of them move a single String, so any list held in one has to travel encoded in that one
     * string.
     */
    void storeUnavailableCodesList(String code);

    String retrieveUnavailableCodesList();

    /**
     * Uses set and get naming rather than store and retrieve, though it also moves one String.
     */
    void setRejectionReason(String reason);

    String getRejectionReason();

    void storeSrp(String code);

    void storeHideNumber(String code);

    void storeCfb(String code);

    void storeCfna(String code);

    void storeCfa(String code);

    void storeCallWaiting(String code);

    void storeDnd(String code);

    void storeAnonymousCallRejection(String code);

    void storeBroadWorksAnyWhereLocations(String code);

    void storeCallRecording(String code);

    void storeVoiceMail(String code);

    void storeRemoteOffice(String code);

    void storeInternalCallLine(String code);

    void storeExternalCallLine(String code);

    void storeCallCenters(String code);

    String retrieveSrp();

    String retrieveHideNumber();

    String retrieveCfb();

    String retrieveCfna();

    String retrieveCfa();

    String retrieveCallWaiting();

    String retrieveDnd();

    String retrieveAnonymousCallRejection();

    String retrieveBroadWorksAnyWhereLocations();

    String retrieveCallRecording();

    String retrieveVoiceMail();

    String retrieveRemoteOffice();

    String retrieveInternalCallLine();

    String retrieveExternalCallLine();

    String retrieveCallCenters();

    /**
     * A method of the same name on PreferenceManager supplies the domain that CallingPartyInfo
     * appends after "@" to user ids lacking one, so a stored domain that already starts with "@"
     * would produce a doubled "@".
     */
    String getInstantMessageDomain();

    void setInstantMessageDomain(String imDomain);

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    String getCrmServerAddress();

    void setCrmServerAddress(String crmServerAddress);

    String getCrmSecurityToken();

    void setCrmSecurityToken(String crmSecurityToken);

    String getCrmLoginSessionId();

    void setCrmLoginSessionId(String crmLoginSessionId);

    String getCrmLoginId();

    void setCrmLoginId(String crmLoginId);

    String getCrmLoginPassword();

    void setCrmLoginPassword(String crmLoginPassword);

    void clearCrmCredentials();

    boolean isCrmLoggedIn();

    void setIsCrmLoggedIn(boolean imLogin);

    String getLicenseType();

    void setLicenseType(String licenseType);

    /**
     * Typed as String despite the setter's parameter name isFetched, so callers compare string
     * values rather than test a boolean.
     */
    String getApiFetchStatus();

    void setApiFetchStatus(String isFetched);

    String getLastUserId();

    void setLastUserId(String lastUserId);

    String getPassword();

    void setPassword(String password);

    /**
     * Boolean setters are named inconsistently, setIsRememberPassword here but setLicenseSuccess
     * and setLoggedIn elsewhere, so search by the getter's stem when looking for a pair.
     */
    boolean isRememberPassword();

    void setIsRememberPassword(boolean rememberPassword);

    boolean isComDirFinished();

    void setIsComDirFinished(boolean isComDirFinished);

    boolean isPersonalDirFinished();

    void setIsPersonalDirFinished(boolean isPersonalDirFinished);

    boolean isPhoneDirFinished();

    void setIsPhoneDirFinished(boolean isPhoneDirFinished);

    boolean isGroupDirFinished();

    void setIsGroupDirFinished(boolean isGroupDirFinished);

    /**
     * An int cycle setting, separate from the long keep-alive request time declared further down.
     */
    int getKeepAliveCycle();

    void setKeepAliveCycle(int keepAliveCycle);

    boolean isLicenseSuccess();

    void setLicenseSuccess(boolean isLicence);

    boolean isLicenseProcedureFailed();

    void setIsLicenseProcedureFailed(boolean isLicenseProcedureFailed);

    String getRedirectedServerAddress();

    void setRedirectedServerAddress(String serverAddress);


    String getOutGoingCallType();

    void setOutGoingCallType(String type);

    String getTempOutGoingCallType();

    void setTempOutGoingCallType(String type);

    /**
     * Some boolean getters use a get prefix instead of is, as with getGroupByContact and
     * getShowCallStatus.
     */
    boolean getSaveConfiguration();

    void setSaveConfiguration(boolean saveConfiguration);

    int getDefaultListSelectedIndex();

    void setDefaultListSelectedIndex(int selectedIndex);

    int getNotificationOrderSelectedIndex();

    void setNotificationOrderSelectedIndex(int selectedIndex);

    /**
     * Like getFavoriteDirectoryList, getConferenceBridgeData and getUserPreference, this holds its
     * content as a single String, so any structure must be encoded into it and decoded when read.
     */
    String getCallDatas();

    void setCallDatas(String callDatas);

    boolean getGroupByContact();

    void setGroupByContact(boolean value);

    boolean getEnterPrise();

    void setEnterPrise(boolean value);

    /**
     * The only Set-valued entry; all the others are scalars or Strings.
     */
    Set<String> getAssignedService();

    void setAssignedService(Set<String> assignedService);


    boolean isDirectoryLoadingFinished();

    void setDirectoryLoadingFinished(boolean isDirectoryLoadingFinished);


    /**
     * Read-only through this interface: no matching setter is declared.
     */
    String getTransferCallId();


    String getSelectedService();

    void setSelectedService(String selectedService);

    /**
     * Held as a float, so callers get a number rather than version text.
     */
    float getBWVersion();

    void setBWVersion(float BWVersion);

    boolean getShowCallStatus();

    void setShowCallStatus(boolean preference);

    boolean getShowIMStatus();

    void setShowIMStatus(boolean showIMStatus);

    boolean getShowVoiceMailTab();

    void setShowVoiceMailTab(boolean showVoiceMailTab);

    boolean isVoiceMailforFirstTime();

    void setIsVoiceMailforFirstTime(boolean isVoiceMailforFirstTime);

    boolean isCallCountFirstTime();

    void setCallCountFirstTime(boolean isCallCountFirstTime);

    boolean isContactTab();

    void setIsContactTab(boolean isContactTab);

    boolean isUnauthorized();

    void setIsUnauthorized(boolean isUnauthorized);

    boolean isAppinForeground();

    void setIsAppinForeground(boolean isAppinForeground);

    long getCrmLoginTime();

    void setCrmLoginTime(long crmLoginTime);

    boolean isCallDetailsAvailable();

    void setIsCallDetailsAvailable(boolean isAvailable);

    boolean isConfigurationComplete();

    void setIsConfigurationComplete(boolean isConfigurationComplete);




    long getCrmExpiryTime();

    void setCrmExpiryTime(long crmExpiryTime);

    boolean isToShowCrmLicenseExpiry();

    void setIsToShowCrmLicenseExpiry(boolean isToShowCrmLicenseExpiry);


    boolean isCallControlActive();

    void setCallControlActive(boolean isCallControlActive);

    int getCallRecordingState();

    void setCallRecordingState(int state);

    String getServiceProviderName();

    void setServiceProviderName(String serviceProviderName);

    boolean getSignInAutomatically();

    void setSignInAutomatically(boolean value);


    /**
     * The option is an int while getUserCanChangeCallRecordingOption is a String, so the two are
     * read and written with different types.
     */
    int getCallRecordingOption();

    void setCallRecordingOption(int value);

    String getUserCanChangeCallRecordingOption();

    void setUserCanChangeCallRecordingOption(String value);

    boolean isCallControlMenuVisibility();

    void setCallControlMenuVisibility(boolean value);

    String getFavoriteDirectoryList();

    void setFavoriteDirectoryList(String favoriteDirectoryList);

    String getConferenceBridgeData();

    void setConferenceBridgeData(String conferenceBridgeData);


    String getSelectedBroadWorksAnyWhereLocation();

    void setSelectedBroadWorksAnyWhereLocation(String location);

    void setPopNotification(boolean value);

    boolean getPopNotification();

    boolean isEnterpriseViewAvailable();

    void setIsEnterpriseViewAvailable(boolean enterPriseViewAvailable);

    String getFullName();

    void setFullName(String fullName);

    String getUserPreference();

    void setUserPreference(String userPreference);

    boolean getShowSearchInFavorite();

    void setShowSearchInFavorite(boolean showSearchInFavorite);

    String getAppVersion();

    void setAppVersion(String appVersion);

    String getAdvanceCallSubscriptionId();

    void setAdvanceCallSubscriptionId(String advanceCallSubscriptionId);

    void setHasEndPointAddress(boolean hasEndPointAddress);

    boolean getHasEndPointAddress();

    boolean isImLoginforFirstTime();

    void setIsImLoginforFirstTime(boolean isImLoginforFirstTime);

    /**
     * The license success, keep-alive request and branding success times use update rather than
     * set naming and take the time value as an argument, so the caller supplies it; the status
     * time below uses set instead.
     */
    void updateLicenseSuccessTime(long currentTime);

    long getLicenseSuccessTime();




    boolean getSendImMessageOnEnter();

    void setSendImMessageOnEnter(boolean sendImMessageOnEnter);




    long getKeepAliveRequestTime();

    void updateKeepAliveRequestTime(long currentTime);





    void setStatusUpdatedTime(long currentTime);

    long getStatusUpdatedTime();


    long getBrandingSuccessTime();

    void updateBrandingSuccessTime(long currentTime);

    //--IM Status----------------
    int getStatusColor();

    void setStatusColor(int statusColor);


    String getFcmToken();

    void setFcmToken(String fcmToken);


    boolean isLoggedIn();

    void setLoggedIn(boolean loggedIn);

    boolean getRefreshDirectorySettings();

    void setRefreshDirectorySettings(boolean refreshDirectorySettings);


    String getUserStatusType();

    void setUserStatusType(String userStatusType);



    /**
     * clearPref and logOut are separate calls with no arguments, and neither returns a result, so
     * callers cannot tell from the call whether anything was removed.
     */
    void clearPref();


    void logOut();

    boolean isImLoginRequestInProgress();

    void setImLoginRequestInProgress(boolean imLogin);

    boolean isInstantMessageAvailable();

    void setIsInstantMessageAvailable(boolean instantMessageAvailable);

    boolean isFetchingDirectory();

    void setIsFetchingDirectory(boolean isFetchingDirectory);

    boolean isCommonPhoneListAvailable();

    void setIsCommonPhoneListAvailable(boolean commonPhoneListAvailable);

    boolean isAllowUserToChangePassword();

    void setIsAllowUserToChangePassword(boolean isAllowUserToChangePassword);

    String getUserImStatus();

    void setUserImStatus(String imStatus);

    String getUserId();

    void setUserId(String userId);

    boolean isVoiceMailEnabled();

    void setIsVoiceMailEnabled(boolean isEnabled);

    /**
     * Ports are ints, and getImServerPort is kept separately from this one.
     */
    int getVoipServerPort();

    void setVoipServerPort(int voipServerPort);

    String getServerAddress();

    void setServerAddress(String serverAddress);

    String getXsiServerAddress();

    void setXsiServerAddress(String xsiServerAddress);

    String getXsiSecurityProtocol();

    void setXsiSecurityProtocol(String xsiSecurityProtocol);

    String getLogoPath();

    void setLogoPath(String logoPath);

    String getLogoUrl();

    void setLogoUrl(String logoUrl);

    String getXsiApplicationId();

    void setXsiApplicationId(String xsiApplicationId);

    String getXsiEventsApplicationId();

    void setXsiEventsApplicationId(String xsiEventsApplicationId);

    int getImServerPort();

    void setImServerPort(int imServerPort);

    String getImServerAddress();

    void setImServerAddress(String imServerAddress);

    /**
     * The user GUID is a long, unlike the String user id above.
     */
    long getUserGuid();

    void setUserGuid(long userGuid);

    /**
     * Write-only through this interface: no getter for the handshake flag is declared.
     */
    void setSslHandshake(boolean sslHandshake);


    String getNumber();

    void setNumber(String number);

    String getGroupName();

    void setGroupName(String groupName);

    /**
     * Read-only here, with no setter; it sits beside the separately settable group name.
     */
    String getGroupOrEnterpriseName();

    boolean isOverridden();

    void setIsOverridden(boolean isOverridden);

    /**
     * A String rather than a single char, so a replacement may be several characters or empty.
     */
    String getReplacePlusWith();

    void setReplacePlusWith(String replacePlusWith);

    boolean isCrmAssigned();

    void setIsCrmAssigned(boolean isCrmAssigned);

    boolean isIncludeAccounts();

    void setIsIncludeAccounts(boolean isIncludeAccounts);

    boolean isIncludeContacts();

    void setIsIncludeContacts(boolean isIncludeContacts);

    boolean isIncludeLeads();

    void setIsIncludeLeads(boolean isIncludeLeads);
}
