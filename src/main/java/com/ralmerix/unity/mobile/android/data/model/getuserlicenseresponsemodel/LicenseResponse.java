/*
 * Maps the LicenseResponse element of the decrypted license XML onto a Success attribute, a nested
 * ExpiryDate element and string child elements. Each mapping names its XML element explicitly, so
 * renaming a Java field leaves parsing unchanged, while editing a name value breaks the binding.
 * All mappings are optional and strict is false, so absent elements leave fields null and unknown
 * ones are skipped instead of failing the read. Values arrive as raw text, and no accessor
 * converts, trims or defaults them.
 */
package com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "LicenseResponse", strict = false)
public class LicenseResponse {
    
    /**
     * Read from an attribute on the LicenseResponse element itself, not from a child element; the
     * XML name is capitalised while the field name is not, so the explicit name must stay as
     * written.
     */
    @Attribute(name = "Success", required = false)
    private String success;

    /**
     * The xsi identifier and version fields are plain strings, so comparing versions needs the
     * caller to parse them first; each stays null when its element is missing.
     */
    @Element(name = "xsiApplicationID", required = false)
    private String xsiApplicationID;

    /**
     * Raw text; this class does not check it against licenseType or any other field.
     */
    @Element(name = "trialLicenseFunctionalityBasedOn", required = false)
    private String trialLicenseFunctionalityBasedOn;

    @Element(name = "xsiActionsVersion", required = false)
    private String xsiActionsVersion;

    @Element(name = "xsiReportsVersion", required = false)
    private String xsiReportsVersion;

    /**
     * Nested element bound through the ExpiryDate class's own mappings; null when the element is
     * absent, so guard before reading from it.
     */
    @Element(name = "expiryDate", required = false)
    private ExpiryDate expiryDate;

    /**
     * License kind as raw text; no enum mapping happens here, so callers compare the exact string.
     */
    @Element(name = "licenseType", required = false)
    private String licenseType;

    /**
     * URL text is stored without validation, so code that opens it should handle null or malformed
     * values.
     */
    @Element(name = "purchasePageUrl", required = false)
    private String purchasePageUrl;

    /**
     * Port held as a string; a caller needing an int must parse it, and Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    @Element(name = "voipServerPort", required = false)
    private String voipServerPort;

    /**
     * Domain text kept as sent, with no trimming or case change.
     */
    @Element(name = "instantMessageDomain", required = false)
    private String instantMessageDomain;

    /**
     * Availability flags like this one are text, not booleans, so callers compare the exact string
     * received; a missing element yields null, not false.
     */
    @Element(name = "enterpriseViewAvailable", required = false)
    private String enterpriseViewAvailable;

    /**
     * Name text as sent; this class applies no fallback when it is absent.
     */
    @Element(name = "applicationName", required = false)
    private String applicationName;

    /**
     * Text flag like enterpriseViewAvailable; null when the element is missing.
     */
    @Element(name = "commonPhoneListAvailable", required = false)
    private String commonPhoneListAvailable;

    /**
     * Protocol name as text; this class does not map it to a scheme or port.
     */
    @Element(name = "xsiSecurityProtocol", required = false)
    private String xsiSecurityProtocol;

    /**
     * Permission flag kept as text; this class does not enforce it and only carries the value.
     */
    @Element(name = "allowUserToChangePassword", required = false)
    private String allowUserToChangePassword;

    /**
     * This path and logoUrl below are parsed independently, so either may be present without the
     * other.
     */
    @Element(name = "logoPath", required = false)
    private String logoPath;

    @Element(name = "xsiEventsVersion", required = false)
    private String xsiEventsVersion;

    /**
     * Identifiers here and in userId, resellerGuid and groupGuid are stored verbatim with no
     * format check.
     */
    @Element(name = "userGuid", required = false)
    private String userGuid;

    @Element(name = "userId", required = false)
    private String userId;

    @Element(name = "resellerGuid", required = false)
    private String resellerGuid;

    @Element(name = "logoUrl", required = false)
    private String logoUrl;

    /**
     * Interval kept as text with no unit attached in this class; parse it before using it as a
     * number.
     */
    @Element(name = "keepAliveCycle", required = false)
    private String keepAliveCycle;

    /**
     * Text value with no interpretation here; this class does not combine it with expiryDate.
     */
    @Element(name = "licenseExpiryPrompt", required = false)
    private String licenseExpiryPrompt;

    /**
     * Permission flag as text; nothing in this class applies it to recording settings.
     */
    @Element(name = "userCanChangeCallRecordingOption", required = false)
    private String userCanChangeCallRecordingOption;

    @Element(name = "instantMessageAvailable", required = false)
    private String instantMessageAvailable;

    /**
     * Parsed independently of the Success attribute; nothing here links the two or clears one
     * based on the other.
     */
    @Element(name = "rejectionReason", required = false)
    private String rejectionReason;

    @Element(name = "groupGuid", required = false)
    private String groupGuid;

    @Element(name = "callDetailsAvailable", required = false)
    private String callDetailsAvailable;

