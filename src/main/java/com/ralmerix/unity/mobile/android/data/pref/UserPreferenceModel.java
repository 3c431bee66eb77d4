/*
 * Holds one user's saved settings as a plain Gson-mapped bean, where each private field carries a
 * @SerializedName key equal to its own name and each has a public getter and setter that read or
 * write it with no checks or conversion. Gson fills the fields directly by reflection, so the JSON
 * keys come from the annotations and not from the accessor names. A key missing from stored JSON
 * leaves its field at the Java default: false for a boolean, 0 for an int, null for a String.
 */
package com.ralmerix.unity.mobile.android.data.pref;

import com.google.gson.annotations.SerializedName;

/**
 * One user's settings, saved on logout (as an element of the JSON list in prefs "userPreference") and restored on login.
 */
public class UserPreferenceModel {

    /**
     * Identifies whose settings these are; nothing in this class requires it to be non-null or
     * unique, so two entries with the same userId in a stored list are not prevented here.
     */
    @SerializedName("userId")
    private String userId;

    /**
     * Stored data is matched against the annotation string, not the field name, so changing an
     * annotation value makes previously saved entries load with this field at false.
     */
    @SerializedName("saveConfiguration")
    private boolean saveConfiguration;

    @SerializedName("refreshDirectorySettings")
    private boolean refreshDirectorySettings;

    @SerializedName("popNotification")
    private boolean popNotification;

    @SerializedName("contactTab")
    private boolean contactTab;

    @SerializedName("showVoiceMailTab")
    private boolean showVoiceMailTab;

    @SerializedName("showIMStatus")
    private boolean showIMStatus;

    @SerializedName("showCallStatus")
    private boolean showCallStatus;

    /**
     * The four per-directory *Finished flags and directoryLoadingFinished are independent
     * booleans, and nothing in this class keeps directoryLoadingFinished in step with the other
     * four.
     */
    @SerializedName("groupDirFinished")
    private boolean groupDirFinished;

    @SerializedName("personalDirFinished")
    private boolean personalDirFinished;

    @SerializedName("phoneDirFinished")
    private boolean phoneDirFinished;

    @SerializedName("comDirFinished")
    private boolean comDirFinished;

    @SerializedName("directoryLoadingFinished")
    private boolean directoryLoadingFinished;

    /**
     * Free-form string with no allowed-value check here; an entry saved without this key restores
     * it as null, so readers must handle null as well as any text.
     */
    @SerializedName("apiFetchStatus")
    private String apiFetchStatus;

    /**
     * Plain index with no bounds check; an absent key restores 0, which a reader indexing into a
     * list of options will take as its first entry.
     */
    @SerializedName("notificationOrderSelectedIndex")
    private int notificationOrderSelectedIndex;

    @SerializedName("defaultListSelectedIndex")
    private int defaultListSelectedIndex;

    /**
     * Kept as a String even though its getter below has an is- prefix; Gson writes and reads it as
     * a JSON string either way.
     */
    @SerializedName("replacePlusWith")
    private String replacePlusWith;

    @SerializedName("groupByContact")
    private boolean groupByContact;

    @SerializedName("sendImMessageOnEnter")
    private boolean sendImMessageOnEnter;

    @SerializedName("signInAutomatically")
    private boolean signInAutomatically;

    /**
     * tempOutGoingCallType and outGoingCallType live under separate keys, and setting one never
     * changes the other.
     */
    @SerializedName("tempOutGoingCallType")
    private String tempOutGoingCallType;

    @SerializedName("outGoingCallType")
    private String outGoingCallType;

    @SerializedName("selectedBroadWorksAnyWhereLocation")
    private String selectedBroadWorksAnyWhereLocation;

    @SerializedName("selectedService")
    private String selectedService;

    @SerializedName("showSearchInFavorite")
    private boolean showSearchInFavorite;

    @SerializedName("configurationComplete")
    private boolean configurationComplete;

    /**
     * The crm* fields form their own block of keys; they are saved and restored together only
     * because they sit in the same object, and no check ties crmLoggedIn to crmSessionId or
     * crmSecurityToken being present.
     */
    @SerializedName("crmAssigned")
    private boolean crmAssigned;

    @SerializedName("crmLoggedIn")
    private boolean crmLoggedIn;

    @SerializedName("crmSessionId")
    private String crmSessionId;

    @SerializedName("crmSecurityToken")
    private String crmSecurityToken;

    @SerializedName("crmLoginId")
    private String crmLoginId;

    @SerializedName("crmLoginPassword")
    private String crmLoginPassword;

    @SerializedName("crmIsIncludeAccounts")
    private boolean crmIsIncludeAccounts;

    @SerializedName("crmIsIncludeContacts")
    private boolean crmIsIncludeContacts;

    @SerializedName("crmIsIncludeLeads")
    private boolean crmIsIncludeLeads;

    @SerializedName("crmServerAddress")
    private String crmServerAddress;

    /**
     * Every accessor is a direct field read or write; no copying is needed because each field is a
     * primitive or an immutable String.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Changing userId touches no other field, so reusing one instance for a different user carries
     * over every setting already held.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSaveConfiguration() {
        return saveConfiguration;
    }

    public void setSaveConfiguration(boolean saveConfiguration) {
        this.saveConfiguration = saveConfiguration;
    }

    public boolean isRefreshDirectorySettings() {
        return refreshDirectorySettings;
    }

    public void setRefreshDirectorySettings(boolean refreshDirectorySettings) {
        this.refreshDirectorySettings = refreshDirectorySettings;
    }

    public boolean isPopNotification() {
        return popNotification;
    }

    public void setPopNotification(boolean popNotification) {
        this.popNotification = popNotification;
    }

    public boolean isContactTab() {
        return contactTab;
    }

    public void setContactTab(boolean contactTab) {
        this.contactTab = contactTab;
    }

    public boolean isShowVoiceMailTab() {
        return showVoiceMailTab;
    }

    public void setShowVoiceMailTab(boolean showVoiceMailTab) {
        this.showVoiceMailTab = showVoiceMailTab;
    }

    public boolean isShowIMStatus() {
        return showIMStatus;
    }

    public void setShowIMStatus(boolean showIMStatus) {
        this.showIMStatus = showIMStatus;
    }

    public boolean isShowCallStatus() {
        return showCallStatus;
    }

    public void setShowCallStatus(boolean showCallStatus) {
        this.showCallStatus = showCallStatus;
    }

    public boolean isGroupDirFinished() {
        return groupDirFinished;
    }

    public void setGroupDirFinished(boolean groupDirFinished) {
        this.groupDirFinished = groupDirFinished;
    }

    public boolean isPersonalDirFinished() {
        return personalDirFinished;
    }

    public void setPersonalDirFinished(boolean personalDirFinished) {
        this.personalDirFinished = personalDirFinished;
    }

    public boolean isPhoneDirFinished() {
        return phoneDirFinished;
    }

    public void setPhoneDirFinished(boolean phoneDirFinished) {
        this.phoneDirFinished = phoneDirFinished;
    }

    public boolean isComDirFinished() {
        return comDirFinished;
    }

    public void setComDirFinished(boolean comDirFinished) {
        this.comDirFinished = comDirFinished;
    }

    public boolean isDirectoryLoadingFinished() {
        return directoryLoadingFinished;
    }

    public void setDirectoryLoadingFinished(boolean directoryLoadingFinished) {
        this.directoryLoadingFinished = directoryLoadingFinished;
    }

    public String getApiFetchStatus() {
        return apiFetchStatus;
    }

    public void setApiFetchStatus(String apiFetchStatus) {
        this.apiFetchStatus = apiFetchStatus;
    }

    public int getNotificationOrderSelectedIndex() {
        return notificationOrderSelectedIndex;
    }

    public void setNotificationOrderSelectedIndex(int notificationOrderSelectedIndex) {
        this.notificationOrderSelectedIndex = notificationOrderSelectedIndex;
    }

    public int getDefaultListSelectedIndex() {
        return defaultListSelectedIndex;
    }

    public void setDefaultListSelectedIndex(int defaultListSelectedIndex) {
        this.defaultListSelectedIndex = defaultListSelectedIndex;
    }

    /**
     * Returns the String value despite the is- prefix; since Gson ignores accessor names, renaming
     * this method would leave the JSON key replacePlusWith unchanged.
     */
    public String isReplacePlusWith() {
        return replacePlusWith;
    }