    /**
     * The contact center agent, CRM integration and supervisor flags are separate text elements;
     * each is parsed on its own and may be null.
     */
    @Element(name = "contactCenterAgentAssigned", required = false)
    private String contactCenterAgentAssigned;

    @Element(name = "crmIntegrationAssigned", required = false)
    private String crmIntegrationAssigned;

    @Element(name = "contactCenterSupervisorAssigned", required = false)
    private String contactCenterSupervisorAssigned;

    /**
     * This field and messagingServerPort have no accessors in this class; once parsed, their
     * values surface only in toString.
     */
    @Element(name = "messagingServerHost", required = false)
    private String messagingServerHost;

    /**
     * Port as text, like voipServerPort, but with no getter to read it.
     */
    @Element(name = "messagingServerPort", required = false)
    private String messagingServerPort;

    /**
     * The replacement server and domain are plain text; this class does not substitute them for
     * voipServerPort, instantMessageDomain or any other field.
     */
    @Element(name = "replacementVoipServer", required = false)
    private String replacementVoipServer;

    @Element(name = "replacementDomain", required = false)
    private String replacementDomain;

    /**
     * Distinct from messagingServerHost and, unlike it, exposed through the accessors below.
     */
    @Element(name = "mobileMessagingServerHost", required = false)
    private String mobileMessagingServerHost;


    /**
     * Accessors read and replace fields directly with no checks, copies or defaults, so each
     * getter returns null whenever its element was missing from the parsed XML.
     */
    public String getMobileMessagingServerHost() {
        return mobileMessagingServerHost;
    }

    public void setMobileMessagingServerHost(String mobileMessagingServerHost) {
        this.mobileMessagingServerHost = mobileMessagingServerHost;
    }

    public String getReplacementVoipServer() {
        return replacementVoipServer;
    }

    public void setReplacementVoipServer(String replacementVoipServer) {
        this.replacementVoipServer = replacementVoipServer;
    }

    public String getReplacementDomain() {
        return replacementDomain;
    }

    public void setReplacementDomain(String replacementDomain) {
        this.replacementDomain = replacementDomain;
    }

    public String getXsiApplicationID() {
        return xsiApplicationID;
    }

    public void setXsiApplicationID(String xsiApplicationID) {
        this.xsiApplicationID = xsiApplicationID;
    }

    public String getTrialLicenseFunctionalityBasedOn() {
        return trialLicenseFunctionalityBasedOn;
    }

    public void setTrialLicenseFunctionalityBasedOn(String trialLicenseFunctionalityBasedOn) {
        this.trialLicenseFunctionalityBasedOn = trialLicenseFunctionalityBasedOn;
    }

    public String getXsiActionsVersion() {
        return xsiActionsVersion;
    }

    public void setXsiActionsVersion(String xsiActionsVersion) {
        this.xsiActionsVersion = xsiActionsVersion;
    }

    public String getXsiReportsVersion() {
        return xsiReportsVersion;
    }

    public void setXsiReportsVersion(String xsiReportsVersion) {
        this.xsiReportsVersion = xsiReportsVersion;
    }

    /**
     * Returns the attribute text, not a boolean, or null when the attribute was absent.
     */
    public String getSuccess() {
        return success;
    }

    /**
     * Setters accept null and any text; nothing validates values assigned after parsing.
     */
    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Returns the held ExpiryDate reference itself, so changes made through it are visible in this
     * object.
     */
    public ExpiryDate getExpiryDate() {
        return expiryDate;
    }

    /**
     * Accepts null, which then prints as null in toString.
     */
    public void setExpiryDate(ExpiryDate expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getPurchasePageUrl() {
        return purchasePageUrl;
    }

    public void setPurchasePageUrl(String purchasePageUrl) {
        this.purchasePageUrl = purchasePageUrl;
    }

    public String getVoipServerPort() {
        return voipServerPort;
    }

    public void setVoipServerPort(String voipServerPort) {
        this.voipServerPort = voipServerPort;
    }

    public String getInstantMessageDomain() {
        return instantMessageDomain;
    }

    public void setInstantMessageDomain(String instantMessageDomain) {
        this.instantMessageDomain = instantMessageDomain;
    }

    public String getEnterpriseViewAvailable() {
        return enterpriseViewAvailable;
    }

    public void setEnterpriseViewAvailable(String enterpriseViewAvailable) {
        this.enterpriseViewAvailable = enterpriseViewAvailable;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getCommonPhoneListAvailable() {
        return commonPhoneListAvailable;
    }

    public void setCommonPhoneListAvailable(String commonPhoneListAvailable) {
        this.commonPhoneListAvailable = commonPhoneListAvailable;
    }

    public String getXsiSecurityProtocol() {
        return xsiSecurityProtocol;
    }

    public void setXsiSecurityProtocol(String xsiSecurityProtocol) {
        this.xsiSecurityProtocol = xsiSecurityProtocol;
    }

    public String getAllowUserToChangePassword() {
        return allowUserToChangePassword;
    }

    public void setAllowUserToChangePassword(String allowUserToChangePassword) {
        this.allowUserToChangePassword = allowUserToChangePassword;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getXsiEventsVersion() {
        return xsiEventsVersion;
    }

    public void setXsiEventsVersion(String xsiEventsVersion) {
        this.xsiEventsVersion = xsiEventsVersion;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getResellerGuid() {
        return resellerGuid;
    }

    public void setResellerGuid(String resellerGuid) {
        this.resellerGuid = resellerGuid;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getKeepAliveCycle() {
        return keepAliveCycle;
    }

    public void setKeepAliveCycle(String keepAliveCycle) {
        this.keepAliveCycle = keepAliveCycle;
    }

    public String getLicenseExpiryPrompt() {
        return licenseExpiryPrompt;
    }

    public void setLicenseExpiryPrompt(String licenseExpiryPrompt) {
        this.licenseExpiryPrompt = licenseExpiryPrompt;
    }

    public String getUserCanChangeCallRecordingOption() {
        return userCanChangeCallRecordingOption;
    }

    public void setUserCanChangeCallRecordingOption(String userCanChangeCallRecordingOption) {
        this.userCanChangeCallRecordingOption = userCanChangeCallRecordingOption;
    }

    public String getInstantMessageAvailable() {
        return instantMessageAvailable;
    }

    public void setInstantMessageAvailable(String instantMessageAvailable) {
        this.instantMessageAvailable = instantMessageAvailable;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

    public String getGroupGuid() {
        return groupGuid;
    }

    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }

    public String getCallDetailsAvailable() {
        return callDetailsAvailable;
    }

    public void setCallDetailsAvailable(String callDetailsAvailable) {
        this.callDetailsAvailable = callDetailsAvailable;
    }

    public String getContactCenterAgentAssigned() {
        return contactCenterAgentAssigned;
    }

    public void setContactCenterAgentAssigned(String contactCenterAgentAssigned) {
        this.contactCenterAgentAssigned = contactCenterAgentAssigned;
    }

    public String getCrmIntegrationAssigned() {
        return crmIntegrationAssigned;
    }

    public void setCrmIntegrationAssigned(String crmIntegrationAssigned) {
        this.crmIntegrationAssigned = crmIntegrationAssigned;
    }

    public String getContactCenterSupervisorAssigned() {
        return contactCenterSupervisorAssigned;
    }

    public void setContactCenterSupervisorAssigned(String contactCenterSupervisorAssigned) {
        this.contactCenterSupervisorAssigned = contactCenterSupervisorAssigned;
    }

    /**
     * Prints fields in an order that differs from the declarations, includes the two messaging
     * server fields that have no getters, and renders expiryDate through its own toString; absent
     * strings show as null inside quotes.
     */
    @Override
    public String toString() {
        return "LicenseResponse{" +
                "success='" + success + '\'' +
                ", xsiApplicationID='" + xsiApplicationID + '\'' +
                ", trialLicenseFunctionalityBasedOn='" + trialLicenseFunctionalityBasedOn + '\'' +
                ", xsiActionsVersion='" + xsiActionsVersion + '\'' +
                ", xsiReportsVersion='" + xsiReportsVersion + '\'' +
                ", expiryDate=" + expiryDate +
                ", licenseType='" + licenseType + '\'' +
                ", purchasePageUrl='" + purchasePageUrl + '\'' +
                ", voipServerPort='" + voipServerPort + '\'' +
                ", instantMessageDomain='" + instantMessageDomain + '\'' +
                ", enterpriseViewAvailable='" + enterpriseViewAvailable + '\'' +
                ", applicationName='" + applicationName + '\'' +
                ", commonPhoneListAvailable='" + commonPhoneListAvailable + '\'' +
                ", xsiSecurityProtocol='" + xsiSecurityProtocol + '\'' +
                ", allowUserToChangePassword='" + allowUserToChangePassword + '\'' +
                ", logoPath='" + logoPath + '\'' +
                ", messagingServerPort='" + messagingServerPort + '\'' +
                ", xsiEventsVersion='" + xsiEventsVersion + '\'' +
                ", userGuid='" + userGuid + '\'' +
                ", userId='" + userId + '\'' +
                ", resellerGuid='" + resellerGuid + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", messagingServerHost='" + messagingServerHost + '\'' +
                ", keepAliveCycle='" + keepAliveCycle + '\'' +
                ", licenseExpiryPrompt='" + licenseExpiryPrompt + '\'' +
                ", userCanChangeCallRecordingOption='" + userCanChangeCallRecordingOption + '\'' +
                ", instantMessageAvailable='" + instantMessageAvailable + '\'' +
                ", rejectionReason='" + rejectionReason + '\'' +
                ", groupGuid='" + groupGuid + '\'' +
                ", callDetailsAvailable='" + callDetailsAvailable + '\'' +
                ", contactCenterAgentAssigned='" + contactCenterAgentAssigned + '\'' +
                ", crmIntegrationAssigned='" + crmIntegrationAssigned + '\'' +
                ", contactCenterSupervisorAssigned='" + contactCenterSupervisorAssigned + '\'' +
                ", replacementVoipServer='" + replacementVoipServer + '\'' +
                ", replacementDomain='" + replacementDomain + '\'' +
                ", mobileMessagingServerHost='" + mobileMessagingServerHost + '\'' +
                '}';
    }
}