    public void setReplacePlusWith(String replacePlusWith) {
        this.replacePlusWith = replacePlusWith;
    }

    public boolean isGroupByContact() {
        return groupByContact;
    }

    public void setGroupByContact(boolean groupByContact) {
        this.groupByContact = groupByContact;
    }

    public boolean isSendImMessageOnEnter() {
        return sendImMessageOnEnter;
    }

    public void setSendImMessageOnEnter(boolean sendImMessageOnEnter) {
        this.sendImMessageOnEnter = sendImMessageOnEnter;
    }

    public boolean isSignInAutomatically() {
        return signInAutomatically;
    }

    public void setSignInAutomatically(boolean signInAutomatically) {
        this.signInAutomatically = signInAutomatically;
    }

    public String getTempOutGoingCallType() {
        return tempOutGoingCallType;
    }

    public void setTempOutGoingCallType(String tempOutGoingCallType) {
        this.tempOutGoingCallType = tempOutGoingCallType;
    }

    public String getOutGoingCallType() {
        return outGoingCallType;
    }

    public void setOutGoingCallType(String outGoingCallType) {
        this.outGoingCallType = outGoingCallType;
    }

    public String getSelectedBroadWorksAnyWhereLocation() {
        return selectedBroadWorksAnyWhereLocation;
    }

    public void setSelectedBroadWorksAnyWhereLocation(String selectedBroadWorksAnyWhereLocation) {
        this.selectedBroadWorksAnyWhereLocation = selectedBroadWorksAnyWhereLocation;
    }

    public String getSelectedService() {
        return selectedService;
    }

    public void setSelectedService(String selectedService) {
        this.selectedService = selectedService;
    }

    public boolean isShowSearchInFavorite() {
        return showSearchInFavorite;
    }

    public void setShowSearchInFavorite(boolean showSearchInFavorite) {
        this.showSearchInFavorite = showSearchInFavorite;
    }

    public boolean isConfigurationComplete() {
        return configurationComplete;
    }

    public void setConfigurationComplete(boolean configurationComplete) {
        this.configurationComplete = configurationComplete;
    }

    public boolean isCrmAssigned() {
        return crmAssigned;
    }

    public void setCrmAssigned(boolean crmAssigned) {
        this.crmAssigned = crmAssigned;
    }

    public boolean isCrmLoggedIn() {
        return crmLoggedIn;
    }

    public void setCrmLoggedIn(boolean crmLoggedIn) {
        this.crmLoggedIn = crmLoggedIn;
    }

    public String getCrmSessionId() {
        return crmSessionId;
    }

    public void setCrmSessionId(String crmSessionId) {
        this.crmSessionId = crmSessionId;
    }

    public String getCrmSecurityToken() {
        return crmSecurityToken;
    }

    public void setCrmSecurityToken(String crmSecurityToken) {
        this.crmSecurityToken = crmSecurityToken;
    }

    public String getCrmLoginId() {
        return crmLoginId;
    }

    public void setCrmLoginId(String crmLoginId) {
        this.crmLoginId = crmLoginId;
    }

    public String getCrmLoginPassword() {
        return crmLoginPassword;
    }

    public void setCrmLoginPassword(String crmLoginPassword) {
        this.crmLoginPassword = crmLoginPassword;
    }

    public boolean isCrmIsIncludeAccounts() {
        return crmIsIncludeAccounts;
    }

    public void setCrmIsIncludeAccounts(boolean crmIsIncludeAccounts) {
        this.crmIsIncludeAccounts = crmIsIncludeAccounts;
    }

    public boolean isCrmIsIncludeContacts() {
        return crmIsIncludeContacts;
    }

    public void setCrmIsIncludeContacts(boolean crmIsIncludeContacts) {
        this.crmIsIncludeContacts = crmIsIncludeContacts;
    }

    public boolean isCrmIsIncludeLeads() {
        return crmIsIncludeLeads;
    }

    public void setCrmIsIncludeLeads(boolean crmIsIncludeLeads) {
        this.crmIsIncludeLeads = crmIsIncludeLeads;
    }

    public String getCrmServerAddress() {
        return crmServerAddress;
    }

    public void setCrmServerAddress(String crmServerAddress) {
        this.crmServerAddress = crmServerAddress;
    }
}
